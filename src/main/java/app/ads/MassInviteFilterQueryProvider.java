/*
 * Filter provider that answers each filter query with a contact database cursor for the typed text
 * as an address.
 */
package app.ads;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

import com.galvidex.sideline.activities.MassInvite;

public class MassInviteFilterQueryProvider implements FilterQueryProvider {
    final MassInvite invite;

    public MassInviteFilterQueryProvider(MassInvite invite) {
        this.invite = invite;
    }

    @Override
    public Cursor runQuery(CharSequence charSequence) {
        // toString is called on the constraint, so a null constraint throws here.
        return ContactDatabase.queryByAddress(charSequence.toString());
    }
}
