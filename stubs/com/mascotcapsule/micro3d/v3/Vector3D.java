/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * A vector in fixed point, 4096 = 1.0.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
