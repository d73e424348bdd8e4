/*
 * Reads and writes rows of the "notice" table in the SQLite database that BaseDao opens for a
 * given storeId. Every method catches its own exceptions and logs them to file, so reads fall back
 * to an empty Notice, an empty list or zero, and writes fail silently. The batch writers
 * (insertNotices, updateNotices, deleteNotices) each run in one transaction. An exception partway
 * through skips setTransactionSuccessful, so endTransaction rolls back the whole batch.
 * updateNotices works as an upsert: it updates by notice_id, inserts when no row matched, and for
 * type-0 notices also requests the voice file.
 */
package app.store.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.bean.Notice;
import app.net.FileTransferManager;
import app.net.http.DownloadCallback;
import app.store.db.NoticeTable;
import app.util.FileLogger;
import com.obnovia.srv.cntim.constants.IMConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据访问层
 * 
 */
public class NoticeDao extends BaseDao {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static NoticeDao instance;
	private static final String TAG = "NoticeDao";

	public NoticeDao() {
		super("notice");
	}

	public static NoticeDao getInstance() {
		if (instance == null)
			instance = new NoticeDao();
		return instance;
	}

	/**
	 * Filters only by notice_id; storeId just selects the database. If no row matches or the query
	 * throws, the caller gets the default new Notice, so a missing notice looks like an empty one.
	 */
	public Notice getNotice(String storeId, String noticeId) {
		Notice model = new Notice();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			String whereSql = "notice_id=?";
			String[] params = new String[] { noticeId };
			Cursor c = db.query("notice", NoticeTable.PROJECTION,
					whereSql, params, null, null, null);
			if (c != null && c.moveToNext()) {
				model = NoticeTable.fromCursor(c);
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getNotice "
					+ e.getMessage());
		}

