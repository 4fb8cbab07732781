/*
 * Keeps the game's shared settings and screen metrics in static fields, stores the settings and a
 * six-row score table in one record of the "settings" record store, and reads the MIDlet's visit
 * attributes. init fills defaults, overwrites them from record 1 when it exists, then derives
 * bestScore and picks a language. saveScore needs the table that init creates. save writes the
 * fields in exactly the order init reads them, so the two must change together. layout, reload and
 * prepareFrame reset the clip of GameCanvas.graphics before drawing.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Screen metrics, saved settings and scores, and the MIDlet's visit attributes.
 */
public final class GameConfig {

    public static final int leftMargin = 10;
    public static final int rightMargin = 2 * leftMargin;
    public static final int topMargin = 70;

    private static final String STORE = "settings";

    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int quarterWidth;
    public static int quarterHeight;
    public static int eighthWidth;
    public static int eighthHeight;
    public static int viewWidthFixed;
    public static int viewHeightFixed;
    public static int halfWidthFixed;
    public static int halfHeightFixed;

    /** Drawing area and the centre of the screen in the current translation (see layout). */
    public static int areaWidth;
    public static int areaHeight;
    public static int offsetX;
    public static int offsetY;

    public static String appVersion;
    public static int language;
    public static GameCanvas canvas;

    public static boolean soundOn = true;
    public static boolean vibrateOn = true;
    public static int difficulty;
    /** Level a campaign continues from. */
    public static int startLevel;
    /** Levels reached, listed by Select level. */
    public static int optionCount;
    /** True once a campaign has been played to its end. */
    public static boolean continuable;
    /** True while a campaign is played, false in practice. */
    public static boolean startPending;
    public static String[][] highScores;
    public static int bestScore;

    public static int variant;
    public static String visitUrl;
    public static String visitImageName;
    public static int visitImageMode;
    public static int exitAfterVisit;
    public static Image visitImage;

    public static void init(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        // Six rows of {name, score as text}. These defaults stay for every row the record does not
        // supply, for example on a first run.
        highScores = new String[6][];
        for (int i = 0; i < 6; i++) {
            highScores[i] = new String[]{"---", "0"};
        }
        // -1 means no saved language, so the range check below falls back.
        int saved = -1;
        try {
            // Passing true creates the store when it is missing, so a first run finds zero records
            // and keeps the defaults.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                // Fields come in the order save writes them. A shorter record throws partway,
                // which leaves the fields read so far set and the rest at their defaults.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                soundOn = in.readBoolean();
                vibrateOn = in.readBoolean();
                saved = in.readInt();
                difficulty = in.readInt();
                startLevel = in.readInt();
                optionCount = in.readInt();
                continuable = in.readBoolean();
                for (int i = 0; i < 6; i++) {
                    highScores[i][0] = in.readUTF();
                    highScores[i][1] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The table is kept from high to low, so row 0 holds the best score.
        bestScore = Integer.parseInt(highScores[0][1]);

        MIDlet midlet = GameCanvas.midlet;
        variant = number(midlet.getAppProperty("variant"));
        visitUrl = midlet.getAppProperty("visit-url");
        visitImageName = midlet.getAppProperty("visit-image");
        // 1 when the descriptor names a visit image, else 0.
        visitImageMode = visitImageName != null ? 1 : 0;
        exitAfterVisit = number(midlet.getAppProperty("exit-after-visit"));

        Strings.loadLanguageNames();
        // A missing or out-of-range saved index falls back to the current language field if that
        // is in range, else to 0. For example, saved 7 with three languages and language 1 selects
        // 1.
        if (saved < 0 || saved >= Strings.languageCount) {
            saved = language >= 0 && language < Strings.languageCount ? language : 0;
        }
        Strings.select(saved);
    }

    /**
     * An absent property (null) and non-numeric text both throw here and give 0.
     */
    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            out.writeBoolean(vibrateOn);
            out.writeInt(language);
            out.writeInt(difficulty);
            out.writeInt(startLevel);
            out.writeInt(optionCount);
            out.writeBoolean(continuable);
            for (int i = 0; i < 6; i++) {
                out.writeUTF(highScores[i][0]);
                out.writeUTF(highScores[i][1]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // init reads record 1, so that record is replaced when present; otherwise it is added,
            // and the first record in a new store gets id 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts scores[0] under name into the table, which is kept from high to low, and saves.
     */
    public static void saveScore(String name, int[] scores, boolean flag) {
        // Finds the first row scoring strictly less than scores[0], so equal scores stay above the
        // new one. For example, a table of 500,300,300,100,0,0 and a score of 300 give row 3.
        int row = 0;
        while (row < 6 && Integer.parseInt(highScores[row][1]) >= scores[0]) {
            row++;
        }
        // Row 6 means the score does not beat the last row; the table is left as it is but still
        // saved. Otherwise the rows from row down move one place and the old last row is dropped.
        if (row < 6) {
            for (int i = 5; i > row; i--) {
                highScores[i] = highScores[i - 1];
            }
            highScores[row] = new String[]{name, "" + scores[0]};
        }
        bestScore = Integer.parseInt(highScores[0][1]);
        save();
    }

    /**
     * The view's size and its centre in the coordinates of the current translation; the clip is
     * opened to the whole view.
     */
    public static void layout() {
        reload();
        areaWidth = viewWidth;
        areaHeight = viewHeight;
        // The screen centre in translated coordinates: halfWidth 120 with a translate x of 10
        // gives offsetX 110.
        offsetX = halfWidth - GameCanvas.graphics.getTranslateX();
        offsetY = halfHeight - GameCanvas.graphics.getTranslateY();
    }

    /** Opens the clip to the whole screen. */
    public static void reload() {
        Graphics g = GameCanvas.graphics;
        // The clip starts at the screen's top left in translated coordinates, so it covers the
        // whole screen whatever the translation.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
    }

    public static void prepareFrame() {
        reload();
        Draw.setTone(0);
    }

    public static void release() {
        // Dropping these references lets the images be collected once nothing else holds them.
        ScrollIndicator.arrowIcon = null;
        GameCanvas.keypadImage = null;
        visitImage = null;
    }
}
