// The key of this frame: keyPressed leaves the game action as pending, update() makes it current
public final class InputHandler {
    public byte none;
    public byte pending;
    public byte current;

    public InputHandler(byte none) {
        this.none = none;
        this.pending = none;
        this.current = none;
    }

    public final void update() {
        current = pending;
        pending = none;
    }
}
