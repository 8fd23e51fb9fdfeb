/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * Holds the bytes of a model file and the posture it is set to.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    byte[] model;
    Texture texture;
    ActionTable actionTable;
    int action;
    int frame;

    public Figure(String name) throws IOException {
        // Kept unparsed; micro3d parses the model.
        model = Resource.read(name);
    }

    public final void setTexture(Texture texture) {
        this.texture = texture;
    }

    public final void setPosture(ActionTable actionTable, int action, int frame) {
        this.actionTable = actionTable;
        this.action = action;
        this.frame = frame;
    }
}
