package app.util;

import java.io.File;

public class LogFileConfig {
	//是否开启文件存储日志 默认为开启
	public static final boolean ENABLED = true;
	//默认文件最大写入行数
	public static final int MAX_LINES = 10;
	//文件后缀名
	public static final String EXTENSION = ".txt";
	// 文件内容
	private String content = "";
	//文件前缀
	public String prefix = "";
	private File file = null;
	/**
	 * Only the prefix is stored per instance. ENABLED, MAX_LINES and EXTENSION are shared
	 * constants.
	 */
	public LogFileConfig(String prefix){
		this.prefix = prefix;
	};

	public synchronized void write(String path, String msg){
	}
}
