/*
 * Collects the fields for a new energy meter on one form and posts them to the server's
 * submitNewMeter endpoint. Four popup choices (kind, type, use type and, for electricity only,
 * property) store their keys in string fields and show the chosen labels. Three text boxes hold
 * the code, multiplier and initial reading. onClick checks all of these in a fixed order before
 * submitInfo builds the request, and the text callbacks close the progress dialog and act on the
 * server's result code. The community id comes from a locally stored record loaded in onCreate,
 * and the room id comes from the launching intent.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 创建能源表
 */
public class AddMeterFormActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code handed to TextHandler. It is the only request this screen sends, so
     * onTextSuccess does not look at requestCode.
     */
    private static final int SUBMIT_NEW_METER_CODE = 1;
    private AssestChoose mAssest;
    /**
     * Selected option keys. An empty string means nothing has been chosen yet, and that is what
     * the btn_ok checks test with TextUtils.isEmpty.
     */
    private String meterKind = "";
    private String meterType = "";
    /**
     * Only meaningful when meterKind is electricity. It can keep an old key after the kind
     * changes, and submitInfo then sends an empty value in its place.
     */
    private String meterProp = "";
    private String meterKindUsetype = "";
    private TextView tv_type,tv_genre,tv_prop,tv_use_type;
    private EditText edt_code,edt_multiple,edt_meter_num;
    private LinearLayout ll_select_prop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meter_form);
        // Needs at least one stored AssestChoose whose type is AppWyHome, because get(0) throws on
        // an empty result. Its xqId is read later in submitInfo.
        mAssest = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class).get(0);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.id_title_center)).setText("创建能源表");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_genre).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_use_type).setOnClickListener(this);
        ll_select_prop = $LinearLayout(R.id.ll_select_prop);
        // The property row starts hidden and is shown only after the electricity kind is picked.
        ll_select_prop.setVisibility(View.GONE);
        ll_select_prop.setOnClickListener(this);

        tv_type = $TextView(R.id.tv_type);
        tv_genre = $TextView(R.id.tv_genre);
        tv_prop = $TextView(R.id.tv_prop);
        tv_use_type = $TextView(R.id.tv_use_type);

        edt_code = $EditText(R.id.edt_code);
        edt_multiple = $EditText(R.id.edt_multiple);
        edt_meter_num = $EditText(R.id.edt_meter_num);

        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * 显示选择框
     *
     * @param chooseKey 选择的字段
     * @param list      选项
     */
    private void showChoosePopupWindow(final String chooseKey, List<SelectorInfo> list) {
        // chooseKey tells the shared listener which field the pick belongs to. Each branch stores
        // the key, shows the label and switches the text colour to black_de.
        PopupSelectWindow.showItem(this, list, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String objectKey, String objectValue, int index) {
                if ("meterKind".equals(chooseKey)) {
                    meterKind = objectKey;
                    // Picking electricity reveals the property row. Any other kind hides it again
                    // but leaves meterProp as it was.
                    if ("electricity".equals(meterKind)){
                        ll_select_prop.setVisibility(View.VISIBLE);
                    }else {
                        ll_select_prop.setVisibility(View.GONE);
                    }
                    tv_genre.setText(objectValue);
                    tv_genre.setTextColor(getResources().getColor(R.color.black_de));
                }
                if ("meterType".equals(chooseKey)) {
                    meterType = objectKey;
                    tv_type.setText(objectValue);
                    tv_type.setTextColor(getResources().getColor(R.color.black_de));
                }
                if ("meterKindUsetype".equals(chooseKey)) {
                    meterKindUsetype = objectKey;
                    tv_use_type.setText(objectValue);
                    tv_use_type.setTextColor(getResources().getColor(R.color.black_de));
                }
                if ("meterProp".equals(chooseKey)) {
                    meterProp = objectKey;
                    tv_prop.setText(objectValue);
                    tv_prop.setTextColor(getResources().getColor(R.color.black_de));
                }
            }
        });
    }

    /**
     * 提交信息
     */
    public void submitInfo() {
        // The dialog is closed in both onTextSuccess and onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // APPCache.user must already be set, because its token is sent with the request.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("xqId", mAssest.getXqId());
        // roomId is read from the starting intent. If that extra is missing, getStringExtra gives
        // null.
        simpleArgs.put("roomId", getIntent().getStringExtra("roomId"));
        simpleArgs.put("meterKind", meterKind);
        simpleArgs.put("meterType", meterType);
        simpleArgs.put("meterCode", edt_code.getText().toString().trim());
        simpleArgs.put("meterCountMultiple", edt_multiple.getText().toString().trim());
        simpleArgs.put("meterKindUsetype", meterKindUsetype);
        // Worked case: the user picks electricity, then property Special, then switches the kind
        // to water. meterProp still holds Special, but this line sends an empty string, and the
        // property check under btn_ok is skipped as well.
        simpleArgs.put("meterProp", "electricity".equals(meterKind) ? meterProp : "");
        simpleArgs.put("initNumber", edt_meter_num.getText().toString().trim());
        params.put("simpleArgs", simpleArgs);
        L.d("TAG",simpleArgs.toString());
        HttpClientUtils.newClient().post("https://www.meterhub.example/rest/wy/rh/busiRh/submitNewMeter", params, new TextHandler(SUBMIT_NEW_METER_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        dismissProgressDialog();
        // The entity type is left as a wildcard because only the result code and message are read.
        ResultList<?> resultList = new Gson().fromJson(content, new TypeToken<ResultList<?>>() {
        }.getType());
        if (resultList.getResultCode() == 1) {
            showShortToast("创建成功");
            // Tells a caller that started this screen for a result that a meter was created.
            setResult(RESULT_OK);
            finish();
        } else if (-3 == resultList.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_select_genre:
                // The option lists are rebuilt on every tap, and each one is passed with the
                // chooseKey that the listener matches.
                List<SelectorInfo> genreLst = new ArrayList<>();
                genreLst.add(new SelectorInfo("water","水"));
                genreLst.add(new SelectorInfo("gas","燃气"));
                genreLst.add(new SelectorInfo("electricity","电"));
                showChoosePopupWindow("meterKind", genreLst);
                break;
            case R.id.ll_select_type:
                List<SelectorInfo> typeLst = new ArrayList<>();
                typeLst.add(new SelectorInfo("intelligentMeter","智能表"));
                typeLst.add(new SelectorInfo("stemWinder","机械表"));
                showChoosePopupWindow("meterType", typeLst);
                break;
            case R.id.ll_use_type:
                List<SelectorInfo> userLst = new ArrayList<>();
                userLst.add(new SelectorInfo("JMSH","居民生活"));
                userLst.add(new SelectorInfo("JYFW","经营服务"));
                userLst.add(new SelectorInfo("TZHY","特种行业"));
                showChoosePopupWindow("meterKindUsetype", userLst);
                break;
            case R.id.ll_select_prop:
                List<SelectorInfo> propLst = new ArrayList<>();
                propLst.add(new SelectorInfo("Communal","公变"));
                propLst.add(new SelectorInfo("Special","专变"));
                showChoosePopupWindow("meterProp", propLst);
                break;
            case R.id.btn_ok:
                // Checks run in form order and stop at the first gap, so each tap shows at most
                // one toast. The property check applies to electricity meters only.
                if (TextUtils.isEmpty(meterKind)){
                    showShortToast("请选择表种类");
                    return;
                }
                if (TextUtils.isEmpty(meterType)){
                    showShortToast("请选择表类型");
                    return;
                }

                if (TextUtils.isEmpty(meterKindUsetype)){
                    showShortToast("请选择表使用类型");
                    return;
                }

                if ("electricity".equals(meterKind)&&TextUtils.isEmpty(meterProp)){
                    showShortToast("请选择表属性");
                    return;
                }

                // Text fields are trimmed, so input made only of spaces counts as empty, and the
                // same trimmed values are sent in submitInfo. Their contents are not checked as
                // numbers here.
                if (TextUtils.isEmpty(edt_code.getText().toString().trim())){
                    showShortToast("请输入表编号");
                    return;
                }

                if (TextUtils.isEmpty(edt_multiple.getText().toString().trim())){
                    showShortToast("请输入表倍数");
                    return;
                }

                if (TextUtils.isEmpty(edt_meter_num.getText().toString().trim())){
                    showShortToast("请输入表初始读数");
                    return;
                }

                submitInfo();
                break;
        }
    }
}
