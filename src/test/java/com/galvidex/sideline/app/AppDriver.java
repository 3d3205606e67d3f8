package com.galvidex.sideline.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.AssignNumber;
import com.galvidex.sideline.activities.CreateAccount;
import com.galvidex.sideline.activities.Login;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.TFSplash;
import com.galvidex.sideline.activities.Welcome;
import com.galvidex.stubserver.StubServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.DeviceSettings2;

/**
 * Runs the app from its start, as a phone does, for Robolectric tests (the Application is the
 * manifest's, created by Robolectric before the test; the app's statics live as long as the JVM,
 * so start the app once per test class: the pom gives each test class its own JVM).
 * {@link #start(Intent)} starts the server stand-ins (once per JVM, in this process, see
 * {@link #servers()}; or uses the ones at -Dapi_host=host:port), points the api_host setting at
 * them, grants the normal permissions the manifest declares and launches TFSplash.
 * {@link #waitFor(Class)} / {@link #waitUntil} let time pass (the main looper's clock follows the
 * real one, requests run on their own threads) while the app's started activities are run (results
 * handed back, finished ones retired) and its started services created once and given each start.
 * {@link #click}, {@link #type}, {@link #clickDialog}, {@link #back}, {@link #home} act as the user;
 * {@link #signUp}, {@link #takeFirstNumber}, {@link #logIn} take the usual ways in.
 * A crash on another thread fails the test instead of ending the JVM.
 */
public final class AppDriver {

