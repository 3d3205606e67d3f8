/*
 * Keeps one shared manager for the Facebook session: login and logout, restoring and saving the
 * active session, and starting the "me" and friends Graph requests. Session state changes reach
 * SessionCallback, which posts code 2130 to RequestService2. Results of MeRequest,
 * ProfilePictureRequest and FriendsRequest return as codes 2131, 2132 and 2133 through
 * onRequestCompleted. The user's own picture URL is downloaded and uploaded. Each friend matching
 * a local contact without a picture gets a download saved to that contact. friendsRequested and
 * friendCount, guarded by lock, block a new friends request while that batch is pending.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.facebook.FacebookHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper for the Facebook session and Graph API requests.
 */
public class FacebookManager implements RequestListener2 {

	public static final List<String> PUBLIC_PROFILE_PERMISSIONS = Arrays.asList("public_profile");
	
	/**
	 * Created lazily by getInstance; constructing it registers the listener for the three result
	 * codes.
	 */
	public static FacebookManager instance;

	//
	// Fields
	//

	/** The status callback. */
	private SessionCallback statusCallback;
	
	/**
	 * True from requestFriends until the friends result reports an error, no matches, or the
	 * pending count reaches 0.
	 */
	private boolean friendsRequested;
	/**
	 * Friend picture downloads still pending in the current batch.
	 */
	private int friendCount;
	private Object lock = new Object();
		
	//
	// Constructors
	//
	
	public FacebookManager() {
		// Registered at the lowest possible priority, Integer.MIN_VALUE, for the three result
		// codes this class handles.
		RequestService2.getInstance().addListenerWithPriority(2131, this, Integer.MIN_VALUE);
		RequestService2.getInstance().addListenerWithPriority(2132, this, Integer.MIN_VALUE);		
		RequestService2.getInstance().addListenerWithPriority(2133, this, Integer.MIN_VALUE);
	}
	
	/**
	 * Gets the single instance of FacebookManager.
	 * 
	 * @return single instance of FacebookManager
	 */
	public final static FacebookManager getInstance() {
		// The first call creates the instance, and the constructor registers its listeners; later
		// calls return the same object.
		if (FacebookManager.instance == null) {
			final FacebookManager m = new FacebookManager();
			FacebookManager.instance = m;
		}
		return FacebookManager.instance;
	}

	//
	// Interfaces and inner classes
	//
	
	/**
	 * Reports session openings and closings.
	 */
	class SessionCallback implements Session.StatusCallback {

		private Object extra;
		
		public SessionCallback(Object extra) {
			this.extra = extra;
		}
		
		/* (non-Javadoc)
		 * @see com.facebook.Session.StatusCallback#call(com.facebook.Session, com.facebook.SessionState, java.lang.Exception)
		 */
		@Override
		public void call(Session session, SessionState state, Exception e) {
            // An opened session reports login with the stored extra. Only CLOSED_LOGIN_FAILED and
            // CLOSED report logout; other states such as opening send nothing.
            if (session != null) {
                if (session.isOpened()) {
                	notifyLoggedIn(extra);
                } else if (session.getState() == SessionState.CLOSED_LOGIN_FAILED ||
                		session.getState() == SessionState.CLOSED){
                	notifyLoggedOut();
                }
            }
		}
	}
	
	
	//
	// Public Methods
	//

	public void login(Activity activity) {
		loginWithCallback(activity, null);
	}
	
	public void loginWithCallback(Activity activity, Object extra) {
        Session session = Session.getActiveSession();
        
        // The callback is replaced on each call, so the extra from the latest login is reported
        // when the session opens; an already open session reports at once instead.
        statusCallback = new SessionCallback(extra);

        if (session != null && session.isOpened()) {
        	if (session.isOpened()) {
        		notifyLoggedIn(extra);
        	}
        } else {
            openActiveSession(activity, extra);
        }
	}
	
	public void restoreSession(Activity activity, Bundle savedInstanceState) {
		//Facebook
		Session session = Session.getActiveSession();
		// An existing active session is left alone. Otherwise it is restored from saved state when
		// there is one, or else a new unopened session is used, so an active session exists
		// afterwards for the calls that read it.
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
			}

