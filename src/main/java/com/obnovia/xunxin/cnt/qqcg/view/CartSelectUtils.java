/*
 * Static helpers for a cart held as shops (OrderBean), each with a goods list (GoodsBean2). The
 * toggle methods flip a shop's allChecked or an item's cartChecked, keep the other level in step,
 * and return the new top-level state so the caller can draw the select-all icon. Several of them
 * also pass the changed goods to SaveCartTask, which stores the selection through ShopDao on a
 * background thread. The sum methods walk the same two levels, add price times quantity with
 * DecimalUtil's string arithmetic, and return a two-element array holding the count and then the
 * total.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.GoodsBean2;
import app.bean.OrderBean;
import app.store.dao.ShopDao;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.DecimalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Cart selection helpers. A shop (OrderBean) is selected through its allChecked flag and an item
 * (GoodsBean2) through its cartChecked flag.
 */
public class CartSelectUtils {

    /**
     * 根据toggle，选中 -》 不选中；不选中 -》 选中
     */
    public static boolean toggleAllSelected(List<OrderBean> data, boolean toggle, ImageView totalPayIv) {


        // true -> false
        toggle = !toggle;


        // The icon is drawn from the already flipped value. Passing true shows normal_state,
        // leaves every shop and item below unchecked, and returns false.
        setPaySelectIcon(toggle, totalPayIv);

        for (int i = 0; i < data.size(); i++) {
            data.get(i).setAllChecked(toggle);
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                data.get(i).getGoodsList().get(j).setCartChecked(toggle);
            }
        }

