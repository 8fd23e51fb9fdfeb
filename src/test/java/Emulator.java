import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Sets up MicroEmulator's default device with no display, as org.microemu.app.Headless does, and drives a GameCanvas on it
final class Emulator {
    /**
     * Null until the first start, so the device is set up once and later tests reuse it.
     */
    static Graphics screen;

    static GameCanvas start() {
        if (screen == null) {
            EmulatorContext context = new EmulatorContext() {
                DisplayComponent displayComponent = new NoUiDisplayComponent();
                InputMethod inputMethod = new J2SEInputMethod();
                // With no MIDlet running, MicroEmulator looks for images where the test's resources are not
                DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this) {
                    public Image createImage(String name) throws IOException {
                        // Images come from the test classpath, the same place as every other
                        // resource.
                        return createImage(Emulator.class.getResourceAsStream(name));
                    }
                };
                FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return Emulator.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            // Loads MicroEmulator's default device with no arguments; Image.createImage below
            // draws on that device.
            new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // At 176x220, the height matches the screenHeight of 220 that ScreensTest expects.
            screen = Image.createImage(176, 220).getGraphics();
        }
        // errorMessage is static, so it is cleared to let each test see only its own errors.
        GameCanvas.errorMessage = null;
        GameCanvas canvas = new GameCanvas(null);
        // One frame takes the canvas to the main menu, as ScreensTest checks.
        canvas.paint(screen);
        return canvas;
    }

    // Presses a key, game action or softkey, and runs the frame that reads it
    static void press(GameCanvas canvas, int key) {
        // Negative keys, such as the softkeys, go through as raw key codes. Game actions are first
        // mapped to this device's key code.
        canvas.keyPressed(key < 0 ? key : canvas.getKeyCode(key));
        canvas.paint(screen);
    }

    // Moves down the main menu to an item and selects it
    static void choose(GameCanvas canvas, int item) {
        for (int i = 0; i < item; i++) {
            press(canvas, Canvas.DOWN);
        }
        press(canvas, Canvas.FIRE);
    }

    // Runs frames until the canvas is back on the main menu; returns how many it took
    static int runToMenu(GameCanvas canvas, int most) {
        int frames = 0;
        // do-while always paints at least once, even if the canvas is already on the menu.
        do {
            canvas.paint(screen);
            frames++;
        } while (canvas.state != GameCanvas.MENU && frames < most);
        return frames;
    }
}
