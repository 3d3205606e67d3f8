/*
 * Adds request signing to JSON requests. JsonRequest2 calls onConfigure while it configures the
 * connection; here that hook may log the authorisation level, then asks the ConnectionManager to
 * sign the connection. Subclasses supply the level through getAuthorisationLevel. start submits
 * the request to the authorizer's own request service, not to the global one.
 */
package app.ads;

import java.util.logging.Level;

public abstract class AuthorizedRequest extends JsonRequest2
{

	protected ConnectionManager authorizer;

	public AuthorizedRequest(int type, ConnectionManager authorizer)
	{
		super(type);
		this.authorizer = authorizer;
	}

	public AuthorizedRequest(int type)
	{
		this(type, ConnectionManager.getDefault());
	}

	@Override
	protected boolean isTrustedHost()
	{
		return authorizer.getClientKey().equals("api.backend.example");
	}

	@Override
	protected void onConfigure(HttpConnection2 connection) throws Throwable
	{
		if (logsAuthorisation())
		{
			String authorisationLevel = null;
			
			// Levels 1, 2 and 4 get a name. Any other value, for example 6, is logged as "combined
			// authorisation level: 6".
			switch (getAuthorisationLevel())
			{
				case 1:
					authorisationLevel = "none";
					break;
				case 2:
					authorisationLevel = "application";
					break;
				case 4:
					authorisationLevel = "user";
					break;
				default:
					authorisationLevel = "combined authorisation level: " + getAuthorisationLevel();
  			}
			
			FileLogger.getInstance().log(Level.INFO, MessageCodes.getRequestDescription(getType()) + " Authorisation Level: " + authorisationLevel);
		}
		
		// The third argument is 11 for quick requests and 72 for all others. The retry and gzip
		// flags come from HttpRequest's allowRetry and usesGzip.
		authorizer.signRequest(connection, getAuthorisationLevel(), isQuick() ? 11 : 72, allowRetry(), usesGzip());
	}

	public boolean isQuick()
	{
		return false;
	}

	@Override
	public void start()
	{
		// This overrides Task2.start, so the status check and the move to 100 there are skipped,
		// and the request goes straight to submit2.
		authorizer.getRequestService().submit2(this);
	}

	protected abstract int getAuthorisationLevel();
	
	public boolean logsAuthorisation()
	{
		return true;
	}

}