    private static final String[] NORMAL_PERMISSIONS = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE", "android.permission.WAKE_LOCK",
            "android.permission.VIBRATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.DISABLE_KEYGUARD", "android.permission.GET_TASKS"};
    private static StubServers servers;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private boolean away;
    // any activity's shadow: the list of started activities it reads is the app's
    private ShadowActivity starts;
    private volatile Throwable crash;

    /** The backend and ad server stand-ins of this JVM. */
    public static synchronized StubServers servers() throws Exception {
        if (servers == null) {
            servers = StubServers.start();
        }
        return servers;
    }

    /** Starts the app from the launcher. */
    public static AppDriver start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the app with the given intent sent to TFSplash (a notification, a tel: link, ...). */
    public static AppDriver start(Intent intent) throws Exception {
        AppDriver driver = new AppDriver();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> driver.crash = e);
        shadowOf(driver.app).grantPermissions(NORMAL_PERMISSIONS);
        String host = System.getProperty("api_host");
        DeviceSettings2.getInstance().setApiHost(host != null ? host : servers().host());
        driver.launch(intent.setClass(driver.app, TFSplash.class));
        return driver;
    }

    /**
     * From Welcome, signs up through the app's own screens as the user would (CreateAccount, the
     * terms dialog) and lands on AssignNumber; the username is also the first name.
     */
    public AssignNumber signUp(String username, String password) throws Exception {
        waitFor(Welcome.class);
        click(R.id.sign_up_button);
        waitFor(CreateAccount.class);
        type(R.id.et_username, username);
        type(R.id.et_password, password);
        type(R.id.et_first_name, username);
        type(R.id.et_last_name, "Test");
        type(R.id.et_email, username + "@mail.example");
        type(R.id.et_age, "30");
        click(R.id.rb_gender_female);
        click(R.id.button_create_account);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return waitFor(AssignNumber.class);
    }

    /** On AssignNumber after signUp: takes the first number offered near the user; ends on the inbox. */
    public String takeFirstNumber() throws Exception {
        String number = pickFirstNumber();
        waitFor(Recents.class);
        return number;
    }

    /** On AssignNumber after its intro: confirms the first number offered near the user, which the app then assigns. */
    public String pickFirstNumber() throws Exception {
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ListView numbers = (ListView) find(R.id.lv_numbers);
        waitUntil("numbers", () -> numbers.getCount() > 0);
        numbers.performItemClick(null, 0, 0);
        click(R.id.btn_assign);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return (String) numbers.getItemAtPosition(0);
    }

    /**
     * From Welcome, logs in on Login as an account the backend stand-in holds (made with
     * servers().backend.createAccount); the caller waits for the screen it expects.
     */
    public void logIn(String username, String password) throws Exception {
        waitFor(Welcome.class);
        click(R.id.login_button);
        waitFor(Login.class);
        type(R.id.et_username, username);
        type(R.id.et_password, password);
        click(R.id.btn_login);
    }

    /**
     * The user pulls the inbox down, and again each time its spinner has gone (the pull's fetch has
     * ended), until the condition holds.
     */
    public void pullInboxUntil(String what, Callable<Boolean> condition) throws Exception {
        Recents inbox = waitFor(Recents.class);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) inbox.findViewById(R.id.swipe_refresh);
        waitUntil(what, () -> {
            if (condition.call()) {
                return true;
            }
            if (!layout.isRefreshing()) {
                pull(layout);
            }
            return false;
        });
    }

    /** A finger drags the view down from its top by half the screen. */
    public void pull(View view) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, top = 10, bottom = app.getResources().getDisplayMetrics().heightPixels / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, bottom, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, bottom, 0));
        step(0);
    }

    /** The home key: the app goes to the background (its top screen is paused and stopped). */
    public void home() throws Exception {
        stack.get(stack.size() - 1).pause().stop();
        away = true;
        step(0);
    }

    /** The home key, then the app's icon: the app leaves the foreground and comes back. */
    public void homeAndBack() throws Exception {
        home();
        relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Lets time pass (up to 20 s) until the condition holds. */
    public void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what + ", the app shows " + describe());
            }
            step(20);
        }
    }

    /**
     * Sends the intent to TFSplash again, as a later launch does; while the app is in the
     * background (home()), the launcher's intent only brings it back.
     */
    public void relaunch(Intent intent) throws Exception {
        if (away && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            away = false;
            stack.get(stack.size() - 1).restart().resume();
            step(0);
        } else {
            launch(intent.setClass(app, TFSplash.class));
        }
    }

    /** The screen on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Waits up to 20 s for the given screen to be on top, printing it when it is. */
    public <T extends Activity> T waitFor(Class<T> screen) throws Exception {
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(top()));
        System.out.println("screen: " + describe());
        return screen.cast(top());
    }

    /** Lets the given time pass. */
    public void pass(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            step(20);
        }
    }

    public void click(int id) throws Exception {
        find(id).performClick();
        step(0);
    }

    /** The back key. */
    public void back() throws Exception {
        top().onBackPressed();
        step(0);
    }

    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the last alert dialog. */
    public void clickDialog(int which) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        step(0);
    }

    /** The message of the last alert dialog, if it is showing over the top screen. */
    public String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Context owner = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != top()) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == top() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** Intents the app started that name no class of the app (browser, mail, other apps' services). */
    public List<Intent> startedOutside() {
        return outside;
    }

    public View find(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError(describe() + " has no view " + app.getResources().getResourceEntryName(id));
        }
        return view;
    }

    /** The top screen's name and the texts it shows, and the message of a showing dialog. */
    public String describe() {
        if (top() == null) {
            return "no screen";
        }
        StringBuilder text = new StringBuilder(top().getClass().getSimpleName());
        texts(top().getWindow().getDecorView(), text);
        String dialog = dialogMessage();
        return dialog == null ? text.toString() : text + " | dialog: " + dialog;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void step(long millis) throws Exception {
        if (crash != null) {
            throw new AssertionError("the app crashed", crash);
        }
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Robolectric keeps each start twice (with and without its request code) and hands out the
        // latest first: take them all from one list, drop the other, start the oldest first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = starts.getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same starts
        }
        for (ShadowActivity.IntentForResult next : started) {
            if (next.intent.getComponent() == null) {
                outside.add(next.intent);
            } else {
                launch(next.intent, next.requestCode);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
        }
        retireFinished();
    }

    // A started service is created once and gets each start; stopService destroys it.
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void launch(Intent intent) throws Exception {
        launch(intent, -1);
        step(0);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == screen && !stack.get(i).get().isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.get(j).get().finish();
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        stack.get(i).newIntent(intent);
                        retireFinished();
                        return;
                    }
                    stack.get(i).get().finish();
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() || away ? null : stack.get(stack.size() - 1);
        away = false;
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        starts = shadowOf(controller.get());
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        if (below != null) {
            below.stop();
        }
    }

    // Finished screens go: the top one is paused, the one below it gets its result and comes back.
    private void retireFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            if (wasTop) {
                controller.pause();
                if (!stack.isEmpty() && !top().isFinishing()) {
                    ShadowActivity finished = shadowOf(controller.get());
                    if (requestCode >= 0) {
                        shadowOf(top()).receiveResult(controller.getIntent(), finished.getResultCode(), finished.getResultIntent());
                    }
                    stack.get(stack.size() - 1).restart().resume();
                }
                controller.stop();
            }
            controller.destroy();
        }
    }
}
