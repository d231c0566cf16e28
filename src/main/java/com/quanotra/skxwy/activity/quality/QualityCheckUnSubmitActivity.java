/*
 * Lists the unsubmitted quality-check issues for the area whose xqId arrives in the launching
 * intent, and lets the user open, modify, delete, submit one or submit all of them. onCreate leads
 * to initView and then sendRequest. Each network call posts through a TextHandler tagged with a
 * request code, and the reply returns to onTextSuccess or onTextFailure, which branch on that
 * code. The shared list myQuality is replaced by every successful listing and is read by the
 * adapter, the click handlers and submit-all. A long press stores the row in mQuality and then
 * fetches its detail into qualityDetails; only after that reply does the popup appear, and its
 * delete and modify actions depend on both fields. Any child screen that returns RESULT_OK
 * triggers a fresh listing.
 */
package com.quanotra.skxwy.activity.quality;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Quality;
import com.quanotra.skxwy.entity.QualityDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for title and popup clicks, row clicks and row long-presses, so
 * onClick tells the sources apart by view id.
 */
public class QualityCheckUnSubmitActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {

    /**
     * The checked state decides whether the listing sends ifAll "1" or "0". It also decides
     * whether submit-all compares each row's checker with the current user.
     */
    private CheckBox cb_if_all;
    private ListView mListView;
    private QualityCheckUnSubmitAdapter adapter;
    private AsyncHttpClient mClient;
    /**
     * Holds the application context, not the activity. It is used for request params, inflation,
     * broadcasts and the modify intent.
     */
    private Context mContext;
    int page = 1;
    boolean isRefresh = true;
    /**
     * The row most recently long-pressed. It is set before the detail request so that the popup's
     * delete and modify actions act on that row.
     */
    private Quality mQuality;
    private View noContent;
    private boolean canUpPullRefresh;
    /**
     * The adapter's backing list. Each successful listing replaces it as a whole, and the adapter
     * reads this field on every call, so a replacement followed by notifyDataSetChanged is enough
     * to refresh the rows.
     */
    private List<Quality> myQuality = new ArrayList<>();
    private LinearLayout ll_change_data;
    private PopupWindow popupWindow;
    /**
     * Filled from the detail reply to a long press. It is handed to the edit screen when the user
     * picks modify.
     */
    private QualityDetails qualityDetails;
    /**
     * The request codes below tag each TextHandler so onTextSuccess can tell the replies apart: 0
     * for the listing, 2 for delete, 3 for submit, 4 for detail. The activity-result codes 1011,
     * 999 and 111 belong to a separate space.
     */
    private static final int REQUEST_CODE_MESSAGE_UP = 1;
    private static final int QUALITY_CHECK_DETAILS_CODE = 4;
    public static final int REQUEST_CODE_NOTI = 0;

