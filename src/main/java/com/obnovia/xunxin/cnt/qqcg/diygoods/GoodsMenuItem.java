/*
 * Builds a horizontally scrolling, snapping row of goods from JSON and picks which set of goods to
 * show from an index kept by XunXinApplication. The one-argument constructor reads goods_num
 * entries through DiyGoodsItem and keeps only those with a goods id. The tagged constructor
 * instead wraps each menu_list entry in a nested instance. getLayoutId and bindView each resolve
 * the current set again through getBadgeCount(menuId), so the layout choice and the bound data
 * agree; an empty set gives the empty layout and binds nothing.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.adapter.GoodsListAdapter3;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsMenuItem  extends BaseModule {
    /**
     * Set only by the tagged constructor; when non-empty it is the key passed to getBadgeCount and
     * turns on menu selection.
     */
    private String menuId;
    private ArrayList<DiyGoodsItem> goodsItems = new ArrayList<>();

    private List<GoodsMenuItem> menuItems = new ArrayList<>();
    /**
     * Kept as a field so the arrow click listeners read positions from the manager created by the
     * latest bind.
     */
    private LinearLayoutManager layoutManager;

    public GoodsMenuItem(JSONObject jsonObject) {
        try {
            // A missing or null goods_num leaves the count at 0, so no goods are read.
            int goodsNum = 0;
            if (!jsonObject.isNull("goods_num")) {
                goodsNum = jsonObject.getInt("goods_num");
            }
            for (int i=0; i<goodsNum; i++) {
                DiyGoodsItem goodsItem = new DiyGoodsItem(jsonObject, i);
                // Entries whose goods id comes back empty are dropped, so goodsItems can be
                // shorter than goods_num.
                if (!TextUtils.isEmpty(goodsItem.goodsId)) {
                    goodsItems.add(goodsItem);
                }
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * goodsItems stays empty here; it is filled only when getLayoutId or bindView copies the list
     * of the selected menu.
     */
    public GoodsMenuItem(JSONObject jsonMenu, String sourceTag) {
        this.menuId = sourceTag;
        try {
            JSONArray jsonArray = new JSONArray();
            if (!jsonMenu.isNull("menu_list")) {
                jsonArray = jsonMenu.getJSONArray("menu_list");
            }
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                menuItems.add(new GoodsMenuItem(jsonObject));
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        if (!TextUtils.isEmpty(menuId)) {
            int index = XunXinApplication.getBadgeCount(menuId);
            // An out-of-range index keeps whatever goodsItems already holds, e.g. index 3 with 3
            // menus changes nothing.
            if (menuItems.size() > index) {
                this.goodsItems = menuItems.get(index).goodsItems;
            }
        }
        if (goodsItems.size() == 0) {
            return R.layout.empty_view;
        }
        return R.layout.item_diy_goods_recycler;
    }
    @Override
    public void bindView(ViewHolder holder, Context context) {
        if (context == null) return;
        if (!TextUtils.isEmpty(menuId)) {
            int index = XunXinApplication.getBadgeCount(menuId);
            if (menuItems.size() > index) {
                this.goodsItems = menuItems.get(index).goodsItems;
            }
        }
        if (goodsItems.size() == 0) {
            return;
        }
        GoodsListAdapter3 adapter = new GoodsListAdapter3(context);
        adapter.setItems(goodsItems);

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // the fling listener has to be cleared before a snap helper can attach
        SnapHelper snapHelper = new LinearSnapHelper();
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);

        holder.getView(R.id.recycler_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One step back from the first visible item, clamped at the start: first visible 0
                // gives -1, which becomes 0.
                int topPosition = layoutManager.findFirstVisibleItemPosition() - 1;
                if(topPosition < 0){
                    topPosition  = 0;
                }
                recyclerView.smoothScrollToPosition(topPosition);
            }
        });
        holder.getView(R.id.recycler_right_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps three past the first visible item, e.g. first visible 2 scrolls to
                // position 5.
                int topPosition = layoutManager.findFirstVisibleItemPosition() + 3;
                if(topPosition < 0){
                    topPosition  = 0;
                }
                recyclerView.smoothScrollToPosition(topPosition);
            }
        });
    }
}
