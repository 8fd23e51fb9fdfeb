import java.io.IOException;
import java.io.InputStream;

// Reads a text resource line by line and number by number
public final class TextReader {
    InputStream stream;
    // The character read ahead, -1 at the end
    int next;

    public TextReader(String path) throws IOException {
        stream = getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new IOException(new StringBuffer().append("missing ").append(path).toString());
        }
        next = stream.read();
    }

    // Goes to the start of the next line
    public final void nextLine() throws IOException {
        while (next != -1 && next != '\n') {
            next = stream.read();
        }
        next = stream.read();
    }

    // Skips to the next signed decimal and reads it
    public final int readInt() throws IOException {
        boolean negative = false;
        while (next != -1 && (next < '0' || next > '9')) {
            negative = next == '-';
            next = stream.read();
        }
        if (next == -1) {
            throw new IOException("no number left");
        }
        int value = 0;
        while (next >= '0' && next <= '9') {
            value = value * 10 + next - '0';
            next = stream.read();
        }
        return negative ? -value : value;
    }

    // Reads a count, then that many rows of the given number of ints
    public final int[][] readRows(int columns) throws IOException {
        int[][] rows = new int[readInt()][columns];
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < columns; col++) {
                rows[row][col] = readInt();
            }
        }
        return rows;
    }

    public final void close() throws IOException {
        stream.close();
    }
}
