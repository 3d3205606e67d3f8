/*
 * Turns HttpRequest into a JSON POST. configureConnection adds the REST method and content-type
 * headers, runs the onConfigure hook, and sends the subclass's JSON object as the body. The
 * response is read whole, parsed as an object, and routed by dispatchResult to handleResult,
 * handleSysError or handleErrorResponse; each writes its outcome into the Message's arg1, arg2 and
 * obj. After the listener is notified, arg1 -4, and arg1 -2 with arg2 -10, are passed to
 * ErrorReporter along with the request's path, payload and parameters.
 */
package app.ads;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest2 extends HttpRequest
{
	/**
	 * Subclasses return the request body object here. HttpRequest's private method of the same
	 * name is a separate method, so neither one overrides the other.
	 */
	abstract protected JSONObject buildCallerTrace() throws JSONException;
	
	public JsonRequest2(int type)
	{
		super(type);
	}
	
	protected void onConfigure(HttpConnection2 connection) throws Throwable
	{		
	}
	
	protected String buildPayload() throws JSONException
	{
		JSONObject object = buildCallerTrace();
		
		// A null or empty object gives a null payload, and then no body is set.
		String payload = (object == null || object.length() == 0) ? null : object.toString();
		
		if (logsPayload())
		{
			FileLogger.getInstance().info(MessageCodes.getRequestDescription(getType()) + " Payload: " + payload);
		}
		
		return payload;
	}
	
	public boolean logsPayload()
	{
		return true;
	}

	protected void parseText(String s, Message message) throws AppException, JSONException
	{		
		dispatchResult(new JSONObject(s), message);
	}	
	
	protected void dispatchResult(JSONObject object, Message message) throws AppException, JSONException
	{
		// Keys are checked in this order. An object that has both "result" and "success" is
		// handled through its inner "result" object; an object with none of the three keys is
		// treated as an error response.
		if (object.has("result"))
		{
			handleResult(object.getJSONObject("result"), message);
		}
		else if (object.has("success"))
		{
			handleResult(object, message);	
		}
		else if (object.has("sysError"))
		{
			handleSysError(object, message);
		}
		else
		{
			handleErrorResponse(object, message);
		}
	}

	protected void handleSysError(JSONObject object, Message message) throws JSONException
	{
		// -7 is the same code that classifyError gives a FileNotFoundException.
		message.arg1 = -7;
		
		String sysError = object.getString("sysError");
		String userMessage = object.getString("userMessage");
		
		message.obj = new ServerError2(sysError, userMessage);
	}
	
	protected void handleErrorResponse(JSONObject object, Message message) throws JSONException
	{
		message.arg1 = -6;
		
		if (object.has("errNo"))
		{
			message.arg2 = object.getInt("errNo");
		}
		
		if (object.has("errMsg"))
		{
			message.obj = object.getString("errMsg");
		}
		
		// obj first holds errMsg. If "info" is present, it is replaced by a ServerError2 that
		// wraps that text (null if errMsg was missing) and info's userMessage (empty if missing).
		if (object.has("info"))
		{
			JSONObject jsoninfo = object.getJSONObject("info");
			
			String userMessage = jsoninfo.has("userMessage") ? jsoninfo.getString("userMessage") : "";
			
			message.obj = new ServerError2((String) message.obj, userMessage);
		}
	}
	
	protected abstract void handleResult(JSONObject object, Message message) throws AppException, JSONException;

	@Override
	public void configureConnection(HttpConnection2 connection) throws Throwable
	{
		connection.addHeader("x-rest-method", getRestMethod());
		connection.addHeader("Content-Type", "application/json");
		
		// onConfigure runs after the two fixed headers are added and before the body is built and
		// set.
		onConfigure(connection);
	
		String payload = buildPayload();
		if (payload != null)
		{
			connection.setBody(payload.getBytes());
		}
	}
	
	protected abstract String getRestMethod();

	@Override
	protected String getMethod()
	{
		return "POST";
	}
	
	protected int getBufferSize()
	{
		return 32768;
	}

	@Override
	protected void parseResponse(InputStream content, Message message) throws AppException
	{
		String responseText = null;

		try
		{
			byte[] responseData = IoUtils.readAllBytes(content, getBufferSize());

			// The bytes are decoded with the platform's default charset.
			responseText = new String(responseData);
			
			if (logsResponseBody())
			{
				FileLogger.getInstance().info(MessageCodes.getRequestDescription(getType()) + " Response Body: " + responseText);
			}
			
			parseText(responseText, message);
		}
		catch (JSONException e)
		{
			if (isLoggingEnabled())
			{
				FileLogger.getInstance().info("Content is: " + responseText);
			}
			
			// Parse failures and read failures both become AppException, which classifyError maps
			// to arg1 -5.
			throw new AppException(e); 
		}
		catch (IOException e)
		{
			throw new AppException(e);
		}
	}

	@Override
	protected void notifyListener(Message message)
	{
		// The listener is notified first. Any exception thrown while reporting is swallowed, so it
		// never reaches the listener-error handling in execute.
		super.notifyListener(message);
		
		try
		{
			checkErrors(message);
		}
		catch(Exception e) {}
	}
	
	private void checkErrors(Message message)
	{		
		switch (message.arg1)
		{
			// -4 is an invalid-response status. -2 with arg2 -10 is an I/O failure while some
			// network was connected. No other code is reported.
			case -4:	
				reportError(message);
				break;		
				
			case -2:
				if (-10 == message.arg2)
				{
					reportError(message);
				}
				break;
				
			default:
				break;
				
		}
	}
	
	private void reportError(Message message)
	{
		// For both reported codes, classifyError has stored the Throwable in obj.
		Throwable error = (Throwable) message.obj;
		String tag = "";
		String category = "";
		String extra = "";
		
		// If any step throws, the fields not yet set stay empty. For example, if buildPayload
		// throws, both extra and category stay "".
		try 
		{
			if (this instanceof ApiRequest)
			{
				tag = ((ApiRequest)this).getPath() + " " + getRestMethod();
			}
			extra = buildPayload();

			category = buildParametersJson().toString();
		}
		catch(Exception e){}
		
		ErrorReporter.getInstance().report(error,
										   tag,
										   category,
										   extra == null ? "" : extra);
	}
	
	/**
	 * Each parameter becomes its own one-key object in the array, for example
	 * {"parameters":[{"cc":"US"}]}.
	 */
	private JSONObject buildParametersJson() throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		
		JSONArray jsonArray = new JSONArray();
		
		Map<String, String> paramsMap = getParams();
		if(!paramsMap.isEmpty())
		{
			for(String param : paramsMap.keySet())
			{
				JSONObject jsonParams = new JSONObject();
				jsonParams.put(param, paramsMap.get(param));
				jsonArray.put(jsonParams);
			}
		}
		
		jsonObject.put("parameters", jsonArray);
		return jsonObject;
	}
	
	@Override
	public boolean logsUrl()
	{
		return true;
	}
	
	public boolean logsResponseBody()
	{
		return true;
	}
	
	@Override
	public boolean logsResponseCode()
	{
		return true;
	}
	
	@Override
	public boolean logsHeaders()
	{
		return true;
	}
}
