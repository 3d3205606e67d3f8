/*
 * Downloads, with an HTTPS GET at authorisation level 2, the countries where phone numbers are
 * offered, and applies them to entries from CountryManager. For each listed country, Symmetry 1
 * makes the entry visible and not selected; any other value makes it selected and hidden. Items
 * missing either field, or whose code matches no entry, are skipped.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAvailabilityRequest extends ApiRequest
  {
  private byte availabilityFlag;

  public PhoneAvailabilityRequest(boolean batch)
    {
    super(2115, "/location/country/phoneAvailability");
    setBatch(batch);
    }

  @Override
  protected String getScheme()
    {
    return "https";
    }

  @Override
  protected int getAuthorisationLevel()
    {
    return 2;
    }

  @Override
  protected String getRestMethod()
    {
    return "GET";
    }

  @Override
  protected JSONObject buildCallerTrace()
    {
    // No body is built because the request is a GET.
    return null;
    }

  @Override
  protected void handleResult(JSONObject result, Message msg) throws JSONException
    {
    Preconditions.check(BuildFlags.DEBUG && result.has("phoneAvailableCountries"), "result doesn't contain phoneAvailableCountries field");
    if(result.has("phoneAvailableCountries"))
      {
      JSONArray countries = result.getJSONArray("phoneAvailableCountries");
      for(int i = 0; i < countries.length(); i++)
        {
        JSONObject country = (JSONObject)countries.get(i);
        // check symmetry and country code only
        Preconditions.check(BuildFlags.DEBUG && country.has("Symmetry"), "phoneAvailableCountries item doesn't contain Symmetry field");
        Preconditions.check(BuildFlags.DEBUG && country.has("CountryCode"), "phoneAvailableCountries item doesn't contain CountryCode field");
        // Both fields are needed before the entry is touched; otherwise getString or getInt would
        // throw and stop the remaining countries.
        if(country.has("Symmetry") && country.has("CountryCode"))
          {
          String countryCode = country.getString("CountryCode");
          // if 1, symmetrical = true, else symmetrical = false
          boolean isSymmetrical = country.getInt("Symmetry") == 1 ? true : false;
          Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(countryCode), "phoneAvailableCountries" +
              "countryCode for item " + country.toString() + " is null or empty");
          // try to find country by country code
          LocalizedEntry entry = CountryManager.getInstance().getCountryByCode(countryCode);
          Preconditions.check(BuildFlags.DEBUG && entry != null, "country for " + countryCode + " is null");
          if(entry != null)
            {
            // Changes the entry object returned by getCountryByCode; nothing is copied.
            entry.setSelected(!isSymmetrical);
            entry.setVisible(isSymmetrical);
            }
          }
        }
      }
    msg.arg1 = availabilityFlag;
    }

  }
