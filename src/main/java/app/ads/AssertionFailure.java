/*
 * Error thrown by Contracts when a general assertion check fails.
 */
package app.ads;

class AssertionFailure extends AssertionError
{
	private static final long serialVersionUID = 8450489890282538178L;

	public AssertionFailure(String message)
	{
		super(message);
	}
}
