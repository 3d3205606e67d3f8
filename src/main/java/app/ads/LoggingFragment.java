package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class LoggingFragment extends SherlockFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onAttach(" + (activity == null ? "null" : activity.getClass().getSimpleName()) + ")");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onCreate()");
	}
	@Override
	public void onStart() {
		super.onStart();
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onStart()");
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onSaveInstanceState()");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onActivityCreated(" + (savedInstanceState == null ? "" : PhoneUtils.bundleToString(savedInstanceState)) + ")");
	}
	@Override
	public void onResume() {
		super.onResume();
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onResume()");
	}
	@Override
	public void onPause() {
		super.onPause();
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onPause()");
	}
	@Override
	public void onStop() {
		super.onStop();
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onStop()");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		FileLogger.getInstance().info(getClass().getSimpleName() + ".onDestroy()");
	}

    /**
     * Handler that passes messages to the callback only while the parent
     * fragment is added; otherwise they go to the fallback callback, if set.
     * 
     * */
    public static class FragmentHandler extends Handler {
        
        //=========================== VARIABLES ======================================
        
        private Callback callback;
        private SherlockFragment fragment;
        private Callback fallbackCallback;
        
        //=========================== CONSTRUCTORS ===================================
        
        public FragmentHandler(final SherlockFragment parentFragment, final Handler.Callback callback) {
            this(parentFragment, callback, null);
        } 
        
        public FragmentHandler(final SherlockFragment parentFragment, final Handler.Callback callback, Handler.Callback fallbackCallback) {
            Assertions.assertTrue(BuildFlags.DEBUG && parentFragment != null, "parentFragment should be not null");
            this.fragment = parentFragment;
            this.callback = callback;
            this.fallbackCallback = fallbackCallback;
        }
        
        //=========================== HANDLER ========================================
        
        @Override
        public final void handleMessage(final Message msg) {
            Assertions.assertTrue(BuildFlags.DEBUG && fragment != null, "Parent fragment is null");
            if (fragment != null && fragment.isAdded()) { // is it safe to call handler
                Preconditions.check(BuildFlags.DEBUG && callback != null, "Callback is null");
                callback.handleMessage(msg);
            } else {
                if (fallbackCallback != null) {
                    fallbackCallback.handleMessage(msg);
                }
            }
        }
    } 

}
