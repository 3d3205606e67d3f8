package app.ads;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Dialpad;
import com.galvidex.sideline.activities.GetMinutes;
import com.galvidex.sideline.activities.MainScreen;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.voice.managers.VoiceManager;

public class MenuFragment extends LoggingFragment implements Handler.Callback, RequestListener2 {
    
    public enum MenuSection {
        INBOX, FAVORITIES, DIALPAD, GET_MINTUES;

        public static MenuSection fromOrdinal(int ordinal) {
            MenuSection[] values = values();
            for (MenuSection menuSection : values) {
                if(menuSection.ordinal() == ordinal) {
                    return menuSection;
                }
            }
            Preconditions.check(false, "Bad ordinal: " + ordinal);
            return null;
            }
    }
    
    private TextView inboxLabel;
    private Handler handler = new FragmentHandler(this, this);
    private UnreadCountTask unreadCountTask;
    private boolean reloadPending;
    
    //========== FRAGMENT ==========
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        LinearLayout menuView = (LinearLayout) inflater.inflate(R.layout.options_fragment_layout, container, false);
        setupButtons(menuView, MenuSection.fromOrdinal(getArguments().getInt("type")));
        
        registerForRequests();

        return menuView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestService2.getInstance().removeListenerEverywhere(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUnreadCount();
    }
    
    //========== LISTENERS ==========
    
    class MenuClickListener implements View.OnClickListener {
        private MenuClickListener() {}

        @Override
        public void onClick(View v) {
            
            switch (v.getId()) {
            case R.id.inbox_button: {
                Intent intent = new Intent(getActivity() , Recents.class);
                intent.putExtra("hide_slidig_menu", true);
                getActivity().startActivity(intent);
                break;
            }
                
            case R.id.favorites_button: {
                Intent intent = new Intent(getActivity(), MainScreen.class);
                intent.putExtra("hide_slidig_menu", true);
                getActivity().startActivity(intent);
                break;
            }
                
            case R.id.dialpad_button: {
                Intent intent = new Intent(getActivity(), Dialpad.class);
                startActivity(intent);
                break;
            }
                
            case R.id.get_minutes_button: {
                AnalyticsEvents.logMinutesLeft(VoiceManager.getInstance().getRemainingMinutes());
                AnalyticsEvents.logPurchaseSource("main menu");
                Intent minutesIntent = new Intent(getActivity(), GetMinutes.class);
                minutesIntent.putExtra("started_from_drawer", true);
                getActivity().startActivityForResult(minutesIntent, 1033);
                break;
            }
            default:
                Preconditions.check(false, "Unhandled case");
            }
        }
    }
    
    //========== INIT ==========
    
    private void setupButtons(View v, MenuSection section) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.account_card_content, new AccountCardFragment());
        ft.commit();
        
        inboxLabel = (TextView) v.findViewById(R.id.inbox_button);
        TextView favoritesLabel = (TextView) v.findViewById(R.id.favorites_button);
        TextView dialpadLabel = (TextView) v.findViewById(R.id.dialpad_button);
        TextView minutesLabel = (TextView) v.findViewById(R.id.get_minutes_button);
        
        inboxLabel.setSelected(section == MenuSection.INBOX);
        favoritesLabel.setSelected(section == MenuSection.FAVORITIES);
        dialpadLabel.setSelected(section == MenuSection.DIALPAD);
        minutesLabel.setSelected(section == MenuSection.GET_MINTUES);
        
        MenuClickListener clickListener = new MenuClickListener();
        
        inboxLabel.setOnClickListener(clickListener);
        favoritesLabel.setOnClickListener(clickListener);
        dialpadLabel.setOnClickListener(clickListener);
        minutesLabel.setOnClickListener(clickListener);
    }
    
    private void registerForRequests() {
        RequestService2.getInstance().addListenerWithPriority(3009, this, 0);
    }
    
    //========== LABEL OPERATIONS ==========
    
    private void loadUnreadCount() {
        if (unreadCountTask == null) {
            unreadCountTask = new UnreadCountTask();
            unreadCountTask.execute();
        } else {
            reloadPending = true;
        }
    }
    
    //========== RESULT HANDLING ==========
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        
        case 3009:
            if (isResumed()) {
                loadUnreadCount();
            }
            return true;
            
        default:
            return false;
        }
    }

    @Override
    public void onRequestCompleted(Task2 task, Message message) {
        handler.sendMessage(Message.obtain(message));
    }
    
    //========== COUNT TASK CALSS ==========
    
    class UnreadCountTask extends AsyncTask<Void, Void, Integer> {
        private UnreadCountTask() {}

        protected Integer doInBackground(Void... params) {
            return countUnread(params);
        }
        protected void onPostExecute(Integer result) {
            updateLabel(result);
        }
        protected Integer countUnread(Void... params) {
            int count = ContactDatabase.countAllConversationItems() + BrandStore.getUnreadCount();
            return count > 99 ? 99 : count;
        }
        protected void updateLabel(Integer result) {
            super.onPostExecute(result);
            Assertions.assertTrue(BuildFlags.DEBUG && result != null, " result is null !");
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (result > 0) {
                    inboxLabel.setText(getString(R.string.inbox_unread, result));
                } else {
                    inboxLabel.setText(getString(R.string.inbox));
                }
            }
            unreadCountTask = null;
            if (reloadPending) {
                reloadPending = false;
                loadUnreadCount();
            }
        }
    }

}
