/*
 * Plays whole battles through Emulator, choosing attacker and victim on the menus as a player
 * would, and checks what the animator and the canvas hold afterwards. battle runs paint frames
 * until the canvas is back on the main menu, recording in static fields which sounds, effect
 * frames and modes the battle produced. Each test then compares that record with expected timings,
 * files and alternations. Each Emulator.start gives a fresh canvas, so turn starts at White again,
 * while static canvas fields such as lightSquare and playerSide carry over between battles and
 * tests.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
    // What the last battle showed: the frames at which a sound was asked for, the effect's frames drawn, the modes it went through
    static String soundFrames;
    static int effectTicks;
    static String modes;

    // Picks attacker and victim from the main menu and runs the zoom and the cutscene back to the main menu
    static ChessAnimator battle(GameCanvas canvas, int attacker, int victim) {
        Emulator.choose(canvas, 0);
        while (canvas.attackerMenu.getSelected() != attacker) {
            Emulator.press(canvas, Canvas.DOWN);
        }
        Emulator.press(canvas, Canvas.FIRE);
        while (canvas.victimMenu.getSelected() != victim) {
            Emulator.press(canvas, Canvas.DOWN);
        }
        Emulator.press(canvas, Canvas.FIRE);
        assertEquals(GameCanvas.ZOOM, canvas.state);
        assertTrue(GameCanvas.animActive);
        ChessAnimator animator = canvas.animator;
        soundFrames = "";
        effectTicks = 0;
        modes = "";
        for (int frames = 0; canvas.state != GameCanvas.MENU; frames++) {
            assertTrue(frames < 500);
            int sounds = GameCanvas.activeSoundCount;
            canvas.paint(Emulator.screen);
            if (GameCanvas.activeSoundCount > sounds) {
                soundFrames += " " + (canvas.state == GameCanvas.ZOOM ? "zoom" : String.valueOf(animator.frame - 1));
            }
            if (animator.pointsEffectA != null) {
                effectTicks = animator.pointsEffectA.tick;
            }
            // A mode is appended only when it differs from the last one added, so "10" means mode
            // 1 and then mode 0.
            if (!modes.endsWith(String.valueOf(animator.mode))) {
                modes += animator.mode;
            }
        }
        assertNull(GameCanvas.errorMessage);
        assertFalse(GameCanvas.animActive);
        return animator;
    }

    @Test
    public void captureAlternatesTheAttackersKindAndCameraFile() {
        GameCanvas canvas = Emulator.start();
        boolean parity = GameCanvas.lightSquare;
        ChessAnimator animator = battle(canvas, 0, 1);
        assertEquals("PAWN", animator.pieceKey);
        assertEquals("KNIGHT", animator.targetKey);
        assertEquals(2, animator.moveKind);
        assertEquals(500, animator.keyframes[0][3]);
        assertEquals(" zoom " + ChessAnimator.pieceTimings[0][4], soundFrames);
        assertEquals(!parity, GameCanvas.lightSquare);
        battle(canvas, 0, 1);
        assertEquals(1, animator.moveKind);
        assertEquals(-500, animator.keyframes[0][3]);
        assertEquals(" zoom " + ChessAnimator.pieceTimings[0][3], soundFrames);
        assertEquals(parity, GameCanvas.lightSquare);
    }

    @Test
    public void sidesTakeTurnsAndTheOtherSidesCaptureIsFlipped() {
        GameCanvas.playerSide = 0;
        GameCanvas canvas = Emulator.start();
        ChessAnimator animator = battle(canvas, 1, 0);
        assertEquals("White", animator.palettePrimary);
        assertFalse(animator.flipView);
        battle(canvas, 1, 5);
        assertEquals("Black", animator.palettePrimary);
        assertTrue(animator.flipView);
        canvas = Emulator.start();
        Emulator.choose(canvas, 1);
        Emulator.press(canvas, Canvas.DOWN);
        Emulator.press(canvas, Canvas.FIRE);
        Emulator.press(canvas, Canvas.UP);
        animator = battle(canvas, 1, 0);
        assertEquals("White", animator.palettePrimary);
        assertTrue(animator.flipView);
        GameCanvas.playerSide = 0;
    }

    @Test
    public void checkmateRunsOnIntoTheKingsVictory() {
        GameCanvas canvas = Emulator.start();
        ChessAnimator animator = battle(canvas, 3, 5);
        assertEquals("10", modes);
        assertEquals(" zoom 26", soundFrames);
        assertEquals(36, animator.frameLimit);
    }

    @Test
    public void bishopAndQueenAttacksRunTheirEffects() {
        GameCanvas canvas = Emulator.start();
        battle(canvas, 4, 0);
        assertTrue(effectTicks > 0);
        battle(canvas, 2, 0);
        assertEquals(0, effectTicks);
        battle(canvas, 2, 0);
        assertTrue(effectTicks > 0);
    }

    @Test
    public void zoomPathPassesThroughItsMiddleSpot() {
        GameCanvas canvas = Emulator.start();
        int[][] spots = canvas.animator.zoomSpots;
        assertEquals(-1500, spots[20][11]);
        assertEquals(-2750, spots[10][11]);
        assertEquals(-1200, spots[39][11]);
        assertEquals(-300, spots[20][27]);
    }

    @Test
    public void missingKillFileLeavesTheCutsceneRunning() throws Exception {
        File kill = new File(BattleTest.class.getResource("/D3/Animation/PAWN_kill_2.dat").toURI());
        File away = new File(kill.getPath() + ".away");
        assertTrue(kill.renameTo(away));
        try {
            battle(Emulator.start(), 0, 1);
            assertEquals(" zoom " + ChessAnimator.pieceTimings[0][4], soundFrames);
        } finally {
            away.renameTo(kill);
        }
    }
}
