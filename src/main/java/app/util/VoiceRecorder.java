package app.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 录制聊天语音：AMR 格式，写到应用私有目录（getFilesDir()）下的给定文件名。
 */
public class VoiceRecorder {

	/** getMaxAmplitude() 的最大值 32767 约折成 0–12 档，供音量图标使用 */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder recorder;

	public void start(String fileName, Context context) {
		stop();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(context.getFilesDir(), fileName).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			FileLogger.errorThrowable(e);
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有有效数据，MediaRecorder 会抛出异常
			FileLogger.errorThrowable(e);
		}
		recorder.release();
		recorder = null;
	}

	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude() / AMPLITUDE_STEP;
	}
}
