/*
 * Shows a paged, filterable list of submitted charge records, lets the user select rows whose
 * status is "待核账" and withdraw their submission, and offers invoice actions for each row. When the
 * tab becomes visible, it requests the check-status and pay-type dictionaries and page 1 of the
 * list. Pull-down, filter choices and a successful withdrawal reload page 1, and pull-up appends
 * the next page. Every request is posted with a TextHandler that carries a request code, and
 * onTextSuccess or onTextFailure dispatches on that code. Selection lives in the select flag of
 * each ChargeAccount in chargeAccountList; total, recIds and the footer labels are rebuilt from
 * those flags, and recIds is what the withdrawal request sends.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.account.DrawBillActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.ChargeAccount;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.dialog.CommomDialog;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Besides handling clicks on the two filter labels and the withdraw button, this fragment receives
 * every HTTP result through onTextSuccess and onTextFailure, matched by the request code given to
 * each TextHandler.
 */
public class ChargeNotAccountFragment extends BaseLazyFragment implements View.OnClickListener{
    private View mView;
    private Activity mContext;
    private TextView tv_pay_method; //付款方式
    private TextView tv_nuclear_account; //核账
    private ListView lv_list; //账目列表
    private LinearLayout ll_no_content;//无内容
    private TextView tv_account_all; //全选去全选
    private TextView tv_record; //记录
    private TextView tv_total_fee; //共多少钱
    private TextView tv_account; //交账
    private PullToRefreshScrollView pull_refresh_scrollview; //刷新
    /**
     * Guards pull-down. It is cleared when a list request is sent and set again when any response
     * or failure arrives, so a pull-down made while a request is in flight only closes the
     * spinner.
     */
    boolean isRefresh = true;
    /**
     * One-based page index sent with the list request. A failed list request rolls it back when it
     * is above 1.
     */
    int page = 1;
    /**
     * Set after each list response: true only when the returned page had at least 10 rows.
     */
    private boolean canUpPullRefresh = true;
    private ChargeAccountAdapter adapter;
    private static final String INVOICE_TYPE_KEY = "invoice";
    /**
     * The two dictionary keys serve both as the DictType sent to the dictionary endpoint and as
     * the keys of chooseMapList. The matching codes tag their responses.
     */
    private static final String CHECK_STATUS_KEY = "checkStatus";
    public static final int CHECK_STATUS_CODE = 1;
    private static final String PAY_TYPE_KEY = "PAYTYPE";
    public static final int PAY_TYPE_CODE = 2;

