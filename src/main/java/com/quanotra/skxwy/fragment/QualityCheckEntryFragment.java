/*
 * Lists the quality check entries for one check and one test site, fetched from a REST endpoint
 * and shown in a pull-to-refresh list. Arguments set by newInstance seed checkId, itemCode and the
 * dates, and a broadcast on action "com.quanotra.skxwy" can replace them and trigger a new query.
 * sendRequest posts checkId, xqId and testSite, and onTextSuccess replaces myQuality, switches
 * between the empty view and the list, and installs a new adapter. The isRefresh flag lets only
 * one pull-down request run at a time; a response or a failure clears the way again. Tapping a
 * row's points label opens the input activity with a QualityDetails built from that row.
 */
package com.quanotra.skxwy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.quality.QualityCheckListInputActivity;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.QualityDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.framework.view.dialog.ProgressWheelDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/****
 * @description 质量检查条目点评
 */
public class QualityCheckEntryFragment extends BaseLazyFragment {

    /**
     * Tag that sendRequest gives every TextHandler; the switch in onTextSuccess acts only on this
     * value.
     */
    public static final int REQUEST_CODE_NOTI = 0;

    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    private static final int QUALITY_CHECK_DETAILS_CODE = 2;
    /**
     * newInstance writes these bundle keys and onCreateView reads them, so both must keep the same
     * strings.
     */
    private static final String ITEM_NAME_KEY = "itemName";
    private static final String ITEM_CODE_KEY = "itemCode";
    private static final String CHECK_ID_KEY = "checkId";
    private static final String EFF_DATE_KEY = "effDate";
    private static final String EXP_DATE_KEY = "expDate";
    private View view;
    /***item编码*/
    private String itemCode = "";
    private String itemName = "";
    /**
     * Read from the "xqId" shared preferences in onCreateView, defaulting to ""; it is sent with
     * every request and copied into each QualityDetails.
     */
    private String xqId = "";
    private QualityAdapter qualitAdapter;
    private String checkId = "";
    private String effDate = "";
    private String expDate = "";
    private PullToRefreshScrollView pull_refresh_scrollview;
    private ListView mListView;
    private Context mContext;
    private View noContent;
    private QualityDetails qualityDetails;
    private ProgressWheelDialog mProgressWheelDialog;
    /**
     * Set by the last successful response: true only when it held at least 10 rows, which is what
     * allows a pull-up to request again.
     */
    private boolean canUpPullRefresh;
    /**
     * True while no pull-down request is pending; the pull listeners clear it after sending, and
     * success or failure sets it back.
     */
    boolean isRefresh = true;

    /**
     * Replaced as a whole on each success, never appended to; the adapter reads this field
     * directly, so it always sees the current list.
     */
    private List<Quality> myQuality = new ArrayList<>();

