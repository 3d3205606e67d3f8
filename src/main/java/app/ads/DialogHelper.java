package app.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvidex.sideline.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Helper class for creating dialogs.
 */
public class DialogHelper {

    /**
     * Interface with common events for dialogs.
     */
    public interface DialogListener {
        /**
         * Called after clicking one of the dialog buttons
         *
         * @param which  {@link android.content.DialogInterface} button id
         * @param dialog {@link app.ads.DialogHelper.BaseDialogFragment} instance
         */
        public void onDialogButtonClick(int which, DialogFragment dialog);

        /**
         * Called when the dialog is cancelled, either by pressing the back button or anywhere outside
         *
         * @param dialog {@link app.ads.DialogHelper.BaseDialogFragment} instance
         */
        public void onCancel(DialogFragment dialog);

        /**
         * Called after the dialog is dismissed
         *
         * @param dialog {@link app.ads.DialogHelper.BaseDialogFragment} instance
         */
        public void onDismiss(DialogFragment dialog);
    }

    /**
     * Base class implementation of {@link android.support.v4.app.DialogFragment}
     * Automatically passes on dialog events to registered listeners
     */
    public abstract static class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        /**
         * Filled in onAttach. Every button click, cancel and dismiss is passed to all entries in
         * the order they were added. onAttach clears the list before filling it.
         */
        private List<DialogListener> listeners = new ArrayList<DialogListener>();

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The arguments are stored under "savedArguments" so that getSavedArguments can
            // rebuild the dialog with the same values after the fragment is recreated.
            outState.putBundle("savedArguments", getArguments());
        }

        /**
         * Uses the bundle stored by onSaveInstanceState when the saved state has that key.
         * Otherwise it falls back to the fragment arguments, which are null if setArguments was
         * never called.
         */
        protected Bundle getSavedArguments(Bundle savedInstanceState) {
            if (savedInstanceState != null && savedInstanceState.containsKey("savedArguments")) {
                return savedInstanceState.getBundle("savedArguments");
            } else {
                return getArguments();
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            listeners.clear();
            // The activity is registered before any fragment, so it hears each event first.
            if (activity instanceof DialogHelper.DialogListener) {
                listeners.add((DialogHelper.DialogListener) activity);
            }
            if (activity instanceof SherlockFragmentActivity) {
                // Every DialogListener fragment in the activity's support manager is registered,
                // not only the one that opened the dialog. Null entries fail the instanceof check.
                // Hosts other than SherlockFragmentActivity get no fragment listeners.
                for (Fragment fragment : ((SherlockFragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof DialogHelper.DialogListener) {
                        listeners.add((DialogHelper.DialogListener) fragment);
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
         */
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The button id is forwarded unchanged, for example DialogInterface.BUTTON_POSITIVE.
            if (listeners != null) {
                for (DialogListener listener : listeners) {
                    listener.onDialogButtonClick(which, this);
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.DialogFragment#onDismiss(android.content.DialogInterface)
         */
        @Override
        public void onDismiss(final DialogInterface dialog) {
            // The superclass runs first so DialogFragment finishes its own dismissal before
            // listeners react.
            super.onDismiss(dialog);
            if (listeners != null) {
                for (DialogListener listener : listeners) {
                    listener.onDismiss(this);
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
         */
        @Override
        public void onCancel(final DialogInterface dialog) {
            // A cancel also dismisses the dialog, so listeners normally get onDismiss right after
            // onCancel.
            super.onCancel(dialog);
            if (listeners != null) {
                for (DialogListener listener : listeners) {
                    listener.onCancel(this);
                }
            }
        }
    }

    /**
     * Implementation of {@link DialogHelper.BaseDialogFragment} for simple message dialogs
     */
    public static class MessageDialog extends BaseDialogFragment {

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return buildDialog(savedInstanceState);
        }

        /**
         * Packs every option into the argument bundle so it survives recreation. A null text is
         * stored as null and buildDialog treats it as absent. An icon of -1 means no icon.
         */
        private static DialogFragment createFragment(final CharSequence message, 
                final CharSequence title, final int icon, final CharSequence positiveButtonText, 
                final CharSequence negativeButtonText, final CharSequence neutralButtonText, 
                final boolean cancelable) {
            Bundle args = new Bundle();
            args.putCharSequence("message", message);
            args.putCharSequence("title", title);
            args.putInt("iconId", icon);
            args.putCharSequence("positiveButtonText", positiveButtonText);
            args.putCharSequence("negativeButtonText", negativeButtonText);
            args.putCharSequence("neutralButtonText", neutralButtonText);
            args.putBoolean("cancelable", cancelable);

            MessageDialog fragment = new MessageDialog();
            fragment.setArguments(args);
            fragment.setCancelable(false); // set this to false, as we handle cancelable in buildDialog
            return fragment;
        }

        /**
         * Builds the dialog to be used when the Fragment is instantiated.
         *
         * @param savedInstanceState saved fragment state, if existing
         * @return the fully built dialog
         */
        public AlertDialog buildDialog(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restored values take priority. On first creation these are the arguments from
            // createFragment.
            Bundle arguments = getSavedArguments(savedInstanceState);
            // Callers pass -1 for no icon. Any other value, including 0 from a missing key, is
            // passed to setIcon.
            final int iconId = arguments.getInt("iconId");
            final CharSequence positiveButtonText = arguments.getCharSequence("positiveButtonText");
            final CharSequence negativeButtonText = arguments.getCharSequence("negativeButtonText");
            final CharSequence neutralButtonText = arguments.getCharSequence("neutralButtonText");

            // A positive button is always shown. A null or empty text falls back to
            // R.string.button_ok. All buttons call this fragment's onClick, which notifies the
            // listeners.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(arguments.getCharSequence("title"))
                    .setMessage(arguments.getCharSequence("message"))
                    .setPositiveButton(TextUtils.isEmpty(positiveButtonText)
                                ? getActivity().getString(R.string.button_ok)
                                : positiveButtonText, this);
            
            if (iconId != -1) {
                builder.setIcon(iconId);
            }
            // The negative and neutral buttons appear only when their text is non-empty.
            if (!TextUtils.isEmpty(negativeButtonText)) {
                builder.setNegativeButton(negativeButtonText, this);
            }
            if (!TextUtils.isEmpty(neutralButtonText)) {
                builder.setNeutralButton(neutralButtonText, this);
            }
            
            // The flag is read from the stored arguments on every rebuild, so a recreated dialog
            // keeps the same cancel behavior.
            this.setCancelable(arguments.getBoolean("cancelable"));
            
            return builder.create();
        }

        @Override
        public void onStart(){
            super.onStart();
            // After super.onStart the dialog has been shown, so its message view can be found. The
            // null check covers dialogs without that view.
            TextView textView = (TextView) getDialog().findViewById(android.R.id.message);
            if (textView != null) {
                // This is needed for the HTML link in NoConnectionDialog's message to respond to
                // taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance()); // make text links clickable
            }
        }
    }

    /**
     * Implementation of {@link DialogHelper.BaseDialogFragment}
     * for simple indefinite progress dialogs
     */
    public static final class ProgressDialogFragment extends BaseDialogFragment {

        /*
         * (non-Javadoc)
         * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return buildDialog(savedInstanceState);
        }

        /**
         * Unlike MessageDialog.createFragment, this does not force cancelable to false first.
         * buildDialog applies the stored flag either way.
         */
        private static DialogFragment createFragment(final CharSequence message, final boolean cancelable) {
            Bundle args = new Bundle();
            args.putCharSequence("message", message);
            args.putBoolean("cancelable", cancelable);

            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Builds the dialog to be used when the Fragment is instantiated.
         *
         * @param savedInstanceState saved fragment state, if existing
         * @return the fully built dialog
         */
        public ProgressDialog buildDialog(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = getSavedArguments(savedInstanceState);

            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(arguments.getCharSequence("message"));
            // The flag is set on the fragment, and DialogFragment applies it to the dialog it
            // shows.
            this.setCancelable(arguments.getBoolean("cancelable"));

            return dialog;
        }
    }

    /**
     * Implementation of {@link DialogHelper.MessageDialog} for connectivity issues
     */
    public static class NoConnectionDialog extends MessageDialog {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return buildDialog(savedInstanceState);
        }

        /**
         * Creates a {@link DialogHelper.MessageDialog} instance, used to indicate connectivity issues
         *
         * @param hasDataConnection true in case the data connection is present,
         *  but the server does not respond
         *
         * @return a message dialog with the correct connection message
         */
        public static DialogFragment createConnectionDialog(boolean hasDataConnection) {
            // Only "hasDataConnection" is stored. None of MessageDialog's keys exist here, so
            // buildDialog must not defer to MessageDialog.buildDialog. setCancelable is never
            // called, so the fragment keeps its default cancelable state.
            Bundle args = new Bundle();
            args.putBoolean("hasDataConnection", hasDataConnection);
            NoConnectionDialog dialog = new NoConnectionDialog();
            dialog.setArguments(args);
            return dialog;
        }
        /**
         * Builds the dialog to be used when the Fragment is instantiated.
         * 
         * @param savedInstanceState saved fragment state, if existing 
         * @return the fully built dialog
         */
        @Override
        public AlertDialog buildDialog(final Bundle savedInstanceState) {
            // This builds its own dialog from the single flag instead of calling
            // super.buildDialog.
            super.onCreate(savedInstanceState);

            Bundle arguments = getSavedArguments(savedInstanceState);
            final boolean hasDataConnection = arguments.getBoolean("hasDataConnection");

            CharSequence title = null;
            CharSequence message = null;
            // true means the network is up but the server does not answer: a title plus an HTML
            // message with a help link. false means there is no network: a message only, with no
            // title.
            if (hasDataConnection) {
                final String serverServerUrl = AppUtils.getNetworkErrorHelpUrl();
                title = getActivity().getString(R.string.title_server_unreachable);
                // The help URL is supplied as both format arguments of the string. Html.fromHtml
                // turns it into a link that the inherited onStart makes clickable.
                message = Html.fromHtml(getActivity().getString(R.string.error_server_unreachable_new,
                        serverServerUrl, serverServerUrl));
            } else {
                message = getActivity().getString(R.string.error_no_network);
            }

            // The title is null in the no-network case, so no title is shown. There is only an OK
            // button.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.button_ok, this).create();
        }
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     *
     * @param context context for resolving string IDs
     * @param message message string ID
     * @param title title string ID, or -1 for no title
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final Context context, final int message, final int title) {
        // A title of -1 means no title. The message must be a valid string resource ID. The icon
        // defaults to -1.
        return createDialog(context.getString(message), (title == -1) ? null : context.getString(title),
                -1); // default icon
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     *
     * @param message message CharSequence
     * @param title title CharSequence
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title) {
        // Each shorter overload fills the gaps and ends at the seven-argument createDialog. For
        // example, createDialog("Hi", null) gives no icon, an OK button only, and a cancelable
        // dialog.
        return createDialog(message, title, -1); // default icon
    }
    
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, boolean cancelable) {
        return createDialog(message, title, -1, cancelable); // default icon
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     * 
     * @param message message CharSequence
     * @param title title CharSequence
     * @param icon icon resource ID
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, final int icon) {
        return createDialog(message, title, icon, null);
    }
    
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, final int icon, final boolean cancelable) {
        return createDialog(message, title, icon, null, cancelable);
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     *
     * @param message message CharSequence
     * @param title title CharSequence
     * @param positiveButtonText positive button text CharSequence
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title,
           final int icon, final CharSequence positiveButtonText) {
        return createDialog(message, title, icon, positiveButtonText, null);
    }
    
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title,
            final int icon, final CharSequence positiveButtonText, boolean cancelable) {
        return createDialog(message, title, icon, positiveButtonText, null, cancelable);
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     *
     * @param message message CharSequence
     * @param title title CharSequence
     * @param icon icon resource ID
     * @param positiveButtonText positive button text CharSequence
     * @param negativeButtonText negative button text CharSequence
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, 
            final int icon, final CharSequence positiveButtonText, final CharSequence negativeButtonText) {
        return createDialog(message, title, icon, positiveButtonText, negativeButtonText, null);
    }
    
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, 
            final int icon, final CharSequence positiveButtonText, final CharSequence negativeButtonText, 
            boolean cancelable) {
        return createDialog(message, title, icon, positiveButtonText, negativeButtonText, null, cancelable);
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     *
     * @param message message CharSequence
     * @param title title CharSequence
     * @param icon icon resource ID
     * @param positiveButtonText positive button text CharSequence
     * @param negativeButtonText negative button text CharSequence
     * @param neutralButtonText neutral button text CharSequence
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, 
            final int icon, final CharSequence positiveButtonText, final CharSequence negativeButtonText, 
            final CharSequence neutralButtonText) {
        // Overloads that omit cancelable get true.
        return createDialog(message, title, icon, positiveButtonText, negativeButtonText, neutralButtonText, true);
    }

    /**
     * Creates a {@link DialogFragment} with the given parameters
     *
     * @param message message CharSequence
     * @param title title CharSequence
     * @param positiveButtonText positive button text CharSequence
     * @param negativeButtonText negative button text CharSequence
     * @param neutralButtonText neutral button text CharSequence
     * @param cancelable true if dialog should be cancelable, otherwise false
     * @return {@link DialogHelper.MessageDialog} the built dialog
     * @see android.support.v4.app.DialogFragment#setArguments(Bundle)
     */
    public static DialogFragment createDialog(final CharSequence message, final CharSequence title, final int icon, 
            final CharSequence positiveButtonText, final CharSequence negativeButtonText, 
            final CharSequence neutralButtonText, boolean cancelable) {
        return MessageDialog.createFragment(message, title, icon, positiveButtonText, 
                negativeButtonText, neutralButtonText, cancelable);
    }

    /**
     * Creates an indeterminate loading dialog
     * 
     * @param context context for resolving string IDs
     * @return ProgressDialog
     */
    public static DialogFragment createLoadingDialog(final Context context) {
        // Loading dialogs are not cancelable unless asked for.
        return createLoadingDialog(context, false);
    }
    
    /**
     * Creates an indeterminate loading dialog
     * 
     * @param context context for resolving string IDs
     * @param cancelable true if dialog should be cancelable, otherwise false
     * @return ProgressDialog
     */
    public static DialogFragment createLoadingDialog(final Context context, boolean cancelable) {
        return createProgressDialog(context.getString(R.string.loading), cancelable);
    }

    /**
     * Creates an indeterminate loading dialog
     * 
     * @param context context for resolving string IDs
     * @return ProgressDialog
     */
    public static DialogFragment createProgressDialog(final Context context, final int message) {
        return createProgressDialog(context.getString(message), false);
    }
    
    /**
     * Creates an indeterminate loading dialog
     * 
     * @param message progress dialog message
     * @return ProgressDialog
     */
    public static DialogFragment createProgressDialog(final String message) {
        return createProgressDialog(message, false);
    }
    
    /**
     * Creates an indeterminate progress dialog
     * 
     * @param message Progress dialog message
     * @param cancelable true if the progress dialog should be cancelable, otherwise false
     * @return the progress dialog fragment
     */
    public static DialogFragment createProgressDialog(final String message, final boolean cancelable) {
        return ProgressDialogFragment.createFragment(message, cancelable);
    }

    /**
     * Removes a dialog from the FM's list
     *
     * @param fragmentmanager shall be the FM of the calling fragment/activity
     * @param tag             tag of the dialog to be removed
     */
    public static void removeDialog(final FragmentManager fragmentmanager, final String tag) {
        if (fragmentmanager == null) {
            FileLogger.getInstance().log(Level.SEVERE, "Fragment manager is null when calling "
                    + "removeDialog, doing nothing");
            return;
        }

        // The transaction is begun every time but committed only when a fragment is actually
        // removed.
        final FragmentTransaction ft = fragmentmanager.beginTransaction();
        final Fragment fragment = fragmentmanager.findFragmentByTag(tag);

        // Fragments that are detached, have no activity, or whose activity is finishing are left
        // alone.
        if (fragment != null && !fragment.isDetached() && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()) {
            ft.remove(fragment);
            // Allowing state loss means this does not throw after onSaveInstanceState. The removal
            // can then be lost if state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Dismisses a dialog from the FM's list
     *
     * @param fragmentmanager shall be the FM of the calling fragment/activity
     * @param tag             tag of the dialog to be dismissed
     */
    public static void dismissDialog(final FragmentManager fragmentmanager, final String tag) {
        if (fragmentmanager == null) {
            FileLogger.getInstance().log(Level.SEVERE, "Fragment manager is null when calling "
                    + "dismissDialog, doing nothing");
            return;
        }

        final Fragment fragment = fragmentmanager.findFragmentByTag(tag);

        // Only a DialogFragment is dismissed. Another kind of fragment with the same tag is left
        // in place.
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Shows a dialog. Any previous dialog with the same tag is removed before re-showing
     * The Fragment Manager shall be the correct one for the Context where this fragment is added.
     *
     * <p>Important: this is meant to be used with DialogFragments ONLY, not regular Fragments</p>
     *
     * @param fragmentmanager shall be the FM of the calling fragment/activity
     * @param dialog the newly created DialogFragment instance
     * @param tag    CharSequence that unique identifies the dialog
     */
    public static DialogFragment showDialog(final FragmentManager fragmentmanager,
            final DialogFragment dialog, final String tag) {
        // Returns the dialog unshown, so callers always get the instance back.
        if (fragmentmanager == null) {
            FileLogger.getInstance().log(Level.SEVERE, "Fragment manager is null when calling "
                    + "showDialog, doing nothing");
            return dialog;
        }

        // first remove any previous occurrence of the same dialog
        // it will only be removed if it is does exist in the frag. manager,
        // so there is nothing dangerous here
        removeDialog(fragmentmanager, tag);

        // This is committed after removeDialog's transaction, so any removal runs before the add.
        final FragmentTransaction ft = fragmentmanager.beginTransaction();

        // to display a dialog, it must be added to the FM
        // it will be displayed upon commitAllowingStateLoss
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();

        return dialog;
    }
}
