/*
 * Changes the signed-in user's password by sending the old and new values to the same update
 * endpoint used when setting one. Each click on the OK button reads the three fields fresh from
 * their views, checks them in order, shows a progress dialog and calls updatePassword, which posts
 * oldPwd and newPwd with the cached token. onTextSuccess closes the dialog and ends the screen on
 * success or on result code -3, and shows the server's message otherwise.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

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
import cz.msebera.android.httpclient.util.TextUtils;

/*
* 修改登录密码
* */
public class UpdatPasswordActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tag for the update request; onTextSuccess acts only on responses carrying it.
     */
    private static final int UPDATE_USEPWD=0;
    /**
     * Filled on each OK click and read by updatePassword, so the request carries the values from
     * the latest click that passed validation.
     */
    private String et_now_password,et_new_password,et_again_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upda_password);
        initView();
    }
    private void initView() {
        ((TextView)findViewById(R.id.id_title_center)).setText("设置密码");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    private void updatePassword() {
        // Without a cached user no request is sent, and the else branch closes the dialog that
        // onClick opened.
        if (APPCache.user!=null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());

            JsonParam jsonParam = new JsonParam();
            jsonParam.put("oldPwd", et_now_password);
            jsonParam.put("newPwd", et_new_password);
            params.put("simpleArgs", jsonParam);

            HttpClientUtils.newClient().post("https://www.server.example/rest/wy/user/updateUserPwd", params, new TextHandler(UPDATE_USEPWD, this));
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onTextSuccess(int flag, Header[] headers, String text) {
        super.onTextSuccess(flag, headers, text);
        dismissProgressDialog();
        if (UPDATE_USEPWD==flag){
            ResultEntity<?> resultEntity= new Gson().fromJson(text,new TypeToken<ResultEntity<?>>(){}.getType());
            if (resultEntity.getResultCode()==1){
                showShortToast("设置成功");
                // On success the screen just finishes, returning to whichever screen opened it,
                // whereas the set-password flow opens the main screen.
                finish();
            }else if (-3==resultEntity.getResultCode()){
                // Result code -3 broadcasts ACTION_LINKLIST with tab set to close before this
                // screen finishes.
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                 et_now_password=$EditText(R.id.et_now_password).getText().toString().trim();
                 et_new_password=$EditText(R.id.et_new_password).getText().toString().trim();
                 et_again_password=$EditText(R.id.et_again_password).getText().toString().trim();

                // TextUtils here comes from the HTTP client library, not Android; each failed
                // check shows its own toast and breaks out of the switch before any request is
                // made.
                if (TextUtils.isEmpty(et_now_password)){
                    showShortToast("请输入旧密码");
                    break;
                }else if (TextUtils.isEmpty(et_new_password) || et_new_password.length() < 6 || et_new_password.length() > 16) {
                    showShortToast("新密码为空或位数少于6位或者多于16位");
                    break;
                }else if (TextUtils.isEmpty(et_again_password)) {
                    showShortToast("再次输入密码不能为空");
                    break;
                }else if(!et_new_password.equals(et_again_password)){
                    showShortToast("输入密码不一致");
                    break;
                }
                // The dialog is anchored to the OK button and stays up until onTextSuccess or
                // updatePassword closes it.
                showProgressDialog($Button(R.id.btn_ok),"");
                updatePassword();
                break;
        }
    }
}
