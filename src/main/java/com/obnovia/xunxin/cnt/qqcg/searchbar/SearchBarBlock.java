/*
 * Builds a home-page search bar whose colours come from the search_style value in a JSON config,
 * and opens the store search screen with the current store id when tapped.
 */
package com.obnovia.xunxin.cnt.qqcg.searchbar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import app.session.AccountManager2;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.activity.StoreSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBarBlock extends BaseModule {

    /**
     * Any value other than "1", including a missing field, gives the default look.
     */
    private String searchStyle = "0";
    public SearchBarBlock(JSONObject jo) {
        try {
            if (!jo.isNull("search_style")) {
                searchStyle = jo.getString("search_style");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_diy_search;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final Context context) {
        if(context==null){
            return;
        }
        RelativeLayout mBg = (RelativeLayout) viewHolder.getView(R.id.search_bg);
        RelativeLayout mBg2 = (RelativeLayout) viewHolder.getView(R.id.search_bg2);
        // Style "1" puts a gray rounded inner box on a white bar; the default puts a white inner
        // box on a light gray bar.
        if(searchStyle.equals("1")){
            mBg.setBackgroundColor(Utils.diyColor("#ffffff"));
            mBg2.setBackgroundResource(R.drawable.solid_gray_r12);
        }else {
            mBg.setBackgroundColor(Utils.diyColor("#f2f2f2"));
            mBg2.setBackgroundResource(R.drawable.solid_white_r12);
        }
        // Only the outer bar has a click listener, so taps on the inner box open search only if
        // they reach the outer view.
        mBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(context, StoreSearchActivity.class);
                searchIntent.putExtra("store_id", AccountManager2.getInstance().getStoreId());
                context.startActivity(searchIntent);
            }
        });
    }
}
