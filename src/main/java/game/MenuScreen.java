/*
 * Runs the front-end menu. init builds per-page tables of title ids, item codes and action codes,
 * all indexed by page number. nextState turns key presses into result codes, and performAction
 * applies the side effects of a chosen item. paint draws one frame and also advances every timer.
 * The intro timeout, the ray easing, the slide-out that finally starts a game and the name-entry
 * keys therefore only move forward while frames are painted. init must run before paint, because
 * paint and drawMenu index the tables it builds; pages share state through the inherited state and
 * selected fields.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen with animated color gradient rays and navigation.
 *
 * <p>Handles all menu pages: main menu, game start, level select, options,
 * languages, help, about, high scores, name entry, the visit page and the
 * intro splash.</p>
 *
 * <p>The background features animated color gradient rays
 * drawn with the {@link Colors} utility.</p>
 */
public final class MenuScreen extends Screen implements GameTables {

    public static Image logoImage;

    public static Image bannerImage;

    // ---- Sprite data ----
    /** Logo sprite ("LOGF"). */
    private static Sprite logoFrames;
    /** Logo sprite ("LOGT"). */
    private static Sprite logoTitle;

    /** Text entry for the high score name. */
    private TextEntry textEntry = new TextEntry();

    /** Base Y position for the page title. */
    private static int baseY;

    /** Menu Y position, derived from baseY. */
    private static int menuY;

    /** Tick counter for color ray animation. */
    private int tick;

    /** Item code of the chosen start action (24 or 31). */
    private static int pendingAction;

    /** 1 while the slide-out transition is running. */
    private int transitionMode = 0;

    /** Elapsed time for the logo animation. */
    private int animTime = 0;

    /** Slide distance of the slide-out transition. */
    private int slide = 0;

    /** Logo Y position (animated). */
    private int logoY = GameConfig.halfHeight;

    /** Logo shake amount. */
    private int logoSway = 0;

    /** Smoothed cursor Y position. */
    private int smoothCursorY;

    /** Cursor Y position. */
    private int cursorY;

    /** Horizontal slide offset for item animation. */
    private int slideX;

    /** Vertical slide offset for the arrows during the transition. */
    private int slideY;

    /** Width of the highlight bar growing out from the centre. */
    private int scrollOffset;

    /** Milliseconds elapsed for intro splash display. */
    private int elapsedTicks;

    /** State ID for the starting screen. */
    public static int STATE_INTRO = 14;

    /**
     * Sets the static title and menu positions from font metrics. Both are overwritten by drawMenu
     * on every menu frame, so these values only matter for frames drawn before the first drawMenu
     * call.
     */
    public MenuScreen() {
        baseY = GameConfig.halfHeight - (Draw.fontMetric(1) << 1);
        menuY = baseY + Draw.fontMetric(0);
    }

