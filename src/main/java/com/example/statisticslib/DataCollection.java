package com.example.statisticslib;

import android.app.Activity;
import android.content.Context;

import com.example.bean.DataBean;
import com.example.bean.SupportType;
import com.example.database.DataCollectionDao;
import com.example.utils.ConfigManger;
import com.example.utils.Utils;

/**
 * 数据采集的类
 * 
 * 
 */
public class DataCollection {
	/**
	 * Created lazily by getInstance. init must run before any collect call so that the DAO's
	 * shared helper exists.
	 */
	static DataCollection dataCollection;
	/**
	 * 访问页面, 离开页面
	 */
	public static final String IN = "in", OUT = "out";

	/**
	 * 广告页面标识
	 */
	public static final String AD = "ad";
	public static final String IS_AD="is_ad";

	/**
	 * 终端类型
	 */
	String terminal_type;

	/**
	 * 终端唯一表识
	 */
	String terminal_flag;
	/**
	 * 唯一识别标识
	 */
	String uniqueness_flag;
	/**
	 * 网络IP
	 */
	String networkIp;

	/**
	 * 商圈、商场(ID)
	 */
	String storeId;
	/**
	 * 用户id
	 */
	String userId;
	/**
	 * 页面id 例如: AD类型的广告
	 */
	String pageFlag;
	/**
	 * 广告页面标识
	 */
	String adFlag;
	/**
	 * 数据生成的时间
	 */
	String time;
	/**
	 * 栏目id
	 */
	String channelId;
	Context activity;

	// //////////外部接口////////////////
	/**
	 * 单例模式创建
	 */
	private DataCollection() {
	}
	public static DataCollection getInstance() {

		if (dataCollection == null) {
			dataCollection = new DataCollection();
			return dataCollection;
		}else {
			return dataCollection;
		}
	}
	/**
	 * 初始化
	 * 
	 * @param type
	 *            手机终端类型
	 * @param context
	 *            上下文
	 * @param sectionId
	 *            栏目Id
	 */
	public void init(String type, Context context, String sectionId) {
		this.activity = context;
		this.channelId = sectionId;
		this.terminal_type = type;
		// These device values are read once here and reused for every record until init runs
		// again.
		terminal_flag = Utils.getModel();
		uniqueness_flag = Utils.getMac();
		networkIp = Utils.getHostIP();

		// Built only to set DataCollectionDao's static helper and open the database; the instance
		// itself is not kept.
		new DataCollectionDao(context);
	}

	/**
	 * 数据采集-访问页面，离开页面
	 * 
	 * @param flag
	 *            离开、进入
	 * @param shopId
	 *            店id
	 * @param adFlag
	 *            广告页面标识
	 * @param userId
	 *            用户id
	 * @param activity
	 *            用户访问界面
	 * @param sectionId
	 *            栏目id
	 */
	public void visitCollect(String flag, String shopId, String adFlag,
			String userId, Activity activity, String sectionId) {
		String type = null;
		// Any flag other than IN is recorded as leaving the page. A null flag throws here.
		if (flag.equals(IN)) {
			type = "访问页面";
		} else {
			type = "离开页面";
		}
		// Seconds since the epoch as text, e.g. 12345678 ms gives "12345".
		time = "" + System.currentTimeMillis() / 1000;
		this.storeId = shopId;
		this.adFlag = adFlag;
		this.userId = userId;
		this.pageFlag = activity.getClass().getSimpleName();
		DataBean dataBean = new DataBean(type, terminal_type, terminal_flag,
				uniqueness_flag, networkIp, userId, shopId, adFlag,
				this.pageFlag, time, sectionId);
		SaveDataAsyncTask dataAsyncTask = new SaveDataAsyncTask();
		// Each record is saved by a new AsyncTask, so the insert runs off the calling thread.
		dataAsyncTask.execute(dataBean);

	}

	/**
	 * 数据采集-访问页面、离开页面 (Fragment)
	 * 
	 * @param flag
	 *            离开、进入
	 * @param shopId
	 *            店id
	 * @param adFlag
	 *            广告页面标识
	 * @param userId
	 *            用户id
	 * @param pageFlag
	 *            页面标识
	 * @param sectionId
	 *            栏目id
	 */
	public void visitCollectFragment(String flag, String shopId,
			String adFlag, String userId, String pageFlag, String sectionId) {
		String type = null;
		if (flag.equals(IN)) {
			type = "访问页面";
		} else {
			type = "离开页面";
		}
		time = "" + System.currentTimeMillis() / 1000;
		this.storeId = shopId;
		this.adFlag = adFlag;
		this.userId = userId;
		this.pageFlag = pageFlag;
		DataBean dataBean = new DataBean(type, terminal_type, terminal_flag,
				uniqueness_flag, networkIp, userId, shopId, adFlag,
				this.pageFlag, time, channelId);
		SaveDataAsyncTask dataAsyncTask = new SaveDataAsyncTask();
		dataAsyncTask.execute(dataBean);

	}

	/**
	 * 数据采集-广告采集
	 * 
	 * @param bigId
	 *            类型
	 * @param pageFlag
	 *            广告页面标识
	 * @param shopId
	 *            店id
	 * @param userId
	 *            用户id
	 * @param activity
	 *            用户访问界面
	 */
	public void eventCollect(int bigId, String pageFlag, String shopId,
			String userId, Activity activity) {
		String type = SupportType.chooseType(bigId);
		this.storeId = shopId;
		this.userId = userId;
		//添加该ad点击的状态 (true:广告点击  false:不是广告点击)
		ConfigManger.getInstance(activity).setString(AD, pageFlag);
		// Stores the ad page flag and marks the latest event as an ad click in ConfigManger.
		ConfigManger.getInstance(activity).setBool(IS_AD, true);
		time = "" + System.currentTimeMillis() / 1000;
		this.pageFlag = activity.getClass().getSimpleName();
		// Here pageFlag fills the ad flag position, and the page flag is the activity's class
		// name.
		DataBean dataBean = new DataBean(type, terminal_type, terminal_flag,
				uniqueness_flag, networkIp, this.userId, shopId, pageFlag,
				this.pageFlag, time, channelId);
		SaveDataAsyncTask dataAsyncTask = new SaveDataAsyncTask();
		dataAsyncTask.execute(dataBean);

	}

}
