/*
 * Shows the details of one paid fee order and lets the user ask for an invoice for it. initView
 * reads the order id and customer name from the launching intent. getData then posts the id with
 * the cached user's token, and the reply reaches onTextSuccess under GET_ORDER_INFO_CODE. That
 * branch fills the header views, hands the fee items to MyAdapter through feeInfoList and sets up
 * the invoice area from the invoice status. The QR option calls getQrCode, whose reply under
 * GET_QR_CODE is shown as an image in a dialog, and a RESULT_OK return from DrawBillActivity with
 * request code 99 runs getData again.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.account.DrawBillActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.OrderBaseInfo;
import com.quanotra.skxwy.entity.OrderFeeInfo;
import com.quanotra.skxwy.entity.OrderInfo;
import com.quanotra.skxwy.entity.OrderPayInfo;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.List;

public class CostOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags given to each TextHandler; onTextSuccess switches on them to tell the order-info reply
     * from the QR-code reply, so the two values must differ.
     */
    private static final int GET_ORDER_INFO_CODE = 0x01;
    private static final int GET_QR_CODE = 0x02;

    private ListView lv_fee_list;
    private TextView tv_name;
    private TextView tv_total;
    private TextView tv_proms;
    private TextView tv_fact_pay;
    private TextView tv_asset;
    private TextView tv_order_code;
    private TextView tv_pay_time;
    private TextView tv_pay_method;
    private TextView tv_order_create_time;

    /**
     * Formats fee item amounts with at least one integer digit and exactly two decimals, e.g. 12.5
     * becomes 12.50 and .567 becomes 0.57.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###0.00");
    /**
     * Set from the "order_id" extra in initView, sent as simpleParam by getData, and shown as the
     * order code.
     */
    private String orderId;
    private String qrCode;
    private String custName;
    /**
     * Replaced on every order-info reply; MyAdapter reads this field directly, so it must be set
     * before the adapter is attached.
     */
    private List<OrderFeeInfo> feeInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_order_details);
        // initView must run first because it sets orderId, which getData sends.
        initView();
        getData();
    }

    /**
     * 网络请求
     */
    private void getData() {
        // The dialog is dismissed at the top of onTextSuccess; the tag GET_ORDER_INFO_CODE routes
        // the reply to the order-info branch there.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", orderId);
        HttpClientUtils.newClient().post("https://www.fee-service.example/rest/wy/work/fee/getOrderInfo", params, new TextHandler(GET_ORDER_INFO_CODE, this));
    }

    /**
     * 生成电子发票获取二维码
     */
    private void getQrCode(String recId) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The record id comes from the order's pay info; the reply is routed to the GET_QR_CODE
        // branch.
        params.put("simpleParam", recId);
        HttpClientUtils.newClient().post("https://www.fee-service.example/rest/wy/work/fee/invoiceKpQrCode", params, new TextHandler(GET_QR_CODE, this));
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String response) {
        super.onTextSuccess(tag, headers, response);
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (tag) {
            case GET_ORDER_INFO_CODE:
                // Parsed with an OrderInfo type argument, so getResultEntity returns an OrderInfo,
                // which is why the cast below holds.
                ResultEntity resultEntity = gson.fromJson(response, new TypeToken<ResultEntity<OrderInfo>>() {
                }.getType());
                if (resultEntity.getResultCode() == 1) {
                    OrderInfo orderInfo = (OrderInfo) resultEntity.getResultEntity();
                    final OrderBaseInfo baseInfo = orderInfo.getBaseInfo();
                    tv_name.setText(baseInfo.getOrderXq());
                    tv_asset.setText(baseInfo.getOrderAddress());
                    this.feeInfoList = orderInfo.getFeeInfo();
                    // A new adapter is made on each reply, so a reload after drawing an invoice
                    // shows the fresh fee list.
                    MyAdapter orderListAdapter = new MyAdapter();
                    lv_fee_list.setAdapter(orderListAdapter);

                    final OrderPayInfo payInfo = orderInfo.getPayInfo();
                    // These totals are shown as the server sends them; only the fee item rows go
                    // through decimalFormat.
                    tv_total.setText("￥" + payInfo.getOrderAmount());
                    tv_proms.setText("-￥" + payInfo.getPromAmount());
                    tv_fact_pay.setText("￥" + payInfo.getPayAmount());
                    tv_pay_method.setText(payInfo.getPayChannel());
                    // The order code shown is the id from the launching intent, not a field of the
                    // reply.
                    tv_order_code.setText(orderId);
                    tv_order_create_time.setText(baseInfo.getOrderTime());
                    tv_pay_time.setText(payInfo.getPayTime());
                    // Four status strings are handled. Only NoMakeOut shows the invoice actions;
                    // the others hide ll_invoice and show a label ("not supported", "issuing",
                    // "issued"). Any other status leaves those views as they were.
                    if (payInfo.getInvoiceStatus().equals("NoSupport")) {
                        $TextView(R.id.tv_invoice_status).setText("不支持");
                        $LinearLayout(R.id.ll_invoice).setVisibility(View.GONE);
                    } else if (payInfo.getInvoiceStatus().equals("NoMakeOut")) {
                        $TextView(R.id.tv_invoice_status).setText("");
                        $LinearLayout(R.id.ll_invoice).setVisibility(View.VISIBLE);
                        // payInfo and baseInfo are final so these listeners can capture them; each
                        // listener uses the values of the reply that set it, and a later reply
                        // replaces it.
                        $TextView(R.id.tv_invoice_qr_code).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getQrCode(payInfo.getRecId());
                            }
                        });
                        $TextView(R.id.tv_elec_invoice).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CostOrderDetailsActivity.this, DrawBillActivity.class);
                                intent.putExtra("recId", payInfo.getRecId());
                                intent.putExtra("invoiceTypeReal", "Elec");
                                intent.putExtra("custName", custName);
                                // totalFee is sent as a Double parsed from the pay amount string,
                                // e.g. "88.00" becomes 88.0.
                                intent.putExtra("totalFee", Double.valueOf(payInfo.getPayAmount()));
                                // Request code 99 is matched in onActivityResult to reload the
                                // order once an invoice is drawn.
                                startActivityForResult(intent, 99);
                            }
                        });
                        $TextView(R.id.tv_paper_invoice).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CostOrderDetailsActivity.this, DrawBillActivity.class);
                                intent.putExtra("recId", payInfo.getRecId());
                                intent.putExtra("invoiceTypeReal", "Paper");
                                intent.putExtra("custName", custName);
                                intent.putExtra("totalFee", Double.valueOf(payInfo.getPayAmount()));
                                // Only the paper path also passes isPaperKpFlg from the base info.
                                intent.putExtra("isPaperKpFlg", baseInfo.getIsPaperKpFlg());
                                startActivityForResult(intent, 99);
                            }
                        });
                    } else if (payInfo.getInvoiceStatus().equals("MakeOuting")) {
                        $TextView(R.id.tv_invoice_status).setText("开票中");
                        $LinearLayout(R.id.ll_invoice).setVisibility(View.GONE);
                    } else if (payInfo.getInvoiceStatus().equals("MakeOuted")) {
                        $TextView(R.id.tv_invoice_status).setText("已开票");
                        $LinearLayout(R.id.ll_invoice).setVisibility(View.GONE);
                    }
                } else {
                    // A result code of -3 broadcasts ACTION_LINKLIST with tab=close and closes
                    // this screen; any other failure code only shows the server message.
                    if (-3 == resultEntity.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(resultEntity.getResultMsg());
                    }
                }
                break;
            case GET_QR_CODE:
                ResultEntity<String> entity = gson.fromJson(response, new TypeToken<ResultEntity<String>>() {
                }.getType());
                if (entity.getResultCode() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CostOrderDetailsActivity.this);
                    // The reply's entity string is given to ImageLoader as the image URI for the
                    // dialog's ImageView.
                    View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_qr_code, null, false);
                    builder.setView(view);
                    ImageView iv_qr_code = (ImageView) view.findViewById(R.id.iv_qr_code);
                    ImageLoader.getInstance().displayImage(entity.getResultEntity(), iv_qr_code);
                    builder.show();
                } else {
                    if (-3 == entity.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        showShortToast(entity.getResultMsg());
                    }
                }
                break;

            default:
                break;
        }

    }

    private void initView() {
        // Both extras are read before any request because getData and the invoice listeners use
        // them.
        orderId = getIntent().getStringExtra("order_id");
        custName = getIntent().getStringExtra("name");
        // 设置标题
        ((TextView) findViewById(R.id.id_title_center)).setText("订单详情");
        // 显示顶部返回按钮
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        // 设置返回事件
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_name = $TextView(R.id.tv_name);
        tv_asset = $TextView(R.id.tv_asset);
        tv_total = $TextView(R.id.tv_total);
        tv_proms = $TextView(R.id.tv_proms);
        tv_fact_pay = $TextView(R.id.tv_fact_pay);
        tv_pay_method = $TextView(R.id.tv_pay_method);
        tv_order_code = $TextView(R.id.tv_order_code);
        tv_order_create_time = $TextView(R.id.tv_order_create_time);
        tv_pay_time = $TextView(R.id.tv_pay_time);
        lv_fee_list = $ListView(R.id.lv_fee_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Rows come from the enclosing activity's feeInfoList, each showing an item's name and
     * formatted amount.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer field on each call, so the count follows the list set by the latest
            // reply.
            return feeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return feeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderHodlerView holderView;
            // Rows are recycled: only when convertView is null is a row inflated and its two text
            // views kept in an OrderHodlerView tag; reused rows take them from the tag.
            if (convertView == null) {
                holderView = new OrderHodlerView();
                convertView = View.inflate(CostOrderDetailsActivity.this, R.layout.item_fee_order_list, null);
                holderView.order_name = (TextView) convertView.findViewById(R.id.order_name);
                holderView.order_money = (TextView) convertView.findViewById(R.id.order_money);
                convertView.setTag(holderView);
            } else {
                holderView = (OrderHodlerView) convertView.getTag();
            }
            OrderFeeInfo feeInfo = (OrderFeeInfo) getItem(position);
            holderView.order_name.setText(feeInfo.getItemName());
            // The amount string is parsed to a double and formatted, so "100" shows as ¥100.00.
            holderView.order_money.setText("¥" + decimalFormat.format(Double.parseDouble(feeInfo.getItemAmount())));
            return convertView;
        }
    }

    /**
     * Holds one row's text views so getView skips repeated lookups on recycled rows.
     */
    class OrderHodlerView {
        private TextView order_name;
        private TextView order_money;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the DrawBillActivity launches use 99; a successful return refetches the order so
        // the invoice status and actions update.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }


}
