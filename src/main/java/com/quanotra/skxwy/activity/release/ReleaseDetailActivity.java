/*
 * Shows the detail of one release request whose id arrives as the "id" extra, and offers an
 * operation button whose presence depends on the request's status. getDetail and getCheckRight
 * both post through HttpClientUtils with a TextHandler tagged with a request code, and
 * onTextSuccess routes each reply by that code. Status "5", "6" or "7" hides the button, "4"
 * relabels it, and "2" starts a permission check whose false reply hides it. The button opens
 * ReleaseHandleActivity, and an OK result from it is handed back to this screen's caller before
 * this screen closes. The inner adapter lists the request's log entries, each with its image grid.
 */
package com.quanotra.skxwy.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.adapter.PublicImageListAdapter;
import com.quanotra.skxwy.entity.ReleaseDetail;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.ListViewForScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ReleaseDetailActivity extends BaseActivity implements View.OnClickListener{

    private ReleaseDetail releaseDetail;
    private String releaseId;
    /**
     * These codes are handed to TextHandler and come back as requestCode in onTextSuccess and
     * onTextFailure, which is how the two replies are told apart.
     */
    private static final int REQUEST_CODE_RELEASE = 0;
    private static final int CHECK_RIGHT_CODE = 1;
    private Button operationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_detail);
        initView();
    }

    private void initView() {
        // Read before getDetail because the request body carries this id.
        releaseId =getIntent().getStringExtra("id");
        TextView title= (TextView) findViewById(R.id.id_title_center);
        title.setText("物品放行详情");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        operationButton=$Button(R.id.btn_operation);
        getDetail();
    }

    public void getDetail(){
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        // The token is added only when a user is cached; otherwise the request goes out with the
        // base parameters alone.
        if(APPCache.user!=null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jp = new JsonParam();
        jp.put("releaseId",releaseId);
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/sr/release/getReleaseInfo", params,new TextHandler(REQUEST_CODE_RELEASE,this));

    }

    private void getCheckRight(){
        RequestParams params= HttpClientUtils.getBaseRequestParams(this);
        if(APPCache.user!=null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        // The reply to this call is parsed as a ResultList of Boolean under CHECK_RIGHT_CODE.
        params.put("simpleParam","SYS.CS.RELEASE.APPROVE");
        HttpClientUtils.newClient().post("https://www.server.example/rest/wy/pub/checkRight", params, new TextHandler(CHECK_RIGHT_CODE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String s, Throwable throwable) {
        super.onTextFailure(requestCode, headers, s, throwable);
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String s) {
        super.onTextSuccess(requestCode, headers, s);
        Gson gson=new Gson();
        // When the BaseActivity check httpRequest returns false, the reply is dropped and no view
        // is updated.
        if(!httpRequest(gson,s)){
            return;
        }
        switch (requestCode){
            case REQUEST_CODE_RELEASE:
                ResultList<ReleaseDetail> resultList = gson.fromJson(s,new TypeToken<ResultList<ReleaseDetail>>(){}.getType());
                // Result code 1 fills the screen, -3 broadcasts "ACTION_LINKLIST" with tab
                // "close", and any other code shows the server's message; unlike the permission
                // branch below, the -3 path here does not finish this screen.
                if (resultList.getResultCode() == 1) {
                    releaseDetail=resultList.getResultEntity();
                    if(releaseDetail!=null) {
                        $TextView(R.id.tv_release_type).setText(releaseDetail.getTransMap().getReleaseType());
                        $TextView(R.id.tv_room).setText(releaseDetail.getTransMap().getBdunit()+"-"+ releaseDetail.getTransMap().getRoomId());
                        $TextView(R.id.tv_project).setText("项目："+releaseDetail.getTransMap().getXqId());
                        $TextView(R.id.tv_applicant).setText("申请人："+releaseDetail.getCustName()+"    "+releaseDetail.getCustTel());
                        $TextView(R.id.tv_id_card_type).setText("证件类型："+releaseDetail.getTransMap().getIdType());
                        $TextView(R.id.tv_id_card).setText("证件号码："+releaseDetail.getIdNum());
                        $TextView(R.id.tv_license_plate).setText("车牌号："+releaseDetail.getLicensePlate());
                        $TextView(R.id.tv_release_date).setText("计划出门时间："+releaseDetail.getReleaseDate());
                        $TextView(R.id.tv_release_reason).setText("申请事由："+releaseDetail.getReleaseReason());
                        $TextView(R.id.tv_list_item).setText(releaseDetail.getPhysicalInv());
                        ListViewForScrollView lv_process_track = (ListViewForScrollView) findViewById(R.id.lv_process_track);
                        lv_process_track.setAdapter(new ProcessTrackAdapter(releaseDetail.getInfReleasePassLogEntityList()));
                        // For status "5", "6" or "7" the button is hidden and gets no click
                        // listener; for any other status it stays visible with its layout label,
                        // unless the status is "4" (relabelled) or "2", where the permission reply
                        // may still hide it.
                        if(releaseDetail.getStatus().equals("5")
                                ||releaseDetail.getStatus().equals("6")
                                ||releaseDetail.getStatus().equals("7")){
                            operationButton.setVisibility(View.GONE);
                        } else {
                            if(releaseDetail.getStatus().equals("4"))
                                operationButton.setText("放行");
                            if(releaseDetail.getStatus().equals("2")) {
                                getCheckRight();
                            }
                            operationButton.setOnClickListener(this);
                        }
                    }
                } else if (-3 == resultList.getResultCode()){
                    Intent i = new Intent("ACTION_LINKLIST");
                    i.putExtra("tab", "close");
                    sendBroadcast(i);
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case CHECK_RIGHT_CODE:
                ResultList<Boolean> resultList1 = gson.fromJson(s,new TypeToken<ResultList<Boolean>>(){}.getType());
                if (resultList1.getResultCode() == 1) {
                    // Only a false entity hides the button; a true one leaves it as set up in the
                    // detail branch.
                    boolean flag = resultList1.getResultEntity();
                    if (!flag) {
                        operationButton.setVisibility(View.GONE);
                    }
                }else if (-3 == resultList1.getResultCode()){
                    Intent i = new Intent("ACTION_LINKLIST");
                    i.putExtra("tab", "close");
                    sendBroadcast(i);
                    finish();
                } else {
                    showShortToast(resultList1.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_operation:
                    Intent intent=new Intent(this,ReleaseHandleActivity.class);
                    intent.putExtra("id",releaseDetail.getReleaseId());
                    // The button's current label is passed as the title, so the handle screen
                    // shows either the layout label or the status "4" label.
                    intent.putExtra("title",operationButton.getText().toString().trim());
                    // Code 99 is the one onActivityResult waits for.
                    startActivityForResult(intent,99);
                break;
            case R.id.id_title_left://标题栏返回按钮
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing OK on lets whoever opened this screen react to the completed operation.
        if(requestCode == 99&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Binds the request's log entries to lv_process_track; getCount calls size on the list it was
     * given, so the list passed in must be non-null.
     */
    class ProcessTrackAdapter extends BaseAdapter {

        private List<ReleaseDetail.InfReleasePassLogEntityListBean> infReleasePassLogEntityList;

        public ProcessTrackAdapter(List<ReleaseDetail.InfReleasePassLogEntityListBean> infReleasePassLogEntityList) {
            this.infReleasePassLogEntityList=infReleasePassLogEntityList;
        }

        @Override
        public int getCount() {
            return infReleasePassLogEntityList.size();
        }

        @Override
        public ReleaseDetail.InfReleasePassLogEntityListBean getItem(int position) {
            return infReleasePassLogEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; its child views are
            // cached in a ViewHolder stored as the view's tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ReleaseDetailActivity.this, R.layout.process_track_item, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.gv_imagelist = (GridViewViewForScrollView) convertView.findViewById(R.id.gv_imagelist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listener below captures this row's entry rather than
            // whatever the recycled view shows later.
            final ReleaseDetail.InfReleasePassLogEntityListBean item = getItem(position);
            holder.tv_name.setText(item.getOperationUser());
            holder.tv_time.setText(item.getOperationDate());
            holder.tv_content.setText(item.getOperationContent());
            // A fresh image adapter is set on every bind, so a recycled row never keeps the
            // previous entry's images.
            holder.gv_imagelist.setAdapter(new PublicImageListAdapter(item.getOperationImgUrlList(), ReleaseDetailActivity.this, 40));
            holder.gv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The full image list and the tapped index i are both passed, so the viewer
                    // opens on the tapped image within that entry's images.
                    Intent intent = new Intent(ReleaseDetailActivity.this, ImageShowActivity.class);
                    intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) item.getOperationImgUrlList());
                    intent.putExtra("position", i);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {

            private TextView tv_name;
            private TextView tv_time;
            private TextView tv_content;
            private GridViewViewForScrollView gv_imagelist;
        }
    }
}
