/*
 * Fetches the points earned and spent for texting and calling with an authenticated, batched HTTPS
 * GET, passing the phone number as a query parameter. The static parseCosts turns the reply into a
 * CommunicationCosts value holding the parsed figures and the raw JSON object. Other code can also
 * call parseCosts on any JSON of the same shape.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationCostsRequest extends ApiRequest
  {
  public CommunicationCostsRequest(String phoneNumber)
    {
    super(2120, "/account/phone/communicationCosts");

    // A GET sends no body, so the number travels as the "cc" parameter.
    addParam("cc", phoneNumber);
    setBatch(true);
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
    return "GET";
    }

  @Override
  protected JSONObject buildCallerTrace()
    {
    // not needed, request is GET
    return null;
    }

  @Override
  protected void handleResult(JSONObject result, Message msg) throws JSONException
    {
    msg.obj = parseCosts(result);
    }

  public static CommunicationCosts parseCosts(JSONObject json) throws JSONException
    {
    // All four keys are required; a missing one makes getInt or getJSONArray throw, and no costs
    // object is returned.
    int smsPointEarned = json.getInt("smsPointEarned");
    int smsPointCost = json.getInt("smsPointCost");
    int callingPointEarned = json.getInt("callingPointEarned");

    JSONArray jsonArray = json.getJSONArray("callingPointCosts");
    int length = jsonArray.length();

    List<NameCount> callingPointCosts = new ArrayList<NameCount>(length);
    for(int i = 0; i < length; i++)
      {
      // The cast throws ClassCastException if an array item is not an object.
      JSONObject costItem = (JSONObject)jsonArray.get(i);

      String messageType = costItem.getString("label");
      int cost = costItem.getInt("pointCost");

      // Each entry pairs "label" with "pointCost"; for example, {"label":"x","pointCost":5} gives
      // NameCount("x", 5). Order follows the server array.
      callingPointCosts.add(new NameCount(messageType, cost));
      }

    return new CommunicationCosts(smsPointEarned, smsPointCost, callingPointEarned, callingPointCosts, json);
    }

  public static class CommunicationCosts
    {
    private int smsPointEarned;
    private int smsPointCost;
    private int callingPointEarned;
    private List<NameCount> callingPointCosts;
    /**
     * Kept so callers can reach fields that parseCosts does not extract.
     */
    private JSONObject rawJson;

    public CommunicationCosts(int smsPointEarned, int smsPointCost, int callingPointEarned, List<NameCount> callingPointCosts, JSONObject rawJson)
      {
      this.smsPointEarned = smsPointEarned;
      this.smsPointCost = smsPointCost;
      this.callingPointEarned = callingPointEarned;
      this.callingPointCosts = callingPointCosts;
      this.rawJson = rawJson;
      }

    public int getCallingPointEarned()
      {
      return callingPointEarned;
      }

    public List<NameCount> getCallingPointCosts()
      {
      return callingPointCosts;
      }

    public JSONObject getRawJson()
      {
      return rawJson;
      }
    }

  }