    /**
     * Initializes the menu screen.
     * Loads the logo sprites and builds the menu tables.
     *
     * @return always 0
     */
    public final int init() {
        // Both sprites are reloaded on every init call. paint uses them without a null check, so
        // init must run before the first paint.
        logoFrames = Sprite.load("LOGF");
        logoTitle = Sprite.load("LOGT");

        // Load the touch keypad background image for name entry
        if (GameCanvas.keypadImage == null) {
            // The keypad image is loaded only once and kept across menu re-entries. The name-entry
            // page draws it only when it is non-null.
            GameCanvas.keypadImage = Colors.loadImage("TBAR", 0);
        }

        // Initialize all navigational trees
        titleIds = new int[13][5];
        // Rows left null here (pages 5 and 11) are never used by drawMenu, because paint returns
        // before reaching it on those pages.
        itemCodes = new int[13][];
        actionCodes = new int[13][];

        // Main menu items
        titleIds[0][0] = 23;
        // Variant 1 inserts item 68 with action 12. In the other variant it is absent, so every
        // later main-menu index shifts down by one. Most action codes here coincide with page
        // indices of these arrays, such as 12 for the page titled 68.
        if (GameConfig.variant == 1) {
            itemCodes[0] = new int[]{30, 39, 35, 68, 13, 6, 8};
            actionCodes[0] = new int[]{1, 3, 5, 12, 7, 6, 8};
        } else {
            itemCodes[0] = new int[]{30, 39, 35, 13, 6, 8};
            actionCodes[0] = new int[]{1, 3, 5, 7, 6, 8};
        }

        // Game start items
        titleIds[1][0] = 30;
        // 1073741824 is 0x40000000, the flag drawMenu tests to skip an item. A hidden item keeps
        // its slot, so itemCodes and actionCodes stay aligned by index: the RESUME item appears
        // only when a start level exists and the game is not continuable, and item 31 only when
        // optionCount > 0.
        itemCodes[1] = new int[]{24,
            GameConfig.startLevel > 0 && !GameConfig.continuable ? 34 : 1073741824,
            GameConfig.optionCount > 0 ? 31 : 1073741824
        };
        // The first action mirrors the RESUME condition, but tests startLevel != 0 rather than >
        // 0. Start level 3 with continuable false gives action 10; start level 0 gives 9.
        actionCodes[1] = new int[]{
            GameConfig.startLevel != 0 && !GameConfig.continuable ? 10 : 9, 17, 2
        };

        // Difficulty page
        titleIds[9][0] = 12;
        itemCodes[9] = new int[]{26, 44};
        actionCodes[9] = new int[]{20, 21};

        titleIds[10][0] = 36;
        itemCodes[10] = new int[]{56, 25};
        actionCodes[10] = new int[]{9, 1};

        // Select Level items
        titleIds[2][0] = 31;
        // One row per option. Each row reuses code 13 and action 9, and drawMenu labels the rows
        // by index as string 15 plus a number from 1.
        itemCodes[2] = new int[GameConfig.optionCount];
        actionCodes[2] = new int[GameConfig.optionCount];
        for (int n = 0; n < GameConfig.optionCount; n++) {
            itemCodes[2][n] = 13;
            actionCodes[2][n] = 9;
        }

        // Options menu items
        titleIds[3][0] = 39;
        itemCodes[3] = new int[]{43, 4};
        actionCodes[3] = new int[]{13, 4};

        // Language items
        titleIds[4][0] = 4;
        // The language codes are never read for display: drawMenu labels page 4 from
        // Strings.languageNames, and performAction selects the language by item index.
        itemCodes[4] = new int[Strings.languageCount];
        actionCodes[4] = new int[Strings.languageCount];
        for (int n = 0; n < Strings.languageCount; n++) {
            itemCodes[4][n] = 0; // Just a placeholder for dynamic language list
            actionCodes[4][n] = 0;
        }

        // High scores and name entry
        titleIds[5][0] = 35;
        // Pages 5 and 11 get titles only. Their content is drawn directly by paint, not from item
        // rows.
        titleIds[11][0] = 35;

        titleIds[7][0] = 13;
        itemCodes[7] = new int[]{13};
        actionCodes[7] = new int[]{112};

        titleIds[6][0] = 6;
        itemCodes[6] = new int[]{6};
        actionCodes[6] = new int[]{112};

        titleIds[8][0] = 8;
        itemCodes[8] = new int[]{56, 25};
        actionCodes[8] = new int[]{15, 0};

        // Visit page
        titleIds[12][0] = 68;
        itemCodes[12] = new int[]{69};
        actionCodes[12] = new int[]{112};

        // The name entry starts empty on each init, before the intro begins.
        textEntry.setText("");

        // Start menu music
        Engine.configure(0, 0, 0);
        Engine.setEnabled(0, true);

        GameCanvas.keyState = 0;
        // Every init returns to the intro splash with the first item selected.
        state = STATE_INTRO;
        selected = 0;
        return 0;
    }

    /**
     * Determines the next action based on input keys.
     *
     * @return action code, or 0 if unchanged
     */
    public final int nextState() {
        // On the intro, any key in the low-20-bit mask 1048575, or a pointer press, skips straight
        // to page 0. paint also does this by itself after its timeout.
        if (state == 14) {
            if (GameCanvas.consumeKey(1048575) || GameCanvas.pointerDown) {
                GameCanvas.keyState = 0;
                state = 0;
                selected = 0;
            }
        } else {
            // Name entry returns no result code here, because paint reads and consumes its keys.
            if (state == 11) return 0;
            // High score list
            if (state == 5) {
                // The high-score list has no selection. Any of keys 32, 16 or 128 leaves it with
                // result 1.
                if (GameCanvas.consumeKey(32) || GameCanvas.consumeKey(16) || GameCanvas.consumeKey(128)) {
                    GameCanvas.keyState = 0;
                    return 1;
                }
            } else if (state != 7 && state != 6 && state != 12) {
                // Navigation is frozen during the slide-out, so a key press cannot change page
                // while a game is being started.
                if (transitionMode != 1) {
                    if (GameCanvas.consumeKey(128)) return 1;
                    // Use menu navigation
                    if (GameCanvas.consumeKey(48)) {
                        return 2;
                    }
                    if (GameCanvas.consumeKey(1)) {
                        // Resetting scrollOffset makes paint grow the highlight bar from the
                        // centre again for the newly selected row.
                        scrollOffset = 0;
                        return 4;
                    }
                    if (GameCanvas.consumeKey(2)) {
                        scrollOffset = 0;
                        return 3;
                    }
                }
            } else {
                // Text pages and the visit page
                if (GameCanvas.consumeKey(128)) {
                    // Dropping the image means the visit page reloads it from visitImageName on
                    // the next visit.
                    GameConfig.visitImage = null;
                    GameCanvas.keyState = 0;
                    return 1;
                }
                // Only the text form of the visit page (visitImageMode not 1) reacts to key 32.
                // The platform request is wrapped so that any failure, including a null midlet
                // path, is swallowed and the page still closes.
                if (state == 12 && GameConfig.visitImageMode != 1 && GameCanvas.consumeKey(32)) {
                    try {
                        if (GameConfig.visitUrl != null) GameCanvas.midlet.platformRequest(GameConfig.visitUrl);
                    } catch (Throwable t) { }
                    GameConfig.visitImage = null;

                    // When exitAfterVisit is 1, the method sets pendingResult 4 and falls through
                    // to return 0, instead of returning 1.
                    if (GameConfig.exitAfterVisit != 1) return 1;

                    pendingResult = 4;
                }
            }
        }
        return 0;
    }

