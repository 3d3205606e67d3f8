package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.CallScreen;
import com.galvidex.sideline.ui.callscreen.AnswerDeclineView;

/**
 * Phone's incoming call screen.
 */
public class IncomingCallFragment extends LoggingFragment {
	private AnswerDeclineView.CallActionListener callActionListener;
	private AnswerDeclineView answerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callActionListener = (CallScreen) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentLayout = inflater.inflate(R.layout.incoming_call_layout, container, false);
		return contentLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		answerView = (AnswerDeclineView) view.findViewById(R.id.answer_view);
		answerView.setCallActionListener(callActionListener);

		if (getArguments() == null || !getArguments().getBoolean("not_initialized")) {
			view.findViewById(R.id.incoming_screen_progressbar).setVisibility(View.GONE);
			answerView.setVisibility(View.VISIBLE);
		}
	}

	public void setCallActionListener(AnswerDeclineView.CallActionListener callActionListener) {
		this.callActionListener = callActionListener;
		if (answerView != null)
			answerView.setCallActionListener(callActionListener);
	}
}
