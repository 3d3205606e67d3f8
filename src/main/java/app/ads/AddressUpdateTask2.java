/*
 * Applies a batch of contact address changes, then clears the international-number requery flag
 * and sends request 3017. Each element of pairs is read as a Pair of a Long row id and a String
 * address and passed to MessagingDatabase.updateAddress. The catch block logs, asserts and reports
 * a failure without rethrowing it itself, so the loop moves on to the next pair. The flag reset
 * and the request happen after the loop, whether or not any update failed.
 */
package app.ads;

import android.util.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

final class AddressUpdateTask2 implements ManagedDatabase.TransactionBody {
    final List pairs;

    AddressUpdateTask2(List pairs) {
        this.pairs = pairs;
    }

    @Override
    public Object execute() {
        return updateAddresses();
    }

    public Boolean updateAddresses() {
        MessagingDatabase db = MessagingDatabase.getInstance();
        Iterator iter = pairs.iterator();
        while (iter.hasNext()) {
            // Each element must be a Pair. The Long and String casts happen inside the try, so a
            // wrong element type goes to the catch.
            Pair<Long, String> pair = (Pair<Long, String>) iter.next();
            try {
                db.updateAddress(((Long) pair.first).longValue(), (String) pair.second);
            } catch (Throwable e) {
                FileLogger.getInstance().log(Level.SEVERE, "Update contact address failed for id, address: " + pair.first + "," + (String) pair.second + "cause: " + e);
                Assertions.assertTrue(false, "Update contact address failed:" + e);
                PhoneUtils.reportException(e, "Update contact address failed for address:" + (String) pair.second);
            }
        }
        AccountManagerHolder.getInstance4().setShouldRequeryIntlNumbers(false);
        RequestService2.getInstance().sendWhat(3017);
        // Returns true once the loop and the two follow-up calls are done. The method never
        // returns false.
        return Boolean.valueOf(true);
    }
}