    /**
     * Executes logic when a menu item is selected.
     *
     * @param state Current menu page
     * @param selectedItem Index of the selected item
     * @param code Item code of the selection
     * @return always true
     */
    protected final boolean performAction(int state, int selectedItem, int code) {
        // Codes 13, 6 and 69 load a scroll text. The start offset is minus half the screen height
        // in 22.10 fixed point, for example halfHeight 160 gives -163840, which paint shifts back
        // by 10 bits to -160 pixels.
        if (code == 13) {
            Draw.scrollPos = -GameConfig.halfHeight << 10;
            Draw.text = Strings.get(20);
            Draw.scrollable = false;
        } else if (code == 6) {
            Draw.scrollPos = -GameConfig.halfHeight << 10;
            Draw.text = Strings.get(65) + GameConfig.bestScore + " " + Strings.get(66);
            Draw.scrollable = false;
        } else if (code == 69) {
            Draw.scrollPos = -GameConfig.halfHeight << 10;
            Draw.text = Strings.get(69);
            Draw.scrollable = false;
        } else if (code == 43) { // Sound On/Off toggle
            // Each toggle is saved immediately. Sound also starts or stops engine channel 0 so the
            // change is heard at once.
            GameConfig.soundOn = !GameConfig.soundOn;
            GameConfig.save();
            if (GameConfig.soundOn) {
                Engine.setEnabled(0, true);
            } else {
                Engine.stop(0);
            }
        } else if (code == 55) { // Vibrate On/Off toggle
            GameConfig.vibrateOn = !GameConfig.vibrateOn;
            GameConfig.save();
        } else if (state == 4) { // Language
            Strings.select(selectedItem);
            GameConfig.save();
            navigate(1, Screen.state, Screen.selected);
        } else if (code == 34) { // RESUME
            // Resume clears touch areas so stale menu hotspots cannot fire. It caps the level at
            // 29, so a start level of 35 resumes at 29.
            GameCanvas.hitAreas.removeAllElements();
            GameConfig.startPending = true;
            SplashScene.level = GameConfig.startLevel;
            if (SplashScene.level > 29) SplashScene.level = 29;
            pendingResult = 3;
        } else if (code == 24) {
            // Codes 24 and 31 only record the choice. paint acts on pendingAction when the
            // slide-out ends, and only action codes 20–23 below start that slide-out.
            pendingAction = 24;
        } else if (code == 31) {
            pendingAction = 31;
        }

        // This test reads the static Screen.state and Screen.selected, not the parameters. On the
        // level page the chosen row index becomes the level.
        if (Screen.state == 2) {
            SplashScene.level = Screen.selected;
        }

        if (actionCodes[state][selectedItem] == 15) {
            pendingResult = 4;
        }

        // Difficulty setting, then slide out
        if (actionCodes[state][selectedItem] == 20 || actionCodes[state][selectedItem] == 21
            || actionCodes[state][selectedItem] == 22 || actionCodes[state][selectedItem] == 23) {
            // Actions 20 to 23 map to difficulty 0 to 3. init builds only 20 and 21, on page 9.
            switch (actionCodes[state][selectedItem]) {
                case 20: GameConfig.difficulty = 0; break;
                case 21: GameConfig.difficulty = 1; break;
                case 22: GameConfig.difficulty = 2; break;
                case 23: GameConfig.difficulty = 3; break;
            }
            transitionMode = 1;
        }

        // Keys are cleared so the press that made the choice is not seen again by nextState.
        GameCanvas.keyState = 0;

        return true;
    }

    /**
     * Ray geometry smoothing values for elastic animation.
     * Current (visible) positions smoothly chase targets.
     */
    private int topLeft;
    /**
     * Each value is a ray endpoint y coordinate in 22.10 fixed point; paint shifts it right by 10
     * before drawing.
     */
    private int topRight;
    private int bottomLeft;
    private int bottomRight;
    private int targetTopLeft;
    private int targetTopRight;
    private int targetBottomLeft;
    private int targetBottomRight;

    /**
     * Renders the menu background, title, and all menu items.
     */
    public final void paint(Graphics g) {
        GameCanvas.keypadVisible = false;
        // The ray list is rebuilt from scratch each frame and painted in one pass by
        // Colors.paintRays.
        Colors.rays.removeAllElements();

        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFF0000);

        if (state == STATE_INTRO) {
            // On the intro the rays jump to the targets of the previous frame instead of easing.
            // Since the intro targets are constant, they match from the second intro frame on.
            this.topLeft = this.targetTopLeft;
            this.topRight = this.targetTopRight;
            this.bottomLeft = this.targetBottomLeft;
            this.bottomRight = this.targetBottomRight;
        }

        if (state == 14) {
            // Intro targets pinch the rays toward the middle on the right. The menu targets below
            // put the right side further out than the left, so leaving the intro eases the ray
            // shape between the two.
            targetTopLeft = (GameConfig.halfHeight - 79) << 10;
            targetTopRight = (GameConfig.halfHeight - 35) << 10;
            targetBottomLeft = (GameConfig.halfHeight + 79) << 10;
            targetBottomRight = (GameConfig.halfHeight + 35) << 10;
        } else {
            if (transitionMode != 1) {
                targetTopLeft = (GameConfig.halfHeight - 10) << 10;
                targetTopRight = (GameConfig.halfHeight - 54) << 10;
                targetBottomLeft = (GameConfig.halfHeight + 35) << 10;
                targetBottomRight = (GameConfig.halfHeight + 79) << 10;
            }
        }

