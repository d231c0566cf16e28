/*
 * Runs the password login screen: it fills the phone field from the last saved LoginInfo row or an
 * incoming extra, and on first launch it shows an agreement dialog before asking the server
 * whether to show the register link. A login click checks the inputs, saves the phone, and posts
 * the credentials. onTextSuccess then routes each reply by its request code: a login reply either
 * saves the user and opens the next screen, or first calls buildImei and finishes the same way on
 * the BUILD_IMEI reply. The field time holds a code countdown's remaining milliseconds, which
 * TimeCount keeps current and which is passed back and forth with LoginActivity.
 */
package com.quanotra.skxwy.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.activity.web.WebViewActivity;
import com.quanotra.skxwy.entity.LoginInfo;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.SimpleDialog;
import com.quanotra.skxwy.util.BusinessUtils;
import com.quanotra.skxwy.util.PreferencesUtil;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

/**
 * 账号密码登录
 */

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    //登录请求码
    private static final int LOGIN_REQUEST = 1;
    //绑定用户请求码
    private static final int BUILD_IMEI = 2;

    //注册开关
    private static final int REGISTER_SHOW_HIDE_CODE = 3;


    /**
     * Phone and password read at click time; later read again by onTextSuccess to pass to
     * SetPassActivity.
     */
    private String phone;
    private EditText phone_text;
    /**
     * Phone from the most recent LoginInfo row, used to prefill the phone field.
     */
    private String phone2;
    private CheckBox cb_agree;
    private boolean firstApp = false;
    /**
     * Remaining countdown in milliseconds; 60000 means no countdown is running, and TimeCount sets
     * it back to that value on finish.
     */
    private long time = 60000;
    private String password;
    private EditText password_text;
    private Button btn_login;
    /**
     * Set from a successful login reply so the BUILD_IMEI branch can save the same user later.
     */
    private User user;
    private String registerSwitch;
    /**
     * Created only when a remaining time arrives through the intent; cancelled in onDestroy.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        getIntent().getStringExtra("isCleanTime");
        LoginInfo loginInfo = DataSupport.findLast(LoginInfo.class);
        if (loginInfo != null) {
            phone2 = loginInfo.getPhone();
        }
        time = getIntent().getLongExtra("time", 60000);
        // Resumes a countdown handed over by the other login screen; for example time 42000 ticks
        // each second, keeping time current until onFinish resets it to 60000.
        if (time!=60000){
            timeCount = new TimeCount(time,1000);
            timeCount.start();
        }
        // Defaults to true, so the agreement dialog shows until the user agrees once.
        firstApp = PreferencesUtil.getBoolean("isFirstIn", true);
        if (firstApp) {
            SimpleDialog dialog = new SimpleDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelClickListener(() -> {
                // Declining keeps the flag true, so the dialog appears again on the next launch.
                PreferencesUtil.putBoolean("isFirstIn", true);
                finish();
            });
            dialog.setOnAgreeClickListener(() -> {
                PreferencesUtil.putBoolean("isFirstIn", false);
                // Services start and the register switch is fetched only after agreement; on later
                // launches the else branch fetches the switch directly.
                VFunApplication.getInstance().initServices();
                registerShowHide();
            });
        } else {
            registerShowHide();
        }
        // Runs right after the dialog is shown, without waiting for the user's choice, so the
        // views are ready either way.
        init();
    }

    /**
     * 初始化View
     */
    private void init() {
        $TextView(R.id.to_code_login).setOnClickListener(this);
        $TextView(R.id.tv_register).setOnClickListener(this);
        phone_text = $EditText(R.id.phone_number);
        String dtoPhone = getIntent().getStringExtra("loginPhone");
        if (!TextUtils.isEmpty(phone2)){
            phone_text.setText(phone2);
        }
        // Set after the stored phone, so a phone passed in the intent takes precedence.
        if (!TextUtils.isEmpty(dtoPhone)){
            phone_text.setText(dtoPhone);
        }
        cb_agree = $CheckBox(R.id.cb_agree);
        // The agreement box starts unchecked on every launch, and login is blocked until it is
        // ticked.
        cb_agree.setChecked(false);
        $TextView(R.id.tv_xieyi).setOnClickListener(this);
        $TextView(R.id.tv_zhengce).setOnClickListener(this);
        password_text = $EditText(R.id.password);
        btn_login = $Button(R.id.btn_login);
        btn_login.setOnClickListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Accepts exactly 11 digits whose first digit is 1 and second is 3 to 8; for example
     * 13812345678 matches, while 12812345678 and 1381234567 do not.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("^1[3-8][0-9]{9}$"); // 验证手机号
        m = p.matcher(mobiles);
        b = m.matches();
        return b;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order (agreement, empty phone, empty password, phone format), and
                // the first failure shows its toast and stops the click.
                if (!cb_agree.isChecked()) {
                    showShortToast("请阅读并同意《服务协议》与《隐私政策》");
                    return;
                }
                phone = phone_text.getText().toString();
                password = password_text.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showShortToast("密码不能为空");
                    return;
                }
                if (!isMobileNO(phone)) {
                    showShortToast("请填写正确手机号");
                    return;
                }
                // Keeps a single LoginInfo row: it creates one on the first login and otherwise
                // overwrites the last one, which onCreate reads on the next launch.
                LoginInfo lastLoginInfo = DataSupport.findLast(LoginInfo.class);
                if (lastLoginInfo==null){
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setPhone(phone);
                    loginInfo.save();
                }else {
                    lastLoginInfo.setPhone(phone);
                    lastLoginInfo.update(lastLoginInfo.getId());
                }
                // The dialog is dismissed in both onTextSuccess and onTextFailure.
                showProgressDialog(btn_login,"登录中...");
                login();
                break;
            case R.id.to_code_login:
                // Passes the typed phone, the remaining countdown and the incoming code extra on
                // to the code login screen, then finishes this one so the two screens replace each
                // other.
                intent = new Intent(PasswordLoginActivity.this, LoginActivity.class);
                if (!TextUtils.isEmpty(phone_text.getText().toString())){
                    intent.putExtra("loginPhone", phone_text.getText().toString());
                }
                intent.putExtra("time", time);
                intent.putExtra("code", getIntent().getStringExtra("code"));
                startActivity(intent);
                overridePendingTransition(R.anim.passoword_to_code_enter, R.anim.password_to_code_exit);
                finish();
                break;
            case R.id.tv_register:
                // Request code 99 is matched in onActivityResult to take the registered phone
                // back.
                startActivityForResult(new Intent(this, RegisterActivity.class),99);
                break;
            case R.id.tv_xieyi:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://files.property-app.example/file/service-info0.html");
                intent.putExtra("title", "安家物管服务协议");
                startActivity(intent);
                break;
            case R.id.tv_zhengce:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://files.property-app.example/file/service-info2.html");
                intent.putExtra("title", "安家物管隐私政策");
                startActivity(intent);
                break;
        }
    }


    /**
     * Sends the phone and password with an empty imei value; the reply comes back to onTextSuccess
     * under LOGIN_REQUEST.
     */
    private void login() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("userMobile", phone);
        params.put("userPwd", password);
        params.put("imei","");
        HttpClientUtils.newClient().post("https://api.property-app.example/rest/wy/login/staffLogin", params, new TextHandler(LOGIN_REQUEST, this));

    }


    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Dismissed here for every request code, including the register switch query, which never
        // showed a progress dialog.
        dismissProgressDialog();
        ResultEntity resultEntity;
        switch (requestCode) {
            case BUILD_IMEI:
                dismissProgressDialog();
                resultEntity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
                }.getType());
                if (1 == resultEntity.getResultCode()) {
                    BusinessUtils.saveUserInfo(user);
                    if ("1".equals(resultEntity.getOtherMsg())) {
                        Intent intent = new Intent(this, SetPassActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("userPwd",password);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                    finish();
                } else {
                    showShortToast("绑定失败");
                }
                break;
            case LOGIN_REQUEST:
                resultEntity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<User>>() {
                }.getType());
                if (1 == resultEntity.getResultCode()) {
                    user = (User) resultEntity.getResultEntity();
                    // A result message of "0" logs in straight away; any other message goes
                    // through buildImei with the token from the reply.
                    if ("0".equals(resultEntity.getResultMsg())) {
                        BusinessUtils.saveUserInfo(user);
                        // An other message of "1" sends the user to SetPassActivity with the phone
                        // and password; any other value opens MainActivity.
                        if ("1".equals(resultEntity.getOtherMsg())) {
                            Intent intent = new Intent(this, SetPassActivity.class);
                            intent.putExtra("phone",phone);
                            intent.putExtra("userPwd",password);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                        finish();
                    } else {
                        // The next step continues in the BUILD_IMEI branch, which saves the user
                        // stored above.
                        buildImei( ((User) resultEntity.getResultEntity()).getTokenId());
                    }
                } else {
                    showShortToast(resultEntity.getResultMsg());
                }
                break;
            case REGISTER_SHOW_HIDE_CODE:
                resultEntity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
                }.getType());
                if (1 == resultEntity.getResultCode()) {
                    // The register link is shown only when the value's string form is exactly "1";
                    // any other value, including null, which becomes "null", hides it.
                    registerSwitch =  String.valueOf(resultEntity.getResultEntity());
                    if (registerSwitch.equals("1")){
                        $TextView(R.id.tv_register).setVisibility(View.VISIBLE);
                    } else {
                        $TextView(R.id.tv_register).setVisibility(View.GONE);
                    }
                }else {
                    showShortToast(resultEntity.getResultMsg());
                }
                break;
        }
    }

    //绑定
    private void buildImei(String tokenId){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", tokenId);
        params.put("simpleParam", "");
        HttpClientUtils.newClient().post("https://api.property-app.example/rest/wy/login/buildImei", params, new TextHandler(BUILD_IMEI, this));
    }

    /**
     * Splits content on "1" and uses the second piece as the message, cutting its first two and
     * last characters when it is longer than 2; for example "1: abc." gives ["", ": abc."], and
     * the message is "abc". The content needs at least one "1" for split[1] to exist. OK calls
     * buildImei when the first piece is empty and only dismisses when it is "-".
     */
    private void showMaterialDialog(String content, String tokenId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("绑定手机");
        String[] split = content.split("1");
        String msg = split[1];
        dialog.setMessage(msg.length()>2?msg.substring(2, msg.length()-1):msg);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (TextUtils.isEmpty(split[0])) {
                    buildImei(tokenId);
                } else if ("-".equals(split[0])) {
                    dialogInterface.dismiss();
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    //是否显示注册了入口
    private void registerShowHide(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Asks the server for the staff register switch; the reply is handled under
        // REGISTER_SHOW_HIDE_CODE.
        params.put("simpleParam", "WYAPP.STAFF.REGISTER.CONTROLLER");
        HttpClientUtils.newClient().post("https://api.property-app.example/rest/wy/pub/getParamsValue",params,new TextHandler(REGISTER_SHOW_HIDE_CODE,this));
    }

    /**
     * Only tracks the remaining time so it can be handed to LoginActivity; it changes no views.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            time = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            time =60000;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer write to time after the screen is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fills the phone field with the number RegisterActivity returns with RESULT_OK after a
        // successful registration.
        if (requestCode == 99){
            if (resultCode == RESULT_OK){
                if (data !=null){
                    String phone = data.getStringExtra("phone");
                    phone_text.setText(phone);
                }
            }
        }
    }
}
