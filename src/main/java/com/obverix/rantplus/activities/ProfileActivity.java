/*
 * Shows the logged-in restaurant's profile screen: onPrepareData fetches the profile from the
 * server on a background task, parses the restaurant and its dish categories, then onRefresh sets
 * the photo and title. Scroll events from ScrollerView reach adjustScroll, which fades the title
 * background and edit icon and eases the profile icon toward the thumbnail's place. One click
 * listener routes each panel to another activity, the share popup or the logout dialog. showShare
 * stores the chosen app in flag, and the popup's doshare reads it back. The fetch task is
 * cancelled before a new one starts and in onStop.
 */
package com.obverix.rantplus.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaltavo.base.ADBaseActivity;
import com.nineoldandroids.view.ViewHelper;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.zaltavo.widgets.ADRoundImageView;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.RestCategory;
import com.obverix.rantplus.models.Restaurant;
import com.obverix.rantplus.widgets.PopupShare;
import com.obverix.rantplus.widgets.ScrollHolder;
import com.obverix.rantplus.widgets.ScrollerView;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements ScrollHolder {

    public static int REQUEST_REGIST = 2;

    private ADRoundImageView mImgIcon;
    private ImageView mImgEdit;
    private ImageView mImgThumb;

    private View mPanelCollectiong;
    private View mPanelExchange;
    private View mPanelExchangeTrace;
    private View mPanelReceiveTrace;
    private View mPanelPaymentList;
    private View mPanelSecurity;
    private View mPanelAbout;
    private View mPanelQRRest;
    private View mPanelQRDriver;
    private Button mBtnLogout;

    private RelativeLayout mRelativeLayoutRestShare;
    private RelativeLayout mRelativeLayoutDriverShare;

    private View mTitleView;

    private View mHeaderView;
    /**
     * Both heights come from layout params in onCreate, because views are not yet measured there
     * and getHeight would return 0.
     */
    private int mHeaderHeight;
    private int mTitleHeight;

    private ScrollerView mScroller;
    private Restaurant mRestaurant;
    private MyAsyncTask getProfileTask;

    private ArrayList<RestCategory> mCategorySource = new ArrayList<RestCategory>();

    private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Scroll distance over which the header collapses, e.g. a 300 px header and 100 px title give
     * 200; adjustScroll maps 0..deltaDis onto 0..1.
     */
    private int deltaDis = 0;

    /**
     * These rects are reused on every scroll callback, so no RectF is allocated per event.
     */
    private RectF mRectIcon = new RectF();
    private RectF mRectThumb = new RectF();
    private RectF mRectEdit = new RectF();

    private int shareType = 1;
    private Tencent mTencent;
    private mPopshare mPopupShare;
    /**
     * Set by showShare to 1 or 2 and read later in doshare; any value other than 1 takes the
     * driver branch there.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText(Config.RESTAURANT.getCompanyName2CT());
        mTitlePanel.setBackgroundResource(R.drawable.transparent);

        mImgIcon = (ADRoundImageView) findViewById(R.id.img_profile);
        mImgIcon.setOnClickListener(mClickListener);

        mImgEdit = (ImageView) findViewById(R.id.ic_edit);
        mImgEdit.setOnClickListener(mClickListener);

        mBtnLogout = (Button) findViewById(R.id.btn_logout);
        mBtnLogout.setOnClickListener(mClickListener);

        mPanelCollectiong = findViewById(R.id.panel_collecting);
        mPanelCollectiong.setOnClickListener(mClickListener);

        mPanelExchange = findViewById(R.id.panel_exchange);
        mPanelExchange.setOnClickListener(mClickListener);

        mPanelExchangeTrace = findViewById(R.id.panel_exchange_trace);
        mPanelExchangeTrace.setOnClickListener(mClickListener);

        mPanelReceiveTrace = findViewById(R.id.panel_receive_trace);
        mPanelReceiveTrace.setOnClickListener(mClickListener);

        mPanelPaymentList = findViewById(R.id.panel_payment_list);
        mPanelPaymentList.setOnClickListener(mClickListener);

        mPanelSecurity = findViewById(R.id.panel_security);
        mPanelSecurity.setOnClickListener(mClickListener);

        mPanelAbout = findViewById(R.id.panel_about);
        mPanelAbout.setOnClickListener(mClickListener);

        mScroller = (ScrollerView) findViewById(R.id.scroller);
        mScroller.setOnScrollListener(this);

        mImgThumb = (ImageView) findViewById(R.id.img_thumb);
        mTitleView = findViewById(R.id.title_background);

        mTitleHeight = mTitlePanel.getLayoutParams().height;
        mHeaderView = findViewById(R.id.headerview);
        mHeaderHeight = mHeaderView.getLayoutParams().height;

        deltaDis = mHeaderHeight - mTitleHeight;

        // The thumbnail stays at alpha 0 throughout: adjustScroll never fades it, so it only marks
        // the target position and size for the icon.
        ViewHelper.setAlpha(mImgThumb, 0);
        ViewHelper.setAlpha(mTitleView, 0);

        mPanelQRRest = (RelativeLayout) findViewById(R.id.panel_qrcode_rest);
        mPanelQRRest.setOnClickListener(mClickListener);
        mPanelQRDriver = (RelativeLayout) findViewById(R.id.panel_qrcode_driver);
        mPanelQRDriver.setOnClickListener(mClickListener);

        mRelativeLayoutRestShare = (RelativeLayout) findViewById(R.id.panel_share_rest);
        mRelativeLayoutRestShare.setOnClickListener(mClickListener);
        mRelativeLayoutDriverShare = (RelativeLayout) findViewById(R.id.panel_share_driver);
        mRelativeLayoutDriverShare.setOnClickListener(mClickListener);

        mTencent = Tencent.createInstance("222222", getApplicationContext());
        // The popup is sized to the whole screen.
        mPopupShare = new mPopshare(this);
        mPopupShare.setWidth(mScreenWidth);
        mPopupShare.setHeight(mScreenHeight);

    }

    @Override
    public void onPrepareData() {
        // Cancelling first keeps at most one fetch in flight, so an older response cannot
        // overwrite mRestaurant after a newer request.
        cancelTask(getProfileTask);

        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
                "/api/Restaurant/GetMyDetail");
        String querString = "UserToken=" + Config.USER_TOKEN;

        getProfileTask = new ADBaseActivity.MyAsyncTask(1, querString, 1) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    // The response's data entry is itself a JSON string holding the Restaurant
                    // object and the DishCategories list.
                    JSONObject jObj = new JSONObject(map.get("data").toString());

                    mRestaurant = new Gson().fromJson(jObj.getString("Restaurant"),
                            Restaurant.class);

                    mCategorySource = ADUtils.bindDataList(
                            jObj.getString("DishCategories"), RestCategory.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    ADToastL(ProfileActivity.this.getADString(R.string.msg_network_json_error));
                    // The view keeps what it showed: there is no restaurant to refresh it from.
                    return;
                }

                // Runs only after both the restaurant and the categories parsed, so onRefresh can
                // read mRestaurant.
                ProfileActivity.this.onRefresh();
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(ProfileActivity.this);
            }

        };

        getProfileTask.execute(new String[]{url});
    }

    @Override
    public void onRefresh() {
        ADImageLoader loader = new ADImageLoader(this);

        // The icon is set from both the returned drawable and the callback; each falls back to the
        // default profile picture when given null.
        Drawable icon = loader.getImage(new ADImageLoader.ImageLoaderCallBack() {
            @Override
            public void imageLoaded(Drawable drawable) {
                if (drawable != null) {
                    mImgIcon.setImageDrawable(drawable);
                } else {
                    mImgIcon.setImageResource(R.drawable.ic_profile_default);
                }
            }
        }, mRestaurant.getPhotoUrl(), "");
        checkPicUrl(mRestaurant.getPhotoUrl());

        if (icon != null) {
            mImgIcon.setImageDrawable(icon);
        } else {
            mImgIcon.setImageResource(R.drawable.ic_profile_default);
        }

        // The title comes from the stored Config.RESTAURANT, not from the freshly fetched
        // mRestaurant.
        mTxtTitleContent.setText(Config.RESTAURANT.getCompanyName2CT());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here stops the response from updating views after the screen leaves the
        // foreground.
        cancelTask(getProfileTask);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.panel_collecting:
                    startActivity(new Intent(ProfileActivity.this, RecoveryActivity.class));
                    break;

                case R.id.panel_exchange:
                    startActivity(new Intent(ProfileActivity.this, ReturnsActivity.class));
                    break;

                case R.id.panel_exchange_trace:
                    startActivity(new Intent(ProfileActivity.this, ExchangeTrackingActivity.class));
                    break;

                case R.id.panel_receive_trace:
                    startActivity(new Intent(ProfileActivity.this, ReceivedTrackingActivity.class));
                    break;

                case R.id.panel_payment_list:
                    startActivity(new Intent(ProfileActivity.this, PaymentListActivity.class));
                    break;

                case R.id.panel_security:
                    // In visitor mode a dialog is shown instead of opening security settings.
                    if (Config.isJustHaveLook) {
                        createCustomDialog("亲，目前您是游客身份，没有权限进行此操作哦！");
                    } else {
                        Intent intent = new Intent(ProfileActivity.this, SecuritySettingActivity.class);
                        // Before the profile has loaded, the logged-in restaurant names the user.
                        intent.putExtra("username", (mRestaurant != null ? mRestaurant : Config.RESTAURANT).getUserName());
                        startActivity(intent);
                    }
                    break;

                case R.id.panel_share_rest:
                    showShare(1);
                    break;
                case R.id.panel_share_driver:
                    showShare(2);
                    break;
                // The braces give each QR case its own scope for its local Intent; the extra
                // "rest" or "driver" tells MyShareQRcodeActivity which code to show.
                case R.id.panel_qrcode_rest: {
                    Intent restIntent = new Intent(ProfileActivity.this, MyShareQRcodeActivity.class);
                    restIntent.putExtra("type", "rest");
                    startActivity(restIntent);
                }
                break;
                case R.id.panel_qrcode_driver: {
                    Intent driverIntent = new Intent(ProfileActivity.this, MyShareQRcodeActivity.class);
                    driverIntent.putExtra("type", "driver");
                    startActivity(driverIntent);
                }
                break;

                case R.id.panel_about:
                    startActivity(new Intent(ProfileActivity.this, AboutActivity.class));
                    break;

                case R.id.img_profile:
                case R.id.ic_edit:
                    // Tapping the photo or edit icon does nothing until the profile has loaded.
                    if (mRestaurant != null) {
                        doEdit();
                    }
                    break;

                case R.id.btn_logout:

                    createCustomDialog(
                            "确定要注销登录吗?",
                            ProfileActivity.this.getString(R.string.msg_ok),
                            new ADCustomDialog.onPositiveAction() {
                                @Override
                                public void onADDlgPositiveClick() {
                                    // Order matters: log out, open the login screen, set the push
                                    // alias to an empty string (its callback only logs), then
                                    // finish so Back does not return here.
                                    Logout();
                                    Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                                    ProfileActivity.this.startActivity(intent);
                                    JPushInterface.setAlias(ProfileActivity.this, "", new TagAliasCallback() {

                                        @Override
                                        public void gotResult(int code, String alias, Set<String> tags) {
                                            ADDebugger.LogDeb("cleanAlias done");
                                        }
                                    });
                                    ProfileActivity.this.finish();
                                }
                            },
                            ProfileActivity.this.getString(R.string.action_cancel),
                            null);

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 updates the title, from the stored login info; a null name shows as
        // empty text.
        if (resultCode == 4) {
            String[] logininfo = getLoginInfo();
            mTxtTitleContent.setText(logininfo[0] == null ? "" : logininfo[0]);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doEdit() {
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Clamping keeps the header fully collapsed past deltaDis: with deltaDis 200, a scroll of
        // 50 gives ratio 0.25 (title alpha 0.25, edit alpha 0.75), and a scroll of 500 clamps to
        // 200, giving 1.0.
        scrollHeight = Math.min(scrollHeight, deltaDis);
        float ratScroll = (scrollHeight * 1.0f) / deltaDis;
        ViewHelper.setAlpha(mTitleView, ratScroll);
        ViewHelper.setAlpha(mImgEdit, 1 - ratScroll);
        // The accelerate-decelerate curve eases the ratio: 0.25 becomes about 0.146 and 0.5 stays
        // 0.5, so the icon moves slowly at both ends.
        interpolate(mImgIcon, mImgThumb, mImgEdit,
                sSmoothInterpolator.getInterpolation(ratScroll));
    }

    /**
     * Moves and scales the icon and edit views by the interpolation fraction (0 leaves them in
     * place, 1 lands them on the thumbnail), using the layout rects of all three views.
     */
    private void interpolate(View iconView, View thumbView, View editView, float interpolation) {
        getOnScreenRect(mRectIcon, iconView);
        getOnScreenRect(mRectThumb, thumbView);
        getOnScreenRect(mRectEdit, editView);

        // Scale runs linearly from 1 to the thumbnail/icon size ratio, e.g. a 100 px icon and 40
        // px thumbnail at 0.5 give 1 + 0.5 × (0.4 − 1) = 0.7.
        float scaleX = 1.0f + interpolation * (mRectThumb.width() / mRectIcon.width() - 1.0f);
        float scaleY = 1.0f + interpolation * (mRectThumb.height() / mRectIcon.height() - 1.0f);

        // Half the difference of the left+right sums is the gap between the centres, e.g. thumb
        // centre 50 and icon centre 200 give −150 at interpolation 1; the edit icon gets its own
        // gap to the same target.
        float translationX = 0.5f * (interpolation * (mRectThumb.left
                + mRectThumb.right - mRectIcon.left - mRectIcon.right));
        float translationX1 = 0.5f * (interpolation * (mRectThumb.left
                + mRectThumb.right - mRectEdit.left - mRectEdit.right));
        float translationY = 0.5f * (interpolation * (mRectThumb.top
                + mRectThumb.bottom - mRectIcon.top - mRectIcon.bottom));
        float translationY1 = 0.5f * (interpolation * (mRectThumb.top
                + mRectThumb.bottom - mRectEdit.top - mRectEdit.bottom));

        ViewHelper.setTranslationX(iconView, translationX);
        // The header's current Y translation is taken away from each vertical offset.
        ViewHelper.setTranslationY(iconView, translationY - ViewHelper.getTranslationY
                (mHeaderView));
        ViewHelper.setScaleX(iconView, scaleX);
        ViewHelper.setScaleY(iconView, scaleY);

        ViewHelper.setTranslationX(editView, translationX1);
        ViewHelper.setTranslationY(editView, translationY1 - ViewHelper.getTranslationY
                (mHeaderView));
        // The edit icon is scaled by the profile icon's ratio, not by a ratio of its own size.
        ViewHelper.setScaleX(editView, scaleX);
        ViewHelper.setScaleY(editView, scaleY);

    }

    /**
     * getLeft/getTop/getRight/getBottom are layout positions relative to the parent and exclude
     * translation, so the rects stay fixed while the views are animated.
     */
    private RectF getOnScreenRect(RectF rect, View view) {
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect;
    }

    public String getProductUnit(String unit) {
        // For example "kg" becomes "(kg)"; a null unit becomes "(null)".
        return "(" + unit + ")";
    }


    private void showShare(int type) {
        // The choice is stored before the popup opens, because doshare runs later from a click
        // inside the popup.
        flag = type;
        if (type == 1) {
            mPopupShare.show((View) mRelativeLayoutRestShare.getParent(), "分享餐厅端下载地址");
        } else if (type == 2) {
            mPopupShare.show((View) mRelativeLayoutRestShare.getParent(), "分享司机端下载地址");
        }
    }

    /**
     * Share popup whose doshare receives the clicked share button; its tag selects the channel,
     * and flag selects the app title and download address.
     */
    class mPopshare extends PopupShare {

        public mPopshare(Context context) {
            super(context);
        }

        @Override
        public void doshare(View v) {
            String title, downloadUrl;
            if (flag == 1) {
                title = "互联碗餐厅";
                downloadUrl = Config.DOWNLOAD_REST_APP_ADDRESS;
            } else {
                title = "互联碗企业";
                downloadUrl = Config.DOWNLOAD_DRIVER_APP_ADDRESS;
            }
            // The tag must hold an integer: 0 shares to QQ, 1 opens an SMS draft, and any other
            // number does nothing.
            switch (Integer.valueOf(v.getTag().toString())) {
                case 0:
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary",
                            ProfileActivity.this.getString(R.string.msg_share_word));
                    params.putString("appName", title + "222222");
                    params.putString("targetUrl",
                            downloadUrl);
                    mTencent.shareToQQ(ProfileActivity.this, params, null);
                    break;

                case 1:
                    // An smsto: URI with no recipient opens the SMS composer with only the body
                    // filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:"));
                    intent.putExtra("sms_body",
                            title + "APP的下载地址是："
                                    + downloadUrl + " ");
                    startActivity(intent);
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share popup and consumes the key; otherwise it falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupShare != null && mPopupShare.isShowing()) {
            mPopupShare.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
