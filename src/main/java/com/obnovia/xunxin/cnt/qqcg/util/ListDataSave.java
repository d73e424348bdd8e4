/*
 * Stores lists as JSON strings in a private SharedPreferences file, one string per tag. Gson
 * serializes in setDataList and parses in getDataList, and all writes go through the single editor
 * opened in the constructor.
 */
package com.obnovia.xunxin.cnt.qqcg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListDataSave {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * One editor is created here and shared by every later write.
     */
    @SuppressLint("CommitPrefEdits")
    public ListDataSave(Context mContext, String preferenceName) {
            preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            editor = preferences.edit();
    }

    private void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    public void cleanData(Context mContext, String preferenceName) {
        // Clears every key in the preference file, not only one tag; both parameters are ignored.
        editor.clear().commit();
    }

    public <T> List<T> getDataList(String tag) {
        List<T> mList = new ArrayList<T>();
        String objStrJson = preferences.getString(tag, null);
        if (objStrJson == null) {
            // A tag that was never written yields a new empty list.
            return mList;
        }
        Gson gson = new Gson();
        Type listType = new TypeToken<List<T>>() {
        }.getType();
        mList = gson.fromJson(objStrJson, listType);
        return mList;
    }

    public <T> void setDataList(String tag, List<T> datalist) {
        // Null or empty lists are not written, so the earlier value for the tag stays.
        if (null == datalist || datalist.size() <= 0)
            return;

        Gson gson = new Gson();
        //转换成json数据，再保存
        String objStrJson = gson.toJson(datalist);
        // Only this tag is replaced; other tags in the same file stay.
        editor.remove(tag);
        editor.putString(tag, objStrJson);
        // commit writes synchronously, and its result is not checked.
        editor.commit();
    }
}
