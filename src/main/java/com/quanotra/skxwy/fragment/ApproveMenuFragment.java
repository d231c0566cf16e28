/*
 * Shows a paged list of work items fetched from the server for the type and bizKind passed in the
 * fragment's arguments. Pulling down reloads page 1, and pulling up asks for the next page only
 * while the last page came back full. sendRequest posts through a TextHandler that calls back
 * onTextSuccess or onTextFailure on this fragment. Those callbacks fill myWork, which WorkAdapter
 * reads, and tapping a row opens ApproveDetailsActivity. The page, isRefresh and canUpPullRefresh
 * fields are shared between the pull handlers and the callbacks, and the callbacks reset the
 * flags.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Work;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ApproveMenuFragment extends BaseLazyFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

    private LayoutInflater mInflater;
    private PullToRefreshScrollView pull_refresh_scrollview;
    private ListView lv_list;
    private WorkAdapter workAdapter;
    private Activity mContext;
    private View mView;
    private FrameLayout mRootView;
    private AsyncHttpClient mClient;
    private View noContent;

    private boolean isFirstRequest = true;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    /**
     * Task id given to TextHandler and matched in the switch of onTextSuccess; a response with any
     * other id falls through the switch untouched.
     */
    public static final int REQUEST_CODE_NOTI = 0;
    /**
     * Starts true so the first pull-down can load.
     */
    boolean isRefresh = true;
    /**
     * The 1-based page of the latest request. A pull-up increments it before sending, and
     * onTextFailure steps it back when it is above 1, so a failed load of page 3 leaves it at 2.
     */
    int page = 1;
    /**
     * Backing list shared with WorkAdapter. It is cleared only when a page-1 response succeeds;
     * responses for other pages append to it.
     */
    private List<Work> myWork = new ArrayList<>();
    /**
     * Set from each successful page: fewer than 10 items, or no list at all, means there is no
     * further page to pull up.
     */
    private boolean canUpPullRefresh;
    /**
     * Read from the arguments on every onCreateView and sent to the server as taskKind.
     */
    String type;
    private String BizKind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // One client per fragment instance; every sendRequest posts through it.
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The fragment must be created with arguments; a null bundle throws here.
        type = arguments.getString("type");
        BizKind = arguments.getString("bizKind");
        // The view is inflated and the first request sent once per fragment instance. Later calls
        // reuse mView, so the list and paging state survive while the instance is kept.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_list_pubilc, null);
            lv_list = (ListView) mView.findViewById(R.id.lv_list);
            LinearLayout ll_main = $LinearLayout(mView, R.id.ll_main);
            // The empty-state view is added hidden beside the list; onTextSuccess switches between
            // it and lv_list.
            noContent = View.inflate(mContext, R.layout.no_content, null);
            // "BizEvent" gets one empty-state message; every other kind, null included, gets the
            // other one.
            if (!"BizEvent".equals(BizKind)) {
                $TextView(noContent, R.id.tv_no_content).setText("暂无审批");
            } else {
                $TextView(noContent, R.id.tv_no_content).setText("暂无事件");
            }
            ll_main.addView(noContent);
            noContent.setVisibility(View.GONE);

            pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
            // BOTH turns on both pull-down (reload) and pull-up (next page).
            pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
            pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // isRefresh guards against overlapping loads. It is cleared when a request
                    // starts and set back to true when the request succeeds or fails. While it is false,
                    // pulling down just closes the spinner.
                    if (isRefresh) {
                        page = 1;
                        sendRequest(page);
                        isRefresh = false;
                    } else {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // For example, a full page 2 of 10 items sets the flag, so this pull-up asks
                    // for page 3.
                    if (canUpPullRefresh) {
                        page++;
                        sendRequest(page);
                        isRefresh = false;
                    } else {
                        showShortToast("没有更多内容了");
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                }

            });
            // The first load uses the field's initial value of 1.
            sendRequest(page);
        }
        // A reused mView may still be attached to the previous container. Adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        return mView;

    }

    /**
     * Reloads from the first page for outside callers. Unlike the pull handlers, it neither checks
     * nor clears isRefresh.
     */
    public void refresh() {
        page = 1;
        sendRequest(1);
    }

    /**
     * The parameter shadows the page field; the field itself is not changed here. The response
     * comes back with REQUEST_CODE_NOTI, which is the only case onTextSuccess handles. tokenId is sent
     * only when a user is cached.
     */
    public void sendRequest(int page) {
        String url = "https://www.server.example/rest/wy/work/getMyWorkList";
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId()); // 用户的tokenId
        }
        // Paging goes as a plain form value, while the two filters travel together as one
        // JsonParam under simpleArgs.
        params.put("page", page);
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("bizKind", BizKind);
        simpleArgs.put("taskKind", type);

        params.put("simpleArgs", simpleArgs);
        mClient.post(url, params, new TextHandler(REQUEST_CODE_NOTI, this));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Does the same page-1 reload as a pull-down, and also stamps the current date and time as the
     * last-updated label. While a request is in flight it does nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isRefresh) {
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            page = 1;
            sendRequest(page);
            isRefresh = false;
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds one row's subviews in the row's tag, so getView looks each of them up only once per
     * inflated row.
     */
    class ViewHolder {
        TextView work_time, work_type, work_details, tv_state, tv_report_person, tv_initiate;
        ImageView work_type_image, imageView1;
    }

    /**
     * Re-enables pull-down and stops the spinner. It also undoes a pull-up's page increment so the
     * same page is asked for next; page 1 is never lowered.
     */
    @Override
    public void onTextFailure(int arg0, Header[] arg1, String message, Throwable arg3) {
        super.onTextFailure(arg0, arg1, message, arg3);
        isRefresh = true;
        pull_refresh_scrollview.onRefreshComplete();
        if (page > 1) {
            page--;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTextSuccess(int taskId, Header[] arg1, String message) {
        super.onTextSuccess(taskId, arg1, message);
        Gson gson = new Gson();
        // Gson throws here if the body is not valid JSON for ResultList<Work>.
        ResultList<Work> result = gson.fromJson(message,
                new TypeToken<ResultList<Work>>() {
                }.getType());
        switch (taskId) {
            case REQUEST_CODE_NOTI:
                isRefresh = true;
                pull_refresh_scrollview.onRefreshComplete();
                // Code 1 is success. Code -3 broadcasts ACTION_LINKLIST with tab=close, the same
                // as httpRequest in the base class. Any other code shows the server's message.
                if (result.getResultCode() == 1) {
                    // This is the page field, which the pull handler already moved, so a page-1
                    // response replaces the list and any later page appends to it.
                    if (page == 1) {
                        myWork.clear();
                    }
                    // For example, 10 items set the flag, while 7 items or a null list clear it.
                    if (result.getResultList() == null || result.getResultList().size() < 10) {
                        canUpPullRefresh = false;
                    } else {
                        canUpPullRefresh = true;
                    }
                    if (result.getResultList() != null) {
                        myWork.addAll(result.getResultList());
                    }
                    // The check uses the combined list, so an empty later page still leaves
                    // earlier rows showing.
                    if (myWork.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    } else {
                        noContent.setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                    }

                    // The adapter is created on the first success and only notified after that.
                    if (workAdapter == null) {
                        workAdapter = new WorkAdapter();
                        lv_list.setAdapter(workAdapter);
                    } else {
                        workAdapter.notifyDataSetChanged();
                    }
                } else if (-3 == result.getResultCode()) {
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());

                }
                break;
        }
    }

    /**
     * Reads myWork directly, so every change to that list needs notifyDataSetChanged before the
     * rows update.
     */
    private class WorkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myWork.size();
        }

        @Override
        public Work getItem(int position) {
            return myWork.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myWork.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View mView = null;
            // New rows are inflated and tagged with a holder; recycled rows take their holder back
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                mView = mInflater.inflate(R.layout.item_work_list, null);
                holder.work_time = (TextView) mView.findViewById(R.id.work_time);
                holder.work_type = (TextView) mView.findViewById(R.id.work_type);
                holder.work_type_image = (ImageView) mView.findViewById(R.id.work_type_image);
                holder.work_details = (TextView) mView.findViewById(R.id.work_details);
                holder.tv_report_person = (TextView) mView.findViewById(R.id.tv_report_person);
                holder.tv_state = (TextView) mView.findViewById(R.id.tv_state);
                holder.imageView1 = (ImageView) mView.findViewById(R.id.imageView1);
                holder.tv_initiate = (TextView) mView.findViewById(R.id.tv_initiate);
                mView.setTag(holder);
            } else {
                mView = convertView;
                holder = (ViewHolder) mView.getTag();
            }

            final Work work = getItem(position);
            holder.work_type.setText(work.getBizName());
            // Priority "1" hides the marker image; any other value, null included, shows it.
            if ("1".equals(work.getPriorLevel())) {
                holder.work_type_image.setVisibility(View.GONE);
            } else {
                holder.work_type_image.setVisibility(View.VISIBLE);

            }
            holder.work_time.setText(work.getTaskSDate());
            holder.tv_initiate.setText("发起人  " + work.getCreateUserOrgName() + work.getCreateUserName());
            holder.work_details.setText(work.getInstName());
            // The handler label falls back to the task name when the owner name is null or empty.
            if (!TextUtils.isEmpty(work.getTaskOwnerName())) {
                holder.tv_report_person.setText("处理人  " + work.getTaskOwnerName());
            } else {
                holder.tv_report_person.setText("处理人  " + work.getTaskName());
            }
            holder.tv_state.setText(work.getStatus());

            // The color is set in both branches because recycled rows would otherwise keep the
            // previous row's color.
            if ("5".equals(work.getCurBusiStatus())) {
                holder.tv_state.setText(work.getStatus());
                holder.tv_state.setTextColor(Color.parseColor("#F9A678"));
            } else {
                holder.tv_state.setTextColor(Color.parseColor("#C4C4C4"));
            }
            holder.imageView1.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled row opens the work item now
            // at its position, captured in the final work.
            mView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ApproveDetailsActivity.class);
                    intent.putExtra("taskId", work.getTaskId());
                    intent.putExtra("message", work.getInstName());

                    intent.putExtra("instId", work.getInstId());
                    // Sends the task id, the instance name under "message" and the instance id,
                    // and starts the activity with request code 100.
                    startActivityForResult(intent, 100);
                }
            });
            return mView;
        }
    }
}
