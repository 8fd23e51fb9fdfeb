package D3;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

// The view: a look-at transform whose 3x4 matrix m00..m23 can be written and read as 12 ints
public final class Camera {
    AffineTrans view;

    public Camera(Vector3D pos, Vector3D look, Vector3D up) {
        view = new AffineTrans();
        view.lookAt(pos, look, up);
    }

    public final void setPose(int[] pose) {
        view.set(pose);
    }

    public final void getPose(int[] pose) {
        view.get(pose);
    }

    public final AffineTrans getView() {
        return view;
    }
}
