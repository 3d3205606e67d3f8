package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Pair;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.beans.ContactAddressAndName;
import com.galvidex.sideline.contacts.ContactsSyncService;
import com.galvidex.sideline.messages.PingerCommunicationsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's service object: holds the profile (TFProfile, stored in its own
 * preferences), reacts to the account requests through AbstractServiceHandler and starts the
 * syncs that depend on the session.
 */
public class TextFreeService extends AbstractServiceHandler<TFProfile> {

    private static TextFreeService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stateRetrieve = new StateRetrieveTask();
    private PowerManager.WakeLock wakeLock;
    private SyncServiceObserver contactsObserver;
    private boolean paused;
    private boolean ready;

    private TextFreeService(Context context) {
        super(context);
        registerListeners();
        RequestService2.getInstance().addListenerWithPriority(1047, this, -1);
        RequestService2.getInstance().addListener(2009, this);
        RequestService2.getInstance().addListener(2162, this);
        RequestService2.getInstance().addListener(2160, this);
        RequestService2.getInstance().addListener(2134, this);
        RequestService2.getInstance().addListener(2147, this);
        RequestService2.getInstance().addListener(2149, this);
    }

    /**
     * A registered account (1047) becomes the session: its user id (also the account id) and
     * token are stored before the screens see the result, and it is a new user, whom TFSplash
     * sends to AssignNumber until a number is assigned.
     */
    @Override
    public void onRequestCompleted(Task2 task, Message msg) {
        if (msg.what == 1047) {
            if (!MessageCodes.isErrorMessage(msg)) {
                RegisterRequest.RegisterResult result = (RegisterRequest.RegisterResult) msg.obj;
                getState().setAccountId(result.getName());
                getState().setSession(result.getName(), result.getToken());
                SharedPreferences.Editor editor = getPreferences().edit();
                getState().saveIdentity(editor);
                getState().saveToPreferences(editor);
                AppUtils.commitPreferences(editor);
                ContactDatabase.updateUserInfo("key_new_user", true, result.getName());
            }
            return;
        }
        if ((msg.what == 2134 || msg.what == 6137) && !MessageCodes.isErrorMessage(msg)) {
            // A start's marketing opening sequence (MosRequest, 6137 for a start without a
            // session): kept for the screens' MOS dialog; none held removes the stored one.
            MosStore.getInstance().saveWithFlag((HtmlAd) msg.obj, msg.what == 2134);
            return;
        }
        if (msg.what == 1040) {
            // A push (GCMReceiver's extras): counted for the GCM support screen; a brand message
            // is shown or fetched by ContactSyncRunnable, any other push fetches the inbox.
            AccountManagerHolder settings = AccountManagerHolder.getInstance4();
            synchronized (settings) {
                settings.setGcmCounter(settings.getGcmCounter() + 1);
            }
            settings.setLastReceivedGcm(System.currentTimeMillis());
            Bundle push = (Bundle) msg.obj;
            if (hasSession() && push.getString("bsmId") != null) {
                new Thread(new ContactSyncRunnable(this, push.getString("bsmId"), push.getString("bsmName"), push.getString("message"))).start();
            } else if (hasSession()) {
                PingerCommunicationsService.startGetCommunications(context, false);
            }
            // During a push self-test its push is tracked; any other push is noted in the test.
            PushTestRequest.PushTestState test = settings.getTestPushNotification();
            if (test != null && test.getTestId().equals(push.getString("testId"))) {
                trackPushTest(false);
            } else if (test != null) {
                test.setGotAnotherGCM(true);
                settings.setTestPushNotification(test);
            }
        } else if (msg.what == 2009) {
            // A number was blocked (ContactLoadTask): its address goes and the conversation
            // closes (2155); a failure reaches the conversation as a 2155 error.
            if (MessageCodes.isErrorMessage(msg)) {
                Message failed = Message.obtain(msg);
                failed.what = 2155;
                RequestService2.getInstance().sendMessage(failed);
            } else {
                new TrackingEventTask(this).execute(((BlockNumberRequest.BlockResult) msg.obj).getBlockedId());
            }
            return;
        } else if (msg.what == 2162 && !MessageCodes.isErrorMessage(msg)) {
            // The members a new group got (GroupCreateTask) join it in the database (3024).
            AddGroupMembersRequest.AddMembersResult added = (AddGroupMembersRequest.AddMembersResult) msg.obj;
            List<Pair<Long, Long>> members = new ArrayList<Pair<Long, Long>>();
            for (String address : added.getAddressesNotRemoved()) {
                members.add(Pair.create(added.getGroupId(), ContactDatabase.getIdByAddress(address)));
            }
            ContactDatabase.updateGroupMembers(members);
        } else if (msg.what == 2160 && !MessageCodes.isErrorMessage(msg)) {
            // The members of groups others made (asked for when their texts arrive) join them too.
            List<Pair<Long, Long>> members = new ArrayList<Pair<Long, Long>>();
            for (GetGroupMembersRequest.GroupMembers group : ((GetGroupMembersRequest.MembersResult) msg.obj).getGroups()) {
                for (ContactAddressAndName member : group.getMembers()) {
                    members.add(Pair.create(group.getGroupId(), ContactDatabase.getIdByAddressAndType(member.getAddress(), (byte) 1)));
                }
            }
            ContactDatabase.updateGroupMembers(members);
        } else if (msg.what == 2147) {
            // The server sends the test push: it is awaited until the test's timeout (then
            // AlarmReciever sends 2149). A refusal says when to ask again.
            if (msg.obj instanceof PushTestRequest.PushTestSchedule) {
                PushTestRequest.PushTestState test = ((PushTestRequest.PushTestSchedule) msg.obj).getState();
                AccountManagerHolder.getInstance4().setTestPushNotification(test);
                AlarmScheduler.schedule(context, "com.galvidex.textfree.TRACK_PUSH_NOTIFICATION", test.getStartTime() + test.getTimeout() * 1000L, 0);
            } else if (msg.obj instanceof Long && (Long) msg.obj > 0) {
                AlarmScheduler.schedule(context, "com.galvidex.textfree.GET_PUSH_NOTIFICATION", System.currentTimeMillis() + (Long) msg.obj, 0);
            }
        } else if (msg.what == 2149 && trackPushTest(true)) {
            // The test push did not come: push registration is renewed if it is old.
            PushRegistrar.getInstance().sendDefaultReminder();
        }
        super.onRequestCompleted(task, msg);
    }

