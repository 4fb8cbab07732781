/*
 * Constants shared by game classes. angles holds eight headings in 45-degree steps, so index 2 is
 * 90.
 */
package game;

public interface GameTables {

    int screenWidth = GameConfig.screenWidth;
    int screenHeight = GameConfig.screenHeight;
    int[] angles = {0, 45, 90, 135, 180, 225, 270, 315};
    int[] colors = {
        0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xffffff00, 0xff00ffff, 0xffff00ff
    };
    byte[] spriteOrder = {6, 7, 0, 1, 2, 3, 4, 5};
    byte[] frameIndexes = {2, 3, 10, 9, 6, 7, 11, 4, 8, 5, 13, 1, 0, 12, 14, 15, 16};
}
