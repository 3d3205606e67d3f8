package app.ads;

import android.util.Pair;

import java.util.List;

final class UpdatePairsTransaction implements ManagedDatabase.TransactionBody {
    final List pairs;

    UpdatePairsTransaction(List pairs) {
        this.pairs = pairs;
    }

    @Override
    public Object execute() {
        return updatePairs();
    }

    /**
     * Each element must be a Pair of Long native contact id and Integer picture version. Pairs are applied in list
     * order.
     */
    public Void updatePairs() {
        Pair<Long, Integer> gridId;
        MessagingDatabase database = MessagingDatabase.getInstance();

        for (int index = 0; index < pairs.size(); index++) {
            gridId = (Pair<Long, Integer>) pairs.get(index);
            database.updateNativePictureVersion(gridId.first, gridId.second);
        }
        return null;
    }
}
