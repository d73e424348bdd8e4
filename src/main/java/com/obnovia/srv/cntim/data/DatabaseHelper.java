/*
 * Keeps one SQLiteOpenHelper per session user. getInstance reads the user name from UserSession,
 * lower-cases it into a database file name, and replaces the static singleton whenever that name
 * changes, closing the old one first. onCreate caches the framework's handle and builds the
 * roster, message, muc_group and muc_user tables; onUpgrade drops those four tables and rebuilds
 * them empty. getSQLiteDatabase returns the cached handle, or opens a writable one through the
 * helper when none is open. setContext should run before any getInstance call that passes a null
 * context.
 */
package com.obnovia.srv.cntim.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util.CommonUtil;
import app.util.FileLogger;

import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.data.MucGroupContract.MucGroupColumns;
import com.obnovia.srv.cntim.data.MucUserContract.MucUserColumns;
import com.obnovia.srv.cntim.data.RosterContract.RosterColumns;
import com.obnovia.srv.cntim.preference.UserSession;

import java.io.File;
import java.io.IOException;

/**
 * 数据库操作
 */
public class DatabaseHelper  extends SQLiteOpenHelper {

	// Log 标记
	private static final String TAG = "XunXinCntDatabaseHelper";
	
	/**
	 * Passed to SQLiteOpenHelper; if a file was stored with a lower version, the framework calls
	 * onUpgrade, which wipes all four tables.
	 */
	private static final int DB_VERSION = 1; // 定义消息数据库版本号
    
    private static String DB_PREFIX = "xunxincnt_message"; //数据库文件名前缀
    
    /**
     * Cached open handle shared by onCreate, setDatabase, getSQLiteDatabase and closeInstance.
     */
    private SQLiteDatabase database = null;
    
    private static DatabaseHelper instance;
    
    /**
     * Read by the constructor, so getInstance must assign it before it builds a new helper.
     */
    private static String dbName;
    
    /**
     * Lower-cased session user name that the current instance was built for.
     */
    private static String userId;
    
    private static Context appContext;
    
    /**
     * Protected and reads the static dbName, so a helper only points at the right file when
     * getInstance creates it after setting dbName.
     */
    protected DatabaseHelper(Context context) {
    	 super(context, dbName, null, DB_VERSION);
	}
    
    /**
     * 保存用户上下文
     * @param context
     */
    public static void setContext(Context context){
    	// Only the first non-null context is kept; later calls leave it unchanged.
    	if(appContext == null){
    		appContext = context;
    	}
    }
	
    /** 
     * 指定用户名单实例
     */
    @SuppressLint("DefaultLocale")
	public static DatabaseHelper getInstance(Context context) {
    	 UserSession.getInstance().getUserName();
    	 UserSession.getInstance().getUserId();
    	 UserSession.getInstance().getUserType();
    	 // 用户账号
    	 String userName = UserSession.getInstance().getUserName();
         // No logged-in user means no database, so callers get null and must check for it.
         if (TextUtils.isEmpty(userName)) {
              return null;
         }
         // 如果指定用户名单实例已经存在
         if (instance != null) {
              // 如果用户名已经存在实例，直接返回实例
              if (!TextUtils.isEmpty(userId) && (userId.compareToIgnoreCase(userName) == 0)) {
                    return instance;
              } 
              // The session user changed, so the old user's handle and helper are closed before
              // switching files.
              closeInstance();
         } 
         userId = userName.toLowerCase();
         // For user "Alice" this gives "xunxincnt_messagealice.db"; it must come before the
         // constructor, which passes dbName to SQLiteOpenHelper.
         dbName = DB_PREFIX + userId + ".db";
         if( context == null){
        	 // Falls back to the context saved by setContext.
        	 context = appContext;
         }
         instance = new DatabaseHelper(context);
         
         return instance;
	}
	
	public static void closeInstance() {
        // Closes the cached handle, then the helper, and clears the singleton, so the next
        // getInstance opens afresh even for the same user.
        if (instance != null) {
             if (instance.database != null) {
                  instance.database.close();
             }
             instance.close();
             instance = null;
        }
   }

	/**
     * 通过Open Helper来创建一个database
     */
	@Override
	public void onCreate(SQLiteDatabase db) {
		FileLogger.debugWithTag(TAG, TAG+" onCreate");
		// Caches the handle the framework is creating, so it is reused after getWritableDatabase
		// returns.
		setDatabase(db, true);
		createTables(db);
	}

