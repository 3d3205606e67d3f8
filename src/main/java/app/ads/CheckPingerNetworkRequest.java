/*
 * Asks the server which of one or more phone numbers are on the network. The numbers are POSTed
 * over HTTPS as a JSON array under "phoneNumbers". Each entry of the reply's "phoneNumbers" array
 * becomes a CheckedPingerAddress with name, picture URL and a mapped status, and the list is
 * wrapped in an AddressListResult on the message. Both public constructors first run the protected
 * one, which sets code 2145 and the endpoint.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPingerNetworkRequest extends ApiRequest
  {
  private List<String> phoneNumbers;

  protected CheckPingerNetworkRequest()
    {
    super(2145, "/enum/checkPingerNetwork");
    }

  public CheckPingerNetworkRequest(String phoneNumber)
    {
    this();
    // this() sets no field, so the list is always null here and a new one is made for the single
    // number.
    if(phoneNumbers == null)
      {
      phoneNumbers = new ArrayList<String>();
      }
    phoneNumbers.add(phoneNumber);
    }

  public CheckPingerNetworkRequest(List<String> phoneNumbers)
    {
    this();
    // The caller's list is kept as given, so changes to it before the body is built change what is
    // sent.
    this.phoneNumbers = phoneNumbers;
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
  protected JSONObject buildCallerTrace() throws JSONException
    {
    JSONObject result = new JSONObject();

    JSONArray array = new JSONArray();
    // The array is added before it is filled. The object holds the array itself, so numbers put
    // afterwards still appear in the body.
    result.put("phoneNumbers", array);
    for(String number : phoneNumbers)
      {
      array.put(number);
      }

    return result;
    }

  @Override
  protected void handleResult(JSONObject result, Message msg) throws JSONException
    {
    // getJSONArray, getString and getInt throw JSONException when a key is missing, so one
    // incomplete entry aborts the whole result.
    JSONArray array = result.getJSONArray("phoneNumbers");
    List<CheckedPingerAddress> addresses = new ArrayList<CheckedPingerAddress>(array.length());
    for(int i = 0; i < array.length(); i++)
      {
      JSONObject number = array.getJSONObject(i);
      addresses.add(new CheckedPingerAddress(number.getString("phoneNumber"), number.getString("firstName"), number.getString("lastName"), number
          .getString("picUrl"), number.getInt("inNetwork")));
      }

    msg.obj = new AddressListResult(addresses);
    }


  public class AddressListResult extends RequestRef<CheckPingerNetworkRequest>
    {
    private List<CheckedPingerAddress> addresses;

    public AddressListResult(List<CheckedPingerAddress> addresses)
      {
      this.addresses = addresses;
      }

    public List<CheckedPingerAddress> getAddresses()
      {
      return addresses;
      }
    }

  public class CheckedPingerAddress
    {
    private String address;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    private byte status;

    public CheckedPingerAddress(String address, String firstName, String lastName, String pictureUrl, int aStatus)
      {
      this.address = address;
      this.firstName = firstName;
      this.lastName = lastName;
      this.pictureUrl = pictureUrl;

      // Server status 0, 1 and 2 become 2, 4 and 8; for example, inNetwork 1 gives status 4. Any
      // other value only reaches the assertion and leaves status at 0.
      switch(aStatus)
        {
        case 0:
          status = 2;
          break;
        case 1:
          status = 4;
          break;
        case 2:
          status = 8;
          break;
        default:
          Assertions.check(BuildFlags.DEBUG && false, "Invalid pinger status: " + aStatus + " for address = " + address);
        }
      }

    public String getAddress()
      {
      return address;
      }

    public String getFirstName()
      {
      return firstName;
      }

    public String getLastName()
      {
      return lastName;
      }

    public String getFullName()
      {
      // Trimming removes the joining space when a part is empty; for example, "Ann" and "" give
      // "Ann".
      String fullName = firstName + " " + lastName;
      return fullName.trim();
      }

    public String getPictureUrl()
      {
      return pictureUrl;
      }

    public byte getStatus()
      {
      return status;
      }

    @Override
    public String toString()
      {
      return "CheckedPingerAddress [address = " + address + ", firstName = " + firstName + ", lastName = " + lastName + ", pictureUrl = " + pictureUrl + ", status = " + status + "]";
      }

    }
  }
