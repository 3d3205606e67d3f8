/*
 * Reports Wi-Fi networks with an authenticated HTTPS POST at level 6. For each StatusResult it
 * sends the first value as SSID, the second as BSSID and the enabled flag as "connected". The
 * optional "delay" in the reply is wrapped in a DelayResult on the message.
 */
package app.ads;

import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiMappingRequest extends ApiRequest
  {
  WifiMappingRequest()
    {
    super(2166, "/wifiMapping");
    }

  private List<StatusResult> wifiInfos;

  public WifiMappingRequest(List<StatusResult> wifiInfos)
    {
    this();
    this.wifiInfos = wifiInfos;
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
    return "POST";
    }

  @Override
  protected JSONObject buildCallerTrace() throws JSONException
    {
    JSONObject result = new JSONObject();
    JSONArray jArr = new JSONArray();
    result.put("WIFIInfo", jArr);
    for(StatusResult wifi : wifiInfos)
      {
      JSONObject wifiObj = new JSONObject();
      wifiObj.put("SSID", wifi.getFirst());
      wifiObj.put("BSSID", wifi.getSecond());
      // The flag is sent as the number 1 or 0, not as a JSON boolean.
      wifiObj.put("connected", wifi.isEnabled() ? 1 : 0);
      jArr.put(wifiObj);
      }
    return result;
    }

  @Override
  protected void handleResult(JSONObject result, Message msg)
    {
    // optInt gives 0 when "delay" is absent or not numeric.
    int delay = result.optInt("delay");
    msg.obj = new DelayResult(delay);
    }


  public class DelayResult extends RequestRef
    {
    private int delay;

    public DelayResult(int delay)
      {
      this.delay = delay;
      }

    public int getDelay()
      {
      return delay;
      }
    }
  }
