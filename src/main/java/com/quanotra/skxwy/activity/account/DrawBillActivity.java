/*
 * Collects invoice details for one fee record and posts them to a commit-invoice endpoint.
 * onCreate reads recId, invoiceTypeReal ("Paper", otherwise treated as electronic), custName and
 * isPaperKpFlg from the launching Intent, and initView shows or hides form rows from those values.
 * Radio-button listeners keep the shared fields kpOperate, invoiceTitleType and invoiceKind in
 * step with which rows are visible. onClick validates only the rows currently visible and then
 * calls submitData, whose reply returns through onTextSuccess and is matched by COMMIT_INVOICE.
 */
package com.quanotra.skxwy.activity.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 开电子票、开纸质票
 */
public class DrawBillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code given to TextHandler; onTextSuccess compares the statusCode it receives against
     * this value to recognise the commit reply.
     */
    private static final int COMMIT_INVOICE = 1;

    private LinearLayout ll_kjzz;//是否开具增值

    /**
     * Filled from Intent extras in onCreate before initView runs, because initView calls equals on
     * invoiceTypeReal and, for paper invoices, on isPaperKpFlg.
     */
    private String recId, invoiceTypeReal, custName, isPaperKpFlg;//费用ID,发票类型（纸质/电子），客户名称，是否能开具增值发票
    private EditText edt_bill_title, edt_buyerAddress, edt_buyerTel, edt_buyerBankName, edt_buyerBankAccount,
            edt_tax_code, edt_emails, edt_remarks, edt_invoice_no, edt_tel;//发票抬头、地址、电话、开户行、银行账号、纳税人识别号、邮箱、备注、发票号、手机号
    private RadioButton rb_company, rb_gr, rb_general_ticket, rb_special_ticket, rb_blzz, rb_kjzz;
    private LinearLayout ll_tax_code;//纳税人识别号布局
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private Button btn_submit;

    /**
     * Starts as "Person" to match the hidden tax-code row; the rb_gr listener switches it, and the
     * rb_blzz and rb_kjzz listeners read it to decide whether the tax-code row shows.
     */
    private String invoiceTitleType = "Person";//Company(单位),Person(个人)
    /**
     * Driven only by rb_general_ticket: checked gives "General", unchecked gives "Special".
     */
    private String invoiceKind = "General";//General,Special
    /**
     * Set to "1" when rb_blzz is unchecked or rb_kjzz is checked, and back to "0" in the opposite
     * cases; in "1" the date cannot be picked and onClick skips the invoice-number checks.
     */
    private String kpOperate = "0";//0-正常开具 1-增值已开票后开票
    /**
     * Starts as today in DateTimeHelper.DATE_PATTERN, is reset to today on every mode change, and
     * is overwritten by the date picker.
     */
    private String invoiceDate;//发票日期


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_bill);
        // Every later branch depends on these extras, so they must be read before initView.
        recId = getIntent().getStringExtra("recId");
        invoiceTypeReal = getIntent().getStringExtra("invoiceTypeReal");
        custName = getIntent().getStringExtra("custName");
        isPaperKpFlg = getIntent().getStringExtra("isPaperKpFlg");
        initView();
    }

    private void initView() {
        TextView tv_title_center = $TextView(R.id.id_title_center);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        rb_gr = (RadioButton) findViewById(R.id.rb_gr);
        rb_company = (RadioButton) findViewById(R.id.rb_company);
        rb_blzz = (RadioButton) findViewById(R.id.rb_blzz);
        rb_kjzz = (RadioButton) findViewById(R.id.rb_kjzz);


        // Paper invoices show the mode choice and the invoice-number row; electronic ones hide
        // both, so the later visibility checks in onClick skip those fields.
        if (invoiceTypeReal.equals("Paper")) {//纸质发票
            tv_title_center.setText("开具纸质发票");
            $LinearLayout(R.id.ll_kjzz).setVisibility(View.VISIBLE);
            // The rb_kjzz mode is offered only when isPaperKpFlg is "1"; otherwise only the
            // rb_blzz mode remains visible.
            if (isPaperKpFlg.equals("1")) {
                rb_kjzz.setVisibility(View.VISIBLE);
            } else {
                rb_kjzz.setVisibility(View.GONE);
            }
            $LinearLayout(R.id.ll_bill_title).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_invoices).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_invoice_no).setVisibility(View.VISIBLE);
        } else {//电子发票
            tv_title_center.setText("开具电子发票");
            $LinearLayout(R.id.ll_kjzz).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_bill_title).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_invoices).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_invoice_no).setVisibility(View.GONE);
        }
        // The receiving-mode and phone rows show for both invoice types, so the email check in
        // onClick always runs.
        $TextView(R.id.tv_receiving_mode).setVisibility(View.VISIBLE);
        $LinearLayout(R.id.ll_tel).setVisibility(View.VISIBLE);
        $LinearLayout(R.id.ll_receiving_mode).setVisibility(View.VISIBLE);

        //rb_general_ticket(普通票), rb_special_ticket（专用票）
        rb_general_ticket = (RadioButton) findViewById(R.id.rb_general_ticket);
        rb_special_ticket = (RadioButton) findViewById(R.id.rb_special_ticket);
        edt_bill_title = $EditText(R.id.edt_bill_title);
        // Pre-fills the title with the customer name; the rb_blzz and rb_kjzz listeners restore
        // this value when the mode changes.
        edt_bill_title.setText(custName);
        // Registers the listeners before edt_tax_code and ll_tax_code are assigned; nothing is
        // checked during initView, so the listeners only touch those views after setup completes.
        initEvent();
        edt_tax_code = $EditText(R.id.edt_tax_code);

        ll_tax_code = $LinearLayout(R.id.ll_tax_code);
        // Hidden at first because invoiceTitleType starts as "Person".
        ll_tax_code.setVisibility(View.GONE);

        TextView tv_fee = $TextView(R.id.tv_fee);
        // Defaults to 0 when the extra is missing; DecimalFormat "0.00" turns 12.5 into "12.50元".
        Double totalFee = getIntent().getDoubleExtra("totalFee", 0);
        tv_fee.setText(decimalFormat.format(totalFee) + "元");
        invoiceDate = DateTimeHelper.formatDate(new Date(), DateTimeHelper.DATE_PATTERN);
        $TextView(R.id.tv_time).setText(invoiceDate);
        // kpOperate still holds its initial "0" here, so a paper invoice always starts with a
        // tappable date row and an electronic one never has one.
        if (invoiceTypeReal.equals("Paper")) {
            if (kpOperate.equals("0")) {
                $ImageView(R.id.iv_time_arrow).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_time).setOnClickListener(this);
            } else {
                $ImageView(R.id.iv_time_arrow).setVisibility(View.GONE);
                $LinearLayout(R.id.ll_time).setOnClickListener(null);
            }
        } else {
            $ImageView(R.id.iv_time_arrow).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_time).setOnClickListener(null);
        }
        edt_remarks = $EditText(R.id.edt_remarks);
        edt_emails = $EditText(R.id.edt_emails);//邮箱
        edt_invoice_no = $EditText(R.id.edt_invoice_no);//发票号码
        edt_buyerAddress = (EditText) findViewById(R.id.edt_buyerAddress);
        edt_buyerTel = (EditText) findViewById(R.id.edt_buyerTel);
        edt_buyerBankName = (EditText) findViewById(R.id.edt_buyerBankName);
        edt_buyerBankAccount = (EditText) findViewById(R.id.edt_buyerBankAccount);
        edt_tel = (EditText) findViewById(R.id.edt_tel);//手机号码

        btn_submit = $Button(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

    }

    private void initEvent() {
        // Leaving rb_blzz switches to mode "1": it hides the special-ticket option and the
        // invoice-number row, locks the date, and restores the title. Checking rb_blzz returns to
        // mode "0" and re-enables date picking.
        rb_blzz.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                kpOperate = "1";
                rb_special_ticket.setVisibility(View.GONE);
                $ImageView(R.id.iv_time_arrow).setVisibility(View.GONE);
                $LinearLayout(R.id.ll_time).setOnClickListener(null);
                $LinearLayout(R.id.ll_bill_title).setVisibility(View.VISIBLE);
                edt_bill_title.setVisibility(View.VISIBLE);
                // Restores custName in case the user edited the title under the previous mode.
                edt_bill_title.setText(custName);
                // The tax-code row follows the title type in this mode: it shows for "Company" and
                // hides for "Person".
                if (invoiceTitleType.equals("Company")) {
                    ll_tax_code.setVisibility(View.VISIBLE);
                } else {
                    ll_tax_code.setVisibility(View.GONE);
                }
                $LinearLayout(R.id.ll_invoice_no).setVisibility(View.GONE);
            } else {
                kpOperate = "0";
                rb_special_ticket.setVisibility(View.VISIBLE);
                ll_tax_code.setVisibility(View.GONE);
                $LinearLayout(R.id.ll_bill_title).setVisibility(View.VISIBLE);
                $ImageView(R.id.iv_time_arrow).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_time).setOnClickListener(this);
                $LinearLayout(R.id.ll_invoice_no).setVisibility(View.VISIBLE);
            }
            // Resets the date to today so a date picked under one mode is not carried into
            // another; both mode listeners do this.
            invoiceDate = DateTimeHelper.formatDate(new Date(), DateTimeHelper.DATE_PATTERN);
            $TextView(R.id.tv_time).setText(invoiceDate);
        });

        // Works as the inverse of the rb_blzz listener: checking rb_kjzz gives mode "1",
        // unchecking gives mode "0". Unlike the rb_blzz branch, the invoice-number row stays
        // visible in mode "1".
        rb_kjzz.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                kpOperate = "0";
                rb_special_ticket.setVisibility(View.VISIBLE);
                ll_tax_code.setVisibility(View.GONE);
                $LinearLayout(R.id.ll_bill_title).setVisibility(View.VISIBLE);
                $ImageView(R.id.iv_time_arrow).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_time).setOnClickListener(this);
                $LinearLayout(R.id.ll_invoice_no).setVisibility(View.VISIBLE);
            } else {
                kpOperate = "1";
                rb_special_ticket.setVisibility(View.GONE);
                // Because the special-ticket option is hidden in this mode, this forces the
                // general ticket; the rb_general_ticket listener then sets invoiceKind to
                // "General".
                rb_general_ticket.setChecked(true);
                // The title-type check just below immediately overrides this visibility.
                ll_tax_code.setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_bill_title).setVisibility(View.VISIBLE);
                edt_bill_title.setVisibility(View.VISIBLE);
                edt_bill_title.setText(custName);
                if (invoiceTitleType.equals("Company")) {
                    ll_tax_code.setVisibility(View.VISIBLE);
                } else {
                    ll_tax_code.setVisibility(View.GONE);
                }
                $ImageView(R.id.iv_time_arrow).setVisibility(View.GONE);
                $LinearLayout(R.id.ll_time).setOnClickListener(null);
                $LinearLayout(R.id.ll_invoice_no).setVisibility(View.VISIBLE);
            }
            invoiceDate = DateTimeHelper.formatDate(new Date(), DateTimeHelper.DATE_PATTERN);
            $TextView(R.id.tv_time).setText(invoiceDate);
        });

        // The tax-code row is only toggled for electronic invoices or mode "1"; for a paper
        // invoice in mode "0" it stays as it is, while invoiceTitleType is updated in every case.
        rb_gr.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                if (invoiceTypeReal.equals("Elec")) {//电子发票
                    ll_tax_code.setVisibility(View.VISIBLE);
                }
                if (kpOperate.equals("1")) {
                    ll_tax_code.setVisibility(View.VISIBLE);
                }
                invoiceTitleType = "Company";
            } else {
                if (invoiceTypeReal.equals("Elec")) {
                    ll_tax_code.setVisibility(View.GONE);
                }
                if (kpOperate.equals("1")) {
                    ll_tax_code.setVisibility(View.GONE);
                }
                invoiceTitleType = "Person";
            }
        });
        // Unchecking the general ticket is taken to mean that the special ticket was chosen.
        rb_general_ticket.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                invoiceKind = "Special";
            } else {
                invoiceKind = "General";
            }
        });

    }


    /**
     * Builds the form parameters: tokenId is added only when a user is cached, recId goes in as
     * simpleParam, and every other field goes in as simpleArgs. This activity receives the reply
     * through the TextHandler callbacks.
     */
    public void submitData() {
        showProgressDialog("");
        RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            baseRequestParams.put("tokenId", APPCache.user.getTokenId());
        baseRequestParams.put("simpleParam", recId);
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("invoiceTypeReal", invoiceTypeReal);
        simpleArgs.put("invoiceTitleType", invoiceTitleType);
        // A blank title or tax number is left out rather than sent as an empty string, whereas
        // remark, email and the buyer fields are always sent, even when empty.
        if (!TextUtils.isEmpty(edt_bill_title.getText().toString().trim()))
            simpleArgs.put("invoiceTitleName", edt_bill_title.getText().toString().trim());
        if (!TextUtils.isEmpty(edt_tax_code.getText().toString().trim()))
            simpleArgs.put("taxNo", edt_tax_code.getText().toString().trim());
        simpleArgs.put("invoiceKind", invoiceKind);
        // The invoice number is sent only for paper invoices, matching the row that initView hides
        // for electronic ones.
        if (invoiceTypeReal.equals("Paper")) {
            simpleArgs.put("invoiceNo", edt_invoice_no.getText().toString().trim());
        }
        simpleArgs.put("remark", edt_remarks.getText().toString().trim());
        simpleArgs.put("email", edt_emails.getText().toString().trim());
        simpleArgs.put("buyerAddress", edt_buyerAddress.getText().toString().trim());
        simpleArgs.put("buyerTel", edt_buyerTel.getText().toString().trim());
        simpleArgs.put("buyerBankName", edt_buyerBankName.getText().toString().trim());
        simpleArgs.put("buyerBankAccount", edt_buyerBankAccount.getText().toString().trim());
        simpleArgs.put("tel", edt_tel.getText().toString().trim());
        // The mode and the date are sent exactly as the listeners and the date picker last left
        // them.
        simpleArgs.put("kpOperate", kpOperate);
        simpleArgs.put("invoiceDate", invoiceDate);
        baseRequestParams.put("simpleArgs", simpleArgs);

        String url = "https://www.invoice-service.example/rest/wy/work/fee/commitInvoice";//开具发票
        HttpClientUtils.newClient().post(url, baseRequestParams, new TextHandler(COMMIT_INVOICE, this));

    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String response, Throwable e) {
        super.onTextFailure(statusCode, headers, response, e);
        // Runs the base handling first, then shows a generic load-failure toast.
        showShortToast("加载失败");

    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String response) {
        super.onTextSuccess(statusCode, headers, response);
        Gson gson = new Gson();
        // BaseActivity's httpRequest decides whether the reply is usable; when it is not, the
        // progress dialog is closed and nothing else happens.
        boolean isSuccess = httpRequest(gson, response);
        if (!isSuccess) {
            dismissProgressDialog();
            return;
        }

        if (statusCode == COMMIT_INVOICE) {
            ResultList resultList = gson.fromJson(response, new TypeToken<ResultList<?>>() {
            }.getType());
            // A result code of 1 returns RESULT_OK to the caller and closes the screen. A code of
            // -3 broadcasts ACTION_LINKLIST with tab "close" and finishes without setting a
            // result. Any other code shows the server's message.
            if (resultList.getResultCode() == 1) {
                showShortToast("提交成功");
                setResult(RESULT_OK);
                finish();
            } else if(resultList.getResultCode() == -3){
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab","close");
                sendBroadcast(intent);
                finish();
            }else {
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_submit:
                //发票抬头
                if (!invoiceTypeReal.equals("Paper")) {//如果是电子发票只判断，发票抬不能为空，单位必须输入纳税人识别号
                    if ($LinearLayout(R.id.ll_bill_title).getVisibility() == View.VISIBLE && TextUtils.isEmpty(edt_bill_title.getText().toString().trim())) {
                        showShortToast("请输入发票抬头");
                        return;
                    } else if (ll_tax_code.getVisibility() == View.VISIBLE && rb_company.isChecked() && TextUtils.isEmpty(edt_tax_code.getText().toString().trim())) {
                        showShortToast("请输入税号");
                        return;
                    }
                }
                // The 30-character remark limit is measured after trimming and applies to both
                // invoice types.
                if (edt_remarks.getText().toString().trim().length() > 30) {
                    showShortToast("备注信息不得多于30个字");
                    return;
                }
                if ($LinearLayout(R.id.ll_receiving_mode).getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(edt_emails.getText().toString().trim())) {
                        String regEx = "^[A-Za-z0-9\\u4e00-\\u9fa5_-]+@[a-zA-Z0-9\\u4e00-\\u9fa5_-]+(\\.[a-zA-Z0-9\\u4e00-\\u9fa5_-]+)+$";
                        boolean matches = Pattern.matches(regEx, edt_emails.getText().toString().trim());
                        if (!matches) {
                            showShortToast("邮箱格式不正确");
                            return;
                        }
                    }
                }
                // The invoice number must be 1 to 120 characters after trimming. It is checked
                // only in mode "0" and only when its row is visible, so electronic invoices and
                // mode "1" skip this check.
                if (kpOperate.equals("0")) {
                    if ($LinearLayout(R.id.ll_invoice_no).getVisibility() == View.VISIBLE) {//纸质发票需输入发票号码
                        if (TextUtils.isEmpty(edt_invoice_no.getText().toString().trim())) {
                            showShortToast("发票号码");
                            return;
                        }
                        if (edt_invoice_no.getText().toString().trim().length() > 120) {
                            showShortToast("发票号码不得多于120个字符");
                            return;
                        }
                    }
                }
                submitData();
                break;
            case R.id.ll_time:
                //选择开票时间
                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                        // The picker's month is zero-based, so 1 is added, and single digits are
                        // zero-padded; for example, month 2 and day 5 become "03" and "05".
                        String monthString = String.valueOf((month + 1));
                        if ((month + 1) < 10) {
                            monthString = "0" + monthString;
                        }
                        String dayOfMoth = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            dayOfMoth = "0" + dayOfMoth;
                        }
                        String time = year + "-" + monthString
                                + "-" + dayOfMoth;
                        // Stores the picked date so submitData sends it; a later mode change
                        // resets it to today.
                        invoiceDate = time;
                        $TextView(R.id.tv_time).setText(time);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }

    }
}
