/*
 * Process-wide FileTaskManager, obtained through getInstance, that holds the Context used for
 * toasts. It starts with an empty server URL and folder, so initialize must run before any
 * transfer. Its overrides mostly forward to the base class, and some reorder the arguments.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.net.http.DownloadCallback;
import app.net.http.ListResultCallback;

import java.io.File;
import java.util.List;

/**
 * 文件上下载管理类 使用HttpClient 和 UploadRequestTask
 */
public class FileTransferManager extends FileTaskManager
{
	
	private static String TAG = "FileTransferManager";
	private static FileTransferManager instance;
	private Context context = null;
	
	public FileTransferManager()
	{
		super("", "");
		// The static handler is created once by the first instance, on the thread that constructs
		// it. It shows a toast for MSG_STORAGE_UNAVAILABLE and ignores other codes.
		if (handler == null)
		{
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int what = msg.what;
					switch (what) {
					case MSG_STORAGE_UNAVAILABLE:
						// Uses this instance's context, which is null until initialize is called.
						Toast.makeText(context, "外部存储卡没有准备好，无法下载", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};
		}
		
	}
	
	public void initialize(Context context, String serverUrl, String subDir) {
		this.context = context;
		configure(serverUrl, subDir);
		
	}
	
	/**
	 * key is also used as the original file path, and uri as the compressed one.
	 */
	public void uploadImageWithSource(String key, String uri, DownloadCallback<String> callback) {
		super.uploadImage(key, key, uri, callback);
	}
	
	@Override
	public void uploadUrlsIfNotHttpPrefix(List<String> uploadList, ListResultCallback callback) {
		super.uploadUrlsIfNotHttpPrefix(uploadList, callback);
		
	}
	
	public void uploadImageFile(String src, DownloadCallback<String> callback) {
		super.uploadImage(src, src, "", callback);
		
	}
	
	/**
	 * Created lazily on the first call.
	 */
	public static FileTransferManager getInstance() {
		
		if (instance == null) {
			
			instance = new FileTransferManager();
		}
		
		return instance;
		
	}
	
	@Override
	public void downloadFile(String key, String uri, DownloadCallback<File> callback) {
		// key serves as both the map key and the download URL, and uri as the destination
		// subfolder.
		super.downloadFileTo(key, key, uri, callback);
	}
	
	@Override
	public boolean downloadToFile(String urlStr, String outPathStr) {
		return super.downloadToFile(urlStr, outPathStr);
	}
	
	@Override
	public String uploadFile(String uploadFile) {
		return super.uploadFile(uploadFile);
	}
	
	@Override
	public void uploadUrlsIfNotHttp(List<String> uploadList, ListResultCallback callback) {
		super.uploadUrlsIfNotHttp(uploadList, callback);
		
	}
	
}
