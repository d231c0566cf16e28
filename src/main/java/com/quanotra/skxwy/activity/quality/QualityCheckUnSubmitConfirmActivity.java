/*
 * Submits a quality-check problem, identified by the intent's detailId, together with a
 * rectification person and deadline to the doSubmitWenTi endpoint. The int extra "type" picks a
 * mode at start: type 1 loads the problem's details to prefill the person and deadline, and any
 * other type loads a verifier list to compare with a passed-in list of qualities. Responses come
 * back through onTextSuccess, routed by request code, and are kept in result1 or result2. The OK
 * button and submit read these results later to decide what must be filled in and which fields to
 * send. A successful submit returns RESULT_OK and closes the screen.
 */
package com.quanotra.skxwy.activity.quality;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.QualityDetails;
import com.quanotra.skxwy.entity.QualityUnCheck;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 提交界面
 */
public class QualityCheckUnSubmitConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the staff-picking screen; onActivityResult only handles results that carry
     * this code.
     */
    protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;

    /**
     * Request codes passed to each TextHandler, so onTextSuccess can tell which of the three posts
     * a response belongs to.
     */
    private static final int DO_SUBMIT_WENTI = 1;
    private static final int GET_QUALITY_DO_VERIFIERUUBMITWENTI = 2;
    private static final int QUALITY_CHECK_DETAILS_CODE = 3;


    private TextView tv_choose_time;
    private Calendar calendar;
    private ImageView iv_inside_head;
    private Staff chooseStaff;
    private TextView tv_inside_name;
    /**
     * Starts empty, so isEmpty checks in the non-type-1 path never see null. Only the date picker
     * and a type-1 detail response overwrite it.
     */
    private String finishDate = "";
    private AsyncHttpClient mClient;
    /**
     * Only set when type is not 1. In that mode the verifier response and the OK button compare
     * their sizes against it.
     */
    private List<Quality> qualityList;
    private ResultList<Quality> result;
    private ResultList<QualityUnCheck> result1;
    private ResultList<QualityDetails> result2;
    /**
     * Read once in onCreate and sent as the problem id in all three posts.
     */
    private String detailId;
    private TextView prompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_check_un_submit_confirm);
        detailId = getIntent().getStringExtra("detailId");
        // Taken once here and never updated, so the date dialog always opens at the date the
        // screen was created.
        calendar = Calendar.getInstance();
        mClient = HttpClientUtils.newClient();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("提交");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.btn_ok).setOnClickListener(this);
        tv_choose_time = $TextView(R.id.tv_choose_time);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        $LinearLayout(R.id.ll_reform_time).setOnClickListener(this);
        $LinearLayout(R.id.ll_person_choose1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityCheckUnSubmitConfirmActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });
        prompt = $TextView(R.id.prompt);
        // Any value other than 1, including 2, takes the verifier path; a missing extra counts as
        // 1.
        int intExtra = getIntent().getIntExtra("type", 1);
        if (intExtra != 1) {
            qualityList = (List<Quality>) getIntent().getSerializableExtra("myQuality");
            L.e("qualityList", qualityList.size() + "");
            // The qualities are not sent; doVerifierSubmitWenTi posts only detailId, and the list
            // is used later for comparison.
            doVerifierSubmitWenTi();
        } else {
            getDetail();
        }
    }


    /**
     * @param detailId  问题id
     * @param personUid 人员id
     */
    public void submit(String detailId, String personUid, String claimFinishTime) {
        // The dialog is dismissed in onTextSuccess or onTextFailure under DO_SUBMIT_WENTI.
        showProgressDialog("提交中");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("detailId", detailId);
        // Person and deadline are sent if a staff member was picked here. Otherwise they are sent
        // only when the mode's earlier response listed something: result1 for type 2, result2 for
        // any other type. For example, a type-2 screen whose verifier list is empty and where
        // nobody was picked sends detailId alone.
        if (chooseStaff != null) {
            jsonParam.put("personUser", personUid);
            jsonParam.put("claimFinishTime", claimFinishTime);
        } else if (getIntent().getIntExtra("type", 1) == 2) {
            if (result1.getResultList().size() != 0) {
                jsonParam.put("personUser", personUid);
                jsonParam.put("claimFinishTime", claimFinishTime);
            }
        } else {
            if (result2.getResultList().size() != 0) {
                jsonParam.put("personUser", personUid);
                jsonParam.put("claimFinishTime", claimFinishTime);
            }
        }
        params.put("simpleArgs", jsonParam);
        L.e("params", jsonParam + "");
        mClient.post("https://www.server.example/rest/qa/check/doSubmitWenTi", params, new TextHandler(DO_SUBMIT_WENTI, this));
    }

    /**
     * 获取详情
     */
    private void getDetail() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Unlike submit and doVerifierSubmitWenTi, the token is read without a null check on
        // APPCache.user.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("detailId", detailId);
        params.put("simpleArgs", jsonParam);
        L.e("params", jsonParam + "");
        // This local client shadows the field, so the detail request goes through a fresh client
        // rather than mClient.
        AsyncHttpClient mClient = HttpClientUtils.newClient();
        mClient.post("https://www.server.example/rest/qa/check/getDetail", params, new TextHandler(QUALITY_CHECK_DETAILS_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        // The progress dialog is closed for every response code, before parsing.
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case DO_SUBMIT_WENTI://提交
                result = gson.fromJson(content, new TypeToken<ResultList<Quality>>() {
                }.getType());
                // In each branch, code 1 means success and -3 triggers the ACTION_LINKLIST
                // broadcast with tab "close". Any other code shows the server's message.
                if (result.getResultCode() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_QUALITY_DO_VERIFIERUUBMITWENTI://验证
                result1 = gson.fromJson(content, new TypeToken<ResultList<QualityUnCheck>>() {
                }.getType());
                if (result1.getResultCode() == 1) {
                    // The prompt appears only when the verifier list is exactly as long as
                    // qualityList. That same size match is what lets the OK button submit without
                    // a person or deadline.
                    if (result1.getResultList().size() == qualityList.size()) {
                        prompt.setVisibility(View.VISIBLE);
                    } else {
                        prompt.setVisibility(View.GONE);
                    }
                } else if (-3 == result1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result1.getResultMsg());
                }
                break;
            case QUALITY_CHECK_DETAILS_CODE://详情
                result2 = gson.fromJson(content, new TypeToken<ResultList<QualityDetails>>() {
                }.getType());

                if (result2.getResultCode() == 1) {

                    prompt.setVisibility(View.GONE);
                    // The head view is hidden when there is no icon, but displayImage still runs
                    // with the empty value. onActivityResult makes the view visible again.
                    if (TextUtils.isEmpty(result2.getResultEntity().getIcon())) {
                        iv_inside_head.setVisibility(View.INVISIBLE);
                    }
                    ImageLoader.getInstance().displayImage(result2.getResultEntity().getIcon(), iv_inside_head);
                    tv_inside_name.setText(result2.getResultEntity().getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    // This prefills the deadline with the detail's date, so OK does not ask for a
                    // date unless this value is empty.
                    finishDate = result2.getResultEntity().getFinishDate();
                    tv_choose_time.setText(finishDate);
                } else if (-3 == result2.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(result2.getResultMsg());
                }
                break;
        }
    }


    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseBody, Throwable error) {
        super.onTextFailure(requestCode, headers, responseBody, error);
        dismissProgressDialog();
        // Reads the throwable's message directly, whatever request failed.
        showShortToast("加载失败 : " + error.getMessage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_reform_time:
                // No date listener is passed; the positive button set below reads the picker
                // itself.
                DatePickerDialog dialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DatePicker pickerDate = ((DatePickerDialog) dialog).getDatePicker();
                                int year = pickerDate.getYear();
                                // DatePicker months are zero-based, so March comes back as 2. For
                                // 5 March 2024 this builds "2024-3-5", which is then parsed and
                                // formatted again with the yyyy-MM-dd pattern.
                                int month = pickerDate.getMonth() + 1;
                                int day = pickerDate.getDayOfMonth();
                                String time = year + "-" + month + "-" + day;
                                Date date = DateTimeHelper.formatString(time, "yyyy-MM-dd");
                                String formatDate = DateTimeHelper.formatDate(date, "yyyy-MM-dd");
                                // The picked date replaces any deadline taken from the detail
                                // response.
                                finishDate = formatDate;
                                tv_choose_time.setText(formatDate);


                            }
                        });
                dialog.show();
                break;
            case R.id.btn_ok:
                int intExtra = getIntent().getIntExtra("type", 1);
                if (intExtra == 1) {
                    // result2 is null if the detail request has not yet succeeded, or failed.
                    if (result2 != null) {

                        // If the detail already has a responsible person (icon and name) or a
                        // deadline, both must be complete. A staff member or date picked here
                        // replaces the detail's person or its deadline (finishDate starts as it).
                        if ((!TextUtils.isEmpty(result2.getResultEntity().getIcon()) && !TextUtils.isEmpty(result2.getResultEntity().getStaffName())) || !TextUtils.isEmpty(result2.getResultEntity().getFinishDate())) {


                            // A person is missing only when none was picked and the detail lacks
                            // its icon or its name. For example, a detail with a deadline but no
                            // staff name passes the outer check through its date, then stops here.
                            if (chooseStaff == null && (TextUtils.isEmpty(result2.getResultEntity().getIcon()) || TextUtils.isEmpty(result2.getResultEntity().getStaffName()))) {
                                showShortToast("请选择整改责任人");
                                return;
                            }
                            if (TextUtils.isEmpty(finishDate)) {
                                showShortToast("请选择整改期限");
                                return;
                            }
                            // A staff member picked on this screen takes priority over the
                            // detail's personUser.
                            submit(detailId, chooseStaff != null ? chooseStaff.getStaffId() : result2.getResultEntity().getPersonUser(), finishDate);
                        } else {
                            if (chooseStaff == null) {
                                showShortToast("请选择整改责任人");
                                return;
                            }
                            // A detail without a deadline leaves finishDate null.
                            if (TextUtils.isEmpty(finishDate)) {
                                showShortToast("请选择整改期限");
                                return;
                            }
                            submit(detailId, chooseStaff.getStaffId(), finishDate);
                        }
                    } else {
                        // This is reached when the detail response never arrived. Staff and date
                        // are taken from local state; only the staff is checked.
                        L.e("result2", chooseStaff + "");
                        if (chooseStaff == null) {
                            showShortToast("请选择整改责任人");
                            return;
                        }
                        submit(detailId, chooseStaff.getStaffId(), finishDate);
                    }


                } else {
                    // Spaces are removed from the id only in this mode; type 1 sends detailId
                    // unchanged.
                    String trimmedId = detailId.replace(" ", "");
                    // Tapping before the verifier response arrives, or after it failed, does
                    // nothing and shows no message.
                    if (result1 == null) {
                        return;
                    }
                    // For a non-empty qualityList, an empty verifier list also lands here, since 0
                    // is less than the size. The == 0 branch below is therefore reached only when
                    // qualityList is empty too.
                    if (result1.getResultList().size() < qualityList.size()) {
                        if (chooseStaff == null) {
                            showShortToast("请选择整改责任人");
                            return;
                        }
                        if (finishDate.isEmpty()) {
                            showShortToast("请选择整改期限");
                            return;
                        }
                        submit(trimmedId, chooseStaff.getStaffId(), finishDate);
                    } else if (result1.getResultList().size() == 0) {

                        if (chooseStaff == null) {
                            showShortToast("请选择整改责任人");
                            return;
                        }
                        if (finishDate.isEmpty()) {
                            showShortToast("请选择整改期限");
                            return;
                        }

                        submit(trimmedId, chooseStaff.getStaffId(), finishDate);
                    } else if (result1.getResultList().size() == qualityList.size()) {
                        // In this case person and deadline are optional, and blanks are sent as
                        // empty strings. submit still attaches them when the verifier list is
                        // non-empty.
                        String staffId = "";
                        if (chooseStaff != null) {
                            staffId = chooseStaff.getStaffId();
                        }
                        if (TextUtils.isEmpty(finishDate)) {
                            finishDate = "";
                        }
                        submit(trimmedId, staffId, finishDate);
                    }
                }

                break;
        }
    }

    /**
     * Posts only detailId. The reply fills result1, which decides the prompt's visibility and what
     * the OK button requires.
     */
    private void doVerifierSubmitWenTi() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("detailId", detailId);
        params.put("simpleArgs", jsonParam);
        L.e("params", jsonParam + "");
        mClient.post("https://www.server.example/rest/qa/check/doVerifierSubmitWenTi", params, new TextHandler(GET_QUALITY_DO_VERIFIERUUBMITWENTI, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_PERSON_REQUEST_CODE:
                if (data != null) {
                    // Undoes the INVISIBLE state set when the detail response had no icon.
                    iv_inside_head.setVisibility(View.VISIBLE);
                    Bundle bundle = data.getExtras();
                    Staff staff = (Staff) bundle.getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    // Once set, the pick takes priority in both the OK button checks and submit,
                    // in every mode.
                    chooseStaff = staff;
                }
                break;
            default:
                break;
        }
    }


}