        // During the slide-out the targets are not reset, so each frame subtracts the growing
        // slide again and the rays accelerate off screen. With frameDelta 50, slide grows by 800 a
        // frame and passes 32000 after 41 frames. The menu text, logo and arrows move with it.
        if (transitionMode == 1) {
            GameCanvas.hitAreas.removeAllElements();
            this.slide += GameCanvas.frameDelta << 4;
            targetTopLeft -= slide;
            targetTopRight -= slide;
            targetBottomLeft += slide;
            targetBottomRight += slide;
            this.slideX += this.slide >> 6;
            this.logoY -= this.slide >> 7;
            this.slideY += this.slide >> 7;
            this.topLeft = this.targetTopLeft;
            this.topRight = this.targetTopRight;
            this.bottomLeft = this.targetBottomLeft;
            this.bottomRight = this.targetBottomRight;
            if (this.slide > 32000) {
                // Item 24 starts a fresh game at level 0 with score 0. Item 31 keeps the level set
                // on the level page, clears the score and leaves startPending false.
                if (pendingAction == 24) {
                    GameConfig.startPending = true;
                    GameConfig.startLevel = 0;
                    SplashScene.score = 0;
                    SplashScene.level = 0;
                    GameConfig.continuable = false;
                } else if (pendingAction == 31) {
                    SplashScene.score = 0;
                    GameConfig.startPending = false;
                }
                pendingResult = 3;
            }
        } else {
            // Outside the slide-out each endpoint closes one eighth of its gap per frame. Leaving
            // the intro, topLeft has 69 pixels (70656) to travel, so the first step is 8832, about
            // 8.6 pixels.
            this.topLeft += (this.targetTopLeft - this.topLeft) >> 3;
            this.topRight += (this.targetTopRight - this.topRight) >> 3;
            this.bottomLeft += (this.targetBottomLeft - this.bottomLeft) >> 3;
            this.bottomRight += (this.targetBottomRight - this.bottomRight) >> 3;
        }

        // The snap stops the shift-based easing from creeping forever once within 2 pixels (2048).
        if (Math.abs(targetTopLeft - topLeft) < 2048) this.topLeft = targetTopLeft;
        if (Math.abs(targetTopRight - topRight) < 2048) this.topRight = targetTopRight;
        if (Math.abs(targetBottomLeft - bottomLeft) < 2048) this.bottomLeft = targetBottomLeft;
        if (Math.abs(targetBottomRight - bottomRight) < 2048) this.bottomRight = targetBottomRight;

        // Shift binds tighter than &, so the hue base cycles through 1..1024 once every 2048 ms.
        int baseDeg = (1024 - ((int) System.currentTimeMillis() >> 1 & 1023));

        this.tick += 2;
        // tick moves by 2, so animOffset takes even values 0..18 and step ranges 0..3, a small
        // wobble added to both hue and spacing.
        int animOffset = tick % 20;
        int step = animOffset / 5;
        int fpInc = 0;

        // Background
        SplashScene.paintBackground(g);
        SplashScene.tick(GameCanvas.frameDelta);

        // There are sixteen bands of four segments each. fpInc grows by 64 per band, so spacing
        // grows quadratically: i=10 gives shift 1, i=50 gives 18 and i=150 gives 150 (plus step).
        // Each band mirrors its top pair above and its bottom pair below.
        for (int i = 0; i < 160; i += 10) {
            fpInc += 64;
            int fpOffset = i * fpInc >> 10;
            int shift = fpOffset + (step * fpInc >> 10);

            if (state == 7 || state == 6 || state == 12) {
                // Text pages pass 256 instead of 512 as the third wheelColor argument, so their
                // rays differ from the menu pages.
                Colors.setColor(Colors.wheelColor((baseDeg + step + (i * 3)) % 1024, 1024, 256));
            } else {
                Colors.setColor(Colors.wheelColor((baseDeg + step + (i * 3)) % 1024, 1024, 512));
            }

            // The right-half segments swap the two endpoint values, so the band forms a shape
            // mirrored about the vertical centre.
            Colors.addRay(1, (this.topLeft >> 10) - shift, GameConfig.halfWidth + 1, (this.topRight >> 10) - shift);
            Colors.addRay(GameConfig.halfWidth - 1, (this.topRight >> 10) - shift, GameConfig.screenWidth - 1, (this.topLeft >> 10) - shift);
            Colors.addRay(1, (this.bottomLeft >> 10) + shift, GameConfig.halfWidth + 1, (this.bottomRight >> 10) + shift);
            Colors.addRay(GameConfig.halfWidth - 1, (this.bottomRight >> 10) + shift, GameConfig.screenWidth - 1, (this.bottomLeft >> 10) + shift);
        }

        // The hue depends on the selected row: + binds before &, so row 0 gives 512 and row 1
        // gives 576. The colour is masked to 24-bit RGB for the bar.
        int baseColor = Colors.wheelColor((Screen.selected << 6) + 512 & 1023, 1024, 512);
        int rayColor = baseColor & 0xFFFFFF;

