/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * A placeholder action file holds its frame count as text.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {
    int frames;

    public ActionTable(String name) throws IOException {
        frames = Integer.parseInt(new String(Resource.read(name)).trim());
    }

    public final int getNumFrames(int action) {
        return frames;
    }
}
