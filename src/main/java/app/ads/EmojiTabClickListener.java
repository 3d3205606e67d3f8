package app.ads;

import android.view.View;

class EmojiTabClickListener implements View.OnClickListener {
	final EmojiKeyboardFragment fragment;
	final int tabIndex;
	
	EmojiTabClickListener(EmojiKeyboardFragment fragment, int index) {
		this.fragment = fragment;
		this.tabIndex = index;
	}

	@Override
	public void onClick(View v) {
		fragment.emojiPager.setCurrentItem(tabIndex);
	}
	
}
