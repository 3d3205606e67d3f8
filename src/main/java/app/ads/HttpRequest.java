/*
 * Base for HTTP tasks run by Task2.execute. doRequest calls openStream, which adds the query
 * parameters to the URL, opens the connection, lets subclasses configure it, applies the timeouts,
 * executes it and checks the status code. The body stream then goes to the subclass's
 * parseResponse and is closed afterwards. The class also serves as a RestrictionRecord: its name
 * is the type description, its count is the type, and its metadata is the call stack captured at
 * construction. Logging of URL, headers and response code is off unless a subclass turns it on.
 */
package app.ads;

import android.os.Message;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest extends Task2 implements RestrictionRecord
{
	/**
	 * Both timeouts default to 15000. They are read only in openStream, so a change must come
	 * before the request runs.
	 */
	private int                     connectTimeout   = 15000;
	private int                     readTimeout      = 15000;
	private Map<String, String>     params           = new HashMap<String, String>();
	protected HttpConnection2       connection;
	private String					callerTrace;
	private boolean					requiresAuth;
	private boolean					secure;
	private boolean					retryable = true;
	private int						retryCount;
	private boolean					authenticating;
	
	public HttpRequest(int type)
	{
		super(type);
		// createConnection runs inside this constructor, before subclass fields are initialised,
		// so an override must not read subclass fields.
		connection = createConnection();
		callerTrace = buildCallerTrace();
	}
	
	protected HttpConnection2 createConnection()
	{
		return new UrlHttpConnection();
	}

	protected abstract String getUrl();
	
	protected abstract String getMethod();

	protected abstract void parseResponse(InputStream content, Message message) throws AppException;
	
	public void configureConnection(HttpConnection2 connection) throws Throwable
	{
	}
	
	protected String appendParams(String urlString)
	{
		StringBuilder url = new StringBuilder(urlString);
	
		Map<String, String> params = getParams();
		if (!params.isEmpty())
		{
			// The first parameter gets "?" only if the URL has no query yet; every later one gets
			// "&". For example, "/p?a=1" with b=2 becomes "/p?a=1&b=2". Parameter order follows
			// HashMap iteration, so it is not fixed.
			boolean addQuestion = !urlString.contains("?");
			
			for (String parameterName : params.keySet())
			{
				url.append(addQuestion ? "?" : "&");
				
				addQuestion = false;
				url.append(parameterName).append("=").append(URLEncoder.encode(params.get(parameterName)));
			}
		}
		
		return url.toString();
	}
	
	protected boolean isTrustedHost()
	{
		return true;
	}
	
	protected InputStream openStream() throws Throwable
	{
		String finalUrl = appendParams(getUrl());
		
		if (logsUrl())
		{
			FileLogger.getInstance().info(MessageCodes.getRequestDescription(getType()) + " Url: " + finalUrl);
		}
		
		// The connection is opened as a trusted host's when the request is marked secure or when
		// isTrustedHost returns true.
		connection.open(finalUrl, getMethod(), secure || isTrustedHost());

		// Configuration must run after open and before execute, because subclasses add headers,
		// the signature and the body here.
		configureConnection(connection);

		connection.setConnectTimeout(getConnectTimeout());
		connection.setReadTimeout(getReadTimeout());

		if (logsHeaders())
		{
			FileLogger.getInstance().info(MessageCodes.getRequestDescription(getType()) + " Header: ");
			
			for (String headerName : connection.getHeaderNames())
			{
				for (String headerValue : connection.getHeaderValues(headerName))
				{
					FileLogger.getInstance().info(MessageCodes.getRequestDescription(getType()) + "\t" + headerName + ":" + headerValue);
				}
			}
		}
		
		HttpConnection2.ConnectionResult connectionResult  = connection.execute();
		
		if (logsResponseCode())
		{
			FileLogger.getInstance().info(MessageCodes.getRequestDescription(getType()) + " Response Code: " + connectionResult.getStatusCode());
		}

		// The status is checked before the body stream is opened, so an exception thrown by
		// checkStatus ends the request before parseResponse runs.
		StatusChecker.checkStatus(connectionResult.getStatusCode());

		return connectionResult.openStream();
	}

	@Override
	protected void doRequest(Message message) throws Throwable
	{
		// advanceStatus throws CancelledException if the task was cancelled, so a cancelled
		// request stops before it opens or before it parses.
		advanceStatus(210);
		
		InputStream contentStream = null;
		
		contentStream = openStream();
		
		try
		{
			advanceStatus(220);
			parseResponse(contentStream, message);
		}
		finally
		{
			// The close is in finally, so the stream is released even when parseResponse throws.
			// An exception from openStream happens before the try, and then there is nothing to
			// close.
			contentStream.close();
		}
	}
	
	public void setConnectTimeout(int timeout)
	{
		connectTimeout = timeout;
	}

	public int getConnectTimeout()
	{
		return connectTimeout;
	}
	
	public void setReadTimeout(int timeout)
	{
		this.readTimeout = timeout;
	}
	
	public int getReadTimeout()
	{
		return readTimeout;
	}
	
	public void addParam(String name, String value)
	{
		params.put(name, value);
	}
	
	/**
	 * This returns the live map, so changes made through it change the URL built later.
	 */
	@Deprecated
	public Map<String, String> getParams()
	{
		return params;
	}
	
	protected boolean allowRetry()
	{
		return retryable;
	}
	
	public boolean logsHeaders()
	{
		return false;
	}
	
	public boolean logsUrl()
	{
		return false;
	}
	
	public boolean logsResponseCode()
	{
		return false;
	}
	
	/**
	 * The name of the request type, as the restriction log shows it.
	 */
	@Override
	public String getName()
	{
		return MessageCodes.getRequestDescription(getType());
	}

	/**
	 * Request properties the subclasses declare in their constructors: a secure request opens its
	 * connection as a trusted host's and retryable is what allowRetry reports. Nothing reads
	 * requiresAuth, retryCount or authenticating (a batch knows a UserAuthRequest by its class).
	 */
	public void setRequiresAuth(boolean requiresAuth)
	{
		this.requiresAuth = requiresAuth;
	}

	public void setSecure(boolean secure)
	{
		this.secure = secure;
	}

	public void setRetryable(boolean retryable)
	{
		this.retryable = retryable;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public void setAuthenticating(boolean authenticating)
	{
		this.authenticating = authenticating;
	}

	@Override
	public int getCount()
	{
		// The restriction record's count is the request type number.
		return getType();
	}
	
	@Override
	public boolean isActive()
	{
		return false;
	}
	
	@Override
	public String getMetaData()
	{
		return callerTrace;
	}

	// Captures the creating call stack, skipping the innermost frames when the stack is deep enough
	private String buildCallerTrace()
	{
		String caller = "";

		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		if (stack != null && stack.length > 0)
		{
			// Worked example: with 10 frames, frames 5 to 7 are kept (start 5, end 8). With 7 or
			// fewer frames, the start is 0 and the last two frames are dropped. With a single
			// frame, the end is -1 and the result stays empty.
			int startIndex = stack.length > 7 ? 5 : 0;
			int endIndex = (stack.length > startIndex) ? (stack.length - 2) : stack.length;

			for (int i = startIndex; i < endIndex; i++)
			{
				caller += (stack[i].toString() + "\n");
			}
		}

		return caller;
	}

	public boolean usesGzip()
	{
		return false;
	}

}
