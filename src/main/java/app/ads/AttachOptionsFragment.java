/*
 * Shows the message composer's emoji, gallery and camera buttons as a fragment that hides and
 * shows itself in answer to a toggle message. The compose side reaches it through onMessage with a
 * callback. That callback is kept as responseListener and later gets visibility changes, emoji
 * requests and picked or captured picture paths. Gallery picks return through onActivityResult
 * with code 1016 and are resolved by PickImageTask. Camera captures return with code 1017 and
 * report capturePath, which survives recreation through the saved instance state.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvidex.sideline.R;

public class AttachOptionsFragment extends LoggingFragment implements MessageComposeFragment.MediaActionListener {
	
	//
	// Fields
	//
	
	String capturePath;
	
	/**
	 * Visibility read on the last switch to landscape; decides whether the options come back in
	 * portrait.
	 */
	private boolean wasVisible;
	/**
	 * Package-visible so PickImageTask can deliver the picked path; null until onMessage or
	 * onActivityCreated sets it.
	 */
	ActionCallback responseListener;

	/** Flag representing if the contact in question is a group */
	private boolean groupChat;
	
	//
	// Fragment lifecycle
	//
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		LinearLayout attachOptionsView = (LinearLayout)inflater.inflate(R.layout.attach_options_layout, container, false);
		
		bindButtons(attachOptionsView);
		
		return attachOptionsView;
	}
	
	//
	// User Interface Events
	//
	
    private void bindButtons(final View attachOptionsView) {	    
    	final OptionClickListener clickListener = new OptionClickListener();

    	attachOptionsView.findViewById(R.id.emoji_button).setOnClickListener(clickListener);
    	attachOptionsView.findViewById(R.id.gallery_button).setOnClickListener(clickListener);
    	attachOptionsView.findViewById(R.id.camera_button).setOnClickListener(clickListener);
    }

    
	//
	// Custom Events
	//
	
	@Override
	public void onMessage(final MessageAction message, final ActionCallback actionCallback, final Object extra) {
	    switch (message) {
	        case TOOGLE_OPTIONS: {
	            // A visible fragment gets hidden; a hidden one keeps the caller's callback and is
	            // shown. The callback then hears the new state, the opposite of the value read
	            // here. extra must be a non-null Boolean, or unboxing throws.
	            final boolean visible = isVisible();
	            groupChat = (Boolean) extra;
	            
	            if (visible) {
	                setOptionsVisible(false);
	            } else {
	                responseListener = actionCallback;
	                setOptionsVisible(true);
	            }

	            actionCallback.onAction(MessageAction.VISIBILITY, !visible);
	            break;
	        }
	        
	        default: {
	            Assertions.check(false, "Unhandled message");
	            break;
	        }
	    }
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode)
		{
		    case 1016: {
		        // Only a successful pick carrying a content URI starts the task; a cancel or empty
		        // result reports nothing.
		        if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
		        	PhoneUtils.executeTask(new PickImageTask(this, data), new Void[0]);
		        }
			
				break;
			}
			
		    case 1017: {
		        // Only RESULT_OK reports the path. Clearing it afterwards means a later 1017
		        // result reports null instead of an old path.
		        if (resultCode == android.app.Activity.RESULT_OK) {
		        	Preconditions.check(BuildFlags.DEBUG && responseListener != null, "Response listener is null");
				
		        	responseListener.onAction(MessageAction.ATTACH_PICTURE, capturePath);
		        	capturePath = null;
		        }
			
		        break;
		    }		
				
		    default:
		        break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			// A recreated instance gets back the path the capture started with, so the 1017 result
			// can still report it.
			capturePath = savedInstanceState.containsKey("caputure_path") ?
					savedInstanceState.getString("caputure_path") :
					null;
		}
		
		// A new instance has no callback until onMessage runs, so it is looked up from the compose
		// fragment tagged "content_creation"; it stays null if that fragment is absent.
		if (responseListener == null) {
			responseListener = findResponseListener();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("caputure_path", capturePath);
	}
	
	//
	// Utilities
	//
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		boolean landscape = PhoneUtils.isLandscape(getActivity());
				
		// Turning to landscape hides visible options and tells the listener. Returning to portrait
		// reshows them only if they were visible at the last landscape switch, since wasVisible is
		// not reset after reshowing.
		if (landscape) {
			this.wasVisible = isVisible();
			
			if (wasVisible) {
				setOptionsVisible(false);				
				responseListener.onAction(MessageAction.VISIBILITY, false);
			}
		} else {
			if (wasVisible) {
				setOptionsVisible(true);
				responseListener.onAction(MessageAction.VISIBILITY, true);
			}
					
		}
	}
	
	
	//
	// Interfaces and inner classes
	//
	
	/**
	 * Handles clicks on the emoji, gallery and camera buttons.
	 */
	class OptionClickListener implements View.OnClickListener {

		private OptionClickListener() {
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@SuppressLint("InlinedApi")
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
				case R.id.gallery_button: { 
					if (groupChat) {
						showGroupNotSupported();
						return;
					}

					PhoneUtils.hideKeyboard(getActivity(), getView());

					final Intent openGalleryIntent = new Intent(Intent.ACTION_PICK,
			                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                openGalleryIntent.setType("image/*");

					// EXTRA_LOCAL_ONLY arrived in API level 11, hence the check; it asks the
					// picker for images already on the device.
					if (Build.VERSION.SDK_INT >= 11) {
						openGalleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true); 
					}

					// When nested, the parent fragment starts the picker, so the result with code
					// 1016 comes back through it; otherwise this fragment receives it directly.
					if (getParentFragment() != null) {
						getParentFragment()
								.startActivityForResult(openGalleryIntent, 1016);
	                } else {
	                    startActivityForResult(openGalleryIntent, 1016);
	                }

					break;
				}
				
				case R.id.camera_button: {
					// The button is disabled before the capture starts, so repeat taps return here
					// until it is enabled again; the view itself is handed to CameraCaptureTask.
					if (!view.isEnabled()) {
						return;
					}

					if (groupChat) {
						showGroupNotSupported();
						return;
					}

					view.setEnabled(false);
					// Set before the task starts so that onSaveInstanceState and the 1017 branch
					// of onActivityResult both see the path.
					capturePath = PhoneUtils.createCapturePath(getActivity());
					PhoneUtils.hideKeyboard(getActivity(), getView());

					PhoneUtils.executeTask(new CameraCaptureTask(AttachOptionsFragment.this, view), new Void[0]);
					break;
				}
				
				case R.id.emoji_button: {
					responseListener.onAction(MessageAction.SHOW_EMOJI, null);
					break;
				}
				
				default:
					Assertions.check(false, "Unhandled click");
					break;
			}
		}
	}
	
	//
	// Private methods
	//
	
	private void setOptionsVisible(final boolean visible) {
		// Works through the manager that owns this fragment. commitAllowingStateLoss lets the
		// change go through after state is saved, at the cost of losing it if the activity is
		// recreated.
		FragmentTransaction transaction = getChildManager().beginTransaction();

		if (visible) {
		    transaction.show(this);
		} else {
		    transaction.hide(this);
		}
		
		transaction.commitAllowingStateLoss();
	}

	/**
	 * A nested fragment belongs to its parent's child manager, a top-level one to the activity's
	 * support manager; the second case needs getActivity to be non-null.
	 */
	private FragmentManager getChildManager() {
		if (getParentFragment() != null) {
		    return getParentFragment().getChildFragmentManager();
		} 
		else {
		    return getActivity().getSupportFragmentManager();
		}
	}
	
	/**
	 * Finds the action callback of the message compose fragment, if it is attached.
	 */
	private ActionCallback findResponseListener() {
	    final FragmentManager fragmentManager = getChildManager();
        final MessageComposeFragment composeFragment = (MessageComposeFragment) fragmentManager
                    .findFragmentByTag("content_creation");
	    
        if (composeFragment != null) {
            return composeFragment.getActionCallback();
        }

	    
	    return null;
	}
	
    private void showGroupNotSupported() {
    	DialogHelper.createDialog(getString(R.string.group_photo_not_supported), null).show(getFragmentManager(), null);
    }

}
