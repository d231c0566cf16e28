/*
 * Pages through a notification's reader list, filtered by the readStatus and notifyId it was
 * given. The first page (REQUEST_CODE_NOTI) is requested from each onCreateView, from a pull-down
 * and from refresh. Its response replaces myRead, sends the unread and read counts to the host
 * ReceiptReadActivity's handler, and switches mRootView between the list and an empty view.
 * Reaching the last item requests the next page (REQUEST_CODE_MESSAGE_UP), whose items are
 * appended to myRead. canUpPullRefresh, set by comparing page sizes with 10, decides whether a
 * further page is fetched or a toast is shown.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.notify.ReceiptReadActivity;
import com.quanotra.skxwy.entity.NotifyRead;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ReceiptReadFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Request codes for the first page and for appended pages; onTextSuccess and onTextFailure
     * branch on them.
     */
    public static final int REQUEST_CODE_NOTI = 0;
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    private ReceiptReadActivity mContext;
    private FrameLayout mRootView;
    private LayoutInflater mInflater;
    private View mView;
    private PullToRefreshListView mPullToRefreshListView;
    private ReadAdapter readAdapter;
    /**
     * Stays true until a non-empty first page builds the adapter on the current list view.
     * onCreateView sets it again because it inflates a new list view.
     */
    private boolean isFirstRequest= true;
    private AsyncHttpClient mClient;
    /**
     * Null until the first successful first-page response. Both the adapter and the next-page
     * branch read it.
     */
    private List<NotifyRead.ReadListBean> myRead;
    boolean isRefresh= true;
    private String readStatus;
    private String notifyId;
    private String BizKind;

    public ReceiptReadFragment(String readStatus, String notifyId) {
        this.readStatus = readStatus;
        this.notifyId = notifyId;
        // Kept in the arguments too, so a fragment that the system restores has them.
        Bundle args = new Bundle();
        args.putString("readStatus", readStatus);
        args.putString("notifyId", notifyId);
        setArguments(args);
    }

    public ReceiptReadFragment() {
    }

    /**
     * Index of the last page requested: set to 1 on pull-down and raised by one before each
     * next-page request. For example, after page 1, reaching the last item requests page 2.
     */
    int page=1;
    private boolean canUpPullRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments overwrite the fields, so the values survive a restore. The no-argument
        // constructor must therefore be given arguments before onCreate runs.
        readStatus = getArguments().getString("readStatus");
        notifyId = getArguments().getString("notifyId");
        // The host must be a ReceiptReadActivity, since its handler receives the read counts.
        mContext= (ReceiptReadActivity) getActivity();
        mClient = HttpClientUtils.newClient();
        mInflater=getActivity().getLayoutInflater();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mView is kept across view recreation, and it is taken off its old parent before being
        // returned, because a view can be attached to only one parent.
        if(mView==null){
            mView = inflater.inflate(R.layout.fragment_menu_apply, null);
        }
        //缓存的View
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }

        if (mRootView==null)
            mRootView = (FrameLayout) mView.findViewById(R.id.message_root);

        // A new list view is inflated on each call, so its listeners and context-menu registration
        // are applied again here.
        mPullToRefreshListView = (PullToRefreshListView) mInflater.inflate(R.layout.fragment_refersh_list, null);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        registerForContextMenu(mPullToRefreshListView.getRefreshableView());
        isFirstRequest = true;
        // Every view creation reloads the first page.
        sendRequest(1, REQUEST_CODE_NOTI);

        return  mView;
    }

    public void refresh() {
        sendRequest(1, REQUEST_CODE_NOTI);
    }

    /**
     * tokenId is added only when a user is logged in; notifyId and readStatus go together as JSON
     * in simpleArgs. The request code decides which branch handles the response.
     */
    public void sendRequest(int pageIndex, int requestCode) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());
        params.put("page",pageIndex);
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("notifyId", notifyId);
        jsonParam.put("readStatus", readStatus);
        params.put("simpleArgs", jsonParam);
        mClient.post("https://www.service.example/rest/wy/work/notify/getNotifyReadList", params, new TextHandler(requestCode, this));
    }


    @Override
    public void onLastItemVisible() {//上拉加载下一页
        // canUpPullRefresh is true only after a full page of 10 or more items, so shorter results
        // end paging with a toast.
        if (canUpPullRefresh)
            sendRequest(++page, REQUEST_CODE_MESSAGE_UP);
        else
            showShortToast("没有更多内容了");
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
        // isRefresh blocks overlapping pull refreshes. It becomes true again when a
        // REQUEST_CODE_NOTI response reaches onTextSuccess or fails.
        if (isRefresh) {
            // The last-updated label shows the current date and time, abbreviated.
            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // A pull-down restarts paging, so a later next-page request asks for page 2.
            page = 1;
            sendRequest(1, REQUEST_CODE_NOTI);
            isRefresh = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        Gson gson=new Gson();
        // Both request codes parse the body the same way, as NotifyRead.
        NotifyRead readList = gson.fromJson(content, new TypeToken<NotifyRead>() {
        }.getType());

        switch (requestCode) {

            case REQUEST_CODE_NOTI:
                // Cleared for any result code, so the next pull-down can run after success or an
                // error reply.
                isRefresh=true;
                if (readList.getResultCode()==1) {
                    myRead = readList.getReadList() != null ? readList.getReadList() : new ArrayList<NotifyRead.ReadListBean>();
                    /*=====================未读人数读数人数======================*/
                    String readedNum = readList.getReadedNum();
                    String noReadNum = readList.getNoReadNum();
                    Message message =new Message();
                    List<String> list =new ArrayList<>();
                    list.add(noReadNum);//未读人数
                    list.add(readedNum);//读数人数
                    //回传给Activity中的Handler
                    message.obj=list;
                    mContext.handler.sendMessage(message);

                    // Ten or more items turn paging on; 1 to 9 turn it off. For example, 7 items
                    // means no next page. With 0 items the empty view replaces all content, and
                    // canUpPullRefresh is left as it was.
                    if(myRead.size()>= 10)
                        canUpPullRefresh = true;
                    else if (myRead.size()==0) {//当集合数量为0的时候,加载空View
                        // The empty view is inflated with mRootView for layout params only, then
                        // replaces every child.
                        View view = mInflater.inflate(R.layout.no_content,mRootView,false);
                        TextView tvNoContent = $TextView(view,R.id.tv_no_content);
                        tvNoContent.setText("暂无阅读");
                        mRootView.removeAllViews();
                        mRootView.addView(view);
                    } else
                        canUpPullRefresh = false;

                    // The first non-empty page attaches the list and creates the adapter. Later
                    // pages attach the list again, since an earlier empty result may have replaced
                    // it with the empty view.
                    if (isFirstRequest && myRead.size()>0) {//listView集合不能为空,为空会替代空布局
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        readAdapter = new ReadAdapter();
                        mPullToRefreshListView.setAdapter( readAdapter );
                        isFirstRequest = false;
                    } else if(myRead.size()>0){
                        mRootView.removeAllViews();
                        mRootView.addView(mPullToRefreshListView);
                        readAdapter.notifyDataSetChanged();
                        // Ends the pull-down indicator once the new data is bound.
                        mPullToRefreshListView.onRefreshComplete();

                    }

                } else if (-3 == readList.getResultCode()) {
                    if (mContext!=null){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(readList.getResultMsg());
                    mPullToRefreshListView.onRefreshComplete();
                }
                break;
            case REQUEST_CODE_MESSAGE_UP:
                // A next page is requested only while canUpPullRefresh is true. That needs a first
                // page of 10 or more items, which has already made the adapter that is notified
                // below.
                if (readList.getResultCode()==1) {

                    List<NotifyRead.ReadListBean> list = readList.getReadList();
                    if (list != null) {
                        myRead.addAll(list);
                    }
                    // A null list or fewer than 10 items ends paging. For example, a page of 10
                    // keeps it on and a page of 3 stops it.
                    if (list == null || list.size() < 10) {
                        canUpPullRefresh = false;
                    } else
                        canUpPullRefresh = true;
                    readAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();

                } else if (-3 == readList.getResultCode()) {
                    if (mContext!=null){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else
                    showShortToast(readList.getResultMsg());
                break;

        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String message, Throwable error) {
        super.onTextFailure(requestCode, headers, message, error);
        // A first page that failed may be pulled again.
        if (requestCode == REQUEST_CODE_NOTI) {
            // A failed first page clears isRefresh so another pull-down can retry, and it stops
            // the refresh indicator.
            isRefresh = true;
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Shows one row per entry in myRead: staff name, top organisation name and position name.
     */
    private class ReadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myRead.size();
        }

        @Override
        public NotifyRead.ReadListBean getItem(int position) {
            return myRead.get(position);
        }

        @Override
        public long getItemId(int position) {
            return myRead.size();
        }



        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if(convertView==null)//小优化
            {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_receipt_read,  null);

                viewHolder.tv_read_name = (TextView) convertView.findViewById(R.id.tv_read_name);
                viewHolder.tv_read_department = (TextView) convertView.findViewById(R.id.tv_read_department);
                viewHolder.tv_read_work = (TextView) convertView.findViewById(R.id.tv_read_work);

                convertView.setTag(viewHolder);
            }else{
                viewHolder=((ViewHolder)convertView.getTag());

            }

            NotifyRead.ReadListBean readListBean = getItem(position);
            if (position==myRead.size()-1) {//最后一条,隐藏分隔线
                convertView.findViewById(R.id.read_view).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.read_view).setVisibility(View.VISIBLE);
            }
            viewHolder.tv_read_name.setText(readListBean.getStaffName());//名字
            viewHolder.tv_read_department.setText(readListBean.getTopOrgName());//所属部门
            viewHolder.tv_read_work.setText(readListBean.getPositionName());//职位
            return convertView;
        }

    }
    /**
     * Caches the three text views of one reader row.
     */
    class ViewHolder {

        private TextView tv_read_name;
        private TextView tv_read_department;
        private TextView tv_read_work;

    }

    @Override
    public void onClick(View v) {
    }
}
