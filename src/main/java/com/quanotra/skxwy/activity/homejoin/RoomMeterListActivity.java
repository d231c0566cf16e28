/*
 * Lists the meters of one room, chosen by the "rhId" extra, and leads to adding a meter or
 * entering a meter's initial reading. initView builds the empty-state view and pull-to-refresh,
 * then getHomeInfo posts the detail request. onTextSuccess stores meterDetails and
 * wyRoomMeterList, and the inner adapter reads that field directly, so the activity and adapter
 * share it. The "add" title action is wired only after a successful load, because it needs the
 * room id from meterDetails. Both child screens are started for a result, and a RESULT_OK return
 * reloads the list.
 */
package com.quanotra.skxwy.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.MeterDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.skxwy.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class RoomMeterListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both request codes go to TextHandler and come back to onTextSuccess, which switches on them
     * to pick the response type.
     */
    private static final int DELETE_ROOM_PRO_CODE = 1;
    private static final int GET_ROOM_DETAILS_CODE = 2;

    private MeterAdapter adapter;
    private LinearLayout ll_main;
    private PullToRefreshScrollView pull_refresh_scroll;
    private ListView lv_problem;
    private View no_content;

    private MeterDetails meterDetails;

    /**
     * Replaced on every successful detail load; the adapter reads this field on each call, so
     * notifyDataSetChanged is enough to show the new list.
     */
    private List<MeterDetails.RoomMeter> wyRoomMeterList;

    private TextView id_title_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_problem_list);

        initView();
    }

    private void initView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("选择表");
        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_title_left);
        imageButton.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_title_ringht).setText("新增表");

        pull_refresh_scroll = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll);

        // The empty-state view is added to ll_main, and the whole container stays hidden until the
        // first successful load decides which view to show.
        no_content = View.inflate(this, R.layout.no_content, null);
        TextView tv_no_content = (TextView) no_content.findViewById(R.id.tv_no_content);
        tv_no_content.setText("暂无能源表");
        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.addView(no_content);
        ll_main.setVisibility(View.GONE);

        // Pulling down re-sends the detail request; both callbacks call onRefreshComplete to end
        // the spinner.
        pull_refresh_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getHomeInfo();
            }
        });
        lv_problem = $ListView(R.id.lv_problem);
        getHomeInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            // This listener is set only after a successful detail load, so meterDetails is set
            // when this runs.
            case R.id.id_title_ringht:
                Intent intent = new Intent(this, AddMeterFormActivity.class);
                intent.putExtra("roomId", meterDetails.getRoomId());
                // onActivityResult does not check request code 11, so a RESULT_OK from either
                // child triggers a reload.
                startActivityForResult(intent, 11);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child closed with back returns RESULT_CANCELED and leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            getHomeInfo();
        }
    }

    private void getHomeInfo() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam args = new JsonParam();
        args.put("rhId", getIntent().getStringExtra("rhId"));
        // roomType "meter" requests the room detail with its meter list.
        args.put("roomType", "meter");
        requestParams.put("simpleArgs", args);
        // Log only the arguments, not the request carrying the token
        L.d("TAG", args.toString());

        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/rh/busiRh/getRhDetail", requestParams, new TextHandler(GET_ROOM_DETAILS_CODE, this));
    }

    /**
     * Posts the given problemId to the delete endpoint; a result code of 1 in onTextSuccess shows
     * a toast and reloads the list.
     */
    public void delectItem(String problemId) {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam args = new JsonParam();
        args.put("problemId", problemId);
        requestParams.put("simpleArgs", args);
        // Log only the arguments, not the request carrying the token
        L.d("Tag", args.toString());

        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/rh/busiRh/delProblem", requestParams, new TextHandler(DELETE_ROOM_PRO_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        Gson gson = new Gson();
        dismissProgressDialog();
        // Runs for every reply, so the pull spinner stops whether or not a pull started the
        // request.
        pull_refresh_scroll.onRefreshComplete();
        L.d("Tag", content);
        ResultList<?> resultList;
        switch (requestCode) {
            case DELETE_ROOM_PRO_CODE:
                resultList = gson.fromJson(content, new TypeToken<ResultList<?>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    showShortToast("删除成功");
                    getHomeInfo();
                }  else if (-3 == resultList.getResultCode()) {
                    Intent mIntent = new Intent("ACTION_LINKLIST");
                    mIntent.putExtra("tab", "close");
                    sendBroadcast(mIntent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_ROOM_DETAILS_CODE:
                // Parsed with MeterDetails as the entity type so getResultEntity can be cast
                // below.
                resultList = gson.fromJson(content, new TypeToken<ResultList<MeterDetails>>() {
                }.getType());
                if (resultList.getResultCode() == 1) {
                    meterDetails = (MeterDetails) resultList.getResultEntity();
                    // The title action is shown and wired here, once meterDetails exists to supply
                    // the room id.
                    $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                    $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                    wyRoomMeterList = meterDetails.getWyRoomMeterList();
                    // An empty list hides the ListView and shows the no_content view instead; a
                    // non-empty list does the reverse.
                    if (wyRoomMeterList.size() == 0) {
                        lv_problem.setVisibility(View.GONE);
                        no_content.setVisibility(View.VISIBLE);
                    } else {
                        lv_problem.setVisibility(View.VISIBLE);
                        no_content.setVisibility(View.GONE);
                    }
                    // The adapter is created on the first success and only notified on later
                    // loads.
                    if (adapter == null) {
                        adapter = new MeterAdapter();
                        lv_problem.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }  else if (-3 == resultList.getResultCode()) {
                    Intent mIntent = new Intent("ACTION_LINKLIST");
                    mIntent.putExtra("tab", "close");
                    sendBroadcast(mIntent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(requestCode, headers, content, error);
        pull_refresh_scroll.onRefreshComplete();
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * Count and items come from the outer wyRoomMeterList at call time, and the item id is simply
     * the position.
     */
    class MeterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wyRoomMeterList.size();
        }

        @Override
        public Object getItem(int position) {
            return wyRoomMeterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows inflate item_room_meter and keep their child views in a ViewHolder tag;
            // recycled rows reuse that holder without another lookup.
            ViewHolder holder = null;
            View view = null;

            if (convertView == null) {
                holder = new ViewHolder();

                view = View.inflate(RoomMeterListActivity.this, R.layout.item_room_meter, null);

                holder.iv_meter_type = (ImageView) view.findViewById(R.id.iv_meter_type);
                holder.tv_meter_name = (TextView) view.findViewById(R.id.tv_meter_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final MeterDetails.RoomMeter roomMeter = wyRoomMeterList.get(position);

            // Matches the three kinds that InputMeterActivity also uses to choose its icon.
            if ("water".equals(roomMeter.getMeterKind())) {
                holder.iv_meter_type.setImageResource(R.drawable.icon_water_form);
            } else if ("electricity".equals(roomMeter.getMeterKind())) {
                holder.iv_meter_type.setImageResource(R.drawable.icon_electric_form);
            } else if ("gas".equals(roomMeter.getMeterKind())) {
                holder.iv_meter_type.setImageResource(R.drawable.icon_fire);
            }

            // Type and code are joined with no separator, so type "Cold" and code "001" show as
            // "Cold001".
            holder.tv_meter_name.setText(roomMeter.getMeterType() + roomMeter.getMeterCode());

            // The listener is set on every bind, so a recycled row opens the meter now at its
            // position, captured as the final roomMeter.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RoomMeterListActivity.this, InputMeterActivity.class);
                    intent.putExtra("meterId", roomMeter.getMeterId());
                    intent.putExtra("meterKind", roomMeter.getMeterKind());
                    intent.putExtra("meterType", roomMeter.getMeterType());
                    intent.putExtra("meterCode", roomMeter.getMeterCode());
                    // These extra keys, including "countMultipl", must match those
                    // InputMeterActivity reads.
                    intent.putExtra("countMultipl", roomMeter.getMeterCountMultiple());
                    intent.putExtra("initNumber", roomMeter.getInitNumber());
                    // InputMeterActivity returns RESULT_OK after a successful save, which reloads
                    // this list.
                    startActivityForResult(intent, 11);
                }
            });
            return view;
        }
    }

    /**
     * Holds one row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        private ImageView iv_meter_type;    //表类型图标
        private TextView tv_meter_name;    //表名称
    }
}
