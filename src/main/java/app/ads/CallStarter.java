/*
 * Decides whether a call to a contact address may proceed, and either hands the address to the
 * CallDispatcher or shows a dialog explaining why not. startCall may first check the recipient's
 * network through request 2145, resuming in onRequestCompleted. placeCall then checks emergency
 * numbers, the first-PSTN-call invite, connectivity, softphone readiness, carrier blocking, native
 * calls and an ongoing call, in that order. The first-off-net flag is cleared by whichever path
 * sees it first, and once cleared neither path reacts to it. The context is cast to TFActivity for
 * every dialog.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.GetMinutes;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.PTAPICallBase;

import java.util.List;

public class CallStarter implements RequestListener2 {

    /**
     * Receives the address only when every check in placeCall passes.
     */
    private CallDispatcher dispatcher;
    private Context context;

    // when set, an ongoing call with another number shows the PSTN warning instead of dispatching
    private boolean allowInvite;

    public CallStarter(Context ctx, CallDispatcher dispatcher, boolean allowInvite) {
        this.context = ctx;
        this.dispatcher = dispatcher;
        this.allowInvite = allowInvite;
    }

    /**
     * When the first-off-net flag is set and the address is not PSTN, the flag is cleared
     * regardless of price. If calls cost something, a network check is started and the flow
     * resumes in onRequestCompleted; otherwise the call goes straight to placeCall.
     */
    public void startCall(ContactAddress address) {
        if (AccountManagerHolder.getInstance4().isFirstOffNetCall() && !address.shouldUsePstn()) {
            AccountManagerHolder.getInstance4().setFirstOffNetCall(false);
            if (TextFreeService.getInstance().getPrice() > 0) {
                //register as request listener
                RequestService2.getInstance().addListener(2145, CallStarter.this);
                //check recipient's network status
                (new CheckPingerNetworkRequest(address.getAddress())).start();
            } else placeCall(address);
        } else placeCall(address);
    }

    private void placeCall(ContactAddress address) {
        // Emergency numbers are never dispatched from here; a dialog for the address is shown
        // instead.
        if (PhoneUtils.isEmergencyNumber(address.getAddress())) {
            showAddressDialog(address.getAddress());
        } else {
            // The first PSTN call with a nonzero price shows the invite dialog. Its Call button
            // re-enters placeCall with the flag now cleared, so the checks below then run.
            if (AccountManagerHolder.getInstance4().isFirstOffNetCall() && address.shouldUsePstn()) {
                AccountManagerHolder.getInstance4().setFirstOffNetCall(false);
                if (TextFreeService.getInstance().getPrice() > 0) {
                    showOffnetInviteDialog(address);
                    return;
                }
            }

            // The order sets which dialog wins: with no network, the no-connection dialog shows
            // even if the softphone is also missing. Only the no-network case is also recorded and
            // flushed to analytics.
            if (!AppUtils.isAnyNetworkConnected()) {
                FlurryManager2.getInstance().recordParameterAndFlush("Make Call (attempt or connected)", "error or connected", "NO INTERNET", true);
                showNoConnectionDialog();
            } else if (!VoiceManager.getInstance().isConnectionGood()) {
                showServerUnreachableDialog();
            } else if (VoiceManager.getInstance().getSoftphoneAsync() == null) {
                showVoiceNotReadyDialog();
            } else if (VoiceManager.getInstance().getSoftphoneAsync().isCarrierBlockingVoIP()) {
                showVoipBlockedDialog();
                PhoneUtils.trackEvent("VOIP Blocked", PhoneUtils.buildCallBlockedText(true), 1);
            } else if (VoiceManager.getInstance().getSoftphoneAsync().isNativeCallInProgress()) {
                showNativeCallInProgressDialog();
            } else if (allowInvite && VoiceManager.getInstance().isInCall() && !isSameNumber(address.getAddress())) {
                AppUtils.showDialog(context, R.string.error_native_call_in_progress);
            } else {
                dispatcher.dispatch(address);
            }
        }
    }

    /**
     * Returns true when there is no active call, so the check in placeCall does not block.
     * Otherwise it compares the numbers with PhoneUtils.numbersMatch.
     */
    private boolean isSameNumber(String number) {
        PTAPICallBase currentCall = VoiceManager.getInstance().getActiveCall();
        if (currentCall != null){
            return PhoneUtils.numbersMatch(number, currentCall.getPhoneAddress().getNumber());
        }
        return true;
    }

    private void showNativeCallInProgressDialog() {
        DialogFragment dialog = DialogHelper.createDialog(context.getString(R.string.error_native_call_in_progress), null);
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(), dialog, "native_call_in_progress");
    }

    /**
     * Shows the emergency-call dialog for the raw address, with no fragment tag.
     */
    private void showAddressDialog(String address) {
        DialogHelper.MessageDialog dialog =  EmergencyCallDialog.newInstance(context, address);
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(), dialog, null);
    }

    private void showVoipBlockedDialog() {
        DialogFragment dialog = DialogHelper.createDialog(String.format(context.getString(R.string.error_voip_blocked), PhoneUtils.getCarrierName()), null);
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(), dialog, "voip_blocked_dialog");
    }

    private void showVoiceNotReadyDialog() {
        DialogFragment dialog = DialogHelper.createDialog(context.getString(R.string.message_voice_not_ready), context.getString(R.string.message_voice_not_ready_title));
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(), dialog, "voice_not_ready_dialog");
    }

    private void showServerUnreachableDialog() {
        // The dialog variant depends on whether any network is connected at that moment.
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(),
                DialogHelper.NoConnectionDialog.createConnectionDialog(AppUtils.isAnyNetworkConnected()), "server_unreachable_dialog");
    }

    private void showNoConnectionDialog() {
        DialogFragment dialog = DialogHelper.createDialog(context.getString(R.string.error_no_network), null);
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(), dialog, "no_connection_dialog");
    }

    /**
     * The message includes the brand name. Its buttons are Get Minutes (positive), Call (negative)
     * and Invite (neutral, present only on non-SL builds; see createInviteDialog).
     */
    private void showOffnetInviteDialog(ContactAddress address) {
        OffnetInviteDialog dialog = createInviteDialog(
                context.getString(R.string.non_sym_first_time_offnet_call, context.getString(R.string.brand_name)),
                context.getString(R.string.menu_item_get_minutes),
                context.getString(R.string.call_button_text),
                context.getString(R.string.button_invite),
                address
        );
        DialogHelper.showDialog(((TFActivity) context).getSupportFragmentManager(), dialog, null);
    }

    @SuppressLint("ValidFragment")
    class OffnetInviteDialog extends DialogHelper.MessageDialog {
        private OffnetInviteDialog() {}

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);
            Preconditions.check(BuildFlags.DEBUG && getArguments().containsKey("contact_address_id"), "Contact address id is missing!!!");
            ContactAddress address = (ContactAddress) getArguments().getSerializable("contact_address_id");
            Preconditions.check(BuildFlags.DEBUG && address != null, "Contact address should not be null");

            switch (which) {
                // Opens GetMinutes without the purchase list and logs the purchase source as
                // "other".
                case DialogInterface.BUTTON_POSITIVE:
                    AnalyticsEvents.logPurchaseSource("other");
                    Intent intent = new Intent(getActivity(), GetMinutes.class);
                    intent.putExtra("show_purchase_list", false);
                    startActivity(intent);
                    break;

                // On non-SL builds, opens Conversation in invite mode with the address details,
                // clears activities above it, and finishes the current activity.
                case DialogInterface.BUTTON_NEUTRAL:
                    if (BuildSkuManager.getInstance().getBuildSku() != BuildSkuManager.BuildSku.SL) {
                        Intent conversationIntent = new Intent(getActivity(), Conversation.class);
                        conversationIntent.putExtra("sending_invite", true);
                        conversationIntent.putExtra("address_id", address.getId());
                        conversationIntent.putExtra("address", address.getAddress());
                        conversationIntent.putExtra("address_type", address.getAddressType());
                        conversationIntent.putExtra("address_label", address.getAddressLabel());
                        conversationIntent.putExtra("custom_address_label", address.getCustomAddressLabel());
                        conversationIntent.putExtra("display_name_or_address", address.getDisplayNameOrAddress());
                        conversationIntent.putExtra("contact_or_group_picture_url", address.getPictureUrl());
                        conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(conversationIntent);
                        getActivity().finish();
                    }
                    break;

                // Places the call anyway. The first-off-net flag was already cleared, so the
                // invite dialog does not reappear.
                case DialogInterface.BUTTON_NEGATIVE:
                    placeCall(address);
                    break;

                default:
                    //ignore
            }
        }
    }

    /**
     * Builds the argument bundle that MessageDialog reads: no title, icon id -1, and the address
     * stored under "contact_address_id". On SL builds the neutral text is left out, so only two
     * buttons appear.
     */
    private OffnetInviteDialog createInviteDialog(CharSequence message, CharSequence positiveText, CharSequence negativeText, CharSequence neutralText, ContactAddress address) {
        Bundle arguments = new Bundle();

        arguments.putCharSequence("message", message);
        arguments.putCharSequence("title", null);
        arguments.putInt("iconId", -1);
        arguments.putCharSequence("positiveButtonText", positiveText);
        if (BuildSkuManager.getInstance().getBuildSku() != BuildSkuManager.BuildSku.SL) { // in the case of SL there is no option to invite the contact
            arguments.putCharSequence("neutralButtonText", neutralText);
        }
        arguments.putCharSequence("negativeButtonText", negativeText);
        arguments.putSerializable("contact_address_id", address);

        OffnetInviteDialog dialog = new OffnetInviteDialog();
        dialog.setArguments(arguments);
        return dialog;
    }


    @Override
    public void onRequestCompleted(Task2 request, Message msg) {
        switch (msg.what) {
            case 2145:
                RequestService2.getInstance().removeListener(2145, CallStarter.this);
                ContactAddress address = null;
                List<CheckPingerNetworkRequest.CheckedPingerAddress> addresses = (List<CheckPingerNetworkRequest.CheckedPingerAddress>) msg.obj;

                //new request with one number => result list has exactly one element
                if (addresses.size() == 1) {
                    CheckPingerNetworkRequest.CheckedPingerAddress resultAddress = addresses.get(0);
                    address = new ContactAddress(resultAddress.getAddress(), resultAddress.getFullName(), resultAddress.getPictureUrl(), resultAddress.getStatus());
                }

                Preconditions.check(BuildFlags.DEBUG && address != null, "Contact address should not be null");
                if (PhoneUtils.isEmergencyNumber(address.getAddress()))
                    showAddressDialog(address.getAddress());
                else
                    placeCall(address);
                break;
        }
    }

    /**
     * Supplied by the creator to actually start a call once every check passes.
     */
    public interface CallDispatcher {
        void dispatch(ContactAddress address);
    }
}
