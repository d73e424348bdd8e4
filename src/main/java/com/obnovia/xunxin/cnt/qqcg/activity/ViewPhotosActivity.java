package com.obnovia.xunxin.cnt.qqcg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.lib.view.images.PhotoVedioBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the photos of "photos_list" (PhotoVedioBean, or chat ChatMessage) full screen, one a page, from
 * "photos_select_index". Leaving gives the list back as "result".
 */
public class ViewPhotosActivity extends Activity {
    private ArrayList<PhotoVedioBean> photos = new ArrayList<PhotoVedioBean>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable list = getIntent().getSerializableExtra("photos_list");
        if (list != null) {
            for (Object item : (List<Object>) list) {
                if (item instanceof ChatMessage) {
                    // A chat message's picture ("key_bucket_type" 11/12 from ChatDetailActivity).
                    PhotoVedioBean photo = new PhotoVedioBean();
                    photo.setLocalPath(((ChatMessage) item).getLocalPath());
                    photo.setRemoteUrl(((ChatMessage) item).getRemoteUrl());
                    photos.add(photo);
                } else {
                    photos.add((PhotoVedioBean) item);
                }
            }
        }
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ViewPhotosActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                PhotoVedioBean photo = photos.get(position);
                String uri = TextUtils.isEmpty(photo.getLocalPath()) ? photo.getRemoteUrl() : "file://" + photo.getLocalPath();
                ImageLoader.getInstance().displayImage(uri, image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("photos_select_index", 0));
        setContentView(pager);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("result", photos);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
