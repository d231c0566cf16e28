/*
 * Shows the customers tied to one property item (identified by intent extras such as xqId, busiId
 * and busiType) and lets the user call, add or edit them. onCreate builds the views and then
 * getData posts a single request; TextHandler reports back through onTextSuccess or onTextFailure
 * with the request code. On success the same response text is parsed three times: first for the
 * status code, then as a string map for the header fields, then as a person list plus extra
 * key/value pairs for the two lists. Tapping a phone number stores that row in the shared info
 * field and asks for call permission; onRequestPermissionsResult then dials it. Add and edit both
 * open AddOwnerActivity with request code 99, and a RESULT_OK return clears the list and fetches
 * again.
 */
package com.quanotra.skxwy.activity.owerinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.OwerInfoAdapter;
import com.quanotra.skxwy.entity.GetValue;
import com.quanotra.skxwy.entity.OwerInfo;
import com.quanotra.skxwy.entity.OwerResultList;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class QueryOwerResultActivity extends BaseActivity implements View.OnClickListener{
    private ListView lv_info_list,lv_info_other;
    private LinearLayout ll_main,ll_no_content,ll_car,ll_building1;
    private TextView tv_car_code,tv_car_type,tv_building;
    /**
     * Request code given to TextHandler and matched in the onTextSuccess switch; it is the only
     * request this screen sends.
     */
    private final static int GET_CURSTMER_INFO_CODE = 0;
    private String busiType;
    /**
     * Filled from the response's resultList and null until the first successful load; InfoAdapter
     * reads it directly, so clearing it and notifying the adapter empties the visible list.
     */
    private List<OwerInfo> mInfoList;
    /**
     * Shared between getView, the phone click listener and the permission callback; getView
     * overwrites it with every row it binds.
     */
    private OwerInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_ower_result);
        initView();
        getData();
    }

    /**
     * The main block starts hidden and only appears once a person list arrives, so ll_no_content
     * remains what the user sees otherwise. busiType is read here for onTextSuccess to choose
     * which blocks to show.
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("房产客户信息");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.setVisibility(View.GONE);
        ll_no_content = $LinearLayout(R.id.ll_no_content);
        $TextView(R.id.tv_xq_name).setText(getIntent().getStringExtra("xqName"));
        tv_building = $TextView(R.id.tv_building);
        lv_info_list = $ListView(R.id.lv_info_list);
        ll_car = $LinearLayout(R.id.ll_car);
        ll_car.setVisibility(View.GONE);
        busiType = getIntent().getStringExtra("busiType");
        lv_info_other = $ListView(R.id.lv_info_other);
        ll_building1 = $LinearLayout(R.id.ll_building1);
        $LinearLayout(R.id.ll_owner_add).setOnClickListener(this);
    }

    /**
     * The progress dialog opened here is closed in both onTextSuccess and onTextFailure. The token
     * comes from APPCache.user, and the three ids are packed into a JsonParam sent as
     * "simpleArgs". This runs again after an add or edit returns OK.
     */
    private void getData() {
        showProgressDialog("");
        String url = "https://www.property-service.example/rest/cs/customer/info/getCustmerInfo";
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("xqId",getIntent().getStringExtra("xqId"));
        jsonParam.put("busiId",getIntent().getStringExtra("busiId"));
        jsonParam.put("busiType",getIntent().getStringExtra("busiType"));
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post(url, params, new TextHandler(GET_CURSTMER_INFO_CODE, this));
    }
    @Override
    public void onTextFailure(int code, Header[] headers, String arg1,
                              Throwable arg2) {
        super.onTextFailure(code, headers, arg1, arg2);
        dismissProgressDialog();
    }
    @Override
    public void onTextSuccess(int code, Header[] headers,
                              String responseResult) {
        super.onTextSuccess(code, headers, responseResult);
        dismissProgressDialog();
        Gson gson = new Gson();
        System.out.println(responseResult);
        // Only GET_CURSTMER_INFO_CODE is handled; any other code is ignored after the dialog
        // closes.
        switch (code) {
            case GET_CURSTMER_INFO_CODE:
                ResultList resultList = gson.fromJson(responseResult,
                        new TypeToken<ResultList<?>>() {
                        }.getType());
                // A resultCode of 1 means success. A resultCode of -3 broadcasts ACTION_LINKLIST
                // with tab=close and finishes the screen. Any other code shows the server message.
                // All three failure paths return before any view is touched.
                if (resultList.getResultCode() != 1) {
                    if (-3 == resultList.getResultCode()) {
                        Intent intentout = new Intent("ACTION_LINKLIST");
                        intentout.putExtra("tab", "close");
                        sendBroadcast(intentout);
                        finish();
                    } else {// 反馈错误信息
                        Toast.makeText(this, resultList.getResultMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The response is parsed again with resultEntity typed as a map of strings; if
                // that entity is not a flat string object, Gson throws and the screen shows a
                // toast without changing the views.
                ResultList<Map<String,String>> mapResultList;
                try{
                    mapResultList = gson.fromJson(responseResult,
                            new TypeToken<ResultList<Map<String,String>>>() {
                            }.getType());
                }catch (JsonSyntaxException e){
                    showShortToast("数据异常");
                    return;
                }
                // Carport shows the car block. Room hides ll_building1 and shows the extra list.
                // Every other type shows the building row and hides the extra list.
                if ("Carport".equals(busiType)){
                    ll_car.setVisibility(View.VISIBLE);
                }else {
                    ll_car.setVisibility(View.GONE);
                }
                if ("Room".equals(busiType)){
                    ll_building1.setVisibility(View.GONE);
                    lv_info_other.setVisibility(View.VISIBLE);
                }else {
                    ll_building1.setVisibility(View.VISIBLE);
                    lv_info_other.setVisibility(View.GONE);
                }
                Map<String, String> map = mapResultList.getResultEntity();
                if (map!=null){
                    // All values are joined in the map's iteration order (Gson's default map
                    // follows the JSON order) with " 、". For example, {"a":"1栋","b":"101"} gives
                    // "1栋 、101". An empty or null value at the start leaves s empty, so the next
                    // value replaces it instead of being appended.
                    String s = "";
                    for (String key : map.keySet()){
                        if (TextUtils.isEmpty(s)){
                            s = map.get(key);
                        }else {
                            s = s +" 、"+map.get(key);
                        }
                        if ("carportCode".equals(key)){
                            $TextView(R.id.tv_car_code).setText(map.get(key));
                        }
                        if ("useType".equals(key)){
                            $TextView(R.id.tv_use_type).setText(map.get(key));
                        }
                        if ("cpType".equals(key)){
                            $TextView(R.id.tv_car_type).setText(map.get(key));
                        }
                        if ("roomInfo".equals(key)){
                            tv_building.setText(map.get(key));
                        }
                        if ("rentEndDate".equals(key)){
                            $TextView(R.id.tv_use_time).setText(map.get(key));
                        }
                    }
                    // For any type other than Carport, the joined string replaces the roomInfo
                    // text set in the loop; for Carport, tv_building keeps the roomInfo value.
                    if (!"Carport".equals(busiType)){
                        tv_building.setText(s);
                    }
                }

                // The third parse reads the person list and the custMap key/value pairs from the
                // same text.
                OwerResultList<OwerInfo> tw = gson.fromJson(responseResult, new TypeToken<OwerResultList<OwerInfo>>(){}.getType());
                mInfoList = tw.getResultList();
                // The main block is shown and the empty block hidden only when a list is present;
                // an empty list still counts and shows the main block.
                if (mInfoList != null) {
                    lv_info_list.setAdapter(new InfoAdapter());
                    ll_no_content.setVisibility(View.GONE);
                    ll_main.setVisibility(View.VISIBLE);
                }
                List<GetValue> li = tw.getCustMap();
                // The extra list gets its adapter on every success, even when the type leaves it
                // hidden.
                lv_info_other.setAdapter(new OwerInfoAdapter(this,li));
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_owner_add:
                Intent intent = new Intent(this,AddOwnerActivity.class);
                intent.putExtra("roomId",getIntent().getStringExtra("busiId"));
                intent.putExtra("type","add");
                // Request code 99 is shared with the edit button in each row, so onActivityResult
                // handles both the same way.
                startActivityForResult(intent, 99);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the add or edit screen triggers a reload; the list is cleared and
        // redrawn first so old rows don't stay on screen while the request runs.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK){
            if (mInfoList != null) {
                mInfoList.clear();
                if (lv_info_list.getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) lv_info_list.getAdapter()).notifyDataSetChanged();
                }
            }
            getData();
        }
    }

    /**
     * Has no list of its own; count, items and rows all come from mInfoList at call time.
     */
    class InfoAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public OwerInfo getItem(int position) {
            return mInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates the row once and caches its views in the tag; recycled rows skip the
            // findViewById calls.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(QueryOwerResultActivity.this, R.layout.item_ower_info_result,null);
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_use_type = (TextView) convertView.findViewById(R.id.tv_use_type);
                holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.tv_owner_name = (TextView) convertView.findViewById(R.id.tv_owner_name);
                holder.tv_owner_tel = (TextView) convertView.findViewById(R.id.tv_owner_tel);
                holder.tv_cust_type = (TextView) convertView.findViewById(R.id.tv_cust_type);
                holder.tv_engrossBeginDate = (TextView) convertView.findViewById(R.id.tv_engrossBeginDate);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Sets the shared info to this row; the label, icon and date below are all read from
            // it.
            info = getItem(position);
            holder.tv_owner_name.setText(info.getUserName());
            holder.tv_owner_tel.setText(info.getMobile());
            // Each bind attaches a fresh listener that captures this row's position.
            holder.tv_owner_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remember the tapped row so the call goes to its number
                    info = getItem(position);
                    // Request code 100 is matched in onRequestPermissionsResult, which dials
                    // whatever info holds when the result arrives.
                    ActivityCompat.requestPermissions(QueryOwerResultActivity.this,new String[]{Manifest.permission.CALL_PHONE},100);
                }
            });
            // Passes this row's OwerInfo as a Serializable with type "update", using the same
            // request code 99 as the add button.
            holder.iv_edit.setOnClickListener(v -> {
                Intent intent = new Intent(QueryOwerResultActivity.this,AddOwnerActivity.class);
                intent.putExtra("roomId",getIntent().getStringExtra("busiId"));
                intent.putExtra("type","update");
                intent.putExtra("owner_info",(Serializable) mInfoList.get(position));
                startActivityForResult(intent, 99);
            });
            // Owner and household get the owner icon; the other four known types get the lessee
            // icon. An unknown type leaves the label and icon a recycled row already had.
            if ("Owner".equals(info.getUserType())){
                holder.tv_use_type.setText("业主");
                holder.iv_head.setImageResource(R.drawable.icon_ower_head);
            }else if ("household".equals(info.getUserType())){
                holder.tv_use_type.setText("住户");
                holder.iv_head.setImageResource(R.drawable.icon_ower_head);
            }else if ("Relative".equals(info.getUserType())){
                holder.tv_use_type.setText("亲友");
                holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
            }else if ("Caller".equals(info.getUserType())){
                holder.tv_use_type.setText("访客");
                holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
            }else if ("Other".equals(info.getUserType())){
                holder.tv_use_type.setText("其他");
                holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
            }else if ("Renter".equals(info.getUserType())){
                holder.tv_use_type.setText("租户");
                holder.iv_head.setImageResource(R.drawable.icon_lessee_head);
            }
            // Same as above: an unknown customer type keeps the recycled row's previous text.
            if ("individual".equals(info.getCustType())){
                holder.tv_cust_type.setText("个人");
            }else if ("company".equals(info.getCustType())){
                holder.tv_cust_type.setText("企业");
            }
            holder.tv_engrossBeginDate.setText(info.getEngrossBeginDate());
            return convertView;
        }

    }
    /**
     * Caches one row's views so getView can rebind them without looking them up again.
     */
    class ViewHolder{
        private ImageView iv_head,iv_edit;
        private TextView tv_owner_tel,tv_use_type,tv_owner_name,tv_cust_type,tv_engrossBeginDate;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call starts only when code 100 comes back with the first permission granted; a
        // denial or an empty result array does nothing.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+info.getMobile())));
        }
    }
}
