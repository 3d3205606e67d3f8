/*
 * Collects the column lists and reusable SQL expressions used for queries over conversation items,
 * contact addresses, threads, groups, group members, tiles, user info, error reports and
 * purchases. Each nested interface holds either a String[] projection or an EXPRESSION string.
 * Projections append an AS alias to an expression so that the computed value gets a fixed result
 * column name. Expressions nest: DisplayNameOrAddressExpression builds on DisplayNameExpression
 * and AddressExpression, and the group-aware expressions fall back to those contact expressions
 * through IFNULL. Everything is plain string concatenation done when each interface is
 * initialized, and no SQL is run here.
 */
package app.ads;

import android.provider.ContactsContract;

import app.ads.DbColumns.ContactAddressColumns;
import app.ads.DbColumns.ConversationItemColumns;
import app.ads.DbColumns.ErrorReportColumns;
import app.ads.DbColumns.GroupColumns;
import app.ads.DbColumns.GroupMemberColumns;
import app.ads.DbColumns.PurchaseColumns;
import app.ads.DbColumns.ThreadColumns;
import app.ads.DbColumns.TileColumns;
import app.ads.DbColumns.UserInfoColumns;

public interface DatabaseProjections {

    /**
     * Detail row for one conversation item. The group-aware expressions prefer group values and
     * fall back to contact values, so the query must make conversation item, contact address and
     * group columns available together.
     */
    interface ConversationItemDetailProjection {

        /**
         * Fourteen entries. The aliases display_name, address, address_type, image_uri, address_id
         * and onnet_status name the computed columns, so any code reading them by name depends on
         * these exact strings.
         */
        String[] COLUMNS = {
                ConversationItemColumns.Column.ID.getAbsoluteColumnName(),
                GroupNameExpression.EXPRESSION + " AS display_name",
                GroupAddressExpression.EXPRESSION + " AS address",
                AddressTypeExpression.EXPRESSION + " AS address_type",
                ImagePathExpression.EXPRESSION + " AS image_uri",
                ContactIdExpression.EXPRESSION + " AS address_id",
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName(),
                ConversationItemColumns.Column.MESSAGE_TEXT.getAbsoluteColumnName(),
                ConversationItemColumns.Column.TIMESTAMP.getAbsoluteColumnName(),
                ConversationItemColumns.Column.MEDIA_URL.getAbsoluteColumnName(),
                ConversationItemColumns.Column.METHOD.getAbsoluteColumnName(),
                ConversationItemColumns.Column.CALL_ID.getAbsoluteColumnName(),
                ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName(),
                OnnetStatusExpression.EXPRESSION + " AS onnet_status"
        };
    }

    /**
     * Sits last in ConversationItemDetailProjection under the alias onnet_status. The test is IS
     * NULL, so a GROUP_LOCAL_ID of 0 still counts as a group item and yields 4.
     */
    interface OnnetStatusExpression {

        // Items that belong to a group report status 4 instead of the contact's status
        String EXPRESSION =
                "CASE " + "WHEN " + ConversationItemColumns.Column.GROUP_LOCAL_ID.getAbsoluteColumnName() +
                        " IS NULL " + "THEN " + ContactAddressColumns.Column.ONNET_STATUS.getAbsoluteColumnName() +
                        " ELSE 4 END ";
    }

    /**
     * Pairs each conversation item ID with its NATIVE_EXTERNAL_ID, using plain column names.
     */
    interface ExternalIdColumns {

        String[] COLUMNS = {
                ConversationItemColumns.Column.ID.getColumnName(),
                ConversationItemColumns.Column.NATIVE_EXTERNAL_ID.getColumnName()
        };
    }

    /**
     * Conversation item ID plus SERVER_EXTERNAL_ID, SYNC_STATE and MESSAGE_STATE, in that order.
     */
    interface SyncStateColumns {

