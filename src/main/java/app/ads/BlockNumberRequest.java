/*
 * Blocks a messaging address with an authenticated HTTPS POST whose JSON body carries the address
 * and its type. The reply is only checked for a "success" key. On success the message gets a
 * BlockResult, whose only data is the blockedId given to the constructor; the server reply is not
 * read.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockNumberRequest extends ApiRequest
  {
  private String address;
  private String addressType;
  private long blockedId;

  public BlockNumberRequest(long blockedId, String address, String addressType)
    {
    // 2009 is listed as "Block Number" in RequestNameTable.
    super(2009, "/messages/text/block");
    this.address = address;
    this.addressType = addressType;
    this.blockedId = blockedId;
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
    result.put("address", address);
    result.put("addressType", addressType);
    return result;
    }

  @Override
  protected void dispatchResult(JSONObject result, Message msg) throws JSONException
    {
    // A reply without "success" goes to the system-error path. Otherwise handleResult gets null,
    // which works because handleResult never reads its result argument.
    if (!result.has("success"))
      {
      handleSysError(result, msg);
      }
    else
      {
      handleResult(null, msg);
      }
    }

  @Override
  protected void handleResult(JSONObject result, Message msg)
    {
    msg.obj = new BlockResult();
    }


  /**
   * Being an inner class, BlockResult reads blockedId from the enclosing request.
   */
  @SuppressWarnings("hiding")
  public class BlockResult extends RequestRef<BlockNumberRequest>
    {
    public long getBlockedId()
      {
      return blockedId;
      }
    }

  }
