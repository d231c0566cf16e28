/*
 * Shows the check instances of one quality check plan, and lets the user pick another plan through
 * a chooser screen. refreshFragment posts the plan-list request (GET_PLAN_LIST_COSE). If plans
 * exist and a "planCheckId" preference is stored, it then requests that plan's instance list
 * (GET_QUALITY_CHECK_INSTANCE). The instance response replaces mQualityList, which the inner
 * adapter reads on every call. Tapping plan_name opens the chooser, and its result reaches
 * refresh, which issues the same instance request. Both responses arrive in onTextSuccess, told
 * apart by the request code given to TextHandler, and a result code of -3 from either sends an
 * ACTION_LINKLIST broadcast with tab=close.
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

public class QualityPlanUnFinishFragment extends BaseLazyFragment implements HttpClientCallBack, View.OnClickListener {

    /**
     * Request codes handed to TextHandler, so onTextSuccess can tell the instance-list response
     * from the plan-list response.
     */
    private static final int GET_QUALITY_CHECK_INSTANCE = 1;//获取计划实例
    private static final int GET_PLAN_LIST_COSE = 2;
    /**
     * Backing list for QualityAdapter, which reads this field at call time. A successful response
     * replaces the list object, and notifyDataSetChanged then shows the new one. It starts empty
     * so getCount works before the first response.
     */
    private List<Quality> mQualityList=new ArrayList<>();
    private QualityAdapter   adapter;
    private ListView              lv_check_list;
    private View                  noContent;
    private LinearLayout          ll_main;
    /**
     * Plan list from the last plan-list response; it is only checked for being empty, to decide
     * whether to load instances.
     */
    private List<Quality> mList;
    private TextView              plan_name;
    private Quality               selectedPlan;
    private String                type;
    /**
     * Used both as the request code for the chooser and as the result code onActivityResult
     * expects back from it.
     */
    private static final int      CHOOSE_PLAN_CODE = 100;
    private Quality quality;

    /*************************************初始化界面相关**************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quality_plan, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        lv_check_list = (ListView) view.findViewById(R.id.lv_check_list);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        // The empty view is inflated without a parent, added to ll_main and hidden; later code
        // switches between it and lv_check_list by visibility.
        noContent = View.inflate(getActivity(), R.layout.no_content, null);
        TextView tvNoContent = $TextView(noContent, R.id.tv_no_content);
        tvNoContent.setText("暂无内容");
        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);
        //planName用于显示当前应用的计划名称
        plan_name = (TextView) view.findViewById(R.id.plan_name);
        plan_name.setOnClickListener(this);

    }

    //加载数据
    private void initData(int requestCode, String simpleParam) {
        // APPCache.user is read without a null check here, unlike in initDate, so a user must be
        // logged in before refresh or the plan-list path reaches this.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", simpleParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/qa/check/getCheckInstanceList", params, new TextHandler(requestCode, this));
    }

    //刷新数据
    public void refresh(String planCheckId) {
        // A null or empty id resets the label to the choose-plan prompt and shows the empty view
        // without sending any request.
        if (TextUtils.isEmpty(planCheckId)) {
            plan_name.setText("请选择计划 >");
            noContent.setVisibility(View.VISIBLE);
            lv_check_list.setVisibility(View.GONE);
            return;
        }
        initData(GET_QUALITY_CHECK_INSTANCE, planCheckId);
    }

    //重新刷新界面
    public void refreshFragment() {
        initDate();
    }

    private void initDate() {
        // With no logged-in user no request is sent, and the current screen stays as it is.
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
            params.put("tokenId", APPCache.user.getTokenId());
            // The plan-list request always sends the fixed simpleParam "0".
            params.put("simpleParam", "0");
            HttpClientUtils.newClient().post("https://www.service.example/rest/qa/check/getCheckPlanList", params, new TextHandler(GET_PLAN_LIST_COSE, this));
        }
    }

    /***************************http回调方法********************************/

    @Override
    public void onTextSuccess(int requestType, Header[] headers, String response) {
        Gson gson = new Gson();
        switch (requestType) {
            case GET_QUALITY_CHECK_INSTANCE:
                //获取计划实例列表
                ResultList<Quality> resultList = gson.fromJson(response, new TypeToken<ResultList<Quality>>() { }.getType());
                // Result code 1 is success; -3 and any other code are handled in the branches
                // below.
                if (resultList.getResultCode() == 1) {
                    mQualityList = resultList.getResultList();
                    // A missing list becomes an empty one, so the size checks and the adapter
                    // never see null.
                    if (mQualityList == null) {
                        mQualityList = new ArrayList<>();
                    }
                    L.e("mQualityList", "" + mQualityList.size());
                    if (mQualityList != null && mQualityList.size() != 0) {
                        noContent.setVisibility(View.GONE);
                        lv_check_list.setVisibility(View.VISIBLE);
                        L.e("planCheckName = ", PreferencesUtil.getString("planCheckName", getActivity()));
                        // The label prefers the stored planCheckName and falls back to the first
                        // instance's check name. For example, with nothing stored and a first item
                        // named "A", the label reads "A >".
                        if(!TextUtils.isEmpty(PreferencesUtil.getString("planCheckName", getActivity()))){
                            plan_name.setText(PreferencesUtil.getString("planCheckName", getActivity()) + " >");
                        }else {
                            plan_name.setText(mQualityList.get(0).getCheckName() + " >");
                        }
                    } else {
                        noContent.setVisibility(View.VISIBLE);
                        lv_check_list.setVisibility(View.GONE);
                    }
                    // The adapter is created on the first success and only notified after that.
                    // Because it reads the mQualityList field, the list just assigned is shown
                    // either way.
                    if (adapter == null) {
                        adapter = new QualityAdapter();
                        lv_check_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (-3 == resultList.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), resultList.getResultMsg());
                }
                break;
            case GET_PLAN_LIST_COSE:
                //获取计划列表
                ResultList<Quality> resultList2 = gson.fromJson(response, new TypeToken<ResultList<Quality>>() { }.getType());
                if (resultList2.getResultCode() == 1) {
                    mList = resultList2.getResultList();
                    L.e("mList", "mList = " + (mList == null ? 0 : mList.size()));
                    // Instances load only when plans exist and a planCheckId is stored. With plans
                    // but no stored id, nothing is requested and the screen is left unchanged.
                    if (mList != null && mList.size() > 0) {
                        if (!TextUtils.isEmpty(PreferencesUtil.getString("planCheckId", getActivity()))) {
                            initData(GET_QUALITY_CHECK_INSTANCE, PreferencesUtil.getString("planCheckId", getActivity()));
                        }
                    } else {
                        // With no plans, the view falls back to the prompt and the stored
                        // planCheckId is dropped, so later refreshes don't request instances for
                        // it.
                        noContent.setVisibility(View.VISIBLE);
                        lv_check_list.setVisibility(View.GONE);
                        plan_name.setText("请选择计划 >");
                        PreferencesUtil.removeKey("planCheckId", getActivity());
                        PreferencesUtil.clearKey("planCheckId", getActivity());
                    }
                } else if (resultList2.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                        // This branch also finishes the host activity after sending the close
                        // broadcast.
                        getActivity().finish();
                    }
                } else {
                    showShortToast(resultList2.getResultMsg());
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int requestType, Header[] headers, String response, Throwable error) {
        // Failures of either request only show a toast; the list, empty view and label keep their
        // state.
        ToastUtils.showToast(getActivity(), "加载失败");
    }


    /*****************************************点击事件相关*****************************************/

    @Override
    public void onClick(View v) {
        // plan_name is the only view in this fragment given this listener.
        if (v.getId() == R.id.plan_name) {
            Intent intent = new Intent(getActivity(), QualityPlanChooseActivity.class);
            intent.putExtra("qryType", "0");
            startActivityForResult(intent, CHOOSE_PLAN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal CHOOSE_PLAN_CODE. The returned Intent is expected to carry a
        // Quality under "choosePlan", since selectedPlan is dereferenced right away.
        if (resultCode == CHOOSE_PLAN_CODE && requestCode == CHOOSE_PLAN_CODE) {//从选择计划界面回传回来
            selectedPlan = (Quality) data.getSerializableExtra("choosePlan");
            type = data.getStringExtra("type");
            // The label shows the chosen plan first; refresh replaces it with the prompt if the
            // plan's check id is empty.
            plan_name.setText(selectedPlan.getCheckName() + " >");
            refresh(selectedPlan.getCheckId());
        }
    }


    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Binds mQualityList rows, showing the item name, a status text, the problem count and the
     * unrectified count.
     */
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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_quality_plan_main, null);
                holder.tv_title_main = (TextView) convertView.findViewById(R.id.name);
                holder.tv_status = (TextView) convertView.findViewById(R.id.status);
                holder.tv_wtNum = (TextView) convertView.findViewById(R.id.wtNum);
                holder.tv_unZgNum = (TextView) convertView.findViewById(R.id.unZgNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
             // The bound item is kept in the fragment field quality, which each getView call
             // overwrites.
             quality = getItem(position);
            holder.tv_title_main.setText(quality.getXqName());
            // Statuses "1" and "3" set the status text and color; any other clears the text.
            switch (quality.getStatus()) {
                case "1":
                    holder.tv_status.setText("未检查");
                    holder.tv_status.setTextColor(getResources().getColor(R.color.clock_button_color));
                    break;
                case "3":
                    holder.tv_status.setText("检查完成");
                    holder.tv_status.setTextColor(getResources().getColor(R.color.text_8));
                    break;
                default:
                    holder.tv_status.setText("");
                    break;
            }
            holder.tv_wtNum.setText("问题数:" + quality.getWtNum());
            holder.tv_unZgNum.setText("未整改数:" + quality.getUnZgNum());
            // A new listener is set on every bind. It reads mQualityList.get(position) when
            // clicked, so it opens whatever item sits at that position in the current list.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), QualityCheckMainActivity.class);
                    intent.putExtra("quality", (Serializable) mQualityList.get(position));
                    // onActivityResult here acts only on CHOOSE_PLAN_CODE, so a result for request
                    // code 101 only reaches the super call.
                    startActivityForResult(intent, 101);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the four text views of one list row.
     */
    class ViewHolder {
        //主列表的item
        private TextView tv_title_main;//主列表的标题
        private TextView tv_status;//状态
        private TextView tv_wtNum;//问题数
        private TextView tv_unZgNum;//未整改数
    }
}
