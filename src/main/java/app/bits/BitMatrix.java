package app.bits;

/**
 * A two-dimensional matrix of byte cells, indexed by column and row.
 */
public final class BitMatrix {

    /**
     * The cell data, stored row by row.
     */
    public final byte[][] cells;

    /**
     * The number of columns.
     */
    public final int width;

    /**
     * The number of rows.
     */
    public final int height;

    /**
     * Storage is row-major, so the row index comes first in cells[y][x].
     */
    public BitMatrix(int width, int height) {
        cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * Takes the column first, then the row. Either index out of range throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte getCell(int x, int y) {
        return cells[y][x];
    }

    /**
     * Keeps only the low eight bits of bit, so 257 is stored as 1.
     */
    public void setCell(int x, int y, int bit) {
        cells[y][x] = (byte) bit;
    }

    public void setCell(int x, int y, boolean value) {
        cells[y][x] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell prints as two characters. For example, a 3 by 2 matrix gives 12 characters
        // plus 2 newlines.
        StringBuilder result = new StringBuilder(2 * width * height + 2);

        for (int y = 0; y < height; y++) {
            byte[] cell = cells[y];
            for (int x = 0; x < width; x++) {
                switch (cell[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        // Cells holding any other value are printed blank
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
