/*
 * Shows the user's fee history as a paged pull-to-refresh list and lets an unpaid order be paid.
 * initView builds the list and triggers the first load through onRefresh. initData posts each page
 * request, and onTextSuccess dispatches every response by request code, either replacing or
 * appending to mHistoryList, which MyAdapter renders. Tapping an unpaid row fetches its pay
 * channels into a bottom popup, and the chosen channel is posted by postOrder; a successful answer
 * opens ChargeActivity, while paid rows open CostOrderDetailsActivity. The fields id, payType,
 * payTypeCode and CustName carry the chosen order between these asynchronous steps.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.OrderCost;
import com.quanotra.skxwy.entity.OrderHistory;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

/**
 * @desc 收费历史订单activity
 */
public class CostFeeHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener,View.OnClickListener{

    private AsyncHttpClient mClient;
    /**
     * Container whose single child is swapped between the pull-to-refresh list and an empty-state
     * view, depending on whether the first page had any orders.
     */
    private FrameLayout mRootView;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * True until the first successful history response creates and attaches the adapter; later
     * responses only notify it.
     */
    private boolean isFirstRequest;
    private MyAdapter adapter;
    /**
     * Guards full reloads: onRefresh sends a request only while this is true and clears it on
     * sending, and the history response or its failure sets it back, so repeated pulls during a
     * pending reload are ignored.
     */
    private boolean isRefresh = true;
    /**
     * Whether another page may exist, set by comparing the latest page's size with 10; e.g. a page
     * of 7 orders sets it false, so reaching the list end only shows a toast.
     */
    private boolean canUpPullRefresh = true;
    /**
     * Passed to setResult when the screen closes via the title back button or key 121; nothing in
     * this class changes it from 0.
     */
    private int mResultCode = 0;
    /**
     * Orders shown by MyAdapter; replaced wholesale by a first-page response and extended by each
     * later page.
     */
    private List<OrderHistory> mHistoryList;

    /**
     * Request codes handed to TextHandler so onTextSuccess and onTextFailure can tell which
     * request a response belongs to.
     */
    private static final int GET_HISTORY_RECEIVE_CODE = 1;
    private static final int ORDER_PAY_CODE = 2;
    private static final int UPDATE_HISTORY_LIST = 3;
    private static final int GET_PAY_METHOD_CODE = 4;

