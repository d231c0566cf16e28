/*
 * Edits one profile field, with the mode chosen by the caller's title extra. The sex mode shows a
 * radio group whose changes are sent at once; the address mode shows the address box; other titles
 * show the phone box, made numeric when type is mobile. Text edits are sent from the right title
 * button, with phone edits confirmed by a dialog first. updateInformation validates the value,
 * puts it and the token into the shared params, and posts. On success, onTextSuccess may refresh
 * the cached token, then returns the new value with RESULT_OK and finishes.
 */
package com.quanotra.skxwy.activity.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import org.litepal.crud.DataSupport;

import java.util.regex.Pattern;

/**
 * 修改个人资料
 */
public class UpdateInformationActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tv_phone;
    /**
     * The title text acts as the mode switch: its exact value decides which views show, which
     * check runs and which key is sent.
     */
    private String title;
    private String info;
    private RadioButton man_rb;
    private RadioButton woman_rb;
    private RadioGroup rg_sex;
    private static final int UPDATE_STAFF_INFO_CODE = 1;
    /**
     * Created once in iniView and reused; every attempt adds tokenId and the edited field to this
     * same object, and the sex listener puts sex into it before each post.
     */
    private RequestParams params;
    private TextView tv_address;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_information);
        iniView();
    }

    private void iniView() {
        params = HttpClientUtils.getBaseRequestParams(this);
        title = getIntent().getStringExtra("title");
        info = getIntent().getStringExtra("info");
        type = getIntent().getStringExtra("type");
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText(title);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_phone = $TextView(R.id.tv_phone);
        tv_address = $TextView(R.id.tv_address);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        //修改手机号码
        if ("mobile".equals(type)) {
            tv_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if ("修改性别".equals(title)) {
            rg_sex.setVisibility(View.VISIBLE);
            man_rb = (RadioButton) findViewById(R.id.man);
            woman_rb = (RadioButton) findViewById(R.id.woman);
            // Preselection happens before the listener is attached, so showing the current value
            // sends no request.
            if ("woman".equals(info)) {
                woman_rb.setChecked(true);
            } else if ("man".equals(info)) {
                man_rb.setChecked(true);
            }
            rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each check change posts immediately; this mode has no confirm button.
                    switch (checkedId) {
                        case R.id.man://男
                            params.put("sex", "man");
                            updateInformation();
                            break;
                        case R.id.woman://女
                            params.put("sex", "woman");
                            updateInformation();
                            break;
                    }
                }
            });
        } else {
            // The right title button is wired only for text edits; onClick routes phone edits
            // through a confirmation dialog before sending.
            $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
            TextView tv_title_ringht = ((TextView) findViewById(R.id.tv_title_ringht));
            tv_title_ringht.setVisibility(View.VISIBLE);
            tv_title_ringht.setText("完成");
            tv_title_ringht.setTextColor(getResources().getColor(R.color.btn_blue));
            if ("修改地址".equals(title)) {
                tv_address.setVisibility(View.VISIBLE);
                tv_address.setText(info);
            } else {
                tv_phone.setVisibility(View.VISIBLE);
                tv_phone.setText(info);
            }
        }
    }

    private void updateInformation() {
        // Without a cached user the method returns silently, with no message and no request.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        } else {
            return;
        }
        // For sex edits the radio listener has already put sex, so only the token is added before
        // posting.
        if (!"修改性别".equals(title)) {
            // The address is trimmed before both checks: more than 45 characters shows a toast, an
            // empty value shows a dialog, and only then is it put as address, e.g. "  abc  " is
            // sent as "abc".
            if ("修改地址".equals(title)) {
                //地址字符限制
                if (tv_address.getText().toString().trim().length() > 45) {
                    showShortToast("内容过长，不能超过45个字");
                    return;
                }
                if (tv_address.getText().toString().trim().isEmpty()) {
                    new AlertDialog.Builder(UpdateInformationActivity.this)
                            .setTitle("温馨提醒")
                            .setMessage("修改地址不能为空")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }
                params.put("address", tv_address.getText().toString().trim());
            } else if ("修改电话".equals(title)) {

                // The trimmed value must pass isMobileNO before being put as mobile; a failing
                // value shows a toast and sends nothing.
                String phone = tv_phone.getText().toString().trim();
                boolean isMobileNO = isMobileNO(phone);
                if (isMobileNO) {
                    params.put("mobile", phone);
                } else {
                    showShortToast("请输入正确手机号码");
                    return;
                }
            } else {
                //电话字符限制
                String trim = tv_phone.getText().toString().trim();
                // Any other title, such as the other contact edit, sends the trimmed phone box
                // text as tel, capped at 42 characters.
                if (trim.length() > 42) {
                    showShortToast("内容过长，不能超过42个字");
                    return;
                }
                params.put("tel", trim);
            }
        }
        showProgressDialog("");
        HttpClientUtils.newClient().post("https://service.example/rest/wy/user/updateStaffInfo", params, new TextHandler(UPDATE_STAFF_INFO_CODE, this));
    }

    //判断是否为手机号码
    public static boolean isMobileNO(String mobiles) {
        // Requires exactly eleven digits, starting with 1 and then a digit from 3 to 8:
        // 13812345678 matches, while 12812345678 or a ten-digit value fails, because
        // Pattern.matches must match the whole string.
        String telRegex = "^1[3-8][0-9]{9}$";

        return Pattern.matches(telRegex, mobiles);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTextSuccess(int taskId, Header[] headers, String responseString) {
        super.onTextSuccess(taskId, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<User> result = gson.fromJson(responseString, new TypeToken<ResultList<User>>() {
        }.getType());
        // No task id is checked because this screen sends one kind of request; result code 1 means
        // success.
        if (result.getResultCode() == 1) {//修改成功
            showShortToast("修改成功");
            User entity = (User) result.getResultEntity();
            // When isChgCache is "1", the reply's token replaces the cached and the stored one
            // (each screen reloads the cached user from the stored row) so later requests use it.
            String flag = result.getIsChgCache();
            if ("1".equals(flag)) {
                String tokenId = entity.getTokenId();
                if (APPCache.user != null) {
                    APPCache.user.setTokenId(tokenId);
                    User stored = DataSupport.findLast(User.class);
                    stored.setTokenId(tokenId);
                    stored.update(stored.getId());
                }
            }
            // The new value goes back as resultInfo with RESULT_OK, which makes the profile screen
            // refetch.
            Intent intent = new Intent();
            if ("修改性别".equals(title)) {
                // This branch follows a radio change, so one button is checked; anything but man
                // is reported as woman.
                if (man_rb.isChecked()) {
                    intent.putExtra("resultInfo", "man");
                } else {
                    intent.putExtra("resultInfo", "woman");
                }
            } else if ("修改地址".equals(title)) {
                intent.putExtra("resultInfo", tv_address.getText().toString());
                Log.e("tv_address", "tv_address=" + tv_address.getText().toString());
            } else if ("修改电话".equals(title)) {
                intent.putExtra("resultInfo", tv_phone.getText().toString().trim());
            } else {
                intent.putExtra("resultInfo", tv_phone.getText().toString().trim());
            }
            setResult(RESULT_OK, intent);
            finish();
        } else if (-3 == result.getResultCode()) {//登录超时
            // Result code -3 broadcasts ACTION_LINKLIST with tab close and closes this screen; any
            // other code keeps the screen open and shows the server message.
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {//修改失败
            showShortToast(result.getResultMsg());
        }
    }

    /**
     * The positive button calls updateInformation, which still runs its own validation; the
     * negative button only dismisses and sends nothing.
     */
    public void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("修改电话后需重新登录，是否继续修改？");
        builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateInformation();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                // Leaving here sets no result, so the caller sees no RESULT_OK and does not
                // refetch.
                finish();
                break;
            case R.id.id_title_ringht:
                if ("修改电话".equals(title)) {
                    showMessage();
                } else {
                    updateInformation();
                }
                break;
        }
    }
}
