/*
 * Shows a fee order passed in by the caller (a Room and a FeeOrder in the intent extras), lists
 * its fee lines and its first promotion, and commits the order to the server in one of three ways.
 * Pressing the total button fetches the pay channels into a bottom popup, and picking one commits
 * with that channel and then opens ChargeActivity. The share and QR entries set a flag and commit
 * at once; the commit response then either sends a mini-program card or shows a QR dialog whose
 * confirm button polls the payment state. Every request goes through a TextHandler with a request
 * code, and onTextSuccess switches on that code. The two flags, orderCost and the thumbnail bytes
 * are shared state between the click handlers, the response switch and the image callbacks.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.FeeOrder;
import com.quanotra.skxwy.entity.Fees;
import com.quanotra.skxwy.entity.OrderCost;
import com.quanotra.skxwy.entity.OrderDetails;
import com.quanotra.skxwy.entity.OrderProms;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.framework.dialog.WechatDialog;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.ListViewForScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.litepal.crud.DataSupport;

/**
 * 收费订单
 */
public class CostOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The fee list is fed by OrderAdapter and the promotion list by PromAdapter, both built in
     * intData.
     */
    private ListViewForScrollView lv_order_list, lv_prom_list;
    /**
     * Read from the "room" extra; it supplies the customer name, mobile and room name, which are
     * shown, forwarded to the charge screens and used for the phone call.
     */
    private Room room;
    /**
     * Read from the "order_details" extra; it is the source for both the displayed rows and the
     * commit payload built in postOrder.
     */
    private FeeOrder order;
    /**
     * Fees of every order detail flattened into one list in detail order, e.g. details with 2 and
     * 3 fees give 5 rows.
     */
    private List<Fees> mOrderList;
    /**
     * Holds at most one entry, the first promotion of the order, matching the single promId that
     * postOrder sends.
     */
    private List<OrderProms> promsList;
    private TextView tv_proms, tv_result_fee, tv_discount_fee;
    private Button btn_total;
    /**
     * Key of the chosen pay channel entry; it is sent as payType on commit and forwarded as
     * cost_type_code and pay_method.
     */
    private String payType;
    /**
     * The display label of the chosen channel, forwarded to ChargeActivity as cost_type.
     */
    private String chooseType;//缴费方式
    private static final int COMMIT_ORDER_BY_WEIXIN = 1;
    private static final int COMMIT_ORDER_BY_PAY = 2;
    private static final int COMMIT_ORDER_BY_MONEY = 3;
    /**
     * Request codes are handed to TextHandler and matched again in the onTextSuccess switch, so
     * each must stay distinct.
     */
    private static final int GET_PAY_METHOD_CODE = 4;
    private static final int COMMIT_ORDER_CODE = 5;//生成订单接口
    private static final int GET_PARAMS_CODE = 6;//获取是否小程序或者二维码支付开关

    private static final int ORDER_CHECK_PAY_CODE = 7;//验证支付
    /**
     * Kept as a field so the popup rows and onClick can dismiss it; showCostMethod replaces it on
     * each call.
     */
    private PopupWindow popupWindow;//支付方式
    /**
     * llShareWechat is shown or hidden once the params response arrives; clicks on llWechatShare
     * and llQrCode start a share or QR commit.
     */
    private LinearLayout llShareWechat, llWechatShare, llQrCode;
    /**
     * Server value from getParam; any value other than "0" shows the share row and creates the SDK
     * api object.
     */
    private String shareFlg; //是否查看二维码开关
    /**
     * Created only in the GET_PARAMS_CODE branch when shareFlg is not "0"; miniWeChat uses it.
     */
    private IWXAPI api;
    /**
     * JPEG thumbnail of the mini-program image, written in the Glide callback just before
     * miniWeChat reads it as thumbData.
     */
    private  byte[] bytes;

    /**
     * Result of the last successful commit; the QR dialog callbacks and the check-pay branch read
     * it later.
     */
    private OrderCost orderCost;
    /**
     * First row of the local LitePal table whose type column is "AppWyFeeReceive".
     */
    private AssestChoose mAssest;
    /**
     * Set in onClick just before postOrder; they choose the commit parameters and the branch taken
     * on the commit response, and are cleared on failure or when a branch consumes them.
     */
    private boolean isShareFlg, isQrCodeFlg;//是否选择微信分享或二维码
    /**
     * Always two decimals, no grouping, at least one integer digit, e.g. 1234.5 gives "1234.50"
     * and 0.5 gives "0.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the first row of the query result.
        mAssest = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class).get(0);
        // The layout must be set before initView looks up views, and initView must run before
        // intData because intData reads order and the list views it assigns.
        setContentView(R.layout.activity_cost_order);
        initView();
        intData();
    }

    /**
     * Builds the fee rows and the promotion section from order; the promotion block is hidden when
     * the order has no promotion.
     */
    private void intData() {
        mOrderList = new ArrayList<>();
        for (int i = 0; i < order.getOrderDetails().size(); i++) {
            mOrderList.addAll(order.getOrderDetails().get(i).getFees());
        }
        lv_order_list.setAdapter(new OrderAdapter());

        promsList = new ArrayList<>();
        // Only the first promotion is kept, the same one postOrder sends in useProms.
        if (order.getOrderProms() != null && order.getOrderProms().size() > 0) {
            promsList.add(order.getOrderProms().get(0));
        }
        // promsList was just created, so only the size decides whether the block is shown.
        if (promsList == null || promsList.size() == 0) {
            $LinearLayout(R.id.ll_proms).setVisibility(View.GONE);
        } else {
            $LinearLayout(R.id.ll_proms).setVisibility(View.VISIBLE);
            PromAdapter promAdapter = new PromAdapter();
            lv_prom_list.setAdapter(promAdapter);
        }
    }

    /**
     * Reads both extras, fills the header and customer fields, wires the click handlers and ends
     * with getParam, so the share row's visibility is decided later by the response.
     */
    private void initView() {
        room = (Room) getIntent().getExtras().getSerializable("room");
        order = (FeeOrder) getIntent().getExtras().getSerializable("order_details");

        ((TextView) findViewById(R.id.id_title_center)).setText("收费订单");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_name).setText(room.getCustName());//客户姓名
        $TextView(R.id.tv_mobile).setText(room.getMobile());//客户电话
        // Tapping the number asks for CALL_PHONE with request code 100; the call itself is placed
        // in onRequestPermissionsResult.
        $TextView(R.id.tv_mobile).setOnClickListener(view -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100));
        $TextView(R.id.tv_asset).setText(room.getRoomName());//所选房屋
        tv_proms = $TextView(R.id.tv_proms);
        btn_total = $Button(R.id.btn_total);
        btn_total.setOnClickListener(this);
        tv_result_fee = $TextView(R.id.tv_result_fee);
        // The amount string is parsed and reformatted, e.g. "88.5" is shown as "¥88.50".
        tv_result_fee.setText("¥" + decimalFormat.format(Double.parseDouble(order.getPayAmount())));
        tv_discount_fee = $TextView(R.id.tv_discount_fee);
        // The deduction is shown as the raw string, without formatting or currency sign.
        tv_discount_fee.setText(order.getDeduntionAmount());
        lv_order_list = (ListViewForScrollView) findViewById(R.id.lv_order_list);
        lv_prom_list = (ListViewForScrollView) findViewById(R.id.lv_prom_list);
        llShareWechat = $LinearLayout(R.id.ll_share_wechat);
        llWechatShare = $LinearLayout(R.id.ll_wechat_share);
        llQrCode = $LinearLayout(R.id.ll_qr_code);
        llWechatShare.setOnClickListener(this);
        llQrCode.setOnClickListener(this);
        getParam();
    }

    /**
     * 获取小程序开关
     */
    public void getParam(){
        // Sends the parameter code with the "xqId" extra; the answer arrives under GET_PARAMS_CODE
        // and decides whether the share row is visible.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam param =new JsonParam();
        param.put("paramCode","AR.PAY.SCAN.TYPE.XQ");
        param.put("xqId",getIntent().getStringExtra("xqId"));
        params.put("simpleArgs", param);
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/pub/getParamsValueByXq", params, new TextHandler(GET_PARAMS_CODE,this));
    }

    /**
     * 创建订单
     */
    public void postOrder() {
        // Builds the commit payload from order. orderAmount, deduntionAmount and payAmount are
        // copied unchanged, and custId comes from the "cust_id" extra. The answer arrives under
        // COMMIT_ORDER_CODE.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // QR and share both send shareFlg "1" and no payType; which of the two was meant is kept
        // only in the local flags for the response handling. The channel path sends payType
        // instead.
        if (isQrCodeFlg) {
            params.put("shareFlg", "1");
        } else if (isShareFlg) {
            params.put("shareFlg", "1");
        } else {
            params.put("payType", payType);
        }
        JsonParam value = new JsonParam();
        value.put("assetId", order.getAssetId());
        value.put("assetType", order.getAssetType());
        value.put("orderAmount", order.getOrderAmount());
        value.put("deduntionAmount", order.getDeduntionAmount());
        value.put("payAmount", order.getPayAmount());
        // All fees of all details are merged into a single detail object, e.g. details with fees
        // [a, b] and [c] become orderDetails [{fees: [a, b, c]}].
        JSONArray array = new JSONArray();
        JsonParam param = new JsonParam();
        JSONArray array2 = new JSONArray();
        for (int i = 0; i < order.getOrderDetails().size(); i++) {
            for (Fees fees : order.getOrderDetails().get(i).getFees()) {
                JsonParam param2 = new JsonParam();
                param2.put("dueId", fees.getDueId());
                param2.put("dueAmount", fees.getDueAmount());
                param2.put("dueName", fees.getDueName());
                array2.put(param2);
            }
        }
        param.put("fees", array2);
        array.put(param);
        value.put("orderDetails", array);
        List<String> proms = new ArrayList<>();
        if (order.getOrderProms() != null && order.getOrderProms().size() > 0) {
            proms.add(order.getOrderProms().get(0).getPromId());
        }
        // useProms is an empty list when the order has no promotion, otherwise it holds the first
        // promotion id.
        value.put("useProms", JsonList.toJsonList(proms));
        value.put("custId", getIntent().getStringExtra("cust_id"));
        params.put("orderValue", value);
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/work/fee/commitOrder", params, new TextHandler(COMMIT_ORDER_CODE, this));
    }

    /**
     * Clears both flags so a later channel commit is not handled as a share or QR response, and
     * shows the raw response body.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseBody, Throwable error) {
        super.onTextFailure(requestCode, headers, responseBody, error);
        isShareFlg = false;
        isQrCodeFlg = false;
        showShortToast(responseBody);
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // The progress dialog is dismissed for every request code before the response is parsed
        // with Gson into the type that code expects.
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_PARAMS_CODE:
                ResultEntity<String>  shareFlgEntity = gson.fromJson(responseString, new TypeToken<ResultEntity<String>>() {
                }.getType());
                shareFlg = shareFlgEntity.getResultEntity();
                // Any value other than "0" creates and registers the SDK api object and shows the
                // share row.
                if (!shareFlg.equals("0")){//二维码
                    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    llShareWechat.setVisibility(View.VISIBLE);
                }else{
                    llShareWechat.setVisibility(View.GONE);
                }
                break;
            case GET_PAY_METHOD_CODE:
                ResultList<Map<String, String>> resultList = gson.fromJson(responseString, new TypeToken<ResultList<Map<String, String>>>() {
                }.getType());

                // Result code 1 is success; -3 broadcasts ACTION_LINKLIST with tab "close" and
                // finishes; any other code shows the server message. The commit and check-pay
                // branches follow the same pattern.
                if (resultList.getResultCode() == 1) {
                    showCostMethod(resultList.getResultEntity());
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case COMMIT_ORDER_CODE:
                ResultList<OrderCost> orders = gson.fromJson(responseString, new TypeToken<ResultList<OrderCost>>() {
                }.getType());
                if (orders.getResultCode() == 1) {
                    // Stored in the field because the dialog callbacks and the later check-pay
                    // response read it after this method returns.
                    orderCost = orders.getResultEntity();
                    //二维码
                    if (isQrCodeFlg) {
                        isQrCodeFlg=false;
                        WechatDialog dialog = new WechatDialog(this, orderCost.getQrCodeUrl(),orderCost.getRemark(),"￥"+ orderCost.getFeePriceAmount());
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                        // The dialog width is set to four fifths of the display width after show,
                        // e.g. 1080 px gives 864 px.
                        WindowManager.LayoutParams m = dialog.getWindow().getAttributes();
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        m.width = width * 4 / 5;
                        dialog.getWindow().setAttributes(m);
                        // The dialog's share action takes the same image-then-send path as the
                        // share branch below.
                        dialog.setOnClickListener(() -> {
                            Glide.with(this)
                                    .asBitmap()
                                    .load(orderCost.getMiniProgram().getImage())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                            ByteArrayOutputStream output = new ByteArrayOutputStream();// 将存储图片的流更新到啊字节数组输出流
                                            resource.compress(Bitmap.CompressFormat.JPEG, 50, output);//将图片的硬解码数据更新到输出流
                                            bytes = output.toByteArray();
                                            miniWeChat(orderCost);
                                        }
                                    });
                        });
                        // The confirm action asks the server whether this order is paid, passing
                        // its order id; the answer arrives under ORDER_CHECK_PAY_CODE.
                        dialog.setOnSelectClickListener(() -> {
                            showProgressDialog("");
                            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                            params.put("tokenId", APPCache.user.getTokenId());
                            params.put("simpleParam", orderCost.getOrderId());
                            HttpClientUtils.newClient().post("https://www.app.example/rest/wy/work/fee/checkPay", params, new TextHandler(ORDER_CHECK_PAY_CODE, this));
                        });
                        return;
                    }
                    //微信分享
                    if (isShareFlg) {
                        isShareFlg=false;
                        Glide.with(this)
                                .asBitmap()
                                .load(orderCost.getMiniProgram().getImage())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                        ByteArrayOutputStream output = new ByteArrayOutputStream();// 将存储图片的流更新到啊字节数组输出流
                                        resource.compress(Bitmap.CompressFormat.JPEG, 50, output);//将图片的硬解码数据更新到输出流
                                        bytes = output.toByteArray();
                                        miniWeChat(orderCost);
                                    }
                                });
                    } else {
                        // The channel path hands the order to ChargeActivity with request code 33;
                        // onActivityResult closes this screen when that screen returns RESULT_OK.
                        Intent intent = new Intent(CostOrderActivity.this, ChargeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_cost", orderCost);
                        intent.putExtras(bundle);
                        intent.putExtra("cost_type", chooseType);
                        intent.putExtra("cost_type_code", payType);
                        intent.putExtra("CustName", room.getCustName());
                        intent.putExtra("XqId", getIntent().getStringExtra("xqId"));
                        startActivityForResult(intent, 33);
                    }
                } else if (-3 == orders.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(orders.getResultMsg());
                }
                break;
           case ORDER_CHECK_PAY_CODE:
                ResultList<String> payConfirm = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {}.getType());
                // otherMsg "1" means the order is fully paid and opens the result screen; any
                // other value only reports that payment has not arrived, so the operator can
                // confirm again later.
                if (payConfirm.getResultCode() == 1) {
                    if ("1".equals(payConfirm.getOtherMsg())) {
                        //缴费全部完成
                        Intent intent = new Intent(CostOrderActivity.this, ChargeResultActivity.class);
                        Bundle bundle = new Bundle();
                        // Carries the paid OrderCost under the key "order_cost", as ChargeResultActivity reads it.
                        bundle.putSerializable("order_cost", orderCost);
                        intent.putExtra("pay_method", payType);
                        // The CustName extra is always set on the result intent: the room's
                        // customer, as passed to ChargeActivity, or an empty string.
                        if (!TextUtils.isEmpty(room.getCustName())){
                            intent.putExtra("CustName", room.getCustName());
                        }else {
                            intent.putExtra("CustName","");
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Returning RESULT_OK here matches the result passed up after
                        // ChargeActivity, so the caller sees the same outcome on both paths.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showShortToast("暂未付款");
                    }
                } else if (-3 == payConfirm.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(payConfirm.getResultMsg());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; RESULT_OK is passed up to the caller and this screen
        // closes, while any other result leaves the order open for another try.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /* 获取支付方式选择*/
    public void getPayMethod() {
        // Sends the "xqId" extra; a response with result code 1 is a map from channel key to
        // display name, which goes to showCostMethod.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam value = new JsonParam();
        value.put("xqId", getIntent().getStringExtra("xqId"));
        params.put("simpleArgs", value);
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/work/fee/getPayChannel", params, new TextHandler(GET_PAY_METHOD_CODE, this));
    }

    @Override
    public void onClick(View view) {
        // The total button only fetches channels, and the commit happens when a channel row is
        // picked. The share and QR entries set their flag first because postOrder and the response
        // read it.
        switch (view.getId()) {
            case R.id.btn_total://提交订单
                getPayMethod();
                break;
            case R.id.id_title_left://退出
                finish();
                break;
            case R.id.ll_wechat_share://微信小程序分享
                isShareFlg = true;
                postOrder();
                break;
            case R.id.ll_qr_code:// 二维码
                isQrCodeFlg = true;
                postOrder();
                break;
            // These ids, when routed here, only close the channel popup.
            case R.id.ll_cost_by_wechat:
            case R.id.ll_cost_by_pay:
            case R.id.ll_cost_by_money:
            case R.id.iv_delete:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one row per map entry; picking a row closes the popup, stores the key in payType
     * and the label in chooseType, then commits. The popup sits at the bottom of the screen while
     * the window is dimmed.
     */
    private void showCostMethod(Map<String, String> payMethod) {
        final View view = View.inflate(this, R.layout.dialog_cost_fee_method, null);
        $ImageView(view, R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        LinearLayout ll_pay_method_list = $LinearLayout(view, R.id.ll_pay_method_list);
        for (final String key : payMethod.keySet()) {
            View item_view = View.inflate(this, R.layout.item_pay_method_choose, null);
            ((TextView) item_view.findViewById(R.id.tv_pay_method)).setText(payMethod.get(key));
            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // Both fields must be set before postOrder, which reads payType, and before
                    // the commit response forwards them.
                    payType = key;
                    chooseType = payMethod.get(key);
                    postOrder();
                }
            });
            ll_pay_method_list.addView(item_view);
        }

        // Focusable and outside-touchable with a transparent background, so the back key or a
        // touch outside the popup can close it.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation($RelativeLayout(R.id.rl_cost_order),
                Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to alpha 0.7 while the popup is open; the dismiss listener
        // restores it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 100 with the first permission granted; it then dials the
        // room's mobile directly, and a denial does nothing.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + room.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * Shows one row per flattened fee with its name and amount, e.g. a due amount of "120" shows
     * "¥120.00".
     */
    class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Fees getItem(int i) {
            return mOrderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OrderHodlerView orderHodlerView = null;
            // A new row builds its holder and stores it as the tag; a recycled row takes its
            // holder back from the tag instead of searching for its views again.
            if (view == null) {
                orderHodlerView = new OrderHodlerView();
                view = View.inflate(CostOrderActivity.this, R.layout.item_fee_order_list, null);
                orderHodlerView.order_name = (TextView) view.findViewById(R.id.order_name);
                orderHodlerView.order_money = (TextView) view.findViewById(R.id.order_money);
                view.setTag(orderHodlerView);
            } else {
                orderHodlerView = (OrderHodlerView) view.getTag();
            }
            Fees fees = getItem(i);
            orderHodlerView.order_name.setText(fees.getDueName());
            orderHodlerView.order_money.setText("¥" + decimalFormat.format(Double.parseDouble(fees.getDueAmount())));
            return view;
        }
    }

    /**
     * Shows each promotion's title; with promsList as built in intData it has at most one row.
     */
    class PromAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return promsList.size();
        }

        @Override
        public OrderProms getItem(int i) {
            return promsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PromHolder promHolder = null;
            if (view == null) {
                promHolder = new PromHolder();
                view = View.inflate(CostOrderActivity.this, R.layout.item_prom_fee, null);
                promHolder.prom_name = (TextView) view.findViewById(R.id.prom_name);
                view.setTag(promHolder);
            } else {
                promHolder = (PromHolder) view.getTag();
            }
            OrderProms prom = getItem(i);
            promHolder.prom_name.setText(prom.getPromTitle());
            return view;
        }
    }

    /**
     * Holds a fee row's name and amount views so recycled rows can be refilled.
     */
    class OrderHodlerView {
        private TextView order_name;
        private TextView order_money;
    }

    /**
     * Holds a promotion row's title view for reuse.
     */
    class PromHolder {
        private TextView prom_name;
    }

    /**
     * Appends the current milliseconds to the type, e.g. "miniProgram" plus the millisecond count;
     * a null type gives only the milliseconds.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 打开微信小程序
     *
     * @param cost 订单信息
     */
    private void miniWeChat(OrderCost cost) {
        // Without the client installed it only shows a toast. Otherwise it builds a mini-program
        // card, using the scheme URL as the webpage fallback and bytes as the cover, and sends it
        // to a chat.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(CostOrderActivity.this, "您还未安装微信客户端");
            return;
        } else {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            //兼容低版本的网页链接
            miniProgramObj.webpageUrl = cost.getSchemeUrl();

            // Maps the server's type string to the SDK's int: "trial" gives 2, "develop" gives 1,
            // "release" gives 0; any other string leaves the field unchanged.
            if (cost.getMiniProgram().getMiniprogramType().equals("trial")) {
                miniProgramObj.miniprogramType = 2;// 正式版:0，测试版:1，体验版:2
            } else if (cost.getMiniProgram().getMiniprogramType().equals("develop")) {
                miniProgramObj.miniprogramType = 1;// 正式版:0，测试版:1，体验版:2
            } else if (cost.getMiniProgram().getMiniprogramType().equals("release")) {
                miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            }
            miniProgramObj.userName = cost.getMiniProgram().getUserName();     // 小程序原始id
            miniProgramObj.path = cost.getMiniProgram().getPath();            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = cost.getMiniProgram().getTitle();                    // 小程序消息title
            msg.description = cost.getMiniProgram().getDescription();               // 小程序消息desc
            msg.thumbData = bytes;  // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond suffix gives each request its own transaction tag.
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
            api.sendReq(req); //将请求发生给微信
        }
    }
}
