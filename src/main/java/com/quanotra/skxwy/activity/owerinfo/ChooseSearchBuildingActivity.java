/*
 * Acts as a building picker or a room picker depending on the launching intent, and returns the
 * choice to its caller as an activity result. Without a building extra it requests the building
 * list for the xqId extra; tapping a row returns that building under the key building. With a
 * building extra it lists that building's rooms straight from the extra, with no request; tapping
 * a row returns the room under the key room. Both adapters share one row layout and the HolderView
 * holder.
 */
package com.quanotra.skxwy.activity.owerinfo;

import android.content.Intent;
import android.os.Bundle;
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
import com.quanotra.skxwy.entity.Building;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ChooseSearchBuildingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the building-list request, matched in onTextSuccess.
     */
    private static final int GET_BUILDING_LIST_CODE=1;
    /**
     * Set from the building-list response; MyAdapter reads it, so it is filled before that adapter
     * is attached.
     */
    private List<Building> mBuildingList;
    /**
     * Taken from the passed building and read only by MyRoomAdapter.
     */
    private List<Room> mRoomList;
    private ListView lv_building;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_search_building);
        initView();
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // A building extra switches the screen into room mode. Rooms come from the building object
        // already held, so getBuilding is never called on this path.
        if(bundle!=null&&bundle.getSerializable("building")!=null){
            Building building = (Building) bundle.getSerializable("building");//已选择的楼栋，列出其房间
            mRoomList = building.getListOfRoom();
            MyRoomAdapter myRoomAdapter = new MyRoomAdapter();
            lv_building.setAdapter(myRoomAdapter);
        }else{
            getBuilding();
        }
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.id_title_center);
        tvTitle.setText("项目楼栋单元");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        // Registers the empty-state text; onTextSuccess later toggles no_content_view against the
        // list.
        setNoContentView("暂无可选楼栋");
        lv_building = $ListView(R.id.lv_list);
    }

    /**
     * 获取楼栋单元
     */
    public void getBuilding(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        String xqId = getIntent().getStringExtra("xqId");
        // The xqId extra is sent directly as simpleParam, not wrapped in a JsonParam.
        params.put("simpleParam", xqId);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getXqRoomList", params, new TextHandler(GET_BUILDING_LIST_CODE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String result, Throwable t) {
        super.onTextFailure(requestCode, headers, result, t);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        super.onTextSuccess(requestCode, headers, result);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<Building> info = gson.fromJson(result, new TypeToken<ResultList<Building>>() {
        }.getType());
        switch (requestCode) {
            case GET_BUILDING_LIST_CODE://楼栋单元
                if (info.getResultCode() == 1) {
                    mBuildingList = info.getResultList();
                    // A null or empty list shows the empty view and hides the list. Otherwise the
                    // reverse happens, and a fresh adapter is attached over the new list.
                    if (mBuildingList == null || mBuildingList.size() == 0) {//无内容
                        no_content_view.setVisibility(View.VISIBLE);
                        lv_building.setVisibility(View.GONE);
                    } else {//有内容
                        no_content_view.setVisibility(View.GONE);
                        lv_building.setVisibility(View.VISIBLE);
                        MyAdapter adapter = new MyAdapter();
                        lv_building.setAdapter(adapter);
                    }
                } else if (-3 == info.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(info.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mBuildingList.size();
        }

        @Override
        public Building getItem(int position) {
            return mBuildingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, keeping its holder in the view tag so
            // findViewById runs once per row view.
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(ChooseSearchBuildingActivity.this, R.layout.item_list_building, null);
                holder.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            Building myItem = getItem(position);

            holder.tv_building_name.setText(myItem.getBdUnitName());
            // A new listener is set on every bind, so a recycled row returns the building at its
            // current position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Building building = mBuildingList.get(position);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("building" , building);
                    intent.putExtras(bundle);
                    // The chosen building is returned under the key building, the same key
                    // initData reads to enter room mode.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return convertView;
        }
    }
    class MyRoomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRoomList.size();
        }

        @Override
        public Room getItem(int position) {
            return mRoomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(ChooseSearchBuildingActivity.this, R.layout.item_list_building, null);
                holder.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            Room myItem = getItem(position);
            // Room rows reuse the building row layout and show the room code in its single text
            // view.
            holder.tv_building_name.setText(myItem.getRoomCode());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Returns the tapped room under the key room with RESULT_OK.
                    bundle.putSerializable("room" , getItem(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            return convertView;
        }
    }

    /**
     * Holder shared by both adapters; it caches the one text view of item_list_building.
     */
    class HolderView {
        private TextView tv_building_name;
    }
}
