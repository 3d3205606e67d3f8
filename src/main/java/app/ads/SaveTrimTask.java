package app.ads;

final class SaveTrimTask implements ManagedDatabase.TransactionBody {
    final ChatThread request;

    SaveTrimTask(ChatThread request) {
        this.request = request;
    }

    @Override
    public Object execute() {
        return saveAndTrim();
    }

    /**
     * Returns the id from the insert; the trim afterwards does not change it.
     */
    public Long saveAndTrim() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        long connId = m.insertErrorReport(request.getThreadId(), request.getSubject(), request.getUnreadCount(), request.getPreview(), request.getNote(), request.getSender(), request.getAvatarUri(), request.getLastMessage());
        final int pending = ContactDatabase.countPendingItems();
        // Once 150 entries pile up, drop the oldest down to 100
        if (pending >= 150) {
            // With 163 pending, 63 are deleted, leaving 100.
            m.deleteOldestErrorReports(pending - 100);
        }
        return connId;
    }
}