    /**
     * Dictionary items for each filter popup, with a "清空选项" entry inserted at index 0. A key is
     * absent until its dictionary response arrives with result code 1.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<>();
    /**
     * Filter codes sent with the list request; a null or empty value leaves the filter out.
     * checkStatus starts as "0" in onCreateView.
     */
    private String checkStatus;
    private String payType;
    /**
     * Rows from every loaded page in load order. Page 1 replaces the list and later pages are
     * appended. The adapter renders this list directly.
     */
    private List<ChargeAccount> chargeAccountList = new ArrayList<>();
    /**
     * Sum of the selected payAmount values as a double. It is rounded half-up to two places only
     * when shown.
     */
    private double total = 0;
    /**
     * RecIds of the selected rows. It is rebuilt from the select flags after each load and each
     * row click, and submitToCheckOrCallback joins it into the request.
     */
    private List<String> recIds = new ArrayList<>();
    private int record = 0;
    /**
     * Set when a filter is picked and cleared by pull-down. While it is set, a list success that
     * finds select-all on turns select-all off and drops the selection.
     */
    private boolean isConditions;
    /**
     * Request codes must differ from CHECK_STATUS_CODE (1) and PAY_TYPE_CODE (2), because
     * onTextSuccess routes every response through a single switch.
     */
    private static final int GET_QR_CODE = 4;
    //Handler maps
    public static final int REQUEST_CODE_NOTI = 0;
    public static final int REQUEST_CODE_SUBMIT = 3;
    /**
     * Labels for the per-row invoice popup. The popup callback compares the chosen name with these
     * exact strings, so a changed label must change in both places.
     */
    private List<String> invoiceTypeList = new ArrayList<>();//开发票类型列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for popups, broadcasts and finish() in the callbacks.
        mContext = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_charge_account, container, false);
        ll_no_content = $LinearLayout(mView, R.id.ll_no_content);
        tv_pay_method = $TextView(mView,R.id.tv_pay_method);
        tv_pay_method.setOnClickListener(this);
        tv_nuclear_account = $TextView(mView,R.id.tv_nuclear_account);
        tv_nuclear_account.setOnClickListener(this);
        lv_list = (ListView)mView.findViewById(R.id.lv_list);
        TextView tv_no_content = $TextView(mView,R.id.tv_no_content);
        // Text of the empty-state view that onTextSuccess shows when no rows are loaded.
        tv_no_content.setText("暂无交账");

        //刷新
        pull_refresh_scrollview = (PullToRefreshScrollView)mView.findViewById(R.id.pull_refresh_scrollview);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Only reloads when no list request is pending. Otherwise the spinner is closed
                // and nothing is sent.
                if(isRefresh){
                    page = 1;
                    isConditions = false;
                    sendRequest(page);
                }else{
                    pull_refresh_scrollview.onRefreshComplete();
                }
                isRefresh = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if(canUpPullRefresh) {
                    // The page is advanced before the request, and onTextFailure steps it back.
                    // For example, a failed request for page 3 leaves page at 2, so the next
                    // pull-up asks for 3 again.
                    page++;
                    sendRequest(page);
                    isRefresh = false;
                }else{
                    showShortToast("没有更多内容了");
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }
        });
        tv_account_all = $TextView(mView,R.id.tv_account_all);
        // The label text itself holds the toggle state: "全选" selects and "取消全选" clears.
        // onTextSuccess and the row click handler also read and rewrite this text.
        tv_account_all.setOnClickListener(view -> {
        if (chargeAccountList != null && chargeAccountList.size() > 0) {
            if (tv_account_all.getText().toString().trim().equals("全选")) {
                tv_account_all.setText("取消全选");
                Drawable img = getResources().getDrawable(R.drawable.icon_account_all_unselect);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_account_all.setCompoundDrawables(null, null, null, img);
                total = 0;
                // recIds is rebuilt with total, so a row chosen before is not listed twice.
                recIds.clear();
                int count = 0;//选择记录条数
                for (ChargeAccount orderEntity : chargeAccountList) {
                    // After any list load, every row has a non-null flag, because onTextSuccess
                    // fills nulls with false. So in practice only rows with status "待核账" are
                    // selected, and other rows keep their flag.
                    if (orderEntity.isSelect() != null && orderEntity.getCheckStatus().equals("待核账")) {
                        count++;
                        total += orderEntity.getPayAmount();
                        orderEntity.setSelect(true);
                        recIds.add(orderEntity.getRecId());
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // total is a double, so it is rounded for display. For example, 0.1 + 0.2 =
                // 0.30000000000000004 becomes 0.30, which prints as "共0.3元".
                BigDecimal totalPrice = new BigDecimal(total);
                tv_total_fee.setText("共" + totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                // record takes the full list size here, while tv_record shows only the count of
                // rows that were selected.
                record = chargeAccountList.size();
                tv_record.setText(count + "个记录");
            } else if (tv_account_all.getText().toString().trim().equals("取消全选")) {
                tv_account_all.setText("全选");
                Drawable img = getResources().getDrawable(R.drawable.icon_account_all_select);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_account_all.setCompoundDrawables(null, null, null, img);
                total = 0;
                // Clearing every flag to false keeps the flags non-null, so later unboxing of
                // isSelect() stays valid.
                for (ChargeAccount orderEntity : chargeAccountList) {
                    orderEntity.setSelect(false);
                }
                recIds.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                BigDecimal totalPrice = new BigDecimal(total);
                tv_total_fee.setText("共" + totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                record = 0;
                tv_record.setText(record + "个记录");
            }
        }
        });
        tv_record = $TextView(mView,R.id.tv_record);
        tv_total_fee = $TextView(mView,R.id.tv_total_fee);
        tv_account = $TextView(mView,R.id.tv_account);

        // Starting state: nothing selected, withdraw button labelled "交账撤回", and the status filter
        // code "0" paired with the label "待核账".
        tv_total_fee.setText("共0元");
        tv_account.setClickable(false);
        tv_account.setText("交账撤回");
        checkStatus = "0";
        tv_nuclear_account.setText("待核账");
        tv_account.setOnClickListener(this);
        // Order here is the popup order. The adapter's invoice callback matches these strings.
        invoiceTypeList.add("获取开票二维码");
        invoiceTypeList.add("开具电子发票");
        invoiceTypeList.add("开具纸质发票");

        // A view that is still attached to an old parent is detached before being returned, so the
        // container can add it.
        ViewGroup parent = (ViewGroup)mView.getParent();
        if(parent != null){
            parent.removeView(mView);
        }

        return mView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, both filter dictionaries are requested again.
        // Until their responses arrive, a filter popup shows "无数据" or an older dictionary.
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, both dictionaries are reloaded and page 1 is
        // requested again.
        if (isVisibleToUser){
            getNuclearAccount();
            getPayType();
            page = 1;
            sendRequest(page);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_nuclear_account:
             showChoosePopupWindow(CHECK_STATUS_KEY);
                break;
            case R.id.tv_pay_method:
                showChoosePopupWindow(PAY_TYPE_KEY);
                break;
            case R.id.tv_account:     //交账撤回
                // Withdrawal needs at least one selected recId. Otherwise only a toast is shown.
                if (recIds == null || recIds.size() == 0) {
                    showShortToast("请选择收费数据");
                    return;
                } else {
                    CommomDialog dialog = new CommomDialog(getActivity(), R.style.dialogComment, "是否撤回交账", new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            // Only a confirmed dialog sends the request. Cancel leaves the
                            // selection unchanged.
                            if (confirm) {
                                submitToCheckOrCallback();
                            }
                        }
                    });
                    // The window attributes are changed after show(). Width is four fifths of the
                    // display, for example 864 px on a 1080 px wide screen.
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
                    dialog.getWindow().setAttributes(wmlp);
                }
                break;

        }
    }

    /**
     * 刷新数据
     */
    public void refresh(){
        // Only resets the page index and shows the status label; it sends no request.
        tv_nuclear_account.setVisibility(View.VISIBLE);
        page = 1;
    }

    /**
     * 获取数据
     * @param page
     */
    public void sendRequest(int page){
        // tokenId is added only when a user is cached. Filters go inside the simpleArgs JSON, and
        // page is sent as a separate parameter.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("page",page);
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("isSubmit","1");
        if(!TextUtils.isEmpty(checkStatus)) {
            jsonParam.put("checkStatus", checkStatus);
        }
        if (!TextUtils.isEmpty(payType)) {
            jsonParam.put("payType", payType);
        }
        // The community id comes from the first locally stored AssestChoose of type
        // "AppWyChargeAccount". With no such row, xqId is not sent.
        List<AssestChoose> assestType = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
        if (assestType != null && assestType.size() != 0) {
            jsonParam.put("xqId", assestType.get(0).getXqId());
        }

        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/getMyReceive1", params,
                new TextHandler(REQUEST_CODE_NOTI, this));
        // Cleared after posting, so pull-down is ignored until onTextSuccess or onTextFailure sets
        // it again.
        isRefresh = false;
    }

    /**
     * 交账请求
     */
    private void submitToCheckOrCallback(){
        // The progress dialog is dismissed in the REQUEST_CODE_SUBMIT branch of onTextSuccess, or
        // in onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("isSubmit","1");
        // List.toString gives "[12, 34]". Stripping the brackets and spaces yields the
        // comma-separated "12,34" that is sent as recIds.
        jsonParam.put("recIds",recIds.toString().replace("[", "").replace("]", "").replace(" ", "").trim());

        List<AssestChoose> assestType = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
        if (assestType != null && assestType.size() != 0) {
            jsonParam.put("xqId", assestType.get(0).getXqId());
        }
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/submitToCheckOrCallback", params,
                new TextHandler(REQUEST_CODE_SUBMIT, this));

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String errorString, Throwable
            throwable){
        // For every request code the dialog is dismissed, pull-down is re-armed and the spinner
        // stops. Only a list failure rolls back page.
        super.onTextFailure(requestCode, headers, errorString, throwable);
        dismissProgressDialog();
        isRefresh =true;
        pull_refresh_scrollview.onRefreshComplete();
        if (requestCode == REQUEST_CODE_NOTI && page > 1) {
            page--;
        }
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        super.onTextSuccess(requestCode,headers,result);
        Gson gson = new Gson();
        String resultListJSON = "";
        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                try {
                    // If the response has no "resultList" key, the JSONException is caught and the
                    // string stays empty, which sends control to the error branch below.
                    resultListJSON = String.valueOf(new JSONObject(result).get("resultList"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An error response is parsed as a ResultList. Code -3 broadcasts ACTION_LINKLIST
                // with tab=close and finishes the activity, and any other code shows the server
                // message.
                if(TextUtils.isEmpty(resultListJSON)) {
                    isRefresh =true;
                    pull_refresh_scrollview.onRefreshComplete();
                    try {
                        ResultList<?> listResult = gson.fromJson(result, new TypeToken<ResultList<?>>() {}.getType());
                        if (listResult != null && listResult.getResultCode() == -3) {
                            Intent intent = new Intent("ACTION_LINKLIST");
                            intent.putExtra("tab", "close");
                            mContext.sendBroadcast(intent);
                            mContext.finish();
                        } else if (listResult != null) {
                            showShortToast(listResult.getResultMsg());
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                List<ChargeAccount> list = gson.fromJson(resultListJSON, new TypeToken<List<ChargeAccount>>() {}.getType());
                isRefresh =true;
                pull_refresh_scrollview.onRefreshComplete();
                // Page 1 replaces the whole list and resets the footer before the new rows are
                // merged in.
                if (page == 1) {
                    chargeAccountList.clear();
                    total = 0;
                    tv_total_fee.setText("共" + total + "元");
                    record = 0;
                    tv_record.setText(record + "个记录");
                }
                if(list != null && list.size() > 0) {
                    chargeAccountList.addAll(list);
                    // While select-all is on, newly appended rows with status "待核账" are selected
                    // too, so the selection spans every loaded page.
                    if (tv_account_all.getText().toString().trim().equals("取消全选")) {
                        recIds.clear();
                        for (ChargeAccount resultListBean : chargeAccountList) {
                            // Unlike the select-all button, this loop does not require a non-null
                            // flag. The constant is placed first, so a null status is simply
                            // skipped.
                            if ("待核账".equals(resultListBean.getCheckStatus())) {
                                resultListBean.setSelect(true);
                                total += resultListBean.getPayAmount();
                                recIds.add(resultListBean.getRecId());
                            }
                        }
                    }
                    // Runs after the previous block. A list loaded after a filter change with
                    // select-all on has its selection cleared and the toggle reset to "全选".
                    if (tv_account_all.getText().toString().trim().equals("取消全选") && isConditions) {
                        recIds.clear();
                        total = 0;
                        for (ChargeAccount resultListBean : chargeAccountList) {
                            if (resultListBean.getCheckStatus() != null) {
                                resultListBean.setSelect(false);
                            }
                        }
                        Drawable img = getResources().getDrawable(R.drawable.icon_account_all_select);
                        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                        tv_account_all.setCompoundDrawables(null, null, null, img);
                        tv_account_all.setText("全选");
                        tv_record.setText("0个记录");
                        tv_total_fee.setText("共" + total + "元");

                    }
                }
                // The selection is recomputed from the row flags alone, so total, recIds and the
                // count always match what the adapter draws. Null flags become false so later
                // isSelect() checks can unbox.
                recIds.clear();
                total = 0;
                int count = 0;//已选记录
                for (ChargeAccount orderEntity : chargeAccountList) {
                    if (orderEntity.isSelect() != null) {
                        if (orderEntity.isSelect()) {
                            total += orderEntity.getPayAmount();
                            count++;
                            recIds.add(orderEntity.getRecId());
                        }
                    } else {
                        orderEntity.setSelect(false);
                    }
                }
                tv_record.setText(count + "个记录");
                BigDecimal totalPrice = new BigDecimal(total);
                tv_total_fee.setText("共" + totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");

                // A page of fewer than 10 rows, or a null list, stops further pull-up. For
                // example, 7 rows disables it, while exactly 10 rows allows one more request,
                // which may come back empty.
                if (list != null && list.size() >= 10) {
                    canUpPullRefresh = true;
                } else {
                    canUpPullRefresh = false;
                }

                // The adapter is created on the first successful list load. Later loads only
                // notify it, since it reads chargeAccountList directly.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ChargeAccountAdapter();
                    lv_list.setAdapter(adapter);
                }
                if (chargeAccountList.size() == 0) {
                    ll_no_content.setVisibility(View.VISIBLE);
                } else {
                    ll_no_content.setVisibility(View.GONE);
                }
                break;
            case CHECK_STATUS_CODE:
                // On success, a DictItem with an empty code and the name "清空选项" is put first.
                // Choosing it sets the filter to "", and sendRequest then leaves that filter out.
                TypeToken type = new TypeToken<ResultList<DictItem>>() {};
                ResultList<DictItem> result1 = gson.fromJson(result, type.getType());
                if(result1.getResultCode() == 1){
                   List<DictItem> resultListBeans = result1.getResultList();
                   resultListBeans.add(0,new DictItem("","清空选项"));
                   chooseMapList.put(CHECK_STATUS_KEY,resultListBeans);
                }else if(result1.getResultCode() == -3){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    mContext.sendBroadcast(intent);
                    mContext.finish();
                }else{
                    showShortToast(result1.getResultMsg());
                }
                break;

            // Same handling as the check-status dictionary, stored under PAY_TYPE_KEY for the
            // pay-method popup.
            case PAY_TYPE_CODE:
                ResultList<DictItem> result4 = gson.fromJson(result,
                        new TypeToken<ResultList<DictItem>>(){}.getType());
                if(result4.getResultCode() == 1){
                    List<DictItem> resultListBeans = result4.getResultList();
                    resultListBeans.add(0,new DictItem("","清空选项"));
                    chooseMapList.put(PAY_TYPE_KEY,resultListBeans);
                }else if(result4.getResultCode() == -3){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    mContext.sendBroadcast(intent);
                    mContext.finish();
                }else{
                    showShortToast(result4.getResultMsg());
                }
                break;

            case REQUEST_CODE_SUBMIT:
                dismissProgressDialog();
                TypeToken type1 = new TypeToken<ResultList<?>>() {};
                ResultList<?> submitResult = gson.fromJson(result, type1.getType());
                // After a successful withdrawal, page 1 is reloaded so that the updated statuses
                // and selection replace the old rows.
                if (submitResult.getResultCode() == 1) {
                    showShortToast("交账退回成功");
                    page = 1;
                    sendRequest(page);
                } else if(submitResult.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    mContext.sendBroadcast(intent);
                    mContext.finish();
                } else {
                    showShortToast(submitResult.getResultMsg());
                }
                break;
            case GET_QR_CODE:
                dismissProgressDialog();
                // On success, the entity string is passed to ImageLoader as the image URI and
                // shown in the dialog_qr_code layout.
                ResultEntity<String> resultCode = gson.fromJson(result, new TypeToken<ResultEntity<String>>(){}.getType());
                if (resultCode.getResultCode() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View qrView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qr_code, null, false);
                    builder.setView(qrView);
                    ImageView imageView = (ImageView) qrView.findViewById(R.id.iv_qr_code);
                    ImageLoader.getInstance().displayImage(resultCode.getResultEntity(), imageView);
                    builder.show();
                } else if(-3 == resultCode.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    showShortToast(resultCode.getResultMsg());
                }
                break;
        }
    }

    /**
     * 获取核账状态
     */
    private void getNuclearAccount(){
        // The response comes back as CHECK_STATUS_CODE and fills chooseMapList under
        // CHECK_STATUS_KEY.
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("DictType",CHECK_STATUS_KEY);
        jsonParam.put("ParentItemId","");
        params.put("simpleArgs",jsonParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/pub/getDictItemList",params,
                new TextHandler(CHECK_STATUS_CODE,this));
    }

    /**
     * 获取付款方式
     */
    private void getPayType(){
        // The response comes back as PAY_TYPE_CODE and fills chooseMapList under PAY_TYPE_KEY.
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("DictType",PAY_TYPE_KEY);
        jsonParam.put("ParentItemId","");
        params.put("simpleArgs",jsonParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/pub/getDictItemList",params,
                new TextHandler(PAY_TYPE_CODE,this));
    }

    /**
     * 显示弹出框
     * @param dictType
     */
    private void showChoosePopupWindow(String dictType){
        // The popup opens only after the dictionary for dictType has loaded and is non-empty.
        // Otherwise a toast explains why.
        if(!chooseMapList.isEmpty() && chooseMapList.containsKey(dictType)) {
            List<DictItem> resultListBean = chooseMapList.get(dictType);
            if(resultListBean.size() != 0) {
                List<SelectorInfo> selectorInfoList = changeSelectorInfo(resultListBean);
                PopupSelectWindow.showItem(mContext, selectorInfoList, (id, name, position) -> {
                    if(!INVOICE_TYPE_KEY.equals(dictType)){
                        if(CHECK_STATUS_KEY.equals(dictType)){
                            // Picking the clear entry puts back the default label. In both cases
                            // the item code, which is empty for the clear entry, becomes the
                            // filter.
                            if (!name.equals("清空选项")) {
                                tv_nuclear_account.setText(name);
                            } else {
                                tv_nuclear_account.setText("核账状态");
                            }
                            checkStatus = id;
                        }else if(PAY_TYPE_KEY.equals(dictType)){
                            if (!name.equals("清空选项")) {
                                tv_pay_method.setText(name);
                            } else {
                                tv_pay_method.setText("支付方式");
                            }
                            payType = id;
                        }
                        // Any pick reloads page 1. isConditions is set before the asynchronous
                        // response, so onTextSuccess sees it and resets select-all.
                        page = 1;
                        sendRequest(1);
                        isConditions = true;
                    }
                });
            }else {
                showShortToast("无内容");
            }
        }else{
            showShortToast("无数据");
        }
    }
    /**
     * Maps each item's code to the id and its name to the label, keeping the order, so the clear
     * entry stays first in the popup.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> resultListBean){
        List<SelectorInfo> list = new ArrayList<>();
        for(int i = 0;i<resultListBean.size();i++){
            SelectorInfo info = new SelectorInfo();
            info.setId(resultListBean.get(i).getItemCode());
            info.setName(resultListBean.get(i).getItemName());
            list.add(info);
        }
        return list;
    }

    /**
     * 获取二维码
     * @param recId
     */
    private void getQrCode(String recId) {
        // Sends the recId as simpleParam. The result returns with GET_QR_CODE, and that branch
        // dismisses the dialog and shows the image.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", recId);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/invoiceKpQrCode", params,
                new TextHandler(GET_QR_CODE, this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used when DrawBillActivity is opened from the invoice popup. Any
        // return from it reloads page 1, whatever the result code.
        if (requestCode == 99) {
            page = 1;
            sendRequest(page);
        }
    }

    /**
     * Left empty: loading is started from setUserVisibleHint instead.
     */
    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * 账目列表适配器
     */
    private class ChargeAccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chargeAccountList.size();
        }

        @Override
        public ChargeAccount getItem(int position) {
            return chargeAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return chargeAccountList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Row views are recycled, so the holder found in the tag is reused and every field is
            // set again below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_charge_account, null);
                holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_asset = (TextView) convertView.findViewById(R.id.tv_asset);
                holder.tv_pay_method = (TextView) convertView.findViewById(R.id.tv_pay_method);
                holder.tv_pay_time = (TextView) convertView.findViewById(R.id.tv_pay_time);
                holder.tv_account_status = (TextView) convertView.findViewById(R.id.tv_account_status);
                holder.tv_invoice = (TextView) convertView.findViewById(R.id.tv_invoice);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_open_invoice = (TextView) convertView.findViewById(R.id.tv_open_invoice);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ChargeAccount item = getItem(position);
            // Only rows with status "待核账" show the select icon, and setVisible mirrors the icon
            // state for the all-selected check in the click handler. A selected row shows
            // icon_account_all_unselect and an unselected one shows icon_account_all_select, the
            // same pairing the select-all label uses.
            if (item.getCheckStatus().equals("待核账")) {
                if (item.isSelect() != null) {
                    holder.iv_select.setVisibility(View.VISIBLE);
                    item.setVisible(true);
                    if (item.isSelect()) {
                        holder.iv_select.setBackgroundResource(R.drawable.icon_account_all_unselect);
                    } else {
                        holder.iv_select.setBackgroundResource(R.drawable.icon_account_all_select);
                    }

                } else {
                    holder.iv_select.setBackgroundResource(R.drawable.icon_account_all_select);
                }

            } else {
                holder.iv_select.setVisibility(View.GONE);
                item.setVisible(false);
            }
            holder.tv_name.setText("姓名：" + item.getCustName());
            holder.tv_asset.setText("资产：" + item.getAssetName());
            holder.tv_pay_method.setText("支付方式" + "  " + item.getRecItemPayType());
            holder.tv_pay_time.setText("付款时间" + "  " + item.getPayTime());
            holder.tv_account_status.setText(item.getCheckStatus());
            // Each of the three known statuses gets its own background and text color; any other
            // status keeps whatever the recycled view had.
            if (item.getCheckStatus().equals("未交账")) {
                holder.tv_account_status.setBackgroundResource(R.drawable.account_status_green_shape);
                holder.tv_account_status.setTextColor(Color.parseColor("#60C892"));
            } else if (item.getCheckStatus().equals("待核账")) {
                holder.tv_account_status.setBackgroundResource(R.drawable.account_status_blue_shape);
                holder.tv_account_status.setTextColor(Color.parseColor("#38ADFF"));
            } else if (item.getCheckStatus().equals("已核账")) {
                holder.tv_account_status.setBackgroundResource(R.drawable.account_invoice_grey_shape);
                holder.tv_account_status.setTextColor(Color.parseColor("#999999"));
            }
            holder.tv_invoice.setText(item.getInvoiceStatus());
            // The open-invoice link appears only for rows whose invoice status is "未开票".
            if (item.getInvoiceStatus().equals("未开票")) {
                holder.tv_open_invoice.setVisibility(View.VISIBLE);
            } else {
                holder.tv_open_invoice.setVisibility(View.GONE);
            }
            holder.tv_invoice.setBackgroundResource(R.drawable.account_invoice_grey_shape);
            holder.tv_money.setText(item.getPayAmount() + "元");
            // The chosen label picks the action. The QR code item posts getQrCode, and the
            // electronic and paper items open DrawBillActivity with request code 99. The paper
            // item also passes isPaperKpFlg.
            holder.tv_open_invoice.setOnClickListener(v -> PopupSelectWindow.showStringItem(mContext, invoiceTypeList,
                    (type, itemName, index) -> {
                        if (itemName.equals("获取开票二维码")) {
                            getQrCode(item.getRecId());
                        } else if (itemName.equals("开具电子发票")) {
                            Intent intent = new Intent(getActivity(), DrawBillActivity.class);
                            intent.putExtra("recId", item.getRecId());
                            intent.putExtra("invoiceTypeReal", "Elec");
                            intent.putExtra("custName", item.getCustName());
                            intent.putExtra("totalFee", item.getPayAmount());
                            startActivityForResult(intent, 99);
                        } else if (itemName.equals("开具纸质发票")) {
                            Intent intent = new Intent(getActivity(), DrawBillActivity.class);
                            intent.putExtra("recId", item.getRecId());
                            intent.putExtra("invoiceTypeReal", "Paper");
                            intent.putExtra("custName", item.getCustName());
                            intent.putExtra("totalFee", item.getPayAmount());
                            intent.putExtra("isPaperKpFlg", item.getIsPaperKpFlg());
                            startActivityForResult(intent, 99);
                        }
                    }));
            final ViewHolder finalHolder = holder;
            // A tap changes selection only while the row's select icon is visible, so rows that
            // are not "待核账" ignore taps.
            convertView.setOnClickListener(v -> {
                if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                if (item.isSelect() != null) {
                    if (item.isSelect()) {
                        if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                            item.setVisible(true);
                            item.setSelect(false);
                            finalHolder.iv_select.setBackgroundResource(R.drawable.icon_account_all_select);
                            // This updates total, record and recIds one step at a time. total and
                            // recIds are then rebuilt from the flags below, so only the flag
                            // change and record carry over. Deselecting any row also resets the
                            // select-all label to "全选".
                            total -= item.getPayAmount();
                            record--;
                            recIds.remove(item.getRecId());
                            Drawable img = getResources().getDrawable(R.drawable.icon_account_all_select);
                            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                            tv_account_all.setCompoundDrawables(null, null, null, img);
                            tv_account_all.setText("全选");
                            finalHolder.iv_select.setBackgroundResource(R.drawable.icon_account_all_unselect);
                        } else {
                            item.setVisible(false);
                        }
                    } else {
                        if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                            item.setSelect(true);
                            item.setVisible(true);
                            total += item.getPayAmount();
                            record++;
                            recIds.add(item.getRecId());
                            // Selecting a row gives the withdraw button the active background and
                            // makes it clickable.
                            tv_account.setBackground(mContext.getResources().getDrawable(R.drawable.account_shape));
                            tv_account.setClickable(true);
                        } else {
                            item.setVisible(false);
                        }
                    }
                } else {
                    if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                        item.setSelect(true);
                        item.setVisible(true);
                        total += item.getPayAmount();
                        record++;
                        recIds.add(item.getRecId());
                        tv_account.setBackground(mContext.getResources().getDrawable(R.drawable.account_shape));
                        tv_account.setClickable(true);
                    } else {
                        item.setVisible(false);
                    }
                }
                // Rebuilds total, recIds and the count from all row flags, as onTextSuccess does,
                // so the footer matches the icons whatever path was taken above.
                recIds.clear();
                total = 0;
                int count = 0;
                for (ChargeAccount orderEntity : chargeAccountList) {
                    if (orderEntity.isSelect() != null) {
                        if (orderEntity.isSelect()) {
                            item.setVisible(true);
                            total += orderEntity.getPayAmount();
                            count++;
                            recIds.add(orderEntity.getRecId());
                        }
                    } else {
                        orderEntity.setSelect(false);
                        item.setVisible(true);
                    }
                }
                tv_record.setText(count + "个记录");
                BigDecimal totalPrice = new BigDecimal(total);
                tv_total_fee.setText("共" + totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                // Select-all is shown as on when every row that has a flag and is marked visible
                // is selected. For example, with three "待核账" rows, selecting the last unselected
                // one flips the label to "取消全选".
                boolean isAllSelect = true;
                for (ChargeAccount orderEntity : chargeAccountList) {
                    if (orderEntity.isSelect() != null && orderEntity.isVisible()) {
                        if (!orderEntity.isSelect() || !orderEntity.isVisible()) {
                            isAllSelect = false;
                            break;
                        }
                    }
                }
                if (isAllSelect) {
                    Drawable img = getResources().getDrawable(R.drawable.icon_account_all_unselect);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tv_account_all.setCompoundDrawables(null, null, null, img);
                    tv_account_all.setText("取消全选");
                }
                // Redraws all rows so that the icons follow the changed flags.
                notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row's tag so that getView looks them up only when it
     * inflates a new row.
     */
    class ViewHolder {
        private ImageView iv_select;
        private TextView tv_name;
        private TextView tv_asset;
        private TextView tv_pay_method;
        private TextView tv_pay_time;
        private TextView tv_account_status;
        private TextView tv_invoice;
        private TextView tv_money;
        private TextView tv_open_invoice;
    }
}