        // Every item of every shop goes into one list, so the new state of the whole cart is saved
        // by a single background task.
        List<GoodsBean2> changeGoodsList = new ArrayList<GoodsBean2>();
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                changeGoodsList.add(data.get(i).getGoodsList().get(j));
            }
        }

        SaveCartTask saveCart = new SaveCartTask();
        saveCart.execute(changeGoodsList);


        return toggle;
    }

    /**
     * 只管自己商店里的选中状态
     */
    public static boolean toggleSelectedItems(List<GoodsBean2> dataList, boolean toggle, ImageView totalPayIv) {

        // true -> false
        toggle = !toggle;
        // Only this goods list and the icon change here. No shop flag is touched and nothing is
        // saved, so allChecked and the stored selection stay as they were.
        setPaySelectIcon(toggle, totalPayIv);
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setCartChecked(toggle);
        }

        return toggle;
    }

    /**
     * Returns whether every shop is now checked, not this shop's own new state. Checking the last
     * unchecked shop returns true, and unchecking any shop returns false. Only this shop's goods
     * are saved.
     */
    public static boolean toggleItem(List<OrderBean> data, int groupPosition) {

        boolean toggle = (data.get(groupPosition).isAllChecked());
        toggle = !toggle;
        data.get(groupPosition).setAllChecked(toggle);

        for (int j = 0; j < data.get(groupPosition).getGoodsList().size(); j++) {
            data.get(groupPosition).getGoodsList().get(j).setCartChecked(toggle);
        }
        toggle = allGroupsSelected(data);

        SaveCartTask saveCart2 = new SaveCartTask();
        saveCart2.execute(data.get(groupPosition).getGoodsList());

        return toggle;
    }

    /**
     * 计算件数、价格
     */
    public static String[] sumCountAndPrice(List<OrderBean> data) {
        // Only checked items are counted. Each one adds its effective price times its quantity to
        // the total and its quantity to the count, both as strings through DecimalUtil.
        String[] sumCountAndPrice = new String[2];

        String count_str = "0";
        String sum_str = "0";
        // 计算选中产品的数量和总价格
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                if (data.get(i).getGoodsList().get(j).isCartChecked()) {
                    String price_str = "" + data.get(i).getGoodsList().get(j).getEffectivePrice();
                    String quantity_str = "" + data.get(i).getGoodsList().get(j).gouNum;

                    sum_str = DecimalUtil.add(sum_str, DecimalUtil.multiply(price_str, quantity_str));

                    count_str = DecimalUtil.add(count_str, quantity_str);
                }
            }
        }
        sumCountAndPrice[0] = count_str;

        // The total is rounded to two decimals for display, so a raw sum of 6.2 becomes "6.20".
        // The count is returned as DecimalUtil produced it.
        sumCountAndPrice[1] = new DecimalFormat("0.00").format(Double.valueOf(sum_str));

        return sumCountAndPrice;
    }

    public static boolean hasSelectedItems(List<OrderBean> data) {

        // The count keeps its initial literal "0" when no item is checked, so this returns false
        // in that case. Otherwise the result depends on the string that DecimalUtil.add returns.
        String[] rl = CartSelectUtils.sumCountAndPrice(data);

        if (!"0".equals(rl[0])) {
            return true;
        }
        return false;
    }

    /**
     * 当前单个商店内的商品是否都是选中状态
     */
    public static boolean allSelected(List<GoodsBean2> dataList) {
        // 判断所有产品是否都是选中状态
        for (int c = 0; c < dataList.size(); c++) {
            // An empty list counts as all selected and returns true.
            if (!dataList.get(c).isCartChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads only each shop's allChecked flag and not its items, so it relies on the toggle methods
     * having kept those flags in step. An empty cart returns true.
     */
    public static boolean allGroupsSelected(List<OrderBean> data) {
        // 判断所有商店是否都是选中状态
        for (int j = 0; j < data.size(); j++) {
            if (!data.get(j).isAllChecked()) {
                return false;
            }
        }
        return true;

    }

    public static boolean allItemsSelected(List<GoodsBean2> goodsList) {
        for (GoodsBean2 goods : goodsList) {
            if (!goods.isCartChecked()) {
                return false;
            }
        }
        return true;
    }

    public static void report(String str) {
    }

    public static void reportPair(String k, String v) {
    }

    public static void reportList(List<GoodsBean2> goodsList) {
    }

    public static void visitGroups(List<OrderBean> data) {
        if (data == null)
            return;
        for (int i = 0; i < data.size(); i++) {
            OrderBean o = data.get(i);
        }
    }

    /**
     * 全选状态
     */
    public static boolean setUnderstackIcon(boolean tongzhian, ImageView carUnderStackIv) {
        if (tongzhian) {
            carUnderStackIv.setImageResource(R.drawable.order_understack_selected);
        } else {
            carUnderStackIv.setImageResource(R.drawable.order_understack_normal);
        }
        return tongzhian;
    }

    /**
     * doInBackground runs off the UI thread and hands only the first list to ShopDao.setSelected.
     * It returns null and has no post-execute step, so callers get no completion signal.
     */
    public static class SaveCartTask extends AsyncTask<List<GoodsBean2>, String, String> {

        @Override
        protected String doInBackground(List<GoodsBean2>... params) {
            ShopDao shopDao = ShopDao.getInstance();

            shopDao.setSelected(params[0]);

            return null;
        }
    }

    /**
     * 加上总运费的合计
     */
    public static String[] sumWithExtra(List<OrderBean> data, int transportPrice) {
        String[] sumCountAndPrice = new String[2];

        String count_str = "0";
        String sum_str = "0";
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                if (data.get(i).getGoodsList().get(j).isCartChecked()) {
                }
            }
        }
        // Every item of every shop is counted here, whether it is checked or not.
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                String price_str = "" + data.get(i).getGoodsList().get(j).getEffectivePrice();
                String quantity_str = "" + data.get(i).getGoodsList().get(j).gouNum;
                sum_str = DecimalUtil.add(sum_str, DecimalUtil.multiply(price_str, quantity_str));
                count_str = DecimalUtil.add(count_str, quantity_str);
            }
        }

        sumCountAndPrice[0] = count_str;

        // transportPrice is added to the total as a double, and the result keeps Java's default
        // double text. For example, 12.5 plus 10 gives "22.5", with no fixed number of decimals.
        double sum_double = Double.parseDouble(sum_str) + transportPrice;

        sumCountAndPrice[1] = "" + sum_double;

        return sumCountAndPrice;
    }

    /**
     * 计算总价
     */
    public static String[] sumPrices(List<OrderBean> data) {
        String[] sumCountAndPrice = new String[2];

        String count_str = "0";
        String sum_str = "0";

        // 计算产品的数量和总价格
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                String price_str = "";
                // A non-empty getShareTitle value is used as the unit price string instead of
                // getEffectivePrice, and goes straight to DecimalUtil.multiply.
                if (data.get(i).getGoodsList().get(j).getShareTitle() != null && !data.get(i).getGoodsList().get(j).getShareTitle().isEmpty()) {
                    price_str = "" + data.get(i).getGoodsList().get(j).getShareTitle();
                } else {
                    price_str = "" + data.get(i).getGoodsList().get(j).getEffectivePrice();
                }

                String quantity_str = "" + data.get(i).getGoodsList().get(j).gouNum;

                sum_str = DecimalUtil.add(sum_str, DecimalUtil.multiply(price_str, quantity_str));
                count_str = DecimalUtil.add(count_str, quantity_str);
            }
        }

        sumCountAndPrice[0] = count_str;
        // Every item is included, and the total is returned unformatted, exactly as DecimalUtil
        // gave it.
        sumCountAndPrice[1] = sum_str;
        return sumCountAndPrice;
    }

    /**
     * 设置全选
     */
    public static boolean toggleAllChecked(List<OrderBean> data, boolean toggle) {
        // Flips the whole cart the same way as toggleAllSelected, but with no icon and no save, so
        // the change stays in memory.
        toggle = !toggle;
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setAllChecked(toggle);
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                data.get(i).getGoodsList().get(j).setCartChecked(toggle);
            }
        }
        return toggle;
    }

    public static void changeQuantityFloat(boolean toggle, TextView count_match_tv, GoodsBean2 goodsBean2) {

        // The TextView text is parsed as a float. A decrement happens only when the value is above
        // 1; otherwise the text becomes "1". For example, "3" increments to "4.0", because
        // String.valueOf(float) keeps the decimal. The shown value is also written to gouNum, and
        // non-numeric text throws NumberFormatException.
        String count_match_str = count_match_tv.getText().toString();
        // 加加
        if (toggle) {
            count_match_str = String.valueOf((Float.valueOf(count_match_str) + 1));
        } else {// 减减操作
            if (Float.valueOf(count_match_str) > 1) {
                count_match_str = String.valueOf((Float.valueOf(count_match_str) - 1));

            } else {
                count_match_str = "1";

            }
        }
        count_match_tv.setText(count_match_str);
        goodsBean2.gouNum = Float.valueOf(count_match_str);
    }

    public static void changeQuantity(boolean toggle, GoodsBean2 goodsBean2, TextView count_match_tv, String type) {
        // Integer form of the same step. "2" becomes "3" or "1", any value at or below 1
        // decrements to "1", and text such as "2.0" throws NumberFormatException. The result is
        // written only to the TextView.
        String count_match_str = count_match_tv.getText().toString();
        // 加加
        if (toggle) {
            count_match_str = String.valueOf((Integer.parseInt(count_match_str) + 1));
        } else {// 减减操作
            if (Integer.parseInt(count_match_str) > 1) {
                count_match_str = String.valueOf((Integer.parseInt(count_match_str) - 1));

            } else {
                count_match_str = "1";

            }
        }

        count_match_tv.setText(count_match_str);
    }

    /**
     * 是否全部选中
     */
    public static boolean allItemsChecked(ArrayList<GoodsBean2> data) {

        // 判断所有产品是否都是选中状态
        for (int c = 0; c < data.size(); c++) {
            if (!data.get(c).isCartChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除所有选中项
     */
    public static List<OrderBean> removeSelected(List<OrderBean> data) {

        // Removes checked items in place and returns the same list. Shops stay even when they
        // become empty, and their allChecked flags are left unchanged.
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getGoodsList().size(); j++) {
                if (data.get(i).getGoodsList().get(j).isCartChecked()) {
                    // With [A checked, B checked, C], A is removed at index 0 and j comes back to
                    // 0. B, which shifted into index 0, is then removed there, and C stays.
                    data.get(i).getGoodsList().remove(j);
                    // 删除后下一项移到当前位置
                    j--;
                }
            }
        }

        return data;

    }

    public static boolean toggleSubItem(List<OrderBean> data, int groupPosition, int childPosition) {
        boolean toggle;

        // Flips one item, then sets its shop's allChecked from whether all that shop's items are
        // now checked, and returns whether every shop is checked. Only the clicked item is saved.
        toggle = !data.get(groupPosition).getGoodsList().get(childPosition).isCartChecked();

        data.get(groupPosition).getGoodsList().get(childPosition).setCartChecked(toggle);

        // 判断所选的商店的所有产品是否都是选中状态
        toggle = allItemsChecked(data.get(groupPosition).getGoodsList());

        data.get(groupPosition).setAllChecked(toggle);
        toggle = allGroupsSelected(data);

        List<GoodsBean2> cs = new ArrayList<GoodsBean2>();
        cs.add(data.get(groupPosition).getGoodsList().get(childPosition));

        SaveCartTask saveCart = new SaveCartTask();
        saveCart.execute(cs);

        return toggle;
    }

    public static boolean toggleChild(List<GoodsBean2> em, int index) {
        boolean toggle;
        // Flips one item in a single list and returns whether the whole list is now checked. No
        // shop flag is set and nothing is saved.
        toggle = !em.get(index).isCartChecked();
        em.get(index).setCartChecked(toggle);
        toggle = allSelected(em);
        return toggle;
    }

    /**
     * 支付选中状态设置
     */
    public static boolean setPaySelectIcon(boolean toggle, ImageView totalPayIv) {
        if (toggle) {
            totalPayIv.setImageResource(R.drawable.pay_select);
        } else {
            totalPayIv.setImageResource(R.drawable.normal_state);
        }
        return toggle;
    }
}
