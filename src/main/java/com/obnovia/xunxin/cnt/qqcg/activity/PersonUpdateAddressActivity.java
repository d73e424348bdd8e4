/*
 * Screen for adding or editing a recipient address. onCreate reads an AddressBean from the intent
 * extra "address_one" and treats it as new when its detail text is empty. That choice sets the
 * title, whether a delete button appears, and whether saving calls addAddress or updateAddress.
 * The region is picked in an animated popup of ViewPager tabs; each tab's fragment reports a
 * chosen AreaAddress, which fills one level of the shared address and clears deeper levels.
 * Submitting checks the text fields and the region levels required by addressLevel, then sends the
 * request through AddressCenterService. resultHandler tells the delete response from the save
 * response by msg.what, updates AddressDao, broadcasts a refresh action and closes the screen.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.callabex.lib.view.ConfirmDialog;
import com.obnovia.lib.xxcnt.service.AddressCenterService;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.PagerSlidingTabStrip;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import app.bean.AddressBean;
import app.bean.AreaAddress;
import app.net.ApiResult;
import app.session.CntimFacade;
import app.session.AccountManager2;
import app.store.dao.AddressDao;
import app.util.CommonUtil;
import app.util.NetworkUtils;
import app.util.StringUtils2;
import app.util.SystemUtil;

import org.json.JSONObject;

/**
 * 添加或修改地址界面
 *
 */
public class PersonUpdateAddressActivity extends BaseLanguageActivity implements OnClickListener
{
    private static final String TAG = "PersonNewAddressActivity";

    /**
     * Set to this activity in onCreate; used for toasts, the address service, dialogs and the
     * adapter callbacks.
     */
    private Context context;

    /**
     * Made visible just before an add or update request is sent, and hidden again by the handler
     * branches that report a result.
     */
    private LinearLayout waitingLayout;

    private EditText nameEt;
    private EditText telEt;
    private EditText addressEt;
    private Button saveButton;

    /**
     * Background behind the region popup. It is shown and hidden together with areaSelectPopup,
     * and tapping it closes the popup.
     */
    private View areaPopupBg;
    private RelativeLayout areaSelectPopup;
    private RelativeLayout areaSelectLayout;
    private TextView areaAddressText;

    /**
     * 地址选择Pager适配器
     */
    private AddressPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private TextView receiverText;

    /**
     * Also decides which success message the dialog shows and whether the DAO inserts or updates
     * the returned address.
     */
    private boolean isNewAddress;   // 是否新建地址，详细地址为空时新建。

    /**
     * Used as msg.what for the delete request, while add and update use R.id.save, so the handler
     * can tell the two responses apart. It is a constant int, which lets it serve as a case label.
     */
    private final int requestCode = 100;

    /**
     * 标题栏
     */
    private SecondTitleBar titleBar = null;

    /**
     * 地址信息
     */
    private AddressBean address = new AddressBean();

    /**
     * 当前选择标签页下标
     */
    private int currentTab = 0;

    /**
     * 地址级别
     */
    private String addressLevel = "";