    //广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast overwrites the query fields before re-querying; its "testSite" extra
            // lands in itemCode, which is then sent as testSite, and an absent extra becomes null.
            checkId = intent.getStringExtra("checkId");
            itemCode = intent.getStringExtra("testSite");
            effDate = intent.getStringExtra("effDate");
            expDate = intent.getStringExtra("expDate");
            sendRequest(checkId, itemCode);

        }
    };

    /**
     * mContext is taken here because onCreateView and initView need it for the receiver, the
     * dialog and inflation, and onCreate always runs first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fire_hydrant, container, false);
        // Expects arguments set through newInstance; with none, getArguments returns null and
        // these reads throw.
        itemCode = getArguments().getString(ITEM_CODE_KEY);
        itemName = getArguments().getString(ITEM_NAME_KEY);
        checkId = getArguments().getString(CHECK_ID_KEY);
        effDate = getArguments().getString(EFF_DATE_KEY);
        expDate = getArguments().getString(EXP_DATE_KEY);
        xqId = getActivity().getSharedPreferences("xqId", Context.MODE_PRIVATE).getString("xqId", "");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quanotra.skxwy");
        // Registered on each onCreateView and unregistered in onDestroyView, so the two calls stay
        // paired with the view's lifetime.
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        // Runs after the fields are read because it uses itemName for the empty text and sends the
        // first request with checkId and itemCode.
        initView();
        //获得父视图
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view can have only one parent, so any existing parent is detached before the view is
        // handed back to the fragment.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    //使用bundle传值
    public static QualityCheckEntryFragment newInstance(String itemCode, String itemName, String checkId, String startTime, String endTime) {
        QualityCheckEntryFragment mf = new QualityCheckEntryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_CODE_KEY, itemCode);
        bundle.putString(ITEM_NAME_KEY, itemName);
        bundle.putString(CHECK_ID_KEY, checkId);
        bundle.putString(EFF_DATE_KEY, startTime);
        bundle.putString(EXP_DATE_KEY, endTime);
        mf.setArguments(bundle);
        return mf;
    }

    /***初始化控件*/
    private void initView() {
        mListView = (ListView) view.findViewById(R.id.list_view);
        LinearLayout ll_main = view.findViewById(R.id.ll_main);
        mProgressWheelDialog = new ProgressWheelDialog(mContext);
        // The empty view is appended to ll_main and stays hidden until a response comes back with
        // no rows.
        noContent = View.inflate(mContext, R.layout.no_content, null);
        ll_main.addView(noContent);
        TextView tv_no_content = noContent.findViewById(R.id.tv_no_content);
        tv_no_content.setText("暂无" + itemName + "检查页");
        noContent.setVisibility(View.GONE);
        pull_refresh_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // 设置刷新模式
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新监听
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Example: a pull-down while a request is still pending (isRefresh false) only
                // closes the spinner, so no second request is sent.
                if (isRefresh) {
                    sendRequest(checkId, itemCode);
                    isRefresh = false;
                } else {
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                // The request has no page field, so a pull-up reloads the same list; it is allowed
                // only after a response of 10 or more rows.
                if (canUpPullRefresh) {
                    sendRequest(checkId, itemCode);
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }
        });
        // First load, made as soon as the controls exist.
        sendRequest(checkId, itemCode);
    }

    /*** 当条目更改，重新查询数据 再次显示*/
    private void sendRequest(String checkId, String testSite) {
        // Shown for every request and dismissed in both onTextSuccess and onTextFailure.
        mProgressWheelDialog.show();
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        // tokenId is added only when a user is cached; the request is sent either way.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("checkId", checkId);
        simpleArgs.put("xqId", xqId);
        simpleArgs.put("testSite", testSite);
        params.put("simpleArgs", simpleArgs);
        L.e("params", simpleArgs + "");
        HttpClientUtils.newClient().post("https://www.quality-service.example/rest/qa/check/doCheckList", params, new TextHandler(REQUEST_CODE_NOTI, this));
    }

    /****
     * 以下都重写了父类的方法
     */
    @Override
    public void onTextSuccess(int requestType, Header[] headers, String result) {
        super.onTextSuccess(requestType, headers, result);
        mProgressWheelDialog.dismiss();
        // The whole body is parsed before the switch, so a body that is not valid JSON makes Gson
        // throw before any state is reset.
        Gson gson = new Gson();
        ResultList<Quality> list = gson.fromJson(result, new TypeToken<ResultList<Quality>>() {
        }.getType());
        switch (requestType) {
            case REQUEST_CODE_NOTI:
                // isRefresh is reset and the spinner stopped before the result code is checked, so
                // a business error also lets the user pull down again.
                isRefresh = true;
                if (pull_refresh_scrollview != null) {
                    pull_refresh_scrollview.onRefreshComplete();
                }
                if (list.getResultCode() == 1) {
                    myQuality = list.getResultList();
                    if (myQuality == null) {
                        myQuality = new ArrayList<>();
                    }
                    // Example: 10 rows sets canUpPullRefresh to true; 9 rows or a null list sets
                    // it to false.
                    if (list.getResultList() == null || list.getResultList().size() < 10) {
                        canUpPullRefresh = false;
                    } else {
                        canUpPullRefresh = true;
                    }
                    if (myQuality.size() == 0) {
                        if (noContent != null) {
                            noContent.setVisibility(View.VISIBLE);
                        }
                        if (mListView != null) mListView.setVisibility(View.GONE);
                    } else {
                        if (noContent != null) {
                            noContent.setVisibility(View.GONE);
                        }
                        if (mListView != null) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A new adapter is made on each success instead of notifying the old one; it
                    // reads the just-assigned myQuality.
                    qualitAdapter = new QualityAdapter();
                    if (mListView != null) {
                        mListView.setAdapter(qualitAdapter);
                    }
                } else {
                    // Result code -3 broadcasts "ACTION_LINKLIST" with tab "close"; any other code
                    // except 1 shows resultMsg as a toast.
                    if (-3 == list.getResultCode()) {
                        if (mContext != null) {
                            Intent intent = new Intent("ACTION_LINKLIST");
                            intent.putExtra("tab", "close");
                            mContext.sendBroadcast(intent);
                        }
                    } else {
                        showShortToast(list.getResultMsg());
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registerReceiver made in onCreateView.
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onTextFailure(int requestType, Header[] headers, String result, Throwable arg3) {
        super.onTextFailure(requestType, headers, result, arg3);
        // A failure dismisses the dialog, allows pull-down again, shows the throwable's message
        // and stops the spinner.
        mProgressWheelDialog.dismiss();
        isRefresh = true;
        showShortToast("加载失败 : " + arg3.getMessage());
        pull_refresh_scrollview.onRefreshComplete();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    /****
     * 适配器
     */
    private class QualityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the outer field on each call, so a list assigned later is seen without
            // rebuilding the adapter.
            return myQuality.size();
        }

        @Override
        public Quality getItem(int position) {
            return myQuality.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myQuality.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View view = convertView;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
            // and a reused row takes its holder from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_quality_check_entry, null);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.content = (TextView) view.findViewById(R.id.content);
                viewHolder.time = (TextView) view.findViewById(R.id.time);
                viewHolder.points = (TextView) view.findViewById(R.id.points);
                viewHolder.tv_points = (TextView) view.findViewById(R.id.tv_points);
                viewHolder.blank = (TextView) view.findViewById(R.id.blank);
                viewHolder.busi_belong = (TextView) view.findViewById(R.id.busi_belong);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Quality quality = getItem(position);

            // Expects a non-null item name; an empty one hides the title view, and the else branch
            // shows it again for recycled rows.
            if (quality.getItemName().isEmpty()) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(quality.getItemName());
            }
            viewHolder.content.setText(quality.getItemInfo());
            // Points and time are hidden on every row of this list.
            viewHolder.points.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.GONE);

            if (quality.getBusiBelong().isEmpty()) {
                viewHolder.busi_belong.setVisibility(View.GONE);
            } else {
                viewHolder.busi_belong.setVisibility(View.VISIBLE);
                viewHolder.busi_belong.setText(quality.getBusiBelong());
            }

            // The listener is set again on each bind, so a recycled row opens the quality now at
            // its position, not an earlier one.
            viewHolder.tv_points.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Combines the row's item fields with the fragment's checkId and xqId;
                    // personUser is left blank.
                    qualityDetails = new QualityDetails();
                    qualityDetails.setItemId(quality.getItemId());
                    qualityDetails.setItemInfo(quality.getItemInfo());
                    qualityDetails.setItemName(quality.getItemName());
                    qualityDetails.setIfOverall(quality.getIfOverall());
                    qualityDetails.setBusiBelong(quality.getBusiBelong());
                    qualityDetails.setCheckId(checkId);
                    qualityDetails.setXqId(xqId);
                    qualityDetails.setPersonUser("");
                    Intent intent = new Intent(mContext, QualityCheckListInputActivity.class);
                    intent.putExtra("qualityDetails", qualityDetails);
                    intent.putExtra("effDate", effDate);
                    intent.putExtra("expDate", expDate);
                    intent.putExtra("flag", "checkEntry");
                    // Started through the host activity with code 1011, so Android delivers the
                    // result to that activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 1011);
                }
            });

            return view;
        }
    }

    /**
     * Caches a row's views so getView skips findViewById on recycled rows; blank is looked up but
     * never written.
     */
    class ViewHolder {
        TextView title, content, time, points, blank, busi_belong, tv_points;
    }
}
