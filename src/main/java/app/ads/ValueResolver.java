package app.ads;

/**
 * Resolves values for keys.
 */
public interface ValueResolver {
	/**
	 * Finds a substitute for the given value of a key.
	 *
	 * @param key    the key whose value is resolved.
	 * @param value  the current value.
	 * @return the resolved value.
	 */
	String resolveValue(String key, String value);
}
