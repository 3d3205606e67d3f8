package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvidex.adlib.activities.ActivityWrapper;
import com.galvidex.sideline.R;
import com.galvidex.sideline.adlib.activities.NativeAdMediaPage;
import com.galvidex.sideline.adlib.app.AdlibApplication;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.ui.ConversationListView;
import com.galvidex.sideline.ui.GenderChooser;
import com.galvidex.sideline.ui.PTextView;
import com.galvidex.sideline.ui.callscreen.DialpadKey;
import com.galvidex.sideline.ui.conversation.ConversationVoicemailItem;
import com.galvidex.sideline.ui.registration.AdditionalRegistrationEditText;
import com.galvidex.stubserver.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.AbstractServiceHandler;
import app.ads.AccountManagerHolder;
import app.ads.AdPreferences;
import app.ads.PhoneUtils;

/**
 * Issue 13: every component the manifest declares is a class of the app, the manifest's entry
 * points reach TFSplash, and each screen opens with its layout the way the app opens it (clicks,
 * menus, the drawer, TFSplash's routing of a notification; screens that nothing in the first
 * commit starts, or only from content this walk has no way to make, get the intent their extras
 * imply).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest {

    private AppDriver app;

    @Test
    public void everyScreenOpensWithItsLayoutTheWayTheAppOpensIt() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo declared = pm.getPackageInfo("com.galvidex.sideline",
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        List<ComponentInfo> components = new ArrayList<>(Arrays.asList(declared.activities));
        components.addAll(Arrays.asList(declared.services));
        components.addAll(Arrays.asList(declared.receivers));
        for (ComponentInfo component : components) {
            Class.forName(component.name);
        }
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdlibApplication);
        for (Intent entry : new Intent[] {new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.NOTIFICATION_PREFERENCES"),
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:2125550199")), new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:2125550199")),
                new Intent(Intent.ACTION_SEND).setType("text/plain"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("sideline://www.app-links.example/?action=open"))}) {
            assertEquals(entry.toString(), TFSplash.class.getName(), pm.resolveActivity(entry.setPackage("com.galvidex.sideline"), 0).activityInfo.name);
        }

        // Signed out: Welcome; holding its picture opens support (SupportLogin, then Support, its
        // log row Logs, whose "view" button opens ViewLogs, the SendLogs of the first commit); in
        // fast-support mode (which AdsSupportScreen saves) Support lists Servers; Login; CreateAccount.
        app = AppDriver.start();
        shows(Welcome.class, R.id.welcome_screen_text_1, R.id.sign_up_button, R.id.login_button);
        assertTrue(app.find(R.id.welcome_screen_text_1) instanceof PTextView);
        touch(R.id.iv_welcome, MotionEvent.ACTION_DOWN);
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(listOf(shows(Support.class))).performItemClick(0);
        shows(Logs.class, R.id.ll_log_areas, R.id.btn_send_logs);
        app.click(R.id.btn_send_logs);
        app.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        shows(ViewLogs.class, R.id.logs_content, R.id.button_page_next);
        app.back();
        app.back();
        app.back();
        app.waitFor(Welcome.class);
        AdPreferences.getInstance().setFastSupportScreen(true);
        touch(R.id.iv_welcome, MotionEvent.ACTION_DOWN);
        shadowOf(listOf(shows(Support.class))).performItemClick(1);
        shows(Servers.class);
        app.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        app.back();
        AdPreferences.getInstance().setFastSupportScreen(false);
        app.waitFor(Welcome.class);
        app.click(R.id.login_button);
        shows(Login.class, R.id.et_username, R.id.et_password, R.id.btn_login);
        app.back();
        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(Welcome.class);
        app.click(R.id.sign_up_button);
        shows(CreateAccount.class, R.id.gender_chooser, R.id.button_create_account);
        assertTrue(app.find(R.id.gender_chooser) instanceof GenderChooser);
        app.back();
        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // Signed in: the inbox pulls a voicemail, a text and a branded message; its row opens the
        // conversation, whose text gets the new-message pop-up's intent (CallNotificationHelper);
        // a sampled call's survey opens when the app comes back; the banner's context names the
        // screen; the menu, TFSplash's routing of a notification and the drawer open the rest.
        app.signUp("walt", "secret1");
        String number = app.takeFirstNumber();
        Recents recents = shows(Recents.class, R.id.swipe_refresh, R.id.tv_empty);
        Backend backend = AppDriver.servers().backend;
        String userId = AbstractServiceHandler.getInstance().getConfig().getUserId();
        backend.leaveVoicemail(userId, "2125550199", 2);
        backend.postBranded(userId, "acme", "Hello from Acme");
        backend.sendText(backend.createAccount("bob", "secret1", "2125550199"), number, "Hi Walt");
        recents.onRefresh();
        ListView inbox = (ListView) app.find(R.id.lv_inbox);
        app.waitUntil("the inbox rows", () -> inbox.getAdapter().getCount() > 0);
        app.waitFor(InstantReply.class);
        app.back();
        inbox.performItemClick(null, 0, 0);
        shows(Conversation.class, R.id.messages, R.id.rl_navigation_layout);
        assertTrue(app.find(R.id.messages) instanceof ConversationListView);
        ListView messages = (ListView) app.find(R.id.messages);
        app.waitUntil("the voicemail and the text", () -> holds(messages, ConversationVoicemailItem.class) && messages.getCount() > 1);
        open(PhoneUtils.createConversationIntent().putExtra("conversation_id", messages.getItemIdAtPosition(messages.getCount() - 1)));
        shows(InstantReply.class, R.id.tv_name, R.id.et_reply, R.id.btn_send);
        app.back();
        app.back();
        AccountManagerHolder.getInstance4().setVoiceFeedbackShown(true);
        app.homeAndBack();
        shows(CallFeedback.class, R.id.lv_choices, R.id.btn_submit);
        app.back();
        ViewGroup ads = (ViewGroup) app.find(R.id.ad_container);
        app.waitUntil("the banner", () -> ads.getChildCount() > 0);
        assertEquals("Recents", ((ActivityWrapper) ads.getChildAt(0).getContext()).getScreenName());
        shadowOf(recents).clickMenuItem(2);
        shows(MassInvite.class, R.id.lv_contacts, R.id.et_search_contacts);
        app.back();
        app.relaunch(new Intent(Intent.ACTION_MAIN).putExtra("from_notification", true).putExtra("landing_screen", 4)
                .putExtra("key_thread_id", "acme").putExtra("key_title", "Acme"));
        BSMConversation brand = shows(BSMConversation.class);
        app.waitUntil("the branded message", () -> brand.listView.getChildCount() > 0);
        app.back();
        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.NOTIFICATION_PREFERENCES"));
        shows(Options.class, R.id.tv_ringtone, R.id.tv_text_tone, R.id.et_signature);
        app.back();
        app.click(R.id.favorites_button);
        shows(MainScreen.class, R.id.tab_pager);
        app.click(R.id.dialpad_button);
        shows(Dialpad.class, R.id.dialkey_one, R.id.tv_dialpad_call, R.id.tv_dialpad_text);
        assertTrue(app.find(R.id.dialkey_one) instanceof DialpadKey);
        dial(R.id.dialkey_star, R.id.dialkey_diez, R.id.dialkey_nine, R.id.dialkey_nine, R.id.dialkey_nine, R.id.dialkey_nine, R.id.dialkey_diez);
        app.click(R.id.tv_dialpad_call);
        shows(CallStatisticsActivity.class, R.id.tv_call_statistics);
        app.back();
        app.find(R.id.phone_number_clear).performLongClick();
        dial(R.id.dialkey_two, R.id.dialkey_one, R.id.dialkey_two, R.id.dialkey_five, R.id.dialkey_five, R.id.dialkey_five,
                R.id.dialkey_zero, R.id.dialkey_one, R.id.dialkey_nine, R.id.dialkey_eight);
        app.click(R.id.tv_dialpad_text);
        shows(Conversation.class, R.id.messages);

        // By intent: MediaViewer as a picture row's click starts it (ConversationFragment),
        // GroupDetails as a group conversation's header does; nothing starts NativeAdMediaPage,
        // AdditionalRegistration or RegisterMe (whose button opens ConfirmNumber).
        String host = "http://" + AppDriver.servers().host();
        open(new Intent(app.top(), MediaViewer.class).putExtra("media_url", host + "/ad/image.png").putExtra("server_external_id", "1"));
        shows(MediaViewer.class, R.id.iv_media);
        app.back();
        open(new Intent(app.top(), GroupDetails.class).putExtra("address_id", 1L).putExtra("display_name_or_address", "Team"));
        shows(GroupDetails.class, R.id.tv_name, R.id.lv_members);
        app.back();
        open(new Intent(app.top(), NativeAdMediaPage.class).putExtra("url", host + "/ad/video.mp4"));
        shows(NativeAdMediaPage.class);
        app.back();
        open(new Intent(app.top(), AdditionalRegistration.class));
        shows(AdditionalRegistration.class);
        app.waitUntil("the form", () -> holds(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                AdditionalRegistrationEditText.class));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        open(new Intent(app.top(), RegisterMe.class));
        shows(RegisterMe.class, R.id.et_phone_number, R.id.btn_register);
        app.type(R.id.et_phone_number, "2125550123");
        app.click(R.id.btn_register);
        shows(ConfirmNumber.class, R.id.tv_number, R.id.btn_cancel);
        app.click(R.id.btn_cancel);
        app.back();

        app.click(R.id.account_card_layout);
        shows(AccountInfo.class, R.id.et_first_name, R.id.tv_username, R.id.phone_number);
        app.click(R.id.btn_deactivate_account);
        app.waitFor(DeactivateAccountActivity.class);
        app.click(R.id.btn_deactivate_account);
        shows(ReasonsForLeavingActivity.class, R.id.lv_choices, R.id.btn_submit);
    }

    /** Waits for the screen, checks it stays up, is declared, and shows the given views. */
    private <T extends Activity> T shows(Class<T> screen, int... ids) throws Exception {
        T shown = app.waitFor(screen);
        app.pass(300);
        assertFalse(screen.getSimpleName() + " closed", shown.isFinishing());
        shown.getPackageManager().getActivityInfo(shown.getComponentName(), 0);
        for (int id : ids) {
            assertTrue(screen.getSimpleName() + " hides " + shown.getResources().getResourceEntryName(id), app.find(id).isShown());
        }
        return shown;
    }

    private void open(Intent intent) throws Exception {
        app.top().startActivity(intent);
        app.pass(100);
    }

    private void touch(int id, int... actions) throws Exception {
        for (int action : actions) {
            app.find(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        app.pass(100);
    }

    private void dial(int... keys) throws Exception {
        for (int key : keys) {
            touch(key, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        }
    }

    private static ListView listOf(Activity screen) {
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean holds(View view, Class<?> type) {
        boolean found = type.isInstance(view);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = holds(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}
