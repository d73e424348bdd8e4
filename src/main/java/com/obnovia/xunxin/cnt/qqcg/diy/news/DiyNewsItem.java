/*
 * Shows one news article card: an image, title, author, description, date and collect count, with
 * a tap action and a share button. The constructor reads selected_module, which picks one of two
 * layouts and the date pattern. It also reads news_link for the image and tap action, and
 * news_data for the article fields. bindView sizes the image to the screen width minus 40 dp at a
 * 2.48:1 ratio and fills the text views. A tap on the card goes to MainActivity.handlePushAction
 * with the link's action. The share button builds an article URL from the store and user session
 * and hands it to ShareUtil.
 */
package com.obnovia.xunxin.cnt.qqcg.diy.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.session.AccountManager2;
import app.util.StringUtils2;

import com.obnovia.srv.cntim.preference.UserSession;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.MainActivity;
import com.obnovia.xunxin.cnt.qqcg.module.base.BaseModule;
import com.obnovia.xunxin.cnt.qqcg.module.base.ViewHolder;
import com.obnovia.xunxin.cnt.qqcg.util.ShareUtil;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyNewsItem extends BaseModule {
    private String selectedModule = "0";

    private String imageUrl="";
    private String action="";
    private String actionData="";
    private String linkTitle="";

    private String newsId = "";
    private String title = "";
    private String author = "";
    private String newsDesc = "";
    private String addTime = "";
    private String collectNum = "";

    private String displayMode="1";

    @Override
    public int getLayoutId() {
        // "0" picks the first layout; any other value, unknown ones included, picks the second.
        if (selectedModule.equals("0")) {
            return R.layout.item_diy_information0;
        } else {
            return R.layout.item_diy_information1;
        }
    }

    public DiyNewsItem(JSONObject json) {
        try {
            if (!json.isNull("selected_module")) {
                selectedModule = json.getString("selected_module");
            }

            if (!json.isNull("news_link")) {
                JSONObject newsLink = json.getJSONObject("news_link");
                if (!newsLink.isNull("img_url")) {
                    imageUrl = newsLink.getString("img_url");
                }
                if (!newsLink.isNull("action")) {
                    action = newsLink.getString("action");
                }
                if (!newsLink.isNull("action_data")) {
                    actionData = newsLink.getString("action_data");
                }
                if (!newsLink.isNull("title")) {
                    linkTitle = newsLink.getString("title");
                }
            }

            if (!json.isNull("news_data")) {
                JSONObject newsData = json.getJSONObject("news_data");
                if (!newsData.isNull("newsid")) {
                    newsId = newsData.getString("newsid");
                }
                if (!newsData.isNull("author")) {
                    author = newsData.getString("author");
                }
                if (!newsData.isNull("title")) {
                    title = newsData.getString("title");
                }
                if (!newsData.isNull("news_desc")) {
                    newsDesc = newsData.getString("news_desc");
                }
                if (!newsData.isNull("addtime")) {
                    long time = newsData.getLong("addtime");
                    // Module "1" shows year, month and day; every other module shows month and day
                    // only.
                    String pattern = selectedModule.equals("1") ? "yyyy年MM月dd日" : "MM月dd号";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                    // addtime is in seconds, so it is multiplied by 1000 to get the milliseconds
                    // Date expects. The date is formatted once, with the device's default locale.
                    addTime = sdf.format(new Date(time*1000L));
                }
                if (!newsData.isNull("collect_num")) {
                    collectNum = newsData.getString("collect_num");
                    // A count of "0" is blanked, so the view shows nothing instead of zero.
                    if (collectNum.equals("0")){
                        collectNum ="";
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewHolder holder, final Context context) {
        if (context == null) {
            return;
        }

        ImageView view = (ImageView) holder.getView(R.id.img_iv);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // For example, a 1080 px screen at density 3 gives 1080 - 120 = 960 px, and the height is
        // 960 / 2.48 ≈ 387 px after the cast truncates.
        int width = Utils.getScreenWidth(context) - Utils.dp2px(context, 40);
        // width-to-height ratio of the news image
        double r = 2.48f;
        int height = (int) (1.0 * width / r);
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        // The image is loaded at the same pixel size just set on the view.
        Utils.loadImageOnWHpx(context, imageUrl, view, XunXinApplication.getAdvertiseOptions(),width,height);

        TextView titleView = (TextView) holder.getView(R.id.title_tv);
        titleView.setText(title);

        TextView authorView = (TextView) holder.getView(R.id.author_tv);
        authorView.setText(author);

        TextView desc = (TextView) holder.getView(R.id.news_desc_tv);
        desc.setText(newsDesc);

        TextView pageView = (TextView) holder.getView(R.id.collect_num_tv);
        pageView.setText(collectNum);

        TextView addtimeView = (TextView) holder.getView(R.id.addtime_tv);
        addtimeView.setText(addTime);

        holder.getView(R.id.info_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the news_link action, data and title read in the constructor, not the
                // article's own title.
                MainActivity.getInstance().handlePushAction(0,action,linkTitle,actionData);
            }
        });

        View share = holder.getView(R.id.share_rl);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article URL combines the store domain and newsId with the store id, the user
                // id and the login name from the session.
                String shareUrl = AccountManager2.getInstance().getStoreDomainUrl() + "/index.php?m=Service&c=MallNews&a=newsdetail&device=android&newid=" + newsId;
                shareUrl += "&se=" + AccountManager2.getInstance().getStoreId() + "&f=" + UserSession.getInstance().getUserId() + "&l=" + UserSession.getInstance().getLoginName();
                // Title, description and URL are joined with no separator between them.
                String content = title+newsDesc+shareUrl;
                // The store label is tried first; the store image is used when the label is empty
                // or null.
                String imgUrl = AccountManager2.getInstance().getStoreLabel();
                if (StringUtils2.isEmptyOrNull(imgUrl)) {
                    imgUrl = AccountManager2.getInstance().getStoreImg();
                }
                // ShareInit is called first with the share data, then UMShareOpen with only the
                // context.
                ShareUtil.ShareInit(context, shareUrl, context.getString(R.string.fenxiang), content, imgUrl);
                ShareUtil.UMShareOpen(context);
            }
        });

        View thumbs = holder.getView(R.id.thumbs_rl);
        thumbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
