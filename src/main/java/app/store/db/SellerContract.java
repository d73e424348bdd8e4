/*
 * Stores staff members of a store in the seller table and converts each row to and from
 * SellerBean. The columns array and the create statement list the same twenty columns in one
 * order. fromCursor reads by those positions, while toContentValues writes by name. _ID is never
 * written, so SQLite's autoincrement keeps ownership of the local key.
 */
package app.store.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.bean.SellerBean;

/**
 * 员工列表属性
 */
public final class SellerContract implements BaseColumns {

    public static final String tableName = "seller";

    public static final String sellerTableLabel = "SellerTable";
    public static final String sellerId = "seller_id";
    public static final String sellerName = "seller_name";
    public static final String memberId = "member_id";
    public static final String memberName = "member_name";
    public static final String memberNickname = "member_nickname";
    public static final String memberAvatar = "member_avatar";
    public static final String memberSex = "member_sex";
    public static final String memberTel = "member_tel";
    public static final String sellerRole = "seller_role";
    public static final String isServer = "isserver";
    public static final String memberTruename = "member_truename";
    public static final String isAdmin = "is_admin";
    public static final String memberGdtel = "member_gdtel";
    public static final String memberBirthday = "member_birthday";
    public static final String allowOrder = "allow_order";
    public static final String allowStore = "allow_store";
    public static final String isConsult = "is_consult";
    public static final String description = "description";
    public static final String storeId = "store_id";
    /**
     * Twenty entries, from _ID at index 0 to store_id at 19. fromCursor reads by these positions,
     * so a new column belongs at the end here, in the create statement and in both mapping
     * methods.
     */
    public static final String[] columns = {_ID, sellerId, sellerName, memberId, memberName, memberNickname, memberAvatar, memberSex,
            memberTel, sellerRole, isServer, memberTruename, isAdmin, memberGdtel,
            memberBirthday, allowOrder, allowStore, isConsult, description, storeId};
    /**
     * seller_role, member_tel, member_gdtel and member_birthday are text columns. Flags such as
     * isserver, is_admin, allow_order, allow_store and is_consult are integers. seller_id has no
     * unique constraint, so inserting the same seller again adds a duplicate row.
     */
    public static final String createTableSql = "create table if not exists " + tableName + " ("
            + _ID + " integer not null primary key autoincrement, "
            + sellerId + " integer, " + sellerName + " text, " + memberId + " integer, " + memberName + " text, "
            + memberNickname + " text, " + memberAvatar + " text, " + memberSex + " integer, " + memberTel + " text, "
            + sellerRole + " text, " + isServer + " integer, " + memberTruename + " text, " + isAdmin + " integer, "
            + memberGdtel + " text, " + memberBirthday + " text, " + allowOrder + " integer, " + allowStore + " integer, "
            + isConsult + " integer, " + description + " text, " + storeId + " integer"
            + " )";

    /**
     * Every bean field is written by column name, so the put order does not matter. _ID is absent
     * so SQLite assigns it on insert.
     */
    public static ContentValues toContentValues(SellerBean bean) {
        ContentValues values = new ContentValues();
        values.put(sellerId, bean.sellerId);
        values.put(sellerName, bean.sellerName);
        values.put(memberId, bean.memberId);
        values.put(memberName, bean.memberName);
        values.put(memberNickname, bean.memberNickname);
        values.put(memberAvatar, bean.memberAvatar);
        values.put(memberSex, bean.memberSex);
        values.put(memberTel, bean.memberTel);
        values.put(sellerRole, bean.sellerRole);
        values.put(isServer, bean.isServer);
        values.put(memberTruename, bean.memberTruename);
        values.put(isAdmin, bean.isAdmin);
        values.put(memberGdtel, bean.memberGdtel);
        values.put(memberBirthday, bean.memberBirthday);
        values.put(allowOrder, bean.allowOrder);
        values.put(allowStore, bean.allowStore);
        values.put(isConsult, bean.isConsult);
        values.put(description, bean.description);
        values.put(storeId, bean.storeId);
        return values;
    }

    /**
     * The cursor must be on a row. Index 0 is skipped and the rest follow columns; for example,
     * index 9 (seller_role) is read as a string and index 12 (is_admin) as an int.
     */
    public static SellerBean fromCursor(Cursor cursor) {
        SellerBean bean = new SellerBean();
        bean.sellerId = cursor.getInt(1);
        bean.sellerName = cursor.getString(2);
        bean.memberId = cursor.getInt(3);
        bean.memberName = cursor.getString(4);
        bean.memberNickname = cursor.getString(5);
        bean.memberAvatar = cursor.getString(6);
        bean.memberSex = cursor.getInt(7);
        bean.memberTel = cursor.getString(8);
        bean.sellerRole = cursor.getString(9);
        bean.isServer = cursor.getInt(10);
        bean.memberTruename = cursor.getString(11);
        bean.isAdmin = cursor.getInt(12);
        bean.memberGdtel = cursor.getString(13);
        bean.memberBirthday = cursor.getString(14);
        bean.allowOrder = cursor.getInt(15);
        bean.allowStore = cursor.getInt(16);
        bean.isConsult = cursor.getInt(17);
        bean.description = cursor.getString(18);
        bean.storeId = cursor.getInt(19);
        return bean;
    }
}
