package game;

/**
 * Loads the board's art once: the piece sheets T0..T17 (a kind without pieces has none), the
 * arrows, the panel's slot marks and the bottom banner.
 */
public final class Resources {

    private static boolean loaded;

    public static void init() {
        // Loads once per run; a later init keeps the first sheets.
        if (loaded) {
            return;
        }
        // One sheet per kind, indexed by kind.
        BoardScreen.spriteSheet = new Sprite[18];
        for (int i = 0; i < 18; i++) {
            BoardScreen.spriteSheet[i] = Sprite.load("T" + i);
        }
        BoardScreen.arrowSprite = Sprite.load("ARROW");
        BoardScreen.selectSprite = Sprite.load("SELECT");
        BoardScreen.moveSprite = Sprite.load("MOVE");
        BoardScreen.bannerImage = Colors.loadImage("BANNER", 0);
        loaded = true;
    }
}
