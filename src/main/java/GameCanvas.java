/*
 * Runs the game's screens as one state machine on a full-screen canvas. The thread in run asks for
 * a repaint about every 50 ms and waits for it. Each paint either plays a battle through
 * ChessAnimator or takes the frame's key from InputHandler, updates the menu screen named by state
 * and draws it. A battle is ZOOM for a fixed 40 frames, then CUTSCENE until the animator reports
 * the end. keyPressed only stores a key, so keys take effect only inside paint, one per frame.
 * Errors caught while building or painting are kept in errorMessage and drawn in red over each
 * later frame, and the static fields are used by other classes too.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// The game's canvas: its thread repaints every frame, and each paint reads the key of the frame and draws the screen
public final class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Once set, paint draws it on top of every frame; nothing in this class sets it back to null.
     */
    public static String errorMessage = null;
    public static int menuFlags = 0;
    // Index of the player's side in CharacterStats.names
    public static int playerSide = 0;
    public static boolean flipBoard = false;
    // The battle square is light: board.bmp, else board_black.bmp
    public static boolean lightSquare = false;
    /**
     * Set when startBattle begins a battle.
     */
    public static boolean animActive = false;
    // Sounds asked for since the battle began, -1 when none plays
    public static int activeSoundCount = -1;
    public static int cameraX;
    public static int cameraY;
    /**
     * titleY is the top margin of text and gapX the side margin; the list boxes below are inset by
     * twice gapX on each side.
     */
    public static int titleY = 4;
    public static int gapX = 4;
    /**
     * Top of the last text line: the screen height less one font-0 cell and the titleY margin,
     * e.g. 220 - 16 - 4 = 200 with a 16-pixel cell.
     */
    public static int bottomY;
    public InputHandler input;
    public int centerX;
    public int centerY;
    public float stepDx;
    public float stepDy;

    /**
     * Key codes of the two softkeys, stored as they arrive; as negative values they stay apart
     * from MIDP game actions, which are non-negative.
     */
    static final byte LEFT_SOFTKEY = -6;
    static final byte RIGHT_SOFTKEY = -7;
    /**
     * Values of state. ZOOM and CUTSCENE play a battle and read no keys, so a key pressed during
     * them stays pending and is handled on the first menu frame after.
     */
    static final byte MENU = 0;
    static final byte ATTACKER = 1;
    static final byte VICTIM = 2;
    static final byte ZOOM = 3;
    static final byte CUTSCENE = 4;
    static final byte SIDE = 5;
    static final byte HELP = 6;
    static final byte CREDITS = 7;
    // Language ids: the main menu items, the credits, the softkey labels and the first help line
    static final int MENU_TEXT = 0;
    static final int CREDITS_TEXT = 16;
    static final int SELECT_TEXT = 17;
    static final int BACK_TEXT = 20;
    static final int HELP_TEXT = 30;
    static final int HELP_LINES = 6;

    MIDlet midlet;
    ChessAnimator animator;
    byte state = MENU;
    ScrollMenu mainMenu;
    ScrollMenu attackerMenu;
    ScrollMenu victimMenu;
    CheckBoxList sideList;
    CheckBoxList credits;
    ChoiceList help;
    /**
     * Index into animator.pieceNames of the help page shown.
     */
    int helpPage;
    /**
     * Counts the zoom frames, 0 to 39, before the cutscene starts.
     */
    int zoomFrame;
    // Index of the side that attacks in the next battle: the sides take turns, White first
    int turn;
    /**
     * Keeps run looping; the Exit item clears it.
     */
    boolean running;
    /**
     * Players started by playSound, kept so stopSounds can close them all.
     */
    Vector sounds = new Vector();

    /**
     * Font 0 is selected before bottomY and the boxes are sized, since they use its cell height.
     * If anything here throws, the message goes to errorMessage and the widgets after that point
     * are not built.
     */
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        animator = new ChessAnimator(this);
        try {
            cameraX = centerX;
            cameraY = centerY;
            TextRenderer.clipWidth = screenWidth;
            TextRenderer.clipHeight = screenHeight;
            TextRenderer.loadFont((byte) 0, 16, 16, 2, "/D2/font0", "", "_hi");
            TextRenderer.loadFont((byte) 1, 8, 10, 1, "/D2/font1", "", "_hi");
            TextRenderer.loadLanguage("/lang/en.txt");
            TextRenderer.selectFont((byte) 0);
            bottomY = screenHeight - TextRenderer.cellHeight - titleY;
            String select = TextRenderer.getStringById(SELECT_TEXT);
            String back = TextRenderer.getStringById(BACK_TEXT);
            // Five items with ids MENU_TEXT to MENU_TEXT + 4, in the order open switches on.
            String[] items = new String[5];
            for (int i = 0; i < items.length; i++) {
                items[i] = TextRenderer.getStringById(MENU_TEXT + i);
            }
            mainMenu = new ScrollMenu(items, null, select, null);
            attackerMenu = new ScrollMenu(animator.pieceNames, null, select, back);
            victimMenu = new ScrollMenu(animator.pieceNames, null, select, back);
            // One side name a line, each ended by a newline, which is how CheckBoxList takes its
            // lines.
            StringBuffer sides = new StringBuffer();
            for (int i = 0; i < CharacterStats.names.length; i++) {
                sides.append(CharacterStats.names[i]).append('\n');
            }
            // Leaves two cells above the boxes, where they start, and two below; across, a
            // 176-pixel screen with gapX 4 gives 176 - 16 = 160 pixels.
            int boxHeight = screenHeight - 4 * TextRenderer.cellHeight;
            sideList = new CheckBoxList(sides.toString(), 2 * gapX, 2 * TextRenderer.cellHeight, screenWidth - 4 * gapX, boxHeight, select, back, (byte) 0);
            credits = new CheckBoxList(TextRenderer.getStringById(CREDITS_TEXT), 2 * gapX, 2 * TextRenderer.cellHeight, screenWidth - 4 * gapX, boxHeight, null, back, (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = new StringBuffer().append("GameCanvas ").append(e.toString()).toString();
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so frames never pile up; with the 50 ms sleep
     * this gives at most about 20 frames a second. The loop ends once open(4) has cleared running.
     */
    public final void run() {
        running = true;
        while (running) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Softkeys are kept as their key codes, other keys as their game actions
    protected final void keyPressed(int keyCode) {
        // Only the last key before a frame is kept; a second press in the same frame overwrites
        // the first. The softkey codes -6 and -7 fit the byte cast.
        if (keyCode == LEFT_SOFTKEY || keyCode == RIGHT_SOFTKEY) {
            input.pending = (byte) keyCode;
        } else {
            input.pending = (byte) getGameAction(keyCode);
        }
    }

    public final void paint(Graphics g) {
        try {
            // Reselected each frame so every screen starts from font 0, whatever font the last
            // frame left selected.
            TextRenderer.selectFont((byte) 0);
            if (state == CUTSCENE) {
                // renderCutscene returning false ends the battle and goes back to the main menu.
                if (!animator.renderCutscene(g)) {
                    state = MENU;
                }
            } else if (state == ZOOM) {
                animator.renderZoom(g, true, zoomFrame);
                // Frames 0 to 39 are drawn: after frame 39 the counter reaches 40 and the next
                // paint starts the cutscene.
                if (++zoomFrame > 39) {
                    state = CUTSCENE;
                }
            } else {
                // Only the menu screens take the pending key, and each frame clears the screen to
                // black first.
                input.update();
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                update(input.current, g);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = new StringBuffer().append("paint ").append(e.toString()).toString();
        }
        // Outside the try so the message shows even on a frame that failed; the clip is reset
        // because the failed drawing may have narrowed it.
        if (errorMessage != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xFF0000);
            g.setFont(Font.getDefaultFont());
            g.drawString(errorMessage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Handles the key of the frame on the current screen and draws it
    final void update(byte key, Graphics g) {
        // FIRE and the left softkey both select. The right softkey is Back: from VICTIM it returns
        // to ATTACKER, from any other screen to MENU. It is applied before the switch, so the new
        // screen then gets the same key, which none of them acts on.
        boolean select = key == FIRE || key == LEFT_SOFTKEY;
        if (key == RIGHT_SOFTKEY) {
            state = state == VICTIM ? ATTACKER : MENU;
        }
        switch (state) {
            case MENU:
                move(mainMenu, key);
                if (select) {
                    open(mainMenu.getSelected());
                }
                break;
            case ATTACKER:
                move(attackerMenu, key);
                if (select) {
                    state = VICTIM;
                }
                break;
            case VICTIM:
                move(victimMenu, key);
                if (select) {
                    // Returns before paintScreen because state is now ZOOM; the next paint draws
                    // the first zoom frame.
                    startBattle(attackerMenu.getSelected(), victimMenu.getSelected());
                    return;
                }
                break;
            case SIDE:
                if (key == UP || key == DOWN) {
                    int count = CharacterStats.names.length;
                    // Adding count - 1 steps back by one modulo count, so both keys wrap; with two
                    // sides each press flips between 0 and 1. The list is cleared so only the
                    // chosen side is checked.
                    playerSide = (playerSide + (key == UP ? count - 1 : 1)) % count;
                    sideList.reset();
                    sideList.setChecked(playerSide, true);
                } else if (select) {
                    state = MENU;
                }
                break;
            case HELP:
                if (key == LEFT || key == RIGHT) {
                    // LEFT adds length - 1, one page back modulo the page count: with six pieces,
                    // LEFT from page 0 gives page 5.
                    turnHelpPage(key == LEFT ? animator.pieceNames.length - 1 : 1);
                } else if (key == UP && help.scrollIndex > 0) {
                    help.scrollIndex--;
                } else if (key == DOWN && help.scrollIndex < help.lineCount - help.visibleLines) {
                    help.scrollIndex++;
                }
                break;
            case CREDITS:
                // The credits draw themselves and ignore every key but Back; when paintScrolling
                // returns false the screen goes back to the menu. The return skips paintScreen,
                // which has no credits case.
                if (!credits.paintScrolling(g, true)) {
                    state = MENU;
                }
                return;
        }
        paintScreen(g);
    }

    final void move(ScrollMenu menu, byte key) {
        if (key == UP) {
            menu.movePrevious();
        } else if (key == DOWN) {
            menu.moveNext();
        }
    }

    /**
     * Covers the screens update leaves to it; CREDITS is drawn in update and the battle states in
     * paint.
     */
    final void paintScreen(Graphics g) {
        switch (state) {
            case MENU:
                mainMenu.paint(g);
                break;
            case ATTACKER:
                attackerMenu.paint(g);
                break;
            case VICTIM:
                victimMenu.paint(g);
                break;
            case SIDE:
                sideList.paint(g);
                break;
            case HELP:
                help.paint(g);
                break;
        }
    }

    // Opens the screen of a main menu item: Battle, Side, Help, Credits, Exit
    final void open(int item) {
        switch (item) {
            case 0:
                state = ATTACKER;
                break;
            case 1:
                // The side list is rebuilt from playerSide each time, so the check shows the
                // current side.
                sideList.reset();
                sideList.setChecked(playerSide, true);
                state = SIDE;
                break;
            case 2:
                // Page 0 is set first, and a step of 0 builds its list.
                helpPage = 0;
                turnHelpPage(0);
                state = HELP;
                break;
            case 3:
                credits.reset();
                state = CREDITS;
                break;
            case 4:
                // The loop is stopped and every player closed before the MIDlet reports it is
                // done.
                running = false;
                stopSounds();
                midlet.notifyDestroyed();
                break;
        }
    }

    // One help page a piece, under the piece's name in a boxed label
    final void turnHelpPage(int step) {
        // Steps are added modulo the number of pieces, so callers pass length - 1 to go back. The
        // lines of page p have ids HELP_TEXT + p * HELP_LINES + i: page 2 uses 42 to 47.
        helpPage = (helpPage + step) % animator.pieceNames.length;
        String[] lines = new String[HELP_LINES];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = TextRenderer.getStringById(HELP_TEXT + helpPage * HELP_LINES + i);
        }
        // A new list is built for every page, leaving six cells of the screen height outside it.
        help = new ChoiceList(lines, 2 * gapX, 2 * TextRenderer.cellHeight, screenWidth - 4 * gapX, screenHeight - 6 * TextRenderer.cellHeight,
                null, TextRenderer.getStringById(BACK_TEXT), 0, 0, null);
        help.setBoxed(true);
        help.setLabel(animator.pieceNames[helpPage]);
    }

    // The side whose turn it is attacks the other side; a king as victim is checkmate
    final void startBattle(int attacker, int victim) {
        // The side named by turn attacks and turn then advances, so with two sides other is the
        // defender: the first battle is White against Black, the next Black against White.
        String side = CharacterStats.getName(turn);
        turn = (turn + 1) % CharacterStats.names.length;
        String other = CharacterStats.getName(turn);
        // Victim 5 takes startGameCutscene, which needs only the two side names.
        if (victim == 5) {
            animator.startGameCutscene(side, other);
        } else {
            animator.setCutscene(animator.pieceNames[attacker], side, animator.pieceNames[victim], other);
        }
        // Flips each battle, so the board image alternates from one battle to the next.
        lightSquare = !lightSquare;
        animator.loadCharacter(0);
        animActive = true;
        // Counts from 0 so that playSound requests are counted per battle.
        activeSoundCount = 0;
        zoomFrame = 0;
        state = ZOOM;
    }

    /**
     * Plays /sound/<index>.wav, e.g. index 3 reads /sound/3.wav. The count goes up before the
     * player is made, so a sound whose loading fails still counts as asked for; the failure is
     * only printed. With stopOthers, earlier players are closed first.
     */
    public final void playSound(byte index, boolean stopOthers) {
        try {
            if (stopOthers) {
                stopSounds();
            }
            activeSoundCount++;
            Player player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(index).append(".wav").toString()), "audio/x-wav");
            sounds.addElement(player);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes every player and then empties the list, so this method closes each player once.
     */
    public final void stopSounds() {
        for (int i = 0; i < sounds.size(); i++) {
            ((Player) sounds.elementAt(i)).close();
        }
        sounds.removeAllElements();
    }
}
