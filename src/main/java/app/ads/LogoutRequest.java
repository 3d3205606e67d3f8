/*
 * Logs the account out with an authenticated HTTPS POST carrying an empty JSON body. handleResult
 * leaves the message untouched, so callers get only the outcome of code 2138.
 */
package app.ads;

import android.os.Message;

import org.json.JSONObject;

public class LogoutRequest extends ApiRequest
  {

  public LogoutRequest()
    {
    super(2138, "/account/logout");
    }

  @Override
  protected String getScheme()
    {
    return "https";
    }

  @Override
  protected int getAuthorisationLevel()
    {
    return 4;
    }

  @Override
  protected String getRestMethod()
    {
    return "POST";
    }

  @Override
  protected JSONObject buildCallerTrace()
    {
    return new JSONObject();
    }

  @Override
  protected void handleResult(JSONObject result, Message msg)
    {
    // no result
    }

  }