    /**
     * Loads the address to edit and sets up the title bar before initViews fills the form from
     * that address, so the assignment to address must stay ahead of initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newaddress_activity);

        context = this;

        // Replaces the empty AddressBean the field was initialised with; every later step reads
        // this object.
        address = (AddressBean) getIntent().getSerializableExtra("address_one");

        titleBar = getTitleBar();
        titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // An empty detail address marks a new entry: the screen gets the add title and no delete
        // button. Otherwise it gets the edit title and a delete action.
        if (StringUtils2.isEmptyOrNull(address.address))
        {
            isNewAddress = true;
            titleBar.setTitle(getString(R.string.xinzengdizhi), Color.rgb(255, 255, 255));
        }
        else
        {
            isNewAddress = false;
            titleBar.setTitle(getString(R.string.edit), Color.rgb(255, 255, 255));
            titleBar.setRightButton(getString(R.string.shanchu), new OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // The delete request passes requestCode as its message code, so its response
                    // lands in the requestCode branch of resultHandler.
                    AddressCenterService addressService = new AddressCenterService(context);
                    // 删除原地址
                    addressService.deleteAddress(getStoreId(), address.addressId, resultHandler, requestCode);
                }
            });
        }

        initViews();
    }

    private void initViews()
    {
        // Looks up the form views and the region popup, fills the fields from address, and binds
        // the region tabs to the pager.
        waitingLayout = (LinearLayout) findViewById(R.id.xunxin_waiting);

        receiverText = (TextView) findViewById(R.id.shoujianren_tv);
        // The account can override the default recipient label and the name hint; empty or null
        // values keep the layout's own text.
        if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getConsigneeTag()))
        {
            receiverText.setText(AccountManager2.getInstance().getConsigneeTag());
        }

        nameEt = (EditText) findViewById(R.id.member_name_et);
        if (!StringUtils2.isEmptyOrNull(AccountManager2.getInstance().getConsigneeHint()))
        {
            nameEt.setHint(AccountManager2.getInstance().getConsigneeHint());
        }
        telEt = (EditText) findViewById(R.id.member_tel_et);
        addressEt = (EditText) findViewById(R.id.member_address_et);

        // 地区弹出框
        areaAddressText = (TextView) findViewById(R.id.area_address_tv);
        areaPopupBg = findViewById(R.id.area_select_popup_bg);
        // The background and the close icon both go through hideAreaSelector, so closing by either
        // path runs the same region warning.
        areaPopupBg.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideAreaSelector();
            }
        });
        areaSelectPopup = (RelativeLayout) findViewById(R.id.area_select_popup);
        ImageView clossIv = (ImageView) findViewById(R.id.closs_iv);
        clossIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideAreaSelector();
            }
        });
        areaSelectLayout = (RelativeLayout) findViewById(R.id.area_sellect_rl);
        // Tapping the region row opens the picker popup.
        areaSelectLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAreaSelector();
            }
        });

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        if (!StringUtils2.isEmptyOrNull(address.memberName))
        {
            nameEt.setText(address.memberName);
        }

        // The phone field uses the first usable source: the saved number, then imManager's mobile
        // when it is neither empty nor the literal text "null", then the session code.
        if (!StringUtils2.isEmptyOrNull(address.memberTel))
        {
            telEt.setText(address.memberTel);
        }
        else
        {
            if (!StringUtils2.isEmptyOrNull(imManager.getMobile()) && !imManager.getMobile().equals("null"))
            {
                telEt.setText(imManager.getMobile());
            }
            else
            {
                telEt.setText(new CntimFacade().getInstance().getSessionCode());
            }
        }

        // Shows the region currently stored in address, as built by getFullAddress.
        areaAddressText.setText(address.getFullAddress());

        if (!StringUtils2.isEmptyOrNull(address.address))
        {
            addressEt.setText(address.address.toString());
        }

        // 地区
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Only onPageSelected matters here: it keeps currentTab in step with the visible page, and
        // the item listener uses that to decide which region level a choice fills.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                currentTab = position;
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override public void onPageScrollStateChanged(int state)
            {

            }
        });

        pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager());
        // Calling this before setAdapter stores the current page count in previousCount, so the
        // first pages the pager asks about are rebuilt.
        pagerAdapter.notifyDataSetChanged();

        viewPager.setAdapter(pagerAdapter);
        // The tab strip is bound after the pager has its adapter, so it can read the tab titles.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Validates, copies the form into address, checks the region depth, and then sends an add or
     * an update request.
     */
    private void submitAddress()
    {
        // Because && short-circuits, SystemUtil.isShortIntervalPassed is consulted only after the
        // three text fields pass validateInput.
        if (validateInput() && SystemUtil.isShortIntervalPassed())
        {
            // With no connection it opens the network settings, shows a toast and sends nothing.
            if (!NetworkUtils.isNetworkConnected(PersonUpdateAddressActivity.this))
            {
                NetworkUtils.openNetworkSettings(PersonUpdateAddressActivity.this);
                Toast.makeText(context, R.string.jcwldljsb, Toast.LENGTH_SHORT).show();
                return;
            }

            CommonUtil.hideSoftKeyboard((Activity) context);

            // The typed values are copied into address before the region check, so they stay in
            // address even when the check below returns early.
            address.memberName = nameEt.getText().toString();
            address.memberTel = telEt.getText().toString();
            address.address = addressEt.getText().toString();

            // The required depth follows addressLevel. "3" needs country, province, city and area;
            // "2" needs the first three; "1" needs country and province; "" needs only the
            // country. Any other value skips the check. For example, with level "2" and an empty
            // city, it shows a toast, opens the popup and moves to page 2.
            if (addressLevel.equals("3"))
            {
                if (StringUtils2.isEmptyOrNull(address.country) || StringUtils2.isEmptyOrNull(address.province) || StringUtils2.isEmptyOrNull(address.city) || StringUtils2
                        .isEmptyOrNull(address.area))
                {

                    Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                    showAreaSelector();
                    if (StringUtils2.isEmptyOrNull(address.country))
                    {
                        this.viewPager.setCurrentItem(0);
                    }
                    else if (StringUtils2.isEmptyOrNull(address.province))
                    {
                        this.viewPager.setCurrentItem(1);
                    }
                    else if (StringUtils2.isEmptyOrNull(address.city))
                    {
                        this.viewPager.setCurrentItem(2);
                    }
                    else if (StringUtils2.isEmptyOrNull(address.area))
                    {
                        this.viewPager.setCurrentItem(3);
                    }
                    return;
                }
            }
            else if (addressLevel.equals("2"))
            {
                if (StringUtils2.isEmptyOrNull(address.country) || StringUtils2.isEmptyOrNull(address.province) || StringUtils2.isEmptyOrNull(address.city))
                {

                    Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                    showAreaSelector();
                    if (StringUtils2.isEmptyOrNull(address.country))
                    {
                        this.viewPager.setCurrentItem(0);
                    }
                    else if (StringUtils2.isEmptyOrNull(address.province))
                    {
                        this.viewPager.setCurrentItem(1);
                    }
                    else if (StringUtils2.isEmptyOrNull(address.city))
                    {
                        this.viewPager.setCurrentItem(2);
                    }
                    return;
                }
            }
            else if (addressLevel.equals("1"))
            {
                if (StringUtils2.isEmptyOrNull(address.country) || StringUtils2.isEmptyOrNull(address.province))
                {
                    Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                    showAreaSelector();
                    if (StringUtils2.isEmptyOrNull(address.country))
                    {
                        this.viewPager.setCurrentItem(0);
                    }
                    else if (StringUtils2.isEmptyOrNull(address.province))
                    {
                        this.viewPager.setCurrentItem(1);
                    }
                    return;
                }
            }
            else if (addressLevel.equals(""))
            {
                // addressLevel stays "" until a country is chosen on this screen. An address
                // opened for editing therefore only needs a country until the user picks one
                // again.
                if (StringUtils2.isEmptyOrNull(address.country))
                {
                    Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                    showAreaSelector();
                    if (StringUtils2.isEmptyOrNull(address.country))
                    {
                        this.viewPager.setCurrentItem(0);
                    }
                    return;
                }
            }

            waitingLayout.setVisibility(View.VISIBLE);
            AddressCenterService addressService = new AddressCenterService(context);
            // Both requests use R.id.save as the message code, so one handler branch processes
            // either response, and isNewAddress decides insert or update there.
            if (isNewAddress)
            {
                // 添加新地址
                addressService.addAddress(getStoreId(), address, resultHandler, R.id.save);
            }
            else
            {
                // 修改地址信息
                addressService.updateAddress(getStoreId(), address, resultHandler, R.id.save);
            }
        }
    }

