/*
 * Shows an account card with the profile name, formatted phone number, remaining-minute balance
 * and profile picture, and opens the account info screen when the card is tapped. onCreateView
 * binds the views and registers with RequestService2 for six message codes. It fills the card at
 * once only when TextFreeService has a session. Request results arrive in onRequestCompleted, are
 * copied and posted to uiHandler, and handleMessage then picks which parts to refresh by message
 * code. onDestroyView removes the listener from every code.
 */
package app.ads;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.AccountInfo;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.volley.PingerNetworkImageView;

public class AccountCardFragment extends LoggingFragment implements Handler.Callback, RequestListener2 {
	
	//
	// Fields
	//

	private TextView phoneNumberView;
	private TextView profileNameView;	
	private TextView balanceView;
	private CardClickListener cardClickListener;
	private PingerNetworkImageView picture;
	
	/**
	 * Built with this fragment as both owner and Handler.Callback; onRequestCompleted posts copies
	 * of request messages here, and handleMessage is where their codes are acted on.
	 */
	private Handler uiHandler = new FragmentHandler(this, this);
	
	//
	// Fragment lifecycle
	//
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// attachToRoot is false because the framework adds the returned view to container itself.
		LinearLayout accountCardView = (LinearLayout)inflater.inflate(R.layout.account_card, container, false);
		
		bindViews(accountCardView);
		registerForEvents();		
		
		// The first fill happens only with a session; otherwise the fields keep their layout
		// defaults until one of the registered messages arrives and handleMessage refreshes them.
		if (TextFreeService.getInstance().hasSession()) {	
			updateName();
			updateBalance();					
			updatePicture();
		}
				
