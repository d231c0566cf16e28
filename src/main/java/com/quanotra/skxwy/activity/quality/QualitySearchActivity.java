/*
 * Drives a search screen over quality-check records in one of two modes chosen by the "quality"
 * intent extra: quality management, or history, which adds delay and my-related filters. On start
 * it fetches three dictionaries (business type, rectification status, test site). Each dictionary
 * fills a FlowLayout with a hidden "全部" checkbox plus one checkbox per item, and two local yes/no
 * radio groups are built as well. Pressing OK joins the checked item codes into comma lists held
 * in the search* fields and requests page 1; pull-down reloads page 1 and pull-up appends the next
 * page. Every request carries a request code that onTextSuccess and onTextFailure switch on, and
 * isClose tracks whether the filter panel or the result list is shown.
 */
package com.quanotra.skxwy.activity.quality;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.framework.view.FlowLayout;
import com.quanotra.skxwy.framework.view.FlowRadioGroup;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 品检搜索
 */
public class QualitySearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to each TextHandler; the callbacks switch on them to tell which request
     * answered. DOWN replaces the list with a first page, UP appends a later page.
     */
    private static final int GET_TYPE_CODE = 1;
    private static final int GET_STATUS_CODE = 2;
    private static final int GET_TEST_SITE_CODE = 3;
    private static final int GET_WORK_LIST_DOWN_CODE = 4;
    private static final int GET_WORK_LIST_UP_CODE = 5;
    /**
     * Each FlowLayout holds the hidden "全部" checkbox at child 0, then one checkbox per dictionary
     * item, so child i maps to item i-1 of mType, mStatus or mTestSite.
     */
    private FlowLayout mFlowLayout;
    private FlowLayout mFlowStatus;
    private FlowLayout mFlowTestSite;
    private QualityAdapter adapter;
    /**
     * Rows currently shown; replaced by a page-1 response and extended by each later page.
     */
    private List<Quality> mQualityList;
    private List<DictItem> mType, mStatus, mTestSite;
    private List<DictItem> mMyRelated;
    private List<DictItem> mDelay;
    /**
     * Comma-joined item codes of the checked boxes, e.g. "A,C", or empty when nothing is checked;
     * delay and my-related hold a single code set by their radio listeners.
     */
    private String searchType = "";
    private String searchStatus = "";
    private String searchTestSite = "";
    private String searchDelay = "";
    private String searchMyRelated = "";
    private LinearLayout ll_seacrch, ll_tab_main;
    private ScrollView sv_choose_tab;
    /**
     * True while the result list is shown and the filter panel hidden; flipped by the title-right
     * button, by OK and by back.
     */
    private Boolean isClose = false;
    private View noContent;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private ListView search_worl_list;
    /**
     * Page last requested; reset to 1 for a new search or pull-down, raised on pull-up and lowered
     * again if that pull-up fails.
     */
    private int page = 1;

    /**
     * False while a list request started by a pull is in flight, so a second pull-down only ends
     * the refresh animation; reset by every list response and every failure.
     */
    private Boolean isRefresh = true;
    /**
     * Cleared when a later page is empty or has fewer than 10 rows, set again by a successful
     * page-1 response; while false, pull-up only shows a toast.
     */
    private Boolean canUp = true;
    private EditText et_search;
    /**
     * Mode from the intent: "quality" selects the quality-management search, and any other value,
     * including null, selects the history search.
     */
    private String quality;
    private FlowRadioGroup rg_Delay;
    private FlowRadioGroup rg_MyRelated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_search);
        initView();
    }

    /**
     * Wires views and listeners, applies the mode, starts the three dictionary requests and builds
     * the local radio groups; the tab panel stays hidden until a dictionary response arrives.
     */
    private void initView() {

        quality = getIntent().getStringExtra("quality");
        $Button(R.id.btn_title_left).setOnClickListener(this);
        $Button(R.id.btn_title_ringht).setOnClickListener(this);
        // The toggle between filters and results stays hidden until the first OK search shows it;
        // onBackPressed also reads its visibility.
        $Button(R.id.btn_title_ringht).setVisibility(View.GONE);
        $ImageView(R.id.btn_search_work).setOnClickListener(this);
        search_worl_list = (ListView) findViewById(R.id.search_worl_list);

        mFlowLayout = (FlowLayout) findViewById(R.id.fl_type_tab);
        mFlowLayout.setHorizontalSpacing(24.0F);
        mFlowLayout.setVerticalSpacing(30.0F);
        mFlowStatus = (FlowLayout) findViewById(R.id.fl_status_tab);
        mFlowStatus.setHorizontalSpacing(24.0F);
        mFlowStatus.setVerticalSpacing(30.0F);
        mFlowTestSite = (FlowLayout) findViewById(R.id.fl_testSite_tab);
        mFlowTestSite.setHorizontalSpacing(24.0F);
        mFlowTestSite.setVerticalSpacing(30.0F);
        rg_Delay = (FlowRadioGroup) findViewById(R.id.rg_delay);
        rg_MyRelated = (FlowRadioGroup) findViewById(R.id.rg_myRelated);


        // Quality mode hides the delay and my-related filters, and searchWork leaves their flags
        // out in this mode.
        if ("quality".equals(quality)) {
            $TextView(R.id.tv_title).setText("品质管理搜索");
            $TextView(R.id.tv_delay_tab).setVisibility(View.GONE);
            rg_Delay.setVisibility(View.GONE);
            $TextView(R.id.tv_myRelated_tab).setVisibility(View.GONE);
            rg_MyRelated.setVisibility(View.GONE);
        } else {

            $TextView(R.id.tv_title).setText("历史搜索");
        }
        sv_choose_tab = (ScrollView) findViewById(R.id.sv_choose_tab);
        ll_seacrch = $LinearLayout(R.id.ll_seacrch);
        ll_tab_main = $LinearLayout(R.id.ll_tab_main);
        // Made visible by the first dictionary response in onTextSuccess.
        ll_tab_main.setVisibility(View.GONE);

        $Button(R.id.btn_ok).setOnClickListener(this);
        $Button(R.id.btn_to_null).setOnClickListener(this);

        et_search = $EditText(R.id.et_search);
        et_search.setEnabled(true);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et_search.setHint("请输入计划标题");
        //请求类型数据请求
        getTypeAndStatus("Check_busi", GET_TYPE_CODE);
        getTypeAndStatus("CheckZgStatus", GET_STATUS_CODE);
        getTypeAndStatus("TestSite", GET_TEST_SITE_CODE);
        getMyDelay();
        getMyRelated();

        FrameLayout flSearch = (FrameLayout) findViewById(R.id.fl_search_list);
        noContent = View.inflate(this, R.layout.no_content, null);
        if ("quality".equals(quality)) {
            $TextView(noContent, R.id.tv_no_content).setText("暂无品质管理");

        } else {
            $TextView(noContent, R.id.tv_no_content).setText("暂无历史记录");

        }

        // Empty-state view layered over the list in the FrameLayout, shown only when a page-1
        // response has no rows.
        noContent.setVisibility(View.GONE);
        flSearch.addView(noContent);


        pull_refresh_scrollview = (PullToRefreshScrollView) this.findViewById(R.id.pullto_refresh_scrollview);
        // BOTH enables pull-down, which reloads page 1 with the current filters, and pull-up,
        // which asks for the next page.
        pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @SuppressWarnings({"unchecked"})
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // page is reset even when the reload is skipped because an earlier request is
                // still pending.
                page = 1;
                if (isRefresh) {
                    searchWork(page, searchType, searchStatus, searchTestSite, GET_WORK_LIST_DOWN_CODE);
                    isRefresh = false;
                } else {
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }

            @SuppressWarnings({"unchecked"})
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: after pages 1 and 2 came back with 10 rows each, pull-up asks for page
                // 3; if page 3 is empty or short, canUp is cleared.
                if (canUp) {
                    page++;
                    searchWork(page, searchType, searchStatus, searchTestSite, GET_WORK_LIST_UP_CODE);
                    // Also blocks pull-down until this page's response or failure arrives.
                    isRefresh = false;
                } else {
                    showShortToast("没有更多内容了");
                    pull_refresh_scrollview.onRefreshComplete();
                }
            }
        });


    }

    //请求类型
    public void getTypeAndStatus(String dictType, int code) {
        // Without a logged-in user nothing is sent, no callback arrives and that filter group
        // stays empty.
        if (APPCache.user != null) {
            RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
            requestParams.put("tokenId", APPCache.user.getTokenId());
            JsonParam jsonParam = new JsonParam();
            jsonParam.put("DictType", dictType);
            // Only the BIZ_TYPE dictionary gets the parent-item restriction; the three calls in
            // initView pass other types.
            if ("BIZ_TYPE".equals(dictType)) {
                jsonParam.put("ParentItemId", "BizOa,BizHr,BizProject,BizSr");//只要这四个
            }
            requestParams.put("simpleArgs", jsonParam);
            // The answer comes back to onTextSuccess with this code, which picks the dictionary
            // list to fill.
            HttpClientUtils.newClient().post("https://api.property.example/rest/wy/pub/getDictItemList",
                    requestParams, new TextHandler(code, this));
        }
    }

    //请求列表
    public void searchWork(int page, String busiBelong, String zgStatus, String testSite, int code) {
        // Posts one page of check records: page goes as a plain parameter, while the title text,
        // the xqId extra and the filter lists go inside simpleArgs. Only this method opens the
        // progress dialog, and every response or failure dismisses it.
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
            requestParams.put("tokenId", APPCache.user.getTokenId());
            requestParams.put("page", page);
            JsonParam jsonParam = new JsonParam();
            jsonParam.put("checkItemType", "1");
            jsonParam.put("xqId", getIntent().getStringExtra("xqId"));
            jsonParam.put("checkName", et_search.getText().toString());
            jsonParam.put("busiBelong", busiBelong);
            jsonParam.put("zgStatus", zgStatus);
            jsonParam.put("testSite", testSite);
            // The delay and my-related flags come from fields rather than parameters and are sent
            // only in history mode.
            if (!"quality".equals(quality)) {
                jsonParam.put("delayFlag", searchDelay);
                jsonParam.put("myRelatedFlag", searchMyRelated);
            }
            requestParams.put("simpleArgs", jsonParam);
            // 只记录查询参数，不记录 tokenId
            L.e("params", jsonParam + "");
            // Quality mode posts to the getList path and history mode to getHisList.
            if ("quality".equals(quality)) {
                HttpClientUtils.newClient().post("https://api.property.example/rest/qa/check/getList",
                        requestParams, new TextHandler(code, this));

            } else {
                HttpClientUtils.newClient().post("https://api.property.example/rest/qa/check/getHisList",
                        requestParams, new TextHandler(code, this));
            }
        }
    }

    /**
     * Every response first closes the progress dialog and is then parsed as a ResultList by
     * request code. In each branch result code 1 is success; -3 sends an ACTION_LINKLIST broadcast
     * with tab=close and closes this screen; any other code shows the server message.
     */
    @Override
    public void onTextSuccess(int code, Header[] headers, String json) {
        super.onTextSuccess(code, headers, json);
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (code) {
            case GET_TYPE_CODE:
                // Any dictionary response, successful or not, reveals the filter panel.
                ll_tab_main.setVisibility(View.VISIBLE);
                dismissProgressDialog();
                ResultList<DictItem> daeTaskListResult1 = gson.fromJson(json, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                if (daeTaskListResult1.getResultCode() == 1) {
                    mType = daeTaskListResult1.getResultList();
                    // showType appends to mFlowLayout, so child i stays matched to mType.get(i-1)
                    // only while a single type response has been applied.
                    showType();
                } else if (-3 == daeTaskListResult1.getResultCode()) {
                    //登录信息失效
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    this.finish();
                } else {
                    showShortToast(daeTaskListResult1.getResultMsg());
                }
                break;
            case GET_STATUS_CODE:
                ll_tab_main.setVisibility(View.VISIBLE);
                ResultList<DictItem> daeTaskListResult2 = gson.fromJson(json, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                if (daeTaskListResult2.getResultCode() == 1) {
                    mStatus = daeTaskListResult2.getResultList();
                    showStatus();
                } else if (-3 == daeTaskListResult2.getResultCode()) {
                    //登录信息失效
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    this.finish();
                } else {
                    showShortToast(daeTaskListResult2.getResultMsg());
                }
                break;
            case GET_TEST_SITE_CODE:
                ll_tab_main.setVisibility(View.VISIBLE);
                ResultList<DictItem> daeTaskListResult3 = gson.fromJson(json, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                if (daeTaskListResult3.getResultCode() == 1) {
                    mTestSite = daeTaskListResult3.getResultList();
                    showTestSite();
                } else if (-3 == daeTaskListResult3.getResultCode()) {
                    //登录信息失效
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    this.finish();
                } else {
                    showShortToast(daeTaskListResult3.getResultMsg());
                }
                break;
            case GET_WORK_LIST_DOWN_CODE://下拉刷新
                dismissProgressDialog();
                // Re-enable pull-down and stop the pull animation before parsing, so they happen
                // whatever the result code.
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                ResultList<Quality> listResult11 = gson.fromJson(json, new TypeToken<ResultList<Quality>>() {
                }.getType());
                if (listResult11.getResultCode() == 1) {
                    // A first page replaces the whole list and its adapter data.
                    mQualityList = listResult11.getResultList();
                    // A new first page lets paging start again.
                    canUp = true;

                    if (mQualityList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                    } else {
                        noContent.setVisibility(View.GONE);
                    }
                    // The adapter is built once; later responses swap its list and attach it to
                    // the ListView again.
                    if (adapter == null) {
                        adapter = new QualityAdapter(mQualityList);
                        search_worl_list.setAdapter(adapter);
                    } else {
                        adapter.update(mQualityList);
                        search_worl_list.setAdapter(adapter);
                    }
                } else if (-3 == listResult11.getResultCode()) {
                    //登录信息失效
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    this.finish();
                } else {
                    showShortToast(listResult11.getResultMsg());
                }
                break;
            case GET_WORK_LIST_UP_CODE://上拉加载更多
                dismissProgressDialog();
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                ResultList<Quality> approveResultUp = gson.fromJson(json, new TypeToken<ResultList<Quality>>() {
                }.getType());
                if (approveResultUp.getResultCode() == 1) {
                    List<Quality> qualityListUp = approveResultUp.getResultList();
                    // An empty later page leaves the list and adapter untouched; break skips the
                    // rest of this case.
                    if (qualityListUp.size() == 0) {
                        canUp = false;
                        showShortToast("没有更多内容了");
                        break;
                    }
                    // Fewer than 10 rows is treated as the last page; for example, 7 rows are
                    // still appended, but the next pull-up only shows a toast.
                    if (qualityListUp.size() < 10) {
                        canUp = false;
                    }
                    // mQualityList is null only when no page-1 response has filled it yet.
                    if (mQualityList == null) {
                        mQualityList = new ArrayList<>();
                    }
                    mQualityList.addAll(qualityListUp);

                    if (adapter == null) {
                        adapter = new QualityAdapter(qualityListUp);
                        search_worl_list.setAdapter(adapter);
                    } else {
                        adapter.update(mQualityList);
                        search_worl_list.setAdapter(adapter);
                    }

                } else if (-3 == approveResultUp.getResultCode()) {
                    //登录信息失效
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    this.finish();
                } else {
                    showShortToast(approveResultUp.getResultMsg());
                }
                break;
        }
    }

    /**
     * Any failure re-enables pull-down and ends the animation. A failed pull-up also takes back
     * its page increment, so the same page is asked for next time; for example, if page 3 fails,
     * page returns to 2.
     */
    @Override
    public void onTextFailure(int code, Header[] headers, String error, Throwable throwable) {
        super.onTextFailure(code, headers, error, throwable);
        dismissProgressDialog();
        isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
        if (code == GET_WORK_LIST_UP_CODE) {
            page--;
        }
        showShortToast("加载失败");
    }


    /**
     * Adds the hidden "全部" box first so that child index i matches mStatus.get(i-1) when OK reads
     * the boxes.
     */
    private void showStatus() {
        CheckBox checkBox_type = getLabel("全部", mFlowStatus);
        mFlowStatus.addView(checkBox_type);
        for (int i = 0; i < mStatus.size(); i++) {
            checkBox_type = getLabel(mStatus.get(i).getItemName(), mFlowStatus);
            mFlowStatus.addView(checkBox_type);
        }
    }

    /**
     * Builds the business-type boxes in mFlowLayout with the same index layout as showStatus.
     */
    public void showType() {
        CheckBox check_type = getLabel("全部", mFlowLayout);
        mFlowLayout.addView(check_type);
        for (int i = 0; i < mType.size(); i++) {
            check_type = getLabel(mType.get(i).getItemName(), mFlowLayout);
            mFlowLayout.addView(check_type);
        }

    }

    /**
     * Builds the test-site boxes, matching child i to mTestSite.get(i-1).
     */
    public void showTestSite() {
        CheckBox check_type = getLabel("全部", mFlowTestSite);
        mFlowTestSite.addView(check_type);
        for (int i = 0; i < mTestSite.size(); i++) {
            check_type = getLabel(mTestSite.get(i).getItemName(), mFlowTestSite);
            mFlowTestSite.addView(check_type);
        }

    }

    /**
     * 生成一个CheckBox
     *
     * @param lable :记录一个的文本内容
     */
    private CheckBox getLabel(final String lable, final FlowLayout flowLayout) {

        // Each call inflates a new box without a parent, and the caller adds it; a box labelled
        // "全部" is hidden, so a user cannot tick it directly.
        CheckBox checkBoxChoose = (CheckBox) LayoutInflater.from(this).inflate(R.layout.work_search_tab_checked, null);
        checkBoxChoose.setText(lable);
        if ("全部".equals(lable)) {
            checkBoxChoose.setVisibility(View.GONE);
        }
        // Removes the check mark drawable so the box shows only its label.
        checkBoxChoose.setButtonDrawable(null);
        checkBoxChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                // 判断是否选择了全部,处理全部和之后控件的逻辑
                if ("全部".equals(lable)) {
                    // Ticking "全部" clears every other box in the same layout, and ticking any
                    // other box clears child 0. Unticking changes nothing, so several items can
                    // stay checked together.
                    if (ischeck) {
                        for (int i = 1; i < flowLayout.getChildCount(); i++) {
                            CheckBox checkBox1 = (CheckBox) flowLayout.getChildAt(i);
                            checkBox1.setChecked(false);
                        }
                    }
                } else {
                    if (ischeck) {
                        CheckBox checkBox0 = (CheckBox) flowLayout.getChildAt(0);
                        checkBox0.setChecked(false);

                    }
                }

            }
        });
        return checkBoxChoose;
    }

    /**
     * Fixed options: code "1" for yes and "0" for no.
     */
    private void getMyRelated() {
        mMyRelated = new ArrayList<>();
        mMyRelated.add(new DictItem("1", "是"));
        mMyRelated.add(new DictItem("0", "否"));
        showMyRelated();

    }


    public void showMyRelated() {
        // Runs size()+1 times: id 0 is the hidden "全部" button, and ids 1 and 2 map to
        // mMyRelated.get(0) and get(1).
        for (int i = 0; i <=mMyRelated.size(); i++) {
            RadioButton checkBoxChoose = (RadioButton) LayoutInflater.from(this).inflate(R.layout.work_search_tab_radiobtn, null);
            RadioButton check_type = checkBoxChoose;
            check_type.setId(i);//用于表示这个单选按钮被点击了，值为i
            if (i == 0) {
                check_type.setText("全部");
            } else {
                check_type.setText(mMyRelated.get(i - 1).getItemName());
            }
            if (check_type.getText().toString().equals("全部")) {
                check_type.setVisibility(View.GONE);
            }
            rg_MyRelated.addView(check_type);
        }
        //为这个RadioGroup添加监听器，当其中一个控件改变了就会回调里面的方法
        rg_MyRelated.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //checkedId:是其中的一个控件改变了后返回的Id
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //判断被点击的是那个单选框
                if (checkedId != 0) {
                    // Example: checking id 2 reads mMyRelated.get(1), so searchMyRelated becomes
                    // "0". The value is used only by the next searchWork.
                    searchMyRelated = mMyRelated.get(checkedId - 1).getItemCode();
                } else {
                    searchMyRelated = "";
                }
            }
        });
    }

    /**
     * Same fixed yes/no codes as the my-related filter.
     */
    private void getMyDelay() {
        mDelay = new ArrayList<>();
        mDelay.add(new DictItem("1", "是"));
        mDelay.add(new DictItem("0", "否"));
        showDelay();

    }


    public void showDelay() {
        // Same layout as showMyRelated: id 0 is hidden and id i maps to mDelay.get(i-1).
        for (int i = 0; i <= mDelay.size() ; i++) {
            RadioButton checkBoxChoose = (RadioButton) LayoutInflater.from(this).inflate(R.layout.work_search_tab_radiobtn, null);
            RadioButton check_type = checkBoxChoose;
            check_type.setId(i);//用于表示这个单选按钮被点击了，值为i
            if (i == 0) {
                check_type.setText("全部");
            } else {
                check_type.setText(mDelay.get(i - 1).getItemName());
            }
            if (check_type.getText().toString().equals("全部")) {
                check_type.setVisibility(View.GONE);
            }
            rg_Delay.addView(check_type);
        }
        //为这个RadioGroup添加监听器，当其中一个控件改变了就会回调里面的方法
        rg_Delay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //checkedId:是其中的一个控件改变了后返回的Id
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //判断被点击的是那个单选框
                if (checkedId != 0) {
                    // The code stays in searchDelay until changed, and it is sent by the next
                    // history-mode searchWork, not right away.
                    searchDelay = mDelay.get(checkedId - 1).getItemCode();
                } else {
                    searchDelay = "";
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_title_left://后退
                finish();
                break;

            //搜索
            case R.id.btn_title_ringht:
                // Swaps between the filter panel and the result list without sending a new
                // request.
                if (isClose) {
                    ll_seacrch.setVisibility(View.GONE);
                    sv_choose_tab.setVisibility(View.VISIBLE);
                    isClose = false;
                } else {
                    ll_seacrch.setVisibility(View.VISIBLE);
                    sv_choose_tab.setVisibility(View.GONE);
                    isClose = true;
                }
                break;

            case R.id.btn_ok://筛选后的搜索
                ll_seacrch.setVisibility(View.VISIBLE);
                sv_choose_tab.setVisibility(View.GONE);
                $Button(R.id.btn_title_ringht).setVisibility(View.VISIBLE);
                isClose = true;
                // The three checkbox lists are rebuilt from scratch on each OK, while the radio
                // values set by their listeners are kept.
                searchType = "";
                searchStatus = "";
                searchTestSite = "";
                // Worked example: types A, B and C give children 0 to 3. Ticking children 1 and 3
                // builds "A," and then "A,C", since child 3 is last. Ticking 1 and 2 builds
                // "A,B,", and the trim below removes the end comma.
                for (int i = 1; i < mFlowLayout.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) mFlowLayout.getChildAt(i);
                    if (checkBox.isChecked()) {
                        if (i == mFlowLayout.getChildCount() - 1) {
                            searchType = searchType + mType.get(i - 1).getItemCode();
                        } else {
                            searchType = searchType + mType.get(i - 1).getItemCode() + ",";
                        }
                    }
                }

                for (int i = 1; i < mFlowStatus.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) mFlowStatus.getChildAt(i);
                    if (checkBox.isChecked()) {
                        if (i == mFlowStatus.getChildCount() - 1) {
                            searchStatus = searchStatus + mStatus.get(i - 1).getItemCode();
                        } else {
                            searchStatus = searchStatus + mStatus.get(i - 1).getItemCode() + ",";
                        }
                    }
                }
                for (int i = 1; i < mFlowTestSite.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) mFlowTestSite.getChildAt(i);
                    if (checkBox.isChecked()) {
                        if (i == mFlowTestSite.getChildCount() - 1) {
                            searchTestSite = searchTestSite + mTestSite.get(i - 1).getItemCode();
                        } else {
                            searchTestSite = searchTestSite + mTestSite.get(i - 1).getItemCode() + ",";
                        }
                    }
                }
                // At most one trailing comma can exist, left when the last box is unticked, and
                // lastIndexOf cuts exactly that one.
                if (!searchType.isEmpty()) {
                    if (searchType.substring(searchType.length() - 1).equals(",")) {
                        searchType = searchType.substring(0, searchType.lastIndexOf(","));
                    }
                }
                if (!searchStatus.isEmpty()) {
                    if (searchStatus.substring(searchStatus.length() - 1).equals(",")) {
                        searchStatus = searchStatus.substring(0, searchStatus.lastIndexOf(","));
                    }
                }
                if (!searchTestSite.isEmpty()) {
                    if (searchTestSite.substring(searchTestSite.length() - 1).equals(",")) {
                        searchTestSite = searchTestSite.substring(0, searchTestSite.lastIndexOf(","));
                    }
                }

                // OK always starts at page 1 through the DOWN code, so the response replaces the
                // list and re-enables pull-up.
                page = 1;
                searchWork(1, searchType, searchStatus, searchTestSite, GET_WORK_LIST_DOWN_CODE);

                break;

            case R.id.btn_to_null:
                // Clears only the title text; the filters and the list remain until the next
                // search.
                et_search.setText("");
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Leaves the screen when results are shown or when no search has run yet (toggle hidden);
        // otherwise back swaps the filter panel for the results.
        if (isClose || $Button(R.id.btn_title_ringht).getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            finish();
        } else {
            ll_seacrch.setVisibility(View.VISIBLE);
            sv_choose_tab.setVisibility(View.GONE);
            isClose = true;
        }
    }

    //列表适配器
    public class QualityAdapter extends BaseAdapter {
        /**
         * List the adapter reads. It keeps the reference it is given, so once update receives
         * mQualityList, the activity and the adapter share that one list.
         */
        private List<Quality> myQuality;

        public QualityAdapter(List<Quality> myQuality) {
            this.myQuality = myQuality;
        }

        public void update(List<Quality> qualities) {
            // Replacing the reference and then notifying makes the ListView redraw its rows from
            // the new list.
            this.myQuality = qualities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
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
            ViewHolder viewHolder;
            View view;
            // Rows are recycled: a new view stores its six TextViews in a ViewHolder tag, and a
            // reused view reads them back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(QualitySearchActivity.this, R.layout.item_quality_main, null);
                viewHolder.tv_title_main = ((TextView) view.findViewById(R.id.tv_title_main));
                viewHolder.tv_title_child = ((TextView) view.findViewById(R.id.tv_title_child));
                viewHolder.tv_type = ((TextView) view.findViewById(R.id.tv_type));
                viewHolder.tv_status = ((TextView) view.findViewById(R.id.tv_status));
                viewHolder.tv_time = ((TextView) view.findViewById(R.id.tv_time));
                viewHolder.tv_title_testSite = ((TextView) view.findViewById(R.id.tv_title_testSite));
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final Quality item = getItem(position);
            String itemName = item.getItemName();
            // Example: name "X" with initScore "10" is shown as "X(10)".
            if (!TextUtils.isEmpty(item.getInitScore())) {
                itemName = item.getItemName() + "(" + item.getInitScore() + ")";

            }
            viewHolder.tv_title_main.setText(itemName);
            viewHolder.tv_title_child.setText(item.getRemark());
            // Because views are recycled, each optional field sets its visibility both ways;
            // otherwise a row could keep another row's state.
            if (TextUtils.isEmpty(item.getRemark())) {
                viewHolder.tv_title_child.setVisibility(View.GONE);
            } else {
                viewHolder.tv_title_child.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(item.getTestSite())) {
                viewHolder.tv_title_testSite.setText(item.getTestSite());
                viewHolder.tv_title_testSite.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_title_testSite.setVisibility(View.GONE);
            }


            String typeName = item.getBusiBelong();
            viewHolder.tv_type.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(typeName)) {//业务类型
                viewHolder.tv_type.setText(typeName);
                viewHolder.tv_type.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_type.setVisibility(View.GONE);
            }

            //-整改状态
            String statusName = item.getZgStatus();
            // Maps rectification status codes 0 to 5 to labels and colours; any other value is
            // shown as it is.
            if ("0".equals(statusName)) {
                statusName = "无需整改";
                viewHolder.tv_status.setTextColor(Color.parseColor("#999999"));
            } else if ("1".equals(statusName)) {
                statusName = "未整改";
                viewHolder.tv_status.setTextColor(Color.parseColor("#38adff"));
            } else if ("2".equals(statusName)) {
                statusName = "待验收";
                viewHolder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            } else if ("3".equals(statusName)) {
                statusName = "验收通过";
                viewHolder.tv_status.setTextColor(Color.parseColor("#999999"));
            } else if ("4".equals(statusName)) {
                statusName = "验收不通过 ";
                viewHolder.tv_status.setTextColor(Color.parseColor("#f9a678"));
            } else if ("5".equals(statusName)) {
                statusName = "撤销";
                viewHolder.tv_status.setTextColor(Color.parseColor("#38adff"));
            }
            viewHolder.tv_status.setText(statusName);

            String time = item.getCheckDate();//检查时间
            // A non-empty score appends the deduction; for example, score 5 adds " 扣分：5分" after
            // the check date.
            if (!TextUtils.isEmpty(item.getScore())) {
                time = time + " 扣分：" + item.getScore() + "分";
            }
            viewHolder.tv_time.setText(time);


            // A new listener is set on each bind so that it captures this row's item; the details
            // screen opens with request code 111 and type "quality" in both modes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = item.getZgStatus();//-整改状态
                    Intent intent = new Intent(QualitySearchActivity.this, QualityDetailsActivity.class);
                    intent.putExtra("overall", item.getIfOverall());
                    intent.putExtra("status", item.getZgStatus());
                    intent.putExtra("itemInfo", item.getItemInfo());
                    intent.putExtra("itemName", item.getItemName());
                    intent.putExtra("checkDate", item.getCheckDate());
                    intent.putExtra("initScore", item.getInitScore());
                    intent.putExtra("detailId", item.getDetailId());
                    intent.putExtra("itemId", item.getItemId());
                    intent.putExtra("type", "quality");
                    startActivityForResult(intent, 111);

                }
            });
            return view;
        }
    }

    /**
     * Holds one row's TextViews so getView avoids repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        private TextView tv_title_main, tv_title_child, tv_type, tv_status, tv_time, tv_title_testSite;
    }
}