    private static final int DO_DELET_WENTI = 2;
    private static final int DO_SUBMIT_WENTI = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_check_un_submit);

        mContext = getApplicationContext();
        // One client is shared by the listing, delete and submit calls. initDetail creates its own
        // client.
        mClient = HttpClientUtils.newClient();
        initView();
    }

    private void initView() {

        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("未提交问题列表");

        ImageButton img_back = (ImageButton) findViewById(R.id.btn_title_left);
        img_back.setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setVisibility(View.VISIBLE);

        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setText("提交所有");
        $TextView(R.id.tv_title_ringht).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list_view);
        LinearLayout ll_main = $LinearLayout(R.id.ll_main);

        // The empty-state view is inflated once and appended to ll_main hidden. onTextSuccess
        // shows it only when a listing returns no rows.
        noContent = View.inflate(mContext, R.layout.no_content,null);
        $TextView(noContent,R.id.tv_no_content).setText("暂无未提交问题");
        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);
        cb_if_all = (CheckBox) findViewById(R.id.cb_if_all);
        ll_change_data = $LinearLayout(R.id.ll_change_data);

        // cb_if_all must already be found, which happens just above, because sendRequest reads its
        // checked state.
        initEvent();
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        sendRequest();
    }

    private void initEvent() {

        // The listener fires only on a change, never while it is being set up. Each toggle reloads
        // the list with the new ifAll value.
        cb_if_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendRequest();
            }
        });
    }

    /**
     * Posts the detailId after the user confirms in showDeleteMessage. A reply with code 1 under
     * request code 2 triggers a reload.
     */
    public void deleteUnSubmit(String detailId) {

        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);

        // tokenId is added only when a user is cached. Otherwise only the base params from
        // HttpClientUtils go out.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        JsonParam jsonArgs = new JsonParam();
        jsonArgs.put("detailId", detailId);
        params.put("simpleArgs", jsonArgs);

        mClient.post("https://service.example/rest/qa/check/doDeletWenTi", params, new TextHandler(DO_DELET_WENTI, this));
    }

    /**
     * Sends the detail id together with personUser and claimFinishTime. A reply with code 1 under
     * request code 3 refreshes the list, just as a delete does.
     */
    public void submit(String detailId,String personUser,String claimFinishTime) {

        showProgressDialog("");

        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);

        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        JsonParam jsonArgs = new JsonParam();
        jsonArgs.put("detailId", detailId);
        jsonArgs.put("personUser", personUser);
        jsonArgs.put("claimFinishTime", claimFinishTime);

        params.put("simpleArgs", jsonArgs);
        L.e("params",""+jsonArgs);

        mClient.post("https://service.example/rest/qa/check/doSubmitWenTi", params, new TextHandler(DO_SUBMIT_WENTI, this));
    }

    /**
     * Fetches the list for the xqId taken from the launching intent. Its reply arrives under
     * REQUEST_CODE_NOTI. It runs at startup, on every checkbox toggle, after a successful delete
     * or submit, and on any RESULT_OK from a child screen.
     */
    public void sendRequest() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);

        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }

        JsonParam jsonArgs = new JsonParam();
        jsonArgs.put("xqId", getIntent().getStringExtra("xqId"));
        // Example: with the box checked the args carry ifAll "1", and with it clear they carry
        // "0".
        if (cb_if_all.isChecked()){
            jsonArgs.put("ifAll", "1");
        }else{
            jsonArgs.put("ifAll", "0");
        }
        params.put("simpleArgs", jsonArgs);

        mClient.post("https://service.example/rest/qa/check/doUnSubmit", params, new TextHandler(REQUEST_CODE_NOTI, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        // The spinner is dismissed before parsing. Every reply is first parsed as a list of
        // Quality, and the detail branch parses the same text again with its own type.
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson1 = new Gson();
        ResultList<Quality> result = gson1.fromJson(response, new TypeToken<ResultList<Quality>>() {}.getType());
        switch (requestCode) {
            case REQUEST_CODE_NOTI:
                isRefresh = true;
                // Result code 1 means success and -3 sends the "ACTION_LINKLIST" broadcast with
                // tab "close". Any other code shows the server's message as a toast. All four
                // branches follow this pattern.
                if (result.getResultCode() == 1) {
                    // A null result list becomes an empty list, so the size checks and the adapter
                    // always have a list to read.
                    myQuality = result.getResultList() != null ? result.getResultList() : new ArrayList<Quality>();
                    // Example: 10 or more rows set canUpPullRefresh to true, while 9 rows or a
                    // null list set it to false.
                    if (result.getResultList() != null && result.getResultList().size() >= 10) {
                        canUpPullRefresh= true;
                    }else {
                        canUpPullRefresh= false;
                    }
                    // An empty list hides both the ListView and the submit-all title action, so
                    // submit-all cannot be started with nothing to send.
                    if (myQuality.size() == 0){
                        noContent.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        $TextView(R.id.tv_title_ringht).setVisibility(View.GONE);
                    }else {
                        noContent.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                    }
                    // The first successful listing creates and attaches the adapter. Later
                    // listings only notify it, because the adapter reads myQuality directly.
                    if (adapter == null) {
                        adapter = new QualityCheckUnSubmitAdapter();
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else if (-3 == result.getResultCode()){
                    if (mContext != null){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        mContext.sendBroadcast(intent);
                    }
                }else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case DO_DELET_WENTI:
                if (result.getResultCode() == 1) {
                    // The list itself changes only when the listing that follows returns and
                    // replaces myQuality.
                    adapter.notifyDataSetChanged();
                    sendRequest();
                }else if (-3 == result.getResultCode()){
                    if (mContext != null){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        mContext.sendBroadcast(intent);
                    }
                }else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case DO_SUBMIT_WENTI:
                if (result.getResultCode() == 1) {
                    adapter.notifyDataSetChanged();
                    sendRequest();
                }else if (-3 == result.getResultCode()){
                    if (mContext != null){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        mContext.sendBroadcast(intent);
                    }
                }else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case QUALITY_CHECK_DETAILS_CODE:
                // The detail reply is read from resultEntity and not from the list field.
                ResultList<QualityDetails> result1 = gson1.fromJson(response, new TypeToken<ResultList<QualityDetails>>() {}.getType());
                if (result1.getResultCode() == 1) {
                    qualityDetails = result1.getResultEntity();
                    View contentView=LayoutInflater.from(mContext).inflate(R.layout.change_un_submit, null);
                    // The popup is focusable and reacts to outside touches, and it is given a
                    // transparent background drawable, which PopupWindow needs to handle those
                    // touches. It is anchored to the bottom of the decor view.
                    popupWindow=new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
                    $TextView(contentView, R.id.modify).setOnClickListener(this);
                    $TextView(contentView, R.id.delete).setOnClickListener(this);
                    $TextView(contentView, R.id.cancel).setOnClickListener(this);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    // Dim the activity while the popup is shown
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha=0.7f;
                    getWindow().setAttributes(params);
                    // The window alpha returns to 1 on every dismissal: cancel, delete, modify or
                    // an outside tap.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams params = getWindow()
                                    .getAttributes();
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                        }
                    });
                }else if (-3 == result1.getResultCode()){
                    if (mContext != null){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab","close");
                        mContext.sendBroadcast(intent);
                    }
                }else {
                    showShortToast(result1.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String body, Throwable throwable) {
        // The spinner is dismissed here as well, so a failed call never leaves it showing. The
        // toast includes the throwable's message.
        super.onTextFailure(requestCode, headers, body, throwable);
        dismissProgressDialog();
        showShortToast("加载失败 : " + throwable.getMessage());
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller to refresh, whether or not anything changed here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                // The title back button returns RESULT_OK just as onBackPressed does.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.cancel:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.delete:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The detail id comes from mQuality, which the long press set.
                showDeleteMessage(mQuality.getDetailId());
                break;
            case R.id.modify:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Opens the input screen with the fetched details, the row's effDate and expDate,
                // and flag "checkUnSubmit". A RESULT_OK from it reloads the list in
                // onActivityResult.
                Intent intent = new Intent(mContext, QualityCheckListInputActivity.class);
                intent.putExtra("qualityDetails",qualityDetails);
                intent.putExtra("effDate",mQuality.getEffDate());
                intent.putExtra("expDate",mQuality.getExpDate());
                intent.putExtra("flag","checkUnSubmit");
                startActivityForResult(intent,1011);
                break;

            case R.id.tv_title_ringht:
                showSubmitAllMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one row's detail with the activity context and a new client. The reply arrives under
     * QUALITY_CHECK_DETAILS_CODE, and a success there opens the modify/delete/cancel popup.
     */
    private void initDetail(String detailId) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonArgs = new JsonParam();
        jsonArgs.put("detailId", detailId);
        params.put("simpleArgs", jsonArgs);
        AsyncHttpClient client = HttpClientUtils.newClient();
        client.post("https://service.example/rest/qa/check/getDetail", params, new TextHandler(QUALITY_CHECK_DETAILS_CODE, this));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is stored before the request so the popup actions, which run after the reply,
        // know which row they concern.
        mQuality = myQuality.get(position);
        initDetail(myQuality.get(position).getDetailId());
        // Returning true consumes the long press, so onItemClick does not also open the details
        // screen.
        return true;
    }

    /**
     * The delete request is sent only when the user confirms with the positive button. The
     * negative button just closes the dialog.
     */
    public void showDeleteMessage(final String detailId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否继续删除？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUnSubmit(detailId);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Submitting a single row goes through the confirm screen with type 1 and only that row's
     * detailId. Its RESULT_OK reloads the list.
     */
    public void showSubmitMessage(final Quality quality) {
        Intent intent = new Intent(this,QualityCheckUnSubmitConfirmActivity.class);
        intent.putExtra("detailId",quality.getDetailId());
        intent.putExtra("type",1);
        startActivityForResult(intent,999);
    }

    /**
     * With "all" checked the list can hold rows checked by other people. The loop finds the first
     * row whose checkPeople differs from the current staffId and asks for confirmation before
     * going on. With the box clear, or with every row matching, submission proceeds with no
     * dialog.
     */
    public void showSubmitAllMessage() {

        if (cb_if_all.isChecked()){
            for (Quality quality : myQuality){
                L.e("getCheckPeople","getCheckPeople = "+quality.getCheckPeople());
                L.e("getStaffId","getStaffId = "+APPCache.user.getStaffId());
                if (!quality.getCheckPeople().equals(APPCache.user.getStaffId())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您提交的列表包含其他人检查的问题，是否确认提交？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitAllMessage();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    // Returning after the first mismatch shows a single dialog. Its positive
                    // button then submits the whole list.
                    return;
                }
            }
            submitAllMessage();
        }else{

            submitAllMessage();
        }

    }

    /**
     * Hands every listed row to the confirm screen as type 2, both as joined ids and as the list
     * itself. Request code 999 is shared with the single-row submit.
     */
    private void submitAllMessage() {
        List<String> detailIds = new ArrayList<>();
        for (Quality quality : myQuality){
            detailIds.add(quality.getDetailId());
        }
        // Comma-separated ids without brackets or spaces
        String detailId = detailIds.toString().replaceAll("\\[|\\]","").replaceAll(" ","");
        Intent intent = new Intent(this, QualityCheckUnSubmitConfirmActivity.class);
        intent.putExtra("detailId",detailId);
        intent.putExtra("type",2);
        // The cast lets the list go in as a Serializable extra. At runtime the list and its
        // Quality items must be serializable.
        intent.putExtra("myQuality", (Serializable) myQuality);
        startActivityForResult(intent,999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so a RESULT_OK from modify (1011), confirm (999) or details
        // (111) reloads the list alike.
        if (resultCode == RESULT_OK){
            sendRequest();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens the read-only details screen with the row's fields copied into extras and type
        // "quality". Request code 111 matters only through the RESULT_OK reload.
        Intent intent = new Intent(this, QualityDetailsActivity.class);
        intent.putExtra("overall",myQuality.get(position).getIfOverall());
        intent.putExtra("status",myQuality.get(position).getStatus());
        intent.putExtra("itemInfo",myQuality.get(position).getItemInfo());
        intent.putExtra("itemName",myQuality.get(position).getItemName());
        intent.putExtra("checkDate",myQuality.get(position).getCheckDate());
        intent.putExtra("initScore",myQuality.get(position).getInitScore());
        intent.putExtra("detailId",myQuality.get(position).getDetailId());
        intent.putExtra("itemId",myQuality.get(position).getItemId());
        intent.putExtra("type","quality");
        startActivityForResult(intent,111);
    }

    /**
     * The inner adapter reads the outer myQuality field on every call instead of keeping its own
     * copy, so it always shows the latest listing.
     */
    class QualityCheckUnSubmitAdapter extends BaseAdapter {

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
            // The id is simply the position, which stays valid until the next listing replaces
            // myQuality.
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row view is inflated only when nothing is recycled. The holder cached in the
            // tag saves repeated findViewById calls.
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(mContext).inflate(R.layout.item_quality_check_un_submit, null);

                viewHolder.tv_title_main = (TextView) contentView.findViewById(R.id.tv_title_main);
                viewHolder.tv_title_child = (TextView) contentView.findViewById(R.id.tv_title_child);
                viewHolder.tv_title_testSite = (TextView) contentView.findViewById(R.id.tv_title_testSite);
                viewHolder.tv_type = (TextView) contentView.findViewById(R.id.tv_type);
                viewHolder.tv_time = (TextView) contentView.findViewById(R.id.tv_time);
                viewHolder.points = (TextView) contentView.findViewById(R.id.points);
                viewHolder.tv_points = (TextView) contentView.findViewById(R.id.tv_points);

                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }

            final Quality quality= getItem(position);
            viewHolder.tv_title_main.setText(quality.getItemName());
            // Example: test site "A3" and remark "crack" display as "#A3#crack".
            viewHolder.tv_title_child.setText("#"+quality.getTestSite()+"#"+quality.getRemark());
            // The checker name line is hidden when the name is null or empty, because recycled
            // rows must not keep a previous row's visibility.
            if (!TextUtils.isEmpty(quality.getCheckName())){
                viewHolder.tv_title_testSite.setVisibility(View.VISIBLE);
                viewHolder.tv_title_testSite.setText(quality.getCheckName());
            }else {
                viewHolder.tv_title_testSite.setVisibility(View.GONE);
            }
            viewHolder.tv_type.setText(quality.getBusiBelong());
            viewHolder.tv_time.setText(quality.getCheckDate());
            // Example: a lost score of 5 displays as "-5分".
            viewHolder.points.setText("-"+quality.getLostScore()+"分");
            // The listener is replaced on every bind, so a recycled row submits the item it
            // currently shows. That item is captured in the final local quality.
            viewHolder.tv_points.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitMessage(quality);
                }
            });

            return contentView;
        }

        /**
         * Caches the row's text views. Each row view has one holder, stored as that view's tag.
         */
        class ViewHolder {
            TextView tv_title_main;
            TextView tv_title_child;
            TextView tv_title_testSite;
            TextView tv_type;
            TextView tv_time;
            TextView points;
            TextView tv_points;
        }
    }


}
