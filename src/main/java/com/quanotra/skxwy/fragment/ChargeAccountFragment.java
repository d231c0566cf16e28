/*
 * Shows the current user's unsubmitted fee collection records in a paged pull-to-refresh list,
 * lets the user select records and submit them for account checking, filter them by payment type,
 * and start invoicing for a single record. sendRequest posts the page number and the active
 * filters. TextHandler then routes each reply by its integer tag to onTextSuccess or
 * onTextFailure, which merge the page into chargeAccountList and redraw it through
 * ChargeAccountAdapter. The select-all button, row clicks and the reply handler all share the
 * selection state in total, record, recIds and each record's select flag, and the select-all
 * button's text acts as the select-all mode flag. A result code of -3 on a submit, dictionary or
 * QR reply broadcasts ACTION_LINKLIST and finishes the host activity.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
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
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 交账管理
 */

public class ChargeAccountFragment extends BaseLazyFragment implements View.OnClickListener {
    private ListView lv_list;
    private Activity mContext;
    private PullToRefreshScrollView pull_refresh_scrollview;
    public static final int REQUEST_CODE_NOTI = 0;
    /**
     * Guards pull-down reloads so that only one runs at a time. sendRequest clears it and every
     * list reply or failure sets it again, so a pull-down made while a request is pending only
     * closes the indicator.
     */
    boolean isRefresh = true;
    /**
     * Current page of the list request. It restarts at 1 on every reload, is incremented by
     * pull-up, and is decremented again when a list request fails.
     */
    int page = 1;
    /**
     * Set from the size of the last page received; a page of 10 or more records allows another
     * pull-up.
     */
    private boolean canUpPullRefresh = true;
    private ChargeAccountAdapter adapter;
    /**
     * Dictionary items for the filter popups, keyed by filter type. Only replies carrying the
     * PAY_TYPE_CODE tag fill it, with a clear-option entry at index 0.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<>();
    private static final String CHECK_STATUS_KEY = "checkStatus";
    private static final String PAY_TYPE_KEY = "PAYTYPE";
    private static final String INVOICE_TYPE_KEY = "invoice";
    private TextView tv_nuclear_account, tv_pay_method, tv_account_all, tv_total_fee, tv_record, tv_account;
    private List<ChargeAccount> chargeAccountList = new ArrayList<>();
    /**
     * Sum of getPayAmount over the selected records. It is kept in a double and only rounded for
     * display.
     */
    private double total = 0;
    /**
     * Record ids of the current selection, in the order they were selected; submitting sends them
     * joined with commas.
     */
    private List<String> recIds = new ArrayList<>();
    /**
     * Count of selected records shown as "N个记录". It is changed step by step on row clicks and
     * reset to the list size or zero by select-all and by page-1 reloads.
     */
    private int record = 0;
    /**
     * Integer tags passed to TextHandler; onTextSuccess switches on them to tell which request a
     * reply belongs to, so each tag must stay distinct.
     */
    public static final int PAY_TYPE_CODE = 2;
    private static final int GET_QR_CODE = 4;
    public static final int REQUEST_CODE_SUBMIT = 3;
    private LinearLayout ll_no_content;
    /**
     * Filter values sent with the list request. An empty or null value leaves the key out of the
     * request, so the clear option with its empty code removes the filter.
     */
    private String checkStatus;
    private String payType;
    private List<String> invoiceTypeList = new ArrayList<>();
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and their listeners attached only here, so any method that touches
        // them, including the reply handlers, needs the view to have been created first.
        mView = inflater.inflate(R.layout.fragment_charge_account, container, false);
        ll_no_content = (LinearLayout) mView.findViewById(R.id.ll_no_content);
        tv_pay_method = (TextView) mView.findViewById(R.id.tv_pay_method);
        tv_pay_method.setOnClickListener(this);
        tv_nuclear_account = (TextView) mView.findViewById(R.id.tv_nuclear_account);
        tv_nuclear_account.setOnClickListener(this);
        lv_list = (ListView) mView.findViewById(R.id.lv_list);
        TextView textView = (TextView) mView.findViewById(R.id.tv_no_content);
        textView.setText("暂无交账");
        pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // A pull-down while isRefresh is false (a request already pending) only closes the
                // indicator and fetches nothing.
                if (isRefresh) {
                    page = 1;
                    sendRequest(page);

                } else {
                    pull_refresh_scrollview.onRefreshComplete();
                }
                isRefresh = false;

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // canUpPullRefresh comes from the last page size. For example, a page of 7 records
                // disables it, so the next pull-up shows the no-more-content toast instead of
                // asking for another page.
                if (canUpPullRefresh) {
                    // The page is advanced before the request goes out. onTextFailure steps it
                    // back, so a failed page 3 returns page to 2 and the next pull-up asks for
                    // page 3 again.
                    page++;
                    sendRequest(page);
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }
        });

        tv_account_all = (TextView) mView.findViewById(R.id.tv_account_all);
        tv_account_all.setOnClickListener(view -> {
            // With no records the button does nothing and its label stays as it is.
            if (chargeAccountList == null || chargeAccountList.size() <= 0) {
                return;
            }
            // The label text is the mode. "全选" selects every loaded record and switches the label
            // to "取消全选"; "取消全选" clears every selection and switches it back.
            if (tv_account_all.getText().toString().trim().equals("全选")) {
                Drawable btnDrawable = getResources().getDrawable(R.drawable.icon_account_all_unselect);
                btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                tv_account_all.setCompoundDrawables(null, null, null, btnDrawable);
                tv_account_all.setText("取消全选");
                // total and recIds are rebuilt from scratch rather than adjusted, so records
                // selected earlier by row clicks are not counted twice.
                total = 0;
                recIds.clear();
                for (ChargeAccount accountBean :
                        chargeAccountList) {
                    total = total + accountBean.getPayAmount();
                    accountBean.setSelect(true);
                    recIds.add(accountBean.getRecId());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Rounding to two places hides double arithmetic noise. For example, 0.1 + 0.2 =
                // 0.30000000000000004 is shown as "共0.3元". doubleValue drops trailing zeros, so
                // 12.50 is shown as 12.5.
                BigDecimal totalDec = new BigDecimal(total);
                tv_total_fee.setText("共" + totalDec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                record = chargeAccountList.size();
                tv_record.setText(record + "个记录");
            } else if (tv_account_all.getText().toString().trim().equals("取消全选")) {
                Drawable btnDrawable = getResources().getDrawable(R.drawable.icon_account_all_select);
                btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                tv_account_all.setCompoundDrawables(null, null, null, btnDrawable);
                tv_account_all.setText("全选");
                total = 0;
                for (ChargeAccount accountBean : chargeAccountList) {
                    accountBean.setSelect(false);
                }
                recIds.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                BigDecimal totalDec = new BigDecimal(total);
                tv_total_fee.setText("共" + totalDec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                record = 0;
                tv_record.setText((record) + "个记录");
            }

        });


        tv_record = (TextView) mView.findViewById(R.id.tv_record);
        tv_total_fee = (TextView) mView.findViewById(R.id.tv_total_fee);
        tv_account = (TextView) mView.findViewById(R.id.tv_account);
        // Initial display before any records load. The first list reply replaces it.
        tv_total_fee.setText("共" + 0 + "元");
        tv_account.setClickable(false);
        Drawable btnDrawable = getResources().getDrawable(R.drawable.icon_account_all_unselect);
        btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
        tv_account_all.setCompoundDrawables(null, null, null, btnDrawable);
        // The button starts in select-all mode, so when the first page arrives, onTextSuccess
        // marks every record selected and fills total, record and recIds.
        tv_account_all.setText("取消全选");
        tv_account.setText("交账");
        tv_account.setOnClickListener(this);
        // Popup labels for the invoice menu. The adapter's click handler compares the chosen value
        // against these exact strings, so they must stay the same in both places.
        invoiceTypeList.add("获取开票二维码");
        invoiceTypeList.add("开具电子发票");
        invoiceTypeList.add("开具纸质发票");

        // A view inflated with attachToRoot false normally has no parent. The check only detaches
        // mView if it is already attached somewhere, before it is returned.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.e("isVisibleToUser1", "isVisibleToUser1 = " + isVisibleToUser);
        // Each time the fragment becomes visible, pay types are reloaded and the list is
        // reloaded from page 1.
        if (isVisibleToUser) {
            getPayType();
            page = 1;
            sendRequest(page);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_method:
                showChoosePopupWindow(PAY_TYPE_KEY);
                break;
            case R.id.tv_nuclear_account:
                showChoosePopupWindow(CHECK_STATUS_KEY);
                break;
            case R.id.tv_account:
                // An empty selection stops here with a toast, before the confirmation dialog is
                // built.
                if (recIds == null || recIds.size() == 0) {
                    showShortToast("请选择收费数据");
                    return;
                }
                CommomDialog accountDialog = new CommomDialog(getActivity(), R.style.dialogComment, "是否交账", (dialog, confirm) -> {
                    if (confirm) {
                        // Runs only when the dialog reports confirm; cancelling leaves the
                        // selection untouched.
                        submitToCheckOrCallback();
                    }

                });
                accountDialog.show();
                accountDialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams lp = accountDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                Display d = getActivity().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                // For example, a 1080-pixel-wide display gives a dialog 864 pixels wide.
                lp.width = (d.getWidth() * 4) / 5; // 宽度为屏幕的4/5
                accountDialog.getWindow().setAttributes(lp);
                break;


            default:
                break;
        }
    }

    /**
     * Hides the check-status filter and resets the page without issuing a request; the next reload
     * starts from page 1.
     */
    public void refresh() {
        tv_nuclear_account.setVisibility(View.GONE);
        page = 1;
    }

    /**
     * 请求收费记录
     */
    public void sendRequest(int s) {
        // Builds the list request. The tokenId is added only for a logged-in user, the page goes
        // in as a plain parameter, and the filters go into simpleArgs with isSubmit fixed at "0".
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("page", s);
        JsonParam paramMap = new JsonParam();
        paramMap.put("isSubmit", "0");
        if (!TextUtils.isEmpty(checkStatus)) {
            paramMap.put("checkStatus", checkStatus);
        }
        if (!TextUtils.isEmpty(payType)) {
            paramMap.put("payType", payType);
        }
        // The community id comes from the first locally stored AssestChoose row of type
        // "AppWyChargeAccount". If no such row exists, xqId is left out of the request.
        List<AssestChoose> all = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
        if (all != null && all.size() != 0) {
            AssestChoose assestChoose = all.get(0);
            paramMap.put("xqId",assestChoose.getXqId());
        }
        params.put("simpleArgs", paramMap);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/getMyReceive1",
                params, new TextHandler(REQUEST_CODE_NOTI, this));
        // Cleared here and set again by either reply handler. This blocks a second pull-down
        // reload while this request is in flight.
        isRefresh = false;
    }

    private void submitToCheckOrCallback() {
        // The progress dialog is dismissed in the REQUEST_CODE_SUBMIT branch of onTextSuccess or
        // in onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam paramMap = new JsonParam();
        paramMap.put("isSubmit", "0");
        // List.toString gives "[11, 12]" for ids 11 and 12. Stripping the brackets and spaces
        // turns it into "11,12". Spaces inside an id would be removed as well.
        paramMap.put("recIds", recIds.toString().replace("[", "").replace("]", "").replace(" ", "").trim());
        List<AssestChoose> all = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
        if (all != null && all.size() != 0) {
            AssestChoose assestChoose = all.get(0);
            paramMap.put("xqId",assestChoose.getXqId());
        }
        params.put("simpleArgs", paramMap);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/submitToCheckOrCallback",
                params, new TextHandler(REQUEST_CODE_SUBMIT, this));
    }


    @Override
    public void onTextFailure(int tag, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(tag, headers, responseString, throwable);
        dismissProgressDialog();
        isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
        if (tag == REQUEST_CODE_NOTI && page > 1) {
            page--;
        }
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String responseString) {
        super.onTextSuccess(tag, headers, responseString);
        Gson gson = new Gson();
        switch (tag) {
            case REQUEST_CODE_NOTI:
                String resultList = "";
                try {
                    JSONObject json = new JSONObject(responseString);
                    // A JSON null becomes the text "null", which Gson turns into a null list; the
                    // null checks below handle that. A missing key or malformed body leaves
                    // resultList empty; the refresh indicator is then closed and handling stops
                    // before the list is touched.
                    resultList = String.valueOf(json.get("resultList"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(resultList)) {
                    isRefresh = true;
                    pull_refresh_scrollview.onRefreshComplete();
                    return;
                }

                Type fromJson = new TypeToken<List<ChargeAccount>>() {
                }.getType();
                List<ChargeAccount> chargeAccountBean = gson.fromJson(resultList, fromJson);

                // The refresh flag is reset and the indicator closed before the list is changed,
                // so a later exception here cannot leave pull-down blocked.
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                // Page 1 replaces the whole list and clears the selection. The double total shows
                // as "共0.0元" here, not "共0元".
                if (page == 1) {
                    chargeAccountList.clear();
                    recIds.clear();
                    total = 0;
                    tv_total_fee.setText("共" + total + "元");
                    record = 0;
                    tv_record.setText(record + "个记录");
                }

                if (chargeAccountBean != null && chargeAccountBean.size() > 0) {
                    chargeAccountList.addAll(chargeAccountBean);
                    // In select-all mode every loaded record, including those from earlier pages,
                    // is marked selected again. total, recIds and record are recomputed over the
                    // whole list.
                    if (tv_account_all.getText().toString().trim().equals("取消全选")) {
                        recIds.clear();
                        total = 0;
                        for (ChargeAccount accountBean :
                                chargeAccountList) {
                            accountBean.setSelect(true);
                            total = total + accountBean.getPayAmount();
                            recIds.add(accountBean.getRecId());
                        }
                        record = chargeAccountList.size();
                        tv_record.setText(record + "个记录");
                        BigDecimal totalDec = new BigDecimal(total);
                        tv_total_fee.setText("共" + totalDec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                    }
                }
                // A full page is taken to be 10 or more records. For example, 10 records keep
                // pull-up enabled, and 9 records or a null list disable it.
                if (chargeAccountBean != null && chargeAccountBean.size() >= 10) {
                    canUpPullRefresh = true;
                } else {
                    canUpPullRefresh = false;
                }

                // The adapter is created on the first successful list reply and only notified
                // after that.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ChargeAccountAdapter();
                    lv_list.setAdapter(adapter);
                }
                // The empty placeholder depends on the merged list, not on the last page, so an
                // empty later page keeps the existing rows on screen.
                if (chargeAccountList.size() == 0) {
                    ll_no_content.setVisibility(View.VISIBLE);
                } else {
                    ll_no_content.setVisibility(View.GONE);
                }

                break;
            case REQUEST_CODE_SUBMIT:
                dismissProgressDialog();
                Type submitType = new TypeToken<ResultList<?>>() {
                }.getType();
                ResultList resultList1 = gson.fromJson(responseString, submitType);
                // Result code 1 means the submit succeeded: the selection is dropped and page 1 is
                // reloaded, which shows only records that are still unsubmitted.
                if (resultList1.getResultCode() == 1) {
                    showShortToast("交账成功");
                    recIds.clear();
                    page = 1;
                    sendRequest(1);
                } else if (-3 == resultList1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    mContext.sendBroadcast(intent);
                    mContext.finish();
                } else {
                    showShortToast(resultList1.getResultMsg());
                }
                break;
            case PAY_TYPE_CODE:
                Type dictType = new TypeToken<ResultList<DictItem>>() {
                }.getType();
                ResultList<DictItem> resultList2 = gson.fromJson(responseString, dictType);
                if (resultList2.getResultCode() == 1) {
                    List<DictItem> list = resultList2.getResultList();
                    // An entry with an empty code is put first. Choosing it resets the label in
                    // showChoosePopupWindow and makes payType empty, so sendRequest drops the
                    // filter.
                    list.add(0, new DictItem("", "清空选项"));
                    chooseMapList.put(PAY_TYPE_KEY, list);
                } else if (resultList2.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    mContext.sendBroadcast(intent);
                    mContext.finish();
                } else {
                    showShortToast(resultList2.getResultMsg());
                }
                break;
            case GET_QR_CODE:
                dismissProgressDialog();
                Type type = new TypeToken<ResultEntity<String>>() {
                }.getType();
                ResultEntity<String> qrCode = gson.fromJson(responseString, type);
                if (qrCode.getResultCode() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qr_code, null, false);
                    builder.setView(inflate);
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_qr_code);
                    // On success the result entity string is passed to ImageLoader as the image
                    // URI for the QR code dialog.
                    ImageLoader.getInstance().displayImage(qrCode.getResultEntity(), imageView);
                    builder.show();
                } else if (-3 == qrCode.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    showShortToast(qrCode.getResultMsg());
                }

                break;

        }

    }

    /**
     * Fetches the PAYTYPE dictionary; its reply carries the PAY_TYPE_CODE tag and fills
     * chooseMapList. It is called each time the fragment becomes visible, so the list is replaced
     * each time.
     */
    private void getPayType() {

        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("DictType", "PAYTYPE");
        jsonParam.put("ParentItemId", "");
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/pub/getDictItemList",
                params, new TextHandler(PAY_TYPE_CODE, this));
    }

    /**
     * 弹出筛选窗口
     */
    private void showChoosePopupWindow(String type) {
        // A filter whose dictionary has not arrived yet, or has no entry, shows a toast instead of
        // a popup.
        if (chooseMapList.isEmpty() || !chooseMapList.containsKey(type)) {
            showShortToast("无数据");
            return;
        }
        List<DictItem> itemList = chooseMapList.get(type);
        if (itemList.size() != 0) {
            PopupSelectWindow.showItem(mContext, changeSelectorInfo(itemList), (key, value, index) -> {
                // Invoice-type picks are ignored here. A pick for any other type sets its filter
                // and label, then reloads from page 1.
                if (!INVOICE_TYPE_KEY.equals(type)) {
                    if (CHECK_STATUS_KEY.equals(type)) {
                        if (!value.equals("清空选项")) {
                            tv_nuclear_account.setText(value);
                        } else {
                            tv_nuclear_account.setText("核账状态");
                        }
                        checkStatus = key;
                    } else if (PAY_TYPE_KEY.equals(type)) {
                        if (!value.equals("清空选项")) {
                            tv_pay_method.setText(value);
                        } else {
                            tv_pay_method.setText("支付方式");
                        }
                        payType = key;
                    }
                    page = 1;
                    sendRequest(1);
                }
            });
        } else {
            showShortToast("无内容");
        }
    }


    /**
     * 将list<DictItem>替换为list<SelectorInfo>
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> dictItems) {
        List<SelectorInfo> selectorInfoList = new ArrayList<>();
        for (int i = 0; i < dictItems.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(dictItems.get(i).getItemCode());
            selectorInfo.setName(dictItems.get(i).getItemName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    /**
     * Binds chargeAccountList directly, so any change to that list must be followed by
     * notifyDataSetChanged. Row clicks change the fragment's shared selection fields in place.
     */
    private class ChargeAccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chargeAccountList.size();
        }

        @Override
        public ChargeAccount getItem(int i) {
            return chargeAccountList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return chargeAccountList.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Standard holder reuse: a new row is inflated and its child views looked up once, and
            // recycled rows take them from the tag.
            if (null == view) {
                holder = new ViewHolder();
                view = View.inflate(mContext, R.layout.item_charge_account, null);
                holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_asset = (TextView) view.findViewById(R.id.tv_asset);
                holder.tv_pay_method = (TextView) view.findViewById(R.id.tv_pay_method);
                holder.tv_pay_time = (TextView) view.findViewById(R.id.tv_pay_time);
                holder.tv_account_status = (TextView) view.findViewById(R.id.tv_account_status);
                holder.tv_invoice = (TextView) view.findViewById(R.id.tv_invoice);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_open_invoice = (TextView) view.findViewById(R.id.tv_open_invoice);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ChargeAccount accountBean = getItem(i);
            holder.iv_select.setVisibility(View.VISIBLE);
            // Marks the record as having been bound. The select-all check in the click handler
            // skips records that were never marked.
            accountBean.setVisible(true);
            // A record whose select flag is null gets the same drawable as an unselected one.
            if (accountBean.isSelect() != null) {
                if (accountBean.isSelect()) {
                    holder.iv_select.setBackgroundResource(R.drawable.icon_account_all_unselect);
                } else {
                    holder.iv_select.setBackgroundResource(R.drawable.icon_account_all_select);
                }
            } else {
                holder.iv_select.setBackgroundResource(R.drawable.icon_account_all_select);
            }

            holder.tv_name.setText("姓名：" + accountBean.getCustName());
            holder.tv_asset.setText("资产：" + accountBean.getAssetName());
            holder.tv_pay_method.setText("支付方式  " + accountBean.getRecItemPayType());
            holder.tv_pay_time.setText("付款时间  " + accountBean.getPayTime());
            holder.tv_account_status.setText(accountBean.getCheckStatus());
            // getCheckStatus and, below, getInvoiceStatus must be non-null here, since equals is
            // called on them.
            if (accountBean.getCheckStatus().equals("未交账")) {
                holder.tv_account_status.setBackgroundResource(R.drawable.account_status_green_shape);
                holder.tv_account_status.setTextColor(Color.parseColor("#60C892"));
            } else if (accountBean.getCheckStatus().equals("待核账")) {
                holder.tv_account_status.setBackgroundResource(R.drawable.account_status_blue_shape);
                holder.tv_account_status.setTextColor(Color.parseColor("#38ADFF"));
            } else if (accountBean.getCheckStatus().equals("已核账")) {
                holder.tv_account_status.setBackgroundResource(R.drawable.account_invoice_grey_shape);
                holder.tv_account_status.setTextColor(Color.parseColor("#999999"));
            }
            holder.tv_invoice.setText(accountBean.getInvoiceStatus());
            // The invoice button is shown only for records whose invoice status is exactly "未开票".
            if (accountBean.getInvoiceStatus().equals("未开票")) {
                holder.tv_open_invoice.setVisibility(View.VISIBLE);
            } else {
                holder.tv_open_invoice.setVisibility(View.GONE);
            }
            holder.tv_invoice.setBackgroundResource(R.drawable.account_invoice_grey_shape);
            holder.tv_money.setText(accountBean.getPayAmount() + "元");
            // The listener is attached again on every bind, so a recycled row's button always acts
            // on the record currently bound to it. Both invoice activities use request code 99,
            // which onActivityResult answers by reloading page 1.
            holder.tv_open_invoice.setOnClickListener(view1 -> PopupSelectWindow.showStringItem(mContext, invoiceTypeList, (key, value, index) -> {
                if (value.equals("获取开票二维码")) {
                    getQrCode(accountBean.getRecId());
                } else if (value.equals("开具电子发票")) {
                    Intent intent = new Intent(getActivity(), DrawBillActivity.class);
                    intent.putExtra("recId", accountBean.getRecId());
                    intent.putExtra("invoiceTypeReal", "Elec");
                    intent.putExtra("custName", accountBean.getCustName());
                    intent.putExtra("totalFee", accountBean.getPayAmount());
                    startActivityForResult(intent, 99);
                } else if (value.equals("开具纸质发票")) {
                    Intent intent = new Intent(getActivity(), DrawBillActivity.class);
                    intent.putExtra("recId", accountBean.getRecId());
                    intent.putExtra("invoiceTypeReal", "Paper");
                    intent.putExtra("custName", accountBean.getCustName());
                    intent.putExtra("totalFee", accountBean.getPayAmount());
                    intent.putExtra("isPaperKpFlg", accountBean.getIsPaperKpFlg());
                    startActivityForResult(intent, 99);
                }
            }));

            ViewHolder finalHolder = holder;
            // Toggles the record's selection. total, record and recIds are adjusted step by step
            // instead of recomputed, then the summary and select-all label are refreshed.
            view.setOnClickListener(view1 -> {
                if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                    if (accountBean.isSelect() != null) {

                        if (accountBean.isSelect()) {
                            if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                                accountBean.setVisible(true);
                                accountBean.setSelect(false);
                                finalHolder.iv_select.setBackgroundResource(R.drawable.icon_account_all_select);
                                // For example, with 3 selected records totalling 30.0, deselecting
                                // one worth 12.5 leaves 17.5 and "2个记录".
                                total = total - accountBean.getPayAmount();
                                record = record - 1;
                                // Removes the first matching id by equality. Deselecting any
                                // single record also switches the button back to "全选" mode.
                                recIds.remove(accountBean.getRecId());
                                Drawable btnDrawable = getResources().getDrawable(R.drawable.icon_account_all_select);
                                btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                                tv_account_all.setCompoundDrawables(null, null, null, btnDrawable);
                                tv_account_all.setText("全选");
                                finalHolder.iv_select.setBackgroundResource(R.drawable.icon_account_all_unselect);
                            } else {
                                accountBean.setVisible(false);
                            }

                        } else {
                            if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                                accountBean.setSelect(true);
                                accountBean.setVisible(true);
                                total = total + accountBean.getPayAmount();
                                record = record + 1;
                                recIds.add(accountBean.getRecId());
                                tv_account.setBackground(mContext.getResources().getDrawable(R.drawable.account_shape));
                                tv_account.setClickable(true);
                            } else {
                                accountBean.setVisible(false);
                            }
                        }
                    } else {
                        // A record with no select flag yet is treated as unselected and becomes
                        // selected.
                        if (finalHolder.iv_select.getVisibility() == View.VISIBLE) {
                            accountBean.setSelect(true);
                            accountBean.setVisible(true);
                            total = total + accountBean.getPayAmount();
                            record = record + 1;
                            recIds.add(accountBean.getRecId());
                            tv_account.setBackground(mContext.getResources().getDrawable(R.drawable.account_shape));
                            tv_account.setClickable(true);
                        } else {
                            accountBean.setVisible(false);
                        }
                    }
                    // The same two-place rounding as the select-all button, applied to the
                    // adjusted running total.
                    BigDecimal totalDec = new BigDecimal(total);
                    tv_total_fee.setText("共" + totalDec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
                    tv_record.setText(record + "个记录");
                    boolean isSelectAll = true;
                    // 检查所有已有选择状态且可见的记录
                    for (ChargeAccount bean :
                            chargeAccountList) {
                        // Records that have no select flag or have never been bound are skipped,
                        // so the label returns to "取消全选" when every record that has been shown and
                        // has a flag is selected.
                        if (bean.isSelect() == null || !bean.isVisible()) {
                            continue;
                        }
                        if (!bean.isSelect() || !bean.isVisible()) {
                            isSelectAll = false;
                            break;
                        }
                    }
                    if (isSelectAll) {
                        Drawable btnDrawable = getResources().getDrawable(R.drawable.icon_account_all_unselect);
                        btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
                        tv_account_all.setCompoundDrawables(null, null, null, btnDrawable);
                        tv_account_all.setText("取消全选");
                    }
                    notifyDataSetChanged();
                }
            });

            return view;
        }
    }

    /**
     * Requests the invoicing QR code for one record. Unlike the other requests it reads
     * APPCache.user without a null check, so it requires a logged-in user. The reply is handled
     * under GET_QR_CODE.
     */
    private void getQrCode(String recId) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", recId);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/invoiceKpQrCode",
                params, new TextHandler(GET_QR_CODE, this));
    }

    /**
     * Holds the child views of one row so that recycled rows skip findViewById.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 comes from both invoice activities started by the adapter. The list is
        // reloaded from page 1 whatever result they return.
        if (requestCode == 99) {
            page = 1;
            sendRequest(page);
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

}
