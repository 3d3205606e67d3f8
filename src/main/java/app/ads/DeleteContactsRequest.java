/*
 * Removes contacts by phone number with an authenticated HTTPS request whose rest method is
 * DELETE, sending the numbers as a JSON array under "phoneNumbers". The reply is only checked for
 * a "success" key. On success the message receives a DeleteContactsResult carrying the numbers
 * that were requested, not anything the server returned.
 */
package app.ads;

import android.os.Message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContactsRequest extends ApiRequest
  {
  private List<String> phoneNumbers;

  public DeleteContactsRequest(List<String> phoneNumbers)
    {
    super(2049, "/account/contacts");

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
    return "DELETE";
    }

  @Override
  protected JSONObject buildCallerTrace() throws JSONException
    {
    JSONObject result = new JSONObject();

    JSONArray array = new JSONArray();
    // The loop throws NullPointerException on a null list, so the constructor argument must be
    // non-null when the body is built.
    for(String phoneNumber : phoneNumbers)
      {
      array.put(phoneNumber);
      }
    result.put("phoneNumbers", array);

    return result;
    }

  @Override
  protected void handleResult(JSONObject result, Message msg)
    {
    msg.obj = new DeleteContactsResult(phoneNumbers);
    }

  @Override
  protected void dispatchResult(JSONObject result, Message msg) throws JSONException
    {
    // A reply without "success" goes to the system-error path; otherwise handleResult is given
    // null and ignores the reply.
    if (!result.has("success"))
      {
      handleSysError(result, msg);
      }
    else
      {
      handleResult(null, msg);
      }
    }

  public class DeleteContactsResult extends RequestRef<DeleteContactsRequest>
    {
    private List<String> phoneNumbers;

    public DeleteContactsResult(List<String> phoneNumbers)
      {
      this.phoneNumbers = phoneNumbers;
      }

    public List<String> getPhoneNumbers()
      {
      return phoneNumbers;
      }
    }

  }
