package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConversationCursorLoader extends BaseCursorLoader {

	private long threadId;
	private ArrayList<Long> threadIds;
	private int mode;

	public ConversationCursorLoader(Context context, ArrayList<Long> threadIds2, long threadId2, int mode) {
		super(context);
		this.threadIds = threadIds2;
		threadId = threadId2;
		this.mode = mode;
	}

	@Override
	public Cursor loadCursor() {

		// By operator precedence this reads (DEBUG && ids non-empty) || threadId > 0.
		Preconditions.check(BuildFlags.DEBUG && (threadIds != null && threadIds.size() > 0) || threadId > 0, "passed values are invalid");

		Cursor contactCursor;
		// A positive threadId takes priority over threadIds when both are given.
		if (threadId > 0) {
			contactCursor = ContactDatabase.queryGroupPage(threadId, mode);
		}
		else {
			contactCursor = ContactDatabase.queryContactAddressPage(threadIds, 0, mode);
		}

		ResultHolder result = new ResultHolder(MessageCursorUtils.allColumns);

		try {
			if (contactCursor.moveToFirst()) {

				Object[] previousRows = null;
				do {
					Object[] row = MessageCursorUtils.toRowArray(contactCursor);
					// mark first part with a date
					row[MessageCursorUtils.extendedColumnCount] = DateFormatUtils.formatTimeAndDate(contactCursor.getLong(6));

					// Column 2 drives grouping. Types 1, 5 and 6 stand alone, 3 and 7 chain into
					// groups, and 4 splits the previous group.
					switch (contactCursor.getInt(2)) {
					case 5:
					case 6:
					case 1: { // fall through
						// starting fresh
						String content = contactCursor.getString(4);
						// move a "sender:" prefix of the content next to the date
						if (((Byte) row[15]).byteValue() == 5 && ((Byte) row[3]).byteValue() == 1) {
							int index = content.indexOf(":");
							if (index != -1) {
								// Example: content "X: hi there" appends " · X" to the date text
								// and leaves "hi there" as the content.
								row[MessageCursorUtils.extendedColumnCount] += " \u00B7 " + content.substring(0, index);
								content = content.substring(index + 1, content.length()).trim();
							}
						}
						SpannableString linkedText = HtmlTextUtil.toLinkedText(content);

						// message carries graphics
						if (!TextUtils.isEmpty(contactCursor.getString(9))) {
							// graphic messages are split off to a
							// separate object
							if (!TextUtils.isEmpty(contactCursor.getString(4))) {
								// graphics-only object
								row[4] = null;// no text
								// Column 4 is tested before the prefix was stripped. When both
								// exist, two rows are emitted: graphics only with type 2, then
								// text only.
								row[2] = (byte) 2;// empty type
								result.addRow(row);// add it

								// add the text object
								Object[] textRow = MessageCursorUtils.toRowArray(contactCursor);

								textRow[9] = null;// no graphics in this row
								textRow[4] = linkedText;
								result.addRow(textRow);
							}
							else {
								// keep the graphic where it is
								row[2] = (byte) 2;// empty type
								result.addRow(row);
							}
						}
						else {
							// text message
							row[4] = linkedText;
							result.addRow(row);
						}
						// These types end any chain, so a following type 3 or 7 row starts a new
						// group.
						previousRows = null;// break the chain
					}
						break;
					case 3:
					case 7:

						// check if previous object is available
						if (previousRows == null ||
								contactCursor.getLong(6) - (Long) previousRows[6] >= 300000 || // >5m
								((Long) previousRows[1]).longValue() != contactCursor.getLong(1)) {
							// A new chain starts when there is no previous row, this row is
							// 300000 ms (5 minutes) or more after it, or it is of another thread.
							previousRows = appendThreadId(row, null, contactCursor);
						}else {
							// continue chain
							if (TextUtils.equals((String) previousRows[10], contactCursor.getString(10))
									&& ((Byte) previousRows[2]).byteValue() == 4 && contactCursor.getInt(8) == 1) {
								// get previous thread list
								@SuppressWarnings("unchecked")
								List<Long> groupList = (List<Long>) previousRows[MessageCursorUtils.columnCount];
								// add this thread
								groupList.add(contactCursor.getLong(0));

								// add new column values to previous row
								result.setField(result.getCount() - 1, MessageCursorUtils.columnCount, groupList);

								// don't add the current one to the result
								// set - instead improve the previous one
								row = null;
							}else if ((Byte) previousRows[3] == contactCursor.getInt(3) && 
									((Byte) previousRows[3] == 2 || (Integer)previousRows[8] == contactCursor.getInt(8))) {
								// same direction within the same timespan
								result.commit();
								// appendThreadId reuses the previous row's member list, so both
								// rows share and mutate the same list object.
								previousRows = appendThreadId(row, previousRows, contactCursor);
							}else {
								previousRows = appendThreadId(row, null, contactCursor);
							}
						}
						// row is null when it was merged into the previous row's member list
						// instead.
						if (row != null) {
							result.addRow(row);
						}

						break;
					case 4:
						if (previousRows != null) {
							// dissect the previous row and appended
							// group members as needed
							result.commit();
							@SuppressWarnings("unchecked")
							List<Long> previousMemberIds = (List<Long>) previousRows[MessageCursorUtils.columnCount];
							List<Long> newMemberIds = new ArrayList<Long>();
							// Walks backward over consecutive rows with the same column 10 value,
							// moving their ids from the old group into the new one.
							if (previousMemberIds.size() > 1) {
								int currentPosition = contactCursor.getPosition();
								String currentAddress = contactCursor.getString(10);
								while (contactCursor.moveToPrevious() && currentAddress.equals(contactCursor.getString(10))) {
									long id = contactCursor.getLong(0);
									newMemberIds.add(id);
									// id is a long, so this resolves to remove(Object) and removes
									// by value, not by index.
									previousMemberIds.remove(id);
								}

								// the remaining previous member ids (that
								// were not part
								// of this reply)create a perfect 'reply' row
								// in the cursor
								Object[] perfectReplyRow = MessageCursorUtils.toRowArray(contactCursor);
								// Built from the row where the backward walk stopped, carrying
								// only the members not moved.
								perfectReplyRow[MessageCursorUtils.columnCount] = previousMemberIds;
								result.addRow(perfectReplyRow);

								// move back to position
								contactCursor.moveToPosition(currentPosition);

							} else {
								// check if there is a single member and if it is the same as the previous
								// if so then merge the current group into the previous
								String currentAddress = contactCursor.getString(10);
								// A single previous member with the same address is folded into
								// the new group instead of being emitted.
								if (TextUtils.equals((String) previousRows[10], currentAddress)) {
									newMemberIds.addAll(previousMemberIds);
								}else {
									result.addRow(previousRows);
								}
							}
							// The cursor was restored, so the current row's id is appended last.
							newMemberIds.add(contactCursor.getLong(0));
							row[MessageCursorUtils.columnCount] = newMemberIds;
							previousRows = null;
						} else {
							previousRows = null;
						}
						// A type 4 row is always added, with or without a previous chain.
						result.addRow(row);
						break;
					}
				} while (contactCursor.moveToNext());
			}
		} finally {
			// Rows were copied into the result, so the source cursor is closed even when building
			// fails.
			DbUtils2.closeQuietly(contactCursor);
		}

		return result;
	}

	/**
	 * Builds up the member list (sender and receivers) of a out/group message
	 */
	private Object[] appendThreadId(Object[] row, Object[] previousRows, Cursor contactCursor) {
		// With a previous row, its list is reused and mutated. Otherwise a new list starts. Column
		// 0 of the current cursor row is always appended.
		List<Long> groupList;
		if (previousRows != null) {
			groupList = (List<Long>) previousRows[MessageCursorUtils.columnCount];
		}
		else {
			groupList = new ArrayList<Long>();
		}
		groupList.add(contactCursor.getLong(0));

		// add new column values to previous row
		row[MessageCursorUtils.columnCount] = groupList;

		return row;
	}
}
