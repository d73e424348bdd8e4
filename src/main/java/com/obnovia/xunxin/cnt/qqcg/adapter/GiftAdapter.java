/*
 * Shows gift and coupon records. Each row has store details, the gift picture, a type icon, an
 * expiry date and a button whose look depends on the redemption state and on expiry. Tapping the
 * button builds a verification address from the stored store domain and the record's storeId and
 * exchangeCode, encodes it as a QR bitmap, and animates the code image in or out. Rows reuse
 * recycled views through GiftHolder. A recycled row may still hold another record's code, so
 * getView resets the code image on every bind, and the holder carries the current position for the
 * click handler.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import app.bean.ExchangeRecord;
import app.session.AccountManager2;
import app.util.DateUtil;
import com.obnovia.xunxin.capture.encoding.QrCodeEncoder;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter
{
    private static final int SECONDS_PER_DAY = 86400;
    private Context context;
    /**
     * Starts as an empty list, so getCount is zero until setGifts is called.
     */
    private List<ExchangeRecord> gifts;
    private DisplayImageOptions imageOptions;

    public GiftAdapter(Context context){
        gifts = new ArrayList<ExchangeRecord>();
        this.context = context;
        this.imageOptions = XunXinApplication.getGoodsOptions();
    }


    @Override
    public int getCount()
    {
        return gifts.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GiftHolder holder = null;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.mpresent_item, null);
            holder = new GiftHolder();
            holder.mbreakDivider = (TextView) convertView.findViewById(R.id.mbreak);
            holder.presentImage = (ImageView) convertView.findViewById(R.id.present_img);
            holder.presentType = (ImageView) convertView.findViewById(R.id.present_type);
            holder.presentName = (TextView) convertView.findViewById(R.id.present_name);
            holder.exchangeButton = (TextView) convertView.findViewById(R.id.exchange);
            holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
            holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
            holder.storeAddress = (TextView) convertView.findViewById(R.id.store_address);
            holder.storeTel = (TextView) convertView.findViewById(R.id.store_tel);
            holder.storeOwner = (TextView) convertView.findViewById(R.id.store_owner);
            holder.codeImage = (ImageView) convertView.findViewById(R.id.code_img);
            convertView.setTag(holder);
        }else
        {
            holder = (GiftHolder) convertView.getTag();
        }
        ExchangeRecord record = gifts.get(position);
        // Only the first row shows its divider, which gives the list a single top separator.
        if(position == 0)
            holder.mbreakDivider.setVisibility(View.VISIBLE);
        else
            holder.mbreakDivider.setVisibility(View.GONE);
        holder.storeName.setText(record.storeName);
        // Each store field follows a label taken from string resources; string concatenation turns
        // a null field into the text "null".
        holder.storeAddress.setText(context.getString(R.string.duihuandizhim) + record.storeAddress);
        holder.storeTel.setText(context.getString(R.string.shangjiadianhuam) + record.storeTel);
        holder.storeOwner.setText(context.getString(R.string.xx_haom) + record.storeOwner);
        holder.presentName.setText(record.presentName);
        ImageLoader.getInstance().displayImage(record.presentUrl, holder.presentImage, imageOptions);
        // A type of 0 gets the first type icon; any other value gets the second.
        if(record.type == 0)
            holder.presentType.setImageResource(R.drawable.present_type0);
        else
            holder.presentType.setImageResource(R.drawable.present_type1);
        //计算优惠码的过期时间的时间戳
        int over_time = record.exchangeTime + record.day* 24*60*60;
        //本地当前时间戳
        int now_time = (int) (System.currentTimeMillis()/1000);
        //当前优惠码兑换状态 0未兑换，1已兑换，2已过期
        int change_status = record.exchangeType;
        //根据兑换状态以及兑换时间设置相关图标以及文案
        if(change_status == 0)
        {
            // An unredeemed record first gets the active background and a label chosen by type,
            // and the expiry check below may then override both. Expiry is exchangeTime plus day
            // times 86400 seconds, compared with the device clock in seconds: exchangeTime
            // 1,000,000 with day 7 gives 1,604,800, so from second 1,604,801 on the button reads
            // expired.
            holder.exchangeButton.setBackgroundResource(R.drawable.present_bt1);
            if (record.type == 0)
            {
                holder.exchangeButton.setText(context.getString(R.string.dhewm));
            } else
            {
                holder.exchangeButton.setText(context.getString(R.string.zjewm));
            }
            // The comparison is strict, so at exactly the expiry second the code still counts as
            // valid.
            if(now_time > over_time)
            {
                holder.exchangeButton.setBackgroundResource(R.drawable.present_bt2);
                holder.exchangeButton.setText(context.getString(R.string.yiguoqi));
            }
        }else if(change_status == 1)
        {
            // Redeemed and expired records share the inactive background and differ only in text;
            // a state outside 0 to 2 sets neither the background nor the text here.
            holder.exchangeButton.setBackgroundResource(R.drawable.present_bt2);
            holder.exchangeButton.setText(context.getString(R.string.yilingqu));
        }else if (change_status == 2)
        {
            holder.exchangeButton.setBackgroundResource(R.drawable.present_bt2);
            holder.exchangeButton.setText(R.string.yiguoqi);
        }

        //点击兑换生成动态二维码
        holder.codeImage.clearAnimation();
        // Hiding and clearing the image on every bind keeps a recycled row from showing the QR
        // code built for a different record.
        holder.codeImage.setImageBitmap(null);
        holder.codeImage.setVisibility(View.GONE);
        // The position is stored on the holder, and the holder on the button, so the click handler
        // finds the record this row currently shows even after the view has been recycled.
        holder.position = position;
        holder.exchangeButton.setTag(holder);
        holder.exchangeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reads back the holder tagged in getView; a new listener replaces the old one on
                // every bind.
                GiftHolder holder = (GiftHolder) view.getTag();
                ExchangeRecord record = gifts.get(holder.position);
                //从商户获取兑换用的域名信息
                AccountManager2 prefs = AccountManager2.getInstance();
                // The QR text is this domain followed by a verification path that carries the
                // record's storeId and exchangeCode.
                String store_domain_url = prefs.getStoreDomainUrl();
                //生成二维码存储的数据
                String code_info = store_domain_url + "/index.php?m=Wap&c=Verification&a=index&se="+
                        record.storeId+"&type=gift&gift_code=" + record.exchangeCode;
                //生成二维码图片流
                try
                {
                    // A new bitmap is built on every tap, including the tap that hides the code.
                    // If encoding throws, the stack trace is printed, the image keeps whatever
                    // bitmap it had, and the toggle still runs.
                    Bitmap bitmap = QrCodeEncoder.createQrCode(code_info, 330);
                    holder.codeImage.setImageBitmap(bitmap);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                //动态显示生成的二维码
                toggleCodeView(holder.codeImage);
            }
        });

        //拼接过期时间
        String endtime=DateUtil.formatEpochSeconds((long) over_time, "yyyy-MM-dd");
        // The date uses the same over_time as the button check, formatted as a day only and placed
        // between two string-resource labels.
        holder.endTime.setText(context.getString(R.string.youxiaoqizhim) + endtime +
                context.getString(R.string.yuqizuofei));

        return convertView;
    }

    public void setGifts(List<ExchangeRecord> gifts)
    {
        // Keeps the caller's list by reference and does not call notifyDataSetChanged, so the
        // caller has to trigger the redraw.
        this.gifts = gifts;
    }

    /**
     * 切换动画
     */
    private void toggleCodeView(ImageView mCodeView)
    {
        // Both animations are loaded again on every call.
        Animation mHiddenAction = AnimationUtils.loadAnimation(context,R.anim.exchangecode_anim2);
        Animation mShowAction = AnimationUtils.loadAnimation(context, R.anim.exchangecode_anim1);
        // isShown is true only when the view and all its ancestors are visible. That decides
        // whether this tap plays the hide animation and sets GONE, or plays the show animation and
        // sets VISIBLE.
        if(mCodeView.isShown())
        {
            mCodeView.startAnimation(mHiddenAction);
            mCodeView.setVisibility(View.GONE);
        }else
        {
            mCodeView.startAnimation(mShowAction);
            mCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the cached child views of one row; it is set as the row's tag and also as the exchange
     * button's tag.
     */
    static class GiftHolder
    {
        //控制头部分界线显示隐藏用的
        public TextView mbreakDivider;
        //礼品图标
        public ImageView presentImage;
        //礼品类型图标
        public ImageView presentType;
        //礼品名称
        public TextView presentName;
        //兑换按钮
        public TextView exchangeButton;
        //商品的失效时间
        public TextView endTime;
        //商家的名字
        public TextView storeName;
        //商家的兑换地址
        public TextView storeAddress;
        //商家的电话
        public TextView storeTel;
        //商家的店主
        public TextView storeOwner;
        //动态二维码展示图片
        public ImageView codeImage;
        /**
         * The position this row was last bound to; the exchange click handler reads it to pick the
         * record.
         */
        public int position;
    }

}
