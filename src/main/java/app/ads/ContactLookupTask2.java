/*
 * Looks up a contact address in two passes: first with the address as given against the address
 * detail projection, then with every '+' removed, since String.replace drops all of them, so
 * "+4412" is retried as "4412". The result is null when both passes miss.
 */
package app.ads;

final class ContactLookupTask2 implements ManagedDatabase.TransactionBody {
    final String address;
    final boolean strict;

    ContactLookupTask2(String address, boolean strict) {
        this.address = address;
        this.strict = strict;
    }

    @Override
    public Object execute() {
        return execute15();
    }

    public ContactAddress execute15() {
        // The strict flag is passed unchanged to both lookups.
        ContactAddress contact = ContactDatabase.findContactInCursor(address, DatabaseProjections.AddressDetailProjection.COLUMNS, strict);
        if (contact != null) {
            return contact;
        }
        // Retry with the '+' removed, against the contact detail projection
        contact = ContactDatabase.findContactInCursor(address.replace("+",""), DatabaseProjections.ContactDetailProjection.COLUMNS, strict);
        if (contact != null) {
            return contact;
        }
        return null;

    }
}
