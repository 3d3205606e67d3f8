/*
 * Sends a JSON body by POST with an x-rest-method header and parses the reply. configure adds
 * headers, lets prepareBody add more, then writes the payload from buildPayload. readResponse
 * reads at most getMaxBodySize bytes and parses them as one JSON object. dispatchResult then sends
 * it to parseResult or to an error handler that fills the Message. JSON and IO errors become
 * RequestException, which Request2 reports as ERROR_PROCESS.
 */
package app.ads;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a JSON based request
 */
public abstract class JsonRequest extends BaseRequest {

    public JsonRequest(int requestType) {
        super(requestType);
    }

    protected abstract String getRestMethod();

    protected void prepareBody(HttpConnection2 connection) throws Throwable {
        // NoOp
    }

    protected abstract JSONObject buildPayload();

    /** Adds the JSON headers and writes the payload */
    @Override
    public void configure(HttpConnection2 connection) throws Throwable {
        connection.addHeader("x-rest-method", getRestMethod());
        connection.addHeader("Content-Type", "application/json");
        // prepareBody runs after x-rest-method is added, because AuthRequest reads that header
        // there.
        prepareBody(connection);
        String payload = getPayload();
        if (payload != null) {
            connection.setBody(payload.getBytes());
        }
    }

    /** Receive and process result object */
    protected abstract void parseResult(JSONObject result, Message message) throws JSONException;

    @Override
    protected String getMethod() {
        return "POST";
    }

    protected String getPayload() {
        String payload = null;
        JSONObject json = buildPayload();
        // A null or empty object yields no body, and the log then shows "Payload: null".
        if (json != null && json.length() != 0) {
            payload = json.toString();
        }
        if (logsPayload()) {
            AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Payload: " + payload);
        }
        return payload;
    }

    protected int getMaxBodySize() {
        // Responses are read up to 32768 bytes (32 KiB).
        return 32768;
    }

    protected void parseString(String responseText, Message message) throws JSONException {
        dispatchResult(new JSONObject(responseText), message);
    }

    /** Dispatches the response to the result or error handlers */
    protected void dispatchResult(JSONObject root, Message message) throws JSONException {
        // The keys are checked in this order. {"success":true,"result":{...}} passes only the
        // inner result object to parseResult, while {"success":true} passes the whole root.
        if (root.has("result")) {
            parseResult(root.getJSONObject("result"), message);
        } else if (root.has("success")) {
            parseResult(root, message);
        } else if (root.has("sysError")) {
            handleSysError(root, message);
        } else {
            handleUserError(root, message);
        }
    }

    /** Handles a system error response */
    protected void handleSysError(JSONObject root, Message message) throws JSONException {
        message.arg1 = Request2.ERROR_SERVER;
        String sysError = root.getString("sysError");
        // Both keys are required; a missing one throws JSONException, which readResponse turns
        // into RequestException.
        String userMessage = root.getString("userMessage");
        message.obj = new ServerError(sysError, userMessage);
    }

    /** Handles a user error response */
    protected void handleUserError(JSONObject root, Message message) throws JSONException {
        // Any response lacking result, success and sysError lands here with ERROR_USER; errNo goes
        // to arg2 and errMsg to obj when present.
        message.arg1 = Request2.ERROR_USER;
        if (root.has("errNo")) {
            message.arg2 = root.getInt("errNo");
        }
        if (root.has("errMsg")) {
            message.obj = root.getString("errMsg");
        }
        if (root.has("info")) {
            // Wraps errMsg, or null if errMsg was absent, into a ServerError; userMessage stays
            // empty when info lacks it.
            String sysError = (String) message.obj;
            String userMessage = "";
            JSONObject info = root.getJSONObject("info");
            if (info.has("userMessage")) {
                userMessage = info.getString("userMessage");
            }
            message.obj = new ServerError(sysError, userMessage);
        }
    }

    @Override
    protected void readResponse(InputStream content, Message message) throws RequestException {
        String responseText = null;
        try {
            byte[] responseBytes = AdUtils.readStreamBytes(content, getMaxBodySize());
            // Decodes with the platform default charset.
            responseText = new String(responseBytes);
            if (logsBody()) {
                AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Response Body: " + responseText);
            }
            parseString(responseText, message);
        } catch (JSONException exception) {
            if (isDebug()) {
                AppLogger.getInstance().logDebug(getLogTag(), "Content is: " + responseText);
            }
            throw new RequestException(exception);
        } catch (IOException exception) {
            throw new RequestException(exception);
        }
    }

    public boolean isLogging() {
        return true;
    }

    public boolean logsPayload() {
        return true;
    }

    public boolean logsBody() {
        return true;
    }

    @Override
    public boolean logsResponseCode() {
        return true;
    }

    @Override
    public boolean logsHeaders() {
        return true;
    }

}
