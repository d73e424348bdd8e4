/*
 * Builds a goods-category menu module from JSON and renders it, keeping the selected tab outside
 * the object in XunXinApplication under a key. The constructor reads menu_type, menu_style and the
 * menu_name of each menu_list entry. For menu_type "3" it also inflates one reusable tab view per
 * name, and clicking a tab stores that tab's position. getLayoutId picks an empty, sliding or
 * fixed layout from menuType, and bindView reads the stored index back and styles the tabs to
 * match. Every tab click writes its index under key and then notifies the RefreshListener.
 */
package com.obnovia.xunxin.cnt.qqcg.diygoods;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsMenu extends BaseModule{
    /**
     * Tab labels in menu_list order; position i here is compared against the stored index i in
     * bindView.
     */
    private List<String> menuNames = new ArrayList<>();
    /**
     * Filled only for menu_type "3", built once in the constructor and reattached on every bind;
     * empty for other types.
     */
    private List<View> menuViews = new ArrayList<>();

    /**
     * May be null; each click handler checks it before calling.
     */
    private RefreshListener listener;
    /**
     * Key under which XunXinApplication holds this menu's selected index, read in bindView and
     * written by the click handlers.
     */
    private String key;
    private String menuStyle;
    /**
     * Absent or empty means no menu, "3" means a sliding row built from menuViews, and any other
     * value uses the fixed four-slot layout.
     */
    private String menuType;

    public GoodsMenu(Context context, JSONObject jsonObject, String key,RefreshListener listener){
        this.listener = listener;
        this.key = key;
        // Any exception, including a menu_list entry without menu_name, is only printed and ends
        // construction early. Names read before it stay, and no tab views are built because that
        // step comes later.
        try {
            if(!jsonObject.isNull("menu_type")){
                menuType = jsonObject.getString("menu_type");
            }
            if(!jsonObject.isNull("menu_style")){
                menuStyle = jsonObject.getString("menu_style");
            }
            if(!jsonObject.isNull("menu_list")){
                JSONArray array = jsonObject.getJSONArray("menu_list");
                for(int i = 0;i<array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    menuNames.add(object.getString("menu_name"));
                }
            }

            // When menu_type was absent, menuType is null here, so this call throws and the catch
            // below absorbs it, leaving menuViews empty. getLayoutId then returns the empty
            // layout.
            if(menuType.equals("3")){
                for(int i = 0;i<menuNames.size();i++){
                    // Inflated with no parent so the view can later be attached to whichever
                    // menu_ll the bind supplies.
                    View view = LayoutInflater.from(context).inflate(R.layout.item_diy_goods_menu_slide_item,null);
                    TextView titleTv = (TextView)view.findViewById(R.id.title_tv);
                    titleTv.setText(menuNames.get(i));
                    // The first tab shows its underline from the start unless the style is "2",
                    // which marks selection with a filled background instead; bindView resets this
                    // on every bind.
                    if(i==0&&!"2".equals(menuStyle)){
                        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }
                    // Copied into a final local so each anonymous listener captures its own tab
                    // index.
                    final int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores this tab's position as the selected index under key; the next
                            // bindView reads it back through getBadgeCount.
                            XunXinApplication.setBadgeCount(key,position);
                            if(listener!=null){
                                listener.onRefresh();
                            }
                        }
                    });
                    menuViews.add(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public int getLayoutId() {
        // Must agree with bindView's branches: the chosen layout has to contain the ids that
        // branch looks up (menu_ll for "3"; menu_rl1–4, title_tv1–4 and line1–4 otherwise).
        if(TextUtils.isEmpty(menuType)){
            return R.layout.empty_view;
        }else if(menuType.equals("3")){
            return R.layout.item_diy_goods_menu_slide;
        }else {
            return R.layout.item_diy_goods_menu_fix;
        }
    }

    @Override
    public void bindView(final ViewHolder holder, Context context) {
        if(TextUtils.isEmpty(menuType)){
            return;
        }
        // Zero-based selected index shared with the click handlers; an index outside the tab range
        // highlights nothing.
        int index = XunXinApplication.getBadgeCount(key);
        if(menuType.equals("3")){
            LinearLayout layout = (LinearLayout)holder.getView(R.id.menu_ll);
            // Cleared before the tabs are added again, because the same menuViews objects are
            // reused on every bind.
            layout.removeAllViews();
            for (int i = 0;i<menuViews.size();i++){
                // A null style maps to "" so the switch falls to default instead of throwing.
                // Style "1" colours the selected title and underline red (255,85,75) and the rest
                // dark grey; "2" gives the selected title white text on a red rounded background;
                // any other style only toggles the underline.
                switch (menuStyle == null ? "" : menuStyle){
                    case "1":
                        TextView titleTv = (TextView)menuViews.get(i).findViewById(R.id.title_tv);
                        View line = menuViews.get(i).findViewById(R.id.line);
                        if(index==i){
                            titleTv.setTextColor(Color.rgb(255,85,75));
                            line.setBackgroundColor(Color.rgb(255,85,75));
                            line.setVisibility(View.VISIBLE);
                        }else{
                            titleTv.setTextColor(Color.rgb(21,21,21));
                            line.setBackgroundColor(Color.rgb(21,21,21));
                            line.setVisibility(View.GONE);
                        }
                        break;
                    case "2":
                        TextView titleTv1 = (TextView)menuViews.get(i).findViewById(R.id.title_tv);
                        if(index==i){
                            titleTv1.setTextColor(Color.WHITE);
                            titleTv1.setBackgroundResource(R.drawable.solid_red_r11);
                        }else{
                            titleTv1.setTextColor(Color.rgb(21,21,21));
                            titleTv1.setBackground(null);
                        }
                        break;
                    default:
                        line = menuViews.get(i).findViewById(R.id.line);
                        if(index == i){
                            line.setVisibility(View.VISIBLE);
                        }else{
                            line.setVisibility(View.GONE);
                        }
                        break;
                }

                // The view may still be attached to a layout from an earlier bind. It must be
                // detached first, because addView rejects a child that already has a parent.
                if(menuViews.get(i).getParent()!=null){
                    ((ViewGroup)menuViews.get(i).getParent()).removeView(menuViews.get(i));
                }
                layout.addView(menuViews.get(i));
            }
        }else{
            // The four slot clicks store indices 0 to 3 no matter how many names exist.
            holder.getView(R.id.menu_rl1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XunXinApplication.setBadgeCount(key,0);
                    if(listener!=null){
                        listener.onRefresh();
                    }
                }
            });
            holder.getView(R.id.menu_rl2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XunXinApplication.setBadgeCount(key,1);
                    if(listener!=null){
                        listener.onRefresh();
                    }
                }
            });
            holder.getView(R.id.menu_rl3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XunXinApplication.setBadgeCount(key,2);
                    if(listener!=null){
                        listener.onRefresh();
                    }
                }
            });
            holder.getView(R.id.menu_rl4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XunXinApplication.setBadgeCount(key,3);
                    if(listener!=null){
                        listener.onRefresh();
                    }
                }
            });
            // For any other menu_type the visibility of slots 3 and 4 stays as the layout or the
            // previous bind left it.
            if(menuType.equals("0")){
                holder.getView(R.id.menu_rl3).setVisibility(View.GONE);
                holder.getView(R.id.menu_rl4).setVisibility(View.GONE);
            }else if(menuType.equals("1")){
                holder.getView(R.id.menu_rl3).setVisibility(View.VISIBLE);
                holder.getView(R.id.menu_rl4).setVisibility(View.GONE);
            }else if(menuType.equals("2")){
                holder.getView(R.id.menu_rl3).setVisibility(View.VISIBLE);
                holder.getView(R.id.menu_rl4).setVisibility(View.VISIBLE);
            }
            TextView titleTv1 = (TextView)holder.getView(R.id.title_tv1);
            TextView titleTv2 = (TextView)holder.getView(R.id.title_tv2);
            TextView titleTv3 = (TextView)holder.getView(R.id.title_tv3);
            TextView titleTv4 = (TextView)holder.getView(R.id.title_tv4);
            // Names beyond the fourth are ignored, and a slot with no name keeps whatever text it
            // already had.
            if(menuNames.size()>0){
                titleTv1.setText(menuNames.get(0));
            }
            if(menuNames.size()>1){
                titleTv2.setText(menuNames.get(1));
            }
            if(menuNames.size()>2){
                titleTv3.setText(menuNames.get(2));
            }
            if(menuNames.size()>3){
                titleTv4.setText(menuNames.get(3));
            }

            View view1 = holder.getView(R.id.line1);
            View view2 = holder.getView(R.id.line2);
            View view3 = holder.getView(R.id.line3);
            View view4 = holder.getView(R.id.line4);
            // Every slot is first reset to the unselected look, so a reused holder carries no
            // leftover highlight before the switch marks the selected one. Example: style "1" with
            // index 2 turns only title_tv3 red and shows only line3.
            titleTv1.setTextColor(Color.rgb(21,21,21));
            titleTv1.setBackground(null);
            titleTv2.setTextColor(Color.rgb(21,21,21));
            titleTv2.setBackground(null);
            titleTv3.setTextColor(Color.rgb(21,21,21));
            titleTv3.setBackground(null);
            titleTv4.setTextColor(Color.rgb(21,21,21));
            titleTv4.setBackground(null);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);

            switch (menuStyle == null ? "" : menuStyle){
                case "1":
                    if(index==0){
                        titleTv1.setTextColor(Color.rgb(255,85,75));
                        view1.setBackgroundColor(Color.rgb(255,85,75));
                        view1.setVisibility(View.VISIBLE);
                    }
                    if(index==1){
                        titleTv2.setTextColor(Color.rgb(255,85,75));
                        view2.setBackgroundColor(Color.rgb(255,85,75));
                        view2.setVisibility(View.VISIBLE);
                    }
                    if(index==2){
                        titleTv3.setTextColor(Color.rgb(255,85,75));
                        view3.setBackgroundColor(Color.rgb(255,85,75));
                        view3.setVisibility(View.VISIBLE);
                    }

                    if(index==3){
                        titleTv4.setTextColor(Color.rgb(255,85,75));
                        view4.setBackgroundColor(Color.rgb(255,85,75));
                        view4.setVisibility(View.VISIBLE);
                    }
                    break;
                case "2":
                    if(index==0){
                        titleTv1.setTextColor(Color.WHITE);
                        titleTv1.setBackgroundResource(R.drawable.solid_red_r11);
                    }
                    if(index==1){
                        titleTv2.setTextColor(Color.WHITE);
                        titleTv2.setBackgroundResource(R.drawable.solid_red_r11);
                    }
                    if(index==2){
                        titleTv3.setTextColor(Color.WHITE);
                        titleTv3.setBackgroundResource(R.drawable.solid_red_r11);
                    }

                    if(index==3){
                        titleTv4.setTextColor(Color.WHITE);
                        titleTv4.setBackgroundResource(R.drawable.solid_red_r11);
                    }
                    break;
                default:
                    if(index==0){
                        view1.setVisibility(View.VISIBLE);
                    }
                    if(index==1){
                        view2.setVisibility(View.VISIBLE);
                    }
                    if(index==2){
                        view3.setVisibility(View.VISIBLE);
                    }
                    if(index==3){
                        view4.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }


    /**
     * Called after a tab click has stored the new selected index under the menu's key.
     */
    public interface RefreshListener {
        public void onRefresh();
    }
}