		return accountCardView;
	}
	
	private void bindViews(final View accountCardView) {
		profileNameView = (TextView) accountCardView.findViewById(R.id.profile_name);
		phoneNumberView = (TextView) accountCardView.findViewById(R.id.phone_number);
		balanceView = (TextView) accountCardView.findViewById(R.id.balance);
		picture = (PingerNetworkImageView)accountCardView.findViewById(R.id.profile_picture);		

		// Caps the loaded picture at 100 dp per side, converted to pixels for the screen density;
		// the default image doubles as the error image, so a failed load shows the same
		// placeholder.
		final int size = AppUtils.dpToPx(100);
		picture.setMaxSize(size, size);
		picture.setDefaultImageResId(R.drawable.default_picture_big);
		picture.setErrorImageResId(R.drawable.default_picture_big);
		cardClickListener = new CardClickListener();
		
		final View disclosureView = accountCardView;
		// The listener sits on the root card view, whose id must be account_card_layout for
		// CardClickListener to open the account screen; any other id falls into the assertion
		// branch.
		disclosureView.setOnClickListener(cardClickListener);
	}
	
	private void registerForEvents() {
		// All six codes are registered with priority 0, and they are exactly the codes
		// handleMessage handles: 1020, 1021, 2083, 2097, 2099 and 2106.
		RequestService2.getInstance().addListenerWithPriority(2106, this, 0);
		
		RequestService2.getInstance().addListenerWithPriority(2097, this, 0);
		
		RequestService2.getInstance().addListenerWithPriority(2099, this, 0);

		RequestService2.getInstance().addListenerWithPriority(2083, this, 0);
		
		RequestService2.getInstance().addListenerWithPriority(1021, this, 0);
		RequestService2.getInstance().addListenerWithPriority(1020, this, 0);
	}
	
	
	/**
	 * Unregisters from events
	 */	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// One call undoes all six registrations from registerForEvents, so no refresh is requested
		// for views that no longer exist.
		RequestService2.getInstance().removeListenerEverywhere(this);
	}
	
	//
	// User Interface Events
	//	
	
	private void updateName() {
		
		TFProfile state = TextFreeService.getInstance().getState();		
		final String profileName = state.getDisplayName();
		
		// TextUtils.isEmpty treats null and "" alike. A present name is plain black text with no
		// click handler. An empty name shows the enter-name prompt, underlined and gray.
		if (!TextUtils.isEmpty(profileName)) {
			profileNameView.setText(profileName);
			profileNameView.setOnClickListener(null);		
			//hide underline
			profileNameView.setPaintFlags(profileNameView.getPaintFlags() &  (~Paint.UNDERLINE_TEXT_FLAG));
			profileNameView.setTextColor(Color.BLACK);
		} else {
			profileNameView.setText(getString(R.string.enter_name));
			//show underline
			profileNameView.setPaintFlags(profileNameView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
			profileNameView.setTextColor(getResources().getColor(R.color.gray_text_background));
		}

		final String phoneNumber = state.getPingerNumber();
		if (!TextUtils.isEmpty(phoneNumber)) {
			// Formatting runs in PhoneNumberTask off the UI thread; with no number the phone view
			// keeps whatever text it already had.
			PhoneUtils.executeTask(new PhoneNumberTask(state.getPingerNumber()), new Void[0]);
		}
	}

	private void updateBalance() {
		//balance
		int balance = VoiceManager.getInstance().getRemainingMinutes();

		// The singular string is used only for exactly 1 minute; 0, 2 or any other count uses the
		// plural form. The count is a format argument and the result is parsed as HTML, so the
		// strings may carry markup.
		final int resId = (balance != 1) ? R.string.balance : R.string.balance_one_minute;
		String balanceCaption = getResources().getString(resId, balance);
		balanceView.setText(Html.fromHtml(balanceCaption));
	}

	private void updatePicture() {
		TFProfile state = TextFreeService.getInstance().getState();	
		
		picture.setDefaultImageResId(R.drawable.default_picture_big);
		picture.setImageUrl(state.getProfilePicUrl());			
	}

	/* (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 1020 and 1021 refresh name, phone number and picture; 2083 only the picture; 2097,
		// 2099 and 2106 only the balance. Any other code returns false and is left unhandled.
		switch (msg.what) {
			case 1020:
			case 1021: {
				updateName();			
				updatePicture();
				return true;
			}

			case 2083: {
				updatePicture();
				return true;
			}

			case 2097: 
			case 2099:
			case 2106:
			{
				updateBalance();
				return true;
			}

		}

		return false;
	}
	
	//
	// Custom Events
	//
	
	@Override
	public void onRequestCompleted(Task2 task, Message msg) {
		// Message.obtain(msg) gives the handler its own Message with the same what, args and obj,
		// rather than reposting the instance the service passed in.
		Message m = Message.obtain(msg);
		uiHandler.sendMessage(m);
	}

	//
	// Interfaces and inner classes
	//
	
	/**
	 * Opens the account info screen when the card is clicked.
	 */
	class CardClickListener implements View.OnClickListener {

		private CardClickListener() {
		}
		
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(final View view) {
			// Only the card root is expected here, since bindViews attaches this listener to
			// nothing else.
			switch (view.getId()) {
				case R.id.account_card_layout: {
					startActivity(new Intent(getActivity(), AccountInfo.class));
					break;
				}
				default: {
					Assertions.check(false, "Unhandled case");
					
					break;
				}
			}
		}
	}
	
	class PhoneNumberTask extends AsyncTask<Void, Void, String> {

		private String phoneNumber;

		/**
		 * Runs from doInBackground on a worker thread; onPostExecute then hands the formatted text
		 * to showPhoneNumber on the UI thread.
		 */
		protected String loadPhoneNumber(final Void... params) {
			return PhoneUtils.formatPhoneNumber(phoneNumber);
		}
				
		protected void showPhoneNumber(final String result) {
			super.onPostExecute(result);			
			Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(result), " Phone number is empty !");
									
			// The task can finish after the user has left the screen, so the text is set only
			// while an activity is attached and not finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				phoneNumberView.setText(result);			
			}
		}

		protected String doInBackground(final Void... params) {
			return loadPhoneNumber(params);
		}
		
		protected void onPostExecute(final String result) {
			showPhoneNumber(result);
		}
		
		/**
		 * Instantiates a new phone number task.
		 * 
		 * @param phoneNumber the phone number
		 */
		public PhoneNumberTask(final String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}
}
