package com.obnovia.xunxin.cnt.qqcg.chat;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import app.net.FileTaskManager;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.constants.IMConstants;
import com.obnovia.srv.cntim.dao.ChatDatabase;
import com.obnovia.srv.cntim.transfer.TransferListener;
import com.obnovia.srv.cntim.transfer.TransferTask;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps the transfer tasks being worked on, keyed by uuid. Transfer results come back as messages
 * on the inherited handler, which saves each task's final state and drops it from the map.
 */
public class ChatFileManager extends FileTaskManager {
	
	private static String TAG = "ChatFileManager";
	private static ChatFileManager instance = null;
	public static final int MSG_THUMB_READY = 2005;
	public static final int MSG_FILE_READY  = 2001;
	public static final int MSG_FILE_FAILED = 2002;
	
	private Context context = null;
	/**
	 * The type startTask gives a task: the last one startTaskOfType set. Each task is started with
	 * the type of its own call and keeps it as its media kind, so a later call changes no task
	 * still being started.
	 */
	private IMConstants.MediaType mediaType = IMConstants.MediaType.pic;
	/**
	 * A task stays here only while it is active. The finish, fail and cancel paths all remove it
	 * after saving.
	 */
	private ConcurrentMap<String, TransferTask> tasks = new ConcurrentHashMap<String, TransferTask>();

	public static ChatFileManager getInstance() {
		if (instance == null) {
			instance = new ChatFileManager(XunXinApplication.getInstance());
		}
		
		return instance;
	}
	
	/**
	 * An empty or null uuid returns null without touching the map.
	 */
	private TransferTask findTask(String uuid) {
		if (StringUtils2.isEmptyOrNull(uuid)) return null;
		return tasks.get(uuid);
	}

	private boolean dispatchTask(String uuid) {
		TransferTask task = findTask(uuid);
		return processTask(task);
	}
	
