package com.obnovia.xunxin.cnt.qqcg.activity.imgmultiselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picks up to "MaxPic" local pictures ("key_bucket_type" 1) or videos (2) from the device's media
 * store and returns their file paths under Intent.EXTRA_STREAM.
 */
public class MultiBucketChooserActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxPic = getIntent().getIntExtra("MaxPic", 1);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        Uri uri = getIntent().getIntExtra("key_bucket_type", 1) == 2
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button doneButton = new Button(this);
        doneButton.setText(android.R.string.ok);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        final GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() {
                return paths.size();
            }

            public Object getItem(int position) {
                return paths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(MultiBucketChooserActivity.this);
                    int size = getResources().getDisplayMetrics().widthPixels / 3;
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setPadding(4, 4, 4, 4);
                }
                String path = paths.get(position);
                imageView.setBackgroundColor(selected.contains(path) ? Color.rgb(255, 102, 0) : Color.TRANSPARENT);
                ImageLoader.getInstance().displayImage("file://" + path, imageView);
                return imageView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxPic) {
                    selected.add(path);
                }
                if (maxPic == 1 && selected.size() == 1) {
                    finishWithSelection();
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void finishWithSelection() {
        Intent data = new Intent();
        data.putStringArrayListExtra(Intent.EXTRA_STREAM, selected);
        setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
