package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.sideline.R;

import java.util.Arrays;
import java.util.List;

public class EmojiKeyboardFragment extends LoggingFragment implements ViewPager.OnPageChangeListener, EmojiPickerListener, OnResultListener {

	public interface EmojiKeyboardListener {
		public void onEmojiClicked(Emoji emoji);
		public void onBackspaceClicked(View v);
		public void onKeyboardDestroyed();
	}

	private int selectedTab = -1;
	ViewPager emojiPager;
	private PagerAdapter pagerAdapter;
	private View[] tabViews;
	EmojiKeyboardListener listener;
	private Context context;
	private RecentEmojiStore recentStore;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout keyboard = (RelativeLayout) inflater.inflate(R.layout.emoji_keyboard_layout, container, false);
		setupViews(keyboard);
		return keyboard;
	}

	private View setupViews(View view) {
		context = getActivity();
		this.emojiPager = (ViewPager) view.findViewById(R.id.emojis_pager);
		
		this.emojiPager.setOnPageChangeListener(this);
		this.pagerAdapter = new EmojiPagerAdapter(Arrays.asList(
				new RecentEmojiPicker(context, null, null, this),
                new EmojiGridView(context, DefaultEmojis.SMILEYS, this, this),
                new EmojiGridView(context, AnimalEmojis.animals, this, this),
                new EmojiGridView(context, EmojiCodes.emojis, this, this),
                new EmojiGridView(context, EmojiPlaces.PLACES, this, this),
                new EmojiGridView(context, EmojiSymbols.SYMBOLS, this, this)
		));
		this.emojiPager.setAdapter(pagerAdapter);
		tabViews = new View[6];
		tabViews[0] = view.findViewById(R.id.emojis_tab_0_recents);
		tabViews[1] = view.findViewById(R.id.emojis_tab_1_people);
		tabViews[2] = view.findViewById(R.id.emojis_tab_2_nature);
		tabViews[3] = view.findViewById(R.id.emojis_tab_3_objects);
		tabViews[4] = view.findViewById(R.id.emojis_tab_4_cars);
		tabViews[5] = view.findViewById(R.id.emojis_tab_5_punctuation);
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(new EmojiTabClickListener(this, i));			
		}
		view.findViewById(R.id.emojis_backspace).setOnTouchListener(new RepeatingTouchListener(1000, 50,new BackspaceClickListener(this)));
		
		recentStore = RecentEmojiStore.getInstance(view.getContext());
		// Open the recents page only when there are recent emojis
		int selectInitialPosition = recentStore.size() == 0 ? 1 : 0;
		onPageSelected(selectInitialPosition);
		
		return view;
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (EmojiKeyboardListener) getParentFragment();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listener.onKeyboardDestroyed();
	}



	public static class RepeatingTouchListener implements View.OnTouchListener {
		
		Handler handler = new Handler();
		private Runnable repeatRunnable = new RepeatRunnable(this);
		private int initialDelay;
		final int repeatInterval;
		final View.OnClickListener clickListener;
		View pressedView;

		public RepeatingTouchListener(int initialDelay, int normalInterval, View.OnClickListener runnable) {
			if (runnable == null) {
				throw new IllegalArgumentException("null runnable");
			}
			if (initialDelay < 0 || normalInterval < 0) {
			    throw new IllegalArgumentException("negative interval");
			}

			this.initialDelay = initialDelay;
			this.repeatInterval = normalInterval;
			clickListener = runnable;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedView = v;
					pressedView.setBackgroundColor(v.getContext().getResources().getColor(R.color.emoji_gray_background));
					handler.removeCallbacks(repeatRunnable);
					handler.postAtTime(repeatRunnable, pressedView, SystemClock.uptimeMillis() + initialDelay);
					clickListener.onClick(v);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					handler.removeCallbacksAndMessages(pressedView);
					pressedView.setBackgroundColor(v.getContext().getResources().getColor(android.R.color.black));
					pressedView = null;
					return true;
			}

			return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		recentStore.saveRecents();
	}

	@Override
	public void onEmojiPicked(Context context, Emoji emoji) {
		EmojiPagerAdapter pagerAdapter = (EmojiPagerAdapter) emojiPager.getAdapter();
		pagerAdapter.getRecentsPage().onEmojiPicked(context, emoji);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if (selectedTab == position) {
			return;
		}
		
		if (selectedTab >= 0 && selectedTab < tabViews.length) {
			tabViews[selectedTab].setSelected(false);
		}
		tabViews[position].setSelected(true);
		selectedTab = position;
		emojiPager.setCurrentItem(position, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onResult(Emoji emoji) {
		if (listener != null) {
			emoji.setEmojiType(Emoji.EmojiType.getEmojiType(emojiPager.getCurrentItem()));
			listener.onEmojiClicked(emoji);
		}
	}

	static class EmojiPagerAdapter extends PagerAdapter {

		private List<EmojiGridView> pages;
		
		public RecentEmojiPicker getRecentsPage() {
			for (EmojiGridView page : pages) 
				if (page instanceof RecentEmojiPicker) 
					return (RecentEmojiPicker) page;
			return null;
		}

		public EmojiPagerAdapter(List<EmojiGridView> pages) {
			this.pages = pages;
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position).view;
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}
	}



}
