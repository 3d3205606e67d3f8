/*
 * Runs a Graph request for the user's friends and posts its outcome to RequestService2 as code
 * 2133. On error arg1 is -6 and arg2 defaults to -3. arg2 becomes -1 when the session must be
 * reopened and -2 when the request status code is -1.
 */
package app.ads;

import android.os.Message;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

/**
 * The Class FriendsRequest.
 */
public class FriendsRequest implements Request.GraphUserListCallback {

	//
	// Fields
	//
	
	private Request request;

	//
	// Constructors
	//
	
	/**
	 * Instantiates a new friends request.
	 */
	public FriendsRequest(Session session) {
		request = Request.newMyFriendsRequest(session, this);
	}
	
	//
	// Public Methods
	//
	
    public void start() {
    	request.executeAsync();
    }
    
	/* (non-Javadoc)
	 * @see com.facebook.Request.GraphUserListCallback#onCompleted(java.util.List, com.facebook.Response)
	 */
	@Override
	public void onCompleted(List<GraphUser> list, Response response) {
		Message msg = Message.obtain();
		msg.what = 2133;
		// The list is set even on error; the receiver checks the error first and ignores it then.
		msg.obj = list;
		
		if (response.getError() != null) {
			FileLogger.getInstance().info("Facebook friends request error: " + response.getError().getErrorMessage());
			
			msg.arg1 = -6;
			msg.arg2 = -3;
			
			FacebookRequestError requestError = response.getError();
			
			if(requestError.getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION) {
				msg.arg2 = -1;
			}
			
			// Checked after the category, so a status code of -1 overrides the reopen-session
			// value.
			if (requestError.getRequestStatusCode() == -1) {
				msg.arg2 = -2;
			}
		}
		
		RequestService2.getInstance().sendMessage(msg);
	}

}
