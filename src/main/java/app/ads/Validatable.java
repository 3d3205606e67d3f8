package app.ads;

/**
 * Generic interface for validatable objects.
 * @param <T> The specific type to validate as.
 */
public interface Validatable<T> {

    /**
     * Checks if the current object is valid.
     * @return True if the object is valid, else false.
     */
    public boolean isValid();

}
