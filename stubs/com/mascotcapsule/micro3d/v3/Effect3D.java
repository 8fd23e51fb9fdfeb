/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    Light light;
    int shading;
    boolean transparency;
    Texture sphereMap;

    public Effect3D(Light light, int shading, boolean transparency, Texture sphereMap) {
        this.light = light;
        this.shading = shading;
        this.transparency = transparency;
        this.sphereMap = sphereMap;
    }

    public final Light getLight() {
        return light;
    }

    public final void setTransparency(boolean transparency) {
        this.transparency = transparency;
    }
}