    /**
     * Only the save button is registered with this listener.
     */
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.save:
                submitAddress();
                break;
            default:
                break;
        }
    }

    /**
     * Checks name, phone and detail address in that order and stops at the first empty one with
     * its own toast. It checks only for empty text, not format.
     */
    private boolean validateInput()
    {
        if (StringUtils2.isEmptyOrNull(nameEt.getText().toString()))
        {
            Toast.makeText(context, R.string.shrbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils2.isEmptyOrNull(telEt.getText().toString()))
        {
            Toast.makeText(context, R.string.shrdhbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils2.isEmptyOrNull(addressEt.getText().toString()))
        {
            Toast.makeText(context, R.string.shdzbnwk, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on that
     * thread's looper. Each branch reads an ApiResult stored under the key "result" in the message
     * data.
     */
    @SuppressLint("HandlerLeak") private Handler resultHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case requestCode:
                    ApiResult result = (ApiResult) msg.getData().getSerializable("result");
                    if (result.isSuccess())
                    {
                        try
                        {
                            // On a successful delete the local row is removed by addressId as a
                            // string. The waiting view is hidden, a toast is shown, the refresh
                            // broadcast goes out, and the screen closes.
                            AddressDao.getInstance().deleteAddress(String.valueOf(address.addressId));

                            // 取消等待界面的显示
                            waitingLayout.setVisibility(View.GONE);
                            Toast.makeText(context, R.string.scdzcgg, Toast.LENGTH_SHORT).show();
                            // 通知重新加载地址
                            Intent intent = newStoreIntent();
                            // Receivers registered for this action reload their address lists
                            // after a delete.
                            intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress");
                            sendBroadcast(intent);
                            finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.jiexicuowu, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    else
                    {
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.save:
                    ApiResult apiResult = (ApiResult) msg.getData().getSerializable("result");
                    if (apiResult.isSuccess())
                    {
                        try
                        {
                            // On a successful save, the address is rebuilt from the server's
                            // "datas" object, and that copy, not the local address, is what goes
                            // to the DAO.
                            JSONObject datas = (JSONObject) apiResult.getJson().get("datas");
                            AddressBean addressBean = new AddressBean(datas);

                            // 保存到数据库
                            AddressDao addressDao = AddressDao.getInstance();
                            // isNewAddress is read when the response arrives, so it must not
                            // change between submit and reply.
                            if (isNewAddress)
                            {
                                addressDao.insertAddress(addressBean);
                            }
                            else
                            {
                                addressDao.updateAddress(addressBean);
                            }

                            // 取消等待界面的显示
                            waitingLayout.setVisibility(View.GONE);

                            Intent intent = newStoreIntent();
                            intent.setAction("com.obnovia.xunxin.cnt.qqcg.intent.action.refreshAddress");
                            sendBroadcast(intent);

                            // The screen is not closed here; it closes when the dialog's button is
                            // pressed.
                            showSuccessDialog();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            waitingLayout.setVisibility(View.GONE);
                            Toast.makeText(context, R.string.jiexicuowu, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // On a failed save, the server message is shown and the screen stays open
                        // for another try.
                        waitingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, apiResult.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                default:
                    break;
            }
        }
    };

    private void showSuccessDialog()
    {
        // The dialog's text depends on isNewAddress, and its single button dismisses the dialog
        // and then finishes the activity.
        final ConfirmDialog dialog = new ConfirmDialog(context, "PersonNewAddressActivity", 1);
        if (isNewAddress)
        {
            dialog.setMessage(getString(R.string.gxntjdzcgg));
        }
        else
        {
            dialog.setMessage(getString(R.string.gxnxgdzcgg));
        }
        dialog.setTitle("");
        dialog.setButton(new ConfirmDialog.OnButtonClickListener()
        {
            @Override
            public void onBtnClicked() {
                dialog.dismiss();
                finish();
            }
        }, R.string.queding);
        dialog.show();
    }

    /**
     * 地址选择页面Adapter
     *
     */
    public class AddressPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {

        public AddressPagerAdapter(androidx.fragment.app.FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Tab titles and tab count both come from address.getPickerItems(context), so they follow
         * whatever that returns for the current selection.
         */
        @Override public CharSequence getPageTitle(int position)
        {
            return address.getPickerItems(context).get(position).areaName;
        }

        @Override
        public int getCount()
        {
            return address.getPickerItems(context).size();
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position)
        {
            // Pages are created empty; their data is loaded in instantiateItem through fetchItems.
            return OrderSelectFragment.newInstance();
        }

        private int previousCount;   // 刷新后仍需重建的标签页个数

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            // super.instantiateItem may hand back a fragment the FragmentManager already holds
            // instead of calling getItem. fetchItems runs in both cases, so a reused page is given
            // the current position, address and listener.
            OrderSelectFragment fragment = (OrderSelectFragment) super.instantiateItem(container, position);

            fragment.fetchItems(position, address, context, new OrderSelectFragment.ItemSelectListener()
            {

                @Override
                public void onItemSelected(AreaAddress item)
                {
                    // The level filled is taken from currentTab, the page the user is on, not from
                    // the position this listener was created for.
                    if (currentTab == 0)
                    {
                        // Choosing a different country clears the province, city and area ids and
                        // names; choosing the same country again keeps them. For example,
                        // switching countries with a full four-level address leaves only the new
                        // country set.
                        if (!StringUtils2.isEmptyOrNull(address.countryId) && !address.countryId.equalsIgnoreCase(item.areaId))
                        {
                            address.provinceId = "";
                            address.province = "";
                            address.cityId = "";
                            address.city = "";
                            address.areaId = "";
                            address.area = "";
                        }
                        address.countryId = item.areaId;
                        address.country = item.areaName;
                        // addressLevel comes only from the country item and decides how many later
                        // tabs the picker and the submit check need.
                        addressLevel = item.areaLevel;
                        viewPager.setCurrentItem(currentTab + 1);
                    }
                    else if (currentTab == 1)
                    {
                        if (!StringUtils2.isEmptyOrNull(address.provinceId) &&
                                !address.provinceId.equalsIgnoreCase(item.areaId))
                        {
                            address.cityId = "";
                            address.city = "";
                            address.areaId = "";
                            address.area = "";
                        }

                        address.provinceId = item.areaId;
                        address.province = item.areaName;

                        // With level "1" the choice ends at the province and the popup closes;
                        // otherwise the pager moves to the city page.
                        if (addressLevel.equals("1"))
                        {
                            hideAreaSelector();
                        }
                        else
                        {
                            viewPager.setCurrentItem(currentTab + 1);
                        }
                    }
                    else if (currentTab == 2)
                    {
                        if (!StringUtils2.isEmptyOrNull(address.cityId) &&
                                !address.cityId.equalsIgnoreCase(item.areaId))
                        {
                            address.areaId = "";
                            address.area = "";
                        }

                        address.cityId = item.areaId;
                        address.city = item.areaName;

                        // With level "2" the choice ends at the city; otherwise the pager moves to
                        // the area page.
                        if (addressLevel.equals("2"))
                        {
                            hideAreaSelector();
                        }
                        else
                        {
                            viewPager.setCurrentItem(currentTab + 1);
                        }
                    }
                    else if (currentTab == 3)
                    {
                        // The area page is the last level, so the popup always closes after it.
                        address.areaId = item.areaId;
                        address.area = item.areaName;
                        hideAreaSelector();
                    }

                    // The label, the tab strip and the adapter are refreshed after every choice.
                    // The adapter refresh sets previousCount, which makes the pages rebuild for
                    // the new selection.
                    refreshAreaText();
                    tabStrip.notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            });

            return fragment;
        }

        /**
         * 刷新标签数量或顺序
         *
         */
        @Override
        public void notifyDataSetChanged()
        {
            // The count is stored before super.notifyDataSetChanged() runs, so any getItemPosition calls made during that
            // refresh already see the new number.
            previousCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Each refresh stores the page count in previousCount, and each call here uses up one of
         * those. With 4 tabs, the next 4 calls return POSITION_NONE and the fifth falls through to
         * super.getItemPosition(object). A change in tab names or count therefore rebuilds every page instead of
         * reusing pages filled for the old selection.
         */
        @Override
        public int getItemPosition(Object object)
        {
            if (previousCount > 0)
            {
                previousCount--;
                // POSITION_NONE：让页面重新创建
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    private void refreshAreaText()
    {
        areaAddressText.setText(address.getFullAddress());
    }

    /**
     * Makes the background and the popup visible, then attaches their show animations. The
     * animation listeners are empty, so nothing waits for an animation to end.
     */
    protected void showAreaSelector()
    {
        areaPopupBg.setVisibility(View.VISIBLE);
        areaSelectPopup.setVisibility(View.VISIBLE);

        Animation showAc = AnimationUtils.loadAnimation(context, R.anim.spec_bg_show);
        showAc.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {}
        });
        areaPopupBg.setAnimation(showAc);

        Animation s2 = AnimationUtils.loadAnimation(context, R.anim.spec_show);
        s2.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {}
        });
        areaSelectPopup.setAnimation(s2);
    }

    /**
     * Applies the same per-level completeness check as submitAddress: it shows a toast and moves
     * the pager to the first missing level. The code after the check still hides the popup either
     * way.
     */
    protected void hideAreaSelector()
    {
        if (addressLevel.equals("3"))
        {
            if (StringUtils2.isEmptyOrNull(address.country) || StringUtils2.isEmptyOrNull(address.province) ||
                    StringUtils2.isEmptyOrNull(address.city) || StringUtils2.isEmptyOrNull(address.area))
            {

                Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                if (StringUtils2.isEmptyOrNull(address.country))
                {
                    this.viewPager.setCurrentItem(0);
                }
                else if (StringUtils2.isEmptyOrNull(address.province))
                {
                    this.viewPager.setCurrentItem(1);
                }
                else if (StringUtils2.isEmptyOrNull(address.city))
                {
                    this.viewPager.setCurrentItem(2);
                }
                else if (StringUtils2.isEmptyOrNull(address.area))
                {
                    this.viewPager.setCurrentItem(3);
                }

            }
        }
        else if (addressLevel.equals("2"))
        {
            if (StringUtils2.isEmptyOrNull(address.country) || StringUtils2.isEmptyOrNull(address.province) ||
                    StringUtils2.isEmptyOrNull(address.city))
            {

                Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                if (StringUtils2.isEmptyOrNull(address.country))
                {
                    this.viewPager.setCurrentItem(0);
                }
                else if (StringUtils2.isEmptyOrNull(address.province))
                {
                    this.viewPager.setCurrentItem(1);
                }
                else if (StringUtils2.isEmptyOrNull(address.city))
                {
                    this.viewPager.setCurrentItem(2);
                }

            }
        }
        else if (addressLevel.equals("1"))
        {
            if (StringUtils2.isEmptyOrNull(address.country) || StringUtils2.isEmptyOrNull(address.province))
            {
                Toast.makeText(context, R.string.qxzszdq, Toast.LENGTH_SHORT).show();
                if (StringUtils2.isEmptyOrNull(address.country))
                {
                    this.viewPager.setCurrentItem(0);
                }
                else if (StringUtils2.isEmptyOrNull(address.province))
                {
                    this.viewPager.setCurrentItem(1);
                }

            }
        }

        // Visibility is set to GONE before the hide animations are attached, and their listeners
        // do nothing.
        areaPopupBg.setVisibility(View.GONE);
        areaSelectPopup.setVisibility(View.GONE);

        Animation hideAc = AnimationUtils.loadAnimation(context, R.anim.spec_bg_hide);
        hideAc.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {}
        });
        areaPopupBg.setAnimation(hideAc);

        Animation s2 = AnimationUtils.loadAnimation(context, R.anim.spec_hide);
        s2.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation arg0) {}
        });
        areaSelectPopup.setAnimation(s2);
    }

}
