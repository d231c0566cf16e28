/*
 * Shows the message thread for one service request and lets the user post to it. initView offers a
 * call button only when a "telephone" extra is present, then loads the list. After a successful
 * send the input is cleared and the list is fetched again, so the ListView shows the server's copy
 * rather than a local echo. Both requests return through onTextSuccess and onTextFailure, told
 * apart by task code. MyAdapter reads mMsgList directly, and each successful load replaces that
 * list. A call is placed only after the CALL_PHONE permission result comes back.
 */
package com.quanotra.skxwy.activity.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceMessage;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 客户交流区
 */

public class ServiceExchangeActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_exchange_list;
    /**
     * Replaced by each successful list load; MyAdapter reads this field directly, so it is set
     * before the adapter is created.
     */
    private List<ServiceMessage> mMsgList;
    private EditText et_input;
    private TextView tv_send;
    private MyAdapter adapter;
    /**
     * Task codes that route replies in onTextSuccess and onTextFailure.
     */
    private static final int GET_MESSSGE_LIST_CODE = 1;

    private static final int SERVICE_MESSAGE_CODE = 2;

    /**
     * Number dialled once permission is granted; an empty value leaves the call button hidden and
     * without a listener.
     */
    private String telephone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_exchange);
        initView();
    }

    private void initView() {
        telephone = getIntent().getStringExtra("telephone");

        TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
        tv_title_center.setText("客户交流区");
        ImageButton btn_title_left = (ImageButton)findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        //有电话打电话
        if (!TextUtils.isEmpty(telephone)){
            $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
            ImageView im_title_ringht = $ImageView(R.id.iv_phone);
            im_title_ringht.setVisibility(View.VISIBLE);
        }
        lv_exchange_list = $ListView(R.id.lv_exchange_list);
        et_input = $EditText(R.id.et_input);
        tv_send = $TextView(R.id.tv_send);
        tv_send.setOnClickListener(this);

        // Initial load; later loads follow each successful send.
        getMessageList();
    }

    /**
     * 获取客户交流区
     */
    private void getMessageList() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId",APPCache.user.getTokenId());
        // The list request sends the service id as a plain "simpleParam", while sending wraps its
        // fields as JSON in "simpleArgs".
        params.put("simpleParam", getIntent().getStringExtra("serviceId"));
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/pub/getMsgList",params,new TextHandler(GET_MESSSGE_LIST_CODE,ServiceExchangeActivity.this));
    }

    /**
     * 发送消息
     */
    public void sendMessage() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId",APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("servId", getIntent().getStringExtra("serviceId"));
        // The text is read at send time; onClick has already rejected empty input.
        jsonParam.put("msgInfo", $EditText(R.id.et_input).getText().toString());
        params.put("simpleArgs",jsonParam);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/pub/msgFeedback",params,new TextHandler(SERVICE_MESSAGE_CODE,ServiceExchangeActivity.this));
    }

    @Override
    public void onTextSuccess(int taskId, Header[] headers, String content) {
        super.onTextSuccess(taskId, headers, content);
        Gson gson = new Gson();
        // This first parse serves the send reply, which needs only the code and message; the list
        // branch parses again with ServiceMessage items.
        ResultList resultList = gson.fromJson(content, new TypeToken<ResultList>(){}.getType());
        if (taskId == GET_MESSSGE_LIST_CODE){
            resultList = gson.fromJson(content, new TypeToken<ResultList<ServiceMessage>>(){}.getType());
            if (resultList.getResultCode() == 1){
                mMsgList = resultList.getResultList();
                // The adapter is created on the first load and only notified afterwards; because
                // it reads mMsgList, swapping the list reference and then notifying shows the new
                // messages.
                if (adapter == null){
                    adapter = new MyAdapter();
                    lv_exchange_list.setAdapter(adapter);
                }else{
                    adapter.notifyDataSetChanged();
                }
            }
            else if (-3 == resultList.getResultCode()){
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            }else{
                showShortToast(resultList.getResultMsg());
            }
        }else if (taskId == SERVICE_MESSAGE_CODE){
            // A sent message clears the input and fetches the whole list again instead of
            // appending locally.
            if (resultList.getResultCode() == 1){
                $EditText(R.id.et_input).setText("");
                getMessageList();
            }else if (-3 == resultList.getResultCode()){
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            }else{
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int taskId, Header[] headers, String content, Throwable error) {
        super.onTextFailure(taskId, headers, content, error);
        // Failure shows a toast only; the input text is kept, so a failed send can be retried.
        if (taskId == GET_MESSSGE_LIST_CODE){
            showShortToast("加载失败");
        }else if (taskId == SERVICE_MESSAGE_CODE){
            showShortToast("发送失败");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                // Request code 100 is checked in onRequestPermissionsResult, and the call starts
                // only from that callback.
                ActivityCompat.requestPermissions(ServiceExchangeActivity.this, new String[]{Manifest.permission.CALL_PHONE},100);
                break;
            case R.id.tv_send:
                if (TextUtils.isEmpty($EditText(R.id.et_input).getText().toString())){
                    showShortToast("请输入内容");
                    return;
                }
                sendMessage();
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result dials; a denial does nothing.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            //将电话号码转为号码类型的Uri对象
            Uri data = Uri.parse("tel:" + telephone);
            //创建一个想要做的意图对象
            Intent intent = new Intent(Intent.ACTION_CALL,data);
            //执行打电话的动作
            startActivity(intent);
        }
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows mMsgList, which is set before the adapter exists, so this is only
            // called after a successful load.
            return mMsgList.size();
        }

        @Override
        public ServiceMessage getItem(int position) {
            return mMsgList.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // Recycled rows reuse the holder stored in their tag, so view lookups happen once per
            // inflated row.
            if (convertView == null){
                viewHolder = new ViewHolder();
                view = View.inflate(ServiceExchangeActivity.this, R.layout.item_service_exchange, null);
                viewHolder.iv_staff_head = (ImageView) view.findViewById(R.id.iv_staff_head);
                viewHolder.tv_staff_name = (TextView) view.findViewById(R.id.tv_staff_name);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(viewHolder);
            }else{
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            ServiceMessage message = getItem(position);
            ImageLoader.getInstance().displayImage(message.getMsgUserIcon(), viewHolder.iv_staff_head);
            viewHolder.tv_staff_name.setText(message.getMsgUserName());
            viewHolder.tv_time.setText(message.getMsgTime());
            // Messages from "Staff" get msg_color text; any other sender type, including null,
            // gets black_de.
            if ("Staff".equals(message.getMsgUserType())){
                viewHolder.tv_content.setTextColor(getResources().getColor(R.color.msg_color));
            }else{
                viewHolder.tv_content.setTextColor(getResources().getColor(R.color.black_de));
            }
            viewHolder.tv_content.setText(message.getMsgInfo());
            return view;
        }
    }

    /**
     * Caches a row's four views and is stored as that row's tag.
     */
    class ViewHolder{
        private ImageView iv_staff_head;
        private TextView tv_staff_name;
        private TextView tv_time;
        private TextView tv_content;
    }
}