        String[] COLUMNS = {
                ConversationItemColumns.Column.ID.getColumnName(),
                ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName(),
                ConversationItemColumns.Column.SYNC_STATE.getColumnName(),
                ConversationItemColumns.Column.MESSAGE_STATE.getColumnName()
        };
    }

    /**
     * Tile ID, TILE_ORDER, ADDRESS_ID and TILE_TYPE, all named through getAbsoluteColumnName.
     */
    interface TileProjection {

        String[] COLUMNS = {
                TileColumns.Column.ID.getAbsoluteColumnName(),
                TileColumns.Column.TILE_ORDER.getAbsoluteColumnName(),
                TileColumns.Column.ADDRESS_ID.getAbsoluteColumnName(),
                TileColumns.Column.TILE_TYPE.getAbsoluteColumnName()
        };
    }

    /**
     * Has the same first four columns as NativeAddressProjection plus ADDRESS_TYPE at index 4, so
     * indexes 0 to 3 mean the same thing in both.
     */
    interface ContactAddressProjection {

        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getColumnName(),
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumns.Column.ADDRESS.getColumnName(),
                ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName(),
                ContactAddressColumns.Column.ADDRESS_TYPE.getColumnName()
        };
    }

    /**
     * Contact sync matches column 3 against the native data row _id and compares column 2 with
     * the native address.
     */
    interface NativeAddressProjection {

        /**
         * Index 0 is ID and index 1 is NATIVE_CONTACT_ID. Reordering would move ADDRESS and
         * NATIVE_ADDRESS_ID off the positions the interface comment depends on.
         */
        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getColumnName(),
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumns.Column.ADDRESS.getColumnName(),
                ContactAddressColumns.Column.NATIVE_ADDRESS_ID.getColumnName()
        };
    }

    /**
     * Name data for one contact address: ID, NATIVE_CONTACT_ID, SERVER_SYNC_STATE and the native
     * first and last names. These are the raw native inputs that DisplayNameExpression combines.
     */
    interface ContactNameColumns {

        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getColumnName(),
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumns.Column.SERVER_SYNC_STATE.getColumnName(),
                ContactAddressColumns.Column.NATIVE_FIRST_NAME.getColumnName(),
                ContactAddressColumns.Column.NATIVE_LAST_NAME.getColumnName()
        };
    }

    /**
     * NATIVE_PICTURE_VERSION is the same column that ImageUriExpression turns into the last path
     * segment of a contact image URI.
     */
    interface ContactPictureColumns {

        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getColumnName(),
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                ContactAddressColumns.Column.NATIVE_PICTURE_VERSION.getColumnName()
        };
    }

    /**
     * Four label-related address columns with no ID, so rows read through this projection alone
     * can't be matched back to a specific address.
     */
    interface AddressLabelColumns {

        String[] COLUMNS = {
                ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName(),
                ContactAddressColumns.Column.ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumns.Column.ONNET_STATUS.getAbsoluteColumnName()
        };
    }

    /**
     * Identical to ContactDetailProjection except at index 3, where the address goes through
     * AddressExpression (E164 first) under the alias address. The ID is aliased _id, which is the
     * column name Android's CursorAdapter requires.
     */
    interface AddressDetailProjection {

        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getAbsoluteColumnName() + " AS _id",
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName(),
                DisplayNameOrAddressExpression.EXPRESSION + " AS display_name_or_address",
                AddressExpression.EXPRESSION + " AS address",
                ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName(),
                ContactAddressColumns.Column.ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName(),
                ImageUriExpression.EXPRESSION + " AS image_uri",
                ContactAddressColumns.Column.ONNET_STATUS.getAbsoluteColumnName()
        };
    }

    /**
     * Index 3 is the stored ADDRESS as is, unlike the E164-preferring address in
     * AddressDetailProjection.
     */
    interface ContactDetailProjection {

        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getAbsoluteColumnName() + " AS _id",
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName(),
                DisplayNameOrAddressExpression.EXPRESSION + " AS display_name_or_address",
                ContactAddressColumns.Column.ADDRESS.getAbsoluteColumnName(),
                ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName(),
                ContactAddressColumns.Column.ADDRESS_LABEL.getAbsoluteColumnName(),
                ContactAddressColumns.Column.CUSTOM_ADDRESS_LABEL.getAbsoluteColumnName(),
                ImageUriExpression.EXPRESSION + " AS image_uri",
                ContactAddressColumns.Column.ONNET_STATUS.getAbsoluteColumnName()
        };
    }

    /**
     * Keyed by NATIVE_CONTACT_ID rather than the address ID. display_name is NULL when no native
     * or server name parts are set.
     */
    interface ContactDisplayProjection {

        String[] COLUMNS = {
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                DisplayNameExpression.EXPRESSION + " AS display_name",
                ImageUriExpression.EXPRESSION + " AS image_uri"
        };
    }

    interface AddressProjection {

        /**
         * Minimal form: the address ID and the address as AddressExpression picks it, with E164
         * used when present.
         */
        String[] COLUMNS = {
                ContactAddressColumns.Column.ID.getColumnName(),
                AddressExpression.EXPRESSION + " AS address"
        };
        /**
         * Returns ADDRESS and ADDRESS_E164 separately as well as the resolved
         * display_name_or_address, so callers get both the raw values and the combined one.
         */
        String[] DETAIL_COLUMNS = {
                ContactAddressColumns.Column.ID.getColumnName(),
                ContactAddressColumns.Column.ADDRESS.getColumnName(),
                ContactAddressColumns.Column.ADDRESS_E164.getColumnName(),
                ContactAddressColumns.Column.NATIVE_FIRST_NAME.getColumnName(),
                ContactAddressColumns.Column.NATIVE_LAST_NAME.getColumnName(),
                ContactAddressColumns.Column.NATIVE_CONTACT_ID.getColumnName(),
                DisplayNameOrAddressExpression.EXPRESSION + " AS display_name_or_address",
                ContactAddressColumns.Column.ONNET_STATUS.getColumnName()
        };
    }

    /**
     * Seven thread columns with plain names, starting with ID.
     */
    interface ConversationColumns {

        String[] COLUMNS = {
                ThreadColumns.Column.ID.getColumnName(),
                ThreadColumns.Column.LATEST_CONVERSATION_ITEM_ID.getColumnName(),
                ThreadColumns.Column.ADDRESS_ID.getColumnName(),
                ThreadColumns.Column.DRAFT_MESSAGE.getColumnName(),
                ThreadColumns.Column.DRAFT_IMAGE_PATH.getColumnName(),
                ThreadColumns.Column.UNREAD_COUNT.getColumnName(),
                ThreadColumns.Column.THREAD_TYPE.getColumnName()
        };
    }

    /**
     * Mixes thread columns (ADDRESS_ID, UNREAD_COUNT, THREAD_TYPE) with conversation item columns,
     * so the query must bring rows of both together.
     */
    interface ConversationSummaryColumns {

        String[] COLUMNS = {
                ThreadColumns.Column.ADDRESS_ID.getAbsoluteColumnName(),
                ThreadColumns.Column.UNREAD_COUNT.getAbsoluteColumnName(),
                ThreadColumns.Column.THREAD_TYPE.getAbsoluteColumnName(),
                ConversationItemColumns.Column.MESSAGE_TEXT.getAbsoluteColumnName(),
                ConversationItemColumns.Column.MEDIA_URL.getAbsoluteColumnName(),
                ConversationItemColumns.Column.METHOD.getAbsoluteColumnName(),
                ConversationItemColumns.Column.DIRECTION.getAbsoluteColumnName(),
                ConversationItemColumns.Column.CONNECTED.getAbsoluteColumnName()
        };
    }

    /**
     * Sixteen conversation item columns starting with ID, carrying error code and message
     * alongside sync and message state.
     */
    interface ConversationItemRowColumns {

        String[] COLUMNS = {
                ConversationItemColumns.Column.ID.getColumnName(),
                ConversationItemColumns.Column.CONTACT_ADDRESS_ID.getColumnName(),
                ConversationItemColumns.Column.METHOD.getColumnName(),
                ConversationItemColumns.Column.DIRECTION.getColumnName(),
                ConversationItemColumns.Column.MESSAGE_TEXT.getColumnName(),
                ConversationItemColumns.Column.SYNC_STATE.getColumnName(),
                ConversationItemColumns.Column.TIMESTAMP.getColumnName(),
                ConversationItemColumns.Column.DURATION.getColumnName(),
                ConversationItemColumns.Column.CONNECTED.getColumnName(),
                ConversationItemColumns.Column.MEDIA_URL.getColumnName(),
                ConversationItemColumns.Column.CALL_ID.getColumnName(),
                ConversationItemColumns.Column.MESSAGE_STATE.getColumnName(),
                ConversationItemColumns.Column.ERROR_CODE.getColumnName(),
                ConversationItemColumns.Column.ERROR_MESSAGE.getColumnName(),
                ConversationItemColumns.Column.SERVER_EXTERNAL_ID.getColumnName(),
                ConversationItemColumns.Column.MESSAGE_TYPE.getColumnName()
        };
    }

    /**
     * Written as literal table.column strings rather than through the column enums, and draws on
     * both conversation_items and media_objects. The query therefore needs both tables, and
     * renaming a column in the enums won't update these strings.
     */
    interface ConversationItemMediaProjection {

        String[] COLUMNS = {
                "conversation_items.method",
                "conversation_items.external_id",
                "conversation_items.direction",
                "conversation_items.text",
                "conversation_items.recipient_id",
                "conversation_items.tf_type",
                "conversation_items.status",
                "conversation_items.state",
                "conversation_items.timestamp",
                "conversation_items.duration",
                "conversation_items.connected",
                "conversation_items.error_code",
                "conversation_items.call_id",
                "media_objects.user_path"
        };
    }

    /**
     * User info as USER_ID and INFO pairs.
     */
    interface UserInfoProjection {

        String[] COLUMNS = {
                UserInfoColumns.Column.USER_ID.getColumnName(),
                UserInfoColumns.Column.INFO.getColumnName()
        };
    }

    /**
     * Nine error report fields, with ID first and VERSION last.
     */
    interface ErrorLogColumns {

        String[] COLUMNS = {
                ErrorReportColumns.Column.ID.getColumnName(),
                ErrorReportColumns.Column.TIMESTAMP.getColumnName(),
                ErrorReportColumns.Column.ERROR_NAME.getColumnName(),
                ErrorReportColumns.Column.ERROR_CODE.getColumnName(),
                ErrorReportColumns.Column.ERROR_MESSAGE.getColumnName(),
                ErrorReportColumns.Column.OPERATION.getColumnName(),
                ErrorReportColumns.Column.PARAMETERS.getColumnName(),
                ErrorReportColumns.Column.BODY.getColumnName(),
                ErrorReportColumns.Column.VERSION.getColumnName()
        };
    }

    /**
     * Purchase fields led by ORDER_ID; there is no separate row ID column.
     */
    interface PurchaseProjection {

        String[] COLUMNS = {
                PurchaseColumns.Column.ORDER_ID.getColumnName(),
                PurchaseColumns.Column.SIGNED_DATA.getColumnName(),
                PurchaseColumns.Column.SIGNATURE.getColumnName(),
                PurchaseColumns.Column.STATE.getColumnName()
        };
    }

    interface GroupAddressColumns {

        /**
         * DETAIL_COLUMNS starts with the same three columns, so index-based reads of the first
         * three work on either array.
         */
        String[] COLUMNS = {
                GroupColumns.Column.ID.getColumnName(),
                GroupColumns.Column.GROUP_ADDRESS.getColumnName(),
                GroupColumns.Column.GROUP_ADDRESS_TYPE.getColumnName()
        };
        String[] DETAIL_COLUMNS = {
                GroupColumns.Column.ID.getColumnName(),
                GroupColumns.Column.GROUP_ADDRESS.getColumnName(),
                GroupColumns.Column.GROUP_ADDRESS_TYPE.getColumnName(),
                GroupColumns.Column.GROUP_NAME.getColumnName(),
                GroupColumns.Column.GROUP_IMAGE_PATH.getColumnName(),
                GroupColumns.Column.GROUP_ACTIVE.getColumnName()
        };
    }

    interface GroupMemberProjection {

        String[] COLUMNS = {
                GroupMemberColumns.Column.ID.getColumnName(),
                GroupMemberColumns.Column.GROUP_ID.getColumnName(),
                GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getColumnName()
        };
        /**
         * Resolves each member's display name, address and image through the contact expressions,
         * so the query must bring contact address columns in with the member rows.
         */
        String[] DETAIL_COLUMNS = {
                GroupMemberColumns.Column.ID.getAbsoluteColumnName(),
                GroupMemberColumns.Column.GROUP_ID.getColumnName(),
                GroupMemberColumns.Column.CONTACT_ADDRESS_ID.getAbsoluteColumnName(),
                DisplayNameExpression.EXPRESSION + " AS display_name",
                AddressExpression.EXPRESSION + " AS address",
                ImageUriExpression.EXPRESSION + " AS image_uri"
        };
    }

    interface GroupSummaryProjection {

        /**
         * Used only when GROUP_NAME is NULL: it joins every member's name-or-address with ", ".
         * For example, members Ann and an unnamed 5551234 give "Ann, 5551234". SQLite does not
         * guarantee the order of the concatenated values.
         */
        String NAME_OR_ADDRESSES_EXPRESSION =
                "IFNULL(" + GroupColumns.Column.GROUP_NAME.getAbsoluteColumnName() + ", GROUP_CONCAT("
                        + DisplayNameOrAddressExpression.EXPRESSION + ", \", \")) AS group_name_or_addresses";

        /**
         * Both entries are aggregates, so each result row summarizes the member rows of one GROUP
         * BY bucket, or of the whole result if the query has no GROUP BY.
         */
        String[] PROJECTION = {
                NAME_OR_ADDRESSES_EXPRESSION,
                CountExpression.EXPRESSION + " AS group_members_count"
        };
    }

    interface CountExpression {

        /**
         * COUNT of a column skips NULLs, so a group whose only row has a NULL member ID counts 0,
         * where COUNT(*) would give 1.
         */
        String EXPRESSION = "COUNT(" + GroupMemberColumns.Column.ID.getAbsoluteColumnName() + ")";
    }

    interface ContactIdExpression {

        /**
         * Unlike the other group-aware expressions, the contact value comes first: the contact
         * address ID is used when present, and the group ID only when it is NULL.
         */
        String EXPRESSION = "IFNULL(" + ContactAddressColumns.Column.ID.getAbsoluteColumnName() + ", "
                + GroupColumns.Column.ID.getAbsoluteColumnName() + ")";
    }

    interface AddressTypeExpression {

        /**
         * The group's address type wins, and the contact ADDRESS_TYPE is used only when the
         * group's value is NULL.
         */
        String EXPRESSION =
                "IFNULL(" + GroupColumns.Column.GROUP_ADDRESS_TYPE.getAbsoluteColumnName() + ", "
                        + ContactAddressColumns.Column.ADDRESS_TYPE.getAbsoluteColumnName() + ")";
    }

    interface ImagePathExpression {

        /**
         * Uses the group image path if set. Otherwise it takes ImageUriExpression's result, which
         * may itself turn out to be the server picture URL or NULL.
         */
        String EXPRESSION = "IFNULL(" + GroupColumns.Column.GROUP_IMAGE_PATH.getAbsoluteColumnName()
                + ", " + ImageUriExpression.EXPRESSION + ")";
    }

    interface ImageUriExpression {

        /**
         * Builds CONTENT_URI + '/' + native contact ID + '/' + picture version. Because || yields
         * NULL when any part is NULL, a NULL contact ID or a version of 0 (turned into NULL by
         * NULLIF) makes the whole URI NULL, and IFNULL then falls back to SERVER_PICTURE_URL.
         * Example: contact 12 with version 3 gives a URI ending in /12/3, while version 0 gives
         * the server URL.
         */
        String EXPRESSION = "IFNULL(\"" + ContactsContract.Contacts.CONTENT_URI.toString() + "\""
                + " || '/' || " + ContactAddressColumns.Column.NATIVE_CONTACT_ID.getAbsoluteColumnName()
                + " || '/' || NULLIF(" + ContactAddressColumns.Column.NATIVE_PICTURE_VERSION.getAbsoluteColumnName()
                + ", 0), " + ContactAddressColumns.Column.SERVER_PICTURE_URL.getAbsoluteColumnName() + ")";
    }

    interface GroupNameExpression {

        /**
         * Returns the group name when set, otherwise the contact's display name, otherwise the
         * contact's address.
         */
        String EXPRESSION =
                "IFNULL(" + GroupColumns.Column.GROUP_NAME.getAbsoluteColumnName() + ", "
                        + DisplayNameOrAddressExpression.EXPRESSION + ")";
    }

    interface GroupAddressExpression {

        /**
         * Returns the group address when set, otherwise AddressExpression's E164-or-raw contact
         * address.
         */
        String EXPRESSION =
                "IFNULL(" + GroupColumns.Column.GROUP_ADDRESS.getAbsoluteColumnName() + ", "
                        + AddressExpression.EXPRESSION + ")";
    }

    interface DisplayNameOrAddressExpression {

        /**
         * Falls back to the address whenever DisplayNameExpression yields NULL, which happens for
         * blank names as well as missing ones.
         */
        String EXPRESSION =
                "IFNULL(" + DisplayNameExpression.EXPRESSION + ", " + AddressExpression.EXPRESSION + ")";
    }

    interface DisplayNameExpression {

        /**
         * Tries the native names first, then the server names. Each part is wrapped in IFNULL(...,
         * '') so one missing part doesn't null the whole concatenation. TRIM drops the joining
         * space, and NULLIF turns an empty result into NULL so the next source is tried. Example:
         * native first name Ann with a NULL last name gives 'Ann ' and then 'Ann'. With both
         * native parts NULL the result is ' ', then '', then NULL, so the server names are used;
         * if those are empty too, the result is NULL.
         */
        String EXPRESSION =
                "IFNULL(NULLIF(TRIM(IFNULL("
                        + ContactAddressColumns.Column.NATIVE_FIRST_NAME.getAbsoluteColumnName() + ", '') || ' ' || IFNULL("
                        + ContactAddressColumns.Column.NATIVE_LAST_NAME.getAbsoluteColumnName() + ", '')), ''), NULLIF(TRIM(IFNULL("
                        + ContactAddressColumns.Column.SERVER_FIRST_NAME.getAbsoluteColumnName() + ", '') || ' ' || IFNULL("
                        + ContactAddressColumns.Column.SERVER_LAST_NAME.getAbsoluteColumnName() + ", '')), ''))";
    }

    interface AddressExpression {
        /**
         * ADDRESS is used only when ADDRESS_E164 is NULL; an empty-string E164 is not NULL and is
         * returned as is.
         */
        String EXPRESSION = "IFNULL("
                + ContactAddressColumns.Column.ADDRESS_E164.getAbsoluteColumnName() + ", "
                + ContactAddressColumns.Column.ADDRESS.getAbsoluteColumnName() + ")";
    }
}
