/*
 * Shows the check instances of one chosen quality plan, with their status, problem count and
 * unrectified count. The list stays empty until refresh gets a checkId, either when called from
 * outside or after the user taps the plan label, picks a plan in QualityPlanChooseActivity, and
 * onActivityResult passes the chosen plan's checkId. initData posts that id, and onTextSuccess
 * replaces mQualityList, switches between the empty view and the list, sets the plan label, and
 * creates or notifies the adapter. Tapping a row opens QualityCheckMainActivity with that
 * instance.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.quanotra.skxwy.activity.quality.QualityCheckMainActivity;
import com.quanotra.skxwy.activity.quality.QualityPlanChooseActivity;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.PreferencesUtil;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QualityPlanFinishFragment extends BaseLazyFragment implements HttpClientCallBack, View.OnClickListener {

    /**
     * Used both as the request code for the plan chooser and as the result code it must return.
     */
    private final static int CHOOSE_PLAN_CODE = 100;
    /**
     * Matches the literal 1 that refresh passes to initData, so responses from that call take the
     * success branch.
     */
    private final static int GET_QUALITY_CHECK_INSTANCE = 1;
    /***质检主列表*/
    private ListView lv_check_list;
    private List<Quality> mQualityList = new ArrayList<>();
    private Quality quality;
    private TextView plan_name;
    private LinearLayout ll_main;
    private View noContent;
    private QualityAdapter adapter;
    /**
     * Label read from the "planCheckName1" preference; onTextSuccess prefers it to the first row's
     * check name.
     */
    private String planItemName;
    /**
     * Set from the chooser's result; when non-empty, onTextSuccess leaves the label that
     * onActivityResult already set.
     */
    private String type;
    private Quality quality1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quality_plan, container, false);
        // Read before initView; onTextSuccess reads it later to build the label.
        planItemName = PreferencesUtil.getString("planCheckName1", getActivity());
        initView(view);
        return view;
    }

    /***控件初始化*/
    private void initView(View view) {
        lv_check_list = view.findViewById(R.id.lv_check_list);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        noContent = View.inflate(getActivity(), R.layout.no_content, null);
        TextView tv_no_content = noContent.findViewById(R.id.tv_no_content);
        tv_no_content.setText("暂无内容");
        ll_main.addView(noContent);
        // The empty view starts hidden and is shown by refresh for an empty checkId or by an empty
        // response.
        noContent.setVisibility(View.GONE);
        plan_name = view.findViewById(R.id.plan_name);
        plan_name.setOnClickListener(this);
    }

    /****开始联网了*/
    private void initData(int requestCode, String checkId) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        // Needs a cached user, because getTokenId is called with no null check.
        params.put("tokenId", APPCache.user.getTokenId());
        // The checkId is sent as the single simpleParam value.
        params.put("simpleParam", checkId);
        HttpClientUtils.newClient().post("https://www.quality-service.example/rest/qa/check/getCheckInstanceList", params, new TextHandler(requestCode, this));
    }

    /**
     * @param checkId 选择计划之后马上给主界面再次赋值
     */
    public void refresh(String checkId) {
        L.e("checkId", checkId);
        // A null or empty checkId resets the label to the prompt, shows the empty view and sends
        // no request.
        if (TextUtils.isEmpty(checkId)) {
            plan_name.setText("请选择计划 >");
            noContent.setVisibility(View.VISIBLE);
            lv_check_list.setVisibility(View.GONE);
            return;
        }
        initData(1, checkId);
    }


    /***联网成功，处理数据*/
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        Gson gson = new Gson();
        if (requestCode == GET_QUALITY_CHECK_INSTANCE) {
            ResultList<Quality> qualityResultList = gson.fromJson(result, new TypeToken<ResultList<Quality>>() {
            }.getType());
            if (1 == qualityResultList.getResultCode()) {
                mQualityList = qualityResultList.getResultList();
                if (mQualityList == null) {
                    mQualityList = new ArrayList<>();
                }
                if (mQualityList == null || mQualityList.size() == 0) {
                    noContent.setVisibility(View.VISIBLE);
                    lv_check_list.setVisibility(View.GONE);
                } else {
                    noContent.setVisibility(View.GONE);
                    lv_check_list.setVisibility(View.VISIBLE);
                    // Example: with type empty and planItemName "A" the label reads "A >"; with
                    // planItemName empty it uses the first row's check name.
                    if (TextUtils.isEmpty(type)) {
                        if (!TextUtils.isEmpty(planItemName))
                            plan_name.setText(planItemName + " >");
                        else
                            plan_name.setText(mQualityList.get(0).getCheckName() + " >");
                    }
                }
                // The adapter is made once and only notified afterwards; it reads mQualityList on
                // each call, so the reassigned list shows up.
                if (adapter == null) {
                    adapter = new QualityAdapter();
                    lv_check_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Result code -3 broadcasts "ACTION_LINKLIST" with tab "close" when still
                // attached; other codes except 1 show resultMsg.
                if (-3 == qualityResultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), qualityResultList.getResultMsg());
                }
            }
        }
    }

    @Override
    public void onTextFailure(int i, Header[] headers, String s, Throwable throwable) {
        // A failure only shows a toast; the list, label and empty view keep their state.
        ToastUtils.showToast(getActivity(), "加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_name:
                Intent intent = new Intent(getActivity(), QualityPlanChooseActivity.class);
                // qryType "1" is passed to the chooser with the request.
                intent.putExtra("qryType", "1");
                startActivityForResult(intent, CHOOSE_PLAN_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal 100; a result with any other code, such as a cancelled chooser, is
        // ignored, and data is read only on this branch.
        if (resultCode == CHOOSE_PLAN_CODE && requestCode == CHOOSE_PLAN_CODE) {
            quality1 = (Quality) data.getSerializableExtra("choosePlan");
            type = data.getStringExtra("type");
            // The label is set from the chosen plan at once, before the request returns.
            plan_name.setText(quality1.getCheckName() + " >");
            refresh(quality1.getCheckId());
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    class QualityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mQualityList.size();
        }

        @Override
        public Quality getItem(int position) {
            return mQualityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position serves as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_quality_plan_main, null);
                holder.tv_title_main = (TextView) view.findViewById(R.id.name);
                holder.tv_status = (TextView) view.findViewById(R.id.status);
                holder.tv_wtNum = (TextView) view.findViewById(R.id.wtNum);
                holder.tv_unZgNum = (TextView) view.findViewById(R.id.unZgNum);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The shared quality field holds the last bound row; the click listener reads
            // mQualityList by the final position instead.
            quality = getItem(position);
            holder.tv_title_main.setText(quality.getXqName());
            // Status "3" shows a completed label and "1" a not-checked label, each with its own
            // colour; any other value clears the text.
            switch (quality.getStatus()) {
                case "3":
                    holder.tv_status.setText("检查完成");
                    holder.tv_status.setTextColor(getResources().getColor(R.color.text_8));
                    break;
                case "1":
                    holder.tv_status.setText("未检查");
                    holder.tv_status.setTextColor(getResources().getColor(R.color.clock_button_color));
                    break;
                default:
                    holder.tv_status.setText("");
                    break;
            }

            holder.tv_wtNum.setText("问题数:" + quality.getWtNum());
            holder.tv_unZgNum.setText("未整改数:" + quality.getUnZgNum());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), QualityCheckMainActivity.class);
                    // Started from the fragment with code 101, so the result returns to this
                    // onActivityResult, which acts only on 100.
                    intent.putExtra("quality", (Serializable) mQualityList.get(position));
                    startActivityForResult(intent, 101);
                }
            });
            return view;
        }

    }

    /**
     * Caches the four text views of one row for reuse through the view tag.
     */
    class ViewHolder {
        private TextView tv_title_main;
        private TextView tv_status;
        private TextView tv_wtNum;
        private TextView tv_unZgNum;
    }
}
