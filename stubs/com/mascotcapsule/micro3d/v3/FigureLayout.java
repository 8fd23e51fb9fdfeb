/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    AffineTrans affineTrans;
    int centerX;
    int centerY;
    int near;
    int far;
    int angle;

    public final void setAffineTrans(AffineTrans affineTrans) {
        this.affineTrans = affineTrans;
    }

    public final void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public final void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }
}
