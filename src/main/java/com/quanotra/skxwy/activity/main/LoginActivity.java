/*
 * Runs staff sign-in by phone number and SMS verification code. onCreate restores the last stored
 * phone, asks the server whether the register link should be shown, and resumes a code countdown
 * handed over from the password-login screen. Clicks validate the input and post requests through
 * HttpClientUtils, each tagged with a request code, and onTextSuccess routes every reply by that
 * code. A successful login either saves the user and opens the main or password-setup screen, or
 * first posts a device binding with the returned token. The time field links the countdown timer,
 * the intents to and from the password-login screen, and onCreate, with 60000 meaning no countdown
 * is pending.
 */
package com.quanotra.skxwy.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.web.WebViewActivity;
import com.quanotra.skxwy.entity.LoginInfo;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

//登陆/注册  获取验证码  绑定手机号
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to each TextHandler; onTextSuccess uses them to tell which of the four
     * posts a reply answers, so the values must stay distinct.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int REGIST_REQUEST = 2;
    private static final int BUILD_IMEI = 3;
    private static final int REGISTER_SHOW_HIDE_CODE = 4;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText phoneNumber, password;
    private String input_telephone, input_phoneNumber, iut_password;
    private Button login;
    private CheckBox cb_agree;
    private String phone;
    private LoginInfo loginInfo;
    private TextView but_time;
    private TimeCount tc;
    /**
     * Milliseconds left on the code countdown; onTick keeps it current and onFinish resets it to
     * 60000, so the value passed to the password screen is the remaining wait.
     */
    private long time = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The get-code click keeps this last row updated, so the phone field is prefilled with the
        // last number that asked for a code.
        loginInfo = DataSupport.findLast(LoginInfo.class);//查询数据库中最后一条数据
        if (loginInfo != null) {
            phone = loginInfo.getPhone();
        }
        // A value other than the default means the password screen handed over a running
        // countdown, e.g. 42000 restarts a 42-second wait here.
        time = getIntent().getLongExtra("time", 60000);
        registerShowHide();//控制是否显示注册
        initViews();
        if (time != 60000) {
            tc = new TimeCount(time, 1000);//开一个倒计时
            tc.start();
        }
    }

    private void initViews() {
        phoneNumber = $EditText(R.id.edit_phone_number);//获取输入的手机号
        String loginPhone = getIntent().getStringExtra("loginPhone");
        // The loginPhone extra is applied after the stored phone, so a number passed from the
        // other login screen wins over the database value.
        if (!TextUtils.isEmpty(phone)) {
            phoneNumber.setText(phone);
        }
        if (!TextUtils.isEmpty(loginPhone)) {
            phoneNumber.setText(loginPhone);
        }

        $TextView(R.id.tv_register).setOnClickListener(this);//注册
        cb_agree = $CheckBox(R.id.cb_agree);//同意并阅读服务协议
        cb_agree.setChecked(false);
        $TextView(R.id.tv_xieyi).setOnClickListener(this);
        $TextView(R.id.tv_zhengce).setOnClickListener(this);
        password = $EditText(R.id.edit_yzm);//输入验证码
        // Restores a code typed on the password-login screen, matching the code extra that the
        // switch case puts on its intent.
        password.setText(getIntent().getStringExtra("code"));

        login = $Button(R.id.btn_login);//登陆
        but_time = (TextView) findViewById(R.id.but_authCode1);//获取验证码button
        but_time.setOnClickListener(this);
        login.setOnClickListener(this);//登陆
        $TextView(R.id.to_password_login).setOnClickListener(this);//切换密码登陆
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), 99);
                break;
            case R.id.btn_login:
                // Checks run in a fixed order: agreement, empty phone, empty code, phone format,
                // then code length. Only the first failure is shown.
                if (!cb_agree.isChecked()) {
                    showShortToast("请阅读并同意《服务协议》与《隐私政策》");
                } else {
                    if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
                        showShortToast("手机号不能为空");
                    } else if (!TextUtils.isEmpty(password.getText())) {
                        if (isMobileNO(phoneNumber.getText().toString().trim())) {
                            // Codes shorter than four characters are rejected before any request
                            // is sent. Longer codes pass to the server unchecked.
                            if (4 <= password.getText().length()) {
                                showProgressDialog(login, "登录中...");
                                login();
                            } else {
                                showShortToast("请填写正确验证码");
                            }
                        } else {
                            showShortToast("请填写正确手机号");
                        }
                    } else {
                        showShortToast("验证码不能为空");
                    }
                }
                break;

            case R.id.but_authCode1://获取验证码
                input_telephone = phoneNumber.getText().toString();
                if (!TextUtils.isEmpty(input_telephone)) {
                    // Only the length is checked here, not the isMobileNO pattern, so any
                    // 11-character input can request a code.
                    if (11 == input_telephone.length()) {
                        // The phone is saved before the request, so it is remembered even if
                        // sending the code fails.
                        LoginInfo li = DataSupport.findLast(LoginInfo.class);
                        if (li == null) {
                            li = new LoginInfo();
                            li.setPhone(phoneNumber.getText().toString().trim());
                            li.save();
                        } else {
                            li.setPhone(phoneNumber.getText().toString().trim());
                            li.update(li.getId());
                        }
                        // The dialog stays up until the reply is handled in the REGIST_REQUEST
                        // branch or in onTextFailure.
                        showProgressDialog(login, "获取中...");
                        getVerificationCode();
                    } else {
                        showShortToast("请输入正确的手机号");
                    }

                } else {
                    showShortToast("请输入正确的手机号");
                }
                break;

            case R.id.to_password_login:
                Intent it = new Intent(this, PasswordLoginActivity.class);
                String loginPhone = phoneNumber.getText().toString();
                if (!TextUtils.isEmpty(loginPhone)) {
                    it.putExtra("loginPhone", loginPhone);
                }
                // Passing the remaining time and the typed code lets the password screen keep the
                // countdown and the code when this screen is closed.
                it.putExtra("time", time);
                it.putExtra("code", password.getText().toString().trim());
                startActivity(it);
                this.overridePendingTransition(R.anim.code_to_password_enter, R.anim.code_to_password_exit);//左右切换动画特效
                finish();
                break;
            case R.id.tv_xieyi://服务协议
                Intent xyit = new Intent(this, WebViewActivity.class);
                xyit.putExtra("url", "http://files.app-server.example/file/service-info0.html");
                xyit.putExtra("title", "示例物管服务协议");
                startActivity(xyit);
                break;
            case R.id.tv_zhengce://隐私政策
                Intent zgit = new Intent(this, WebViewActivity.class);
                zgit.putExtra("url", "http://files.app-server.example/file/service-info2.html");
                zgit.putExtra("title", "示例物管隐私政策");
                startActivity(zgit);
                break;
        }
    }

    /*
    获取验证码
     */
    public void getVerificationCode() {
        // Reads input_telephone, which the get-code click sets just before calling this.
        RequestParams rp = HttpClientUtils.getBaseRequestParams(this);
        rp.put("userMobile", input_telephone);
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/login/getVerifyCode4StaffLogin", rp, new TextHandler(REGIST_REQUEST, this));
    }

    /*
    登陆
     */
    private void login() {
        // The trimmed phone and code are kept in fields because a later reply passes them to
        // SetPassActivity.
        input_phoneNumber = phoneNumber.getText().toString().trim();
        iut_password = password.getText().toString().trim();
        RequestParams rp = HttpClientUtils.getBaseRequestParams(this);
        rp.put("userMobile", input_phoneNumber);
        rp.put("verifyCode", iut_password);//验证码
        rp.put("imei", "");
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/login/staffLogin", rp, new TextHandler(LOGIN_REQUEST, this));
    }

    public static boolean isMobileNO(String mobile) {
        // Accepts exactly 11 digits starting with 1 and a second digit of 3 to 8. For example,
        // 13912345678 matches and 12912345678 fails on its second digit.
        Pattern p = Pattern.compile("^1[3-8][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * Holds the user from the login reply until the binding reply arrives, because the binding
     * branch saves this object rather than its own result.
     */
    private User user;

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String s) {
        super.onTextSuccess(requestCode, headers, s);
        if (requestCode == LOGIN_REQUEST) { //登陆
            ResultEntity<User> resultEntity = new Gson().fromJson(s, new TypeToken<ResultEntity<User>>() {
            }.getType());
            if (1 == resultEntity.getResultCode()) {
                user = resultEntity.getResultEntity();
                // A result message of "0" means the phone is already bound. Any other message
                // sends the returned token to buildImei before the user is saved.
                if ("0".equals(resultEntity.getResultMsg())) { //绑定了手机号
                    //先保存用户信息
                    BusinessUtils.saveUserInfo(user);
                    Intent it;
                    //表示初始密码需要修改
                    if ("1".equals(resultEntity.getOtherMsg())) {
                        it = new Intent(this, SetPassActivity.class);
                        it.putExtra("phone", input_phoneNumber);
                        it.putExtra("userPwd", iut_password);
                    } else {
                        it = new Intent(this, MainActivity.class);
                    }
                    startActivity(it);
                    finish();
                } else { //需要绑定手机号
                    buildImei(resultEntity.getResultEntity().getTokenId());
                }
            } else {
                dismissProgressDialog();
                showShortToast(resultEntity.getResultMsg());
            }
        } else if (requestCode == REGIST_REQUEST) {//获取验证码
            dismissProgressDialog();
            ResultEntity<User> resultEntity = new Gson().fromJson(s, new TypeToken<ResultEntity<User>>() {
            }.getType());
            if (1 == resultEntity.getResultCode()) {
                // The countdown starts only after the server accepts the request, from the current
                // value of time, which is normally 60000 ms.
                tc = new TimeCount(time, 1000);
                tc.start();
            } else {
                showShortToast(resultEntity.getResultMsg());
            }
        } else if (requestCode == BUILD_IMEI) { //绑定手机
            dismissProgressDialog();
            ResultEntity<User> resultEntity = new Gson().fromJson(s, new TypeToken<ResultEntity<User>>() {
            }.getType());
            if (1 == resultEntity.getResultCode()) {
                // Saves the user kept from the login reply. Only the result code and the
                // other-message are read from this reply.
                BusinessUtils.saveUserInfo(user);
                Intent it;
                //表示初始密码需要修改
                if ("1".equals(resultEntity.getOtherMsg())) {
                    it = new Intent(this, SetPassActivity.class);
                    it.putExtra("phone", input_phoneNumber);
                    it.putExtra("userPwd", iut_password);
                } else {
                    it = new Intent(this, MainActivity.class);
                }
                startActivity(it);
                finish();
            } else {
                // A failed binding calls userOut, discarding the user session before the failure
                // toast is shown.
                BusinessUtils.userOut();
                showShortToast("绑定失败");
            }
        } else if (requestCode == REGISTER_SHOW_HIDE_CODE) { //控制是否显示注册
            ResultEntity<?> resultEntity = new Gson().fromJson(s, new TypeToken<ResultEntity<?>>() {
            }.getType());
            if (1 == resultEntity.getResultCode()) {
                //1.显示注册按钮  其他.不显示注册按钮
                if (String.valueOf(resultEntity.getResultEntity()).equals("1")) {
                    $TextView(R.id.tv_register).setVisibility(View.VISIBLE);
                } else {
                    $TextView(R.id.tv_register).setVisibility(View.GONE);
                }
            } else {
                showShortToast(resultEntity.getResultMsg());
            }
        }
    }

    /**
     * Posts the token from the login reply. A reply with code 1 continues the login in the
     * BUILD_IMEI branch.
     */
    private void buildImei(String tokenId) {
        RequestParams rp = HttpClientUtils.getBaseRequestParams(this);
        rp.put("tokenId", tokenId);
        rp.put("simpleParam", "");
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/login/buildImei", rp, new TextHandler(BUILD_IMEI, this));
    }

    /**
     * Disables the code button while counting and writes the remaining time into the shared time
     * field on each tick.
     */
    class TimeCount extends CountDownTimer { // 计时器
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { //倒计时结束,并且按钮可以点击
            but_time.setText("重新获取");
            but_time.setClickable(true);
            // Resetting to the default means a later switch of screens carries no countdown, so
            // onCreate on either side will not restart one.
            time = 60000;
        }

        @Override
        public void onTick(long millisUntilFinished) {//运行中的倒计时
            time = millisUntilFinished;
            but_time.setClickable(false);
            // Shows whole seconds by integer division; for example, 41999 ms left shows as 41.
            but_time.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    private void showMaterialDialog(String msg, final String tokenId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("绑定手机");
        final String[] split = msg.split("1");
        String message = split[1];
        if (message.length() > 2) {
            builder.setMessage(message.substring(2, message.length() - 1));
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(split[0])) {
                    buildImei(tokenId);
                } else if ("-".equals(split[0])) {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Every request code shares this handler, so any failed post dismisses the progress dialog and
     * shows the same toast.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String s, Throwable throwable) {
        super.onTextFailure(requestCode, headers, s, throwable);
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    /**
     * The server parameter decides whether the register link is shown; the REGISTER_SHOW_HIDE_CODE
     * branch applies its value.
     */
    private void registerShowHide() {
        RequestParams rp = HttpClientUtils.getBaseRequestParams(this);
        rp.put("simpleParam", "WYAPP.STAFF.REGISTER.CONTROLLER");
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/pub/getParamsValue", rp, new TextHandler(REGISTER_SHOW_HIDE_CODE, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 matches the request started from the register link. A returned phone number
        // replaces the text in the phone field.
        if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("phone");
            phoneNumber.setText(phone);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the activity is
        // destroyed.
        if (tc != null) {
            tc.cancel();
        }
        super.onDestroy();
    }
}
