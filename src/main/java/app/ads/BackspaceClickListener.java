package app.ads;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {
	final EmojiKeyboardFragment fragment;
	
	BackspaceClickListener(EmojiKeyboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.listener != null) {
			fragment.listener.onBackspaceClicked(v);
		}
	}
	
}
