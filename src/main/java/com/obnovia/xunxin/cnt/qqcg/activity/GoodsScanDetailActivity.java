/*
 * Shows a scanned product's details, read from string extras of the launching intent, and lets a
 * buyer send that product into a store chat. onCreate sets the layout and title bar, then
 * initViews binds the widgets and copies every extra into fields, and fillData writes those fields
 * into the views. fillData must run after initViews because it reads both the views and the
 * fields. The send button only gets a click handler when the local goods record for this store and
 * barcode has pickupSaleCtrl equal to 1. sendGoodsToChat picks a seller, builds a goods chat
 * message from the same fields, stores and sends it when the IM service exists, and then opens the
 * chat screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.GoodsBean2;
import app.bean.SellerBean;
import app.session.AccountManager2;
import app.store.dao.GoodsDao;
import app.store.dao.SellerDao;
import app.util.CommonUtil;
import app.util.StringUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.extension.Goods;
import com.obnovia.srv.cntim.extension.MsgExtension;
import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.view.BaseSearchActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodsScanDetailActivity extends BaseSearchActivity {

    private ImageView imageView;

    private TextView nameView;
    private TextView priceView;
    private TextView companyView;
    private TextView addressView;
    private TextView descView;
    private TextView barcodeView;
    private LinearLayout addressLayout;
    private TextView address2View;
    private TextView sendToBizView;

    private String imageUrl;
    private String goodsName;
    private String price;
    private String company;
    private String address;
    private String description;
    private String barcode;
    /**
     * Shared image options from the application, assigned in onCreate before fillData passes them
     * to ImageLoader.
     */
    private DisplayImageOptions displayOptions;
    /**
     * initViews overwrites this initial value with the "storename" extra, and sendGoodsToChat
     * replaces a blank value with the account's store name.
     */
    private String storeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_scan_detail_activity);
        displayOptions = XunXinApplication.getGoodsOptions();

        SecondTitleBar titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.shangpinxiangqing), Color.rgb(255, 255, 255));
        titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsScanDetailActivity.this.finish();
            }
        });

        initViews();
        // fillData depends on the views and fields that initViews has just filled.
        fillData();

    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.img);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price);
        companyView = (TextView) findViewById(R.id.company);
        addressView = (TextView) findViewById(R.id.address);
        descView = (TextView) findViewById(R.id.desc);
        barcodeView = (TextView) findViewById(R.id.barcode);
        addressLayout = (LinearLayout) findViewById(R.id.goods_address);
        address2View = (TextView) findViewById(R.id.address2);
        sendToBizView = (TextView) findViewById(R.id.send_to_biz);

        Intent intent = getIntent();
        // getStringExtra returns null for any key the caller did not put, so every field below may
        // be null.
        imageUrl = intent.getStringExtra("img");
        goodsName = intent.getStringExtra("name");
        price = intent.getStringExtra("price");
        company = intent.getStringExtra("company");
        address = intent.getStringExtra("address");
        description = intent.getStringExtra("desc");
        barcode = intent.getStringExtra("barcode");
        storeName = intent.getStringExtra("storename");

    }

    private void fillData() {

        // The image extra may be a JSON array of URLs; show the first one if so
        if (!StringUtils2.isBlank(imageUrl)) {
            try {
                // A JSON array such as ["u1","u2"] parses, and the first URL from
                // GoodsBean2.getImageUrls is shown. An empty array falls back to the raw string. A
                // plain URL fails to parse, and the catch displays it directly.
                JSONArray array = new JSONArray(imageUrl);
                GoodsBean2 tmpGoods = new GoodsBean2();
                tmpGoods.figureJson = array.toString();
                if (tmpGoods.getImageUrls().size() > 0) {
                    ImageLoader.getInstance().displayImage(
                            tmpGoods.getImageUrls().get(0), imageView, displayOptions);
                } else
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);
            } catch (JSONException e) {
                ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);
            }
        }

        if (!StringUtils2.isBlank(goodsName)) {
            nameView.setText(goodsName);
        } else {
            // A blank name, price or description is shown as the R.string.wu placeholder text.
            nameView.setText(getString(R.string.wu));
        }

        if (!StringUtils2.isBlank(price)) {
            priceView.setText(price);
        } else {
            priceView.setText(getString(R.string.wu));
        }

        if (!StringUtils2.isBlank(address)) {
            // The address appears twice: once after a label prefix and once plain. When it is
            // blank, the whole address layout is hidden instead.
            addressView.setText(getString(R.string.chandim) + address);
            address2View.setText(address);
        } else
            addressLayout.setVisibility(View.GONE);

        // Company and barcode have no placeholder, so when they are blank their views keep
        // whatever the layout sets.
        if (!StringUtils2.isBlank(company)) {
            companyView.setText(company);
        }

        if (!StringUtils2.isBlank(description)) {
            descView.setText(description);
        } else {
            descView.setText(getString(R.string.wu));
        }

        if (!StringUtils2.isBlank(barcode)) {
            barcodeView.setText(barcode);
        }

        GoodsDao dao = GoodsDao.getInstance();

        // Looks up the locally stored goods by the current store id and the scanned barcode, which
        // may be null.
        GoodsBean2 goodsBean = dao.fetchOneGoodsByCode(this.getStoreId(), barcode);
        // A missing record or any pickupSaleCtrl other than 1 leaves the button without a
        // listener, replaces its text and greys its background.
        if (goodsBean != null && goodsBean.pickupSaleCtrl == 1) {
            sendToBizView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending needs at least a name or an image. Both blank only shows a toast.
                    // After sending, finish closes this screen behind the chat screen that
                    // sendGoodsToChat started.
                    if (StringUtils2.isBlank(goodsName) && StringUtils2.isBlank(imageUrl)) {
                        Toast.makeText(GoodsScanDetailActivity.this, R.string.yygspdxxtsbnfgsj, Toast.LENGTH_SHORT).show();
                    } else {
                        sendGoodsToChat();
                        finish();
                    }
                }
            });
        } else {
            sendToBizView.setText(getString(R.string.sjyygsp));
            sendToBizView.setBackgroundColor(Color.rgb(163, 163, 163));
        }
    }

    protected void sendGoodsToChat() {
        SellerBean seller = SellerDao.getInstance().getConsultSeller(this.getStoreId());
        List<SellerBean> sellerList = SellerDao.getInstance().listActiveSellers(this.getStoreId());
        // A sellerId of 0 falls back to the first active seller. With no active sellers, a toast
        // is shown and nothing is sent.
        if (seller.sellerId == 0) {
            if (sellerList.size() > 0) {
                seller = sellerList.get(0);
            } else {
                Toast.makeText(this, R.string.wzddydsjdzxkf, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The member name is the chat target. The title prefers the nickname and prepends the
        // role, for example role "Manager" with nickname "Shop A" gives "Manager-Shop A".
        String targetJid = seller.memberName + "";
        String peerName = seller.memberName;
        if (!StringUtils2.isBlank(seller.memberNickname)) {
            peerName = seller.memberNickname;
        }

        if (!StringUtils2.isBlank(seller.sellerRole)) {
            peerName = seller.sellerRole + "-" + peerName;
        }

        Goods goods = new Goods();
        goods.setImgUrl(imageUrl);
        goods.setAddress(address);
        goods.setCompany(company);
        goods.setGoodsName(goodsName);
        goods.setDescription(description);
        goods.setGoodsPrice(price);
        goods.setGoodsCode(barcode);

        ChatMessage message = new ChatMessage();
        message.setText(getString(R.string.zshangpinz));
        // The goods fields travel as the text form of the Goods object in the message's external
        // data, with a fixed caption as the message text.
        String strGoods = goods.toString();
        message.setExternalData(strGoods);
        message.setType(9);
        message.setDirection(1);
        message.setTimestamp(System.currentTimeMillis());
        message.setStatus(1);
        // Each send gets a fresh UUID as its message id.
        message.setId(CommonUtil.generateUuid());
        message.setTo(targetJid);
        message.setStoreId(this.getStoreId());
        String myName = UserSession.getInstance().getNickName();
        // Falls back to the user name when the nickname is blank or the literal text "null".
        if (StringUtils2.isBlank(myName) || myName.equals("null"))
            myName = UserSession.getInstance().getUserName();
        message.setSenderName(myName);
        message.setSenderType(MsgExtension.SenderType.buyer);

        if (StringUtils2.isBlank(this.storeName)) {
            this.storeName = AccountManager2.getInstance().getStoreName();
        }

        message.setStoreName(this.storeName);

        try {
            // The message is stored locally and then sent only when the IM service exists. Any
            // exception is printed and swallowed, and the chat screen still opens.
            if (XunXinApplication.getInstance().getImService() != null) {
                com.obnovia.srv.cntim.dao.MessageDao.getInstance().insertChatMessage(message);
                XunXinApplication.getInstance().sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the chat with the chosen seller, passing the same target, title and store name
        // used in the message.
        Intent intent = newStoreIntent(this, ChatDetailActivity.class, this.getStoreId());
        intent.putExtra("type", 1);
        intent.putExtra("jid", targetJid);
        intent.putExtra("title", peerName);
        intent.putExtra("storename", this.storeName);
        startActivity(intent);
    }
}
