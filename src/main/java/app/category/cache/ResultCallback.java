package app.category.cache;

/**
 * A generic callback receiving a single value.
 *
 * @param <T> type of the received value
 */
public interface ResultCallback<T> {

    /**
     * Called with the received value.
     */
    void onResult(final T receivedResult);
}
