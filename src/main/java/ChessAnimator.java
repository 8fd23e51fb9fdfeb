/*
 * Drives the 3D cutscenes shown for a capture, for a checkmate and for the king victory that
 * follows it, plus a zoom from the board into the two pieces. setCutscene or startGameCutscene
 * picks the pieces, palettes and mode and fills animPaths, and loadScene (reached through
 * loadCharacter) builds the attacker, target and board models. On the first tick updateFrame calls
 * loadStaticCamera, which resolves the piece indices, reads start poses and camera keys, has
 * buildKeyframes fill the per-frame animation columns and interpolates the camera between the
 * keys. renderCutscene then calls updateFrame and draws once per tick until active goes false,
 * when the models and effects are released; a checkmate turns itself into the victory sequence
 * when it ends. The static mainModel and the keyframes and zoomSpots tables are the state these
 * steps share.
 */
import D3.Camera;
import D3.Model3D;
import D3.TextureLoader;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessAnimator {
    /**
     * A piece's position here is its index into frameOffsets, pieceTimings, attackOffsets,
     * targetUsed and sourceUsed; keys are matched against these upper-case names.
     */
    public String[] pieceNames = {"PAWN", "KNIGHT", "BISHOP", "ROOK", "QUEEN", "KING"};
    /**
     * One row per piece index, each holding ascending first-frame numbers of the ranges in that
     * piece's action. Columns 0 to 1 bound the loop range, column phase (3 or 4) to the next bound
     * the attack, and column targetVariant (1 or 2) to the next bound the reaction. For the pawn
     * row, the attack with phase 3 covers frames 62 to 91.
     */
    public static final int[][] frameOffsets = {
        {0, 21, 46, 62, 92, 113},
        {0, 8, 28, 46, 78, 126},
        {0, 17, 42, 55, 83, 108},
        {0, 34, 62, 90, 128, 159},
        {0, 17, 45, 66, 90, 141},
        {0, 17, 31, 48, 73, 98}};
    /**
     * Rows by piece index; only columns 3 and 4 are filled, indexed by phase. The value is how
     * many lead-in rows buildKeyframes writes before the target reacts, and the frame at which
     * updateFrame plays the hit sound and starts the offsets of a queen target.
     */
    public static byte[][] pieceTimings;
    /**
     * Row at which the attacker's frames wrap from its attack range back to range 0, set by
     * buildKeyframes; updateFrame applies attackOffsets one row before it.
     */
    byte splitFrame;
    /**
     * Second index into attackOffsets: 0 with moveKind 1, 1 with moveKind 2, set by
     * resolveIndices.
     */
    byte variant;
    // How far each attack, by piece and kind, carries the attacker: added to its pose where its frames start over
    public static int[][][] attackOffsets;
    /**
     * Filled by buildAnimPaths: attacker model and action, then target model and action.
     */
    public String[] animPaths;
    Graphics3D renderer;
    Camera camera;
    Effect3D effect;
    Light light;
    public static Model3D mainModel;
    Model3D opponentModel;
    Model3D boardModel;
    public String pieceKey;
    public byte moveKind;
    public String palettePrimary;
    public byte pieceIndex;
    public byte phase;
    public String targetKey;
    public byte targetMoveKind;
    public String paletteSecondary;
    public byte targetIndex;
    public byte targetVariant;
    GameCanvas canvas;
    /**
     * One row per animation tick, up to 100: columns 0–11 camera pose, 12 attacker frame, 13
     * target frame, 14 set to 1 on rows whose camera was read from the file and so serve as
     * interpolation keys.
     */
    public int[][] keyframes;
    /**
     * Scratch pose of 12 ints reused by every pose copy; each setPose or getPose call uses it
     * before it is refilled.
     */
    public int[] poseBuffer;
    public boolean active;
    /**
     * Current row of keyframes, running from 0 up to frameLimit.
     */
    public int frame;
    public byte frameLimit;
    /**
     * Ticks to hold the last row before finishing; -1 until a cutscene is set up.
     */
    public byte delayCounter;
    /**
     * Per-piece toggles flipped by resolveIndices, so consecutive cutscenes with the same piece
     * alternate between its two attacks or its two reactions.
     */
    public boolean[] targetUsed;
    public boolean[] sourceUsed;
    public TextureLoader textureLoader;
    int ambient;
    // 2 = capture cutscene, 1 = checkmate, 0 = king victory
    public byte mode;
    private KillCamera killCam;
    ScriptedEffect pointsEffectA;
    ScriptedEffect pointsEffectB;
    ScriptedEffect pointsEffectC;
    /**
     * 40 zoom steps by 49 columns: 0–11 camera pose for the pieces, 12–23 camera pose for the
     * board, 24–35 and 36–47 the two piece poses, 48 set to 1 on rows read from SpotInfo.txt.
     */
    public int[][] zoomSpots;
    Image buffer;
    Graphics bufferGraphics;
    /**
     * When true, the two piece pose blocks in zoomSpots go to the opposite models.
     */
    boolean flipView;
    /**
     * The target model's own action, kept while the checkmate makes it share the attacker's
     * action; put back at frame 0.
     */
    ActionTable actionTable;
    /**
     * Counts from -4 up to 0 during the queen freeze in updateFrame, giving four frozen ticks;
     * reset in releaseResources.
     */
    byte holdCounter;
    /**
     * True once the capture's hit sound has played, so it plays once per cutscene.
     */
    boolean held;
    
    /**
     * Called from the constructor. Builds the offscreen image for the zoom, then reads
     * SpotInfo.txt: a skipped header line, a spot count, and for each spot its row number followed
     * by 48 pose values. Rows not in the file are filled afterwards by straight-line interpolation
     * between the rows that were read.
     */
    public final void loadZoomResource() {
        try {
            buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
            bufferGraphics = buffer.getGraphics();
            TextReader reader = new TextReader("/D3/SpotInfo.txt");
            int prevSpot = 0;
            reader.nextLine();
            int spotCount = reader.readInt();
            for (int spotIndex = 0; spotIndex < spotCount; spotIndex++) {
                try {
                    int spot = reader.readInt();
                    // Marks the row as read so findPrevSpot treats it as a key.
                    zoomSpots[spot][48] = 1;
                    for (int col = 0; col <= 47; col++) {
                        zoomSpots[spot][col] = reader.readInt();
                    }
                    // Walks prevSpot up toward this spot, writing 0 into the flag of unmarked
                    // rows, and stops at the first marked row.
                    for (; prevSpot < spot && zoomSpots[prevSpot][48] != 1; prevSpot++) {
                        zoomSpots[prevSpot][48] = 0;
                    }
                    prevSpot = spot;
                } catch (Exception e) {
                    e.printStackTrace();
                    GameCanvas.errorMessage = new StringBuffer().append("Read Zoom File \n").append(e.toString()).toString();
                }
            }
            reader.close();
            int next;
            // Walks back from row 39 to each earlier marked row, interpolating every gap; row 0 is
            // the final start point whether marked or not. If row 39 was not read, its zero values
            // are the end point of the last gap.
            for (int current = 39; current > 0; current = next) {
                next = findPrevSpot(current);
                interpolateSpots(next, current);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("loadZoomResource \n").append(e.toString()).toString();
        }
    }
    
    /**
     * Prepares the zoom: decides flipView, loads the models through loadScene and sets the ambient
     * light to 0 so renderZoom can fade it in.
     */
    public final void loadCharacter(int index) {
        
        try {
            // Reduces to: flipView is true when menu bit 0x20 is set, whatever flipBoard is, or
            // when that bit is clear and palettePrimary differs from the name for the player's
            // side.
            if ((GameCanvas.menuFlags & 0x20) == 0 && !palettePrimary.equals(CharacterStats.getName(GameCanvas.playerSide)) || !GameCanvas.flipBoard && (GameCanvas.menuFlags & 0x20) != 0 || GameCanvas.flipBoard && (GameCanvas.menuFlags & 0x20) != 0) {
                flipView = true;
            } else {
                flipView = false;
            }
            loadScene();
            // In the checkmate the target model plays the attacker's action here; its own action
            // waits in actionTable until updateFrame restores it.
            if (mode == 1) {
                actionTable = opponentModel.action;
                opponentModel.setAction(mainModel.action);
            }
            ambient = 0;
            effect.getLight().setAmbientIntensity(ambient);
            effect.setTransparency(false);
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("loadCharacter ").append(e.toString()).toString();
        }
    }
    
    /**
     * Scans down from index-1 to 1 for a marked row and returns 0 when none is found, so row 0 is
     * the default start. Example: with rows 10 and 25 marked, findPrevSpot(39) is 25 and
     * findPrevSpot(25) is 10.
     */
    public final int findPrevSpot(int index) {
        for (index--; index > 0; index--) {
            if (zoomSpots[index][48] == 1) {
                return index;
            }
        }
        return 0;
    }
    
    /**
     * Fills rows from+1 through to with evenly spaced values in all 48 columns; does nothing when
     * to is not above from. Example: a column at 100 in row 10 and 200 in row 20 steps by 10, so
     * row 13 gets 130. Values are truncated toward zero, and row to is rewritten with its
     * recomputed value.
     */
    public final void interpolateSpots(int from, int to) {
        int span = to - from;
        if (span <= 0) {
            return;
        }
        float[] steps = new float[48];
        for (byte col = 0; col <= 47; col++) {
            steps[col] = (float) (zoomSpots[to][col] - zoomSpots[from][col]) / span;
        }
        for (byte step = 1; step <= span; step++) {
            for (byte col = 0; col <= 47; col++) {
                zoomSpots[from + step][col] = (int) (zoomSpots[from][col] + step * steps[col]);
            }
        }
    }
    
    /**
     * With boardPose true, loads the camera from columns 12–23 and views only the board; otherwise
     * loads the camera from columns 0–11, hands the two piece poses to the models, swapped when
     * flipView is set, and views both pieces. renderZoom calls it twice per step because the board
     * and the pieces use different camera poses.
     */
    public final void applyPose(boolean boardPose, int spot) {
        int k;
        if (boardPose) {
            for (k = 0; k < 12; k++) {
                poseBuffer[k] = zoomSpots[spot][k + 12];
            }
            camera.setPose(poseBuffer);
            boardModel.applyView(camera.getView(), true);
        } else {
            for (k = 0; k < 12; k++) {
                poseBuffer[k] = zoomSpots[spot][k + 0];
            }
            camera.setPose(poseBuffer);
            for (k = 0; k < 12; k++) {
                poseBuffer[k] = zoomSpots[spot][k + 24];
            }
            if (flipView) {
                opponentModel.setPose(poseBuffer);
            } else {
                mainModel.setPose(poseBuffer);
            }
            for (k = 0; k < 12; k++) {
                poseBuffer[k] = zoomSpots[spot][k + 36];
            }
            if (flipView) {
                mainModel.setPose(poseBuffer);
            } else {
                opponentModel.setPose(poseBuffer);
            }
            mainModel.applyView(camera.getView(), true);
            opponentModel.applyView(camera.getView(), true);
        }
    }
    
    /**
     * Draws one zoom step into the offscreen buffer and then onto g; loadCharacter must have run
     * so the models exist.
     */
    public final void renderZoom(Graphics g, boolean b, int zoomFrame) {
        try {
            // Plays the start sound on step 2.
            if (zoomFrame == 2) {
                canvas.playSound((byte) 1, false);
            }
            // Brightens by 512 per call up to 4096, so from the 0 set by loadCharacter the light
            // is full after 8 calls.
            ambient += 512;
            if (ambient > 4096) {
                ambient = 4096;
            }
            effect.getLight().setAmbientIntensity(ambient);
            // Clamps the step to the table: steps above 39 use row 39 and steps up to 2 use row 0,
            // so the first three calls show the same pose.
            if (zoomFrame >= 39) {
                zoomFrame = 39;
            }
            if (zoomFrame <= 2) {
                zoomFrame = 0;
            }
            // The board is rendered and flushed in its own pass before the pieces, because
            // applyPose(false) then replaces the camera pose.
            applyPose(true, zoomFrame);
            bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            renderer.bind(bufferGraphics);
            boardModel.render(renderer, 0, 0, effect);
            renderer.flush();
            renderer.release(bufferGraphics);
            applyPose(false, zoomFrame);
            renderer.bind(bufferGraphics);
            mainModel.render(renderer, 0, 0, effect);
            opponentModel.render(renderer, 0, 0, effect);
            renderer.flush();
            renderer.release(bufferGraphics);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // After the clamp only step 0 is below 2, so it is drawn at the camera point; later
            // steps are shifted by the step times canvas.stepDx and stepDy, truncated to int.
            // Example: step 10 with stepDx 1.5 moves the image 15 pixels right.
            if (zoomFrame < 2) {
                g.drawImage(buffer, GameCanvas.cameraX, GameCanvas.cameraY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(buffer, (int) (GameCanvas.cameraX + zoomFrame * canvas.stepDx), (int) (GameCanvas.cameraY + zoomFrame * canvas.stepDy), Graphics.HCENTER | Graphics.VCENTER);
            }
            
        } catch (Exception e) {
            // On failure the renderer is disposed and replaced with a new Graphics3D, so the next
            // call starts with an unbound renderer.
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("renderModel ").append(e.toString()).toString();
            renderer.dispose();
            renderer = new Graphics3D();
        }
    }
    
    /**
     * Sets defaults, records the screen size and its centre on the canvas, builds camera, light
     * and effect, and loads the zoom table. Any failure is stored in GameCanvas.errorMessage and
     * leaves the fields not yet built at their defaults.
     */
    public ChessAnimator(GameCanvas canvas) {
        
        animPaths = new String[4];
        renderer = null;
        camera = null;
        effect = null;
        light = null;
        opponentModel = null;
        boardModel = null;
        pieceKey = "";
        palettePrimary = "";
        targetKey = "";
        paletteSecondary = "";
        keyframes = new int[100][15];
        poseBuffer = new int[12];
        delayCounter = -1;
        textureLoader = new TextureLoader();
        ambient = 4096;
        mode = 2;
        zoomSpots = new int[40][49];
        flipView = false;
        holdCounter = -4;
        held = false;
        try {
            this.canvas = canvas;
            canvas.input = new InputHandler((byte) -1);
            GameCanvas.screenHeight = canvas.getHeight();
            GameCanvas.screenWidth = canvas.getWidth();
            // Centre is half the screen size, by shifting right one bit.
            canvas.centerX = GameCanvas.screenWidth >> 1;
            canvas.centerY = GameCanvas.screenHeight >> 1;
            camera = new Camera(new Vector3D(0, 0, 2048), new Vector3D(0, 0, -4096), new Vector3D(0, 4096, 0));
            renderer = new Graphics3D();
            Vector3D lightPosition = new Vector3D(1334, 4096, -1905);
            light = new Light(lightPosition, 0, ambient);
            effect = new Effect3D(light, 0, true, null);
            targetUsed = new boolean[6];
            sourceUsed = new boolean[6];
            loadZoomResource();
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = e.toString();
        }
    }
    
    /**
     * Sets up a capture: mode 2, a 10-tick hold at the end, and attacker and target keys
     * upper-cased to match pieceNames. The palette names src and dst are kept as given, since
     * indexOfPiece compares them exactly. Models are not loaded here; loadCharacter or loadScene
     * does that.
     */
    public final void setCutscene(String piece, String src, String tgt, String dst) {
        try {
            mode = 2;
            delayCounter = 10;
            pieceKey = piece.toUpperCase();
            palettePrimary = src;
            targetKey = tgt.toUpperCase();
            paletteSecondary = dst;
            buildAnimPaths();
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("set Cutseen ").append(e.toString()).toString();
        }
    }
    
    /**
     * Advances the cutscene by one tick; renderCutscene calls it before drawing. It loads the
     * camera on the first tick, holds the last row for delayCounter ticks and then ends or, after
     * a checkmate, starts the victory. Between those it applies the current row of keyframes and
     * handles sounds, offsets and the queen freeze before moving on.
     */
    public final void updateFrame() {
        // Frame 0 of a capture or checkmate does the setup; the victory skips it because the end
        // of the checkmate has already loaded its camera.
        if (frame == 0 && mode != 0) {
            if (mode == 1) {
                opponentModel.setAction(actionTable);
            }
            boardModel.setPosition(0, 0, 0);
            boardModel.setRotation(0, 0, 0);
            boardModel.setScale(4096, 4096, 4096);
            loadStaticCamera();
            held = false;
        }
        if (frame == frameLimit) {
            // Example: delayCounter 10 is counted down over 10 ticks, and the 11th tick at the
            // last row ends the cutscene.
            if (delayCounter == 0) {
                // Checkmate becomes victory: new paths, new models (loadScene resets frame to 0)
                // and a new camera. delayCounter is 0 by then, so the victory ends on its first
                // tick at its last row.
                if (mode == 1) {
                    mode = 0;
                    buildAnimPaths();
                    loadScene();
                    loadStaticCamera();
                    held = false;
                } else {
                    active = false;
                }
            } else {
                delayCounter--;
            }
        } else {
            // The hit sound plays when the frame reaches the lead-in length from pieceTimings, and
            // held stops it repeating; the checkmate instead plays sound 5 at frame 26.
            if (!held && mode == 2 && frame == pieceTimings[pieceIndex][phase]) {
                canvas.playSound(pieceIndex, true);
                held = true;
            } else if (mode == 1 && frame == 26) {
                canvas.playSound((byte) 5, true);
            }
            // Once the target's frame reaches the end of its reaction range, the remaining rows
            // are skipped and the end hold starts on the next tick; buildKeyframes writes such a
            // row in the tail of every capture.
            if (mode == 2 && keyframes[frame][13] == frameOffsets[targetIndex][targetVariant + 1]) {
                frame = frameLimit;
                return;
            }
            applyKeyframe(frame);
            // One row before the attacker wraps to range 0, the model is moved by this piece's
            // attackOffsets.
            if (mode == 2 && frame == splitFrame - 1) {
                mainModel.moveX(attackOffsets[pieceIndex][variant][0]);
                mainModel.moveY(attackOffsets[pieceIndex][variant][1]);
                mainModel.moveZ(attackOffsets[pieceIndex][variant][2]);
            }
            // Queen freeze: with point effects loaded, once past frame 12 (moveKind 1) or 32
            // (moveKind 2) the same row is reapplied without advancing until holdCounter climbs
            // from -4 to 0, which takes four ticks.
            if (pointsEffectA != null &&
                    (pieceIndex == 4 && moveKind == 1 && frame > 12 && holdCounter < 0 || pieceIndex == 4 && moveKind == 2 && frame > 32 && holdCounter < 0)) {
                holdCounter++;
                return;
            }
            int offset;
            // Queen target: the offset is fixed for the whole cutscene, frameLimit minus the
            // lead-in, times 5 for targetVariant 1 or times 9 for 2. Example: frameLimit 60 and
            // lead-in 12 give 240, applied as (240, -240, 240).
            if (opponentModel != null && targetVariant == 1 && frame > pieceTimings[pieceIndex][phase] && targetIndex == 4) {
                offset = (frameLimit - pieceTimings[pieceIndex][phase]) * 5;
                opponentModel.setOffset(offset, -offset, offset);
            }
            if (opponentModel != null && targetVariant == 2 && frame > pieceTimings[pieceIndex][phase] && targetIndex == 4) {
                offset = (frameLimit - pieceTimings[pieceIndex][phase]) * 9;
                opponentModel.setOffset(offset, -offset, offset);
            }
            // The kill camera frame is the attacker frame less the start of its attack range.
            // After the wrap to range 0 this is negative for every row of frameOffsets, so the
            // kill camera stops updating there.
            if (keyframes[frame][12] - frameOffsets[pieceIndex][phase] >= 0 && killCam != null) {
                killCam.setFrame(keyframes[frame][12] - frameOffsets[pieceIndex][phase]);
            }
            frame++;
            // Bishop against bishop with this pairing of kinds: after the lead-in the target
            // slides 8 along X each tick.
            if (pieceIndex == 2 && moveKind == 2 && targetIndex == 2 && targetMoveKind == 1 && frame > pieceTimings[pieceIndex][phase]) {
                opponentModel.moveX(8);
            }
        }
    }
    
    /**
     * Recomputes each model's view from the current camera pose; the target model may be absent.
     */
    public final void applyCamera() {
        mainModel.applyView(camera.getView(), true);
        if (opponentModel != null) {
            opponentModel.applyView(camera.getView(), true);
        }
        boardModel.applyView(camera.getView(), true);
    }
    
    /**
     * Ends a cutscene: drops the models, disposes the kill camera and the first points effect,
     * clears the canvas animation flags and stops sounds. holdCounter and held are reset so the
     * next cutscene gets its freeze and hit sound again.
     */
    public final void releaseResources() {
        mainModel = null;
        opponentModel = null;
        boardModel = null;
        if (killCam != null) {
            killCam.dispose();
        }
        if (pointsEffectA != null) {
            pointsEffectA.dispose();
        }
        killCam = null;
        pointsEffectA = null;
        GameCanvas.animActive = false;
        GameCanvas.activeSoundCount = -1;
        pointsEffectA = null;
        pointsEffectB = null;
        pointsEffectC = null;
        canvas.stopSounds();
        holdCounter = -4;
        held = false;
    }
    
    /**
     * Per-tick entry point: returns false after releasing a finished cutscene or on an error, and
     * true after drawing a frame. Draws board, attacker and target, then with transparency on an
     * extra target copy, the kill camera and the point effects.
     */
    public final boolean renderCutscene(Graphics g) {
        try {
            canvas.input.update();
            updateFrame();
            if (!active) {
                releaseResources();
                return false;
            } else {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                renderer.bind(g);
                effect.setTransparency(false);
                boardModel.render(renderer, 0, 0, effect);
                mainModel.render(renderer, 0, 0, effect);
                if (opponentModel != null) {
                    opponentModel.render(renderer, 0, 0, effect);
                    effect.setTransparency(true);
                    int remaining;
                    // A bishop target with targetMoveKind 1 gets a transparent copy lifted along Y
                    // during the last 15 frames of its reaction. Example: 5 frames left gives pull
                    // 10, a lift of 450. The model is moved back and viewed again so the next tick
                    // starts from its real position.
                    if (targetMoveKind == 1 && targetKey.equals(pieceNames[2]) && (remaining = frameOffsets[targetIndex][targetVariant + 1] - opponentModel.getFrame()) < 15) {
                        // draw a shifted transparent copy near the end of the animation, then move back
                        int pull = 15 - remaining;
                        opponentModel.moveY(pull * 45);
                        opponentModel.applyView(camera.getView(), true);
                        opponentModel.render(renderer, 0, 0, effect);
                        opponentModel.moveY(-pull * 45);
                        opponentModel.applyView(camera.getView(), true);
                    }
                }
                if (killCam != null) {
                    killCam.render(renderer, effect);
                }
                // pointsEffectA is non-null only when buildKeyframes has created all three effects
                // together.
                if (pointsEffectA != null &&
                        (pieceIndex == 2 && moveKind == 1 && frame > 8 || pieceIndex == 4 && moveKind == 1 && frame > 12 || pieceIndex == 4 && moveKind == 2 && frame > 32)) {
                    pointsEffectA.render(0, true, false, camera.getView(), renderer, effect, mainModel);
                    pointsEffectB.render(0, true, false, camera.getView(), renderer, effect, mainModel);
                    pointsEffectC.render(0, true, false, camera.getView(), renderer, effect, mainModel);
                }
                renderer.flush();
                renderer.release(g);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("Render cut seen ").append(e.toString()).toString();
            renderer.dispose();
            renderer = new Graphics3D();
            return false;
        }
    }

    /**
     * Sets both models to the frames in columns 12 and 13 and the camera to columns 0–11 of the
     * given row, then views every model again.
     */
    public final void applyKeyframe(int index) {
        mainModel.setFrame(keyframes[index][12]);
        if (opponentModel != null) {
            opponentModel.setFrame(keyframes[index][13]);
        }
        for (int k = 0; k <= 11; k++) {
            poseBuffer[k] = keyframes[index][k];
        }
        camera.setPose(poseBuffer);
        applyCamera();
    }

    /**
     * Camera half of the reverse of applyKeyframe: copies the current camera pose into columns
     * 0–11 of the row, leaving columns 12–14 untouched.
     */
    public final void storeKeyframe(int index) {
        camera.getPose(poseBuffer);
        for (int k = 0; k <= 11; k++) {
            keyframes[index][k] = poseBuffer[k];
        }
        applyCamera();
    }
    
    /**
     * Maps both keys to indices; a key not found in pieceNames leaves the previous index. Each
     * call flips the used flag, so the first cutscene with a piece uses moveKind 2 (phase 4,
     * variant 1) and the next moveKind 1 (phase 3, variant 0); targets alternate targetVariant 2
     * and 1 the same way. It runs in every mode, the king-only ones included.
     */
    public final void resolveIndices() {
        byte k;
        for (k = 0; k < 6; k++) {
            if (pieceKey.equals(pieceNames[k])) {
                pieceIndex = k;
                break;
            }
        }
        if (sourceUsed[pieceIndex]) {
            moveKind = 1;
            phase = 3;
            variant = 0;
        } else {
            moveKind = 2;
            phase = 4;
            variant = 1;
        }
        sourceUsed[pieceIndex] = !sourceUsed[pieceIndex];
        for (k = 0; k < 6; k++) {
            if (targetKey.equals(pieceNames[k])) {
                targetIndex = k;
                break;
            }
        }
        if (targetUsed[targetIndex]) {
            targetMoveKind = 1;
            targetVariant = 1;
        } else {
            targetMoveKind = 2;
            targetVariant = 2;
        }
        targetUsed[targetIndex] = !targetUsed[targetIndex];
    }
    
    /**
     * Fills columns 12–14 of keyframes and sets frameLimit according to mode; the camera columns
     * are filled later by loadStaticCamera.
     */
    public final void buildKeyframes() {
        frameLimit = 0;
        byte k;
        // Checkmate: as many rows as the longer action, with both frames starting at 3 and
        // stopping at each action's last frame. Example: actions of 30 and 40 frames give 40 rows,
        // the attacker going 3 to 29 and then holding 29.
        if (mode == 1) {
            frameLimit = (byte) mainModel.getFrameCount();
            if (frameLimit < opponentModel.getFrameCount()) {
                frameLimit = (byte) opponentModel.getFrameCount();
            }
            int mainPos = 2;
            int oppPos = 2;
            for (k = 0; k < frameLimit; k++) {
                if (mainPos < mainModel.getFrameCount() - 1) {
                    mainPos++;
                }
                if (oppPos < opponentModel.getFrameCount() - 1) {
                    oppPos++;
                }
                keyframes[k][12] = mainPos;
                keyframes[k][13] = oppPos;
                keyframes[k][14] = 0;
            }
        } else if (mode == 0) {
            frameLimit = (byte) mainModel.getFrameCount();
            for (k = 0; k < frameLimit; k++) {
                keyframes[k][12] = k;
                keyframes[k][14] = 0;
                keyframes[k][13] = opponentModel.getFrameCount() - 2;
            }
            keyframes[frameLimit][13] = opponentModel.getFrameCount() - 2;
            keyframes[frameLimit + 1][13] = opponentModel.getFrameCount() - 2;
        } else {
            int count = 0;
            int mainX = 0;
            int oppX = 0;
            byte savedPhase = phase;
            byte pieceCount = pieceTimings[pieceIndex][phase];
            splitFrame = -1;
            // Lead-in: pieceTimings rows of the attack range while the target loops range 0 to 1.
            // Example: a rook attacker (phase 3, 23 rows) on a pawn target gives target frames 0
            // to 20, then 0 and 1 on rows 21 and 22.
            while (count < pieceCount) {
                keyframes[frameLimit][12] = frameOffsets[pieceIndex][phase] + mainX++;
                keyframes[frameLimit][13] = frameOffsets[targetIndex][0] + oppX++;
                if (keyframes[frameLimit][13] >= frameOffsets[targetIndex][1]) {
                    keyframes[frameLimit][13] = frameOffsets[targetIndex][0];
                    oppX = 1;
                }
                count++;
                frameLimit++;
            }
            // Reaction: the target plays its range from targetVariant to targetVariant+1 while the
            // attacker continues; if the attacker runs out of its range, splitFrame is recorded,
            // the row is rewritten with the first frame of range 0 and the stage stops early.
            int moved = 0;
            int targetCol = 0;
            int moveCount = frameOffsets[targetIndex][targetVariant + 1] - frameOffsets[targetIndex][targetVariant];
            while (moved < moveCount) {
                keyframes[frameLimit][12] = frameOffsets[pieceIndex][phase] + mainX++;
                keyframes[frameLimit][13] = frameOffsets[targetIndex][targetVariant] + targetCol++;
                if (keyframes[frameLimit][12] < frameOffsets[pieceIndex][phase + 1]) {
                    moved++;
                    frameLimit++;
                } else {
                    if (splitFrame == -1) {
                        splitFrame = frameLimit;
                    }
                    phase = 0;
                    mainX = 0;
                    keyframes[frameLimit][12] = frameOffsets[pieceIndex][phase] + mainX++;
                    moved++;
                    frameLimit++;
                    break;
                }
            }
            // The attacker got through the reaction still inside its attack range, so its wrap
            // happens at the first tail row.
            if (phase != 0) {
                mainX = 0;
                if (splitFrame == -1) {
                    splitFrame = frameLimit;
                }
            }
            // Tail: moved is wound back by two so the target runs up to two frames past its range
            // end, the end frame itself being the row updateFrame finishes on; the attacker loops
            // range 0 to 1. Example: a full reaction of moveCount rows adds three tail rows with
            // target frames end, end+1 and end+2.
            moved -= 2;
            while (moved <= moveCount) {
                keyframes[frameLimit][12] = frameOffsets[pieceIndex][0] + mainX++;
                keyframes[frameLimit][13] = frameOffsets[targetIndex][targetVariant] + targetCol++;
                if (keyframes[frameLimit][12] >= frameOffsets[pieceIndex][1]) {
                    if (splitFrame == -1) {
                        splitFrame = frameLimit;
                    }
                    phase = 0;
                    mainX = 0;
                    keyframes[frameLimit][12] = frameOffsets[pieceIndex][phase] + mainX++;
                }
                moved++;
                frameLimit++;
            }
            phase = savedPhase;
            // Clears the key flag from row 0 through the row holding the target's last reaction
            // frame; loadStaticCamera then marks the keys from its file.
            for (k = 0; k < frameLimit; k++) {
                keyframes[k][14] = 0;
                if (keyframes[k][13] == frameOffsets[targetIndex][targetVariant + 1] - 1) {
                    break;
                }
            }
            // Bishop attacks of moveKind 1 and all queen attacks get three scripted point effects,
            // the second at double scale; the queen's are placed at x 64, y 200 or 192 by
            // moveKind.
            if (pieceIndex == 2 && moveKind == 1) {
                Vector3D origin = new Vector3D(0, 0, 0);
                pointsEffectA = new ScriptedEffect("/D3/PointsConScript.txt", canvas, origin);
                pointsEffectB = new ScriptedEffect("/D3/PointsConScript1.txt", canvas, origin);
                pointsEffectC = new ScriptedEffect("/D3/PointsConScript2.txt", canvas, origin);
                pointsEffectA.setPosition(origin);
                pointsEffectB.setPosition(origin);
                pointsEffectC.setPosition(origin);
                pointsEffectB.setScale(2, 2, 2);
            }
            if (pieceIndex == 4 && moveKind == 1 || pieceIndex == 4 && moveKind == 2) {
                Vector3D origin = new Vector3D(0, 0, 0);
                pointsEffectA = new ScriptedEffect("/D3/PointsConScript6.txt", canvas, origin);
                pointsEffectB = new ScriptedEffect("/D3/PointsConScript7.txt", canvas, origin);
                pointsEffectC = new ScriptedEffect("/D3/PointsConScript8.txt", canvas, origin);
                origin.x = 64;
                if (moveKind == 1) {
                    origin.y = 200;
                } else {
                    origin.y = 192;
                }
                origin.z = 0;
                pointsEffectA.setPosition(origin);
                pointsEffectB.setPosition(origin);
                pointsEffectC.setPosition(origin);
                pointsEffectB.setScale(2, 2, 2);
            }
        }

    }
    
    /**
     * Sets up the checkmate: king against king with a 5-tick hold, in mode 1, which turns into the
     * victory when it ends.
     */
    public final void startGameCutscene(String src, String dst) {
        delayCounter = 5;
        pieceKey = pieceNames[5];
        targetKey = pieceNames[5];
        palettePrimary = src;
        paletteSecondary = dst;
        mode = 1;
        buildAnimPaths();
    }
    
    /**
     * Builds the four paths from mode and keys. Every branch sets all four, so after any call
     * loadScene builds a target model; captures use each piece's alert action and the king modes
     * fixed king actions. Keys are forced to upper case at the end.
     */
    public final void buildAnimPaths() {
        
        if (mode == 2) {
            animPaths[0] = new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append("_alert.mbac").toString();
            animPaths[1] = new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append("_alert.mtra").toString();
            animPaths[2] = new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append("_alert.mbac").toString();
            animPaths[3] = new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append("_alert.mtra").toString();
        } else if (mode == 0) {
            pieceKey = pieceNames[5];
            animPaths[0] = new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append("_alert.mbac").toString();
            animPaths[1] = "/D3/Animation/king_victory.mtra";
            targetKey = pieceNames[5];
            animPaths[2] = new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append("_alert.mbac").toString();
            animPaths[3] = "/D3/Animation/king_checkmate_die.mtra";
        } else {
            pieceKey = pieceNames[5];
            targetKey = pieceNames[5];
            animPaths[0] = new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append("_alert.mbac").toString();
            animPaths[1] = "/D3/Animation/king_checkmate_kill.mtra";
            animPaths[2] = new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append("_alert.mbac").toString();
            animPaths[3] = "/D3/Animation/king_checkmate_die.mtra";
        }
        pieceKey = pieceKey.toUpperCase();
        targetKey = targetKey.toUpperCase();
    }
    
    /**
     * Builds attacker, target and board models. The texture loader is reused: header, palette row
     * chosen by indexOfPiece, data, then createTexture, and the attacker's texture is made before
     * the loader is refilled for the target. Sets frame to 0 so the next updateFrame loads the
     * camera.
     */
    public final void loadScene() {
        try {
            mainModel = new Model3D(animPaths[0]);
            textureLoader.loadHeader(new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append(".hed").toString());
            textureLoader.loadPalette(new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append("_All.pal").toString(), indexOfPiece(palettePrimary));
            textureLoader.loadData(new StringBuffer().append("/D3/Animation/").append(pieceKey).append("/").append(pieceKey).append(".dat").toString());
            Texture texture = textureLoader.createTexture();
            mainModel.setTexture(texture);
            mainModel.loadAction(animPaths[1]);
            // animPaths[2] is null only if buildAnimPaths has never run.
            if (animPaths[2] != null) {
                opponentModel = new Model3D(animPaths[2]);
                textureLoader.loadHeader(new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append(".hed").toString());
                textureLoader.loadPalette(new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append("_All.pal").toString(), indexOfPiece(paletteSecondary));
                textureLoader.loadData(new StringBuffer().append("/D3/Animation/").append(targetKey).append("/").append(targetKey).append(".dat").toString());
                Texture texture1 = textureLoader.createTexture();
                opponentModel.setTexture(texture1);
                opponentModel.loadAction(animPaths[3]);
                opponentModel.setCenter(canvas.centerX, canvas.centerY);
                opponentModel.setPerspective(128, 32767, 45);
            } else {
                opponentModel = null;
            }
            boardModel = new Model3D("/D3/board.mbac");
            // The board texture follows GameCanvas.lightSquare.
            if (GameCanvas.lightSquare) {
                boardModel.loadTexture("/D3/board.bmp");
            } else {
                boardModel.loadTexture("/D3/board_black.bmp");
            }
            mainModel.setCenter(canvas.centerX, canvas.centerY);
            mainModel.setPerspective(128, 32767, 45);
            boardModel.setCenter(canvas.centerX, canvas.centerY);
            boardModel.setPerspective(128, 32767, 45);
            frame = 0;
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("load 3d seen ").append(e.toString()).toString();
        }
    }
    
    /**
     * Loads the camera script for the current mode. resolveIndices runs first because the capture
     * file name and kill camera depend on moveKind. File layout: header line, 12-value attacker
     * pose, a target pose line and values only when a target exists, board pose, then a key count
     * and for each key a row number and 12 camera values.
     */
    public final void loadStaticCamera() {
        try {
            resolveIndices();
            TextReader reader;
            String camPath = null;
            if (mode == 2) {
                camPath = new StringBuffer().append("/D3/static_Cam/").append(pieceKey).append("_").append(moveKind).append(".txt").toString();
                try {
                    // The kill camera file is optional; if it fails to load, killCam stays null
                    // and is skipped when updating and drawing.
                    killCam = new KillCamera(new StringBuffer().append("/D3/Animation/").append(pieceKey).append("_kill_").append(moveKind).append(".dat").toString());
                } catch (Exception ignore) {
                    killCam = null;
                }
            } else if (mode == 0) {
                camPath = "/D3/static_Cam/KING_VICTORY.txt";
            } else {
                camPath = "/D3/static_Cam/KING_CHECKMATE.txt";
            }
            reader = new TextReader(camPath);
            reader.nextLine();
            for (int index = 0; index < 12; index++) {
                poseBuffer[index] = reader.readInt();
            }
            mainModel.setPose(poseBuffer);
            if (opponentModel != null) {
                reader.nextLine();
                for (int index = 0; index < 12; index++) {
                    poseBuffer[index] = reader.readInt();
                }
                opponentModel.setPose(poseBuffer);
            }
            reader.nextLine();
            for (int index = 0; index < 12; index++) {
                poseBuffer[index] = reader.readInt();
            }
            boardModel.setPose(poseBuffer);
            // Runs after the poses and before the keys, since key rows are clamped to the
            // frameLimit it sets.
            buildKeyframes();
            reader.nextLine();
            int count = reader.readInt();
            int lastIndex = 0;
            for (byte k = 0; k < count; k++) {
                int slot;
                // Row numbers past frameLimit land on the last row.
                if ((slot = reader.readInt()) > frameLimit) {
                    slot = frameLimit;
                }
                for (int column = 0; column <= 11; column++) {
                    keyframes[slot][column] = reader.readInt();
                }
                keyframes[slot][14] = 1;
                lastIndex = slot;
            }
            // lastIndex is the last key read, not the largest. If it is before the end, its camera
            // is copied into row frameLimit so the camera holds still until the end.
            if (lastIndex < frameLimit) {
                applyKeyframe(lastIndex);
                storeKeyframe(frameLimit);
            }
            // Row 0 is applied before the gaps are filled, so the models start at the first row's
            // frames.
            applyKeyframe(0);
            interpolateKeyframes();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            GameCanvas.errorMessage = new StringBuffer().append("activateStoredCamera ").append(e.toString()).toString();

        }
    }
    
    /**
     * Starts playback at frame 0 and fills the camera columns back from frameLimit to 0, treating
     * each marked row as a key; row frameLimit and row 0 are end points whether marked or not.
     */
    public final void interpolateKeyframes() {
        active = true;
        frame = 0;
        int current = frameLimit;
        while (current > 0) {
            int previous = findPrevKeyframe(current);
            interpolateRange(previous, current);
            current = previous;
        }
    }
    
    /**
     * Same search as findPrevSpot, using column 14 of keyframes as the mark.
     */
    public final int findPrevKeyframe(int index) {
        for (index--; index > 0; index--) {
            if (keyframes[index][14] == 1) {
                return index;
            }
        }
        return 0;
    }
    
    /**
     * Linear fill of camera columns 0–11 between two rows, truncated to int. Example: 0 in row 0
     * and 100 in row 8 give 12.5 per row, so row 3 gets 37.
     */
    public final void interpolateRange(int start, int end) {
        int span = end - start;
        if (span <= 0) {
            return;
        }
        float[] steps = new float[12];
        for (byte col = 0; col <= 11; col++) {
            steps[col] = (float) (keyframes[end][col] - keyframes[start][col]) / span;
        }
        for (int k = 1; k <= span; k++) {
            for (byte col = 0; col <= 11; col++) {
                keyframes[start + k][col] = (int) (keyframes[start][col] + k * steps[col]);
            }
        }
    }
    
    /**
     * Position of name in CharacterStats.names, used as the palette row by loadScene; a name not
     * in the list gives 0.
     */
    public final int indexOfPiece(String name) {
        for (byte k = 0; k < CharacterStats.names.length; k++) {
            if (name.equals(CharacterStats.names[k])) {
                return k;
            }
        }
        return 0;
    }

    static {
        // Only columns 3 and 4 are set; the rest stay 0.
        pieceTimings = new byte[6][5];
        pieceTimings[0][3] = 12;
        pieceTimings[0][4] = 8;
        pieceTimings[1][3] = 20;
        pieceTimings[1][4] = 22;
        pieceTimings[2][3] = 23;
        pieceTimings[2][4] = 14;
        pieceTimings[3][3] = 23;
        pieceTimings[3][4] = 12;
        pieceTimings[4][3] = 12;
        pieceTimings[4][4] = 33;
        pieceTimings[5][3] = 11;
        pieceTimings[5][4] = 9;
        // Indexed [piece][variant][x, y, z]; read by updateFrame at the row before splitFrame.
        attackOffsets = new int[6][2][3];
        attackOffsets[0][0][0] = 0;
        attackOffsets[0][0][1] = 0;
        attackOffsets[0][0][2] = 0;
        attackOffsets[0][1][0] = 160;
        attackOffsets[0][1][1] = 0;
        attackOffsets[0][1][2] = 0;
        attackOffsets[1][0][0] = 470;
        attackOffsets[1][0][1] = 2;
        attackOffsets[1][0][2] = 2;
        attackOffsets[1][1][0] = 410;
        attackOffsets[1][1][1] = 10;
        attackOffsets[1][1][2] = 0;
        attackOffsets[2][0][0] = 0;
        attackOffsets[2][0][1] = 0;
        attackOffsets[2][0][2] = 0;
        attackOffsets[2][1][0] = 253;
        attackOffsets[2][1][1] = 0;
        attackOffsets[2][1][2] = 0;
        attackOffsets[3][0][0] = 0;
        attackOffsets[3][0][1] = 0;
        attackOffsets[3][0][2] = 0;
        attackOffsets[3][1][0] = 52;
        attackOffsets[3][1][1] = 0;
        attackOffsets[3][1][2] = 0;
        attackOffsets[4][0][0] = 0;
        attackOffsets[4][0][1] = 0;
        attackOffsets[4][0][2] = 0;
        attackOffsets[4][1][0] = 0;
        attackOffsets[4][1][1] = 0;
        attackOffsets[4][1][2] = 0;
        attackOffsets[5][0][0] = 0;
        attackOffsets[5][0][1] = 0;
        attackOffsets[5][0][2] = 0;
        attackOffsets[5][1][0] = 0;
        attackOffsets[5][1][1] = 0;
        attackOffsets[5][1][2] = 0;
        mainModel = null;
    }
}
