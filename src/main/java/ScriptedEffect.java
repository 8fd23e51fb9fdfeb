import D3.Model3D;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

// Point sprites that move along a script: each point starts at x, y, z and moves by dx, dy, dz a frame
public final class ScriptedEffect {
    int frames;
    // Rows of x, y, z, dx, dy, dz, size
    int[][] rows;
    Vector3D origin;
    int[] scale;
    // Frames rendered so far, the delay included
    int tick;
    // Where the points were last drawn, x, y, z each
    int[] points;
    int[] sizes;
    FigureLayout layout;

    public ScriptedEffect(String script, GameCanvas canvas, Vector3D origin) {
        rows = new int[0][];
        try {
            TextReader reader = new TextReader(script);
            reader.nextLine();
            frames = reader.readInt();
            rows = reader.readRows(7);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("ScriptedEffect ").append(e.toString()).toString();
        }
        this.origin = origin;
        scale = new int[] {1, 1, 1};
        points = new int[rows.length * 3];
        sizes = new int[rows.length];
        for (int row = 0; row < rows.length; row++) {
            sizes[row] = rows[row][6];
        }
        layout = new FigureLayout();
        layout.setCenter(canvas.centerX, canvas.centerY);
        layout.setPerspective(128, 32767, 45);
    }

    public final void setPosition(Vector3D origin) {
        this.origin = origin;
    }

    public final void setScale(int x, int y, int z) {
        scale = new int[] {x, y, z};
    }

    // One frame: nothing for the first delay frames, then the points of this frame, and after the script's end nothing unless loop
    public final void render(int delay, boolean follow, boolean loop, AffineTrans view, Graphics3D g3d, Effect3D effect, Model3D model) {
        int f = tick++ - delay;
        if (f < 0 || f >= frames && !loop) {
            return;
        }
        f %= frames;
        int baseX = origin.x;
        int baseY = origin.y;
        int baseZ = origin.z;
        if (follow) {
            baseX += model.pose.m03;
            baseY += model.pose.m13;
            baseZ += model.pose.m23;
        }
        for (int row = 0; row < rows.length; row++) {
            points[row * 3] = baseX + (rows[row][0] + f * rows[row][3]) * scale[0];
            points[row * 3 + 1] = baseY + (rows[row][1] + f * rows[row][4]) * scale[1];
            points[row * 3 + 2] = baseZ + (rows[row][2] + f * rows[row][5]) * scale[2];
        }
        layout.setAffineTrans(view);
        g3d.renderPrimitives(null, 0, 0, layout, effect, Graphics3D.PRIMITVE_POINT_SPRITES, rows.length, points, null, sizes, null);
    }

    public final void dispose() {
        rows = new int[0][];
        layout = null;
    }
}
