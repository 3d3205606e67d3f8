package app.ads;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Writes a batch of MessageRecords into conversations and threads. groupIds, contactAddresses and
 * threadIds are caches keyed by address, and threadCache is keyed by thread id. All of them are
 * owned by the caller and filled in here. unsentItems is also the caller's list, and this class
 * both adds to it and removes from it.
 */
final class ConversationInsertTask implements ManagedDatabase.TransactionBody {
    final List pendingItems;
    final Map groupIds;
    final Map contactAddresses;
    final List unsentItems;
    final boolean serverSync;
    final Map threadIds;
    final LongSparseArray threadCache;

    ConversationInsertTask(List pendingItems, Map groupIds, Map contactAddresses, List unsentItems, boolean serverSync, Map threadIds, LongSparseArray threadCache) {
        this.pendingItems = pendingItems;
        this.groupIds = groupIds;
        this.contactAddresses = contactAddresses;
        this.unsentItems = unsentItems;
        this.serverSync = serverSync;
        this.threadIds = threadIds;
        this.threadCache = threadCache;
    }

    @Override
    public Object execute() {
        return insertItems();
    }

    /**
     * Returns the pair (needsNotification, hasGroupMessage). Each item runs in its own try block,
     * so one failure is logged and reported and the rest of the batch continues. Unread counts are
     * still recomputed for every thread that was touched.
     */
    public Pair<Boolean, Boolean> insertItems() {
        boolean needsNotification = false;
        boolean hasGroupMessage = false;
        Set threadIdSet = new HashSet();
        MessagingDatabase db = MessagingDatabase.getInstance();
        List notifyList = new ArrayList();

        Iterator iter = pendingItems.iterator();
        while (iter.hasNext()) {
            MessageRecord item = (MessageRecord) iter.next();
            ContactAddress contactAddress = null;
            try {
                Assertions.assertTrue(BuildFlags.DEBUG && item.getAddressType() > 0, "Invalid address type");

                // Types 5 and 6 are both treated as group messages, but only type 6 sets
                // hasGroupMessage.
                boolean isGroup = (item.getMessageType() == 5 || item.getMessageType() == 6);
                hasGroupMessage |= item.getMessageType() == 6;

                String address;
                if (isGroup) {
                    // Group addresses always get a leading "+", so "123" and "+123" share one
                    // cache key and resolve to the same group.
                    address = item.getAddress().startsWith("+") ? item.getAddress() : "+" + item.getAddress();
                } else if (item.getAddressType() == 1) {
                    // Only address type 1 is normalized. The cache key uses this normalized form,
                    // while the contact lookup further down still uses the raw item address.
                    address = PhoneUtils.normalizeAddress(item.getAddress());
                } else {
                    address = item.getAddress();
                }

                long groupLocalId = item.getGroupLocalId();
                long contactAddressId = -1L;

                if (isGroup) {
                    // A group id is resolved in this order: the item's own id, then the groupIds
                    // cache, then the contact database, then insertGroup. Every id resolved by
                    // the later steps is cached under the address.
                    if (groupLocalId <= 0L) {
                        if (groupIds.containsKey(address)) {
                            groupLocalId = ((Long) groupIds.get(address)).longValue();
                        }
                        if (groupLocalId <= 0L) {
                            Pair contactPair = ContactDatabase.findContactIdAndNew(address, false);
                            if (!((Boolean) contactPair.second).booleanValue()) {
                                if (((Long) contactPair.first).longValue() > 0L && ContactDatabase.hasExternalId(item.getServerExternalId())) {
                                    groupLocalId = ((Long) contactPair.first).longValue();
                                } else {
                                    groupLocalId = MessagingDatabase.getInstance().insertGroup(address, item.getAddressType());
                                    Assertions.assertTrue(BuildFlags.DEBUG && groupLocalId > 0L, "groupLocalId is invalid: " + groupLocalId);
                                    groupIds.put(address, Long.valueOf(groupLocalId));
                                }
                            } else {
                                groupLocalId = ((Long) contactPair.first).longValue();
                                Assertions.assertTrue(BuildFlags.DEBUG && groupLocalId > 0L, "groupLocalId is invalid: " + groupLocalId);
                                groupIds.put(address, Long.valueOf(groupLocalId));
                            }
                        }
                    } else {
                        groupIds.put(address, Long.valueOf(groupLocalId));
                    }
                } else {
                    contactAddress = (ContactAddress) contactAddresses.get(address);
                    if (contactAddress == null) {
                        contactAddress = ContactDatabase.findContactByAddressAndType(item.getAddress(), item.getAddressType());
                        Assertions.assertTrue(BuildFlags.DEBUG && contactAddress != null, "Invalid contactAddress");
                        // The last space-separated word becomes the last name and everything
                        // before it the first name. For example, "Ann Marie Lee" gives "Ann Marie"
                        // and "Lee". A single word such as "Lee" gives an empty first name.
                        if (item.getAddressType() != 1 && item.getNativeExternalId() <= 0L && !TextUtils.isEmpty(item.getName())) {
                            Assertions.assertTrue(BuildFlags.DEBUG && item.getDirection() == 1, "The application can create conversation with and email address");

                            String[] namePieces = item.getName().split(" ");
                            String lastName = namePieces[namePieces.length - 1].trim();
                            String firstName = "";
                            for (int i = 0; i < namePieces.length - 1; i++) {
                                firstName = firstName + namePieces[i].trim() + " ";
                            }
                            firstName = firstName.trim();
                            db.updateServerContactName(contactAddress.getId(), firstName, lastName);
                        }
                        contactAddresses.put(address, contactAddress);
                    }
                    Assertions.assertTrue(BuildFlags.DEBUG && contactAddress != null,
                            "ContactAddress is null for address " + item.getAddress() + " and address type " + item.getAddressType());
                    // A missing contact skips the item entirely. Nothing is inserted and no thread
                    // is touched.
                    if (contactAddress == null) {
                        continue;
                    }
                    contactAddressId = contactAddress.getId();
                }

                // Items with direction 1 and state 5 are candidates for notification, except type
                // 6. needsNotification is set only when CallNotificationHelper reports no match
                // for this group or contact.
                if (item.getDirection() == 1 && 5 == item.getMessageState()) {
                    if (6 != item.getMessageType()) {
                        notifyList.add(new Pair(item, Boolean.valueOf(isGroup || contactAddress.onPinger())));
                        if ((isGroup ? !CallNotificationHelper.isConversation(groupLocalId)
                                : !CallNotificationHelper.matchesConversation(contactAddress.getNativeContactId(), contactAddress.getId()))) {
                            needsNotification = true;
                            // Because && binds tighter than ||, method 4 is queued for any
                            // address. Methods 1, 5 and 6 are queued only when the address is not
                            // "8".
                            if (!"8".equals(address) && (item.getMethod() == 1 || item.getMethod() == 5 || item.getMethod() == 6)
                                    || item.getMethod() == 4) {
                                unsentItems.add(item);
                            }
                        }
                    }
                }

                long conversationItemId = -1L;
                // During a server sync, a message whose server id already has a row is updated in
                // place rather than inserted again. It is also taken off unsentItems.
                if (serverSync && !TextUtils.isEmpty(item.getServerExternalId())) {
                    Cursor existing = db.getConversationItemByServerExternalId(item.getServerExternalId());
                    conversationItemId = existing.moveToFirst() ? MessageCursorUtils.getRowId(existing) : -1L;
                    if (conversationItemId != -1L) {
                        db.updateConversationItemContent(conversationItemId, item.getMessageText(), item.getMediaUrl(), item.getTimestamp(), item.getMessageState());
                        unsentItems.remove(item);
                    }
                }

                if (conversationItemId == -1L) {
                    conversationItemId = db.insertConversationItem(contactAddressId, groupLocalId, item.getMessageText(), item.getTimestamp(), item.getDuration(),
                            item.getMediaUrl(), item.getServerExternalId(), item.getCallId(), item.getNativeExternalId(), item.isConnected(),
                            item.getDirection(), item.getMethod(), item.getMessageState(), item.getSyncState(), item.getMessageType(),
                            item.getErrorCode(), item.getErrorMessage());
                    // If the insert fails, the item is dropped from unsentItems and its thread is
                    // left untouched.
                    if (conversationItemId == -1L) {
                        unsentItems.remove(item);
                        continue;
                    }
                }

                item.setId(conversationItemId);

                Long threadId = (Long) threadIds.get(address);
                boolean needsThreadLink = false;
                if (threadId == null) {
                    if (isGroup) {
                        threadId = Long.valueOf(ContactDatabase.countByGroupId(groupLocalId));
                    } else {
                        Long[] contactThreadIds = ContactDatabase.getAddressIdArray(ContactDatabase.listIdsByIdAndFlag(contactAddressId, true));
                        // When a contact has several threads, only the one returned by
                        // countContactAddresses is kept and the others are deleted. For ids [4, 7,
                        // 9] with 7 kept, 4 and 9 are deleted. The kept id has to be one of these
                        // ids, because remainingIds is sized to hold exactly one fewer.
                        if (contactThreadIds.length > 1) {
                            threadId = Long.valueOf(ContactDatabase.countContactAddresses(Arrays.asList(new Long[] {Long.valueOf(contactAddressId)})));
                            Long[] remainingIds = new Long[contactThreadIds.length - 1];
                            int index = 0;
                            Long[] allIds = contactThreadIds;
                            int len = allIds.length;
                            for (int j = 0; j < len; j++) {
                                long id = allIds[j].longValue();
                                if (id != threadId.longValue()) {
                                    remainingIds[index++] = Long.valueOf(id);
                                }
                            }
                            db.deleteThreads(remainingIds);
                        } else {
                            threadId = contactThreadIds[0];
                        }
                    }

                    // A non-positive id means there is no thread yet. A new one is created with
                    // this item as its latest, and its timestamp is seeded into threadCache. An
                    // existing contact thread is re-linked to the contact address further down.
                    if (threadId.longValue() <= 0L) {
                        threadId = db.insertThread(conversationItemId, isGroup ? groupLocalId : contactAddressId, isGroup ? (byte) 1 : (byte) 0);
                        threadCache.put(threadId.longValue(), Long.valueOf(item.getTimestamp()));
                    } else {
                        needsThreadLink = !isGroup;
                    }

                    Assertions.assertTrue(BuildFlags.DEBUG && threadId != null && threadId.longValue() > 0L, "Invalid threadId: " + threadId);
                    threadIds.put(address, threadId);
                }

                threadIdSet.add(threadId);

                // No cached time means update and check read time. A cached time later than the
                // item means skip the update. Otherwise update without checking read time. For
                // example, with 1000 cached, an item at 900 is skipped and an item at 1200 updates
                // with checkReadTime false.
                Long cachedTimestamp = (Long) threadCache.get(threadId.longValue());
                boolean needsUpdate = true;
                boolean checkReadTime = true;
                if (cachedTimestamp != null) {
                    if (cachedTimestamp.longValue() > item.getTimestamp()) {
                        needsUpdate = false;
                    } else {
                        checkReadTime = false;
                    }
                }

                // The cache moves forward only when the database reports that the latest item
                // actually changed.
                if (needsUpdate && conversationItemId > 0L && db.updateThreadLatestItem(threadId.longValue(), conversationItemId, item.getTimestamp(), checkReadTime)) {
                    threadCache.put(threadId.longValue(), Long.valueOf(item.getTimestamp()));
                }

                if (needsThreadLink) {
                    Assertions.assertTrue(BuildFlags.DEBUG && !isGroup, "This should never happen for a group");
                    db.updateThreadAddressId(threadId.longValue(), contactAddressId);
                }
            } catch (Throwable t) {
                FileLogger.getInstance().log(Level.SEVERE, "InsertConversation item failed: " + t);
                Assertions.assertTrue(false, "InsertConversation item failed: " + t);
                CrashReporter.report(t);
            }
        }

        // Runs once per distinct thread after the loop, including threads whose items failed later
        // in the batch.
        db.updateUnreadCounts(new ArrayList(threadIdSet));
        AnalyticsEvents.logMessageEvents(notifyList, true);
        return Pair.create(Boolean.valueOf(needsNotification), Boolean.valueOf(hasGroupMessage));
    }
}
