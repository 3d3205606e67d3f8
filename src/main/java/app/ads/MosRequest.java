/*
 * Requests marketing opening-sequence alerts with an HTTPS GET at authorisation level 6. Its
 * caller trace carries the start type, app version, OS version, device id and model. The first
 * returned alert, if any, is parsed into an HtmlAd; a parse failure is logged and leaves the
 * message without an object.
 */
package app.ads;

import android.os.Message;

import com.galvidex.common.app.PingerApplication;

import java.text.ParseException;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MosRequest extends ApiRequest
  {
  protected MosRequest()
    {
    super(2134, "/marketingOpeningSequence");
    }

  private String startType;
  private int mosId;

  public MosRequest(String startType)
    {
    this();
    this.startType = startType;
    // -1 means no id, so buildCallerTrace leaves out "mosId".
    this.mosId = -1;
    }

  @Override
  protected String getScheme()
    {
    return "https";
    }

  @Override
  protected int getAuthorisationLevel()
    {
    return 6;
    }

  @Override
  protected String getRestMethod()
    {
    return "GET";
    }

  @Override
  protected JSONObject buildCallerTrace() throws JSONException
    {
    JSONObject result = new JSONObject();
    result.put("startType", startType);
    if(mosId != -1)
      {
      result.put("mosId", mosId);
      }
    result.put("version", PingerApplication.getInstance().getVersionName());
    result.put("versionOS", DeviceSettings2.getInstance().getOsVersion());
    result.put("udid", DeviceSettings2.getInstance().getDeviceId2());
    result.put("device", DeviceSettings2.getInstance().getDeviceModel());
    return result;
    }

  @Override
  protected void handleResult(JSONObject result, Message msg) throws JSONException
    {
    JSONArray alerts = result.getJSONArray("alerts");
    // The start type "no_registration" is reported under 6137, and every other start type under
    // 2134, so handlers can tell the two apart.
    msg.what = startType.equals("no_registration") ? 6137 : 2134;
    // Only the first alert is used; an empty array leaves msg.obj unset.
    if(alerts.length() > 0)
      {
      JSONObject alert = alerts.getJSONObject(0);
      try
        {
        msg.obj = HtmlAd.fromJson(alert);
        }
      catch(ParseException e)
        {
        FileLogger.getInstance().logException(Level.SEVERE, e);
        }
      }
    }
  }
