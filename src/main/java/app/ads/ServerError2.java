/*
 * Holds a server's system error text and its user message. JsonRequest2's error handlers create it
 * and place it in Message.obj.
 */
package app.ads;

public class ServerError2
{
	
	private String sysError;
	private String userMessage;
	
	public ServerError2(String sysError, String userMessage)
	{
		this.sysError = sysError;
		this.userMessage = userMessage;
	}
	
	public String getSysError()
	{
		return sysError;
	}

	public String getUserMessage()
	{
		return userMessage;
	}
}
