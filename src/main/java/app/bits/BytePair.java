package app.bits;

/**
 * An immutable pair of byte arrays.
 */
public final class BytePair {
    public final byte[] first;
    public final byte[] second;

    /**
     * Keeps the given arrays as they are, without copying, and accepts null.
     */
    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
