/*
 * Hosts two plan-check fragments, unfinished and finished, in a ViewPager, and keeps the current
 * plan check id in preferences. If no "planCheckId" is stored, it posts getCheckPlanList with
 * qryType. A successful response stores the first plan's id and name and refreshes the unfinished
 * fragment; with a stored id, that fragment is refreshed directly. Page changes save the matching
 * qryType and refresh the fragment with "planCheckId" or "planCheckId1". Child results route
 * through onActivityResult, which closes the screen, resets to the first page or refreshes again.
 */
package com.quanotra.skxwy.activity.quality;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.fragment.QualityPlanFinishFragment;
import com.quanotra.skxwy.fragment.QualityPlanUnFinishFragment;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.PreferencesUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 质量计划默认界面
 */

public class QualityCheckPlanMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

    private TextView tv_1;
    private TextView tv_2;

    private ViewPager vp_fragment;
    private List<Fragment> mList;
    private QualityPlanUnFinishFragment fragment1;
    private QualityPlanFinishFragment fragment2;
    private SimpleViewPagerAdapter pagerAdapter;
    private String qryType;
    /**
     * Indexed by pager position: position 0 maps to "0" and position 1 to "1".
     */
    private String[] qryTypeStr = {"0", "1"};
    /**
     * Tag used to route the plan-list response in onTextSuccess.
     */
    private static final int GET_PLAN_LIST_COSE = 1;
    /**
     * Read from preferences at start and replaced by the first plan in a successful list response.
     */
    private String planCheckId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_plan_main);
        planCheckId = PreferencesUtil.getString("planCheckId", this);
        initView();
    }

    private void initView() {
        findViewById(R.id.finish).setOnClickListener(this);

        tv_1 = $TextView(R.id.tv_1);
        tv_2 = $TextView(R.id.tv_2);
        tv_1.setText("未完成");
        tv_2.setText("已完成");
        ViewPagerIndicatorImpl viewPagerIndicator = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        mList = new ArrayList<>();
        fragment1 = new QualityPlanUnFinishFragment();
        fragment2 = new QualityPlanFinishFragment();
        mList.add(fragment1);
        mList.add(fragment2);
        // The order of mList fixes the pager positions: 0 is unfinished and 1 is finished, which
        // the casts on mList.get rely on.
        pagerAdapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(pagerAdapter);
        // Binds the indicator to the pager, starting at page 0; indicator clicks arrive in
        // onIndicatorItemClick.
        viewPagerIndicator.addViewPager(vp_fragment, 0);
        viewPagerIndicator.setOnIndicatorItemClickListener(this);

        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // qryType is kept both in the field and in preferences under "qryType".
                qryType = qryTypeStr[position];
                PreferencesUtil.putString("qryType", qryTypeStr[position], QualityCheckPlanMainActivity.this);
                if (position == 0) {
                    ((QualityPlanUnFinishFragment) mList.get(position)).refresh(planCheckId);
                } else if (position == 1) {
                    // The finished page uses the separate key "planCheckId1", read fresh each time
                    // rather than from the field.
                    String planCheckId1 = PreferencesUtil.getString("planCheckId1", QualityCheckPlanMainActivity.this);
                    ((QualityPlanFinishFragment) mList.get(position)).refresh(planCheckId1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The plan list is requested only when no plan id is cached.
        if (TextUtils.isEmpty(planCheckId)) {
            initDate();
        } else {
            ((QualityPlanUnFinishFragment) mList.get(0)).refresh(planCheckId);
        }
    }

    private void initDate() {
        // Without a logged-in user, neither a request nor a dialog is started.
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            // Defaults to "0", the unfinished type, when no page has been selected yet.
            if (TextUtils.isEmpty(qryType)) {
                qryType = "0";
            }
            params.put("simpleParam", qryType);
            HttpClientUtils.newClient().post("https://www.app-server.example/rest/qa/check/getCheckPlanList", params, new TextHandler(GET_PLAN_LIST_COSE, this));
        }
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String result) {
        super.onTextSuccess(tag, headers, result);
        dismissProgressDialog();
        Gson gson = new Gson();
        TypeToken<ResultList<Quality>> typeToken;
        ResultList<Quality> entityList = null;
        if (tag == GET_PLAN_LIST_COSE) {
            typeToken = new TypeToken<ResultList<Quality>>() {
            };
            entityList = gson.fromJson(result, typeToken.getType());
            if (entityList.getResultCode() == 1) {
                // An empty list shows no_content_view if the base class provides one; otherwise
                // only the first plan is used.
                if (entityList.getResultList().size() == 0) {
                    if (no_content_view != null) {
                        no_content_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    L.e("planCheckName = ", entityList.getResultList().get(0).getCheckName());
                    planCheckId = entityList.getResultList().get(0).getCheckId();
                    // Saving the id lets a later start skip the request and refresh the fragment
                    // directly.
                    PreferencesUtil.putString("planCheckName", entityList.getResultList().get(0).getCheckName(), this);
                    PreferencesUtil.putString("planCheckId", entityList.getResultList().get(0).getCheckId(), this);
                    ((QualityPlanUnFinishFragment) mList.get(0)).refresh(planCheckId);
                }
            } else if (-3 == entityList.getResultCode()) {
                // Result code -3 broadcasts "ACTION_LINKLIST" with tab "close" and closes this
                // screen.
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(entityList.getResultMsg());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // RESULT_OK with request code 99 closes the screen; any other RESULT_OK returns to
            // page 0 and reloads the unfinished fragment.
            if (requestCode == 99) {
                finish();
            } else {
                vp_fragment.setCurrentItem(0);
                ((QualityPlanUnFinishFragment) mList.get(0)).refreshFragment();
            }
        } else if (resultCode == 100) {
            // Result code 100 is only logged and forwarded to the superclass.
            L.e("resultCode", "resultCode = " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Any other result refreshes with the cached id, or requests the plan list again if
            // none is cached.
            L.e("planCheckId", "planCheckId = " + planCheckId);
            if (!TextUtils.isEmpty(planCheckId)) {
                ((QualityPlanUnFinishFragment) mList.get(0)).refresh(planCheckId);
            } else {
                initDate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View v, int p) {
        // Moving the pager triggers onPageSelected when the page changes, which saves qryType and
        // refreshes that fragment.
        vp_fragment.setCurrentItem(p);
    }
}
