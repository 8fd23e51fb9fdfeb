/*
 * Drives a GameCanvas through the Emulator helper by simulated key presses and menu choices,
 * checking its state, menu selection and screen fields after each step. Each test begins from
 * Emulator.start(), and four of the five also check that GameCanvas.errorMessage is still null.
 * playerSide and errorMessage are static, so their values carry over from one test to the next.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScreensTest {
    @Test
    public void startReachesMainMenuWithFontsAndLanguage() {
        GameCanvas canvas = Emulator.start();
        assertNull(GameCanvas.errorMessage);
        assertEquals(GameCanvas.MENU, canvas.state);
        assertEquals("Battle", canvas.mainMenu.items[0]);
        assertEquals("Exit", canvas.mainMenu.items[4]);
        assertNotNull(TextRenderer.stripLarge);
        assertEquals(220, GameCanvas.screenHeight);
    }

    @Test
    public void menuMovesSelectsAndComesBack() {
        GameCanvas canvas = Emulator.start();
        Emulator.press(canvas, Canvas.UP);
        // UP from the first item wraps round to index 4, the Exit item checked in the test above.
        assertEquals(4, canvas.mainMenu.getSelected());
        Emulator.press(canvas, Canvas.DOWN);
        Emulator.press(canvas, Canvas.DOWN);
        // Two DOWNs from 4 wrap to 0 and then reach 1, which the left softkey opens as the side
        // screen.
        assertEquals(1, canvas.mainMenu.getSelected());
        Emulator.press(canvas, GameCanvas.LEFT_SOFTKEY);
        assertEquals(GameCanvas.SIDE, canvas.state);
        Emulator.press(canvas, GameCanvas.RIGHT_SOFTKEY);
        assertEquals(GameCanvas.MENU, canvas.state);
        // UP from 1 moves to item 0, Battle, so FIRE opens the attacker screen; later the right
        // softkey steps back from victim to attacker.
        Emulator.press(canvas, Canvas.UP);
        Emulator.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.ATTACKER, canvas.state);
        Emulator.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.VICTIM, canvas.state);
        Emulator.press(canvas, GameCanvas.RIGHT_SOFTKEY);
        assertEquals(GameCanvas.ATTACKER, canvas.state);
        assertNull(GameCanvas.errorMessage);
    }

    @Test
    public void sideChecksAndChangesThePlayersSide() {
        GameCanvas canvas = Emulator.start();
        // Because playerSide is static, it is set here so the checked box is predictable, and it
        // is reset at the end so later tests see 0.
        GameCanvas.playerSide = 0;
        Emulator.choose(canvas, 1);
        assertTrue(canvas.sideList.checked[0]);
        Emulator.press(canvas, Canvas.DOWN);
        assertEquals(1, GameCanvas.playerSide);
        assertTrue(canvas.sideList.checked[1]);
        assertFalse(canvas.sideList.checked[0]);
        // A second DOWN returns the side to 0, so the sides alternate rather than stopping at an
        // end.
        Emulator.press(canvas, Canvas.DOWN);
        assertEquals(0, GameCanvas.playerSide);
        Emulator.press(canvas, Canvas.UP);
        assertEquals(1, GameCanvas.playerSide);
        GameCanvas.playerSide = 0;
    }

    @Test
    public void helpTurnsPagesAndScrolls() {
        GameCanvas canvas = Emulator.start();
        Emulator.choose(canvas, 2);
        assertEquals("PAWN", canvas.help.label);
        assertTrue(canvas.help.boxed);
        assertEquals(TextRenderer.getStringById(GameCanvas.HELP_TEXT), canvas.help.items[0]);
        // LEFT from the first page, PAWN, wraps to KING; two RIGHTs then pass PAWN to reach
        // KNIGHT, whose text starts HELP_LINES strings after the first page's.
        Emulator.press(canvas, Canvas.LEFT);
        assertEquals("KING", canvas.help.label);
        Emulator.press(canvas, Canvas.RIGHT);
        Emulator.press(canvas, Canvas.RIGHT);
        assertEquals("KNIGHT", canvas.help.label);
        assertEquals(TextRenderer.getStringById(GameCanvas.HELP_TEXT + GameCanvas.HELP_LINES), canvas.help.items[0]);
        // last is the highest scroll index; with 10 lines and 4 visible it is 6, and the 7 DOWNs
        // below must leave it at 6 rather than 7.
        int last = canvas.help.lineCount - canvas.help.visibleLines;
        assertTrue(last > 0);
        for (int i = 0; i <= last; i++) {
            Emulator.press(canvas, Canvas.DOWN);
        }
        assertEquals(last, canvas.help.scrollIndex);
        Emulator.press(canvas, Canvas.UP);
        assertEquals(last - 1, canvas.help.scrollIndex);
        assertNull(GameCanvas.errorMessage);
    }

    @Test
    public void creditsRollToTheirEndAndReturn() {
        GameCanvas canvas = Emulator.start();
        Emulator.choose(canvas, 3);
        assertEquals(GameCanvas.CREDITS, canvas.state);
        // The returned frame count must be over 100 and under the 2000 cap, so the credits neither
        // end at once nor run out the cap.
        int frames = Emulator.runToMenu(canvas, 2000);
        assertTrue(frames > 100 && frames < 2000);
        assertNull(GameCanvas.errorMessage);
    }
}
