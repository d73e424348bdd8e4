package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Static helpers for media store lookups. The shared instance is needed only for
 * getDataPathManaged, the one non-static method.
 */
public class MediaFileHelper {
	private static MediaFileHelper    instance = null;
	private static String TAG="FileManager";
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	public static void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * The instance is created on first call and kept until releaseInstance clears it. No locking
	 * is done.
	 */
	public static MediaFileHelper getInstance() {
		if (instance == null) {
			instance = new MediaFileHelper();
		}
		return instance;
	}


    /**
     * Returns the "_data" column of the first row. A null cursor, a missing column or an empty
     * result throws inside the try, and then uri.getPath() is returned instead. A null uri returns
     * an empty string, not null.
     */
    public static String getMediaPath(Context context, Uri uri) {
    	if (uri == null) {
			return "";
		}
        ContentResolver resolver = context.getContentResolver();
        String path;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            path = uri.getPath();
			Log.e(TAG, uri.toString()+"|"+uri.getPath());
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return path;
    }

    
    public static boolean isImageFile(File file) {
        boolean result = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            result = isImageStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    

    /**
     * This is the same lookup and fallback as getMediaPath, but a null uri is not guarded here.
     */
    public static String getContentPath(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String path;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            path = uri.getPath();
			Log.e(TAG, uri.toString()+"|"+uri.getPath());
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return path;
    }
    
    /**
     * Returns the display name from the first matching video row. The default label is kept when
     * no row matches or the query throws.
     */
    public static String getVideoBucketName(Context context, String bucketId) {
    	ContentResolver resolver = context.getContentResolver();
        String bucketName = "视频";
        Cursor cursor = null;
        try{
            String[] selectionArgs = new String[]{bucketId};
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_display_name"}, "bucket_id = ? ", selectionArgs, null);
            if(cursor != null && cursor.getCount() > 0) {
            	cursor.moveToFirst();
                bucketName = cursor.getString(0);
            }
        }catch(Exception e){
        	Log.e("getContentsName", e.getMessage());
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return bucketName;
    }
    
    /**
     * Reads exactly two bytes and advances the stream past them. Closing the stream is left to the
     * caller. The decimal values are concatenated without padding, e.g. bytes 255 and 216 give
     * "255216".
     */
    public static boolean isImageStream(FileInputStream in){
    	if (in == null) {
    		return false;
		}
        byte[] c = new byte[2];
        boolean result=false;
        try {
            // If the stream has only one byte, the second slot stays 0 and adds "0" to the code.
            if (-1 != in.read(c)) {
                String fileCode = "";
                for (int i = 0; i < c.length; i++) {
                	
                    fileCode += Integer.toString(c[i] & 0xFF);
                }
                // Two bytes give at most six digits, so the value always fits in an int.
                int imgCode = Integer.parseInt(fileCode);
                if (imgCode==6677 //bmp
                    || imgCode==7173 //gif
                    || imgCode==13780 //png
                    || imgCode==255216 //jpeg
                    ){
                	result=true;
                }
            }
        }catch(NumberFormatException e1){
            e1.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    
    /**
     * This is the image counterpart of getVideoBucketName, with its own default label.
     */
    public  static String getImageBucketName(Context context, String bucketId) {
        ContentResolver resolver = context.getContentResolver();
        String bucketName = "相册";
        Cursor cursor = null;
        try{
            String[] selectionArgs = new String[]{bucketId};
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_display_name"}, "bucket_id = ? ", selectionArgs, null);
            if(cursor != null && cursor.getCount() > 0) {
            	cursor.moveToFirst();
                bucketName = cursor.getString(0);
            }
        }catch(Exception e){
        	Log.e("getContentsName", e.getMessage());
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return bucketName;
    }
    
    /**
     * The context must be an Activity, or the cast throws. Returns null when no cursor comes back;
     * otherwise returns the DATA value of the first row.
     */
    public String getDataPathManaged(Context context,Uri contentUri){
		String imgPath="";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = ((Activity) context).managedQuery(contentUri,proj,null,null,null);
		if (actualimagecursor == null) {
			return null;
		} else {
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			imgPath = actualimagecursor.getString(actual_image_column_index);
			((Activity) context).stopManagingCursor(actualimagecursor);
			actualimagecursor.close();
		}
		return imgPath;
	}





	/**
	 * 根据文件路径获取Uri
	 * */
	public static Uri getImageUriByPath(Context context,String uri) {
		// Matches rows whose DATA column equals the given string. The content URI is built by
		// appending the row's _ID, e.g. id 42 gives IMAGE_URI followed by "/42".
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },MediaStore.Images.Media.DATA + "=? ",
				new String[] { uri }, null);
		Uri uri_selected = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			uri_selected = Uri.withAppendedPath(MediaFileHelper.IMAGE_URI, ""
					+ id);
			}
			cursor.close();
		}
		return uri_selected;
	}




}
