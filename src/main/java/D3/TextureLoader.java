package D3;

import com.mascotcapsule.micro3d.v3.Texture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Puts an 8-bit BMP together from its parts: .hed the 54-byte header, .pal 256 B,G,R,0 entries, .dat the pixel indices
public final class TextureLoader {
    byte[] header;
    byte[] palette;
    byte[] data;

    public final void loadHeader(String path) throws IOException {
        header = read(path, 0, 54);
    }

    public final void loadPalette(String path) throws IOException {
        loadPalette(path, 0);
    }

    // An _All.pal holds one palette per side, back to back; index picks one
    public final void loadPalette(String path, int index) throws IOException {
        palette = read(path, index * 1024, 1024);
    }

    // As many rows as the header says, each padded to 4 bytes
    public final void loadData(String path) throws IOException {
        data = read(path, 0, ((readInt(18) + 3) & ~3) * readInt(22));
    }

    // Maps the indices through the palette to ARGB, index 0 transparent; rows are stored bottom-up, padded to 4 bytes
    public final Image createImage() {
        int width = readInt(18);
        int height = readInt(22);
        int stride = (width + 3) & ~3;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = data[(height - 1 - y) * stride + x] & 0xFF;
                if (index != 0) {
                    argb[y * width + x] = 0xFF000000 | (palette[index * 4 + 2] & 0xFF) << 16 | (palette[index * 4 + 1] & 0xFF) << 8 | palette[index * 4] & 0xFF;
                }
            }
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    public final Texture createTexture() {
        byte[] bitmap = new byte[header.length + palette.length + data.length];
        System.arraycopy(header, 0, bitmap, 0, header.length);
        System.arraycopy(palette, 0, bitmap, header.length, palette.length);
        System.arraycopy(data, 0, bitmap, header.length + palette.length, data.length);
        return new Texture(bitmap, true);
    }

    // Little-endian int of the header
    private int readInt(int offset) {
        return header[offset] & 0xFF | (header[offset + 1] & 0xFF) << 8 | (header[offset + 2] & 0xFF) << 16 | (header[offset + 3] & 0xFF) << 24;
    }

    // Reads length bytes from offset on of a resource
    private byte[] read(String path, int offset, int length) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(new StringBuffer().append("missing ").append(path).toString());
        }
        DataInputStream stream = new DataInputStream(in);
        byte[] bytes = new byte[length];
        stream.skipBytes(offset);
        stream.readFully(bytes);
        stream.close();
        return bytes;
    }
}
