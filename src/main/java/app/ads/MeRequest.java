/*
 * Requests the user's own Graph profile and turns it into a profile picture URL, posted to
 * RequestService2 as code 2131. Errors use arg1 -6 and the same arg2 scheme as the friends
 * request.
 */
package app.ads;

import android.os.Message;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.galvidex.sideline.facebook.FacebookHelper;

/**
 * The Class MeRequest.
 */
public class MeRequest implements Request.GraphUserCallback {

	//
	// Fields
	//
	
	private Request request;
	private boolean largePicture;
	private Session session;	

	//
	// Constructors
	//
	
	/**
	 * Instantiates a new me request.
	 */
	public MeRequest(Session session) {
	    // Defaults to the large picture.
	    this(session, true);
    }
	
	public MeRequest(Session session, boolean largePicture) {
		this.session = session;
		this.largePicture = largePicture;
		request = Request.newMeRequest(session, this);
	}
	
	//
	// Public Methods
	//

    public void start() {
    	request.executeAsync();
    }

    /* (non-Javadoc)
     * @see com.facebook.Request.GraphUserCallback#onCompleted(com.facebook.model.GraphUser, com.facebook.Response)
     */
	@Override
	public void onCompleted(GraphUser user, Response response) {		
		Message msg = Message.obtain();
		msg.what = 2131;
		
		// A user is reported only for the session that is still active. Otherwise, or with no
		// user, only an error is posted. With no error nothing is sent, so 2131 never arrives for
		// that request.
		if (session == Session.getActiveSession() && user != null) {
			msg.obj = FacebookHelper.getFacebookProfilePicUrl(user.getId(), largePicture);
			RequestService2.getInstance().sendMessage(msg);
			return;
		}

		if (response.getError() != null) {
			msg.arg1 = -6;
			msg.arg2 = -3;
			
			FacebookRequestError requestError = response.getError();
			
			if(requestError.getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION) {
				msg.arg2 = -1;
			}
			
			// Checked last, so a status code of -1 overrides the reopen-session value.
			if (requestError.getRequestStatusCode() == -1) {
				msg.arg2 = -2;
			}
			
			RequestService2.getInstance().sendMessage(msg);
		}
	}

}
