/*
 * Groups API requests into one POST to /batch over HTTPS. Its body describes each item's method,
 * resource, query parameters, body and scheme. Adding an item links it back to the batch and
 * merges the item's authorisation flags into the batch's own, except that a user-auth item fixes
 * the flags at 2. Subclasses decide how the combined result is handled and dispatched, and a batch
 * with no items is never started.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BatchRequest extends ApiRequest {
    protected List<ApiRequest> requests = new ArrayList();
    private boolean containsAuthRequest = false;

    /**
     * Starts with bits 1 and 2 set, narrowed by each added item in mergeFlags.
     */
    private int flags = 3;

    public BatchRequest(List<ApiRequest> requests, int id) {
        super(id, "/batch");
        this.addRequests(requests);
    }

    public void addRequests(Collection<ApiRequest> requests) {

        for(ApiRequest request : requests) {
            this.requests.add(request);
            request.setBatch(this);
            // From here on mergeFlags does nothing, so later items cannot change the value 2.
            if(request instanceof UserAuthRequest) {
                this.flags = 2;
                this.containsAuthRequest = true;
                continue;
            }
            this.mergeFlags(request.getAuthorisationLevel());
        }
    }

    public void addRequestArray(ApiRequest ... requests) {
        this.addRequests(Arrays.asList(requests));
    }

    public List<ApiRequest> getRequests() {
        // Returns a copy, so callers cannot change the batch contents through it.
        return new ArrayList(this.requests);
    }

    protected void mergeFlags(int f) {
        if(!this.containsAuthRequest) {
            // Bits 1 and 2 survive only if both sides have them, while bit 4 is set if either has
            // it; for flags 3 and f 6 this gives 0 | 2 | 4 = 6.
            this.flags = this.flags & 1 & f | this.flags & 2 & f | (this.flags | f) & 4;
        }

    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject trace = new JSONObject();
        JSONArray requests = new JSONArray();

        for(int i = 0; i < this.requests.size(); ++i) {
            ApiRequest request = (ApiRequest)this.requests.get(i);
            JSONObject r = new JSONObject();
            r.put("method", request.getRestMethod());
            r.put("contentType", "application/json");
            r.put("resource", request.buildParametersJson());
            Map params = request.getParams();
            JSONArray obj = new JSONArray();
            // Non-empty params become an array of one-key objects, in map iteration order, e.g.
            // {a:1,b:2} becomes [{a:1},{b:2}]; no params give an empty object rather than an empty
            // array.
            if(!params.isEmpty()) {
                Iterator keys = params.keySet().iterator();

                while(keys.hasNext()) {
                    String key = (String)keys.next();
                    JSONObject param = new JSONObject();
                    param.put(key, params.get(key));
                    obj.put(param);
                }

                r.put("queryParams", obj);
            } else {
                r.put("queryParams", new JSONObject());
            }

            JSONObject body = request.buildCallerTrace();
            if(body != null) {
                r.put("body", body.toString());
            }

            r.put("useHTTPS", request.getScheme().equals("https")?1:0);
            requests.put(i, r);
        }

        trace.put("requests", requests);
        return trace;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected abstract void handleResult(JSONObject result, Message response);

    @Override
    protected abstract void dispatchResult(JSONObject result, Message response) throws AppException, JSONException;

    @Override
    public String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return this.flags;
    }

    @Override
    public void start() {
        if(this.requests.size() > 0) {
            super.start();
        }

    }
}
