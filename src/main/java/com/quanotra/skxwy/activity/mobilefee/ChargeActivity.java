/*
 * Runs the collection screen for one fee order. It is opened with an OrderCost and a payment code,
 * and shows either a QR image for the weixin, alipay and huaxia channels or a cash confirmation
 * with optional whole-unit rounding. Click handlers and the polling handler send POST requests
 * whose replies all come back through onTextSuccess, told apart by the four request codes. A paid
 * reply opens ChargeResultActivity, result code -3 broadcasts a close message and finishes, and
 * any other code shows the server message. mCostCode, payType, payTypeCode and recType are shared
 * state: the popup, the rounding links and server replies change them, and later requests and
 * refresh read them.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.OrderCost;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to each TextHandler and returned as the flag in onTextSuccess; they
     * must stay distinct because that switch is the only thing routing a reply to its handling.
     */
    private static final int CASH_PAY_CODE = 1;
    private static final int ORDER_PAY_CODE = 2;
    private static final int ORDER_CHECK_PAY_CODE = 3;
    private static final int GET_PAY_METHOD_CODE = 4;

    private TextView id_title_center;
    /**
     * Current order; every request takes its orderId from here, and an unpaid orderPay reply
     * replaces it with the entity the server returns.
     */
    private OrderCost mCostCode;
    private EditText et_fee_remark;
    private PopupWindow popupWindow;
    /**
     * Label shown in the titles and passed to the result screen as pay_method; a popup choice
     * overwrites it together with payTypeCode.
     */
    private String payType;
    private String payTypeCode;
    private String chooseType;
    private TextView tv_original_price, tv_not_count_small;
    //1.normal:正常收费，不抹零 2.up:向上抹零 3.down:向下抹零
    private String recType = "normal";//现金支付时使用

    /**
     * Polling loop: each message re-posts orderPay when payTypeCode holds a QR code at that moment,
     * then schedules the next run 55 s later. It only stops when onDestroy clears the queue.
     */
    private Handler mHandler = new Handler() {
        // The test reads payTypeCode on every tick, so picking a non-QR method in the popup stops
        // the orderPay calls while the loop itself keeps re-arming.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (payTypeCode.equals("weixin") || payTypeCode.equals("alipay") || payTypeCode.equals("huaxia")) {
                postOrder(payTypeCode);
            }
            // 55 * 1000 = 55000 ms between ticks; re-posting here is what makes the loop repeat.
            mHandler.sendEmptyMessageDelayed(0, 55 * 1000);
        }
    };
    private String CustName;
    /**
     * Keys are the channel codes sent to the server as payType; values are the labels shown in the
     * popup rows and used as payType.
     */
    private Map<String, String> mPayMethod;//保存获取到的收款方式信息
    /**
     * Set once in initView from the launch amount; refresh shows this value, not the amount of a
     * replaced mCostCode.
     */
    private String originalFee = "0.0";//原始收费金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticvity_receive_fee);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, which is the only thing that ends the
        // polling loop; without it orderPay would keep being posted after the screen closes.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        // Requires extras holding a serialized OrderCost under order_cost; getExtras() returns
        // null when the intent carries no extras, and the cast then fails with a
        // NullPointerException.
        mCostCode = (OrderCost) getIntent().getExtras().getSerializable("order_cost");

        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("收费");
        ImageButton btn_center = (ImageButton) findViewById(R.id.btn_title_left);
        btn_center.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_change_pay).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        $TextView(R.id.tv_selector_pay).setOnClickListener(this);
        $TextView(R.id.tv_receive_money).setText("￥" + mCostCode.getFeePriceAmount());
        et_fee_remark = $EditText(R.id.et_fee_remark);

        payType = getIntent().getStringExtra("cost_type");//页面显示文字用
        payTypeCode = getIntent().getStringExtra("cost_type_code");//缴费方式的值(用于传给后台)

        // payTypeCode must be non-null here. These three codes are the QR channels, and the same
        // test appears in refresh, choosePayMethod and the polling handler, so keep them in step.
        if (payTypeCode.equals("weixin") || payTypeCode.equals("alipay") || payTypeCode.equals("huaxia")) {
            // Takes the label from the cost_type extra again, so it matches payType as it was just
            // read.
            id_title_center.setText(getIntent().getStringExtra("cost_type") + "收费");
            $TextView(R.id.tv_title).setText(mCostCode.getRemark());
            ImageLoader.getInstance().displayImage(mCostCode.getQrCodeUrl(),
                    $ImageView(R.id.iv_code));
            $ImageView(R.id.iv_code).setVisibility(View.VISIBLE);
            $Button(R.id.btn_cash_ok).setVisibility(View.GONE);
            et_fee_remark.setVisibility(View.GONE);
            $TextView(R.id.tv_selector_pay).setVisibility(View.VISIBLE);
        } else {
            $TextView(R.id.tv_title).setText("确认" + payType + "收款金额");
            id_title_center.setText(payType + "收费");
            $ImageView(R.id.iv_code).setVisibility(View.GONE);
            $Button(R.id.btn_cash_ok).setVisibility(View.VISIBLE);
            et_fee_remark.setVisibility(View.VISIBLE);
            $TextView(R.id.tv_selector_pay).setVisibility(View.GONE);
            $Button(R.id.btn_cash_ok).setOnClickListener(this);
        }

        // Polling starts in both branches; in cash mode each tick only re-arms the next one until
        // a QR code is chosen.
        mHandler.sendEmptyMessageDelayed(0, 55 * 1000);

        tv_original_price = $TextView(R.id.tv_original_price);
        tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
        // Captured before any rounding so that refresh can restore the unrounded figure.
        originalFee = mCostCode.getFeePriceAmount();
        $TextView(R.id.tv_original_price).setText("￥" + mCostCode.getFeePriceAmount());
        // The cancel-rounding link, hidden until a rounding option is picked.
        tv_not_count_small = $TextView(R.id.tv_cancel_not_count_small);
        tv_not_count_small.setOnClickListener(this);
        $TextView(R.id.tv_not_count_small_up).setOnClickListener(this);
        $TextView(R.id.tv_not_count_small_download).setOnClickListener(this);
    }

    /**
     * 从选择收账方式回来后刷新数据
     */
    public void refresh() {
        // Resets the rounding display (original price and cancel link). On the cash branch recType
        // returns to normal and the rounding options row is shown again; on the QR branch the row
        // is hidden.
        if (mCostCode != null) {
            // Hiding these undoes what cancleVisibility showed, so a rounding choice is visually
            // dropped on every refresh.
            $TextView(R.id.tv_original_price).setVisibility(View.GONE);
            $TextView(R.id.tv_cancel_not_count_small).setVisibility(View.GONE);
            id_title_center.setText(payType + "收费");
            if (payTypeCode.equals("weixin") || payTypeCode.equals("alipay") || payTypeCode.equals(
                    "huaxia")) {
                $TextView(R.id.tv_title).setText(mCostCode.getRemark());
                // Shows originalFee, so any rounded figure on screen is replaced by the launch
                // amount.
                $TextView(R.id.tv_receive_money).setText("¥" + originalFee);
                ImageLoader.getInstance().displayImage(mCostCode.getQrCodeUrl(),
                        $ImageView(R.id.iv_code));
                $ImageView(R.id.iv_code).setVisibility(View.VISIBLE);
                $Button(R.id.btn_cash_ok).setVisibility(View.GONE);
                et_fee_remark.setVisibility(View.GONE);
                $TextView(R.id.tv_selector_pay).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_not_count_small).setVisibility(View.GONE);
            } else {
                $TextView(R.id.tv_title).setText("确认" + payType + "收款金额");
                $TextView(R.id.tv_receive_money).setText("¥" + originalFee);
                // Reset because cashPay sends recType; without it a rounding choice made before
                // switching methods would still be submitted.
                recType = "normal";
                $LinearLayout(R.id.ll_not_count_small).setVisibility(View.VISIBLE);
                $ImageView(R.id.iv_code).setVisibility(View.GONE);
                $Button(R.id.btn_cash_ok).setVisibility(View.VISIBLE);
                et_fee_remark.setVisibility(View.VISIBLE);
                $TextView(R.id.tv_selector_pay).setVisibility(View.GONE);
                $Button(R.id.btn_cash_ok).setOnClickListener(this);
            }
        }
    }

    /*
     * 现金收费先请求
     */
    public void cashPay() {
        // The server receives only recType, never the rounded figure on screen, so the up or down
        // rounding is applied from that flag alone.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam json = new JsonParam();
        json.put("orderId", mCostCode.getOrderId());
        json.put("recType", recType);
        json.put("payType", payTypeCode);
        // The remark is sent only when it is non-blank after trimming; an all-space remark is left
        // out of the request.
        if (!TextUtils.isEmpty(et_fee_remark.getText().toString().trim())) {
            json.put("remark", et_fee_remark.getText().toString().trim());
        }
        params.put("simpleArgs", json);

        HttpClientUtils.newClient()
                .post("https://www.feeservice.example/rest/wy/work/fee/orderCashPay", params,
                        new TextHandler(CASH_PAY_CODE, this));
    }

    /*
     * 查询当前订单是否支付成功
     */
    public void checkPay() {
        // Sends the bare order id as simpleParam rather than a JSON object; the reply is handled
        // under ORDER_CHECK_PAY_CODE.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", mCostCode.getOrderId());
        HttpClientUtils.newClient()
                .post("https://www.feeservice.example/rest/wy/work/fee/checkPay", params,
                        new TextHandler(ORDER_CHECK_PAY_CODE, this));
    }

    @Override
    public void onTextSuccess(int flag, Header[] headers, String text) {
        super.onTextSuccess(flag, headers, text);
        // Runs for every reply, including orderPay replies whose requests never showed a dialog.
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (flag) {
            case CASH_PAY_CODE:
                // A wildcard entity type is enough here because only the result code and message
                // are read.
                ResultList<?> returnBase = gson.fromJson(text, new TypeToken<ResultList<?>>() {
                }.getType());
                //如果code=1：收款成功
                if (returnBase.getResultCode() == 1) {
                    Intent intent = new Intent(this, ChargeResultActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("order_cost", mCostCode);
                    // Passes the amount exactly as displayed, currency sign and any rounding
                    // included; only this cash path sets cost_money, so after a QR payment the
                    // result screen falls back to the order amount.
                    intent.putExtra("cost_money", $TextView(R.id.tv_receive_money).getText().toString());
                    intent.putExtra("pay_method", payType);
                    // A missing or empty CustName extra is forwarded as an empty string, so the
                    // result screen always receives the key.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("CustName"))) {
                        intent.putExtra("CustName", getIntent().getStringExtra("CustName"));
                    } else {
                        intent.putExtra("CustName", "");
                    }
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    // The result is set before finish so the launching screen receives RESULT_OK
                    // once this screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == returnBase.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(returnBase.getResultMsg());
                }
                break;
            case ORDER_PAY_CODE:
                ResultList<OrderCost> codeBase = gson.fromJson(text,
                        new TypeToken<ResultList<OrderCost>>() {
                        }.getType());
                if (codeBase.getResultCode() == 1) {
                    // An otherMsg of "1" counts as paid; any other value, null included, falls to
                    // the unpaid branch.
                    if ("1".equals(codeBase.getOtherMsg())) {
                        Intent intent = new Intent(this, ChargeResultActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("order_cost", mCostCode);
                        intent.putExtra("pay_method", payType);
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("CustName"))) {
                            intent.putExtra("CustName", getIntent().getStringExtra("CustName"));
                        } else {
                            intent.putExtra("CustName", "");
                        }
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        //未支付成功，用返回的订单信息刷新页面
                        mCostCode = codeBase.getResultEntity();
                        refresh();
                    }
                } else if (-3 == codeBase.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(codeBase.getResultMsg());
                }
                break;
            case ORDER_CHECK_PAY_CODE:
                ResultList<?> checkBase = gson.fromJson(text, new TypeToken<ResultList<?>>() {
                }.getType());

                if (checkBase.getResultCode() == 1) {
                    // Same paid test as for orderPay, but an unpaid check only shows a toast and
                    // leaves mCostCode as it is.
                    if ("1".equals(checkBase.getOtherMsg())) {
                        Intent intent = new Intent(this, ChargeResultActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("order_cost", mCostCode);
                        intent.putExtra("pay_method", payType);
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("CustName"))) {
                            intent.putExtra("CustName", getIntent().getStringExtra("CustName"));
                        } else {
                            intent.putExtra("CustName", "");
                        }
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showShortToast("暂未付款");
                    }
                } else if (-3 == checkBase.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(checkBase.getResultMsg());
                }
                break;
            case GET_PAY_METHOD_CODE:
                ResultList<Map<String, String>> orderBack = gson.fromJson(text,
                        new TypeToken<ResultList<Map<String, String>>>() {
                        }.getType());
                if (orderBack.getResultCode() == 1) {
                    //弹出选择支付方式对话框
                    mPayMethod = orderBack.getResultEntity();
                    choosePayMethod(mPayMethod);
                } else if (-3 == orderBack.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(orderBack.getResultMsg());
                }
                break;
        }

    }

    /**
     * Builds one popup row per map entry in the map's iteration order. A row click dismisses the
     * popup and sets payType and payTypeCode; a QR code then posts orderPay, and the screen
     * redraws only when that reply comes back unpaid, while any other code redraws at once through
     * refresh. The activity window is dimmed to alpha 0.7 while the popup is open.
     */
    private void choosePayMethod(Map<String, String> payMethod) {
        View viewPhoto = View.inflate(this, R.layout.dialog_cost_fee_method, null);
        LinearLayout ll_pay_method_list = $LinearLayout(viewPhoto, R.id.ll_pay_method_list);//获取收款方式的容器
        $ImageView(viewPhoto, R.id.iv_delete).setOnClickListener(this);//关闭按钮

        for (final String key : payMethod.keySet()) {//遍历map
            View itemView = View.inflate(this, R.layout.item_pay_method_choose, null);//不同收款方式的字样
            ((TextView) itemView.findViewById(R.id.tv_pay_method)).setText(payMethod.get(key));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    payType = payMethod.get(key);
                    payTypeCode = key;//获取当前所选的收款方式类型(微信，支付宝等)
                    if (payTypeCode.equals("weixin") || payTypeCode.equals("alipay") || payTypeCode.equals("huaxia")) {
                        // key equals payTypeCode at this point, so the request and the later
                        // polling ticks send the same code.
                        postOrder(key);
                    } else {
                        //非移动支付方式，不调取支付
                        refresh();
                    }
                }
            });
            ll_pay_method_list.addView(itemView);
        }

        // The last constructor argument makes the popup focusable, so it takes key and touch input
        // ahead of the activity.
        popupWindow = new PopupWindow(viewPhoto, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that, together with outside touchability, a touch
        // outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.showAtLocation($LinearLayout(R.id.ll_pay_activity), Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // Every dismiss path (row click, close icon, outside touch) runs this listener, which
        // undoes the 0.7 dimming.
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getWindow().getAttributes();
            lp1.alpha = 1f;
            getWindow().setAttributes(lp1);
        });
    }

    /**
     * 根据支付方式不同请求不同的服务(微信支付，支付宝支付等)
     *
     * @param type 选择的支付方式请求参数
     */
    private void postOrder(String type) {
        // Shows no progress dialog because the poller calls it every 55 s as well as the user; the
        // reply is handled under ORDER_PAY_CODE.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam json = new JsonParam();
        json.put("orderId", mCostCode.getOrderId());
        // Sends the argument rather than the payTypeCode field; every caller passes the code it
        // has just chosen or the current field value.
        json.put("payType", type);
        params.put("simpleArgs", json);
        HttpClientUtils.newClient()
                .post("https://www.feeservice.example/rest/wy/work/fee/orderPay", params,
                        new TextHandler(ORDER_PAY_CODE, this));
    }

    /**
     * 隐藏抹零选项，显示原价和取消抹零按钮
     */
    public void cancleVisibility() {
        // Swaps the rounding options for the struck-through original price and the cancel link;
        // the two rounding handlers call it before setting the new amount.
        $LinearLayout(R.id.ll_not_count_small).setVisibility(View.GONE);
        $TextView(R.id.tv_original_price).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_cancel_not_count_small).setVisibility(View.VISIBLE);
    }


    /**
     * 获取支付方式
     */
    public void getPayMethod() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam json = new JsonParam();
        json.put("orderId", mCostCode.getOrderId());
        // The XqId extra is sent as-is; when the launching intent lacks it, the value is null.
        json.put("xqId", getIntent().getStringExtra("XqId"));
        params.put("simpleArgs", json);
        HttpClientUtils.newClient()
                .post("https://www.feeservice.example/rest/wy/work/fee/getPayChannel", params,
                        new TextHandler(GET_PAY_METHOD_CODE, this));
    }

    /**
     * Either choice only closes the dialog; "yes" also finishes with RESULT_OK, the same result a
     * completed charge sets.
     */
    public void showCancelMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否取消收款？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true so the back key never closes the screen directly; leaving goes through the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelMessage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left://取消收费，与返回键作用一样
                showCancelMessage();
                break;
            case R.id.id_title_ringht://获取并选择收款方式
                getPayMethod();
                break;
            case R.id.tv_selector_pay://查询是否已支付
                checkPay();
                break;
            case R.id.btn_cash_ok://此处将结果提交后台
                cashPay();
                break;
            case R.id.ll_cost_by_wechat://微信支付
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                payType = "微信";
                postOrder("weixin");
                break;
            case R.id.ll_cost_by_pay://支付宝支付
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                payType = "支付宝";
                postOrder("alipay");
                break;
            case R.id.ll_cost_by_money://现金收款
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                payType = "现金";
                refresh();
                break;
            case R.id.iv_delete:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Restores the current mCostCode amount and hides the price and link; the rounding row
            // stays hidden until the next refresh.
            case R.id.tv_cancel_not_count_small://取消抹零功能
                recType = "normal";
                $TextView(R.id.tv_receive_money).setText("￥" + mCostCode.getFeePriceAmount());
                $TextView(R.id.tv_original_price).setVisibility(View.GONE);
                $TextView(R.id.tv_cancel_not_count_small).setVisibility(View.GONE);
                break;
            case R.id.tv_not_count_small_download://抹零向下
                recType = "down";
                cancleVisibility();
                // Throws NumberFormatException when the amount is not numeric. Example: 12.35 % 1
                // gives about 0.35, 12.35 - 0.35 gives 12.0, and the int cast shows 12. For -3.5
                // the remainder is -0.5, giving -3, so negative amounts move toward zero.
                Double doubleDown = Double.parseDouble(mCostCode.getFeePriceAmount());
                int downa = (int) (doubleDown - doubleDown % 1);
                $TextView(R.id.tv_receive_money).setText("￥" + downa);
                $TextView(R.id.tv_cancel_not_count_small).setTextColor(Color.parseColor("#F8B80A"));
                $TextView(R.id.tv_cancel_not_count_small).setText("取消向下抹零");
                break;
            case R.id.tv_not_count_small_up://抹零向上
                recType = "up";
                cancleVisibility();
                Double doubleUp = Double.parseDouble(mCostCode.getFeePriceAmount());
                // Truncates first, then adds one when a fraction remains. Example: 12.35 becomes
                // 12 and then 13, while 12.00 has no remainder and stays 12. For -3.5 the
                // remainder -0.5 is not positive, so the result is -3.
                int upVale = (int) (doubleUp - doubleUp % 1);
                if ((doubleUp % 1) > 0)
                    upVale += 1;
                $TextView(R.id.tv_receive_money).setText("￥" + upVale);
                $TextView(R.id.tv_cancel_not_count_small).setTextColor(Color.parseColor("#FFA782"));
                $TextView(R.id.tv_cancel_not_count_small).setText("取消向上抹零");
                break;
        }
    }
}
