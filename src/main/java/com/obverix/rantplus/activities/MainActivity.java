/*
 * Runs the home screen: a grid of feature entries, a top banner that is either a static image or a
 * server-fed slideshow, logout and exit controls, version checks and JPush push setup. onCreate
 * wires the title-bar buttons, runs the configured upgrade prompt and binds MainAdapter, and
 * onPrepareData then fills the grid, loads banner pictures and starts push handling, but only when
 * ISLOGIN is set. mNameList and mDrawableList are parallel lists shared by initData and the
 * adapter, and badge counts are read from the mShareProfile preferences. Lifecycle callbacks keep
 * the static isForeground flag, slideshow playback and the banner request in step with the
 * screen's visibility.
 */
package com.obverix.rantplus.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.JpushUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.commonutils.UpgradeUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.ADPicItem;
import com.obverix.rantplus.widgets.SlideShowView;
import com.obverix.web.WebDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    public static final int SHOW_POINT = 1;
    /**
     * Keys for the title, message and extras strings that push broadcasts carry; only the message
     * and extras keys are read below.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private GridView mGridView;
    private MainAdapter mAdapter;

    /**
     * Menu labels are shown as grid text and are also matched with equals in getItemView to choose
     * the screen each tile opens, so changing one changes both its display and its routing.
     */
    public static String CONFIRM = "验货确认";
    public static String REQUEST = "日常加单";
    public static String ACCOUNT = "对账付款";
    public static String INVENTORY = "盘点确认";
    public static String EXCHANGE = "日常换货";
    public static String MYFILE = "我的档案";
    public static String COMPLAIN = "我要投诉";
    public static String PROVIDER = "联系供应商";
    public static String ORDER = "商城订单";
    public static String CONLLECTION = "商品收藏";
    public static String INTEGRAL = "积分商城";
    public static String MYINTEGRAL = "我的积分";
    public static String RESTAURANT = "关联餐厅";
    public static String ABOUT = "关于";
    public static String UPGRADE = "一键升级";
    /**
     * Shared by the title-bar logout button and the exit-mode button; the switch on the view id
     * decides which of the two flows runs.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.btn_title_right:
                    // Logout is confirmed first; declining passes a null action, so the dialog
                    // just closes and nothing else changes.
                    MainActivity.this.createCustomDialog("确定要注销登录吗?", MainActivity.this.getString(R.string.msg_ok), new ADCustomDialog.onPositiveAction(){

                        @Override
                        public void onADDlgPositiveClick() {
                            // The local session is cleared and the login screen is started before
                            // this activity finishes, so the user never lands on an empty back
                            // stack.
                            MainActivity.this.Logout();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            MainActivity.this.startActivity(intent);
                            // The push alias is reset on logout; the callback ignores the result
                            // code and only logs that the call finished.
                            JPushInterface.setAlias(MainActivity.this, "", new TagAliasCallback() {

                                @Override
                                public void gotResult(int arg0, String arg1, Set<String> arg2) {
                                    ADDebugger.LogDeb("cleanAlias done");
                                }
                            });
                            MainActivity.this.finish();
                        }
                    }, MainActivity.this.getString(R.string.action_cancel), null);
                    break;
                // Exit-mode returns to the login screen without the logout confirmation and
                // without resetting the push alias.
                case R.id.btn_exitmode:
                    MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    MainActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set in onResume and cleared in onPause, so it is true only while this screen is resumed.
     */
    public static boolean isForeground = false;
    public static boolean ISLOGIN = false;
    private TextView mTxtShowMode;
    private Button mBtnExitMode;
    /**
     * True only when the activity was started with a "source" extra equal to MineActivity's simple
     * name; it shows the left title button and lets onKeyDown use normal back handling.
     */
    private boolean isFromCloudPlatform;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JPushInterface.getRegistrationID(this);

        // A missing "source" extra is checked first, so a plain launch falls into the else branch
        // instead of calling equals on null.
        if(this.getIntent().getStringExtra("source") != null && this.getIntent().getStringExtra("source").equals(MineActivity.class.getSimpleName()))
        {
            isFromCloudPlatform = true;
            mBtnLeft.setVisibility(View.VISIBLE);
        }
        else
        {
            mBtnLeft.setVisibility(View.INVISIBLE);
            isFromCloudPlatform = false;
        }

        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("注销");
        mBtnRight.setOnClickListener(mClickListener);
        mTxtTitleContent.setText(getADString(R.string.app_name));
        mTxtShowMode = (TextView)this.findViewById(R.id.txt_showmode);
        mBtnExitMode = (Button)this.findViewById(R.id.btn_exitmode);
        mBtnExitMode.setOnClickListener(mClickListener);

        // The version prompt runs inside onCreate, before the grid is bound, so it can appear on
        // every creation of the screen.
        this.doAutoUpgrade();

        mGridView = (GridView)findViewById(R.id.gridView);
        mAdapter = new MainAdapter();
        // The adapter gets the same mNameList that initData fills later, and getItemView reads
        // mNameList and mDrawableList by position, so the two lists must stay the same length and
        // order.
        mAdapter.setDataSource(mNameList);
        mGridView.setAdapter(mAdapter);
        mSlideShowView = (SlideShowView)this.findViewById(R.id.slideshowView);
    }

    @Override
    protected void onPrepareData() {
        // Nothing is filled or registered unless ISLOGIN is set, so a logged-out start leaves an
        // empty grid and no push receiver.
        if (MainActivity.ISLOGIN){
            // In "just have a look" mode a mode label and an exit button stay visible; otherwise
            // both are removed from the layout.
            if(!Config.isJustHaveLook)
            {
                mTxtShowMode.setVisibility(View.GONE);
                mBtnExitMode.setVisibility(View.GONE);
            }
            else
            {
                //show text
                mTxtShowMode.setVisibility(View.VISIBLE);
                mBtnExitMode.setVisibility(View.VISIBLE);
            }

            // Without the enterprise option, the static top image replaces the slideshow and no
            // banner request is made; initData also drops the two mall entries in that case.
            if(!Config.IsOpenEnterprise)
            {
                mSlideShowView.setVisibility(View.GONE);
                this.findViewById(R.id.img_top).setVisibility(View.VISIBLE);
            }
            else
            {
                mSlideShowView.setVisibility(View.VISIBLE);
                this.findViewById(R.id.img_top).setVisibility(View.GONE);
                this.loadPic();
            }
            // initData calls notifyDataSetChanged on mAdapter, so it depends on onCreate having
            // created the adapter first.
            initData();
            //for jpush
            init();
            // A new receiver is registered on each call; onDestroy unregisters only the one held
            // in mMessageReceiver.
            registerMessageReceiver();  // used for receive msg
        }
    }

    private SlideShowView mSlideShowView;
    private ArrayList<String> mNameList = new ArrayList<String>();
    private ArrayList<Drawable> mDrawableList = new ArrayList<Drawable>();
    /**
     * Cached badge texts are reloaded from preferences for every row in getItemView; an empty or
     * "0" value means no badge.
     */
    private String UNCONFIRM = ""; //验货单未确认数量
    private String UNINVENTORY = ""; //盘点单未确认数量

    /**
     * Rebuilds the parallel name and icon lists from scratch, clearing both first so repeated
     * calls don't duplicate tiles.
     */
    private void initData() {
        mNameList.clear();
        mDrawableList.clear();
        mNameList.add(CONFIRM);
        mNameList.add(REQUEST);
        mNameList.add(ACCOUNT);
        mNameList.add(INVENTORY);
        mNameList.add(EXCHANGE);
        mNameList.add(MYFILE);
        mNameList.add(COMPLAIN);
        mNameList.add(PROVIDER);
        mNameList.add(ORDER);
        mNameList.add(CONLLECTION);
        mNameList.add(INTEGRAL);
        mNameList.add(MYINTEGRAL);
        mNameList.add(RESTAURANT);
        mNameList.add(ABOUT);
        mNameList.add(UPGRADE);
        //
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_confirm1));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_request));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_account));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_inventory_confirm));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_exchange));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_myfile));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_complain));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_provider));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_mall_order));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_collection));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_integral_mall));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_myintegral));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_restaurants1));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_about));
        mDrawableList.add(this.getResources().getDrawable(R.drawable.ic_main_upgrade));

        // Removal order matters: each icon is removed at the name's current index before the name
        // itself. ORDER sits at index 8, so icon 8 and then the name go, CONLLECTION shifts from 9
        // to 8 in both lists, and the same step keeps them aligned.
        if(!Config.IsOpenEnterprise)
        {
            //drawables are removed by position so icons stay aligned with names
            mDrawableList.remove(mNameList.indexOf(MainActivity.ORDER));
            mNameList.remove(MainActivity.ORDER);
            mDrawableList.remove(mNameList.indexOf(MainActivity.CONLLECTION));
            mNameList.remove(MainActivity.CONLLECTION);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds each grid tile from the parallel lists, sets its badge from the preference counts and
     * attaches the click routing for that tile's name.
     */
    class MainAdapter extends BaseCommonAdapter {

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final ViewHolder holder;
            // Views are recycled through the ViewHolder tag, so every field of a reused tile,
            // including badge visibility, has to be set again on each call.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.list_main_item, null);
                vh.name = (TextView)convertView.findViewById(R.id.list_main_button);
                vh.point = (TextView)convertView.findViewById(R.id.lable_point);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            final String name = mNameList.get(position);
            final Drawable img = mDrawableList.get(position);

            vh.name.setText(name);
            // A compound drawable needs bounds before it is drawn; here they are set to the
            // drawable's minimum size, and the icon is placed above the label text.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            vh.name.setCompoundDrawables(null, img, null, null);
            // If reading the preferences throws, the previous values of UNCONFIRM and UNINVENTORY
            // stay in use for this row.
            try {
                UNCONFIRM = mShareProfile.getString("profileconfirm", "");
                UNINVENTORY = mShareProfile.getString("profileinventory", "");
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            //未确认不为0,才会显示，否则执行隐藏动作，使得操作被确认后才确定消息确认
            if(UNCONFIRM.isEmpty() || UNCONFIRM.equals("0"))
            {
                //隐藏的TextView高度为0
                vh.point.setVisibility(View.GONE);
            }else
            {
                if(name.equals(CONFIRM))
                {
                    vh.point.setVisibility(View.VISIBLE);
                    vh.point.setText(UNCONFIRM);
                }else
                {
                    vh.point.setVisibility(View.GONE);
                }
            }
            // The inventory check is skipped for CONFIRM so it can't hide the badge set just
            // above; for every other tile this block decides visibility again, and only INVENTORY
            // can show UNINVENTORY.
            if(!name.equals(CONFIRM))
            {
                if(UNINVENTORY.isEmpty() || UNINVENTORY.equals("0"))
                {
                    //隐藏的TextView高度为0
                    vh.point.setVisibility(View.GONE);
                }else
                {
                    if(name.equals(INVENTORY))
                    {
                        vh.point.setVisibility(View.VISIBLE);
                        vh.point.setText(UNINVENTORY);
                    }else
                    {
                        vh.point.setVisibility(View.GONE);
                    }
                }
            }
            // The holder is copied into a final variable so the click listener can hide this
            // tile's badge.
            holder = vh;
            vh.name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // When the login check fails, any tile opens the login screen instead of its
                    // feature.
                    if (isLogin()) {
                        // Opening confirmations hides the badge at once and stores "0", so later
                        // rebinds and onResume refreshes keep it hidden until the stored value
                        // changes again.
                        if (name.equals(CONFIRM)) {
                            intent = new Intent(MainActivity.this, DeliveryConfirmActivity.class);
                            holder.point.setVisibility(View.GONE);
                            SharedPreferences.Editor editor = mShareProfile.edit();
                            editor.putString("profileconfirm", "0");
                            editor.commit();
                        } else if (name.equals(REQUEST)) {
                            intent = new Intent(MainActivity.this, RequestActivity.class);
                        } else if (name.equals(PROVIDER)) {
                            intent = new Intent(MainActivity.this, SupplierActivity.class);
                        } else if (name.equals(INVENTORY)) {
                            intent = new Intent(MainActivity.this, InventoryManageActivity.class);
                            holder.point.setVisibility(View.GONE);
                            SharedPreferences.Editor editor = mShareProfile.edit();
                            editor.putString("profileinventory", "0");
                            editor.commit();
                        } else if (name.equals(ACCOUNT)) {
                            intent = new Intent(MainActivity.this, SettlementActivity.class);
                        } else if (name.equals(COMPLAIN)) {
                            intent = new Intent(MainActivity.this, ComplainActivity.class);
                        } else if (name.equals(EXCHANGE)) {
                            intent = new Intent(MainActivity.this, ReturnsActivity.class);
                        } else if (name.equals(ABOUT)) {
                            intent = new Intent(MainActivity.this, AboutActivity.class);
                        } else if (name.equals(UPGRADE)) {
                            //检查更新
                            update();
                        } else {
                            intent = new Intent(MainActivity.this, WebDetailActivity.class);
                            if (name.equals(CONLLECTION)) {
                                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/favorites.html");
                            } else if (name.equals(ORDER)) {
                                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/myorder.html");
                            } else if (name.equals(INTEGRAL)) {
                                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/integralshop.html");
                            } else if (name.equals(RESTAURANT)) {
                                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/relation.html");
                            } else if (name.equals(MYINTEGRAL)) {
                                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/myintegral.html");
                            } else if(name.equals(MYFILE)){
                                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/my.html");
                            }
                            intent.putExtra("data", "00");
                            intent.putExtra("title", name);
                        }
                    } else {
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                    }
                    // Guards the upgrade case, which has no activity to start.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a tile's label, which also carries the icon, and its badge text so recycled views skip
     * repeated findViewById calls.
     */
    class ViewHolder {
        TextView name;
        TextView point;
    }

    private ADBaseActivity.MyAsyncTask mUpdateAppTask;
    /**
     * Requests the newest Android version code from the server and compares it with the installed
     * one. A newer version opens a download dialog, otherwise a no-update message is shown.
     */
    private void update()
    {
        // Any update check still running is cancelled, so repeated taps leave at most one request
        // in flight.
        cancelTask(mUpdateAppTask);
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/User/GetLatestAppVersion_Rest");
        String postParams = "UserToken="+Config.USER_TOKEN;
        mUpdateAppTask = new ADBaseActivity.MyAsyncTask(1, postParams, 1){
            @Override
            protected void onSuccess(Map<?, ?> result) {
                try
                {
                    // The "data" entry of the result map is parsed as a JSON object. A missing
                    // entry or an unparsable value throws, and the exception is only printed, so
                    // no dialog appears.
                    JSONObject jObj = new JSONObject(result.get("data").toString());
                    int crtVersion = ADUtils.getVersionCode(MainActivity.this);
                    double targetVersion = jObj.getDouble("LatestAppVersionCode_Android");
                    // The installed int code is compared with a double from the server, for
                    // example 12 < 13.0, which offers the download.
                    if(crtVersion < targetVersion)
                    {
                        MainActivity.this.createCustomDialog(MainActivity.this.getADString(R.string.upgrade_msg),
                                "下载",
                                new ADCustomDialog.onPositiveAction(){
                                    @Override
                                    public void onADDlgPositiveClick() {
                                        // Confirming starts the download from the fixed download
                                        // address.
                                        UpgradeUtil upgradeUtil = new UpgradeUtil(MainActivity.this, Config.DOWNLOAD_REST_APP_ADDRESS);
                                        upgradeUtil.start();
                                    }

                                }, MainActivity.this.getString(R.string.action_cancel), null);
                    }
                    else
                    {
                        MainActivity.this.createCustomDialog(MainActivity.this.getADString(R.string.upgrade_noneed));
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Failure, network and timeout cases keep the base task's handling unchanged.
            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
            }

            @Override
            protected void onNetworkError() {
                super.onNetworkError();
            }

            @Override
            protected void onTimeoutError() {
                super.onTimeoutError();
            }
        };
        mUpdateAppTask.execute(url);
    }

    private ArrayList<ADPicItem> mPicList = new ArrayList<ADPicItem>();
    private ADBaseActivity.MyAsyncTask mPicLoadTask;
    private ArrayList<ImageView> mImgList = new ArrayList<ImageView>();
    /**
     * Fetches banner items from the server and feeds their image urls to the slideshow. An empty
     * result falls back to the static top image.
     */
    private void loadPic() {
        // Cancels an earlier banner request so two responses can't both rewrite mPicList.
        cancelTask(mPicLoadTask);
        String urlString = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
                "/api/CtMall/getAD");
        String queryString = "UserToken=" + Config.USER_TOKEN + "&type=1";

        mPicLoadTask = new ADBaseActivity.MyAsyncTask(1,
                queryString, 0) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                mPicList.clear();
                // Gson turns the "data" text into ADPicItem objects, and mPicList is cleared first
                // so a reload replaces the banner set instead of appending to it.
                mPicList.addAll((Collection<ADPicItem>) new Gson().fromJson(result.get("data").toString(),
                            new TypeToken<ArrayList<ADPicItem>>() {
                            }.getType()));
                if (mPicList == null || mPicList.size() == 0)
                {
                    //just show the logo image
                    mSlideShowView.setVisibility(View.GONE);
                    MainActivity.this.findViewById(R.id.img_top).setVisibility(View.VISIBLE);
                }
                else
                {
                    ArrayList<String> urlList = new ArrayList<String>();
                    for (ADPicItem item : mPicList) {
                        urlList.add(item.getImgUrl());
                    }
                    // The count is captured when the slideshow is set up and used in the click
                    // handler to map indexes onto the list.
                    final int count = urlList.size();
                    mSlideShowView.initData(urlList, new SlideShowView.doOnClick() {
                        @Override
                        public void doOnClickItem(int index) {
                            // The reported index is taken modulo the item count, so with 3 items
                            // an index of 4 opens item 1.
                            ADPicItem item = mPicList.get(index%count);
                            // Ad types 1 to 4 open product detail, a category product list, the
                            // item's own URL or a news detail page. Any other type does nothing on
                            // click.
                            if(item.getADType() == 1) //商品详情
                            {
                                final Intent mIntent = new Intent(MainActivity.this, WebDetailActivity.class);
                                mIntent.putExtra("url", Config.PAGE_ADDRESS+"/shop/productdetail.html");
                                mIntent.putExtra("data", item.getCommodityOid());
                                mIntent.putExtra("title", "商品详情");
                                startActivity(mIntent);
                            }else if(item.getADType() == 2){ //分类商品列表
                                final Intent mIntent = new Intent(MainActivity.this, WebDetailActivity.class);
                                mIntent.putExtra("url", Config.PAGE_ADDRESS+"/shop/productlist.html");
                                // The category id is followed by fixed list parameters, so the
                                // page receives "<id>&type=1&orderBy=0" as its data.
                                mIntent.putExtra("data", item.getOId()+"&type=1&orderBy=0");
                                mIntent.putExtra("title", "商品列表");
                                startActivity(mIntent);
                            }else if(item.getADType() == 3){ //自定义链接
                                final Intent mIntent = new Intent(MainActivity.this, WebDetailActivity.class);
                                mIntent.putExtra("url", item.getURL());
                                mIntent.putExtra("data", "");
                                mIntent.putExtra("title", "详情");
                                // Only the custom-link and news entries also pass the server
                                // address as baseUrl.
                                mIntent.putExtra("baseUrl", Config.IP_ADDRESS);
                                startActivity(mIntent);
                            }else if(item.getADType() == 4){
                                final Intent mIntent = new Intent(MainActivity.this, WebDetailActivity.class);
                                mIntent.putExtra("url", Config.PAGE_ADDRESS+"/shop/newsdetail.html");
                                mIntent.putExtra("data", item.getOId()+"&type=1");
                                mIntent.putExtra("title", "详情");
                                mIntent.putExtra("baseUrl", Config.IP_ADDRESS);
                                startActivity(mIntent);
                            }
                        }
                    });
                    // Auto-play starts only with more than one image, and only if the slideshow
                    // isn't already playing.
                    if(urlList.size() > 1)
                    {
                        if(!mSlideShowView.getPlayStatus())
                        {
                            mSlideShowView.startPlay();
                        }
                    }
                }
            }
        };
        mPicLoadTask.execute(urlString);
    }
    /**
     * Compares the installed version code with the configured latest one. A forced update shows a
     * dialog that can't be dismissed, and otherwise the update is only offered.
     */
    private void doAutoUpgrade() {
        int currentVersion = ADUtils.getVersionCode(MainActivity.this);
        if(currentVersion < Config.LATESTAPPVERSION)
        {
            // The forced dialog can't be cancelled; its only choices are to download or to finish
            // this activity.
            if(Config.isIsForceUpdate)
            {
                new AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage(getADString(R.string.force_upgrade_msg))
                        .setPositiveButton(getADString(R.string.upgrade_confirm),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        UpgradeUtil upgradeUtil = new UpgradeUtil(MainActivity.this, Config.DOWNLOAD_REST_APP_ADDRESS);
                                        upgradeUtil.start();
                                    }
                                })
                        .setNegativeButton(getADString(R.string.upgrade_holdon),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //Close the activity
                                        MainActivity.this.finish();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
            }else
            {
                // The optional prompt passes null as the negative action, so declining just closes
                // it and the screen stays usable.
                createDialog("提示", getResources().getString(R.string.msg_update_app), this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpgradeUtil upgradeUtil = new UpgradeUtil(MainActivity.this, Config.DOWNLOAD_REST_APP_ADDRESS);
                        upgradeUtil.start();
                    }
                }, null);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the double-press exit and is consumed by returning true, unless the
        // screen was opened from MineActivity, where the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFromCloudPlatform) {
            exitBy2Click(); //调用双击退出函数
        }else
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Starts the JPush SDK and registers notification style 1: a notification is cleared when
     * tapped and uses the default sound, vibration and lights.
     */
    private void init(){
        JPushInterface.init(getApplicationContext());
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  // 设置为响铃、震动、指示灯
        JPushInterface.setPushNotificationBuilder(1, builder);
        ADDebugger.LogDeb("JPushInterface init");
    }

    /**
     * The grid is refreshed here so badge counts changed while another screen was open are shown
     * again on return.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);

        mAdapter.notifyDataSetChanged();
        // Playback resumes under the same more-than-one-image rule used when the banner loads, and
        // pauses under the same rule in onPause.
        if(mPicList.size() > 1)
        {
            if(!mSlideShowView.getPlayStatus())
            {
                mSlideShowView.startPlay();
            }
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        JPushInterface.onPause(this);
        if(mPicList.size() > 1)
        {
            if(mSlideShowView.getPlayStatus())
            {
                mSlideShowView.stopPlay();
            }
        }
        super.onPause();
    }

    /**
     * Stopping cancels any pending banner request, so a late response won't update a hidden
     * screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelTask(mPicLoadTask);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if onPrepareData ran with ISLOGIN set; the null check avoids
        // unregistering one that was never registered.
        if (mMessageReceiver != null){
            unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * Listens at high priority for the app's push message action while this activity is alive.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored. For a matching one, the message is always
            // appended, and the extras line is added only when JpushUtil.isEmpty reports the
            // extras as non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if(!JpushUtil.isEmpty(extras)){
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }
}
