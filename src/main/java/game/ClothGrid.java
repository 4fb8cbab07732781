package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ClothGrid implements GameTables {
    static int stepScale;
    static int halfUnit;

    private static int scale; // quanti punti fisici generare per ogni casella del tabellone; divide anche la larghezza in pixel della casella
    static int gridWidth; // numero di colonne della griglia fisica
    public static int gridHeight; // numero di righe della griglia fisica
    static int cellWidth; // spazio in pixel tra nodi nella griglia fisica del “panno”
    public static int cellHeight;
    static int originX;
    static int originY;
    boolean[][] resting; // true se il punto è fermo: tra due punti fermi si disegna un tratto dritto
    int[][] posX; // spostamento del punto in fixed point (10 bit)
    int[][] posY;
    int[][] forceX; // forza accumulata sul punto lungo l'asse x
    int[][] forceY;
    public int targetX;
    public int targetY;
    public int mode;

    int elapsed;

    public ClothGrid() {
        // The Random object is never kept.
        new Random(System.currentTimeMillis());
        elapsed = 0;
        stepScale = 3;
        scale = 3;
        halfUnit = 512;
        // Each board cell gets scale nodes per side, plus one closing node. With scale 3 and 10
        // columns, that is 31 nodes.
        gridWidth = ((BoardScreen.cols * scale) + 1);
        gridHeight = ((BoardScreen.rows * scale) + 1);
        // The 21-pixel board cell is split into scale parts: 21 / 3 = 7 pixels between nodes.
        cellWidth = (21 / scale);
        cellHeight = (21 / scale);
        // This is half a node spacing in 10-bit fixed point: (7 << 10) >> 1 = 3584.
        originX = (cellWidth << 10) >> 1;
        originY = (cellHeight << 10) >> 1;
        allocateGrid();
    }

    private void allocateGrid() {
        this.posX = new int[gridHeight][];
        this.posY = new int[gridHeight][];
        this.forceX = new int[gridHeight][];
        this.forceY = new int[gridHeight][];
        this.resting = new boolean[gridHeight][];

        for (int i = 0; i < gridHeight; i++) {
            this.posX[i] = new int[gridWidth];
            this.posY[i] = new int[gridWidth];
            this.forceX[i] = new int[gridWidth];
            this.forceY[i] = new int[gridWidth];
            this.resting[i] = new boolean[gridWidth];
        }

    }

    /**
     * Tile (col, row) maps to nodes starting at (col*3+1, row*3+1). The four inner nodes of that
     * tile get diagonal forces of opposite signs, so they push apart or pull together
     * symmetrically.
     */
    public final void pushPoint(int col, int row, int force) {
        int gridX = (col * 3) + 1;
        int gridY = (row * 3) + 1;
        int negated = -force;
        addForce(gridX, gridY, force, force);
        addForce(gridX + 1, gridY, negated, force);
        addForce(gridX, gridY + 1, force, negated);
        addForce(gridX + 1, gridY + 1, negated, negated);
    }

    /**
     * Out-of-grid nodes are ignored, so pushes at the board edge are safe. Any touched node stops
     * counting as at rest.
     */
    void addForce(int idx, int idy, int fx, int fy) {
        if (idx < 0) return;
        if (idy < 0) return;
        if (idx >= gridWidth) return;
        if (idy >= gridHeight) return;
        forceX[idy][idx] += fx;
        forceY[idy][idx] += fy;
        resting[idy][idx] = false;
    }

    /**
     * borders selects a pass. When true, only every third line is drawn, in bright colour; these
     * are the tile borders, starting at index 0. When false, only the lines in between are drawn,
     * in the dark colour.
     */
    public final void drawGrid(Graphics g, boolean borders) {
        int lineY = -cellHeight;

        int skipRows = 1;

        for (int shiftedY = 0; shiftedY < gridHeight; shiftedY++) {
            int startX = 0;
            int toff = 0;
            lineY += cellHeight;

            // skipRows counts down from 1, so rows 0, 3, 6, and so on fall on tile borders.
            if (--skipRows == 0) {
                skipRows = 3;
                if (!borders) {
                    continue;
                }
                g.setColor(0x6600BB);
            } else {
                if (borders) {
                    continue;
                }
                g.setColor(0x220066);
            }

            for (int shiftedX = 0; shiftedX < gridWidth - 1; shiftedX++) {
                // Between two resting nodes nothing moves, so the straight span is only
                // accumulated in toff. On the last segment it falls through to flush the pending
                // run.
                if (resting[shiftedY][shiftedX] && resting[shiftedY][shiftedX + 1]) {
                    toff += cellWidth;
                    if (shiftedX < gridWidth - 2) {
                        continue;
                    }
                } else {
                    // Offsets are stored in 10-bit fixed point; >> 10 turns them into pixels, and
                    // the right end sits one node spacing further on.
                    g.drawLine(
                            toff + (posX[shiftedY][shiftedX] >> 10),
                            lineY + (posY[shiftedY][shiftedX] >> 10),
                            toff + (posX[shiftedY][shiftedX + 1] >> 10) + cellWidth,
                            lineY + (posY[shiftedY][shiftedX + 1] >> 10)
                    );
                }

                // A run of resting segments is drawn as a single 1-pixel rectangle instead of many
                // short lines.
                if (startX != toff) {
                    g.fillRect(startX, lineY, toff - startX, 1);
                }

                toff = startX = toff + cellWidth;
            }
        }

        // This is the vertical pass. It mirrors the horizontal one, with the array indexes
        // swapped: [row][column].
        int startX = -cellWidth;
        int arow = 1;

        for (int shiftedY = 0; shiftedY < gridWidth; shiftedY++) {
            int toff = 0;
            int startY = 0;
            startX += cellWidth;

            if (--arow == 0) {
                arow = 3;
                if (!borders) {
                    continue;
                }
                g.setColor(0x6600BB);
            } else {
                if (borders) {
                    continue;
                }
                g.setColor(0x220066);
            }

            for (int shiftedX = 0; shiftedX < gridHeight - 1; shiftedX++) {
                if (resting[shiftedX][shiftedY] && resting[shiftedX + 1][shiftedY]) {
                    startY += cellHeight;
                    if (shiftedX < gridHeight - 2) {
                        continue;
                    }
                } else {
                    g.drawLine(
                            startX + (posX[shiftedX][shiftedY] >> 10),
                            startY + (posY[shiftedX][shiftedY] >> 10),
                            startX + (posX[shiftedX + 1][shiftedY] >> 10),
                            startY + (posY[shiftedX + 1][shiftedY] >> 10) + cellHeight
                    );
                }

                if (toff != startY) {
                    g.fillRect(startX, toff, 1, startY - toff);
                }

                startY = toff = startY + cellHeight;
            }
        }
    }
}
