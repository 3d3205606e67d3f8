/*
 * Application base that counts started activities, reported through its onActivity methods, to
 * detect when the whole app moves between foreground and background. On each such move it updates
 * dataManager, the AppUtils time marker and UserInteractionManager, then posts code 1024 or 1025
 * to RequestService2. It also keeps the last resumed ListenerActivity registered as
 * RequestService2's global listener. Subclasses supply setup, base URL, product name and
 * production flag.
 */
package com.galvidex.common.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.galvidex.common.activities.base.ListenerActivity;
import com.galvidex.common.activities.base.PingerActivity;

import java.util.logging.Level;

import app.ads.AppUtils;
import app.ads.CacheLookup;
import app.ads.FileLogger;
import app.ads.MessageCodes;
import app.ads.RequestService2;
import app.ads.UserInteractionManager;

public abstract class PingerApplication extends Application implements CacheLookup.RestrictorListener, CacheLookup.ReasonProvider {

    /**
     * Not assigned in this class, but both transition methods dereference it, so a subclass must
     * set it before the first activity starts.
     */
    protected CacheLookup dataManager;
    /**
     * Starts true so that the first started activity counts as entering the foreground.
     */
    private boolean inBackground = true;
    private PingerActivity currentActivity;
    private ListenerActivity listenerActivity;
    /**
     * Activities created and not yet destroyed.
     */
    private int activityCount;
    /**
     * Activities between onStart and onStop. Android starts the next activity before stopping the
     * previous one, so the count goes 1, 2, 1 during a switch and only reaches 0 when the app
     * leaves the screen.
     */
    private int startedActivityCount;

    /**
     * Set in onCreate, so getInstance() returns null before that.
     */
    protected static PingerApplication instance;

    public PingerApplication() {
        MessageCodes.initDescriptions();
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        
        // Assigned before setupApplication so that subclass setup code can already reach
        // getInstance().
        instance = this;
        
        // Application specific call
        setupApplication();
    }
    
    protected abstract void setupApplication();

    @Override
    public void onTerminate() {
        super.onTerminate();

        FileLogger.getInstance().log(Level.INFO, "Application terminated !!!");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        FileLogger.getInstance().log(Level.SEVERE, "Application low on memory !!!");
    }
    
    public abstract String getBaseUrl(); 
    public abstract String getProductName();
    public abstract boolean isProduction();
    
    public static PingerApplication getInstance() {
        return instance;
    }
    
    public void onActivityCreated(PingerActivity activity) {
    	activityCount++;
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onCreate");
    }
    
    public void onActivityNewIntent(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onNewIntent");
    }

    public void onActivityRestarted(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onRestart");
    }

    public void onActivityStarted(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onStart");
    	startedActivityCount++;

    	currentActivity = activity;

        // The flag makes onEnterForeground fire once per transition, not once per started
        // activity.
        if (inBackground == true) {
            inBackground = false;
            onEnterForeground();
        }
    }

    public void onActivityStopped(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onStop");
    	startedActivityCount--;

    	// The flag check stops a second background transition from firing unless a foreground
    	// transition came first.
    	if (startedActivityCount == 0 && inBackground == false) {
    		inBackground = true;
		    currentActivity = null;
    		onEnterBackground();
    	}
    }

    public void onActivityResumed(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onResume");
        if (activity instanceof ListenerActivity) {
            // The old listener is unregistered first, so at most one ListenerActivity is the
            // global listener.
            RequestService2.getInstance().removeListenerEntries(listenerActivity, false);
            listenerActivity = (ListenerActivity) activity;
            RequestService2.getInstance().addGlobalListener(listenerActivity);
        }
    }

    public void onActivityPaused(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onPause");
    }

    public void onActivityDestroyed(PingerActivity activity) {
    	activityCount--;
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onDestroy");
    }

    public void onActivityFinished(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onFinish");
        // The listener is only dropped here when the activity is not finishing and is the
        // registered one. Otherwise it stays until another ListenerActivity resumes.
        if(!activity.isFinishing()) {
            if(listenerActivity == activity) {
                RequestService2.getInstance().removeListenerEntries(listenerActivity, false);
                listenerActivity = null;
            }
        }
    }
    
    public void onActivityUserLeaveHint(PingerActivity activity) {
		FileLogger.getInstance().log(Level.INFO, activity.getClass().getSimpleName() + ".onUserLeaveHint");
    }
    
    /**
     * Returns a flag is application was sent into background.
     */
    @Deprecated
    public boolean isInBackground() {
    	return inBackground;
    }

    public void onEnterForeground() {
        // Foreground and background apply opposite steps to the same three objects and then post
        // their own code, 1024 here or 1025 below.
        dataManager.liftRestriction();
        AppUtils.setTimeMarker(false);
        UserInteractionManager.getInstance().enterForeground();

        Message m = Message.obtain();
        m.what = 1024;
        RequestService2.getInstance().sendMessageWithFlags(m, false, false);
    }

    public void onEnterBackground() {
        dataManager.moveToBackground2();
        AppUtils.setTimeMarker(true);
        UserInteractionManager.getInstance().enterBackground();

        Message m = Message.obtain();
        m.what = 1025;
        RequestService2.getInstance().sendMessageWithFlags(m, false, false);
    }

    public void ignoreListener() {
        // Does nothing when no ListenerActivity is registered.
        if (listenerActivity != null) {
            listenerActivity.ignoreMOS();
        }
    }

    /**
     * Returns the version code of the Application
     * @return Version code integer
     */
    public int getVersionCode() {
        // Returned as -1 when the package lookup throws.
        int versionCode = -1;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Returns the version name of the Application
     * @return Version name string
     */
    public String getVersionName() {
        // Returned as "unknown" when the package lookup throws.
        String versionName = "unknown";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public ListenerActivity getListenerActivity() {
        return listenerActivity;
    }
}
