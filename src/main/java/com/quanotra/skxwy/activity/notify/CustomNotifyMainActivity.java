/*
 * Shows a paged list of customer notifications fetched from the server, filtered by the
 * AssestChoose record stored locally under type "AppWyCustNotify". Every request goes through
 * sendRequest or revokeCustNotify, is tagged with a request code, and comes back through the
 * shared onTextSuccess or onTextFailure callbacks, which switch on that code. Pull-down and
 * pull-up refreshes, the selection screen and a successful revoke all funnel into the same list
 * request. The page counter, notifyList and power are shared state between these callbacks and
 * NotifyAdapter, which reads notifyList each time it is asked for a count or an item.
 */
package com.quanotra.skxwy.activity.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.OaNotify;
import com.quanotra.skxwy.entity.ResultList;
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

import org.litepal.crud.DataSupport;

/**
 * desc  客户通知界面
 */
public class CustomNotifyMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing data for NotifyAdapter; a page-1 load replaces it and a later-page load appends to
     * it, so the adapter always reflects the current contents.
     */
    private List<OaNotify> notifyList;
    private LinearLayout ll_no_content;
    /**
     * Page number of the most recent list request; it starts at 1 and only pull-up moves it past
     * 1.
     */
    private int page = 1;
    private PullToRefreshScrollView sc_scrollview;
    private NotifyAdapter mNotifyAdapter;
    private ListView lv_notify;
    /**
     * Stays null when nothing has been stored for this screen, in which case requests are sent
     * without an xqId filter.
     */
    private AssestChoose mAssest;
    private TextView tv_xq_name;
    private ImageButton btn_title_ringht;
    /**
     * Holds the server's otherMsg from the last page-1 load; only the value "1" turns on
     * long-press revoke, and it is also forwarded to the detail screens.
     */
    private String power = "0";
    private static final int SIGN_READ_MESSAGE = 1;
    /**
     * Request codes come back unchanged in the text callbacks: DOWN replaces the list, UP appends
     * to it, and REMOVE_CUST_NOTIFY_CODE reports a revoke.
     */
    private static final int OANOTIFY_GET_LIST_DOWN_CODE = 2;
    protected static final int OANOTIFY_GET_LIST_UP_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored choice has to be read before initView, because initView shows its name and
        // sends the first request using it; only the first matching row is used.
        List<AssestChoose> assests = DataSupport.where("type=?", "AppWyCustNotify").find(AssestChoose.class);
        if (assests != null && assests.size() > 0) {
            mAssest = assests.get(0);
        }
        setContentView(R.layout.activity_custom_notify);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("客户通知");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        btn_title_ringht = (ImageButton) findViewById(R.id.btn_title_ringht);
        btn_title_ringht.setVisibility(View.VISIBLE);
        btn_title_ringht.setImageResource(R.drawable.icon_add);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        LinearLayout ll_xq = $LinearLayout(R.id.ll_xq);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        ll_xq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomNotifyMainActivity.this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyCustNotify");
                startActivityForResult(intent, 11);
            }
        });
        if (mAssest != null) {
            tv_xq_name.setText(mAssest.getXqName());
        }
        lv_notify = $ListView(R.id.lv_notify);
        // The first load uses code DOWN, so its result replaces the list instead of appending to
        // it.
        sendRequest(1, OANOTIFY_GET_LIST_DOWN_CODE);
        ll_no_content = $LinearLayout(R.id.ll_no_content);
        sc_scrollview = (PullToRefreshScrollView) findViewById(R.id.sc_scrollview);
        // BOTH turns on pull-down (reload from page 1) and pull-up (load the next page).
        sc_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        sc_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                sendRequest(page, OANOTIFY_GET_LIST_DOWN_CODE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page is advanced before the request; if the request fails, onTextFailure
                // steps it back, for example 3 becomes 4 and then returns to 3.
                page = page + 1;
                sendRequest(page, OANOTIFY_GET_LIST_UP_CODE);
            }
        });
    }
    /**
     * 下线该通知
     */
    private static final int REMOVE_CUST_NOTIFY_CODE = 4;
    /**
     * Posts the token plus the notifyId wrapped in simpleArgs; the reply arrives under
     * REMOVE_CUST_NOTIFY_CODE, and on success the list is reloaded from page 1.
     */
    private void revokeCustNotify(String notifyId) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonArgs = new JsonParam();
        jsonArgs.put("notifyId",notifyId);
        params.put("simpleArgs", jsonArgs);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/notify/revokeCustNotify", params, new TextHandler(REMOVE_CUST_NOTIFY_CODE, this));
    }

    //客户通知列表
    private void sendRequest(int page, int requestCode) {
        // With no logged-in user nothing is sent and no progress dialog is shown, so the
        // pull-to-refresh spinner is never completed by a callback.
        if (APPCache.user != null) {
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("page", page);
            JsonParam jsonArgs = new JsonParam();
            // xqId is added only when a choice exists; notifyKind is always CustNotify.
            if (mAssest != null) {
                jsonArgs.put("xqId", mAssest.getXqId());
            }
            jsonArgs.put("notifyKind", "CustNotify");
            params.put("simpleArgs", jsonArgs);
            HttpClientUtils.newClient().post("https://app.example/rest/wy/work/notify/getNotifyList", params, new TextHandler(requestCode, this));
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only a failed next-page request rolls the counter back, so the next pull-up asks for the
        // same page again. A failed page-1 request leaves page at 1.
        if (requestCode == OANOTIFY_GET_LIST_UP_CODE) {
            page = page - 1;
        }
        showShortToast("加载失败");
        dismissProgressDialog();
        // Completing the refresh here stops the pull-to-refresh spinner whichever direction
        // started it.
        sc_scrollview.onRefreshComplete();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case OANOTIFY_GET_LIST_DOWN_CODE://客户通知列表
                ResultList<OaNotify> resultList = gson.fromJson(responseString, new TypeToken<ResultList<OaNotify>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    // power is refreshed only on page-1 loads, and later-page loads keep the value
                    // from the last full load.
                    power = resultList.getOtherMsg();//是否有撤销的权限
                    notifyList = resultList.getResultList();
                    // An empty first page swaps the list for the no-content view. A non-empty one
                    // builds a fresh adapter over the new list instead of notifying the old one.
                    if (notifyList.size() == 0) {//暂无数据
                        ll_no_content.setVisibility(View.VISIBLE);
                        lv_notify.setVisibility(View.GONE);
                        sc_scrollview.onRefreshComplete();
                    } else {
                        ll_no_content.setVisibility(View.GONE);
                        lv_notify.setVisibility(View.VISIBLE);
                        mNotifyAdapter = new NotifyAdapter();
                        lv_notify.setAdapter(mNotifyAdapter);
                        sc_scrollview.onRefreshComplete();
                    }
                } else if (-3 == resultList.getResultCode()) { //通知关闭并退出页面
                    Intent intent=new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                    sc_scrollview.onRefreshComplete();
                }
                break;
            case OANOTIFY_GET_LIST_UP_CODE://客户通知分页列表
                ResultList<OaNotify> resultList1 = gson.fromJson(responseString, new TypeToken<ResultList<OaNotify>>() {
                }.getType());
                if (resultList1.getResultCode() == 1) {
                    List<OaNotify> oaNoitfyList = resultList1.getResultList();
                    // An empty next page only shows a "no more" toast; the existing list is left
                    // untouched.
                    if (oaNoitfyList.size() == 0) {
                        showShortToast("没有更多内容了");
                        sc_scrollview.onRefreshComplete();
                    } else {//分页后更新列表
                        // notifyList can still be null here if no page-1 load has succeeded yet,
                        // so it is created before appending.
                        if (notifyList == null) {
                            notifyList = new ArrayList<>();
                        }
                        notifyList.addAll(oaNoitfyList);
                        // An adapter is created only when none exists yet; otherwise the appended
                        // rows are shown by notifying the existing one.
                        if (mNotifyAdapter == null) {
                            mNotifyAdapter = new NotifyAdapter();
                            lv_notify.setAdapter(mNotifyAdapter);
                        } else {
                            mNotifyAdapter.notifyDataSetChanged();
                        }
                        sc_scrollview.onRefreshComplete();
                    }
                }else if (-3 == resultList1.getResultCode()) { //通知关闭并退出页面
                    Intent intent=new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList1.getResultMsg());
                    sc_scrollview.onRefreshComplete();
                }
                break;
            case REMOVE_CUST_NOTIFY_CODE://下线通知
                // Only the result code and message are read from the revoke reply, so its item
                // type is left as a wildcard.
                ResultList<?> resultList2 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (resultList2.getResultCode() == 1) {
                    showShortToast("下线成功");
                    page = 1;
                    sendRequest(page, OANOTIFY_GET_LIST_DOWN_CODE);

                }else if (-3 == resultList2.getResultCode()) { //通知关闭并退出页面
                    Intent intent=new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList2.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads, whatever the request code: the selection screen (11), a detail
        // screen (2) or the add screen (222). The stored choice is re-read, and the list reloads
        // from page 1 only when a row exists.
        if (resultCode == Activity.RESULT_OK) {
            List<AssestChoose> assests = DataSupport.where("type=?", "AppWyCustNotify").find(AssestChoose.class);
            if (assests != null && assests.size() > 0) {
                mAssest = assests.get(0);
                tv_xq_name.setText(mAssest.getXqName());
                page = 1;
                sendRequest(page, OANOTIFY_GET_LIST_DOWN_CODE);
            }
        }
    }

    /**
     * Reads notifyList directly, so it is valid only while notifyList is non-null. Each row shows
     * an image, a title and a publish date.
     */
    class NotifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifyList.size();
        }

        @Override
        public OaNotify getItem(int position) {
            return notifyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is reloaded or
            // reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            View view;
            // New rows inflate the layout and cache their child views in a ViewHoder tag, while
            // recycled rows reuse that tag instead of looking the views up again.
            if (convertView == null) {
                hoder = new ViewHoder();
                view = View.inflate(CustomNotifyMainActivity.this, R.layout.item_list_notify, null);
                hoder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                hoder.tv_notify = (TextView) view.findViewById(R.id.tv_notify);
                hoder.tv_data = (TextView) view.findViewById(R.id.tv_data);
                view.setTag(hoder);
            } else {
                view = convertView;
                hoder = (ViewHoder) view.getTag();
            }
            final OaNotify mOaNotify = getItem(position);

            // An empty or null image URL falls back to the bundled default image, so a recycled
            // row never keeps the previous row's picture.
            if (!TextUtils.isEmpty(mOaNotify.getNewsImgUrl())) {
                ImageLoader.getInstance().displayImage(mOaNotify.getNewsImgUrl(), hoder.iv_image);
            } else {
                hoder.iv_image.setImageResource(R.drawable.default_notify);
            }
            hoder.tv_notify.setText(mOaNotify.getNotifyTitle());
            hoder.tv_data.setText(mOaNotify.getPublishDate());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent;
                    // The four survey-like notify types open QuestionnaireActivity with the
                    // publish time as well. Every other type opens NotifyDetailsActivity.
                    if ("Cust-Ques".equals(mOaNotify.getNotifyType()) ||
                            "Cust-Vote".equals(mOaNotify.getNotifyType())
                            || "Cust-Survey".equals(mOaNotify.getNotifyType())
                            || "Cust-Test".equals(mOaNotify.getNotifyType())) {
                        intent = new Intent(CustomNotifyMainActivity.this, QuestionnaireActivity.class);
                        intent.putExtra("time", mOaNotify.getPublishDate());
                        intent.putExtra("title", mOaNotify.getNotifyTitle());
                    } else {
                        intent = new Intent(CustomNotifyMainActivity.this, NotifyDetailsActivity.class);
                    }
                    intent.putExtra("notifyId", mOaNotify.getNotifyId());
                    intent.putExtra("title", mOaNotify.getNotifyTitle());
                    intent.putExtra("commentNum", mOaNotify.getCommentNum());
                    intent.putExtra("notifyUrl", mOaNotify.getHtmlUrl());
                    intent.putExtra("isReadTrack", mOaNotify.getIsReadTrack());
                    intent.putExtra("isComment", mOaNotify.getIsComment());
                    intent.putExtra("notifyType", "custNotify");
                    intent.putExtra("power", power);
                    // Request code 2 makes an OK result from the detail screen reload the list
                    // through onActivityResult.
                    startActivityForResult(intent, 2);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press only when revoking is allowed.
                    // Returning false leaves the event unhandled, so nothing else happens for
                    // other users.
                    if("1".equals(power)) {
                        showDelectMessage(notifyList.get(position).getNotifyId());
                        return true;
                    }
                    return false;
                }
            });
            return view;
        }

    }

    /**
     * 提示下线该通知对话框
     * @param notifyId 通知id
     */
    private void showDelectMessage(final String notifyId) {
        // The negative button only closes the dialog; the positive button closes it and then sends
        // the revoke for the captured notifyId.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("通知下线");
        alertBuilder.setMessage("确认要将该通知下线吗？");
        alertBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                revokeCustNotify(notifyId);
            }
        });
        alertBuilder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            // The add screen is opened for a result, so saving there with RESULT_OK reloads the
            // list.
            case R.id.id_title_ringht:
                Intent mIntent = new Intent(this, AddCustNotifyActivity.class);
                startActivityForResult(mIntent, 222);
                break;
            default:
                break;
        }

    }

    /**
     * Per-row cache of the three child views, stored as the row view's tag.
     */
    class ViewHoder {
        private ImageView iv_image;
        private TextView tv_notify;
        private TextView tv_data;
    }
}
