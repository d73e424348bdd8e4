package base.kit.app.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/** An image file named by suffix in the app's (external if mounted) cache folder "images"; it is created if missing. */
	public static File createImageFile(Context context, String suffix) throws IOException {
		File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File folder = new File(cacheDir, "images");
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + folder);
		}
		File file = new File(folder, suffix);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}
}
