/*
 * Runs the staff registration screen. The code button checks that the phone has 11 characters,
 * requests a verification code and starts a 60-second TimeCount that disables the button and shows
 * the seconds left. A successful code reply restarts the countdown and puts the reply message into
 * the code field. The register button checks the inputs in a fixed order and posts them; on
 * success it returns the phone with RESULT_OK to the caller, which is PasswordLoginActivity under
 * request code 99.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.web.WebViewActivity;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes used by onTextSuccess to tell the register reply from the code reply.
     */
    private static final int REGISTER_CODE_REQUEST = 2;
    private static final int REGISTER_REQUEST = 1;
    private EditText edit_phone_number;
    private EditText code;
    private TextView but_authCode;
    /**
     * The running countdown; replaced on each code request and cancelled in onDestroy.
     */
    private TimeCount tc;
    private EditText password_edit;
    private EditText again_password_edit;
    private CheckBox cb_agree;
    private Button btn_register;

    /**
     * Starting length for each new TimeCount; onTick lowers it and onFinish resets it to 60000.
     */
    private long time = 60000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.id_title_center)).setText("注册");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        edit_phone_number = $EditText(R.id.edit_phone_number);
        code = $EditText(R.id.edit_yzm);
        but_authCode = $TextView(R.id.but_authCode);
        but_authCode.setOnClickListener(this);
        password_edit = $EditText(R.id.password);
        again_password_edit = $EditText(R.id.again_password);
        btn_register = $Button(R.id.btn_register);
        btn_register.setOnClickListener(this);
        cb_agree = $CheckBox(R.id.cb_agree);
        cb_agree.setChecked(false);
        $TextView(R.id.tv_xieyi).setOnClickListener(this);
        $TextView(R.id.tv_zhengce).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.but_authCode:
                // Checks only for 11 characters; the stricter isMobileNO pattern is applied only
                // at registration.
                if (TextUtils.isEmpty(edit_phone_number.getText().toString()) || 11 != edit_phone_number.getText().toString().length()) {
                    showShortToast("请输入正确的手机号");
                    return;
                }
                showProgressDialog(btn_register,"获取中...");
                getVerificationCode();
                // The countdown starts before the reply arrives, so the button is locked even if
                // the request fails.
                tc = new TimeCount(time, 1000);
                tc.start();
                break;
            case R.id.btn_register:
                if (!cb_agree.isChecked()){
                    showShortToast("请阅读并同意《服务协议》与《隐私政策》");
                    return;
                }
                if (TextUtils.isEmpty(edit_phone_number.getText().toString().trim())) {
                    showShortToast("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code.getText().toString().trim())) {
                    showShortToast("验证码不能为空");
                    return;
                }
                if (!isMobileNO(edit_phone_number.getText().toString().trim())) {
                    showShortToast("请填写正确手机号");
                    return;
                }
                // Requires at least 4 characters in the untrimmed code field.
                if (!(4<=code.getText().length())){
                    showShortToast("请填写正确验证码");
                    return;
                }
                if (TextUtils.isEmpty(password_edit.getText().toString().trim())) {
                    showShortToast("密码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(again_password_edit.getText().toString().trim())) {
                    showShortToast("再次密码不能为空");
                    return;
                }
                // Passwords are compared after trimming, and the trimmed value is what register
                // sends.
                if (!password_edit.getText().toString().trim().equals(again_password_edit.getText().toString().trim())) {
                    showShortToast("两次输入密码不一致");
                    return;
                }
                showProgressDialog(btn_register,"注册中...");
                register();
                break;
            case R.id.tv_xieyi:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://files.property-app.example/file/service-info0.html");
                intent.putExtra("title", "安家物管服务协议");
                startActivity(intent);
                break;
            case R.id.tv_zhengce:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("url", "http://files.property-app.example/file/service-info2.html");
                intent1.putExtra("title", "安家物管隐私政策");
                startActivity(intent1);
                break;
        }
    }
    /**
     * 获取验证码
     */
    public void getVerificationCode(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("userMobile",edit_phone_number.getText().toString().trim());
        HttpClientUtils.newClient().post("https://api.property-app.example/rest/wy/login/getVerifyCode4StaffRegister",params,new TextHandler(REGISTER_CODE_REQUEST,this));
    }
    /**
     * 注册api
     */
    private void register(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("userMobile",edit_phone_number.getText().toString().trim());
        params.put("verifyCode",code.getText().toString().trim());
        params.put("userPwd",password_edit.getText().toString().trim());
        HttpClientUtils.newClient().post("https://api.property-app.example/rest/wy/login/staffRegister",params,new TextHandler(REGISTER_REQUEST,this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        ResultEntity resultEntity;
        if (requestCode == REGISTER_REQUEST){
            dismissProgressDialog();
            resultEntity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<User>>() {
            }.getType());
            if (1 == resultEntity.getResultCode()){
                showShortToast("注册成功！");
                Intent intent = new Intent();
                // Returns the trimmed phone so the login screen can prefill it in
                // onActivityResult.
                intent.putExtra("phone",edit_phone_number.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }else {
                showShortToast(resultEntity.getResultMsg());
            }
        }else if (requestCode == REGISTER_CODE_REQUEST){
            dismissProgressDialog();
            resultEntity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<User>>() {
            }.getType());
            if (1 == resultEntity.getResultCode()){
                // Cancels the timer started at click time so two timers don't both update the
                // button. The new one starts from the current time; for example a reply after 2
                // seconds leaves time at about 58000, so the countdown goes on from 58 seconds.
                if (tc != null) {
                    tc.cancel();
                }
                tc = new TimeCount(time, 1000);
                tc.start();
                // The reply's result message is written straight into the code field.
                code.setText(resultEntity.getResultMsg());
            }else {
                showShortToast(resultEntity.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    protected void onDestroy() {
        if (tc != null) {
            tc.cancel();
        }
        super.onDestroy();
    }

    public static boolean isMobileNO(String mobiles) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // Same rule as on the login screen: 11 digits, starting with 1 and then 3 to 8; for
        // example 15912345678 matches.
        p = Pattern.compile("^1[3-8][0-9]{9}$"); // 验证手机号
        m = p.matcher(mobiles);
        b = m.matches();
        return b;
    }
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the button and resets time so the next request gets a full 60 seconds.
            but_authCode.setText("重新获取");
            but_authCode.setClickable(true);
            time =60000;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            time = millisUntilFinished;
            but_authCode.setClickable(false);
            // Shows whole seconds left, for example 45000 ms shows "45秒后重发".
            but_authCode.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
