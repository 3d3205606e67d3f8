/*
 * Action-mode callback for multi-select on the mass invite screen. It inflates the invite menu
 * when the mode starts, sends the invites when the continue item is pressed, and on exit clears
 * the screen's mode reference and leaves selection mode.
 */
package app.ads;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.MassInvite;

public class MassInviteActionModeCallback implements ActionMode.Callback {
    final MassInvite invite;

    public MassInviteActionModeCallback(MassInvite invite) {
        this.invite = invite;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.cab_menu_mass_invite, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the framework the menu was not changed on prepare.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_continue:
                MassInvite.sendInvites(invite);
                return true;
        }

        // Any item other than continue is reported as not handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Cleared so the screen no longer holds the finished mode.
        invite.actionMode = null;
        MassInvite.setSelectionMode(invite, false);
    }
}