		return model;
	}

	/**
	 * Sorts the store's notices by create_time descending and keeps only the first row, which is
	 * the newest. If there is none, the default Notice is returned.
	 */
	public Notice getNewNotice(String storeId) {
		Notice model = new Notice();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			String whereSql = "storeid=?";
			String[] params = new String[] { storeId };
			String order = "create_time desc";
			Cursor c = db.query("notice", NoticeTable.PROJECTION,
					whereSql, params, null, null, order);

			if (c.moveToNext()) {
				model = NoticeTable.fromCursor(c);
			}
			c.close();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getNewNotice "
					+ e.getMessage());
		}
		return model;
	}

	/**
	 * Collects every notice of the store, newest first. An exception during iteration leaves the
	 * rows gathered so far in the returned list.
	 */
	public List<Notice> getNotices(String storeId) {
		List<Notice> list = new ArrayList<Notice>();
		SQLiteDatabase db = null;
		try {
			db = getReadableDb(storeId);
			db.beginTransaction();
			String whereSql = "storeid=?";
			String[] params = new String[] { storeId };
			String order = "create_time desc";
			Cursor c = db.query("notice", NoticeTable.PROJECTION,
					whereSql, params, null, null, order);
			if (c != null) {
				while (c.moveToNext()) {
					Notice model = NoticeTable.fromCursor(c);
					list.add(model);
				}
				c.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getNotices "
					+ e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}

		return list;
	}

	/**
	 * The count comes from the cursor's row count. It is 0 when the cursor is null or the query
	 * throws.
	 */
	public int getNoticesCount(String storeId) {
		List<Notice> list = new ArrayList<Notice>();
		try {
			SQLiteDatabase db = getReadableDb(storeId);
			String whereSql = "storeid=?";
			String[] params = new String[] { storeId };
			String order = "create_time desc";
			Cursor c = db.query("notice", NoticeTable.PROJECTION,
					whereSql, params, null, null, order);

			if (c == null) {
				return 0;
			}

			int count = c.getCount();
			c.close();
			return count;
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "getNoticesCount "
					+ e.getMessage());
		}
		return 0;
	}

	/**
	 * SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing. Such rows
	 * are skipped and the rest of the batch still commits.
	 */
	public void insertNotices(String storeId, List<Notice> list) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (Notice model : list) {
				db.insert("notice", null,
						NoticeTable.toContentValues(model));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "insertNotices "
					+ e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

	/**
	 * Stores isread as the string "1". Returns true only when at least one row changed, so an
	 * unknown noticeId and an exception both give false.
	 */
	public boolean updateReadNotice(String storeId, Notice model) {
		int id = 0;
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			ContentValues values = new ContentValues();
			values.put("isread", "1");
			String whereClause = "notice_id=?";
			id = db.update("notice", values, whereClause,
					new String[] { String.valueOf(model.noticeId) });
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateReadNotice "
					+ e.getMessage());
		}
		return id == 0 ? false : true;
	}

	/**
	 * Overwrites only the content and media columns, leaving other columns such as isread
	 * unchanged.
	 */
	public void updateNotice(String storeId, Notice model) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			ContentValues values = new ContentValues();
			values.put("title", model.title);
			values.put("content", model.content);
			values.put("voiceurl", model.voiceUrl);
			values.put("voicelong", model.voiceLength);
			values.put("voice_automatic", model.voiceAutomatic);
			values.put("notice_figure", model.noticeFigure);
			values.put("notice_img", model.noticeImg);
			values.put("notice_web_url", model.noticeWebUrl);
			String whereClause = "notice_id=?";
			db.update("notice", values, whereClause,
					new String[] { String.valueOf(model.noticeId) });
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateNotice "
					+ e.getMessage());
		}
	}

	public void updateNotices(final String storeId, List<Notice> list) {
		SQLiteDatabase db = null;
		try {
			// The version is read once, before the transaction. If it does not parse as an
			// integer, Integer.valueOf throws on the first insert and the whole batch rolls back.
			String lastNoticeVer = VersionDao.getInstance().findVersion(
					storeId, "notice");
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (Notice model : list) {
				ContentValues values = new ContentValues();
				values.put("title", model.title);
				values.put("content", model.content);
				values.put("voiceurl", model.voiceUrl);
				values.put("voicelong", model.voiceLength);
				values.put("voice_automatic",
						model.voiceAutomatic);
				values.put("notice_figure", model.noticeFigure);
				values.put("notice_img", model.noticeImg);
				values.put("notice_web_url", model.noticeWebUrl);
				String whereClause = "notice_id=?";
				int ret = db.update("notice", values, whereClause,
						new String[] { String.valueOf(model.noticeId) });
				// A zero update count means no row has this notice_id. For example, with existing
				// notice A and new notice B, A is updated and B is inserted.
				if (ret == 0) {
					// When the stored version is zero or below, each newly inserted notice gets
					// spare set to 1. A version of "0" gives spare=1, while "3" leaves spare as
					// the model had it.
					if (Integer.valueOf(lastNoticeVer) <= 0) {
						model.spare = 1;
					}
					db.insert("notice", null,
							NoticeTable.toContentValues(model));

					// Only notices of type 0 request their voice file. The request is made before
					// the transaction commits, so a later rollback does not withdraw it.
					if (model.noticeType == 0) {
						/** 下载语音文件 */
						FileTransferManager ftm = new FileTransferManager();
						ftm.initialize(context, IMConstants.uploadUrl,
								"qqcg" + File.separator
										+ "voice");
						ftm.downloadFile(model.voiceUrl, null,
								new DownloadCallback<File>() {

									// Both callbacks only delegate to DownloadCallback, so the
									// outcome of the download is not recorded in the database.
									@Override
									public void onFailure(Throwable t,
											String strMsg) {
										super.onFailure(t, strMsg);
									}

									@Override
									public void onSuccess(File file) {
										super.onSuccess(file);
									}
								});
					}
				}
			}
			// Marks the batch for commit; endTransaction in finally applies it, or rolls it back
			// if this line was not reached.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "updateNotice "
					+ e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

	/**
	 * Deleting an id that does not exist removes nothing and raises no error.
	 */
	public void deleteNotice(String storeId, String noticeId) {
		try {
			SQLiteDatabase db = getWritableDb(storeId);
			String whereClause = "notice_id=?";
			db.delete("notice", whereClause,
					new String[] { noticeId });
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "deleteNotice "
					+ e.getMessage());
		}
	}

	/**
	 * Deletes all listed ids together or none of them. An empty array commits an empty
	 * transaction.
	 */
	public void deleteNotices(String storeId, String[] noticeIds) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDb(storeId);
			db.beginTransaction();
			for (String noteceId : noticeIds) {
				String whereClause = "notice_id=?";
				db.delete("notice", whereClause,
						new String[] { noteceId });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			FileLogger.errorAndWriteFile("SQLBUG--->", "deleteNotice "
					+ e.getMessage());
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

}
