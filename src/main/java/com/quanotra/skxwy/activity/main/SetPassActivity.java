/*
 * Lets a user set a login password or skip doing so, then moves on to MainActivity with isUpdate
 * set to true. A click on the finish button validates both text fields into the ed_setpass and
 * again_word fields, shows a progress dialog and calls register, which posts the new password with
 * the cached user's token. The response comes back through onTextSuccess or onTextFailure tagged
 * with UPDATE_USEPWD, and each path closes the dialog before acting on the result.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

/**
 * 设置密码
 *
 */
public class SetPassActivity extends BaseActivity implements View.OnClickListener {

    private EditText new_password, again_password;
    private Button btn_register;
    /**
     * Request tag passed to TextHandler; both callbacks compare their flag with it to pick out the
     * response to the password post.
     */
    private static final int UPDATE_USEPWD=1;
    private String ed_setpass, again_word;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpass);
        init();
    }

    private void init() {
        $TextView(R.id.pass).setOnClickListener(this);
        new_password = (EditText) $EditText(R.id.new_password);
        again_password = (EditText) $EditText(R.id.again_password);
        btn_register = ((Button) $(R.id.btn_register));
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skipping sends no request and opens the main screen the same way a successful update
            // does.
            case R.id.pass:// 跳过
                Intent m = new Intent(this, MainActivity.class);
                m.putExtra("isUpdate", true);
                startActivity(m);
                finish();
                break;
            case R.id.btn_register://完成
                // Values are trimmed before any check, so "  abc123  " counts as six characters.
                ed_setpass = new_password.getText().toString().trim();
                again_word = again_password.getText().toString().trim();
                // Length must be 6 to 16 after trimming: "abc12" (5) is rejected, a 16-character
                // value passes, and a 17-character one is rejected.
                if (TextUtils.isEmpty(ed_setpass) || ed_setpass.length() < 6 || ed_setpass.length() > 16) {
                    showShortToast("密码为空或位数少于6位或多于16位");
                    return;
                }
                if (TextUtils.isEmpty(again_word)) {
                    showShortToast("再次输入密码不能为空");
                    return;
                }
                if (!ed_setpass.equals(again_word)) {
                    showShortToast("输入密码不一致");
                    return;
                }
                // The dialog is closed either by register when no user is cached or by one of the
                // response callbacks.
                showProgressDialog(btn_register, "");
                register();
                break;
            default:
                break;
        }
    }

    private void register() {
        if (APPCache.user!=null){
            RequestParams params=HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId",APPCache.user.getTokenId());
            JsonParam jsonParam=new JsonParam();
            // Sending again_word is the same as sending ed_setpass, because onClick returns early
            // unless the two are equal.
            jsonParam.put("newPwd",again_word);
            params.put("simpleArgs",jsonParam);
            HttpClientUtils.newClient().post("https://www.server.example/rest/wy/user/updateUserPwd", params, new TextHandler(UPDATE_USEPWD, this));
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onTextSuccess(int flag, Header[] headers, String text) {
        super.onTextSuccess(flag, headers, text);
        dismissProgressDialog();
        if (flag==UPDATE_USEPWD){
            ResultEntity<?> resultEntity= new Gson().fromJson(text,new TypeToken<ResultEntity<?>>(){}.getType());
            // Result code 1 means success; -3 broadcasts ACTION_LINKLIST with tab set to close and
            // ends this screen; any other code shows the server's message.
            if (resultEntity.getResultCode()==1){
                showShortToast("设置成功");
                Intent m = new Intent(this, MainActivity.class);
                m.putExtra("isUpdate", true);
                startActivity(m);
                finish();
            }else if (-3==resultEntity.getResultCode()){
                Intent exitAction = new Intent("ACTION_LINKLIST");
                exitAction.putExtra("tab", "close");
                sendBroadcast(exitAction);
                finish();
            }else {
                showShortToast(resultEntity.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int flag, Header[] headers, String text, Throwable error) {
        // A failure for this request only shows a network-error toast, leaving the user on the
        // form to try again.
        dismissProgressDialog();
        if (flag==UPDATE_USEPWD){
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }
}