    public static synchronized TextFreeService getInstance() {
        if (instance == null) {
            instance = new TextFreeService(PingerApplication.getInstance().getApplicationContext());
            setInstance(instance);
        }
        return instance;
    }

    /**
     * Loads the stored profile if it isn't loaded. With a session, the profile is then fetched
     * from the server a second later, unless unscheduleStateRetrieve comes first.
     */
    public synchronized void ensureState() {
        if (state == null) {
            state = new TFProfile();
            state.loadFromPreferences(getPreferences());
            if (hasSession()) {
                handler.postDelayed(stateRetrieve, 1000L);
            }
        }
    }

    public void unscheduleStateRetrieve() {
        handler.removeCallbacks(stateRetrieve);
    }

    public TFProfile getState() {
        ensureState();
        return state;
    }

    @Override
    public TFProfile getConfig() {
        return getState();
    }

    /**
     * The profile lives in the settings store of DeviceSettings2, which resetState clears on
     * logout.
     */
    @Override
    public SharedPreferences getPreferences() {
        return DeviceSettings2.getInstance().settingsPrefs;
    }

    /**
     * A new session (a username set or another account logged in) starts from an empty message
     * store.
     */
    @Override
    protected void clearData() {
        ContactDatabase.clearTable();
        // so the next fetches bring the whole history and the contacts' server info back
        AccountManagerHolder.getInstance4().setCommunicationsSince(-1);
        AccountManagerHolder.getInstance4().setContactsSince(-1);
    }

    /**
     * A session started (a sign-up or a login): its messages are fetched, and the phone's
     * contacts are imported and synced with the server.
     */
    @Override
    protected void onNotify(boolean sessionStarted) {
        super.onNotify(sessionStarted);
        PingerCommunicationsService.startBatchGetCommunications(context, false, true);
        startContactsSync();
    }

