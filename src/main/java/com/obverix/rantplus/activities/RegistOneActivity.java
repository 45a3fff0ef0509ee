/*
 * A two-step registration screen that confirms a phone number by SMS-style code before moving on.
 * The send-code button runs getCheckCode, which checks the number against regExp, posts a
 * phoneData body and, on success, starts a 30-second countdown. The confirm button runs doCheck
 * and then doCheckCode, which posts the number and code and opens RegistTwoActivity on success.
 * Both requests run as MyAsyncTask instances held in fields so onStop can cancel them, and the
 * timer is the only thing that restores the send button's listener.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistOneActivity extends BaseActivity {

    /**
     * Each task is passed to cancelTask before being replaced and again in onStop, so a stale
     * request from an earlier tap or a stopped screen is not left running.
     */
    private ADBaseActivity.MyAsyncTask mLoadTask,mRegistTask;
    private TextView mBtnCode;
    private EditText mEdtPhone,mEdtCheckCode;
    private Button mBtnNext;
    /**
     * One instance is reused for every send request; its four fields are overwritten before each
     * serialization.
     */
    private phoneData mPhoneData;
    private MyCountDownTimer mCountDownTimer;
    /**
     * Allows an optional 0, 86 or 17951 prefix, then one of the listed two- or three-digit heads
     * and eight more digits. For example, 13812345678 matches as 138 plus 12345678, and
     * 8613812345678 also matches.
     */
    private String regExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("用户注册");

        initView();

        mPhoneData = new phoneData();

        // Counts down 30000 ms in 1000 ms ticks; it is only started from a successful send-code
        // response.
        mCountDownTimer = new MyCountDownTimer(30000,1000);
    }

    private void initView(){

        mEdtPhone = (EditText)findViewById(R.id.edit_tel);
        mEdtCheckCode = (EditText)findViewById(R.id.edt_security_code);

        mBtnCode = (TextView)findViewById(R.id.btn_security_code);
        mBtnCode.setOnClickListener(mOnClickListener);

        mBtnNext = (Button)findViewById(R.id.btn_confirm);
        mBtnNext.setOnClickListener(mOnClickListener);

    }

    /**
     * Shared by both buttons; MyCountDownTimer.onFinish re-attaches it to mBtnCode after it was
     * removed on success.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_security_code:
                    getCheckCode();
                    break;
                case R.id.btn_confirm:
                    if (doCheck()){
                        doCheckCode();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onStop() {
        super.onStop();
        cancelTask(mLoadTask);
        cancelTask(mRegistTask);
    }

    /**
     * An empty or malformed number shows a dialog and sends nothing; the inner isEmpty test always
     * passes here because the outer branch already excluded empty input.
     */
    private void getCheckCode(){
        cancelTask(mLoadTask);
        if(mEdtPhone.getText().toString().isEmpty()){
            createCustomDialog("亲，请输入手机号码哦~");
        }else{
            if(!mEdtPhone.getText().toString().isEmpty()){
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(mEdtPhone.getText().toString());
                if (!m.matches()){
                    createCustomDialog("亲，手机号格式不正确哦~");
                    return;
                }
            }
            String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,"/api/Restaurant/PostMessage?");
            mPhoneData.setEmployeeName("");
            // Only this field is trimmed; the regex check above used the untrimmed text, so a
            // number with surrounding spaces is rejected before reaching here.
            mPhoneData.setPhone(mEdtPhone.getText().toString().trim());
            mPhoneData.setPhotoUrl("1");
            mPhoneData.setUserName("");
            // Gson uses the field names as JSON keys, so the body carries UserName, Phone,
            // PhotoUrl and EmployeeName exactly as spelled in phoneData.
            String postContent = new Gson().toJson(mPhoneData);
            mLoadTask = new ADBaseActivity.MyAsyncTask(3, postContent, 1) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    // Block further requests until the countdown finishes
                    mBtnCode.setOnClickListener(null);
                    mCountDownTimer.start();
                    ADToastL("获取验证码成功，请亲稍等一下。");
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    super.onFailure(map);

                }

                @Override
                protected void onTimeoutError() {
                    super.onTimeoutError();
                }
            };
            mLoadTask.execute(new String[]{url});
        }
    }

    /**
     * Returns true only when the phone is non-empty, matches regExp and the code field is
     * non-empty; each failure shows its own dialog and returns false.
     */
    private boolean doCheck(){
        boolean isGoNext = false;
        String phone = mEdtPhone.getText().toString();
        String checkCode = mEdtCheckCode.getText().toString();
        if(phone.isEmpty()){
            createCustomDialog("亲，请输入手机号码哦~");
        }else{
            if (!phone.isEmpty()){
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(mEdtPhone.getText().toString());
                if (!m.matches()){
                    createCustomDialog("亲，手机号格式不正确哦~");
                    return isGoNext;
                }
            }
            if(checkCode.isEmpty()){
                createCustomDialog("亲，请输入验证码哦~");
            }else{
                isGoNext = true;
            }
        }

        return isGoNext;
    }

    /**
     * Sends the code and phone as typed, without trimming; failure and timeout fall through to the
     * base task's handling.
     */
    private void doCheckCode(){
        cancelTask(mRegistTask);
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,"/api/CXSupport/PutVerificationCode?");

        Code mCode = new Code();
        mCode.setCode(mEdtCheckCode.getText().toString());
        mCode.setPhone(mEdtPhone.getText().toString());
        String postContent = new Gson().toJson(mCode);
        mRegistTask = new ADBaseActivity.MyAsyncTask(3, postContent, 1) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
               ADToastL("验证成功");
               Intent mIntent = new Intent(RegistOneActivity.this,RegistTwoActivity.class);
                // RegistTwoActivity receives the number under the key "telphone", so that key must
                // match on the reading side.
                mIntent.putExtra("telphone",mEdtPhone.getText().toString());
                startActivity(mIntent);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);

            }

            @Override
            protected void onTimeoutError() {
                super.onTimeoutError();
            }
        };
        mRegistTask.execute(new String[]{url});
    }

    /**
     * While running, the send button shows the remaining seconds; when it ends, the button's label
     * and click handler are restored.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnCode.setOnClickListener(mOnClickListener);
            mBtnCode.setText("点击获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 29500 ms remaining shows 29.
            mBtnCode.setText(millisUntilFinished/1000 + "秒后点击重发");
        }
    }
    /**
     * Request body for verification; Gson serializes it as {"Phone":…,"Code":…}, so renaming these
     * fields changes the keys the server receives.
     */
    class Code{
        private String Phone;
        private String Code;

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }
    }
    /**
     * Request body for the send-code call; getCheckCode fills only Phone from input and sets the
     * other three to fixed values.
     */
    class phoneData{

        private String UserName;
        private String Phone;
        private String PhotoUrl;
        private String EmployeeName;
        public String getEmployeeName() {
            return EmployeeName;
        }

        public void setEmployeeName(String employeeName) {
            EmployeeName = employeeName;
        }


        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

    }
}
