/*
 * Transaction body that copies names, picture URL and status from checked addresses onto the
 * stored contacts that match each address.
 */
package app.ads;

import java.util.List;

final class UpdateContactsTransaction implements ManagedDatabase.TransactionBody {
    final List contactRequests;

    UpdateContactsTransaction(List contactRequests) {
        this.contactRequests = contactRequests;
    }

    @Override
    public Object execute() {
        return updateContacts();
    }

    public Void updateContacts() {
        long contactId;
        MessagingDatabase database = MessagingDatabase.getInstance();

        for (CheckPingerNetworkRequest.CheckedPingerAddress requestedAddress : (List<CheckPingerNetworkRequest.CheckedPingerAddress>) contactRequests) {
            // Resolves the stored contact id from the address, because the request carries only
            // the address.
            contactId = ContactDatabase.getIdByAddress(requestedAddress.getAddress());
            Preconditions.check( BuildFlags.DEBUG && (contactId > 0), "Could not find the id for " + requestedAddress );
            // Addresses with no positive id are skipped, after a debug-only precondition, so one
            // unknown address does not stop the rest of the batch.
            if (contactId > 0) {
                // Passes null as the second argument, then first name, last name, picture URL,
                // status, the constant byte 1 and true.
                database.updateServerContactDetails(contactId, null,
                        requestedAddress.getFirstName(),
                        requestedAddress.getLastName(),
                        requestedAddress.getPictureUrl(),
                        requestedAddress.getStatus(),
                        (byte) 1,
                        true);
            }
        }

        return null;
    }
}
