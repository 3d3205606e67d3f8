/*
 * Transaction body that writes server address details onto stored contacts. It walks two parallel
 * lists of lists and updates each id with the PhoneNumberInfo at the same position.
 */
package app.ads;

import android.text.TextUtils;

import java.util.List;

final class UpdateAddressListsTransaction implements ManagedDatabase.TransactionBody {
    /**
     * Element i of idLists is a list of Long ids, and element i of addressLists is the matching
     * list of PhoneNumberInfo.
     */
    final List idLists;
    final List addressLists;

    UpdateAddressListsTransaction(List idLists, List addressLists) {
        this.idLists = idLists;
        this.addressLists = addressLists;
    }

    @Override
    public Object execute() {
        return updateAddressLists();
    }

    public Void updateAddressLists() {
        List<Long> currentIdList;
        List<PhoneNumberInfo> currentServerAddresses;
        MessagingDatabase database = MessagingDatabase.getInstance();

        // The loop is bounded by idLists, so addressLists needs at least as many elements or get
        // throws.
        for (int index = 0; index < idLists.size(); index += 1) {
            currentIdList = (List<Long>) idLists.get(index);
            currentServerAddresses = (List<PhoneNumberInfo>) addressLists.get(index);

            // Inner lists pair up by position. Ids [7, 9] with addresses [a, b] update 7 from a
            // and 9 from b.
            Assertions.check(BuildFlags.DEBUG && currentIdList.size() == currentServerAddresses.size(), "currentIdList and currentAcmeServerAddresses do not have the same size");
            for (int subIndex = 0; subIndex < currentIdList.size(); subIndex += 1) {
                PhoneNumberInfo serverAddress = currentServerAddresses.get(subIndex);
                // Only for addresses whose status passes ContactAddress.onPinger, a debug
                // assertion requires a non-empty formatted number.
                if (ContactAddress.onPinger(serverAddress.getStatus())) {
                    Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(serverAddress.getFormattedNumber()), "Address E164 is null or empty for an onnet number");
                }

                // Every update passes the constant byte 1 and true after the formatted number,
                // region, country code, owner name and status.
                database.updateServerContactDetails(currentIdList.get(subIndex),
                        serverAddress.getFormattedNumber(),
                        serverAddress.getRegion(),
                        serverAddress.getCountryCode(),
                        serverAddress.getOwnerName(),
                        serverAddress.getStatus(),
                        (byte) 1,
                        true);
            }
        }
        return null;
    }
}