			if (session == null) {
				session = new Session(activity);
			}
			Session.setActiveSession(session);
		}
	}
	
	public void addStatusCallback() {
        // Needs an active session, as restoreSession ensures; a null active session would throw
        // here.
        Session.getActiveSession().addCallback(statusCallback);
	}

	public void removeStatusCallback() {
		Session.getActiveSession().removeCallback(statusCallback);
	}

	public void saveSession(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	public boolean onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only the SDK's default authorize code goes to the session; false tells the caller the
		// result belongs to someone else.
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onRequestCompleted(Task2 task, Message msg) {
		switch (msg.what) {
			case 2131: {
				// A failed "me" request just stops. On success obj holds the picture URL,
				// downloaded with contactId 0 to mark it as the user's own picture.
				if (MessageCodes.isErrorMessage(msg)) {
					return;
				}
				
				String url = (String)msg.obj;
				new ProfilePictureRequest(url, 0).start();
				break;
			}
			case 2132: {
				if (MessageCodes.isErrorMessage(msg)) {
					decrementPending();
					return;
				}
				
				ProfilePictureRequest.PictureResult result = (ProfilePictureRequest.PictureResult)msg.obj;
				
				// contactId 0 or less marks the own picture, uploaded as compressed JPEG. A
				// positive id is a friend's picture: it is counted off the pending total and saved
				// to that contact.
				if (result.getContactId() <= 0) {
					byte[] bytes = result.getImageBytes();
					ProfileImageUploadRequest r = 
							new ProfileImageUploadRequest("image/jpeg", bytes);
					r.setCompressed(true);
					r.start();
				} else {
					//should be called only for friend pictures
					decrementPending();
					PhoneUtils.savePicture(result.getContactId(), result.getImageBytes());
				}
				break;
			}
			case 2133: {
				if (MessageCodes.isErrorMessage(msg)) {
					// On error the flag is cleared so requestFriends may run again.
					synchronized (lock) {
						friendsRequested = false;
					}
					return;
				}
				
				List<GraphUser> list = (List<GraphUser>)msg.obj;
				if (list == null) {
					break;
				}
				
				Cursor friends = null;
				List<ProfilePictureRequest> requests = new ArrayList<ProfilePictureRequest>();
				try {
					friends = ContactDatabase.queryAllContactsOrdered();
					
					// Every friend is compared against every contact row, so n friends and m
					// contacts cost n times m checks. Columns 0, 1 and 2 are read as id, name and
					// picture. A friend matches any contact whose name equals theirs ignoring case
					// and whose picture is empty, so two such contacts give two downloads.
					for (GraphUser friend : list) {
						FileLogger.getInstance().info("FacebookManager: friend name = " + friend.getName());
						if (friends.moveToFirst()) {
							do {
								String name = friends.getString(1);
								String picture = friends.getString(2);
								if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(friend.getName()) && 
									TextUtils.isEmpty(picture)) {
									//download profile picture
									FileLogger.getInstance().info("FacebookManager: downloading picture for " + name);
									String url = FacebookHelper.getFacebookProfilePicUrl(friend.getId(), false);
									long contactId = friends.getLong(0);
									requests.add(new ProfilePictureRequest(url, contactId));
								}
							} while (friends.moveToNext());
						}
					}
				} finally {
					// The cursor is closed even when the query or a comparison throws.
					DbUtils2.closeQuietly(friends);
				}
				
				FileLogger.getInstance().info("FacebookManager: friends found: " + requests.size());
				synchronized (lock) {
					// The count is set before any download starts, so each 2132 completion
					// decrements a total already in place. With zero matches the batch ends at
					// once.
					friendCount = requests.size();
					if (friendCount == 0) {
						friendsRequested = false;
					}
				}
				
				for (ProfilePictureRequest profilePictureRequest : requests) {
					profilePictureRequest.start();
				}
				
				break;
			}
		}
	}

	private void decrementPending() {
		synchronized (lock) {
			// Counts down only while a batch is active. Reaching 0 ends it so requestFriends can
			// proceed; with 3 matches, completions take friendCount from 3 to 2, 1, 0.
			if (friendsRequested) {
				--friendCount;
			}
			
			if (friendCount == 0) {
				friendsRequested = false;
			}
		}
		
	}

	public boolean requestFriends() {
		synchronized (lock) {
			// Check and set happen under the lock, so one concurrent caller wins; the request
			// itself starts outside the lock.
			if (friendsRequested) {
				return false;
			}
			
			friendsRequested = true;
		}
				
		Session session = Session.getActiveSession();
		FriendsRequest request = new FriendsRequest(session);
		request.start();
		
		return true;
	}
	
	public void requestMe() {
	    Session session = Session.getActiveSession();
		MeRequest request = new MeRequest(session);
		request.start();
	}

	//
	// Private methods
	//

	private void openActiveSession(Activity activity, Object extra) {
		Session.openActiveSession(activity, true, statusCallback);
	}

	private void notifyLoggedIn(Object extra) {
		Message msg = Message.obtain();
		msg.what = 2130;
		msg.obj = extra;
		RequestService2.getInstance().sendMessage(msg);
	}
	
	private void notifyLoggedOut() {
		Message msg = Message.obtain();
		msg.what = 2130;
		// Login and logout share code 2130. Logout sets arg1 to -1, while login leaves arg1 at 0
		// from obtain and carries extra in obj.
		msg.arg1 = -1;
		RequestService2.getInstance().sendMessage(msg);
	}

	public void requestAgeAndGender(Context context, Request.Callback callback) {
		Session session = Session.getActiveSession();
		
		Bundle params = new Bundle();
		// Asks Graph only for the age_range and gender fields of "me"; the caller's callback
		// receives the response.
		params.putString("fields", "age_range,gender");
		
		Request request = new Request(session, "me", params, 
				HttpMethod.GET, callback);
		request.executeAsync();
	}
	
	public void logout() {
		Session session = Session.getActiveSession();
		
		// With no active session a new one is made active on the application context and cleared,
		// so no token information remains either way.
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		}
		else {
		    session = new Session(TFApplication.getInstance2().getApplicationContext());
		    Session.setActiveSession(session);
		    session.closeAndClearTokenInformation();
		}
	}
	
}