        // Highlight bar growing outwards from the centre at the selected menu item
        if (state != 14 && state != 5 && state != 12 && state != 6 && state != 7 && state != 11) {
            // The slide-out after a difficulty is chosen keeps its opening rays but has no bar.
            if (state != 9 || transitionMode != 1) {
                if (scrollOffset < GameConfig.halfWidth) {
                    // Two segments run from the centre outward by scrollOffset pixels, vertically
                    // centred on the selected row.
                    Colors.addRayColored(GameConfig.halfWidth - scrollOffset, cursorY + (Draw.lineHeight >> 1), GameConfig.halfWidth, cursorY + (Draw.lineHeight >> 1), -1, rayColor);
                    Colors.addRayColored(GameConfig.halfWidth + scrollOffset, cursorY + (Draw.lineHeight >> 1), GameConfig.halfWidth, cursorY + (Draw.lineHeight >> 1), -1, rayColor);
                } else if (scrollOffset >= GameConfig.halfWidth) {
                    int alpha = 255 - (scrollOffset - GameConfig.halfWidth);
                    if (alpha > 255) alpha = 255;
                    if (alpha < 200) alpha = 200;

                    if (alpha > 0) {
                        Colors.addRayColored(0, cursorY + (Draw.lineHeight >> 1), GameConfig.screenWidth, cursorY + (Draw.lineHeight >> 1), -1, rayColor);
                    }
                }
            }
            scrollOffset += GameCanvas.frameDelta;
        }

        GameConfig.reload();
        Colors.paintRays(g);
        if (state == 14) {
            // The intro shows only frame 0 of the logo over the rays. After 5000 accumulated
            // frameDelta it moves to page 0, as a key press would.
            logoFrames.drawFrame(g, GameConfig.halfWidth, GameConfig.halfHeight, 0, 0);
            elapsedTicks += GameCanvas.frameDelta;
            if (elapsedTicks > 5000) {
                GameCanvas.keyState = 0; // consume all keys so input doesn't leak into next state
                state = 0;
                selected = 0;
            }
            return;
        }

        GameConfig.reload();

        animTime += GameCanvas.frameDelta;
        // The logo eases one eighth of the way toward y=30 each frame. From halfHeight 160, the
        // first step is -130>>3 = -17, giving 143. Arithmetic shift rounds down, so it settles
        // exactly at 30.
        logoY += (30 - logoY) >> 3;
        // When the sway has decayed to 1024 or less, a random roll can restart it at 5000..14000.
        // Each frame then removes one eighth, so the two title copies split by up to ±13 pixels
        // (14000>>10) and close again.
        if (MathUtil.random(0, 20) == 0 && logoSway <= 1024) {
            logoSway = MathUtil.random(5000, 14000);
        }
        logoSway -= logoSway >> 3;

        // Page 10 hides the logo so its boxed title has room.
        if (state != 10) {
            // Logo with vertical shake
            logoTitle.draw(g, GameConfig.halfWidth, logoY + (logoSway >> 10), 0);
            logoTitle.draw(g, GameConfig.halfWidth, logoY - (logoSway >> 10), 0);
            logoFrames.drawFrame(g, GameConfig.halfWidth, logoY, 1, logoFrames.animFrame(1, animTime));
        }

        // baseY here still holds the value drawMenu computed on an earlier frame, or the
        // constructor's value before any menu frame.
        int titleId = titleIds[state][0];
        if (titleId != 0) {
            Draw.setFont(0);
            int ty = baseY;
            // Pages that draw their own content push the title to y=-500, off screen.
            if (state == 7 || state == 6 || state == 12) {
                ty = -500;
            } else if (state == 5) {
                ty = -500;
            } else if (state == 11) {
                // Name entry lifts its title by two lines plus 10 pixels.
                int listH = (Draw.lineHeight << 1) + 10;
                ty -= listH;
            }

            // Pages 10 and 2 wrap the title in a box with the smaller font. Other titles are
            // centred and follow slideX during the slide-out.
            if (state == 10 || state == 2) {
                Draw.setFont(1);
                Draw.drawTextBox(Strings.get(titleId), GameConfig.leftMargin, ty - 21, GameConfig.screenWidth - GameConfig.rightMargin, 100, 0, 1);
                Draw.setFont(0);
            } else {
                Draw.setTone(1);
                Draw.drawText(Strings.get(titleId), GameConfig.halfWidth + slideX, ty, 1);
            }
            Draw.setTone(0);
        }

