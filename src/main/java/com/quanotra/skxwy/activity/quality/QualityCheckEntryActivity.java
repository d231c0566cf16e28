/*
 * Shows the quality-check plans of one community (xqId from the intent) and lets the user mark the
 * selected plan complete. On start it sends two POSTs: doUnSubmit switches between two task icons,
 * and getUnCheckName fills the plan spinner. A successful plan load then requests the TestSite
 * dictionary, and each of its items becomes one tab and one QualityCheckEntryFragment. Each
 * request's TextHandler is built with an id that onTextSuccess switches on, so replies are handled
 * by id rather than by arrival order. Picking a plan or a page broadcasts checkId, effDate,
 * expDate and the current test site's code under BROADCAST_ACTION.
 */
package com.quanotra.skxwy.activity.quality;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.fragment.QualityCheckEntryFragment;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QualityCheckEntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request ids that onTextSuccess switches on; GET_TEST_SITE is -1 because getTestSite is
     * called with the literal -1, so the two values must stay equal.
     */
    private static final int GET_QUALITY_UN_CHECK_NAME_URL = 0;
    private static final int GET_QUALITY_DO_CHECK_COMPLETE_URL = 1;
    private static final int REQUEST_CODE_NOTI = 2;
    private static final int GET_TEST_SITE = -1;
    /**
     * checkId, effDate and expDate describe the selected plan; they are set from item 0 when the
     * plans load and from the spinner position afterwards.
     */
    private String xqId, checkId;
    private String effDate, expDate;
    /**
     * Indexes match spinner positions, because planList is built from this list in the same order.
     */
    private List<Quality> qualityList;
    /**
     * Parallel to mListFragment and to the tabs, so a page index is also an index here; it stays
     * null until the first successful dictionary reply.
     */
    private List<DictItem> mTestSite;
    private Spinner mSpinner;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private QualityCheckEntryFragment fragment;
    private View noContent;
    private ImageView quality_task, quality_task_no;
    /**
     * Rebuilt by setTabLayout and served to the pager by mAdapter.
     */
    private List<Fragment> mListFragment = new ArrayList<>();

    public static final String BROADCAST_ACTION = "com.quanotra.skxwy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_check_entry);
        initView();
    }

    /**
     * 初始化试图信息
     */
    private void initView() {
        // The community id is written to a preference file and key both named xqId; commit writes
        // it synchronously, before the requests below start.
        xqId = getIntent().getStringExtra("xqId");
        SharedPreferences.Editor editor = getSharedPreferences("xqId",
                MODE_APPEND).edit();
        editor.putString("xqId", xqId);
        editor.commit();
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        $TextView(R.id.tv_title).setText("检查页");
        $RelativeLayout(R.id.rl_task).setOnClickListener(this);

        // The empty-state view is added to ll_main once and kept hidden until a plan query returns
        // no plans.
        $LinearLayout(R.id.ll_main).addView(noContent = View.inflate(this, R.layout.no_content, null));
        noContent.setVisibility(View.GONE);
        mSpinner = findViewById(R.id.spinner);
        mTabLayout = findViewById(R.id.tab);
        mViewPager = $ViewPager(R.id.view_pager);
        quality_task = $ImageView(R.id.quality_task);
        quality_task_no = $ImageView(R.id.quality_task_no);
        $Button(R.id.check_finish).setOnClickListener(this);
        // Both requests run at the same time, so either reply may arrive first.
        sendRequest();
        getUnCheckName();
    }

    /**
     * Sends xqId inside the simpleArgs JSON; the reply is handled under
     * GET_QUALITY_UN_CHECK_NAME_URL and, on success, leads on to getTestSite.
     */
    private void getUnCheckName() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("xqId", xqId);
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/qa/check/getUnCheckName", params,
                new TextHandler(GET_QUALITY_UN_CHECK_NAME_URL, this));
    }

    /**
     * The caller supplies the reply id; ParentItemId is added only for BIZ_TYPE, and this class
     * only asks for TestSite. No request is sent when APPCache.user is null.
     */
    private void getTestSite(String dictType, int action) {
        showProgressDialog("");
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jsonParam = new JsonParam();
            jsonParam.put("DictType", dictType);
            if ("BIZ_TYPE".equals(dictType)) {
                jsonParam.put("ParentItemId", "BizOa,BizHr,BizProject,BizSr");
            }
            params.put("simpleArgs", jsonParam);
            HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/pub/getDictItemList", params,
                    new TextHandler(action, this));
        }
    }

    /**
     * Sends the checkId of the plan currently selected in the spinner; it is reached only through
     * the positive button of showMessage, and success reloads the plan list.
     */
    private void doCheckComplete() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("checkId", checkId);
        jsonParam.put("xqId", xqId);
        params.put("simpleArgs", jsonParam);
        L.e("params", params + "");
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/qa/check/doCheckComplete", params,
                new TextHandler(GET_QUALITY_DO_CHECK_COMPLETE_URL, this));
    }

    /**
     * Refreshes the task icons; unlike the other requests it shows no progress dialog, and it adds
     * tokenId only when a user is cached.
     */
    public void sendRequest() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("xqId", xqId);
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/qa/check/doUnSubmit", params,
                new TextHandler(REQUEST_CODE_NOTI, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Both back paths set RESULT_OK, so the caller sees the same result whichever one
                // the user takes.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.rl_task:
                Intent intent = new Intent(this,
                        QualityCheckUnSubmitActivity.class);
                intent.putExtra("xqId", xqId);
                // onActivityResult does not check this request code; any RESULT_OK that comes back
                // triggers sendRequest.
                startActivityForResult(intent, 1002);
                break;

            case R.id.check_finish:
                showMessage();
                break;

            // Lets a tap on the empty-state view, which gets this listener when no plans exist,
            // retry the plan query when its id matches.
            case R.id.no_content:
                getUnCheckName();
                break;
        }
    }

    /**
     * Attached only after the plans load and the spinner adapter is set. onItemSelected casts the
     * row to TextView, which holds because ArrayAdapter built with only a layout id needs a
     * TextView root.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            ((TextView) view).setTextColor(Color.WHITE);

            // The spinner position indexes qualityList directly, e.g. position 2 reads the third
            // Quality.
            checkId = qualityList.get(position).getCheckId();
            effDate = qualityList.get(position).getEffDate();
            expDate = qualityList.get(position).getExpDate();
            // Read before the broadcast, so the test site sent belongs to the page the user is on
            // now.
            final int currentItem = mViewPager.getCurrentItem();

            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION);
            intent.putExtra("checkId", checkId);
            intent.putExtra("effDate", effDate);
            intent.putExtra("expDate", expDate);
            // The pager index is used to look up the test site, which is ordered like the pages,
            // so the broadcast is sent only once mTestSite holds that page.
            if (mTestSite != null && currentItem < mTestSite.size()) {
                intent.putExtra("testSite", mTestSite.get(currentItem).getItemCode());
                sendBroadcast(intent);
            }
            mAdapter.notifyDataSetChanged();
            // onPageSelected repeats the broadcast for the newly shown page and reads checkId,
            // effDate and expDate from the fields, so it always sends the latest selected plan.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ACTION);
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("effDate", effDate);
                    intent.putExtra("expDate", expDate);
                    // The page index i picks the test site, because tabs, fragments and mTestSite
                    // share one order.
                    intent.putExtra("testSite", mTestSite.get(i).getItemCode());
                    sendBroadcast(intent);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fragments and the page count come from mListFragment, and titles come from mTestSite at the
     * same index; setTabLayout fills both from the same loop bounds.
     */
    FragmentStatePagerAdapter mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            return mListFragment.get(position);
        }

        @Override
        public int getCount() {
            return mListFragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTestSite.get(position).getItemName();
        }

    };

    /**
     * Reaches TabLayout's private mTabStrip by reflection; if the field is missing or can't be
     * read it prints the stack trace and leaves the tabs as they are.
     */
    private void setIndicator(TabLayout tabs, int leftDip, int rightDip, int bottomDip) {
        Class<?> tablayout = tabs.getClass();
        Field tabStrip;
        try {
            tabStrip = tablayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab;
        try {
            ll_tab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        //dp转换为px
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomDip, Resources.getSystem().getDisplayMetrics());
        // Each tab gets width 0 with weight 1, so all tabs share the strip equally, and the dp
        // margins are converted with system metrics; e.g. 10 dp at density 2.0 gives 20 px on each
        // side.
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Results follow one pattern: code 1 is success, -3 broadcasts ACTION_LINKLIST with tab=close,
     * and any other code shows resultMsg. Only the test-site branch also finishes this activity on
     * -3.
     */
    @Override
    public void onTextSuccess(int requestId, Header[] headers, String responseText) {
        super.onTextSuccess(requestId, headers, responseText);
        dismissProgressDialog();
        Gson gs = new Gson();
        switch (requestId) {
            case GET_TEST_SITE:
                ResultList<DictItem> response1 = gs.fromJson(responseText, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                if (response1.getResultCode() == 1) {
                    // Keeps the list before setTabLayout runs, since both the fragments and the
                    // tab titles are read from it.
                    mTestSite = response1.getResultList();
                    setTabLayout();
                } else if (-3 == response1.getResultCode()) {
                    Intent closeLinkListActivityintent = new Intent("ACTION_LINKLIST");
                    closeLinkListActivityintent.putExtra("tab", "close");
                    sendBroadcast(closeLinkListActivityintent);
                    finish();
                } else {
                    showShortToast(response1.getResultMsg());
                }
                break;
            case GET_QUALITY_UN_CHECK_NAME_URL:
                ResultList<Quality> response = gs.fromJson(responseText, new TypeToken<ResultList<Quality>>() {
                }.getType());
                if (response.getResultCode() == 1) {
                    qualityList = response.getResultList();
                    // An empty or null plan list hides the finish button, the spinner row and the
                    // pager, and shows the empty-state view instead.
                    if (qualityList == null || qualityList.size() == 0) {
                        $Button(R.id.check_finish).setVisibility(View.GONE);
                        $LinearLayout(R.id.ll_spinner_tab).setVisibility(View.GONE);
                        $ViewPager(R.id.view_pager).setVisibility(View.GONE);
                        $Button(R.id.check_finish).setVisibility(View.GONE);
                        noContent.setVisibility(View.VISIBLE);
                        $TextView(noContent, R.id.tv_no_content).setText("该小区暂无计划");
                        noContent.setOnClickListener(this);
                    } else {
                        // The first plan is taken as selected before any listener exists, so
                        // fragments built by the coming setTabLayout get its checkId and dates.
                        checkId = qualityList.get(0).getCheckId();
                        effDate = qualityList.get(0).getEffDate();
                        expDate = qualityList.get(0).getExpDate();
                        List<String> planList = new ArrayList<>();
                        for (int i = 0; i < qualityList.size(); i++) {
                            planList.add(qualityList.get(i).getCheckName());
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner, planList);
                        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
                        mSpinner.setAdapter(adapter);

                        // Selection is set and test sites are requested before the listener is
                        // attached; the listener's guard skips the broadcast while mTestSite is
                        // still null.
                        mSpinner.setSelection(0, true);
                        getTestSite("TestSite", -1);
                        mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
                    }
                } else if (-3 == response.getResultCode()) {
                    Intent closeLinkListActivityintent = new Intent("ACTION_LINKLIST");
                    closeLinkListActivityintent.putExtra("tab", "close");
                    sendBroadcast(closeLinkListActivityintent);
                } else {
                    showShortToast(response.getResultMsg());
                }
                break;
            case GET_QUALITY_DO_CHECK_COMPLETE_URL:
                ResultList<Quality> response2 = gs.fromJson(responseText, new TypeToken<ResultList<Quality>>() {
                }.getType());
                if (response2.getResultCode() == 1) {
                    ToastUtils.showToast(this, "检查完成");
                    // Reloading the plan list after completion refills the spinner and then
                    // rebuilds the tabs for the new first plan.
                    getUnCheckName();
                } else if (-3 == response2.getResultCode()) {
                    Intent closeLinkListActivityintent = new Intent("ACTION_LINKLIST");
                    closeLinkListActivityintent.putExtra("tab", "close");
                    sendBroadcast(closeLinkListActivityintent);
                } else {
                    showShortToast(response2.getResultMsg());
                }
                break;
            case REQUEST_CODE_NOTI:
                ResultList<Quality> response3 = gs.fromJson(responseText, new TypeToken<ResultList<Quality>>() {
                }.getType());
                if (response3.getResultCode() == 1) {
                    // A non-empty list shows quality_task and an empty or null one shows
                    // quality_task_no; exactly one of the two is visible.
                    if (response3.getResultList() == null || response3.getResultList().size() == 0) {
                        quality_task_no.setVisibility(View.VISIBLE);
                        quality_task.setVisibility(View.GONE);
                    } else {
                        quality_task_no.setVisibility(View.GONE);
                        quality_task.setVisibility(View.VISIBLE);
                    }
                } else if (-3 == response3.getResultCode()) {
                    Intent closeLinkListActivityintent = new Intent("ACTION_LINKLIST");
                    closeLinkListActivityintent.putExtra("tab", "close");
                    sendBroadcast(closeLinkListActivityintent);
                } else {
                    showShortToast(response3.getResultMsg());
                }
        }
    }

    /**
     * Discards the old tabs and fragments and builds one fragment per test site with the current
     * checkId and dates. After that, plan changes reach the pages only through broadcasts, because
     * the fragments are not rebuilt.
     */
    private void setTabLayout() {
        mTabLayout.removeAllTabs();
        mListFragment.clear();
        for (int i = 0; i < mTestSite.size(); i++) {
            fragment = QualityCheckEntryFragment.newInstance(mTestSite.get(i).getItemCode(), mTestSite.get(i).getItemName(), checkId, effDate, expDate);
            mListFragment.add(fragment);
        }
        for (int i = 0; i < mTestSite.size(); i++) {
            mAdapter.notifyDataSetChanged();
            mTabLayout.addTab(mTabLayout.newTab().setText(mTestSite.get(i).getItemName()));
        }
        // setupWithViewPager fills the tabs from the adapter's page titles, so the tabs added
        // above are replaced on the first call; later calls only notify the adapter already
        // attached.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabsFromPagerAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Runs after the tabs exist, because setIndicator only adjusts tab views already in the
        // strip.
        setIndicator(mTabLayout, 10, 10, 0);
    }

    /**
     * The request is sent only after the user confirms in the dialog; cancelling just closes it.
     */
    public void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QualityCheckEntryActivity.this);
        builder.setMessage("请确认所有人员是否都完成了本小区检查？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doCheckComplete();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Every failed request lands here, whatever its id, and only dismisses the dialog and toasts
     * the throwable's message.
     */
    @Override
    public void onTextFailure(int requestId, Header[] headers, String responseText, Throwable throwable) {
        super.onTextFailure(requestId, headers, responseText, throwable);
        dismissProgressDialog();
        showShortToast("加载失败 : " + throwable.getMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, including the one from QualityCheckUnSubmitActivity opened with code
        // 1002, refreshes the task icons.
        if (resultCode == RESULT_OK)
            sendRequest();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, matching the rl_back path.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
