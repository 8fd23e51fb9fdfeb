/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
    Vector3D direction;
    int directionIntensity;
    int ambientIntensity;

    public Light(Vector3D direction, int directionIntensity, int ambientIntensity) {
        this.direction = direction;
        this.directionIntensity = directionIntensity;
        this.ambientIntensity = ambientIntensity;
    }

    public final void setAmbientIntensity(int ambientIntensity) {
        this.ambientIntensity = ambientIntensity;
    }
}
