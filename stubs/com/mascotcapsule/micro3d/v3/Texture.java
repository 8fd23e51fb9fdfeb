/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * Holds the bytes of an 8-bit BMP.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {
    byte[] bitmap;
    boolean forModel;

    public Texture(byte[] bitmap, boolean forModel) {
        this.bitmap = bitmap;
        this.forModel = forModel;
    }

    public Texture(String name, boolean forModel) throws IOException {
        this(Resource.read(name), forModel);
    }
}