	/**
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FileLogger.debugWithTag(TAG, TAG+" onUpgrade: from " + oldVersion + " to " + newVersion);
		// All stored roster, message and group data is lost on upgrade; onCreate then recreates
		// the schema.
		db.execSQL("DROP TABLE IF EXISTS roster");
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS muc_group");
		db.execSQL("DROP TABLE IF EXISTS muc_user");
		onCreate(db);
	}
	
	/**
	 * 初始化数据库
	 * 
	 * @param createData 是否删除既存数据库并重新建表
	 */
	private void initDatabase(boolean createData) {
		// Opens the file in a folder built from IMConstants.picturesDir instead of the helper's own
		// location. It needs a mounted SD card and more than 20 units of free space; otherwise the
		// handle is left as it was.
		Boolean isCreation = false; // 是否创建了database
		// 如果SD卡存在
		
		if (CommonUtil.isSdCardMounted()) {
			// 如果SD卡的可用空间大于20
			if (CommonUtil.getAvailableSdSpace() > 20L) {
				File dbFolder = new File(IMConstants.picturesDir + File.separator + "qqcg" + File.separator + "database");
				
				if (!dbFolder.exists()) {
					dbFolder.mkdirs(); // 建立数据库目录
				}
				
				if (dbFolder.exists()) {
					File dbFile = new File(dbFolder, dbName);
					if (!dbFile.exists() || createData) {
						isCreation = true;
						
						if(createData) {
							File[] filelist = dbFolder.listFiles();
							for (File file : filelist) {			
								// 删除目录下的既存文件
								boolean result = file.delete();
								FileLogger.debugWithTag(TAG, "数据库创建前,删除既存数据库【"+file.getName()+"】是否成功:" + result);
							}
						}

						try {
							dbFile.createNewFile();
						} catch (final IOException ioe) {
							FileLogger.errorWithTag(TAG, "initDatabase:"+ioe);
						}
					}

					if (database == null || !database.isOpen()) {
						database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					}
					
					if (isCreation) {
						createTables(database);
						database.close();
						database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					}
				}
			}
		}
	}

	private void createTables(SQLiteDatabase db) {

		/**
		 * Create a table for RosterProvider
		 */
		String CREATE_ROSTER_TABLE = "CREATE TABLE " + RosterContract.TABLE_NAME + " (" + RosterColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + RosterColumns.JID + " TEXT UNIQUE ON CONFLICT REPLACE, "
				+ RosterColumns.ALIAS + " TEXT, " + RosterColumns.STATUS_MESSAGE + " TEXT, "
				+ RosterColumns.FULL_PYM + " TEXT, " + RosterColumns.HEAD_ICON + " TEXT, " + RosterColumns.ROSTER_GROUP
				+ " TEXT" + ");";
		// jid is UNIQUE ON CONFLICT REPLACE, so inserting a contact whose jid already exists
		// replaces that row instead of failing.
		db.execSQL(CREATE_ROSTER_TABLE);
		db.execSQL("CREATE INDEX idx_roster_alias ON roster (" + RosterColumns.ALIAS + ")");

		/**
		 * Create a table for MessageProvider
		 */
		String CREATE_MESSAGE_TABLE = "CREATE TABLE message (_id TEXT PRIMARY KEY,date INTEGER,direction INTEGER,"
				+ "jid TEXT,message TEXT,status INTEGER,msg_type INTEGER,dialog_type INTEGER,groupchat_sender TEXT,"
				+ "local_path TEXT,thumb_url TEXT,remote_url TEXT,voice_url TEXT,fail_reason TEXT,file_size INTEGER,"
				+ "voice_length INTEGER,voice_local_path TEXT,external_data TEXT,store_id TEXT,store_name TEXT,"
				+ "sender_name TEXT,sender_type TEXT,pid TEXT);";
		// _id here is a TEXT primary key with no autoincrement, so every insert must supply its
		// own unique id.
		db.execSQL(CREATE_MESSAGE_TABLE);

		String CREATE_TABLE_GROUP = "CREATE TABLE " + MucGroupContract.TABLE_NAME + " (" + MucGroupColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + MucGroupColumns.JID + " TEXT,"
				+ MucGroupColumns.ROOM_NAME + " TEXT," + MucGroupColumns.NICK_NAME
				+ " TEXT" + ");";
		db.execSQL(CREATE_TABLE_GROUP);
		
		String CREATE_TABLE_USER = "CREATE TABLE " + MucUserContract.TABLE_NAME + " (" + MucGroupColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + MucUserColumns.JID + " TEXT,"
				+ MucUserColumns.ALIAS + " TEXT," + MucUserColumns.ROOM_JID
				+ " TEXT" + ");";
		db.execSQL(CREATE_TABLE_USER);
	}
	
	
	/**
	 * An already open cached handle is kept; db replaces it only when the cache is null or closed.
	 */
	private void setDatabase(SQLiteDatabase db, boolean createData) {
		if (database != null && database.isOpen()) { //如果这个数据库已经打开   则直接返回
			return;
		} else if (database == null || !database.isOpen()) //数据库未打开时使用传入的实例
		{
			database = db;
		}
	}
	
	/***
	 * 打开数据库  得到SQLiteDatabase实例
	 * @return 已打开的数据库
	 */
	public SQLiteDatabase getSQLiteDatabase(){
		FileLogger.logTagged(TAG, "打开数据库  getSQLiteDatabase start ");
		// Reuses the cached handle while it is open.
		if (database != null && database.isOpen()) { //如果这个数据库已经打开   则直接返回
			return database;
		}
		// getWritableDatabase may first run onCreate or onUpgrade, which can already cache this
		// same handle.
		setDatabase(getWritableDatabase(), false);

		return database;
	}
}
