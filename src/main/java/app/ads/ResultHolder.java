package app.ads;

/**
 * Pairs a value with a success flag. Nothing ties the two, so a value may be present even when
 * unsuccessful.
 */
class ResultHolder<T> {
    private final T value;
    private final boolean successful;

    ResultHolder(T value, boolean successful) {
        this.value = value;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public T getValue() {
        return this.value;
    }
}
