package com.obnovia.xunxin.cnt.qqcg.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Shares pictures with their text through the system share panel. The pictures are stored in the
 * gallery first, so the receiving app can read them.
 */
public class ShareUtils {

    public static void shareImages(Activity activity, Bitmap[] bitmaps, ShareContent content) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < bitmaps.length; i++) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmaps[i],
                    "share_" + System.currentTimeMillis() + "_" + i, null);
            if (uri != null) {
                uris.add(Uri.parse(uri));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, content.getContent());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
