/*
 * Base for network-backed requests. load stores the caller's semaphore, gets the prepared request
 * from createRequest and submits it with this object as the message handler. handleMessage2 then
 * records the result and releases the semaphore, after which the waiting caller can read
 * getResponses. Subclasses build the request in prepare and return it from createRequest.
 */
package app.ads;

import android.os.Message;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class AdRequestHandler<RequestResponse> implements AdRequest3<RequestResponse>, MessageHandler
{
    private Semaphore semaphore;
    private List<RequestResponse> responses;
    
    protected abstract AdRequest4 createRequest();
    
    @Override
    public List<RequestResponse> getResponses() {
        return this.responses;
    }
    
    @Override
    public void handleMessage2(final Request2 request2, final Message message) {
        // On an error message the responses keep their earlier value (null if never set), yet the
        // semaphore below is still released so the waiter is not left blocked.
        if (!MessageLabels.isError(message)) {
            if (message.obj instanceof List) {
                this.responses = (List<RequestResponse>)message.obj;
            }
            else {
                (this.responses = new ArrayList<RequestResponse>()).add((RequestResponse)message.obj);
            }
        }
        if (this.semaphore != null) {
            this.semaphore.release();
        }
    }
    
    @Override
    public void load(final AdView.AdType adType, final Semaphore semaphore) {
        Preconditions.check(BuildFlags.DEBUG && semaphore != null, "The provided semaphore is null");
        // Stored before submitting so that handleMessage2 can release it when the reply arrives.
        this.semaphore = semaphore;
        final AdRequest4 adRequest = this.createRequest();
        adRequest.setListener(adType);
        adRequest.submitTo(this);
    }
}
