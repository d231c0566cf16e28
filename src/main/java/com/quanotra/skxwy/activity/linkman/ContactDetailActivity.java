/*
 * Shows one contact's details, passed in as a serialized "contact" extra, and offers calling,
 * texting and a favourite toggle. The call and text buttons each open a bottom popup that shows
 * the mobile number and dims the window until it is dismissed; a call waits for the CALL_PHONE
 * permission result. Toggling the checkbox posts an add or a delete to the server and updates the
 * local LitePal row at once, without waiting for the reply; replies are sorted in onTextSuccess by
 * request code. When the screen is destroyed, a refresh broadcast is sent only if the favourite
 * state ended up different from the one passed in through the "type" extra.
 */
package com.quanotra.skxwy.activity.linkman;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Contact;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import org.litepal.crud.DataSupport;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final int REFRESH_LINK = 201;
    /**
     * Request codes passed to TextHandler so onTextSuccess can tell the add reply from the delete
     * reply.
     */
    private static final int ADD_US_CONTACT_COSE = 1;
    private static final int DEL_US_CONTACT_COSE = 2;
    /**
     * Holds whichever popup was opened last; the call and text buttons both overwrite it, and
     * onDestroy dismisses it.
     */
    private PopupWindow popupWindow;
    private CircleImageView iv_head_image;
    private CheckBox cb_collect;
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        iniView();
    }

    private void iniView() {
        Intent intent = getIntent();
        // The caller must supply extras holding a serialized "contact"; every later step reads
        // this object.
        contact = (Contact) intent.getExtras().getSerializable("contact");
        $RelativeLayout(R.id.rl_return).setOnClickListener(this);
        iv_head_image = (CircleImageView) findViewById(R.id.iv_head_image);
        // The icon URL is loaded only when it is non-empty; otherwise the view keeps whatever
        // image the layout gives it.
        if (!TextUtils.isEmpty(contact.getIcon())){
            ImageLoader.getInstance().displayImage(contact.getIcon(),iv_head_image);
        }
        String sex = contact.getSex();
        // An empty sex value hides the icon; "woman" and "man" choose their drawables, and any
        // other value shows the view with its layout image.
        if(TextUtils.isEmpty(sex)){
            $ImageView(R.id.sex_image).setVisibility(View.GONE);
        }else{
            $ImageView(R.id.sex_image).setVisibility(View.VISIBLE);
            if ("woman".equals(sex)){
                $ImageView(R.id.sex_image).setImageResource(R.drawable.icon_famale);
            }else if ("man".equals(sex)){
                $ImageView(R.id.sex_image).setImageResource(R.drawable.icon_male);
            }
        }

        $TextView(R.id.contact_name).setText(contact.getStaffName());
        $ImageView(R.id.iv_call).setOnClickListener(this);
        $ImageView(R.id.iv_send_message).setOnClickListener(this);

        $TextView(R.id.tv_department).setText(contact.getTopOrgName());
        $TextView(R.id.tv_work).setText(contact.getPositionName());
        $TextView(R.id.tv_phone1).setText(contact.getMobile());
        // The second phone row is made visible only when a landline number exists.
        if (!TextUtils.isEmpty(contact.getTel())){
            $LinearLayout(R.id.ll_phone2).setVisibility(View.VISIBLE);
            $TextView(R.id.tv_phone2).setText(contact.getTel());
        }

        //收藏联系人
        cb_collect = (CheckBox) findViewById(R.id.cb_collect);
        String type = intent.getStringExtra("type");
        // Checked before the listener is attached, so opening an already-favourited contact sends
        // no add request.
        if("1".equals(type)){
            cb_collect.setChecked(true);
        }
        cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks isUs as "1" and saves the contact locally. Unchecking deletes
                // every local row with this staffid and clears the saved state, so a later save
                // inserts a new row.
                if (isChecked){
                    addUsContac(contact.getStaffId());
                    contact.setIsUs("1");
                    contact.save();
                } else {
                   delUsContact(contact.getStaffId());
                    DataSupport.deleteAll(Contact.class,"staffid=?",contact.getStaffId());
                    contact.clearSavedState();
                }
            }
        });
    }

    //常用联系人
    public void addUsContac(String staffId){
        if (APPCache.user == null) return;
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam",staffId);
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/contact/addUsContact", params, new TextHandler(ADD_US_CONTACT_COSE, this));
    }
    //取消常用联系人
    public void delUsContact(String staffId){
        if (APPCache.user == null) return;
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam",staffId);
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/contact/delUsContact", params, new TextHandler(DEL_US_CONTACT_COSE, this));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes an open popup so it does not outlive the activity window.
        if (popupWindow != null) popupWindow.dismiss();

        // Compares the final checkbox state with the starting one. With type "1" and the box
        // unchecked, or no "1" and the box checked, a "refreLink" broadcast is sent; an unchanged
        // state sends nothing.
        String type = getIntent().getStringExtra("type");
        if("1".equals(type)){
            if(!cb_collect.isChecked()){
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "refreLink");
                sendBroadcast(intent);
            }
        }else {
            if(cb_collect.isChecked()){
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "refreLink");
                sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onTextSuccess(int requestType, Header[] headers, String result) {
        super.onTextSuccess(requestType, headers, result);
        ResultList<?> resultList;
        // Parsed with a wildcard type because only the result code and message are read.
        resultList = new Gson().fromJson(result,
                new TypeToken<ResultList<?>>() {
                }.getType());
        switch (requestType){
            case ADD_US_CONTACT_COSE:
                if (resultList.getResultCode() == 1) {
                    showShortToast("添加成功");
                    // Marks the result as OK so the caller knows the favourites changed; a later
                    // failed reply does not clear this.
                    setResult(RESULT_OK);
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case DEL_US_CONTACT_COSE:
                if (resultList.getResultCode() == 1) {
                    showShortToast("取消成功");
                    setResult(RESULT_OK);
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_return:
                finish();
                break;
            // The popups' cancel text is wired to this listener, so it only dismisses the current
            // popup.
            case R.id.cancle:
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                break;
            case R.id.iv_call:
                // Reuses the change_head_image layout: the second row is hidden and the first
                // row's text is replaced with the mobile number.
                View view = LayoutInflater.from(this).inflate(
                        R.layout.change_head_image, null);
                // The width is two thirds of the value from APPUtils.getWidth; for 1080 this gives
                // 720.
                popupWindow = new PopupWindow(view, APPUtils.getWidth(this)*2/3,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                $LinearLayout(view, R.id.ll_linearLayout2).setVisibility(View.GONE);
                $TextView(view, R.id.take_a_picture).setText(contact.getMobile());
                $LinearLayout(view, R.id.ll_linearLayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does not dial here; it asks for CALL_PHONE with request code 100, and
                        // the call starts in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(ContactDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                    }
                });
                $TextView(view, R.id.cancle).setOnClickListener(this);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set so that touches outside the popup dismiss it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.showAtLocation($LinearLayout(R.id.ll_contact_detail),
                        Gravity.BOTTOM, 0, 0);
                // An alpha of 140 out of 255 makes the popup background partly see-through.
                popupWindow.getBackground().setAlpha(140);
                WindowManager.LayoutParams params = getWindow()
                        .getAttributes();
                // Dims the whole activity to 0.7; the dismiss listener below restores it to 1.
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
                //恢复原来颜色
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow()
                                .getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);

                    }
                });
                break;
            case R.id.iv_send_message:
                View viewMessage = LayoutInflater.from(this).inflate(
                        R.layout.change_head_image, null);
                // Same popup as the call branch, but tapping the number opens a message screen
                // instead of dialling.
                popupWindow = new PopupWindow(viewMessage, APPUtils.getWidth(this)*2/3,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                $LinearLayout(viewMessage, R.id.ll_linearLayout2).setVisibility(View.GONE);
                $TextView(viewMessage, R.id.take_a_picture).setText(contact.getMobile());
                $LinearLayout(viewMessage, R.id.ll_linearLayout1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SENDTO);
                        // An ACTION_SENDTO intent with an sms: URI opens a messaging app addressed
                        // to the number, and it needs no permission.
                        intent.setData(Uri.parse ("sms:"+contact.getMobile()));
                        startActivity(intent);
                    }
                });
                $TextView(viewMessage, R.id.cancle).setOnClickListener(this);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.showAtLocation($LinearLayout(R.id.ll_contact_detail),
                        Gravity.BOTTOM, 0, 0);
                popupWindow.getBackground().setAlpha(140);
                WindowManager.LayoutParams params1 = getWindow()
                        .getAttributes();
                params1.alpha = 0.7f;
                getWindow().setAttributes(params1);
                //恢复原来颜色
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow()
                                .getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);

                    }
                });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dials only when the first result is a grant; a denial or an empty result array does
        // nothing.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getMobile())));
        }
    }
}
