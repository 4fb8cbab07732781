package game;

import javax.microedition.lcdui.Graphics;

/**
 * The pieces at the board's side, and panel mode (BoardScreen mode 2): up and down choose a slot
 * or, past the last, the extra button; left, right and back return to the board; fire takes a
 * piece to carry (mode 3) or, on the extra button, gives the level up.
 */
public final class Panel {

    /** Pieces left of each kind. */
    public int[] counts = new int[17];
    /** The kind in each slot, rebuilt by BoardScreen every frame. */
    public int[] slots = new int[18];
    public int slotCount;
    public int selected;
    public int offset;
    public int width;
    /** True while the extra button is chosen. */
    public boolean ready;
    public BoardScreen board;

    public Panel(BoardScreen boardscreen) {
        board = boardscreen;
        width = BoardScreen.cols * 21;
    }

    public void store(int kind) {
        counts[kind]++;
    }

    public void draw(Graphics g) {
        // The highlighted flag gives the level up once and is cleared.
        if (board.highlighted) {
            board.highlighted = false;
            giveUp();
            return;
        }
        if (board.modified && GameCanvas.releasedSlot != -1) {
            // A piece dropped from the panel by pointer goes to the cell it was dropped on.
            take(GameCanvas.releasedSlot, GameCanvas.pressFrames, board.lastCol, board.lastRow);
            GameCanvas.releasedSlot = -1;
            return;
        }
        if (GameCanvas.consumeKey(1)) {
            if (ready) {
                ready = false;
                // Up from the extra button returns to the last slot.
                selected = slotCount - 1;
            } else if (selected > 0) {
                selected--;
            }
        }
        if (GameCanvas.consumeKey(2)) {
            if (selected < slotCount - 1) {
                selected++;
            } else if (BoardScreen.unlocked) {
                ready = true;
            }
        }
        // The || short-circuits, so at most one of these keys is consumed per frame.
        if (GameCanvas.consumeKey(4) || GameCanvas.consumeKey(8) || GameCanvas.consumeKey(128)) {
            ready = false;
            board.mode = 0;
            return;
        }
        if (GameCanvas.consumeKey(16) || GameCanvas.consumeKey(32)) {
            if (ready) {
                giveUp();
            } else if (selected >= 0 && selected < slotCount) {
                take(slots[selected], 0, board.cursorCol, board.cursorRow);
            }
            return;
        }
        if (!ready && selected < slotCount) {
            g.setColor(0xffff00);
            // Slots are drawn 30 px apart, and offset scrolls them by 21 px per step.
            g.drawRect(width - 1, 9 - offset * 21 + selected * 30, 22, 22);
        }
    }

    /** Fails the level unless it is solved: the countdown ends at once. */
    private void giveUp() {
        ready = false;
        board.mode = 0;
        BoardScreen.countingDown = true;
        BoardScreen.countdown = 0;
    }

    private void take(int kind, int rotation, int col, int row) {
        // The count drops when a piece is taken; store puts it back.
        counts[kind]--;
        board.heldType = kind;
        board.heldRotation = rotation;
        board.cursorCol = col;
        board.cursorRow = row;
        // The piece is placed at once only on an empty cell; otherwise it is only held.
        board.placing = board.tiles[col][row].state == 0;
        if (board.placing) {
            board.placeTile(kind, rotation, col, row);
        }
        board.needsRefresh = true;
        board.mode = 3;
    }
}
