/*
 * Error thrown by Contracts when a precondition check fails.
 */
package app.ads;

class PreconditionFailure extends AssertionError
{
	private static final long serialVersionUID = 3081746292064746416L;

	public PreconditionFailure(String detailMessage)
	{
		super(detailMessage);
	}
}