    /**
     * Last page requested; reset to 1 on refresh and incremented before each further page request.
     */
    int page = 1;
    /**
     * Order id of the unpaid row last tapped, sent both to fetch its pay channels and to place the
     * payment.
     */
    private String id;
    private PopupWindow popupWindow;
    /**
     * Customer name, pay-type label and pay-type code of the pending payment, forwarded to
     * ChargeActivity once the order response arrives.
     */
    private String CustName;
    private String payType;
    private String payTypeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_history);
        mClient = HttpClientUtils.newClient();
        mInflater = getLayoutInflater();
        // initView already issues the first history request, so the client and inflater must be
        // set before it runs.
        initView();
    }

    /**
     * Posts the token and page number to the receive-history endpoint; REQUEST_CODE decides
     * whether the response replaces the list (first page) or appends to it.
     */
    private void initData(int page, int REQUEST_CODE){
        showProgressDialog("");
        RequestParams mParams = HttpClientUtils.getBaseRequestParams(this);
        mParams.put("tokenId", APPCache.user.getTokenId());
        mParams.put("page",page);

        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/work/fee/getMyReceive",mParams,new TextHandler(REQUEST_CODE,this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String t) {
        super.onTextSuccess(requestCode, headers, t);
        dismissProgressDialog();
        ResultList resultList;
        Gson gson = new Gson();
        // Each branch parses the same envelope with its own element type. Result code 1 means
        // success, -3 broadcasts a close request to ACTION_LINKLIST listeners and finishes, and
        // anything else shows the server message.
        switch (requestCode){
            case GET_HISTORY_RECEIVE_CODE:
                resultList = gson.fromJson(t,new TypeToken<ResultList<OrderHistory>>(){}.getType());
                // Reset before the result code is checked, so a rejected or empty reload still
                // allows the next pull.
                isRefresh = true;
                if (resultList.getResultCode() == 1){
                    mHistoryList = resultList.getResultList();
                    // An empty first page swaps in the no-content view; the list is put back below
                    // once a later reload returns orders.
                    if (mHistoryList.size() == 0){
                        View emptyView = mInflater.inflate(R.layout.no_content, mRootView, false);
                        $TextView(emptyView,R.id.tv_no_content).setText("暂无历史订单");
                        mRootView.removeAllViews();
                        mRootView.addView(emptyView);
                    }else{
                        if (mHistoryList.size() >=10) canUpPullRefresh = true;
                        else if (mHistoryList.size() < 10) canUpPullRefresh = false;
                    }
                    // The adapter reads mHistoryList on every call, so notifying is enough even
                    // though the list object was just replaced.
                    if (isFirstRequest) {
                        adapter = new MyAdapter();
                        mPullToRefreshListView.setAdapter(adapter);
                        isFirstRequest = false;
                    } else adapter.notifyDataSetChanged();

                    // Clearing and re-adding also covers the case where the list is already the
                    // child, leaving it as the only one.
                    if (mHistoryList.size() != 0){
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                    }
                    mPullToRefreshListView.onRefreshComplete();
                }else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else if (!TextUtils.isEmpty(resultList.getResultMsg()))
                    showShortToast(resultList.getResultMsg());
                else showShortToast("加载失败");
                // Runs on every outcome, so the pull indicator stops even after an error message;
                // on success it has already been called once above.
                mPullToRefreshListView.onRefreshComplete();
                break;
            case ORDER_PAY_CODE:    //otherMsg为1表明该订单已支付，直接刷新列表，否则去支付
                resultList = gson.fromJson(t,new TypeToken<ResultList<OrderCost>>(){}.getType());
                if (resultList.getResultCode()==1) {
                    // The single order in resultEntity is passed on to ChargeActivity as a
                    // Serializable extra.
                    OrderCost orderCost = (OrderCost) resultList.getResultEntity();
                    if("1".equals(resultList.getOtherMsg())) {
                        showShortToast("该订单已支付");
                        // Goes through onRefresh, so the reload happens only if no other full
                        // reload is pending; return skips opening the payment screen.
                        onRefresh(mPullToRefreshListView);
                        return;
                    }
                    Intent intent = new Intent(this,ChargeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order_cost",orderCost);
                    intent.putExtras(bundle);
                    intent.putExtra("cost_type",payType);
                    intent.putExtra("cost_type_code",payTypeCode);
                    intent.putExtra("CustName",CustName);
                    // Request code 33 is not checked in onActivityResult; any RESULT_OK return
                    // closes this screen.
                    startActivityForResult(intent,33);
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else showShortToast(resultList.getResultMsg());
                break;
            case UPDATE_HISTORY_LIST:
                resultList = gson.fromJson(t,new TypeToken<ResultList<OrderHistory>>(){}.getType());
                if (resultList.getResultCode() == 1) {
                    List<OrderHistory> updateList = resultList.getResultList();
                    // Appends to the list from the first page, so page requests rely on a
                    // successful first load having set mHistoryList and the adapter.
                    mHistoryList.addAll(updateList);
                    if (updateList.size() >= 10) canUpPullRefresh = true;
                    else canUpPullRefresh = false;
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else showShortToast(resultList.getResultMsg());
                break;
            case GET_PAY_METHOD_CODE:
                resultList = gson.fromJson(t,new TypeToken<ResultList<Map<String,String>>>(){}.getType());
                if (resultList.getResultCode() == 1) {
                    // resultEntity is read as a map from pay-type code to the label shown in the
                    // popup.
                    choosePayMethod((Map<String, String>) resultList.getResultEntity());
                }else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else showShortToast(resultList.getResultMsg());
                break;
        }
    }

    private void initView(){
        ((TextView)findViewById(R.id.id_title_center)).setText("我的收费历史");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);


        if (mRootView == null) mRootView = (FrameLayout) findViewById(R.id.order_root);
        // Inflated without a parent because it is attached to mRootView by hand and may be removed
        // and re-added when the empty view is shown.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list,null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        registerForContextMenu(listView);
        // Marks that the next successful history response must create the adapter.
        isFirstRequest = true;
        mRootView.addView(mPullToRefreshListView);
        // isRefresh starts true, so this call sends the first-page request.
        onRefresh(mPullToRefreshListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any successful return from a started activity also closes this history screen.
        if (resultCode == Activity.RESULT_OK) finish();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Key code 121 behaves like the title back button, returning mResultCode; the event is
        // still passed on to the superclass.
        if (keyCode == 121){
            setResult(mResultCode);
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                setResult(mResultCode);
                finish();
                break;
            // The fixed channel rows send literal codes. payType is set after postOrder, but it is
            // only read when the order response is handled.
            case R.id.ll_cost_by_wechat:    //微信支付
                if (popupWindow != null) popupWindow.dismiss();
                postOrder("weixin");
                payType = "微信";
                break;
            case R.id.ll_cost_by_pay:   //支付宝支付
                if (popupWindow != null) popupWindow.dismiss();
                postOrder("alipay");
                payType = "支付宝";
                break;
            case R.id.ll_cost_by_money: //现金支付
                if (popupWindow != null) popupWindow.dismiss();
                postOrder("cash");
                payType = "现金";
                break;
            case R.id.iv_delete:    //关闭窗口
                if (popupWindow != null) popupWindow.dismiss();
                break;
        }
    }

    /**
     * Builds simpleArgs from the order id, the given pay-type code and the launching intent's XqId
     * extra, and posts it to the order-pay endpoint. The ORDER_PAY_CODE response then decides
     * between refreshing the list and opening ChargeActivity.
     */
    private void postOrder(String payType){
        showProgressDialog("");
        RequestParams mParams = HttpClientUtils.getBaseRequestParams(this);
        mParams.put("tokenId",APPCache.user.getTokenId());
        JsonParam mParam = new JsonParam();
        mParam.put("orderId",id);
        mParam.put("payType",payType);
        mParam.put("xqId",getIntent().getStringExtra("XqId"));
        mParams.put("simpleArgs",mParam);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/work/fee/orderPay",mParams,new TextHandler(ORDER_PAY_CODE,this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String ts, Throwable throwable) {
        super.onTextFailure(requestCode, headers, ts, throwable);
        // Only a failed first-page request re-enables full reloads here; page requests do not
        // touch isRefresh.
        if (requestCode == GET_HISTORY_RECEIVE_CODE) isRefresh = true;
        dismissProgressDialog();
        mPullToRefreshListView.onRefreshComplete();
        showShortToast("加载失败");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions reported by the pull-to-refresh list are one ahead of mHistoryList indices, so
        // position 1 is the first order.
        OrderHistory order = (OrderHistory) mHistoryList.get(position-1);
        if ("1".equals(order.getFlagPayed())) {  //flagPayed==1为未支付跳转
            // id must be set before getPayMethod, which sends it. CustName is read only when the
            // order response comes back, so setting it afterwards is enough.
            this.id = order.getOrderId();
            getPayMethod();
            CustName = order.getCustName();
        }else if ("2".equals(order.getFlagPayed()) || "0".equals(order.getFlagPayed())){ //已支付可查看
            Intent intent = new Intent(this,CostOrderDetailsActivity.class);
            intent.putExtra("order_id",order.getOrderId());
            intent.putExtra("name",order.getCustName());
            startActivity(intent);
        }
    }

    //Get Pay Type
    public void getPayMethod(){
        // Sends the stored order id as simpleParam; the GET_PAY_METHOD_CODE response opens the
        // channel popup through choosePayMethod.
        showProgressDialog("");
        RequestParams mParams = HttpClientUtils.getBaseRequestParams(this);
        mParams.put("tokenId", APPCache.user.getTokenId());
        mParams.put("simpleParam",id);
        HttpClientUtils.newClient().post("https://www.app-host.example/rest/wy/work/fee/getPayChannel",mParams,new TextHandler(GET_PAY_METHOD_CODE,this));
    }

    /**
     * Builds one row per map entry, showing the value as its label and using the key as the code
     * for postOrder, and shows the rows in a popup at the bottom of ll_cost_history.
     */
    private void choosePayMethod(Map<String, String> payMap){
        LinearLayout methodList;
        final Map<String, String> payMethod = payMap;
        View pView = View.inflate(this, R.layout.dialog_cost_fee_method, null);
        methodList = $LinearLayout(pView, R.id.ll_pay_method_list);
        $ImageView(pView, R.id.iv_delete).setOnClickListener(this);
        for (final String key : payMethod.keySet()) {
            View tView = View.inflate(this, R.layout.item_pay_method_choose, null);
            ((TextView) tView.findViewById(R.id.tv_pay_method)).setText(payMethod.get(key));
            tView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) popupWindow.dismiss();
                    // The tapped entry's code and label are stored for ChargeActivity before the
                    // payment request is posted.
                    payTypeCode = key;
                    payType = payMethod.get(key);
                    postOrder(key);
                }
            });
            methodList.addView(tView);
        }
        // A focusable popup with a background drawable closes on outside touches, which also runs
        // the dismiss listener below.
        popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation($LinearLayout(R.id.ll_cost_history), Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener restores alpha to 1.0 however
        // the popup closes.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

//    上拉下拉刷新的操作
    @Override
    public void onLastItemVisible() {
        // page is advanced before the request, e.g. from 1 to 2 on the first scroll to the end.
        if (canUpPullRefresh) initData(++page, UPDATE_HISTORY_LIST);
        else showShortToast("没有更多内容了");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            // The pull header's last-updated label shows the time this reload was started.
            String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // A full reload restarts paging, so the next page request asks for page 2.
            page = 1;
            initData(1,GET_HISTORY_RECEIVE_CODE);
            isRefresh = false;
        }
    }

    //成员适配器
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;
            View view;
            // Child views are looked up once per inflated row and reused through the tag when the
            // list recycles that row.
            if (convertView == null) {
                holder = new HolderView();
                view = View.inflate(CostFeeHistoryActivity.this,R.layout.item_cost_history,null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_asset = (TextView) view.findViewById(R.id.tv_asset);
                holder.tv_cost_nums = (TextView) view.findViewById(R.id.tv_cost_nums);
                holder.tv_cost_way = (TextView) view.findViewById(R.id.tv_cost_way);
                holder.tv_cost_time = (TextView) view.findViewById(R.id.tv_cost_time);
                holder.tv_wait_payment = (TextView) view.findViewById(R.id.tv_wait_payment);
                holder.iv_status = (ImageView) view.findViewById(R.id.iv_status);
                holder.ll_pay_time = (LinearLayout) view.findViewById(R.id.ll_pay_time);
                holder.ll_pay_method = (LinearLayout) view.findViewById(R.id.ll_pay_method);
                holder.tv_invoice_issued = (TextView) view.findViewById(R.id.tv_invoice_issued);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (HolderView) view.getTag();
            }

            OrderHistory order = (OrderHistory) getItem(position);
            holder.tv_name.setText(order.getCustName());
            holder.tv_asset.setText(order.getRoomName());
            holder.tv_cost_nums.setText("￥" + order.getFeePriceAmount());
            holder.tv_cost_way.setText(order.getPayType());
            holder.tv_cost_time.setText(order.getRecDate());
            // Maps the server's four invoice status strings to display text.
            if(order.getInvoiceStatus().equals("NoSupport"))
            {
                holder.tv_invoice_issued.setText("不支持开票");
            }else if(order.getInvoiceStatus().equals("NoMakeOut")){
                holder.tv_invoice_issued.setText("未开票");
            }else if(order.getInvoiceStatus().equals("MakeOuting")){
                holder.tv_invoice_issued.setText("开票中");
            }else if(order.getInvoiceStatus().equals("MakeOuted")){
                holder.tv_invoice_issued.setText("已开票");
            }
            // Each branch sets all four views and the amount color, so a recycled row keeps
            // nothing from the order it showed before.
            if ("1".equals(order.getFlagPayed())){   //未支付，flagPayed为1
                holder.tv_wait_payment.setVisibility(View.VISIBLE);
                holder.iv_status.setVisibility(View.GONE);
                holder.ll_pay_time.setVisibility(View.GONE);
                holder.ll_pay_method.setVisibility(View.GONE);
                holder.tv_cost_nums.setTextColor(Color.parseColor("#F89D6B"));
            }else if ("2".equals(order.getFlagPayed()) || "0".equals(order.getFlagPayed())) { //已支付，flagPayed为2或0
                holder.tv_wait_payment.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.ll_pay_time.setVisibility(View.VISIBLE);
                holder.ll_pay_method.setVisibility(View.VISIBLE);
                holder.tv_cost_nums.setTextColor(getResources().getColor(R.color.black_de));
            }
            return view;
        }
    }

    /**
     * Per-row cache of child views, stored as the row's tag so getView skips findViewById on
     * recycled rows.
     */
    class HolderView{
        private TextView tv_name;
        private TextView tv_asset;
        private TextView tv_cost_nums;
        private TextView tv_cost_way;
        private TextView tv_cost_time;
        private TextView tv_wait_payment;
        private ImageView iv_status;
        private LinearLayout ll_pay_time;
        private LinearLayout ll_pay_method;
        private TextView tv_invoice_issued;
    }
}
