package game;

import javax.microedition.lcdui.Graphics;

/**
 * A paged menu: each page (state) has a title, rows of item codes and the action code of each row.
 * An action code from 0 to 12 opens that page; higher codes are handled by performAction alone.
 */
public abstract class Screen implements Scene {

    /**
     * Static, so the page and selection are shared by every Screen.
     */
    public static int state;
    public static int selected;

    public int[][] titleIds;
    public int[][] itemCodes;
    public int[][] actionCodes;
    /** Scene id to return from update; 0 stays in this scene. */
    public int pendingResult;

    /** Pages that led to the current one, with their selections, most recent last. */
    private final int[] historyState = new int[16];
    private final int[] historySelected = new int[16];
    private int historySize;

    public abstract int init();

    /** @return 1 back, 2 select, 3 down, 4 up, or 0 for nothing */
    public abstract int nextState();

    protected abstract boolean performAction(int state, int selectedItem, int code);

    public abstract void paint(Graphics g);

    public void init(GameCanvas canvas) {
        GameCanvas.reset();
        pendingResult = 0;
        historySize = 0;
        init();
    }

    public int update(int ms) {
        int code = nextState();
        if (code != 0) {
            navigate(code, state, selected);
        }
        // 2 keeps the menu scene.
        return pendingResult != 0 ? pendingResult : 2;
    }

    public void draw(Graphics g) {
        paint(g);
    }

    public void dispose() {
        Engine.stop(0);
    }

    protected final void navigate(int code, int page, int item) {
        if (code == 1) {
            // Back returns to the previous page. From the root page 0 it opens page 8, and from
            // any other page without history it goes to page 0.
            if (historySize > 0) {
                historySize--;
                state = historyState[historySize];
                selected = historySelected[historySize];
            } else if (page == 0) {
                open(8);
            } else {
                state = 0;
                selected = 0;
            }
        } else if (code == 2) {
            int action = actionCodes[page][item];
            // performAction may move to another page itself (a language change goes back).
            if (performAction(page, item, itemCodes[page][item]) && state == page && action <= 12) {
                open(action);
            }
        } else if (code == 3 || code == 4) {
            int count = itemCodes[page].length;
            // A step of count - 1 moves up one item without a negative remainder. Items flagged
            // 0x40000000 are skipped; if every item is flagged, the selection ends where it was.
            int step = code == 3 ? 1 : count - 1;
            int next = item;
            for (int n = 0; n < count; n++) {
                next = (next + step) % count;
                if ((itemCodes[page][next] & 0x40000000) == 0) {
                    break;
                }
            }
            selected = next;
        }
        // The touch copy of the selection follows the new one.
        GameCanvas.pressedId = -1;
    }

    /**
     * Opens a page. A page already in the history is returned to, with the selection it had; a
     * text page (action 112) loads its text through its only item.
     */
    private void open(int page) {
        // Revisiting a page cuts the history back to it, so moving in circles does not grow it.
        for (int n = historySize - 1; n >= 0; n--) {
            if (historyState[n] == page) {
                historySize = n;
                state = page;
                selected = historySelected[n];
                return;
            }
        }
        historyState[historySize] = state;
        historySelected[historySize] = selected;
        historySize++;
        state = page;
        selected = 0;
        if (actionCodes[page] != null && actionCodes[page].length == 1 && actionCodes[page][0] == 112) {
            performAction(page, 0, itemCodes[page][0]);
        }
    }
}
