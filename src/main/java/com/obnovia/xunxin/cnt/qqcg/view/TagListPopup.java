/*
 * Bottom popup that lists item specs through TagListAdapter, filling half the screen height and
 * dimming the host activity while open. The constructor inflates the layout, wires the close and
 * confirm buttons, and builds the PopupWindow, and show only dims the window and displays it, so
 * show must not be called before construction finishes. Both buttons just dismiss the popup, and
 * the dismiss listener restores full window opacity.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.bean.ItemSpec;
import app.util.SystemUtil;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.TagListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagListPopup extends PopupWindow {
	private View contentView = null;
	private ImageView closeButton;
	private ListView tagList;
	private TextView confirmButton;
	private List<ItemSpec> tags = new ArrayList<ItemSpec>();
	private TagListAdapter tagAdapter;
	/**
	 * The window actually displayed; this class never shows itself, and both button handlers
	 * dismiss this field.
	 */
	private PopupWindow popup;
	Activity activity = null;
	View anchorView;
	
	public TagListPopup(Activity activity, List<ItemSpec> tags,View anchorView){
		this.tags = tags;
		this.activity = activity;
		this.anchorView = anchorView;
		if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.popup_tag_list, null);
            tagList = (ListView)contentView.findViewById(R.id.tag_list);
			
            	tagAdapter = new TagListAdapter(activity, this.tags);
            	tagList.setAdapter(tagAdapter);
            	closeButton = (ImageView)contentView.findViewById(R.id.close);
            	closeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						popup.dismiss();
					}
				});
            	confirmButton = (TextView)contentView.findViewById(R.id.tv_confirm);
            	confirmButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popup.dismiss();

					}
				});
        
    
        }
		int height = SystemUtil.getScreenSize(activity).y;
		// Half the screen height, so a 1920-pixel-tall screen gives a 960-pixel-tall popup.
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, (height*1)/2, true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popup.setAnimationStyle(R.style.anim_menu_bottombar);
		
		// Restores alpha 1 on every dismissal, whether caused by the close button, the confirm
		// button or an outside touch.
		popup.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				setWindowAlpha(activity,1f);
			}
		});
		
		
	}
	
	/**
	 * Dims first and then shows at the bottom; the dimming is undone only by the dismiss listener
	 * set in the constructor.
	 */
	public void show() {
		setWindowAlpha(activity,0.5f);
		popup.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Changes the alpha of the whole activity window and sets FLAG_DIM_BEHIND, writing the edited
	 * attributes back to the window.
	 */
	public void setWindowAlpha(Activity activity,float alpha) {
		WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
		wl.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(wl);
	}

}
