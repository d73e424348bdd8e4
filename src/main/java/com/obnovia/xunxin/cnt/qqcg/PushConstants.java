package com.obnovia.xunxin.cnt.qqcg;

/**
 * Push相关常量
 * 
 *
 */
public final class PushConstants {

	/**
	 * Push涉及的权限
	 * 
	 *
	 */
	public static final class Permission
	{

		/**
		 * 推送消息权限
		 */
		public static final String messagePermission = "com.obnovia.xunxin.cnt.qqcg.push.permission.MESSAGE";
		
		/**
		 * 小米推送接收权限
		 */
		public static final String mipushReceivePermission = "com.obnovia.xunxin.cnt.qqcg.permission.MIPUSH_RECEIVE";
		
		/**
		 * C2D消息推送权限
		 */
		public static final String c2dMessagePermission = "com.obnovia.xunxin.cnt.qqcg.permission.C2D_MESSAGE";
		
		/**
		 * 处理推送消息的权限
		 */
		public static final String processPushMsgPermission = "com.obnovia.xunxin.cnt.qqcg.permission.PROCESS_PUSH_MSG";
		
		/**
		 * 推送Provider读取权限
		 */
		public static final String pushProviderPermission = "com.obnovia.xunxin.cnt.qqcg.permission.PUSH_PROVIDER";
		
		/**
		 * 推送Provider写入权限
		 */
		public static final String pushWriteProviderPermission = "com.obnovia.xunxin.cnt.qqcg.permission.PUSH_WRITE_PROVIDER";

	}

}
