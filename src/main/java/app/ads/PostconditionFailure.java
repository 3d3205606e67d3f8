/*
 * Error thrown by Contracts when a postcondition check fails.
 */
package app.ads;

class PostconditionFailure extends AssertionError
{
	private static final long serialVersionUID = -2060256735932665346L;

	public PostconditionFailure(String detailMessage)
	{
		super(detailMessage);
	}
}
