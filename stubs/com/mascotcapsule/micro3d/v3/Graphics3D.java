/*
 * Stand-in for MascotCapsule micro3d v3, which no registry serves: only the members this project calls.
 * It draws nothing.
 */
package com.mascotcapsule.micro3d.v3;

public class Graphics3D {
    public static final int PRIMITVE_POINT_SPRITES = 0x04000000;

    public final void bind(Object target) {
    }

    public final void release(Object target) {
    }

    public final void flush() {
    }

    public final void dispose() {
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command,
            int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
    }
}
