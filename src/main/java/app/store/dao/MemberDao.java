/*
 * Reads and writes the member, storemember and changemember tables in the current user's SQLite
 * database. Each method gets its own handle from BaseDao, passing the session user id as a string,
 * so the database it uses depends on who is logged in at call time. member holds base profile
 * rows, storemember holds per-store rows whose confirm, isdelete and shield flags most list
 * queries require to be 0, and changemember holds frequently changing data; joins link all three
 * by member_id. Batch sync methods upsert by member_id inside one transaction, while most other
 * methods catch their own exceptions and return defaults such as an empty list, 0 or a blank bean.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.bean.Member;
import app.bean.MemberChange;
import app.bean.StoreMember;
import app.store.db.ChangeMemberTable;
import app.store.db.MemberTable;
import app.store.db.StoreMemberTable;
import app.util.DateUtil;
import app.util.FileLogger;

import com.obnovia.srv.cntim.preference.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MemberDao extends BaseDao{
	/**
	 * Shared instance, created on first use. It is volatile so that a thread which sees a non-null
	 * reference also sees a fully constructed object under the double-checked lock in getInstance.
	 */
	private static volatile MemberDao instance;
	private static final String TAG = "MemberDao";

	public MemberDao() {
		// Passes the table name member to BaseDao, though every method below still names its
		// tables explicitly in its own SQL.
		super("member");
	}

	public static MemberDao getInstance(){
		// The first check skips locking once the instance exists. The second check inside the lock
		// stops two threads that both saw null from each creating a DAO.
		if (instance == null) {
			synchronized (MemberDao.class) {
				if (instance == null)
					instance = new MemberDao();
			}
		}
		 return instance;
	}

	/**
	 * 插入会员资料
	 * @param member
	 */
	public void insertMember(Member member){
		// The handle is opened outside the try, so a failure to open it reaches the caller.
		// SQLiteDatabase.insert reports a SQL error by returning -1 rather than by throwing.
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try{
			db.insert("member", null, MemberTable.toContentValues(member));
			Log.i(TAG, "插入会员基本信息到数据库成功！");
		}catch (Exception e){
			Log.i(TAG, "插入会员基本信息到数据库失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 删除会员基本资料
	 * @param id(会员id)
	 */
	public void deleteMember(int id){
		try {
			SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
			// Removes only the base profile row. The member's storemember and changemember rows
			// stay until deleteStoreMember or deleteChangeMember is called. A nonzero count means
			// at least one row matched the id.
			int result = db.delete("member", "member_id=?", new String[]{String.valueOf(id)});
			if(result != 0)
				Log.i(TAG, "删除数据库会员基本信息成功！");
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->",	"deleteMember " + e.getMessage());
		}
	}

	/**
	 * 更新会员资料
	 * @param member
	 */
	public void updateMember(Member member){
		try {
			SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
			// Rewrites every column that MemberTable.toContentValues produces for the row with
			// this memberId. If no row matches, nothing is inserted, unlike syncMembers.
			db.update("member", MemberTable.toContentValues(member),"member_id=?", new String[]{String.valueOf(member.memberId)});
			Log.i(TAG, "更新会员基本信息到数据库成功！");
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateMember " + e.getMessage());
		}
	}

	/**
	 * 用户修改商铺用户备注信息
	 * @param member
	 */
	public void updateStoreMemberRemark(Member member) {
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			// The three editable note fields go to columns whose names differ from the bean
			// fields: alias goes to othername, remark to othertel and extraName to remarks.
			// getMemberDetail and searchMembers read them back with the same mapping, so a change
			// here must be mirrored there.
			ContentValues values = new ContentValues();
			values.put("member_id", member.memberId);
			values.put("othername", member.alias);
			values.put("othertel", member.remark);
			values.put("remarks", member.extraName);
			db.update("storemember", values,"member_id=?", new String[]{String.valueOf(member.memberId)});
			Log.i(TAG,"更新商铺会员信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "更新商铺会员信息到数据库失败！");
			e.printStackTrace();
		}
	}

	// 获取限定数量的会员信息，注意要去掉已经删除的或被屏蔽的
	public List<Member> getLimitedMembers(int limit) {
		List<Member> mList = new ArrayList<Member>();
		String sql = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			// Joins base and store rows on member_id and keeps only rows whose confirm, isdelete
			// and shield are all 0. The int limit is appended as text, so 20 gives "limit 20";
			// SQLite treats a negative limit as no upper bound. There is no ORDER BY, so which
			// rows come first is left to SQLite.
			sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 "
					+ " and storemember.shield = 0 limit " + limit;
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Member member = MemberTable.fromCursor(cursor);
				mList.add(member);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getLimitMemeber " + e.getMessage());
		}
		return mList;
	}

	// 获取所有的会员信息，注意要去掉已经删除的或被屏蔽的
	public List<Member> getConfirmedMembers() {
		List<Member> mList = new ArrayList<Member>();
		String sql = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			// Same join and flag filter as getLimitedMembers, with no row cap.
			sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 "
					+ " and storemember.shield = 0";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Member member = MemberTable.fromCursor(cursor);
				mList.add(member);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getMemeber5 " + e.getMessage());
		}
		return mList;
	}

	// 获取会员的商铺关系信息，注意要去掉已经删除的或被屏蔽的
	public List<StoreMember> getStoreMembers() {
		List<StoreMember> mList = new ArrayList<StoreMember>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			//查询条件
			String selection = "shield = 0 and isdelete = 0 and confirm = 0";
			cursor = db.query("storemember", StoreMemberTable.columns, selection, null, null, null, null);
			while (cursor.moveToNext()) {
				StoreMember member = StoreMemberTable.cursorToStoreMember(cursor);
				mList.add(member);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getSMemeber2 " + e.getMessage());
		}
		return mList;
	}

	//获取所有会员数量
	public int countStoreMembers() {
		int membersNum = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			//查询条件
			String selection = "shield = 0 and isdelete = 0 and confirm = 0 ";
			// Uses the same filter as getStoreMembers, so for the same data the count equals that
			// list's size.
			cursor = db.query("storemember", StoreMemberTable.columns, selection, null, null, null, null);
			if (cursor != null) {
				membersNum = cursor.getCount();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getSMemeberNum " + e.getMessage());
		}
		return membersNum;
	}

	// 根据商铺会员id获取storemember类
	public StoreMember getStoreMember(int memberId) {
		SQLiteDatabase db;
		// Starts as a blank bean, so a missing member_id or a failed query returns this default
		// rather than null. Only the first matching row is read.
		StoreMember member = new StoreMember();
		Cursor cursor = null;
		try {
			db = getReadableDb(UserSession.getInstance().getUserId()+"");
			//查询条件
			String selection = "member_id=?";
			String[] selectionArgs = new String[] { String.valueOf(memberId) };
			cursor = db.query("storemember", StoreMemberTable.columns, selection, selectionArgs, null, null, null);
			if (cursor.moveToNext()) {
				member = StoreMemberTable.cursorToStoreMember(cursor);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getSMemeber5 " + e.getMessage());
		}
		return member;
	}

	//获取新客数量
	public int countNewMembers() {
		int membersNum = 0;
		String sql;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			// Counts rows registered at or after the start of today, in the seconds that DateUtil
			// returns, and does not filter on confirm. getNewMembers applies a strict > to the
			// same bound, so a member registered exactly at that second is counted here but not
			// listed there.
			sql = "select member_id from storemember where isdelete = 0 and shield = 0 and register_date >= ?";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(DateUtil.getTodayStartSeconds())});
			if(cursor != null){
				membersNum = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return membersNum;
	}

	/**
	 * 批量同步会员资料
	 * @param mList
	 */
	public void syncMembers(List<Member> mList){
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(UserSession.getInstance().getUserId()+"");
			// The whole batch runs in one transaction. Each member is first updated by member_id
			// and inserted only if no row matched, so a list of three where two already exist ends
			// with two updates and one insert.
			db.beginTransaction();
			for (Member member : mList) {
				ContentValues contentValues = MemberTable.toContentValues(member);
				int result = db.update("member", contentValues, "member_id=?", new String[]{String.valueOf(member.memberId)});
				// An update count of 0 means no stored row has this member_id, so the same values
				// are inserted as a new row.
				if(result == 0){
					db.insert("member", null, contentValues);
				}
			}
			db.setTransactionSuccessful();
			Log.i(TAG, "同步会员基本信息到数据库成功！");
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "synMember " + e.getMessage());
		}finally{
			if (db != null){
				// Ends the transaction begun above. If an exception skipped
				// setTransactionSuccessful, this rolls back every row already written in the
				// batch.
				db.endTransaction();
			}
		}
	}

	// 获取已确认或登记时间晚于mTime的会员，按登记时间从大到小排序
	public List<Member> getRecentMembers(int mTime) {
		List<Member> mList = new ArrayList<Member>();
		String sql = "";
		Cursor cursor = null;
		// The handle is fetched outside the try, so a failure to open it reaches the caller.
		SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
		try {
			// The read runs inside a transaction that is marked successful only after the cursor
			// has been consumed. The finally block ends it only if one is still open.
			db.beginTransaction();
			// Keeps non-deleted, non-shielded rows that either have confirm = 1 or were registered
			// after mTime, newest registration first. With mTime 0, any row with a positive
			// register_date passes.
			sql = "select member.member_id,member_name,member_nickname,member_avatar from member,storemember where member.member_id = storemember.member_id and "
					+ "storemember.isdelete = 0 and storemember.shield = 0 and (storemember.confirm = 1 or storemember.register_date > ?) ORDER BY "
					+ "storemember.register_date DESC";
			cursor = db.rawQuery(sql, new String[]{String.valueOf(mTime)});
			while (cursor.moveToNext()) {
				Member member = new Member();
				// Indexes 0 to 3 follow the order of the select list, so reordering that list
				// means changing these reads. All other bean fields keep their defaults.
				member.memberId = cursor.getInt(0);
				member.memberName = cursor.getString(1);
				member.nickname = cursor.getString(2);
				member.avatar = cursor.getString(3);
				mList.add(member);
			}
			if (cursor != null) {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.inTransaction())
				db.endTransaction();
		}
		return mList;
	}

	/**
	 * 插入会员常变资料到数据库
	 * 
	 * @param membercon
	 */
	public void insertChangeMember(MemberChange membercon) {
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			// A plain insert with no prior update. syncChangeMembers and updateChangeMember handle
			// rows that may already exist.
			db.insert("changemember", null, ChangeMemberTable.toContentValues(membercon));
			Log.i(TAG, "插入会员常变信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "插入会员常变信息到数据库失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 删除商铺会员信息
	 * @param id
	 */
	public void deleteStoreMember(int id){
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			// Deletes the store relationship only; the base row can still be read through
			// getMember.
			int result = db.delete("storemember", "member_id=?", new String[]{String.valueOf(id)});
			if(result != 0)
				Log.i(TAG, "删除数据库商铺会员信息成功！");
		} catch (Exception e) {
			Log.i(TAG, "删除数据库商铺会员信息失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取会员基本资料
	 * @param memberId
	 * @return
	 */
	public Member getMember(int memberId){
		// This blank bean is returned when no row matches or the query throws.
		Member member = new Member();
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			String selection = "member_id=?";
			String[] selectionArgs = new String[] { String.valueOf(memberId) };
			Cursor cursor = db.query("member", MemberTable.COLUMNS, selection, selectionArgs, null, null, null);
			// member_id is matched through a bound string argument, and only the first row is
			// read.
			if (cursor.moveToNext()) {
				member = MemberTable.fromCursor(cursor);
			}
			if(cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return member;
	}

	/**
	 * 根据用户名获取会员id
	 * @param memberName
	 * @return
	 */
	public int getMemberIdByName(String memberName){
		SQLiteDatabase db;
		db = getReadableDb(UserSession.getInstance().getUserId()+"");
		// An empty or null name returns 0 without querying. 0 is also the result when no member
		// has that name, so callers cannot tell the two cases apart.
		if(TextUtils.isEmpty(memberName)){
			return 0;
		}
		String selection = "member_name=?";
		String[] selectionArgs = new String[] { memberName };
		String[] columns = new String[]{"member_id"};
		Cursor cursor = db.query("member", columns, selection, selectionArgs, null, null, null);
		int memberId = 0;
		if (cursor != null) {
			if(cursor.moveToNext()){
				memberId = cursor.getInt(cursor.getColumnIndex("member_id"));
			}
			cursor.close();
		}
		return memberId;
	}


	// 获取今天的新增会员列表
	public List<Member> getNewMembers() {
		List<Member> mList = new ArrayList<Member>();
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
		
		// Lists today's additions using a strict > on the start-of-day seconds from DateUtil, with
		// no confirm filter. Unlike getRecentMembers, the rows are not sorted.
		String sql = "select member.member_id,member_name,member_nickname,member_avatar from member,storemember where member.member_id = storemember.member_id and "
				+ "storemember.isdelete = 0 and storemember.shield = 0 and storemember.register_date > ?";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(DateUtil.getTodayStartSeconds())});
		while (cursor.moveToNext()) {
			Member member = new Member();
			// Column indexes follow the select list, the same as in getRecentMembers.
			member.memberId = cursor.getInt(0);
			member.memberName = cursor.getString(1);
			member.nickname = cursor.getString(2);
			member.avatar = cursor.getString(3);
			mList.add(member);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mList;
	}



	public Member getMemberDetail(String id){
		Member member = new Member();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			// All three store flags must be 0, so a deleted or shielded member, or one whose
			// confirm is not 0, yields a blank bean. The id string is bound as given, for example
			// "42".
			String sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and "
					+ "storemember.isdelete = 0 and storemember.shield = 0 and member.member_id = ? " ;
			cursor = db.rawQuery(sql,  new String[]{id});
			// The loop overwrites member on each row, so if several rows match, the last one is
			// returned.
			while(cursor.moveToNext()){
				member = MemberTable.fromCursor(cursor);
				// Store-only fields are read by column name after fromCursor, using the othername,
				// othertel and remarks mapping that updateStoreMemberRemark writes.
				member.alias = cursor.getString(cursor.getColumnIndex("othername"));
				member.remark = cursor.getString(cursor.getColumnIndex("othertel"));
				member.extraName = cursor.getString(cursor.getColumnIndex("remarks"));
				member.balance = cursor.getDouble(cursor.getColumnIndex("balance"));
				member.pointScore = cursor.getInt(cursor.getColumnIndex("sum_score"));
				member.memberLevel = cursor.getInt(cursor.getColumnIndex("level"));
			}
			cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->","getCSMemeber3 "+e.getMessage());
		}
		return member;
	}

	// 获取已删除或被屏蔽的会员列表
	public List<Member> getDeletedOrShieldedMembers() {
		List<Member> mList = new ArrayList<Member>();
		String sql = "";
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
		// Reverses the usual visibility filter: a row qualifies if either isdelete or shield is
		// nonzero, whatever its confirm value.
		sql = "select * from member,storemember where member.member_id = storemember.member_id and ( storemember.isdelete != 0 or storemember.shield != 0 )";
		cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Member member = MemberTable.fromCursor(cursor);
			mList.add(member);
		}
		if (cursor != null)
			cursor.close();
		return mList;
	}

	// 删除会员常变信息
	public void deleteChangeMember(int id) {
		try {
			SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
			// Removes only the frequently changing data row for this id.
			int result = db.delete("changemember","member_id=?", new String[] { String.valueOf(id) });
			if (result != 0)
				Log.i(TAG, "删除数据库会员常变信息成功！");
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->",
					"deleteChangeMember " + e.getMessage());
		}

	}

	/**
	 * 同步商铺会员信息到数据库（已存在则更新，否则插入）
	 * 
	 * @param memberList（会员列表）
	 */
	public void syncStoreMembers(List<StoreMember> memberList) {
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			// Same update-then-insert pattern as syncMembers, in one transaction. endTransaction
			// is guarded by inTransaction, so it runs only when a transaction is actually open.
			db.beginTransaction();
			for (StoreMember member : memberList) {
				ContentValues contentValues = StoreMemberTable.toContentValues(member);
				int result = db.update("storemember", contentValues,"member_id=?", new String[] { String.valueOf(member.memberId) });
				if (result == 0) {
					db.insert("storemember", null, contentValues);
				}
			}
			db.setTransactionSuccessful();
			Log.i(TAG, "同步商铺会员信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "同步商铺会员信息到数据库失败！");
			e.printStackTrace();
		} finally {
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
			}
		}

	}

	public String getMemberName(int memberId) {
		SQLiteDatabase db;
		db = getReadableDb(UserSession.getInstance().getUserId()+"");
		String selection = "member_id=?";
		String[] selectionArgs = new String[] { String.valueOf(memberId) };
		String[] columns = new String[]{"member_name"};
		Cursor cursor = db.query("member", columns, selection, selectionArgs, null, null, null);
		// Returns an empty string when no row matches; a stored NULL name comes back as null from
		// getString.
		String name = "";
		if (cursor != null) {
			if (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("member_name"));
			}
			cursor.close();
		}
		return name;
	}

	public Member getMemberByName(String phoneNumber) {
		SQLiteDatabase db;
		db = getReadableDb(UserSession.getInstance().getUserId()+"");
		Member member = new Member();
		if (TextUtils.isEmpty(phoneNumber)) {
			return member;
		}
		try {
			// The argument is compared with member_name. An empty value has already returned a
			// blank Member without querying.
			String selection = "member_name=?";
			String[] selectionArgs = new String[] { phoneNumber };
			Cursor cursor = db.query("member", MemberTable.COLUMNS, selection, selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				member = MemberTable.fromCursor(cursor);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return member;
	}
	
	public void syncChangeMembers(List<MemberChange> changeMemberList) {
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId() + "");
		try {
			db.beginTransaction();
			// Upserts by member_id in one transaction: the update count decides whether an insert
			// follows. An exception partway through the list rolls back all earlier rows.
			for (MemberChange member : changeMemberList) {
				ContentValues values = ChangeMemberTable.toContentValues(member);
				int falg = db.update("changemember", values,
						"member_id=?",
						new String[] { String.valueOf(member.memberId) });
				System.out.println("falg==" + falg);
				if (falg == 0) {
					db.insert("changemember", null, values);
				}
			}
			db.setTransactionSuccessful();
			Log.i(TAG, "同步会员常变信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "同步会员常变信息到数据库失败！");
			e.printStackTrace();
		} finally {
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
			}
		}
	}

	public MemberChange getChangeMember(int memberId) {
		SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
		// This blank MemberChange is returned when no row matches. Unlike most reads here, query
		// errors are not caught and reach the caller.
		MemberChange member = new MemberChange();
		String selection = "member_id=?";
		String[] selectionArgs = new String[] { String.valueOf(memberId) };
		Cursor cursor = db.query("changemember", ChangeMemberTable.columns, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				member = ChangeMemberTable.cursorToChangeMember(cursor);
			}
			cursor.close();
		}
		return member;
	}

	public void updateChangeMember(MemberChange member){
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			ContentValues values = ChangeMemberTable.toContentValues(member);
				// A single-row version of syncChangeMembers without a transaction: update by
				// member_id, then insert if nothing matched.
				int falg = db.update("changemember", values, "member_id=?", new String[]{String.valueOf(member.memberId)});
				System.out.println("falg=="+falg);
				if(falg == 0){
					db.insert("changemember", null, values);
				}
			Log.i(TAG, "更新会员常变信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "更新会员常变信息到数据库失败！");
			e.printStackTrace();
		}
	}

	//获取最新的登记时间
	public int getMaxRegisterDate() {
		int registerTime = 0;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId() + "");
			// MAX over an empty table still returns one row holding NULL, which getInt reads as 0,
			// the same as the default.
			String sql = "select max(register_date) as mtime from storemember";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					registerTime = cursor.getInt(cursor.getColumnIndex("mtime"));
				}
				cursor.close();
			}
		} catch (Exception e) {

		}
		return registerTime;
	}

	/**
	 * 更新商铺会员信息到storeMemberTable
	 * @param member
	 */
	public void updateStoreMember(StoreMember member){
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			// Updates only. No row is inserted when member_id is absent, unlike syncStoreMembers.
			db.update("storemember", StoreMemberTable.toContentValues(member),"member_id=?", new String[]{String.valueOf(member.memberId)});
			Log.i(TAG, "更新商铺会员信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "更新商铺会员信息到数据库失败！");
			e.printStackTrace();
		}
	}

	// 获取未删除、未屏蔽且未确认的商铺会员的常变信息
	public List<MemberChange> getChangeMembers() {
		List<MemberChange> mList = new ArrayList<MemberChange>();
		SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId() + "");
		// Joins the frequently changing rows with store rows and keeps only those whose three
		// store flags are all 0. cursorToChangeMember reads from the joined row.
		Cursor cursor = db
				.rawQuery(
						"select * from changemember,storemember where changemember.member_id = storemember.member_id and storemember.isdelete = 0 and storemember.shield = 0 and storemember.confirm = 0",
						null);
		while (cursor.moveToNext()) {
			MemberChange letter = ChangeMemberTable.cursorToChangeMember(cursor);
			mList.add(letter);
		}
		if (cursor != null)
			cursor.close();
		return mList;
	}

	public void updateMemberProfile(Member member) {
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			ContentValues values = new ContentValues();
			// Two separate updates with no transaction around them. If the storemember update
			// throws, the member-table change already made stays.
			values.put("bindtel", member.bindTel);
			values.put("member_birthday", member.birthday);
			db.update("member", values, "member_id=?", new String[] { String.valueOf(member.memberId) });
			ContentValues values1 = new ContentValues();
			// member_id is written back with its own value, so the match key does not change.
			values1.put("member_id", member.memberId);
			values1.put("othername", member.alias);
			values1.put("othertel", member.remark);
			values1.put("remarks", member.extraName);
			db.update("storemember", values1, "member_id=?", new String[] { String.valueOf(member.memberId) });
			Log.i(TAG, "更新商铺会员信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "更新商铺会员信息到数据库失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入storemember
	 * @param csmember
	 */
	public void insertStoreMember(StoreMember csmember){
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			db.insert("storemember", null, StoreMemberTable.toContentValues(csmember));
			Log.i(TAG, "插入商铺会员信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "插入商铺会员信息到数据库失败！");
			e.printStackTrace();
		}
	}


	/**
	 * 更新会员屏蔽状态
	 * 
	 * @param clientId
	 *            :用户id
	 * @param state
	 *            ：新的状态
	 * @return ：更新完成后的结果是否成功
	 */
	public boolean updateShield(int clientId, int state) {
		// There is no try block, so database errors reach the caller. Returns true when at least
		// one storemember row matched clientId, and false when none did, for example for an id
		// with no store row.
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId() + "");
		ContentValues values = new ContentValues();
		values.put("shield", state);

		int result = db.update("storemember", values,
				"member_id=?", new String[] { String.valueOf(clientId) });
		if (result == 0) {
			return false;
		}
		return true;
	}
	
	//搜索会员
	public List<Member> searchMembers(String params,int flag) {
		List<Member> mList = new ArrayList<Member>();
		String sql = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" ;
			// flag picks the sort order: 0 and 1 sort by member_id descending and ascending, 2 and
			// 3 by sum_score, 4 and 5 by balance. Any other value keeps the base query, whose row
			// order is unspecified.
			if (flag == 0) {
				sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" +
					       " order by member.member_id desc ";
			} else if (flag == 1) {
				sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" +
						   " order by member.member_id asc ";
			} else if (flag == 2) {
				sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" +
					       " order by storemember.sum_score desc ";
			} else if (flag == 3) {
				sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" +
					       " order by storemember.sum_score asc ";
			} else if (flag == 4) {
				sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" +
					       " order by storemember.balance desc ";
			} else if (flag == 5) {
				sql = "select * from member,storemember where member.member_id = storemember.member_id and storemember.confirm = 0 and storemember.isdelete = 0 and storemember.shield = 0 and (member.member_name like ? or member.member_nickname like ? or storemember.othername like ? or member.member_tel like ? or storemember.othertel like ? or storemember.remarks like ?)" +
					       " order by storemember.balance asc ";
			}
			
			// One pattern fills all six LIKE placeholders. For example, params "138" becomes
			// "%138%" and matches any name, nickname, othername, member_tel, othertel or remarks
			// containing it. A null params becomes "%null%" through string concatenation.
			cursor = db.rawQuery(sql, new String[]{"%"+params+"%","%"+params+"%","%"+params+"%","%"+params+"%","%"+params+"%","%"+params+"%"});
			while (cursor.moveToNext()) {
				Member member = MemberTable.fromCursor(cursor);
				// Store-only fields are copied with the same column mapping as getMemberDetail.
				member.alias = cursor.getString(cursor.getColumnIndex("othername"));
				member.remark = cursor.getString(cursor.getColumnIndex("othertel"));
				member.extraName = cursor.getString(cursor.getColumnIndex("remarks"));
				member.balance = cursor.getDouble(cursor.getColumnIndex("balance"));
				member.pointScore  = cursor.getInt(cursor.getColumnIndex("sum_score"));
				member.memberLevel = cursor.getInt(cursor.getColumnIndex("level"));
				mList.add(member);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getComMemeber " + e.getMessage());
		}
		return mList;
	}

	/**
	 * 更新商铺会员的分组
	 * @param memberId（会员id），groupId（组id）
	 */
	public void updateGroupId(int memberId,int groupId){
		// Changes only group_id. A member_id with no store row updates nothing.
		SQLiteDatabase db = getWritableDb(UserSession.getInstance().getUserId()+"");
		try {
			ContentValues values = new ContentValues();
			values.put("group_id", groupId);
			db.update("storemember", values, "member_id=?", new String[]{String.valueOf(memberId)});
			Log.i(TAG, "更新商铺会员信息到数据库成功！");
		} catch (Exception e) {
			Log.i(TAG, "更新商铺会员信息到数据库失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有会员积分总额
	 * @return
	 */
	public int getTotalCredits() {
		// Loads every storemember row with no flag filter, so scores of deleted and shielded
		// members are included. If the query fails, the list stays empty and the total is 0.
		List<StoreMember> memberList = new ArrayList<>();
		try {
			SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
			Cursor cursor = db.query("storemember", StoreMemberTable.columns, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					StoreMember member = StoreMemberTable.cursorToStoreMember(cursor);
					memberList.add(member);
				}
				cursor.close();
			}
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getAllCredits " + e.getMessage());
		}
		int totalCredits = 0;
		// Example: three rows with sumScore 10, 0 and 25 give a total of 35.
		for (int i = 0; i < memberList.size(); i++) {
			StoreMember member = memberList.get(i);
			totalCredits += member.sumScore;
		}
		return totalCredits;
	}

	/**
	 * 查询所有会员余额总额
	 * @return
	 */
	public double getTotalBalance() {
		// Same full-table read as getTotalCredits but with no catch, so query errors reach the
		// caller. Balances are summed as double.
		List<StoreMember> memberList = new ArrayList<>();
		SQLiteDatabase db = getReadableDb(UserSession.getInstance().getUserId()+"");
		Cursor cursor = db.query("storemember", StoreMemberTable.columns, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				StoreMember member = StoreMemberTable.cursorToStoreMember(cursor);
				memberList.add(member);
			}
			cursor.close();
		}
		double totalBalance = 0;
		for (int i = 0; i < memberList.size(); i++) {
			StoreMember member = memberList.get(i);
			totalBalance += member.balance;
		}
		return totalBalance;
	}
}
