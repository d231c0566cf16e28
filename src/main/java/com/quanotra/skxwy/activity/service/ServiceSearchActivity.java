/*
 * Lets the user type an order number, posts it to the service-list endpoint and shows the matching
 * service records in a list. Tapping the search button checks the trimmed text and calls
 * searchService, which opens a progress dialog and posts through a TextHandler built with
 * GET_SERVICE_LIST_CODE; the reply comes back to onTextSuccess or onTextFailure on this activity.
 * mServiceList is the one list shared by the reply handler and ServiceAdapter: the handler
 * replaces its contents and notifies the adapter, which redraws each row from it and opens
 * ServiceDetailsActivity when a row is tapped.
 */
package com.quanotra.skxwy.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.ServiceImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceBean;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ServiceSearchActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_search;
    private Button btn_to_null;
    private TextView btn_search;
    private ListView lv_search_result;
    private ServiceAdapter serviceAdapter;
    /**
     * Backing list for ServiceAdapter; it is created once in initView and afterwards only cleared
     * and refilled, so the adapter keeps reading the same object.
     */
    private List<ServiceBean> mServiceList;
    /**
     * Passed to TextHandler in searchService and compared with statusCode in onTextSuccess to
     * recognise the search reply.
     */
    private static final int GET_SERVICE_LIST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search_code);
        initView();
    }

    /**
     * Wires the title bar, clear button and search button to onClick, and creates mServiceList
     * before the adapter so getCount finds a list when the ListView first draws.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.id_title_center);
        title.setText("服务搜索");
        ImageButton btn_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        btn_to_null = $Button(R.id.btn_to_null);
        btn_to_null.setOnClickListener(this);
        btn_search = $TextView(R.id.btn_search);
        btn_search.setOnClickListener(this);
        mServiceList = new ArrayList<>();
        serviceAdapter = new ServiceAdapter();
        lv_search_result = $ListView(R.id.lv_search_result);
        lv_search_result.setAdapter(serviceAdapter);
        // Supplies the message for the empty-result view.
        setNoContentView("没有搜索到该服务");
    }


    /**
     * Sends orderNo wrapped in a JsonParam under simpleArgs, along with the base request params
     * and, only when a user is cached, its tokenId. The dialog opened here is closed in
     * onTextSuccess once httpRequest passes, or in onTextFailure.
     */
    public void searchService(String orderNo){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null)
            params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleParam = new JsonParam();
        simpleParam.put("orderNo",orderNo);
        params.put("simpleArgs",simpleParam);
        HttpClientUtils.newClient().post("https://api.service.example/rest/wy/sr/getSrList",params,new TextHandler(GET_SERVICE_LIST_CODE,this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String content) {
        super.onTextSuccess(statusCode, headers, content);
        Gson gson = new Gson();
        // httpRequest decides whether the reply is usable; when it returns false the method stops
        // here, before the list is touched.
        if (!httpRequest(gson,content)){
            return;
        }
        dismissProgressDialog();
        // statusCode carries the code given to TextHandler, so only replies to searchService (code
        // 1) reach the parsing below.
        if (statusCode == GET_SERVICE_LIST_CODE) {
            // 解析返回内容，咱们采用GSON解析
            ResultList<ServiceBean> result = gson.fromJson(content, new TypeToken<ResultList<ServiceBean>>() {}.getType());
            // Clearing before adding replaces the previous search's rows instead of appending to
            // them; a null result list leaves zero rows, so getCount returns 0.
            mServiceList.clear();
            if (result.getResultList()!=null){
                mServiceList.addAll(result.getResultList());
            }
            serviceAdapter.notifyDataSetChanged();
            // With zero rows the empty-result view is shown and the list stays blank; otherwise it
            // is hidden so a later search's results can be seen.
            if (mServiceList.size() == 0&&no_content_view!=null) {
                no_content_view.setVisibility(View.VISIBLE);
                return;
            }else{
                no_content_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onTextFailure(statusCode, headers, errorResponse, throwable);
        dismissProgressDialog();
    }

    /**
     * Dispatches on the clicked view's id: the title-left area closes the screen, btn_to_null
     * empties the input, and btn_search runs the search.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_to_null:
                et_search.setText("");

                break;
            case R.id.btn_search:
                // Blank or whitespace-only input, such as three spaces, trims to empty and only
                // shows a toast; no request is sent.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())){
                    showShortToast("请输入搜索编号");
                    return;
                }
                searchService(et_search.getText().toString().trim());
                break;
        }
    }

    /**
     * 服务列表适配器
     */
    private class ServiceAdapter extends BaseAdapter {

        public ServiceAdapter() {
        }

        @Override
        public int getCount() {
            return mServiceList.size();
        }

        @Override
        public ServiceBean getItem(int position) {
            return mServiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mServiceList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(ServiceSearchActivity.this, R.layout.item_customer_service, null);
                holder.iv_re_back = (ImageView) view.findViewById(R.id.iv_re_back);
                holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
                holder.gv_image = (GridView) view.findViewById(R.id.gv_image);
                holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.gv_image = (GridView) view.findViewById(R.id.gv_image);
                holder.tv_ID = (TextView) view.findViewById(R.id.tv_ID);
                holder.iv_survice = (ImageView) view.findViewById(R.id.iv_survice);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            final ServiceBean service = getItem(position);
            holder.tv_type.setText(service.getSrItemName());
            holder.tv_time.setText(service.getOrderInfo().getCreateTime());
            holder.tv_status.setText(service.getOrderInfo().getStatusName());
            // The iv_survice badge shows only when servStatus is "24" and the order's flagAppraise
            // is "1"; both are compared as strings, so a null value counts as no match.
            if ("24".equals(service.getServStatus())&&"1".equals(service.getOrderInfo().getFlagAppraise())){
                holder.iv_survice.setVisibility(View.VISIBLE);
            }else{
                holder.iv_survice.setVisibility(View.GONE);
            }
            holder.tv_address.setText(service.getOrderInfo().getAssetId());
            holder.tv_content.setText(service.getOrderInfo().getOrderReqMsg());
            holder.tv_ID.setVisibility(View.VISIBLE);
            holder.tv_ID.setText(service.getOrderInfo().getOrderNo());
            // An empty or null request message replaces the text set above with a placeholder.
            if (TextUtils.isEmpty(service.getOrderInfo().getOrderReqMsg()))
                holder.tv_content.setText("无内容");
            if ("1".equals(service.getIsReturnvisit()))
                holder.iv_re_back.setVisibility(View.VISIBLE);
            else
                holder.iv_re_back.setVisibility(View.GONE);
            // An empty or null asset id likewise replaces the address text with a placeholder.
            if (TextUtils.isEmpty(service.getOrderInfo().getAssetId())) holder.tv_address.setText("无资产");
            // The image grid is hidden when there are no request images; otherwise a new
            // ServiceImageAdapter is bound each time the row is drawn.
            if (service.getReqImgs() == null || service.getReqImgs().size() == 0) {
                holder.gv_image.setVisibility(View.GONE);
            }else{
                holder.gv_image.setVisibility(View.VISIBLE);
                ServiceImageAdapter adapterImage = new ServiceImageAdapter(service.getReqImgs(), ServiceSearchActivity.this);
                holder.gv_image.setAdapter(adapterImage);
            }
            // The listener is set again on every bind and captures this row's ServiceBean, so a
            // recycled view opens the record it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 调转至报事详情
                    Intent intent = new Intent(ServiceSearchActivity.this, ServiceDetailsActivity.class);
                    intent.putExtra("serviceId", service.getServId());
                    intent.putExtra("status", service.getServStatus());
                    intent.putExtra("title", service.getSrItemName());
                    // Opens ServiceDetailsActivity with the service id, status and item name,
                    // using request code 222.
                    startActivityForResult(intent, 222);
                }
            });
            return view;
        }

    }

    /**
     * Holds a row's child views so getView looks them up only when the row is first inflated.
     */
    class ViewHolder {
        private ImageView iv_re_back;
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_status;
        private GridView gv_image;
        private TextView tv_address;
        private TextView tv_content;
        private TextView tv_ID;
        private ImageView iv_survice;
    }
}
