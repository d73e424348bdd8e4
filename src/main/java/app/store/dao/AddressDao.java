/*
 * Stores members' delivery addresses in the "address" table, keyed by address_id and owned through
 * member_id. Single-row writes and the batch saveAddresses map beans with AddressContract, while
 * readers return one member's rows, newest create_time first. Each method catches and logs its own
 * exceptions, so a failure leaves an empty list or an unchanged table.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.AddressBean;
import app.store.db.AddressContract;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class AddressDao extends BaseDao {
    private static final String TAG = "AddressDao";
    private static AddressDao INSTANCE;

    public AddressDao() {
        super("address");
    }

    public static AddressDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AddressDao();
        }
        return INSTANCE;
    }

    /**
     * member_id is removed from the values so an update never moves an address to another member.
     * Only the row with this address_id changes, and a missing row is not inserted.
     */
    public void updateAddress(AddressBean address) {
        try {
            SQLiteDatabase db = getWritableDb("-1");
            ContentValues values = AddressContract.toContentValues(address);
            values.remove("member_id");
            db.update("address", values, "address_id=?", new String[]{String.valueOf(address.addressId)});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateAddress " + e.getMessage());
        }
    }

    public void deleteAddress(String addressId) {
        try {
            SQLiteDatabase db = getWritableDb("-1");
            db.delete("address", "address_id=?", new String[]{addressId});
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", " " + e.getMessage());
        }
    }

    public List<AddressBean> getAddresses(String memberId) {
        List<AddressBean> addresses = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb("-1");
            Cursor cursor = db.query("address", AddressContract.PROJECTION, "member_id=?", new String[]{memberId}, null, null, "create_time desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AddressBean address = AddressContract.fromCursor(cursor);
                    addresses.add(address);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", " " + e.getMessage());
        }
        return addresses;
    }

    public void insertAddress(AddressBean address) {
        try {
            SQLiteDatabase db = getWritableDb("-1");
            ContentValues contentValues = AddressContract.toContentValues(address);
            db.insert("address", null, contentValues);
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "insertAddress " + e.getMessage());
        }
    }

    /**
     * The keyword is wrapped in % and matched with LIKE against seven columns. args holds memberId
     * followed by seven copies, in placeholder order, so adding a column needs one more copy. An
     * empty keyword becomes "%%", which matches any non-null value.
     */
    public List<AddressBean> searchAddresses(String memberId, String keyword) {
        String[] args = {memberId, "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",
                "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
        List<AddressBean> addresses = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb("-1");
            Cursor cursor = db.query("address", AddressContract.PROJECTION, "member_id=? and (" +
                    "member_name like ? or " +
                    "member_tel like ? or " +
                    "address like ? or " +
                    "country like ? or " +
                    "province like ? or " +
                    "city like ? or " +
                    "area like ?)", args, null, null, "create_time desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AddressBean address = AddressContract.fromCursor(cursor);
                    addresses.add(address);
                }
                cursor.close();
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "searchAddress " + e.getMessage());
        }

        return addresses;
    }

    /**
     * Upserts in one transaction. The update omits member_id, but a new address_id is inserted
     * with the full values, member_id included. An exception rolls back every row of the batch.
     */
    public void saveAddresses(List<AddressBean> addresses) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb("-1");
            db.beginTransaction();
            for (AddressBean address : addresses) {
                ContentValues values = AddressContract.toContentValues(address);
                values.remove("member_id");
                int code = db.update("address", values, "address_id=?", new String[]{String.valueOf(address.addressId)});
                if (code == 0) {
                    db.insert("address", null, AddressContract.toContentValues(address));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "updateAddress2 " + e.getMessage());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes run one by one without a transaction, so an exception stops the loop and the earlier
     * deletes stay.
     */
    public void deleteAddresses(String[] addressIds) {
        try {
            SQLiteDatabase db = getWritableDb("-1");
            for (int i = 0; i < addressIds.length; i++) {
                db.delete("address", "address_id=?", new String[]{addressIds[i]});
            }
        } catch (Exception e) {
            FileLogger.errorAndWriteFile("SQLBUG--->", "deleteAddress " + e.getMessage());
        }
    }

}