    /**
     * The connection managers pass the account of a switched device (a login) here: the stored
     * profile of an earlier or abandoned account is emptied and the state loaded anew with this
     * account and user id (saved by the refresh that follows); its profile is then fetched, as at
     * a start with a session.
     */
    @Override
    public void sendEvent(String accountId, String userId) {
        SharedPreferences.Editor editor = getPreferences().edit();
        new UserProfile() { }.saveToPreferences(editor);
        AppUtils.commitPreferences(editor);
        state = null;
        getState().setAccountId(accountId);
        getState().setSession(userId, null);
        editor = getPreferences().edit();
        getState().saveIdentity(editor);
        AppUtils.commitPreferences(editor);
        handler.postDelayed(stateRetrieve, 1000L);
    }

    @Override
    protected void handleError(String eventName) {
        PhoneUtils.trackEvent("Profile Error", eventName, 1);
    }

    /**
     * The highest point cost of a calling minute in the stored plan; 0 without a plan.
     */
    public int getPrice() {
        CommunicationCostsRequest.CommunicationCosts plan = AccountManagerHolder.getInstance4().getParsedCommunicationCosts();
        int price = 0;
        if (plan != null && plan.getCallingPointCosts() != null) {
            for (NameCount cost : plan.getCallingPointCosts()) {
                price = Math.max(price, cost.getCount());
            }
        }
        return price;
    }

    /**
     * An account registered on this device (it holds the registration's token) has its session
     * once it has its number; until then TFSplash routes it (AssignNumber for a new user).
     */
    @Override
    public boolean hasSession() {
        return super.hasSession() && (getState().isPingerNumberSet() || getState().getAuthToken() == null);
    }

    /**
     * A username set (a sign-up) or a login starts the session's data, before a number too.
     */
    @Override
    protected void notifyIfSession(boolean sessionStarted) {
        if (super.hasSession()) {
            onNotify(sessionStarted);
        }
    }

    public boolean needsPhoneNumber() {
        return hasSession() && !getState().isPingerNumberSet();
    }

    public void startSync() {
        PingerCommunicationsService.startGetCommunications(context, false);
        if (AccountManagerHolder.getInstance4().isGetTestPushNotification()) {
            // A new push registration is tested once: AlarmReciever asks the server for a test push.
            AccountManagerHolder.getInstance4().setGetTestPushNotification(false);
            AlarmScheduler.schedule(context, "com.galvidex.textfree.GET_PUSH_NOTIFICATION", System.currentTimeMillis(), 0);
        }
        startContactsSync();
        // and what was imported before the account had its number goes to the server
        ContactsSyncService.startSyncPost(context);
    }

    private void startContactsSync() {
        // The get goes first: its answer marks the contacts synced, which would undo the delete
        // marks that the native sync leaves for the post.
        ContactsSyncService.startSyncGet(context);
        ContactsSyncService.startNativeSync(context);
        if (contactsObserver == null) {
            // From now on the phone's contact changes are imported as they happen.
            contactsObserver = new SyncServiceObserver(context, handler, ContactsSyncService.class, "load_native_contact_addresses");
            context.getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactsObserver);
            context.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
                    new SyncServiceObserver(context, handler, ContactsSyncService.class, "load_native_contact_names_and_pictures"));
        }
    }

    /**
     * Sends the result of the stored push self-test, if one is running; true if it was.
     */
    private boolean trackPushTest(boolean timedOut) {
        PushTestRequest.PushTestState test = AccountManagerHolder.getInstance4().getTestPushNotification();
        if (test == null) {
            return false;
        }
        AccountManagerHolder.getInstance4().clearTestPushNotification();
        new PushTrackingRequest(new PushTrackingRequest.PushTrackingData(test.getTestId(), timedOut,
                (System.currentTimeMillis() - test.getStartTime()) / 1000d, test.isGotAnotherGCM())).start();
        return true;
    }

    /**
     * Registers for push again if no registration id is stored (PushRegistrar checks that).
     */
    public void checkGcmRegistration() {
        PushRegistrar.getInstance().register("messages");
    }

    /**
     * Keeps the CPU on for 10 seconds, long enough to post a notification and play its sound.
     */
    public synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:notification");
        }
        wakeLock.acquire(10000L);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    private class StateRetrieveTask implements Runnable {
        @Override
        public void run() {
            new MyProfileRequest2(getState()).start();
        }
    }
}
