/*
 * Shows the customers who owe fees for one room. onCreate sets up the title bar and list, then
 * posts the "room_id" extra with the user's token. The asynchronous text callback parses the reply
 * into a RoomCust and binds its dues list through the inner adapter. Tapping a row opens
 * AssestCostActivity for that customer. When that screen returns RESULT_OK, this screen also
 * finishes with RESULT_OK. roomCust and duelist stay null until the reply arrives.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.owerinfo.QueryOwerResultActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.RoomCust;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 选择房号客户欠费
 */
public class ChooseRoomCustActivity extends BaseActivity implements View.OnClickListener{
    /**
     * TextHandler passes this code back to onTextSuccess, which parses the reply as a
     * room-customer list only when the code matches.
     */
    private static final int GET_ROOM_CUST_LIST_CODE = 1;//房号下客户欠费
    private ListView lv_choose_cust;
    private RoomCust roomCust;
    private List<RoomCust.Due> duelist;
    /**
     * Always prints two decimals, for example 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private DecimalFormat decimalFormat=new DecimalFormat("#0.00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_room_cust);
        // initView must run first because it assigns lv_choose_cust, which the reply handler later
        // gives its adapter.
        initView();
        initData();

    }

    private void initData() {

        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", getIntent().getStringExtra("room_id"));//房号id
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/work/fee/getRoomCustArrear", params, new TextHandler(GET_ROOM_CUST_LIST_CODE, this));
    }

    @Override
    public void onTextSuccess(int code, Header[] headers, String responseString) {
        super.onTextSuccess(code, headers, responseString);
        Gson gson = new Gson();
        if (!httpRequest(gson, responseString)) {
            return;
        }
        if (code == GET_ROOM_CUST_LIST_CODE) {
            Type type = new TypeToken<ResultList<RoomCust>>() {}.getType();
            ResultList<RoomCust> resultList = gson.fromJson(responseString, type);
            // Stored so the ll_look handler can read the room id from it later.
            roomCust = resultList.getResultEntity();
            //房号
            $TextView(R.id.tv_name).setText(roomCust.getRoomName());
            duelist = roomCust.getDuelist();
            // The adapter reads the duelist field directly, so it shows whatever the latest reply
            // stored.
            CustAdapter  custAdapter=new CustAdapter();
            lv_choose_cust.setAdapter(custAdapter);
        }
    }
    class CustAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A reply without a dues list shows an empty list instead of failing in size().
            return duelist!=null?duelist.size():0;
        }

        @Override
        public RoomCust.Due getItem(int position) {
            return duelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
                // The holder is built once per inflated row and kept in the view tag, so recycled
                // rows skip the findViewById lookups.
                if(convertView==null){
                    holder=new ViewHolder();
                    convertView= LayoutInflater.from(ChooseRoomCustActivity.this)
                            .inflate(R.layout.item_cust_arrest,parent,false);
                    //对应item布局文件制定控件类型
                    holder.tv_cust_name=(TextView)convertView.findViewById(R.id.tv_cust_name);
                    holder.tv_fee=(TextView)convertView.findViewById(R.id.tv_fee);
                    convertView.setTag(holder);
                }else{
                    holder=(ViewHolder) convertView.getTag();
                }
                RoomCust.Due due = getItem(position);
                holder.tv_cust_name.setText(due.getCustName());
                // The amount arrives as a string and is parsed before formatting, for example
                // "1234.5" shows as "欠费：¥1234.50".
                holder.tv_fee.setText("欠费：¥"+decimalFormat.format(Double.parseDouble( due.getDueTotalAmount())));
                // The listener is set again on every bind, so a recycled row opens the customer
                // now shown at its position rather than an earlier one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ChooseRoomCustActivity.this,AssestCostActivity.class);
                        Bundle bundle=new Bundle();
                        // Forwards the launching intent's "room", "room_id" and "xqId" unchanged
                        // and adds this row's customer id, name and mobile.
                        bundle.putSerializable("room", getIntent().getSerializableExtra("room"));
                        intent.putExtras(bundle);
                        intent.putExtra("room_id", getIntent().getStringExtra("room_id"));
                        intent.putExtra("cust_id", due.getCustId());
                        intent.putExtra("cust_name", due.getCustName());
                        intent.putExtra("xqId", getIntent().getStringExtra("xqId"));
                        intent.putExtra("cust_mobile", due.getCustMobile());

                        // onActivityResult checks only the result code, so the request code 1001
                        // is not used to route the result.
                        startActivityForResult(intent, 1001);
                    }
                });
            return convertView;
        }
    }

    /**
     * Holds one row's two text views so getView can rebind them without searching the layout
     * again.
     */
    class ViewHolder{

        private TextView tv_cust_name;
        private TextView tv_fee;


    }

    private void initView() {
        ((TextView)findViewById(R.id.id_title_center)).setText("欠费客户");
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        lv_choose_cust=$ListView(R.id.lv_choose_cust);
        $LinearLayout(R.id.ll_look).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful result up to the caller and closes this screen, so an OK result
        // unwinds through each screen in turn.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_look:
                // Taps before the reply arrives do nothing, because the room id comes from the
                // loaded RoomCust.
                if(roomCust != null ){
                    Intent intent1 = new Intent(ChooseRoomCustActivity.this,QueryOwerResultActivity.class);
                    intent1.putExtra("xqId", getIntent().getStringExtra("xqId"));
                    intent1.putExtra("xqName", getIntent().getStringExtra("xqName"));
                    intent1.putExtra("busiId", roomCust.getRoomId());
                    // The type is fixed to "Room" and is paired with the room id taken from the
                    // reply rather than from the intent.
                    intent1.putExtra("busiType", "Room");
                    startActivity(intent1);
                }
                break;
        }
    }
}
