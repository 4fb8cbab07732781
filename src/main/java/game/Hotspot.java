package game;

/**
 * A touch zone kept by GameCanvas: a rectangle with the action it triggers, the item it selects
 * and the group (menu page or arrow id) it belongs to.
 */
public final class Hotspot {

    /** x, y, width and height. */
    public int[] rect;
    public int action;
    public int itemId;
    public int groupId;
    /** Position of a panel piece among the panel's slots (BoardScreen). */
    public int panelSlot;

    /**
     * panelSlot is not set here and stays 0 until assigned.
     */
    public Hotspot(int x, int y, int w, int h, int action, int itemId, int groupId) {
        rect = new int[]{x, y, w, h};
        this.action = action;
        this.itemId = itemId;
        this.groupId = groupId;
    }
}
