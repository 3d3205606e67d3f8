package app.ads;

/**
 * The same check as Assertions, under the name most callers use.
 */
public final class Preconditions extends Assertions {
}
