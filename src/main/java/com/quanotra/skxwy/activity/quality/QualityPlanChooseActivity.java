/*
 * Lets the user pick a check plan from a server list and returns it to the calling screen. The
 * intent's qryType is sent as the query, and it also decides which preference keys and which
 * result type are written. initView sets up the title, the side letter bar and the empty view,
 * then initDate posts the request. onTextSuccess fills MyAdapter from mList. Tapping a row saves
 * the plan's id and name, puts the Quality in the result bundle under result code 100, and closes
 * the screen.
 */
package com.quanotra.skxwy.activity.quality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.select.LetterComparator;
import com.quanotra.skxwy.framework.view.select.LetterSortAdapter;
import com.quanotra.skxwy.framework.view.select.SearchFilterUtil;
import com.quanotra.skxwy.framework.view.select.SideBar;
import com.quanotra.skxwy.framework.view.select.SortLetter;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.PreferencesUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 类描述： 计划选择
 * 
 * 
 */
public class QualityPlanChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code passed to TextHandler and matched in onTextSuccess.
     */
    private static final int GET_PLAN_LIST_COSE = 1;

    /**
     * Assigned only by a successful response. The adapter and onItemClick both index into it, so
     * list positions match entries here.
     */
    private List<Quality> mList;
    /**
     * Letter-sorted entries that the side bar's letter lookup works on.
     */
    private List<SortLetter> mSortList = new ArrayList<SortLetter>();

    private ListView lv_xq;

    private SideBar sidrbar_city;

    private TextView tv_letter_overlay;

    private ArrayList<String> mIndexString = new ArrayList<String>();
    private String qryType;

    /**
     * Shows the touched letter in the overlay and scrolls to the first entry whose section matches
     * that letter's first character. A position of -1 means no entry matches.
     */
    SideBar.OnTouchingLetterChangedListener mLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        // 实现右边导航字母索引条内容的滑动监听：当滑动某个字母时，跳转至相应的 选中
        @Override
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            tv_letter_overlay.setText(s);
            // The lookup runs only when mSortList has entries, because sortAdapter is built
            // together with that list.
            if (mSortList.size() > 0) {
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv_xq.setSelection(position);
                }
            }
        }
    };
    private LetterSortAdapter sortAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_choose);
        qryType = getIntent().getStringExtra("qryType");
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("计划选择");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);

        lv_xq = $ListView(R.id.lv_xq);
        tv_letter_overlay = $TextView(R.id.tv_letter_overlay);

        sidrbar_city = (SideBar) findViewById(R.id.sidrbar_city);
        sidrbar_city.setOnTouchingLetterChangedListener(mLetterChangedListener);
        // 放大展示字母的控件
        sidrbar_city.setIndexTextView(tv_letter_overlay);

        setNoContentView("暂无可选计划");

        initDate();
        lv_xq.setOnItemClickListener(this);
    }

    /**
     * 将获取的数据排序，用于右侧边条
     */
    private void sortList(List<Quality> list) {

        SearchFilterUtil filterUtil = SearchFilterUtil.getInstance();
        for (int i = 0; i < list.size(); i++) {
            SortLetter sortLetter = new SortLetter();
            Quality xuanqu = list.get(i);
            sortLetter.setName(xuanqu.getCheckName());
            sortLetter.setCode(xuanqu.getCheckId());
            mSortList.add(sortLetter);
        }
        Collections.sort(mIndexString);
        // 根据首字母a-z排序
        Collections.sort(mSortList, new LetterComparator());

        sortAdapter = new LetterSortAdapter(QualityPlanChooseActivity.this, mSortList);

        lv_xq.setAdapter(sortAdapter);
        filterUtil.initSortDatas(mSortList);

    }

    /**
     * Sends the request only when a user is cached. Otherwise no spinner appears and nothing is
     * loaded. qryType is sent as simpleParam.
     */
    private void initDate() {
        if (APPCache.user != null) {
            showProgressDialog("");

            RequestParams rp = HttpClientUtils.getBaseRequestParams(this);
            rp.put("tokenId", APPCache.user.getTokenId());
            rp.put("simpleParam", qryType);

            HttpClientUtils.newClient().post("https://www.qa-service.example/rest/qa/check/getCheckPlanList", rp,
                    new TextHandler(GET_PLAN_LIST_COSE, this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        ResultList<Quality> list;
        Gson gson = new Gson();
        switch (requestCode) {
        case GET_PLAN_LIST_COSE:
            list = gson.fromJson(responseString, new TypeToken<ResultList<Quality>>() {
            }.getType());
            if (list.getResultCode() == 1) {
                mList = list.getResultList();

                // A new adapter is set on every successful response, so the list always reflects
                // the latest mList.
                MyAdapter adapter = new MyAdapter();
                lv_xq.setAdapter(adapter);

                if (mList.size() == 0) {
                    // no_content_view may be null, so it is shown only if it exists.
                    if (no_content_view != null) {
                        no_content_view.setVisibility(View.VISIBLE);
                    }
                }
            } else if (list.getResultCode() == -3) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                // Unlike the other result codes, -3 also closes this screen after the broadcast.
                finish();
            } else {
                showShortToast(list.getResultMsg());
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_title_left:
            finish();
            setResult(RESULT_OK);
            break;
        default:
            break;
        }

    }

    /**
     * Reads mList directly. It is attached only after mList has been assigned.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Quality getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QualityPlanChooseActivity.this, R.layout.item_choose_plan, null);
                holder.tv_xq = (TextView) convertView.findViewById(R.id.tv_xq);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Quality item = getItem(position);

            holder.tv_xq.setText(item.getCheckName());
            return convertView;
        }
    }

    class ViewHolder {

        private TextView tv_xq;

    }

    /**
     * A qryType of "0" writes planCheckId and planCheckName. Any other value writes the keys with
     * suffix 1, so the two plan choices are stored apart. qryType must not be null.
     */
    public void saveChoose(int position) {
        Quality quality = mList.get(position);
        if (qryType.equals("0"))
        {
            PreferencesUtil.putString("planCheckId", quality.getCheckId(), QualityPlanChooseActivity.this);
            PreferencesUtil.putString("planCheckName", quality.getCheckName(), QualityPlanChooseActivity.this);
        } else {
            PreferencesUtil.putString("planCheckId1", quality.getCheckId(), QualityPlanChooseActivity.this);
            PreferencesUtil.putString("planCheckName1", quality.getCheckName(), QualityPlanChooseActivity.this);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        saveChoose(position);
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putSerializable("choosePlan", mList.get(position));
        // The result type is "1" only when qryType is exactly "1". Every other value reports "0".
        if (qryType.equals("1")) {
            data.putString("type", "1");
        } else {
            data.putString("type", "0");
        }
        intent.putExtras(data);
        // Returns the chosen Quality under choosePlan with result code 100. putSerializable
        // requires Quality to be Serializable.
        setResult(100, intent);
        finish();
    }

}