	/**
	 * Any non-null task returns true, even when its direction or type matches no branch, so
	 * StartTaskAsync keeps it in the map. A task with status 102 is not transferred:
	 * MSG_FILE_READY is posted at once so the handler completes it. Each transfer that starts sets
	 * status 101, which cancelTaskAsync checks.
	 */
	private boolean processTask(TransferTask task) {
		if (task != null) {
			if (task.getStatus() == 102) {
				Message msg = handler.obtainMessage(MSG_FILE_READY);
				Bundle data = new Bundle();
				data.putString("uuid", task.getId());
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				switch (task.getDirection()) {
				//下载任务
				case 0:
					switch (task.getType()) {
					case 1: 
						{
							FileDownloadCallback callback = new FileDownloadCallback(task, handler);
							downloadFile(task.getId(), task.getRemoteUrl(), callback);
							task.setStatus(101);
						}
						break;
					case 2: 
						{
							FileDownloadCallback callback = new FileDownloadCallback(task, handler);
							downloadFile(task.getId(), task.getRemoteUrl(), callback);
							task.setStatus(101);
						}
						break;
					case 3: 
						{
							FileDownloadCallback callback = new FileDownloadCallback(task, handler);
							downloadFile(task.getId(), task.getRemoteUrl(), callback);
							task.setStatus(101);
						}
						break;
					case 8: 
						{
							FileDownloadCallback callback = new FileDownloadCallback(task, handler);
							// Only type 8 downloads choose between the voice URL and the main URL,
							// based on the task's own media kind.
							if (task.getMediaKind() == IMConstants.MediaType.voice) {
								downloadFile(task.getId(), task.getRemoteVoiceUrl(), callback);
							} else {
								downloadFile(task.getId(), task.getRemoteUrl(), callback);
							}
							task.setStatus(101);
						}
						break;
					}
					break;
				//上传任务
				case 1:
					switch (task.getType()) {
					case 1: 
						{
							FileTransferCallback callback = new FileTransferCallback(task, handler);
							String remoteVoice = "";
							// If this throws, the upload still goes ahead with an empty third
							// argument.
							try {
								remoteVoice = new id.zelory.compressor.Compressor(context).compressToFile(new File(task.getLocalPath())).getPath();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							uploadImage(task.getId(), task.getLocalPath(), remoteVoice, callback);
							task.setStatus(101);
						}
						break;
					case 2: 
						{
							FileTransferCallback callback = new FileTransferCallback(task, handler);
							String remoteVoice = "";
							try {
								remoteVoice = new id.zelory.compressor.Compressor(context).compressToFile(new File(task.getLocalPath())).getPath();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							uploadImage(task.getId(), task.getLocalPath(), remoteVoice, callback);
							task.setStatus(101);
						}
						break;
					case 3: 
						{
							// Type 3 runs in two passes. Without a thumbnail URL it only builds
							// the thumbnail; MSG_THUMB_READY dispatches it again on success. An
							// upload starts only once the thumbnail is set and no remote URL
							// exists yet.
							if (StringUtils2.isEmptyOrNull(task.getThumbnailUrl())) {
								makeVideoThumb(task.getId(), task.getLocalPath());
							} else {
								if (StringUtils2.isEmptyOrNull(task.getRemoteUrl())) {
									FileTransferCallback callback = new FileTransferCallback(task, handler);
									uploadImage(task.getId(), task.getLocalPath(), "", callback);
									task.setStatus(101);
								}
							}
						}
						break;
					}
				}
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs on its own thread and always posts MSG_THUMB_READY. compress_success is false when the
	 * upload returns an empty URL or no thumbnail file was written.
	 */
	private void makeVideoThumb(final String uuid, final String videoPath) {
        new Thread(new Runnable(){
			@Override
			public void run() {
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					File file = null;
					if (bitmap != null) {
				        ByteArrayOutputStream baos = null;  
				        File f = null;
				        try {
				            baos = new ByteArrayOutputStream();
				            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
				  
				            String absolutePath = context.getCacheDir() .getAbsolutePath();  
				            f = File.createTempFile("thumbnail", ".jpg", new File(absolutePath));  
				  
				            FileOutputStream fos = new FileOutputStream(f);  
				            try {
				                fos.write(baos.toByteArray());  
				                fos.flush();  
				            } finally {
				                fos.close();
				            }
				            
				            file = f;
				  
				        } catch (FileNotFoundException e) {  
				            e.printStackTrace();  
				        } catch (IOException e) {  
				            e.printStackTrace();  
				        } catch (OutOfMemoryError e) {  
				            e.printStackTrace();  
				        } catch (Exception e) {  
				        	e.printStackTrace();
				        	// Any other exception still passes f on for upload, holding whatever
				        	// was written. f is null if the failure came before it was created.
				        	file = f;
				        }  
					}  

		            String thumb = "";
		            if (file != null) {
		            	// This upload runs on the worker thread. An empty result counts as
		            	// failure.
		            	thumb = uploadFile(file.getAbsolutePath());
		            	file.delete();
		            }
		            Message msg = handler.obtainMessage(MSG_THUMB_READY);
		            Bundle data = new Bundle();
		            data.putBoolean("compress_success", !StringUtils2.isEmptyOrNull(thumb));
		            data.putString("compress_uuid", uuid);
		            data.putString("compress_srcpath", videoPath);
		            data.putString("compress_outpath", thumb);
		            msg.setData(data);
		            handler.sendMessage(msg);
			}
        }).start();
    }
	
	/**
	 * Stores outPath as the task's thumbnail URL. Does nothing if the task has already left the
	 * map.
	 */
	private void updateOutputPath(String uuid, String srcPath, String outPath) {
		if (StringUtils2.isEmptyOrNull(uuid)) return;
		if (tasks != null && tasks.containsKey(uuid)) {
			TransferTask retval = tasks.get(uuid);
			if (retval == null) return;
			retval.setThumbUrl(outPath);
		}
	}
	
	public ChatFileManager(Context appContext) {
		super(IMConstants.uploadUrl, "qqcg");
		// Must run before loadTask and saveTaskStatus call ChatDatabase.getInstance().
		ChatDatabase.init(appContext);
		context = appContext;
		// The no-argument Handler binds to the constructing thread's Looper, so all of this
		// bookkeeping runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TransferTask task = null;
				Bundle bundle = null;
				String uuid = null;
				switch (msg.what) {
				case MSG_THUMB_READY:
					bundle = msg.getData();
					if (bundle != null) {
						boolean success = bundle.getBoolean("compress_success");
						String  uuid2 = bundle.getString("compress_uuid");
						String srcPath = bundle.getString("compress_srcpath");
						String outPath = bundle.getString("compress_outpath");
						if (success) {
							updateOutputPath(uuid2, srcPath, outPath);
							dispatchTask(uuid2);
						} else {
							Message failMsg = obtainMessage(MSG_FILE_FAILED);
							Bundle failData = new Bundle();
							failData.putString("uuid", uuid2);
							failMsg.setData(failData);
							sendMessage(failMsg);
						}
					}
					break;
				case MSG_FILE_READY:
					uuid = msg.getData().getString("uuid");
					task = findTask(uuid);
					if (task != null) {
						//下载完成的文件，通知系统扫描
						if (task.getDirection() == 0) {
							CommonUtil.scanMediaFile(context, task.getLocalPath());
						}
						if (task.getStatus() == 102) {
							// The save must come before tasks.remove, because saveTaskStatus looks
							// the task up in the map and saves nothing once it is gone.
							saveTaskStatus(uuid, task.getStatus(), true);
							tasks.remove(uuid);
							if (task.getDirection() == 0) {
								cancelTask(task.getRemoteUrl());
							} else {
								cancelTask(task.getLocalPath());
							}
							task.notifyCancelled();
						} else {
							if (!StringUtils2.isEmptyOrNull(task.getMediaName())) {
								Toast.makeText(context, task.getMediaName(), Toast.LENGTH_SHORT).show();
							}
							// With all=true the stored status is the task's own status, not this
							// 103.
							saveTaskStatus(uuid, 103, true);
							tasks.remove(uuid);
							if (task.getDirection() == 0) {
								cancelTask(task.getRemoteUrl());
							} else {
								cancelTask(task.getLocalPath());
							}
						}
					}
					break;
				case MSG_FILE_FAILED:
					uuid = msg.getData().getString("uuid");
					task = findTask(uuid);
					if (task != null) {
						// The task's status is set first because the save stores the task's status.
						task.setStatus(103);
						saveTaskStatus(uuid, 103, true);
						tasks.remove(uuid);
						if (task.getDirection() == 0) {
							cancelTask(task.getRemoteUrl());
						} else {
							cancelTask(task.getLocalPath());
						}
					}
					break;
				
				}
			}
		};
	}

	/**
	 * Loads and starts a task off the main thread. A task already in the map only gets the new
	 * listener and is not started again.
	 */
	private class StartTaskAsync extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Object... arg0) {
			String uuid = String.valueOf(arg0[0]);
			TransferListener listener = arg0[1]==null?null:(TransferListener)arg0[1];
			boolean running = true;
			
			TransferTask task = findTask(uuid);
			//任务列表中没有该任务
			if (task == null) {
				running = false;
				task = loadTask(uuid, (IMConstants.MediaType) arg0[2]);
				if (task == null) return false;
			}
			
			if (listener != null) {
				task.setListener(listener);
				task.setSuppressed(false);
			}
			
			if (!running) {
				// The task goes into the map before processTask because processTask and the
				// handler look it up by uuid. It is removed again if processTask returns false.
				// Status 101 is saved only for tasks started here that are not already complete.
				tasks.put(uuid, task);
				if (!processTask(task)) {
					tasks.remove(uuid);
				} else if (task.getStatus() != 102) {
					saveTaskStatus(uuid, 101, false);
				}	
			}
			
			return true;
		}
	};

	/**
	 * Runs ChatDatabase sync on a new thread and returns before it finishes.
	 */
	public void syncDatabaseAsync() {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				ChatDatabase.getInstance().sync();
			}
		})).start();
	}

	public void startTask(String uuid, TransferListener listener) {
		new StartTaskAsync().execute(uuid, listener, mediaType);
	}
	
	/**
	 * The media type stays in effect for later startTask calls too.
	 */
	public void startTaskOfType(String uuid, TransferListener listener, IMConstants.MediaType type) {
		mediaType = type;
		new StartTaskAsync().execute(uuid, listener, type);
	}

	private void deleteLocalFile(TransferTask task) {
		final String path = task.getLocalPath();
		final File file = new File(path);
		if (file.exists()) {
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					file.delete();
				}
			}, 2000);
		}
	}
	
	/**
	 * Only tasks with status 101 have a running transfer to cancel in the parent. Every task
	 * found is then saved as 103 and removed, in that order so the save can still find it.
	 */
	@Override
	public void cancelTaskAsync(String uuid) {
		TransferTask task = findTask(uuid);
		if (task == null) return;
		if (task.getStatus() == 101) {
			super.cancelTaskAsync(uuid);
		}
		
		task.setStatus(103);
		saveTaskStatus(uuid, 103, true);
		tasks.remove(uuid);
	}
	
	/**
	 * Sets status 102 when nothing needs transferring (download file exists, or upload already
	 * has a remote URL) and 100 when a download is still needed. Other directions keep their
	 * status. A null task is returned as null.
	 */
	public TransferTask prepareTask(TransferTask task, IMConstants.MediaType type) {
		if (task != null) {
			String path = null;
			switch (task.getDirection()) {
			case 0:
				// A non-empty local path only triggers the existence check. The path checked is
				// rebuilt from the remote URL, or from the voice URL for voice.
				if (!StringUtils2.isEmptyOrNull(task.getLocalPath())) {
					path = buildFilePath(type == IMConstants.MediaType.voice ? task.getRemoteVoiceUrl() : task.getRemoteUrl(), null, false);
					if (new File(path).exists()) {
						// For voice, only the voice path is set.
						if (type == IMConstants.MediaType.voice) {
							task.setLocalVoicePath(buildFilePath(task.getRemoteVoiceUrl(), null, false));
						} else {
							task.setLocalPath(path);
						}
						task.setStatus(102);
					} else {
						path = buildFilePath(task.getRemoteUrl(), null, true);
						if (type == IMConstants.MediaType.voice) {
							task.setLocalVoicePath(buildFilePath(task.getRemoteVoiceUrl(), null, true));
						} else {
							task.setLocalPath(path);
						}
						task.setStatus(100);
					}
				} else {
					if (type == IMConstants.MediaType.voice) {
						task.setLocalVoicePath(buildFilePath(task.getRemoteVoiceUrl(), null, true));
					} else {
						task.setLocalPath(buildFilePath(task.getRemoteUrl(), null, true));
					}
					task.setStatus(100);
				}
				break;
			case 1:
				if (!StringUtils2.isEmptyOrNull(task.getRemoteUrl())) {
					task.setStatus(102);
				}
			}
			
			task.setMediaKind(type);
		}
		
		return task;
	}
	
	/**
	 * Passes on null when the database has no row for uuid.
	 */
	public TransferTask loadTask(String uuid, final IMConstants.MediaType type) {
		TransferTask task = ChatDatabase.getInstance().getTask(uuid);
		return prepareTask(task, type);
	}

	/**
	 * all=false writes just the given status. all=true ignores status, writes the task's own status
	 * and file fields, and returns false if the task is no longer in the map. An empty uuid always
	 * returns false.
	 */
	private boolean saveTaskStatus(String uuid, int status, boolean all) {
		if (StringUtils2.isEmptyOrNull(uuid)) return false;
		
		if (all) {
			TransferTask task = findTask(uuid);
			if (task != null) {
				ContentValues values = new ContentValues();
				values.put("status", task.getStatus());
				values.put("remote_url", task.getRemoteUrl());
				values.put("voice_url", task.getRemoteVoiceUrl());
				values.put("thumb_url", task.getThumbnailUrl());
				values.put("local_path", task.getLocalPath());
				values.put("file_size", task.getFileSize());
				values.put("fail_reason", task.getMediaName());
				return ChatDatabase.getInstance().updateTaskValues(uuid, values);
			}
		} else {
			return ChatDatabase.getInstance().updateTaskStatus(uuid, status);
		}
		
		return false;
	}

}
