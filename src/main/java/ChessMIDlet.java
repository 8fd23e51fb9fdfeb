/*
 * Shows the game's canvas on a thread of its own; destroyApp clears the canvas's running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the game's canvas and starts its thread
public final class ChessMIDlet extends MIDlet {
    GameCanvas canvas;

    protected final void startApp() {
        // startApp runs again on resume; the check makes only the first call build them.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.running = false;
    }
}
