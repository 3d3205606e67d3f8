/*
 * Action bar list-navigation listener that switches a conversation screen to the chosen entry. It
 * marks the item selected, refreshes the adapter, maps the position to an id through the
 * conversation's cursor, and then selects and opens that conversation.
 */
package app.ads;

import com.actionbarsherlock.app.ActionBar;
import com.galvidex.sideline.activities.Conversation;

public class ConversationNavigationListener implements ActionBar.OnNavigationListener {

    final Conversation conversation;

    public ConversationNavigationListener(Conversation conversation){
        this.conversation = conversation;
    }

    @Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId){
        conversation.getSupportActionBar().setSelectedNavigationItem(itemPosition);
        Conversation.getAdapter(conversation).notifyDataSetChanged();

        // The position indexes the conversation's cursor, so the navigation list and the cursor
        // must stay in the same order.
        long id = ContactCursorUtils.getIdAtPosition(itemPosition, Conversation.getCursor(conversation));
        Conversation.selectConversation(conversation, id);
        // Reuses the current selection's column and value; only the id changes.
        Conversation.openConversation(conversation, Conversation.getSelection(conversation).getColumn(), id, Conversation.getSelection(conversation).getValue());

        // Returning true marks the navigation event as handled.
        return true;
    }

}
