/*
 * Shows one community's meter usage details for a date range, in an expandable list whose groups
 * stay open. The starting intent supplies the community name and id plus the start and end times.
 * initData posts these with the cached user token, and onTextSuccess turns each returned item into
 * a group title and its child rows for the adapter. A result code of -3 sends a close broadcast
 * and finishes the screen; any other code besides 1 shows the server message. The right side of
 * the title bar opens a help screen.
 */
package com.quanotra.skxwy.activity.count.meter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.MeterCountExpandableApter;
import com.quanotra.skxwy.entity.MeterCount;
import com.quanotra.skxwy.entity.MeterItem;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class MeterCountDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handed to TextHandler and passed back as requestCode; this screen sends only one request, so
     * its callbacks never check the code.
     */
    private static final int METER_COUNT_DETAILST_CODE = 1;
    private ExpandableListView elv_details;
    private TextView tv_xq_name;
    private ImageView iv_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_count_details);
        initView();
        initData();
    }

    private void initView() {
        TextView tv_header_title = (TextView) findViewById(R.id.id_title_center);
        tv_header_title.setText("能源统计详情");
        ImageButton ib_back = (ImageButton) findViewById(R.id.btn_title_left);
        ib_back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        // A click on the right title area opens MeterDatailsHelpActivity in onClick.
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        iv_help = $ImageView(R.id.iv_help);
        iv_help.setVisibility(View.VISIBLE);//打开帮助按钮
        tv_xq_name = $TextView(R.id.tv_xq_name);
        $TextView(R.id.tv_list_name).setText("水电用量列表");
        tv_xq_name.setText(getIntent().getStringExtra("xqName"));

        elv_details = (ExpandableListView) findViewById(R.id.elv_details);
        // Returning true consumes the tap, so the default expand/collapse toggle never runs, and
        // expandGroup keeps the tapped group open; a group therefore cannot be collapsed by
        // tapping it.
        elv_details.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                elv_details.expandGroup(groupPosition);
                return true;
            }
        });
    }

    private void initData() {
        // Closed again in onTextSuccess or onTextFailure, whichever the response triggers.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // When started from MeterCountMainActivity, both dates are the same yyyy-MM month and xqId
        // is the tapped row's community id.
        jsonParam.put("beginDate", getIntent().getStringExtra("start_time"));
        jsonParam.put("endDate", getIntent().getStringExtra("end_time"));
        jsonParam.put("xqId",getIntent().getStringExtra("xqId"));
        // The filter values travel as one JSON object under simpleArgs, next to the base params
        // and the token.
        requestParams.put("simpleArgs", jsonParam);
       HttpClientUtils.newClient().post("https://app-server.example/rest/wy/report/meter/getMeterDetail", requestParams,
                new TextHandler(METER_COUNT_DETAILST_CODE,this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // MeterItem objects rather than maps.
        ResultList<MeterItem> resultList = gson.fromJson(responseString,new TypeToken<ResultList<MeterItem>>(){}.getType());
        if (resultList.getResultCode() == 1) {
            List<MeterItem> list = resultList.getResultList();
            // Both passes walk the same list in the same order, so group i's title and listChild
            // entry i come from the same MeterItem, which is how the adapter pairs them.
            List<String> groupList = new ArrayList<>();
            for (MeterItem item : list) {
                groupList.add(item.getTitle());
            }
            List<List<MeterCount>> listChild = new ArrayList<>();
            for (MeterItem item : list) {
                listChild.add(item.getListMap());
            }
            MeterCountExpandableApter myExpandableListAdapter = new MeterCountExpandableApter(groupList, listChild, this);
            elv_details.setAdapter(myExpandableListAdapter);

            // After the adapter is set, every group is expanded so all child rows show at once.
            // Six items, for example, mean groups 0 to 5 are opened.
            for (int i = 0; i < groupList.size(); i++) {
                elv_details.expandGroup(i);
            }
        } else if (-3 == resultList.getResultCode()) {
            // This path only sends the ACTION_LINKLIST broadcast with tab set to close and then
            // finishes this screen; no list is built.
            Intent toLoginBroadcast = new Intent("ACTION_LINKLIST");
            toLoginBroadcast.putExtra("tab", "close");
            sendBroadcast(toLoginBroadcast);
            finish();
        } else {
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // A failure only closes the dialog. The list stays empty and, unlike the main screen, no
        // toast is shown.
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                startActivity(new Intent(this, MeterDatailsHelpActivity.class));
                break;
        }
    }
}
