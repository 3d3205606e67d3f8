/*
 * Sends several ApiRequests as one batch and splits the combined reply back out to each request.
 * When the reply has a "result" array, each entry is matched to the request at the same index.
 * Each entry's status is checked and its "body" is parsed as JSON and passed to that request's
 * dispatchResult. Each per-item Message is collected in a list that becomes the parent message's
 * obj. Without a "result" array, every request is given an error and notified, and the parent's
 * error handling then runs.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest3 extends BatchRequest
{

    /**
     * Constructor which lets you specify a batch of requests to issue
     * @param requests a list of requests
     */
    public BatchRequest3(List<ApiRequest> requests, int requestType)
    {
        super(requests, requestType);
    }

    public BatchRequest3(int requestType)
    {
        this(new ArrayList<ApiRequest>(), requestType);
    }

    /**
     * Uses request type 1004 and an empty request list by default.
     */
    public BatchRequest3()
    {
        this(1004);
    }

    @Override
    protected void dispatchResult(final JSONObject obj, Message message) throws AppException,
            JSONException {
        // Precondition: the results must not outnumber requests, because each result is matched by
        // position through requests.get(index).
        if (obj.has("result")){
            final JSONArray results = obj.getJSONArray("result");
            final List<Message> batchResults = new ArrayList<Message>(results.length());
            message.obj = batchResults;

            for (int index = 0; index < results.length(); index++){
                ApiRequest request = requests.get(index);
                final JSONObject result = results.getJSONObject(index);

                // Each child's what is set to its request's type so listeners can tell the items
                // apart.
                Message childMessage = Message.obtain();
                childMessage.what = request.getType();
                batchResults.add(childMessage);

                // InvalidResponseException and JSONException from a missing field or an
                // unparsable body become per-item errors; remaining items are still processed.
                try{
                    int httpResponseCode = result.getInt("httpResponseCode");
                    StatusChecker.checkStatus(httpResponseCode);
                    String body = result.getString("body");

                    JSONObject jsonBody = new JSONObject(body);
                    if (request.logsResponseBody()){
                        FileLogger.getInstance().info(MessageCodes.getRequestDescription(request.getType()) + " Response: " + jsonBody);
                    }
                    request.dispatchResult(jsonBody, childMessage);
                }catch (InvalidResponseException e){
                    request.classifyError(e, childMessage);
                }catch (JSONException e){
                    request.classifyError(new AppException(e.getMessage()), childMessage);
                }
                // Runs after both success and error, so every request's listener is notified
                // exactly once per batch.
                request.notifyListener(childMessage);
            }
        } else {
            handleErrorResponse(obj, message);
        }

    }

    @Override
    protected void handleErrorResponse(final JSONObject obj, Message message)
            throws JSONException {
        // Each request receives the same generic AppException before the parent's error handling
        // runs.
        for (ApiRequest request: requests)
        {
            Message childMessage = Message.obtain();
            childMessage.what = request.getType();
            request.classifyError(new AppException("Batch Issue !"), childMessage);
            request.notifyListener(childMessage);
        }
        super.handleErrorResponse(obj, message);
        // forward handleErrorResponse to all batch items
    }

    /**
     * No-op override; in this class each item's result reaches its own request through
     * dispatchResult.
     */
    @Override
    protected void handleResult(JSONObject obj, Message message)
    {

    }
}
