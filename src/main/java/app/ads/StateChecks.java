/*
 * Integer state checks that throw when a state number is too low or not the required value. If no
 * exception is passed in, an IllegalStateException naming the required state is used.
 */
package app.ads;

public class StateChecks
{

	public static void checkAtLeast(final int actual, final int minState)
	{
		// The default exception is created even when the check passes.
		checkAtLeast(actual, minState, new IllegalStateException("Minimum Required State: " + minState));
	}

	public static void checkAtLeast(final int actual, final int minState, RuntimeException exception)
	{
		if (!isAtLeast(actual, minState))
		{
			throw exception;
		}
	}

	public static void checkStateEquals(final int actual, final int required)
	{
		checkStateEquals(actual, required, new IllegalStateException("Required State: " + required));
	}

	public static void checkStateEquals(final int actual, final int required, RuntimeException exception)
	{
		if (actual != required)
		{
			throw exception;
		}
	}

	/**
	 * Equal counts as reaching the level: isAtLeast(3, 3) is true and isAtLeast(2, 3) is false.
	 */
	public static boolean isAtLeast(final int actual, final int required)
	{
		return actual >= required;
	}

}
