/*
 * Holds one figure and places it. setPosition, setRotation and setScale store their part and
 * rebuild the pose from all three, while setPose and the move methods edit the pose matrix itself.
 * render draws with the layout that applyView last built from view and pose, so applyView goes
 * after any change to either. Frames come from action 0 of the action table.
 */
package D3;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

// One figure with its action, its pose in the world and its layout on the screen
public final class Model3D {
    public ActionTable action;
    public AffineTrans pose;
    Figure figure;
    FigureLayout layout;
    AffineTrans layoutTrans;
    AffineTrans rotation;
    int frame;
    /**
     * Position, angles and scale are kept so that changing one rebuilds the pose with the other
     * two.
     */
    int[] position;
    int[] angles;
    int[] scale;
    // A translation on top of the pose
    int[] offset;

    public Model3D(String mbac) throws IOException {
        figure = new Figure(mbac);
        layout = new FigureLayout();
        pose = new AffineTrans();
        layoutTrans = new AffineTrans();
        rotation = new AffineTrans();
        position = new int[3];
        angles = new int[3];
        // 4096 stands for 1.0 in each axis, so a new figure keeps its own size.
        scale = new int[] {4096, 4096, 4096};
        offset = new int[3];
    }

    public final void setTexture(Texture texture) {
        figure.setTexture(texture);
    }

    public final void loadTexture(String bmp) throws IOException {
        figure.setTexture(new Texture(bmp, true));
    }

    public final void loadAction(String mtra) throws IOException {
        setAction(new ActionTable(mtra));
    }

    public final void setAction(ActionTable action) {
        this.action = action;
    }

    public final void setCenter(int x, int y) {
        layout.setCenter(x, y);
    }

    public final void setPerspective(int near, int far, int angle) {
        layout.setPerspective(near, far, angle);
    }

    /**
     * Overwrites the whole matrix, but the stored parts keep their values, so the next set call
     * rebuilds the pose over this one.
     */
    public final void setPose(int[] values) {
        pose.set(values);
    }

    public final void setPosition(int x, int y, int z) {
        position = new int[] {x, y, z};
        buildPose();
    }

    public final void setRotation(int x, int y, int z) {
        angles = new int[] {x, y, z};
        buildPose();
    }

    public final void setScale(int x, int y, int z) {
        scale = new int[] {x, y, z};
        buildPose();
    }

    // pose = translation x rotation (z, y, x) x scale
    private void buildPose() {
        // Each mul multiplies on the right, so scale acts on the figure first, then the X, Y and Z
        // rotations.
        pose.setRotationZ(angles[2]);
        rotation.setRotationY(angles[1]);
        pose.mul(pose, rotation);
        rotation.setRotationX(angles[0]);
        pose.mul(pose, rotation);
        rotation.set(new int[] {scale[0], 0, 0, 0, 0, scale[1], 0, 0, 0, 0, scale[2], 0});
        pose.mul(pose, rotation);
        // Writing the translation column last leaves the rotation and scale part untouched.
        pose.m03 = position[0];
        pose.m13 = position[1];
        pose.m23 = position[2];
    }

    public final void moveX(int dx) {
        // Moves the pose only; the next set call puts the translation back to position.
        pose.m03 += dx;
    }

    public final void moveY(int dy) {
        pose.m13 += dy;
    }

    public final void moveZ(int dz) {
        pose.m23 += dz;
    }

    public final void setOffset(int x, int y, int z) {
        offset = new int[] {x, y, z};
    }

    // layout = view x pose, with the offset added to the pose's translation
    public final void applyView(AffineTrans view, boolean withOffset) {
        layoutTrans.mul(view, pose);
        if (withOffset) {
            // The offset is turned by the view's rotation and added after it; >> 12 undoes the
            // 4096-based fixed point, so m00 = 4096 and an x offset of 100 add 100.
            layoutTrans.m03 += (view.m00 * offset[0] + view.m01 * offset[1] + view.m02 * offset[2]) >> 12;
            layoutTrans.m13 += (view.m10 * offset[0] + view.m11 * offset[1] + view.m12 * offset[2]) >> 12;
            layoutTrans.m23 += (view.m20 * offset[0] + view.m21 * offset[1] + view.m22 * offset[2]) >> 12;
        }
        layout.setAffineTrans(layoutTrans);
    }

    public final void render(Graphics3D g3d, int x, int y, Effect3D effect) {
        g3d.renderFigure(figure, x, y, layout, effect);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        // Always poses from action 0, so an action table must be set before this call.
        figure.setPosture(action, 0, frame);
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return action.getNumFrames(0);
    }
}
