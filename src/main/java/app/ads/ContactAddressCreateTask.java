/*
 * Finds a contact address or, failing that, resolves an id for it by address and type, then builds
 * a ContactAddress whose two address fields both hold the given address.
 */
package app.ads;

final class ContactAddressCreateTask implements ManagedDatabase.TransactionBody {
    final String address;
    final byte type;

    ContactAddressCreateTask(String address, byte type) {
        this.address = address;
        this.type = type;
    }

    @Override
    public Object execute() {
        return execute18();
    }

    public ContactAddress execute18() {
        // The second argument is true only for type 1 addresses of at least 8 characters; for
        // example, "12345678" of type 1 gives true and "1234567" gives false.
        ContactAddress existing = ContactDatabase.findContact(address, this.type == 1 && address.length() >= 8);
        if (existing != null) {
            return existing;
        }
        long insertedId = ContactDatabase.getIdByAddressAndType(address, type);
        // -1 means no id was obtained; the assertion is then called and null is returned.
        if (insertedId != -1) {
            return new ContactAddress(insertedId, address, address, type);
        }
        Assertions.check(false, "Could not insert new ContactAddress with address " + address);
        return null;
    }
}
