/*
 * Collects a follow-up visit form for one service record and posts it to the visit endpoint.
 * initView binds the views and routes clicks to onClick. onClick opens one of three popup pickers,
 * or validates the form and calls submit. The pickers store the selected codes in fields that
 * submit later reads. submit builds a nested parameter set, shows a progress dialog and posts it.
 * The response comes back through the overridden onTextSuccess or onTextFailure, and a result code
 * of 1 closes the screen with RESULT_OK.
 */
package com.quanotra.skxwy.activity.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ServiceBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the TextHandler with the visit post; it is the only request this activity sends.
     */
    private static final int SERVICE_VISIT_CODE = 1;

    private CheckBox cb_solve;
    private CheckBox cb_satisfy;
    private CheckBox cb_oppen;
    private LinearLayout ll_if_oppen;
    private TextView tv_result;
    private EditText et_info;
    private CheckBox cb_change_complaint;
    private LinearLayout ll_complaint;
    private TextView tv_complaint_type;
    private TextView tv_complaint_grade;
    private Button tv_submit;
    /**
     * Starts empty and changes only when a choice is made in chooseResult.
     */
    private String resultCode = "";
    /**
     * Both complaint fields stay null until a picker sets them. Unchecking the transfer box does
     * not reset them, so submit sends either null or the last picked code.
     */
    private String complaintType;
    private String complaintGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_back);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("服务回访");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        // The left title container is shown and wired to this activity, so a tap reaches onClick
        // and finishes the screen.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_choose_result).setOnClickListener(this);
        cb_oppen = (CheckBox) findViewById(R.id.cb_oppen);
        tv_result = $TextView(R.id.tv_result);
        et_info = $EditText(R.id.et_info);
        ll_if_oppen = $LinearLayout(R.id.ll_if_oppen);
        ll_complaint = $LinearLayout(R.id.ll_complaint);
        cb_solve = (CheckBox) findViewById(R.id.cb_solve);
        cb_satisfy = (CheckBox) findViewById(R.id.cb_satisfy);
        cb_change_complaint = (CheckBox) findViewById(R.id.cb_change_complaint);
        // This only toggles the complaint section's visibility. The type and grade already picked
        // stay in their fields either way.
        cb_change_complaint.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_complaint.setVisibility(View.VISIBLE);
                } else {
                    ll_complaint.setVisibility(View.GONE);
                }

            }
        });
        tv_complaint_type = $TextView(R.id.tv_complaint_type);
        tv_complaint_type.setOnClickListener(this);
        tv_complaint_grade = $TextView(R.id.tv_complaint_grade);
        tv_complaint_grade.setOnClickListener(this);
        tv_submit = $Button(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
    }

    /**
     * Only the value "2" shows the reopen row. Hiding the row also clears cb_oppen, so isReopen
     * can only be "1" for that value.
     */
    public void chooseResult() {
        List<SelectorInfo> source = new ArrayList<>();
        source.add(new SelectorInfo("1", "满意"));
        source.add(new SelectorInfo("2", "问题未解决"));
        source.add(new SelectorInfo("3", "态度不好"));
        source.add(new SelectorInfo("4", "处理不及时"));
        PopupSelectWindow.showItem(ServiceBackActivity.this, source, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String value, String textValue, int selectedIndex) {
                tv_result.setText(textValue);
                // The picked value code is stored as the result code, while the visible label goes
                // to tv_result.
                resultCode = (value);
                if ("2".equals(value)) {
                    ll_if_oppen.setVisibility(View.VISIBLE);
                } else {
                    ll_if_oppen.setVisibility(View.GONE);
                    cb_oppen.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        super.onTextFailure(statusCode, headers, responseBody, error);
        showShortToast("提交失败");
    }

    public void submit() {
        // The success path dismisses this dialog as its first step after the parent callback.
        showProgressDialog("");
        // tokenId sits at the outer level, while every form field goes into the JsonParam that is
        // nested under simpleArgs.
        RequestParams tokenIdParam = HttpClientUtils.getBaseRequestParams(this);
        tokenIdParam.put("tokenId", APPCache.user.getTokenId());
        JsonParam param = new JsonParam();
        // The service id comes from the launching intent's "serviceId" extra; if the extra is
        // missing, null is sent.
        param.put("servId", getIntent().getStringExtra("serviceId"));
        // Each checkbox becomes the string "1" when checked and "0" otherwise, so every flag is
        // always present in the request.
        if (cb_solve.isChecked()) {
            param.put("isFinish", "1");
        } else {
            param.put("isFinish", "0");
        }
        if (cb_satisfy.isChecked()) {
            param.put("isGood", "1");
        } else {
            param.put("isGood", "0");
        }
        if (cb_oppen.isChecked()) {
            param.put("isReopen", "1");
        } else {
            param.put("isReopen", "0");
        }if (cb_change_complaint.isChecked()) {
            param.put("isTransComplaint", "1");
        } else {
            param.put("isTransComplaint", "0");
        }
        // Both fields can be null here when the complaint transfer box is unchecked, because
        // onClick checks them only when it is ticked.
        param.put("complaintType", complaintType);
        param.put("complaintLevel", complaintGrade);
        // The same trimmed text that onClick has already checked is non-empty and at most 300
        // characters long.
        param.put("visitInfo", et_info.getText().toString().trim());

        tokenIdParam.put("simpleArgs", param);
        // The handler is given this activity, which receives the outcome through the overridden
        // onTextSuccess or onTextFailure.
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/sr/visit", tokenIdParam, new TextHandler(SERVICE_VISIT_CODE, this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseBody) {
        super.onTextSuccess(statusCode, headers, responseBody);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Processing stops here whenever the base class's httpRequest returns false for the body.
        if (!this.httpRequest(gson, responseBody)) {
            return;
        }
        ResultList baseBean = gson.fromJson(responseBody, new TypeToken<ResultList<?>>() {
        }.getType());
        // Only result code 1 counts as success. Any other code leaves the screen open with the
        // progress dialog already dismissed and no toast from this method.
        if (baseBean.getResultCode() == 1) {
            showShortToast("提交成功");
            // Tells the launching screen that the visit was recorded before the activity closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The English value code of the picked item goes to complaintType and the Chinese label to the
     * text view. For example, picking the cleaning entry stores "Cleaning".
     */
    public void showChooseComplaintType() {
        List<SelectorInfo> source = new ArrayList<>();
        source.add(new SelectorInfo("CustService", "综合服务投诉"));
        source.add(new SelectorInfo("SecurityOrder", "安全秩序投诉"));
        source.add(new SelectorInfo("Cleaning", "保洁服务投诉"));
        source.add(new SelectorInfo("Elevator", "电梯服务投诉"));
        source.add(new SelectorInfo("Heating", "供暖服务投诉"));
        source.add(new SelectorInfo("Repair", "零维修服务投诉"));
        source.add(new SelectorInfo("Green", "绿化服务投诉"));
        source.add(new SelectorInfo("Parking", "停车服务投诉"));
        source.add(new SelectorInfo("MaintainPublic", "公共维护投诉"));
        source.add(new SelectorInfo("Fee", "服务收费投诉"));
        source.add(new SelectorInfo("Room", "房屋质量投诉"));
        source.add(new SelectorInfo("Matching", "配套设施投诉"));
        source.add(new SelectorInfo("Dispute", "邻里纠纷投诉"));
        source.add(new SelectorInfo("Govt", "政府投诉"));
        source.add(new SelectorInfo("Other", "其他投诉"));
        PopupSelectWindow.showItem(ServiceBackActivity.this, source, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String value, String textValue, int selectedIndex) {
                tv_complaint_type.setText(textValue);
                complaintType = value;
            }
        });
    }

    /**
     * Grades are sent as the codes "1" to "3" under the key complaintLevel. The label shown is
     * only for display.
     */
    public void showChooseComplaintGrade() {
        List<SelectorInfo> source = new ArrayList<>();
        source.add(new SelectorInfo("1", "轻微"));
        source.add(new SelectorInfo("2", "重要"));
        source.add(new SelectorInfo("3", "重大"));
        PopupSelectWindow.showItem(ServiceBackActivity.this, source, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String value, String textValue, int selectedIndex) {
                tv_complaint_grade.setText(textValue);
                complaintGrade = value;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id. Ids not listed fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_choose_result:
                chooseResult();
                break;
            case R.id.tv_complaint_type:
                showChooseComplaintType();
                break;
            case R.id.tv_complaint_grade:
                showChooseComplaintGrade();
                break;
            case R.id.tv_submit:
                // The checks run in a fixed order: complaint type, then grade (only when the
                // transfer box is checked), then non-empty info, then length. The first check that
                // fails shows its toast and returns without submitting.
                if(cb_change_complaint.isChecked()){
                    if(TextUtils.isEmpty(complaintType)){
                        showShortToast("请选择投诉类型");
                        return;
                    }
                    if(TextUtils.isEmpty(complaintGrade)){
                        showShortToast("请选择投诉等级");
                        return;
                    }
                }
                if(TextUtils.isEmpty(et_info.getText().toString().trim())){
                    showShortToast("请输入回访信息");
                    return;
                }
                // Length is measured on the trimmed text, so 300 characters passes and 301 is
                // rejected. Leading and trailing spaces never count toward the limit.
                if(!TextUtils.isEmpty(et_info.getText().toString().trim())&&et_info.getText().toString().trim().length()>300){
                    showShortToast("输入回访信息不得大于300字");
                    return;
                }
                // Reached only after every check above has passed; submit performs no validation
                // of its own.
                submit();
                break;
            default:
                break;
        }

    }
}
