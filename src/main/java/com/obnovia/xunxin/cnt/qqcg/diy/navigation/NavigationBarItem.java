/*
 * Navigation-bar module whose layout has five fixed slots, filled from a list of NavButtons parsed
 * from the config. The layout choice and the slot mapping depend on btn_num, while the list length
 * decides which slots receive a button and which are blanked. In bindView, slots 1 to 3 always
 * take buttons 0 to 2. With exactly four buttons, slot 4 is hidden and button 3 goes to slot 5.
 * Otherwise, slots 4 and 5 take buttons 3 and 4.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.navigation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationBarItem extends BaseModule {
   /**
    * Read from "btn_num", not counted from btn_list, so it can differ from buttons.size(). Zero
    * selects the empty layout and makes bindView do nothing.
    */
   private int buttonCount = 0;
   /**
    * Stays null when "bg_color" is absent and is passed to Utils.diyColor as is; textColor behaves
    * the same.
    */
   private String bgColor;
   private String textColor;
   /**
    * Filled in list order, and that order fixes which slot each button lands in. Entries after
    * index 4 are parsed but never shown.
    */
   private ArrayList<NavButton> buttons = new ArrayList<>();

   /**
    * A JSONException is printed and stops parsing, so a bad btn_list entry keeps only the buttons
    * before it.
    */
   public NavigationBarItem(JSONObject configJSON) {
      try {
         if (!configJSON.isNull("btn_num")) {
            this.buttonCount = configJSON.getInt("btn_num");
         }

         if (!configJSON.isNull("bg_color")) {
            this.bgColor = configJSON.getString("bg_color");
         }

         if (!configJSON.isNull("text_color")) {
            this.textColor = configJSON.getString("text_color");
         }

         if (!configJSON.isNull("btn_list")) {
            JSONArray btnList = configJSON.getJSONArray("btn_list");

            for(int i = 0; i < btnList.length(); ++i) {
               this.buttons.add(new NavButton(btnList.getJSONObject(i)));
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   @Override
   public int getLayoutId() {
      // Depends on buttonCount alone, so a nonzero btn_num with an empty btn_list still shows the
      // bar with every slot blanked.
      return this.buttonCount == 0 ? R.layout.empty_view : R.layout.item_diy_navigation_button;
   }

   @Override
   public void bindView(ViewHolder holder, Context cxt) {
      if (cxt != null) {
         if (this.buttonCount != 0) {
            // The background colour and the text colours are reapplied on every bind.
            ConstraintLayout boxContainer = (ConstraintLayout)holder.getView(R.id.nav_bg);
            boxContainer.setBackgroundColor(Utils.diyColor(this.bgColor));
            LinearLayout ll1 = (LinearLayout)holder.getView(R.id.nav_ll1);
            LinearLayout ll2 = (LinearLayout)holder.getView(R.id.nav_ll2);
            LinearLayout ll3 = (LinearLayout)holder.getView(R.id.nav_ll3);
            LinearLayout ll4 = (LinearLayout)holder.getView(R.id.nav_ll4);
            LinearLayout ll5 = (LinearLayout)holder.getView(R.id.nav_ll5);
            // With four buttons the fourth slot is hidden and the fifth slot is used instead
            if (this.buttonCount == 4) {
               // GONE, so the hidden slot takes no space.
               ll4.setVisibility(View.GONE);
            } else {
               // Visibility is set explicitly for other counts, so slot 4 shows even if it was
               // hidden before.
               ll4.setVisibility(View.VISIBLE);
            }

            ImageView iv1 = (ImageView)holder.getView(R.id.img_iv1);
            TextView tv1 = (TextView)holder.getView(R.id.btn_tv1);
            tv1.setTextColor(Utils.diyColor(this.textColor));
            // The size check keeps a short list from indexing past its end. A missing button
            // blanks the slot instead.
            if (this.buttons.size() > 0) {
               final NavButton button = this.buttons.get(0);
               // Button icons are requested at a fixed 90 × 90 px.
               Utils.loadImageOnWHpx(cxt, button.imgUrl, iv1, XunXinApplication.getPlainOptions(), 90, 90);
               tv1.setText(button.btnText);
               ll1.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     MainActivity.getInstance().handlePushAction(0, button.action, button.title, button.actionData);
                  }
               });
            } else {
               // Clearing the image and text and installing an empty listener replaces whatever
               // the slot showed before, so tapping an unfilled slot does nothing.
               iv1.setImageBitmap(null);
               tv1.setText("");
               ll1.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                  }
               });
            }

            // Slot 2 follows the same pattern with button 1.
            ImageView iv2 = (ImageView)holder.getView(R.id.img_iv2);
            TextView tv2 = (TextView)holder.getView(R.id.btn_tv2);
            tv2.setTextColor(Utils.diyColor(this.textColor));
            if (this.buttons.size() > 1) {
               final NavButton button = this.buttons.get(1);
               Utils.loadImageOnWHpx(cxt, button.imgUrl, iv2, XunXinApplication.getPlainOptions(), 90, 90);
               tv2.setText(button.btnText);
               ll2.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     MainActivity.getInstance().handlePushAction(0, button.action, button.title, button.actionData);
                  }
               });
            } else {
               iv2.setImageBitmap(null);
               tv2.setText("");
               ll2.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                  }
               });
            }

            // Slot 3 follows the same pattern with button 2.
            ImageView iv3 = (ImageView)holder.getView(R.id.img_iv3);
            TextView tv3 = (TextView)holder.getView(R.id.btn_tv3);
            tv3.setTextColor(Utils.diyColor(this.textColor));
            if (this.buttons.size() > 2) {
               final NavButton button = this.buttons.get(2);
               Utils.loadImageOnWHpx(cxt, button.imgUrl, iv3, XunXinApplication.getPlainOptions(), 90, 90);
               tv3.setText(button.btnText);
               ll3.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     MainActivity.getInstance().handlePushAction(0, button.action, button.title, button.actionData);
                  }
               });
            } else {
               iv3.setImageBitmap(null);
               tv3.setText("");
               ll3.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                  }
               });
            }

            // In the four-button layout, the fourth button (index 3) is drawn in slot 5, next to
            // the hidden slot 4.
            if (this.buttonCount == 4) {
               // Slot 5 is looked up inside each branch because it receives a different button
               // index in each.
               ImageView iv5 = (ImageView)holder.getView(R.id.img_iv5);
               TextView tv5 = (TextView)holder.getView(R.id.btn_tv5);
               tv5.setTextColor(Utils.diyColor(this.textColor));
               if (this.buttons.size() > 3) {
                  final NavButton button = this.buttons.get(3);
                  Utils.loadImageOnWHpx(cxt, button.imgUrl, iv5, XunXinApplication.getPlainOptions(), 90, 90);
                  tv5.setText(button.btnText);
                  ll5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        MainActivity.getInstance().handlePushAction(0, button.action, button.title, button.actionData);
                     }
                  });
               } else {
                  iv5.setImageBitmap(null);
                  tv5.setText("");
                  ll5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                     }
                  });
               }
            } else {
               // For any count other than 4, including 1 to 3, slot 4 stays visible and takes
               // button 3 when the list has one, and is otherwise blanked.
               ImageView iv4 = (ImageView)holder.getView(R.id.img_iv4);
               TextView tv4 = (TextView)holder.getView(R.id.btn_tv4);
               tv4.setTextColor(Utils.diyColor(this.textColor));
               if (this.buttons.size() > 3) {
                  final NavButton button = this.buttons.get(3);
                  Utils.loadImageOnWHpx(cxt, button.imgUrl, iv4, XunXinApplication.getPlainOptions(), 90, 90);
                  tv4.setText(button.btnText);
                  ll4.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        MainActivity.getInstance().handlePushAction(0, button.action, button.title, button.actionData);
                     }
                  });
               } else {
                  iv4.setImageBitmap(null);
                  tv4.setText("");
                  ll4.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                     }
                  });
               }

               ImageView iv5 = (ImageView)holder.getView(R.id.img_iv5);
               TextView tv5 = (TextView)holder.getView(R.id.btn_tv5);
               tv5.setTextColor(Utils.diyColor(this.textColor));
               // Slot 5 takes button 4 only when the list has at least five entries. With btn_num
               // 3 and three buttons, slots 4 and 5 are both blanked.
               if (this.buttons.size() > 4) {
                  final NavButton button = this.buttons.get(4);
                  Utils.loadImageOnWHpx(cxt, button.imgUrl, iv5, XunXinApplication.getPlainOptions(), 90, 90);
                  tv5.setText(button.btnText);
                  ll5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        MainActivity.getInstance().handlePushAction(0, button.action, button.title, button.actionData);
                     }
                  });
               } else {
                  iv5.setImageBitmap(null);
                  tv5.setText("");
                  ll5.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                     }
                  });
               }
            }
         }
      }

   }
}
