/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * A 3x4 affine matrix in fixed point, 4096 = 1.0; angles 4096 = a full turn.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans() {
        setIdentity();
    }

    public final void setIdentity() {
        set(new int[] {4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0});
    }

    public final void set(int[] a) {
        m00 = a[0]; m01 = a[1]; m02 = a[2]; m03 = a[3];
        m10 = a[4]; m11 = a[5]; m12 = a[6]; m13 = a[7];
        m20 = a[8]; m21 = a[9]; m22 = a[10]; m23 = a[11];
    }

    public final void get(int[] a) {
        a[0] = m00; a[1] = m01; a[2] = m02; a[3] = m03;
        a[4] = m10; a[5] = m11; a[6] = m12; a[7] = m13;
        a[8] = m20; a[9] = m21; a[10] = m22; a[11] = m23;
    }

    // this = a1 x a2
    public final void mul(AffineTrans a1, AffineTrans a2) {
        int[] a = new int[12];
        int[] b = new int[12];
        int[] r = new int[12];
        a1.get(a);
        a2.get(b);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                long sum = (long) a[row * 4] * b[col] + (long) a[row * 4 + 1] * b[4 + col] + (long) a[row * 4 + 2] * b[8 + col];
                r[row * 4 + col] = (int) (sum >> 12) + (col == 3 ? a[row * 4 + 3] : 0);
            }
        }
        set(r);
    }

    public final void setRotationX(int angle) {
        int c = cos(angle);
        int s = sin(angle);
        set(new int[] {4096, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0});
    }

    public final void setRotationY(int angle) {
        int c = cos(angle);
        int s = sin(angle);
        set(new int[] {c, 0, s, 0, 0, 4096, 0, 0, -s, 0, c, 0});
    }

    public final void setRotationZ(int angle) {
        int c = cos(angle);
        int s = sin(angle);
        set(new int[] {c, -s, 0, 0, s, c, 0, 0, 0, 0, 4096, 0});
    }

    // A view from pos looking along look, up pointing to the top of the screen
    public final void lookAt(Vector3D pos, Vector3D look, Vector3D up) {
        int[] f = unit(look.x, look.y, look.z);
        int[] s = unit((f[1] * up.z - f[2] * up.y) >> 12, (f[2] * up.x - f[0] * up.z) >> 12, (f[0] * up.y - f[1] * up.x) >> 12);
        int[] u = {(s[1] * f[2] - s[2] * f[1]) >> 12, (s[2] * f[0] - s[0] * f[2]) >> 12, (s[0] * f[1] - s[1] * f[0]) >> 12};
        set(new int[] {s[0], s[1], s[2], -((s[0] * pos.x + s[1] * pos.y + s[2] * pos.z) >> 12),
            u[0], u[1], u[2], -((u[0] * pos.x + u[1] * pos.y + u[2] * pos.z) >> 12),
            -f[0], -f[1], -f[2], (f[0] * pos.x + f[1] * pos.y + f[2] * pos.z) >> 12});
    }

    private static int[] unit(int x, int y, int z) {
        double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        return new int[] {(int) (x * 4096 / length), (int) (y * 4096 / length), (int) (z * 4096 / length)};
    }

    private static int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048) * 4096);
    }

    private static int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048) * 4096);
    }
}