        if (state == 11) {
            // Key 32 confirms at once. Key 16 confirms only when no typed key 53 and no raw key
            // code are pending, so a keypad key that also maps to 16 still types. Confirming saves
            // the score under the typed name and shows the high-score list.
            if (GameCanvas.consumeKey(32) ||
                (GameCanvas.consumeKey(16) &&
                 GameCanvas.typedKey != 53 &&
                 GameCanvas.lastKeyCode == 0)) {
                int[] scores = new int[]{SplashScene.score};
                GameConfig.saveScore(textEntry.getText(), scores, false);
                Screen.state = 5;
            }

            if (GameCanvas.typedKey != 0) {
                // Key code -8 is not passed to the text entry. Together with key 128, key 262144
                // or a name longer than 7 characters, it calls clear() instead.
                if (GameCanvas.lastKeyCode != -8) {
                    textEntry.handleKey(GameCanvas.typedKey, GameCanvas.typedKeyTime);
                }
                // Limit length or Backspace
                if (textEntry.getText().length() > 7 || GameCanvas.consumeKey(128) || GameCanvas.consumeKey(262144) || GameCanvas.lastKeyCode == -8) {
                    textEntry.clear();
                }
                // The typed key is zeroed so each key press reaches the text entry only once.
                GameCanvas.typedKey = 0;
            }

            int rowSpacing = Draw.lineHeight;

            // Score text
            Draw.setFont(0);
            // The score line sits one and a half lines plus 6 pixels below the top margin, drawn 2
            // pixels lower.
            int scoreY = GameConfig.topMargin + (rowSpacing >> 1) + 3;

            scoreY = scoreY + rowSpacing + 3;
            Draw.drawText(Strings.get(37) + ": " + SplashScene.score, GameConfig.halfWidth, scoreY + 2, 1);

            // Instruction text
            Draw.setFont(1);
            int entryY = GameConfig.halfHeight - (rowSpacing + 10);
            Draw.drawTextArea(Strings.get(7), GameConfig.leftMargin, entryY + 50, GameConfig.halfWidth + GameConfig.rightMargin, 200, 1);

            // Centered name entry box
            int textBoxY = entryY + rowSpacing + 5;

            // Draw box borders/background for 9 characters wide
            GameConfig.reload();
            // The box is nine character widths, centred. With charWidth 8 it is 72 wide and starts
            // at halfWidth - 36.
            int boxWidth = Draw.charWidth * 9;
            int boxHeight = rowSpacing + 2;
            int boxX = GameConfig.halfWidth - (boxWidth >> 1);

            g.setColor(0x002040);
            g.fillRect(boxX, textBoxY, boxWidth, boxHeight);
            g.setColor(0x205075);
            g.drawRect(boxX, textBoxY, boxWidth, boxHeight);

            Draw.drawText(textEntry.getText(), GameConfig.halfWidth, textBoxY + 2, 1);
            textEntry.update(System.currentTimeMillis());

            // Draw Blinking Cursor "_"
            String typedText = textEntry.getText();
            int textX = GameConfig.halfWidth;
            // The text is centred, so positions are offset by half widths. The else branch runs
            // only with at least one character, which keeps substring safe.
            if (textEntry.mode() == 1 || textEntry.getText().length() == 0) {
                // Beyond last char in mode 1 OR at start of entry line
                textX += (Draw.textWidth(typedText)) >> 1;
            } else {
                // Under the last character
                String prevText = typedText.substring(0, typedText.length() - 1);
                textX += (Draw.textWidth(prevText) >> 1) - 2;
            }

            // The cursor is visible while the low 9 bits of the clock exceed 200, about 311 of
            // every 512 ms.
            if ((System.currentTimeMillis() & 511L) > 200) {
                // Only draw cursor if we haven't reached the 7-character limit in mode 1
                if (textEntry.mode() != 1 || typedText.length() < 7) {
                    GameConfig.reload();
                    g.setColor(0x00FFFFFF);
                    int cursorY = textBoxY + Draw.lineHeight;
                    g.fillRect(textX, cursorY, Draw.charWidth, 2);
                }
            }

            // Draw Touch Keypad at the bottom
            if (GameCanvas.keypadImage != null) {
                // Keypad starts at 75% of screen height
                GameCanvas.keypadTop = (GameConfig.screenHeight * 3) >> 2;
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.drawImage(GameCanvas.keypadImage, 0, GameCanvas.keypadTop, 0);
            }
            GameCanvas.keypadVisible = true;

            ScrollIndicator.drawArrows(g, 5, 2);
            return;
        }

        // High score list
        if (state == 5) {
            paintHighScores(g);
            return;
        }

        // Scrollable text screens and the visit page
        if (state == 7 || state == 6 || state == 12) {
            int textTop = GameConfig.topMargin + 10;
            int textLeft = GameConfig.leftMargin;
            int textW = GameConfig.screenWidth - GameConfig.rightMargin;
            int textH = GameConfig.screenHeight - GameConfig.halfHeight;

            // The image form of the visit page fills the screen black and centres the image.
            if (state == 12 && GameConfig.visitImageMode == 1) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0x000000);
                g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                Draw.setFont(0);

                // Load the visit image, with or without a leading slash
                if (GameConfig.visitImage == null && GameConfig.visitImageName != null) {
                    // The image is tried first by its name and then with a leading slash, and any
                    // failure just leaves it null.
                    try { GameConfig.visitImage = Image.createImage(GameConfig.visitImageName); } catch (Throwable t) {
                        try { GameConfig.visitImage = Image.createImage("/" + GameConfig.visitImageName); } catch (Throwable t2) {}
                    }
                }

                if (GameConfig.visitImage != null) {
                    int imgX = (GameConfig.screenWidth - GameConfig.visitImage.getWidth()) >> 1;
                    int imgY = (GameConfig.screenHeight - GameConfig.visitImage.getHeight()) >> 1;
                    g.drawImage(GameConfig.visitImage, imgX, imgY, 0);
                } else {
                    // Fallback for missing image
                    navigate(1, Screen.state, Screen.selected);
                }

