/*
 * Shows a paged list of tasks fetched from a server, where pull-down reloads the first page and
 * pull-up fetches the next. sendRequest posts the list query under a fresh negative request code
 * and records its page in listPages. onTextSuccess maps such codes back to REQUEST_CODE_NOTI,
 * drops responses whose code was forgotten, and replaces or extends mTask before TaskAdapter
 * redraws. For the myDispatch and processed kinds, a rights check decides whether a header with an
 * all/myself checkbox is shown, and toggling that checkbox reloads page 1. Tapping a row opens
 * TaskDetailsActivity for that task.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.task.TaskDetailsActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.TaskBean;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private Activity mContext;
    private View mView;
    private FrameLayout mRootView;
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullToRefreshListView;
    private LinearLayout ll_no_content;
    private boolean isFirstRequest = true;
    /**
     * Gate for pull-down: every sendRequest clears it, and it is set again when a list response is
     * handled or any request fails, so a pull-down while a request is awaited only closes the
     * indicator.
     */
    boolean isRefresh = true;
    private ListView lv_list;
    /**
     * Last page applied to mTask; onTextSuccess overwrites it with the page the answered request
     * asked for, so pull-up asks for page + 1 without changing it first.
     */
    int page = 1;
    /**
     * Turns false once a page comes back with fewer than 10 tasks; pull-up then shows a toast
     * instead of requesting.
     */
    private boolean canUpPullRefresh = true;
    /**
     * Rows backing TaskAdapter; cleared only when a page-1 response succeeds.
     */
    private List<TaskBean> mTask = new ArrayList<TaskBean>();
    private PullToRefreshScrollView pull_refresh_scrollview;
    private TaskAdapter taskAdapter;
    private AsyncHttpClient mClient;
    String type;
    // Pages asked for by list requests still awaited, keyed by their request code.
    private final SparseIntArray listPages = new SparseIntArray();
    /**
     * Starts at 0 and is pre-decremented, so list codes run -1, -2, and so on, and never equal
     * CHECK_RIGHT_CODE or REQUEST_CODE_NOTI.
     */
    private int lastListCode;

    /**
     * Code that list responses are rewritten to before dispatch; no request in this class is sent
     * with it, so listPages never holds it as a key.
     */
    public static final int REQUEST_CODE_NOTI = 0;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    private CheckBox cb_if_all;
    private LinearLayout ll_change_data;
    private static final int CHECK_RIGHT_CODE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();

    }

    /**
     * Builds the view once and caches it in mView; later calls reuse it, so the header, adapter
     * and loaded tasks survive the view being recreated. type is read from the arguments on every
     * call, so the fragment must be given arguments or getArguments() returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getString("type");
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_task, null);
            ll_no_content = $LinearLayout(mView, R.id.ll_no_content);
            lv_list = (ListView) mView.findViewById(R.id.lv_list);
            View listheaderView = LayoutInflater.from(getContext()).inflate(R.layout.task_choose_all_layout, null);
            cb_if_all = (CheckBox) listheaderView.findViewById(R.id.cb_if_all);
            ll_change_data = $LinearLayout(listheaderView, R.id.ll_change_data);
            // Stays hidden until the rights check answers with result code 1 and entity "true";
            // kinds other than myDispatch and processed never run that check, so for them it stays
            // hidden.
            ll_change_data.setVisibility(View.GONE);
            // Must run after cb_if_all is looked up, since it registers a listener on it.
            initEvent();
            lv_list.addHeaderView(listheaderView);
            taskAdapter = new TaskAdapter();
            lv_list.setAdapter(taskAdapter);

            TextView tv = $TextView(mView, R.id.tv_no_content);
            tv.setText("暂无任务");
            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
            // Both pull directions are enabled and handled by the listener below.
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Only one pull-down reload runs at a time: while a request is awaited
                    // isRefresh is false, and the indicator is closed at once.
                    if (isRefresh) {
                        page = 1;
                        sendRequest(page);
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                    isRefresh = false;

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (canUpPullRefresh) {
                        // Asks for the next page without touching page; page moves there only when
                        // the response succeeds, so a failed pull-up asks for the same page again.
                        sendRequest(page + 1);
                        isRefresh = false;

                    } else {
                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }
            });
            // Only these two kinds use the header's all/myself choice, so only they need the
            // rights check.
            if ("myDispatch".equals(type) || "processed".equals(type)) {
                getRigeht();
            }
            sendRequest(page);
        }
        // A cached view may still be attached to the container from an earlier onCreateView;
        // returning it attached would make the framework throw when adding it again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;
    }

    /**
     * Asks the server whether the user holds the SYS.TASK.LOOK.OPER right; the answer reaches
     * onTextSuccess under CHECK_RIGHT_CODE, which shows or hides ll_change_data.
     */
    private void getRigeht() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("simpleParam", "SYS.TASK.LOOK.OPER");
        String url = "https://service.example/rest/wy/pub/checkRight";
        HttpClientUtils.newClient().post(url, params, new TextHandler(CHECK_RIGHT_CODE, this));
    }

    /**
     * Any toggle reloads from page 1, and sendRequest then reads the new checkbox state to send
     * queryType all or myself.
     */
    private void initEvent() {
        cb_if_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                page = 1;
                sendRequest(page);
            }
        });

    }

    /**
     * Public reload of page 1, like pull-down but not gated by isRefresh.
     */
    public void refresh() {
        page = 1;
        sendRequest(1);
    }

    /**
     * Posts the list query for one page; the parameter shadows the page field. The server gets
     * page as a plain parameter and, inside simpleArgs, queryKind from type plus queryType for the
     * two header kinds. cb_if_all must already be looked up, which onCreateView ensures before its
     * first call.
     */
    public void sendRequest(int page) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        params.put("page", page);
        JsonParam param = new JsonParam();
        param.put("queryKind", type);
        if ("myDispatch".equals(type) || "processed".equals(type)) {
            if (cb_if_all.isChecked()) {
                param.put("queryType", "all");
            } else {
                param.put("queryType", "myself");
            }
        }
        params.put("simpleArgs", param);
        String url = "https://service.example/rest/wy/sr/task/getMyTaskListV2";
        // Each list request gets its own negative code, recording the page it asks for. A page-1
        // request forgets the earlier ones, so their responses are dropped.
        if (page == 1) {
            listPages.clear();
        }
        // Example: the first load maps -1 to 1; a pull-up adds -2 to 2; a pull-down then clears
        // and adds -3 to 1, so late answers for -1 or -2 look up 0 and are dropped.
        listPages.put(--lastListCode, page);
        HttpClientUtils.newClient().post(url, params, new TextHandler(lastListCode, this));
        // Cleared for pull-up requests too, so pull-down waits until some response or failure
        // arrives.
        isRefresh = false;
    }

    /**
     * Adapter over mTask; the ListView offsets positions past its header row, so position 0 here
     * is the first task.
     */
    private class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTask.size();
        }

        @Override
        public TaskBean getItem(int position) {
            return mTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mTask.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row and tags it with a ViewHolder only when no recycled view is given;
            // recycled rows reuse the holder, so each visibility below is set in both branches.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_customer_service, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.gv_image = (GridView) convertView.findViewById(R.id.gv_image);
                holder.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
                holder.view_top = convertView.findViewById(R.id.view_top);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TaskBean task = getItem(position);
            holder.tv_time.setText(task.getDispatchTime());
            holder.tv_type.setText(task.getTaskTypeName());
            holder.tv_content.setText(task.getTaskInfo());
            holder.tv_address.setText(task.getTaskName());
            holder.tv_status.setText(task.getStatusName());
            // For the two header kinds the first task row hides view_top, and every other row
            // shows it; the reset matters because rows are recycled.
            if (("myDispatch".equals(type) || "processed".equals(type)) && position == 0) {


                holder.view_top.setVisibility(View.GONE);
            } else {
                holder.view_top.setVisibility(View.VISIBLE);
            }

            // Runs after the real text was set, so a null or empty task info is replaced by
            // placeholder text.
            if (TextUtils.isEmpty(task.getTaskInfo())) {
                holder.tv_content.setText("无内容");
            }
            if (TextUtils.isEmpty(task.getTaskName())) {
                holder.tv_address.setVisibility(View.GONE);

            } else {
                holder.tv_address.setVisibility(View.VISIBLE);
            }

            // A new listener per bind captures this row's task, so a recycled view opens the task
            // it now shows. startActivityForResult is called on the host activity, so the result
            // for code 10000 goes to the activity's onActivityResult, not this fragment's.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                    intent.putExtra("taskId", task.getTaskId());
                    intent.putExtra("title", task.getTaskTypeName());
                    mContext.startActivityForResult(intent, 10000);
                }
            });
            return convertView;
        }

    }

    /**
     * Advances page before sending; on success onTextSuccess sets page to the recorded page, so
     * both agree.
     */
    @Override
    public void onLastItemVisible() {
        if (canUpPullRefresh) {
            sendRequest(++page);

        } else {
            showShortToast("没有更多内容了");
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        sendRequest(1);
    }

    /**
     * Empty; row taps are handled by the listener each row gets in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Runs for any failed request, list or rights check: it reopens pull-down, closes the
     * indicator and shows a toast. The failed code stays in listPages until the next page-1
     * request clears it.
     */
    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        // Looked up before the code is rewritten, since after rewriting to 0 the lookup would
        // miss. CHECK_RIGHT_CODE is never a key, so it gives 0, which its branch ignores.
        int listPage = listPages.get(requestCode, 0);
        if (requestCode < 0) {
            listPages.delete(requestCode);
            requestCode = REQUEST_CODE_NOTI;
        }
        // The superclass receives the rewritten code, so list responses reach it as
        // REQUEST_CODE_NOTI.
        super.onTextSuccess(requestCode, headers, response);
        Gson gson = new Gson();
        // When httpRequest returns false the method returns before the switch, so the list,
        // isRefresh and the pull indicator are not touched here.
        if (!httpRequest(gson, response)) {
            return;
        }
        switch (requestCode) {
            case CHECK_RIGHT_CODE:
                ResultList<String> result = gson.fromJson(response, new TypeToken<ResultList<String>>() {
                }.getType());
                // Result code 1 is success; only the entity string "true" shows the header
                // controls.
                if (result.getResultCode() == 1) {
                    String resultEntity = result.getResultEntity();
                    if ("true".equals(resultEntity)) {
                        ll_change_data.setVisibility(View.VISIBLE);
                    } else {
                        ll_change_data.setVisibility(View.GONE);
                    }

                } else
                    // result code -3: broadcast a close request to the host
                    if (-3 == result.getResultCode()) {
                        if (mContext != null) {
                            Intent intent = new Intent("ACTION_LINKLIST");
                            intent.putExtra("tab", "close");
                            mContext.sendBroadcast(intent);
                        }

                    } else {
                        showShortToast(result.getResultMsg());
                    }
                break;
            case REQUEST_CODE_NOTI:
                // A response to a request sent before a later page-1 request is dropped.
                if (listPage == 0) {
                    break;
                }
                ResultList<TaskBean> result1 = gson.fromJson(response, new TypeToken<ResultList<TaskBean>>() {
                }.getType());
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                if (result1.getResultCode() == 1) {
                    // The page this request asked for becomes the current page. A page-1 load
                    // replaces the list, and later pages append to it.
                    page = listPage;
                    if (page == 1) {
                        mTask.clear();
                    }
                    if (result1.getResultList() != null) {
                        mTask.addAll(result1.getResultList());
                    }
                    // Example: 10 tasks leave pull-up on, 7 turn it off; if the last full page had
                    // exactly 10, the next pull-up gets an empty list, which turns it off and
                    // leaves mTask unchanged.
                    if (result1.getResultList() == null || result1.getResultList().size() < 10) {
                        canUpPullRefresh = false;
                    } else {
                        canUpPullRefresh = true;

                    }

                    if (taskAdapter != null) {
                        taskAdapter.notifyDataSetChanged();
                    }
                    // The empty-state view follows the list after each successful load, so a
                    // page-1 answer with no tasks shows it.
                    if (mTask.size() == 0) {
                        ll_no_content.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_content.setVisibility(View.GONE);
                    }
                } else
                    // result code -3: broadcast a close request to the host
                    if (-3 == result1.getResultCode()) {
                        if (mContext != null) {
                            Intent intent = new Intent("ACTION_LINKLIST");
                            intent.putExtra("tab", "close");
                            mContext.sendBroadcast(intent);
                        }

                    } else {
                        showShortToast(result1.getResultMsg());
                    }
                break;
        }

    }


    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Row views found once per inflated row by getView and reused when that row is recycled.
     */
    class ViewHolder {
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_status;
        private TextView tv_address;
        private TextView tv_content;
        private GridView gv_image;
        private TextView tv_ID;
        private View view_top;

    }
}
