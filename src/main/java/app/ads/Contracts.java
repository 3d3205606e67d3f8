/*
 * Runtime contract checks that throw a specific AssertionError subclass when a condition is false.
 * All checks go through check, which does nothing while enabled is false. It picks the error type
 * from the ContractType, so a failed precondition raises PreconditionFailure and a failed
 * assertion raises AssertionFailure.
 */
package app.ads;

/*
 * Allows Runtime Checking of Assertions, Preconditions and Post Conditions
 */
public final class Contracts
{
	/**
	 * Setting this to false makes every check pass, whatever the condition.
	 */
	public static boolean enabled = true;

	public static void precondition(boolean cond)
	{
		check(cond,"Precondition failed",ContractType.PRECONDITION);
	}

	public static void assertion(boolean cond)
	{
		check(cond,"Assertion failed",ContractType.ASSERTION);
	}

	private static void check(boolean cond, String message, ContractType typeOfCheck)
	{
		if (enabled)
		{
			if (!cond)
			{
				if (typeOfCheck == ContractType.PRECONDITION)
				{
					throw new PreconditionFailure(message);
				}
				else if (typeOfCheck == ContractType.POSTCONDITION)
				{
					throw new PostconditionFailure(message);
				}
				else if (typeOfCheck == ContractType.ASSERTION)
				{
					throw new AssertionFailure(message);
				}
				else if (typeOfCheck == ContractType.CLASS_INVARIANT)
				{
					throw new ClassInvariantFailure(message);
				}


			}
		}
	}
}
