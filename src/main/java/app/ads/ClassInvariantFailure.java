/*
 * Error thrown by Contracts when a class invariant check fails.
 */
package app.ads;

class ClassInvariantFailure extends AssertionError
{
	private static final long serialVersionUID = 1683982238188622561L;

	public ClassInvariantFailure(String detailMessage)
	{
		super(detailMessage);
	}
}
