import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.IOException;

// The kill flash of one attack: point sprites in camera space, each row shown on its own frame
public final class KillCamera {
    // Rows of frame, x, y, z, size
    int[][] rows;
    int frame;
    FigureLayout layout;

    public KillCamera(String path) throws IOException {
        TextReader reader = new TextReader(path);
        reader.nextLine();
        rows = reader.readRows(5);
        reader.close();
        // A fixed camera of its own: the points are already in camera space
        layout = new FigureLayout();
        layout.setAffineTrans(new AffineTrans());
        layout.setCenter(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
        layout.setPerspective(128, 32767, 45);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    // Draws the rows of the current frame
    public final void render(Graphics3D g3d, Effect3D effect) {
        int count = 0;
        for (int row = 0; row < rows.length; row++) {
            if (rows[row][0] == frame) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        int[] points = new int[count * 3];
        int[] sizes = new int[count];
        count = 0;
        for (int row = 0; row < rows.length; row++) {
            if (rows[row][0] == frame) {
                System.arraycopy(rows[row], 1, points, count * 3, 3);
                sizes[count++] = rows[row][4];
            }
        }
        g3d.renderPrimitives(null, 0, 0, layout, effect, Graphics3D.PRIMITVE_POINT_SPRITES, count, points, null, sizes, null);
    }

    public final void dispose() {
        rows = new int[0][];
        layout = null;
    }
}