                ScrollIndicator.drawArrows(g, -1, 4);
                return;
            }

            // The visit page scrolls by itself; the others are user-scrolled.
            {
                // Only the text visit page passes false to Draw.advance; help and about pass true.
                if (state == 12 && GameConfig.visitImageMode != 1) {
                    Draw.advance(GameCanvas.frameDelta, 10, false);
                } else {
                    Draw.advance(GameCanvas.frameDelta, 10, true);
                }
            }

            g.setClip(textLeft, textTop, textW, textH);
            Draw.setFont(1);
            boolean reachedEnd = Draw.drawTextBox(Draw.text, textLeft, textTop, textW, textH,
                                Draw.scrollPos >> 10, 16);
            // At the end of its text the visit page restarts from the same negative start offset
            // set in performAction. Other text pages leave through navigate(1, ...).
            if (reachedEnd) {
                if (state == 12 && GameConfig.visitImageMode != 1) {
                    Draw.scrollPos = -GameConfig.halfHeight << 10; // loop for the auto-marquee screen
                } else {
                    navigate(1, Screen.state, Screen.selected);
                }
            }
            Draw.setFont(0);

            ScrollIndicator.drawArrows(g, state == 12 ? 5 : Draw.defaultIcon, 4);
            return;
        }

        drawMenu(g);
    }

    private void drawMenu(Graphics g) {
        // ---- Draw menu items with screen swipe animation ----
        baseY = GameConfig.halfHeight - 15 - Draw.fontMetric(1) * 3;
        menuY = baseY + Draw.fontMetric(0);

        Draw.setFont(1);
        Draw.setTone(2);
        int startY = menuY;
        if (titleIds[state][1] != 0) { // Only draw the second title line if defined
            Draw.drawText(Strings.get(titleIds[state][1]), GameConfig.halfWidth + slideX, startY, 1);
        }

        int startItemY = startY + Draw.fontMetric(1);

        // pressedId -1 means no touch selection, so it adopts the key selection; otherwise the
        // touched row overrides selected.
        if (GameCanvas.pressedId == -1) {
            GameCanvas.pressedId = Screen.selected;
        } else {
            Screen.selected = GameCanvas.pressedId;
        }

        if (GameCanvas.scrollDir > 0) {
            // Post-increment gives selected the old pressedId and moves pressedId one row, so the
            // selection catches up on the next frame through the branch above.
            Screen.selected = GameCanvas.pressedId++;
        } else if (GameCanvas.scrollDir < 0) {
            Screen.selected = GameCanvas.pressedId--;
        }
        if (GameCanvas.scrollDir != 0) GameCanvas.scrollDir = 0;

        // Clamp the selection
        if (selected > itemCodes[state].length - 1) {
            Screen.selected = itemCodes[state].length - 1;
        } else if (selected < 0) {
            Screen.selected = 0;
        }

        // Visible window of at most 5 items
        int visibleCount = 5;
        // A window of at most five rows is shown. With seven items: selected 6 gives rows 2..6,
        // and selected 0 or 2 gives rows 0..4.
        int top = Screen.selected - visibleCount + 1;
        if (top < 0) top = 0;
        int bottom = Screen.selected + visibleCount;
        if (bottom - top > 5) bottom = top + 5;
        if (bottom > itemCodes[state].length) bottom = itemCodes[state].length;

        int y = startItemY;
        Draw.setFont(1);

        // Blinking scroll arrows
        long tickSwap = System.currentTimeMillis() & 0xFFFFFL;
        // The arrows show for about half of each second and are skipped during the slide-out.
        if ((tickSwap % 1000) > 500) {
            if (transitionMode != 1) {
                ScrollIndicator.drawArrow(g, 7, GameConfig.halfWidth - 5, y + (Draw.lineHeight * 5 + 30));
                ScrollIndicator.drawArrow(g, 6, GameConfig.halfWidth - 5, y - 10 - 2);
            }

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }

        boolean foundUp = false;
        boolean foundDown = false;

        if (transitionMode != 1) {
            // The first arrow hotspot found (group -3 or -2) is removed each frame, so the checks
            // below re-add it at the current position.
            for (int i = 0; i < GameCanvas.hitAreas.size(); i++) {
                if (((Hotspot) GameCanvas.hitAreas.elementAt(i)).groupId == -3) {
                    GameCanvas.removeHitAreas(((Hotspot) GameCanvas.hitAreas.elementAt(i)).groupId, 0);
                    break;
                }
                if (((Hotspot) GameCanvas.hitAreas.elementAt(i)).groupId == -2) {
                    GameCanvas.removeHitAreas(((Hotspot) GameCanvas.hitAreas.elementAt(i)).groupId, 0);
                    break;
                }
            }

            for (int i = 0; i < GameCanvas.hitAreas.size(); i++) {
                if (((Hotspot) GameCanvas.hitAreas.elementAt(i)).itemId == -2) {
                    foundUp = true;
                }
                if (((Hotspot) GameCanvas.hitAreas.elementAt(i)).itemId == -3) {
                    foundDown = true;
                }
            }

            if (!foundDown) {
                // The -3 hotspot covers the upper arrow and the -2 hotspot the lower arrow, each
                // 10 by 10 at the arrows' drawn positions.
                GameCanvas.addHitArea(GameConfig.halfWidth - 5, y - 10 - 2, 10, 10, -3, -3, -3);
            }
            if (!foundUp) {
                GameCanvas.addHitArea(GameConfig.halfWidth - 5, y + (Draw.lineHeight * 5) + 30, 10, 10, -2, -2, -2);
            }
        }

        for (int i = top; i < bottom; i++) {
            // Items flagged 0x40000000 take no row and do not advance y.
            if ((itemCodes[state][i] & 0x40000000) != 0) continue;
            Draw.setFont(1);

            // Selection cursor
            if (Screen.selected == i) {
                cursorY = y;
                // smoothCursorY halves its distance to the selected row each frame.
                smoothCursorY += (cursorY - smoothCursorY) >> 1;
            }

            int currentHitAreaY = y;
            String itemText;
            if (state == 2) {
                itemText = Strings.get(15) + " " + (i + 1);
            } else if (state == 4) {
                if (Strings.languageNames == null) Strings.loadLanguageNames();
                itemText = Strings.languageNames[i];
            } else if (itemCodes[state][i] == 43) {
                itemText = Strings.get(itemCodes[state][i]) + (GameConfig.soundOn ? Strings.get(41) : Strings.get(40)); // TOGGLE ON/OFF
            } else if (itemCodes[state][i] == 55) {
                itemText = Strings.get(itemCodes[state][i]) + (GameConfig.vibrateOn ? Strings.get(41) : Strings.get(40));
            } else {
                itemText = Strings.get(itemCodes[state][i]);
            }
            Draw.drawText(itemText, GameConfig.halfWidth + slideX, currentHitAreaY, 1);

            if (transitionMode != 1) {
                boolean areaMoved = false;

                for (int t = 0; t < GameCanvas.hitAreas.size(); t++) {
                    // A hotspot belonging to another non-negative group means the page has
                    // changed. That whole group is dropped and the touch selection reset, and rows
                    // are added on later frames.
                    if (((Hotspot) GameCanvas.hitAreas.elementAt(t)).groupId != state &&
                          ((Hotspot) GameCanvas.hitAreas.elementAt(t)).groupId != -3 &&
                          ((Hotspot) GameCanvas.hitAreas.elementAt(t)).groupId >= 0) {

                        GameCanvas.removeHitAreas(((Hotspot) GameCanvas.hitAreas.elementAt(t)).groupId, 0);
                        GameCanvas.pressedId = -1;
                        break;
                    }
                    // An existing hotspot for this row follows it to its current y. Hotspots for
                    // rows at or past the window's end are parked at y=-50, off screen.
                    if (((Hotspot) GameCanvas.hitAreas.elementAt(t)).itemId == i) {
                        ((Hotspot) GameCanvas.hitAreas.elementAt(t)).rect[1] = currentHitAreaY - 3;
                        areaMoved = true;
                    }
                    if (((Hotspot) GameCanvas.hitAreas.elementAt(t)).itemId >= bottom) {
                        ((Hotspot) GameCanvas.hitAreas.elementAt(t)).rect[1] = -50;
                        areaMoved = true;
                    }
                }

                if (!areaMoved) {
                    // Each hotspot spans the full width, from 3 pixels above the row to lineHeight
                    // + 6 tall, so adjacent rows spaced lineHeight + 6 apart tile with no gap.
                    GameCanvas.addHitArea(0, currentHitAreaY - 3, GameConfig.screenWidth, Draw.lineHeight + 6, 0, i, state);
                }
            }

            // Spacing
            y += Draw.lineHeight + 6;
        }

        Draw.setTone(0);
        // The translate moves the soft-key arrows down with the slide-out, and the reverse
        // translate restores the origin for later drawing.
        g.translate(0, slideY);

        if (state == 0) {
            ScrollIndicator.drawArrows(g, 5, 2);
        } else {
            ScrollIndicator.drawArrows(g, 5, 4);
        }

        g.translate(0, -slideY);
    }

    /**
     * Draws the high score table.
     */
    private static void paintHighScores(Graphics g) {
        Draw.setFont(1);

        Draw.setFont(1);
        // The table starts eight lines down. With lineHeight 12, hy is 96 and the first row lands
        // at 109.
        int hy = Draw.lineHeight << 3;

        // The columns use mirrored margins. The name is drawn with anchor 0 from col1, and the
        // score with anchor 2 at col2.
        int col1 = 12 + Draw.charWidth;
        int col2 = GameConfig.screenWidth - 12 - Draw.charWidth;

        int currentY = hy;
        Draw.setFont(1);
        // Exactly six rows are read, so GameConfig.highScores must hold at least six entries of
        // name and score.
        for (int i = 0; i < 6; i++) {
            currentY += Draw.lineHeight + 1;
            Draw.drawText(GameConfig.highScores[i][0], col1, currentY, 0);
            Draw.drawText("" + GameConfig.highScores[i][1], col2, currentY, 2);
        }

        // Indicators for back action
        ScrollIndicator.drawArrows(g, 5, 4);
    }
}
