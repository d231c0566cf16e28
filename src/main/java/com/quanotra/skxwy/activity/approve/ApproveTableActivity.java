/*
 * Shows an approval task's extra data as a table: getTableData requests it with type "table",
 * onTextSuccess checks that the result entity is a list, and appendNewRow turns each string array
 * into a TableRow of TextViews. The first array is styled as the header row and its length fixes
 * the column count for every row. Tapping any cell opens a centered popup with that cell's text
 * and dims the window until the popup closes. A non-list or empty entity closes the screen with a
 * "无数据" toast.
 */
package com.quanotra.skxwy.activity.approve;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 *
 * 审批表格展示，点击单元格弹窗显示内容
 */
public class ApproveTableActivity extends BaseActivity implements View.OnClickListener{
    private static final int GET_TASK_EXTRA_CODE = 1;
    /**
     * Each array is one row; index 0 is the header.
     */
    private List<String[]> tableList;
    private ListView list_count;
    private TableLayout tl_table;
    /**
     * Column count taken from the header row; every later row must have at least this many
     * entries, and entries beyond it are not drawn.
     */
    private int fistNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_table);

        initView();
    }

    /**
     * 加载页面
     *
     * */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText(getIntent().getStringExtra("title"));
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        tl_table = (TableLayout) findViewById(R.id.tl_table);
        getTableData();
    }

    /**
     *获取表格数据
     * */
    private void getTableData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("taskId", getIntent().getStringExtra("taskId"));
        jsonParam.put("type", "table");
        // taskId and type are wrapped in one JsonParam and sent as simpleArgs.
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/approve/getTaskExtraData", params, new TextHandler(GET_TASK_EXTRA_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String content) {
        super.onTextSuccess(requestCode, headers, content);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<Object> preResult;
        switch (requestCode){
            case GET_TASK_EXTRA_CODE:
                // Parsed loosely first, so the entity's shape can be tested: Gson turns a JSON
                // array into a List, and only then is the text parsed again as a list of string
                // arrays.
                preResult = gson.fromJson(content, new TypeToken<ResultList<Object>>(){}.getType());
                if (preResult.getResultCode() == 1){
                    if (preResult.getResultEntity() instanceof List<?>){
                        ResultList<List<String[]>> listResult = gson.fromJson(content, new TypeToken<ResultList<List<String[]>>>(){}.getType());
                        tableList = listResult.getResultEntity();
                        if (tableList != null && tableList.size() > 0){
                            fistNum = tableList.get(0).length;
                            appendNewRow();
                        } else {
                            finish();
                            showShortToast("无数据");
                        }
                    } else {
                        finish();
                        showShortToast("无数据");
                    }

                } else if (-3 == preResult.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(preResult.getResultMsg());
                }
                break;
        }
    }

    /**
     * 添加表格内容
     * */
    private void appendNewRow() {
        for (int i=0; i < tableList.size(); i++){
            TableRow tableRow = new TableRow(this);
            for(int f=0; f < fistNum; f++){
                TextView textView = new TextView(this);
                textView.setGravity(Gravity.CENTER);
                //设置列宽
                if (fistNum == 2){
                    textView.setMinWidth(APPUtils.getWidth(ApproveTableActivity.this)/2);
                } else if (fistNum == 1) {
                    textView.setMinWidth(APPUtils.getWidth(ApproveTableActivity.this));
                } else {
                    textView.setMinWidth(APPUtils.getWidth(ApproveTableActivity.this)/3);
                }
                // Body cells in the first column are left-aligned; header cells and all other
                // columns are centered.
                if (f==0 && i!=0){
                    textView.setGravity(Gravity.LEFT);
                }else {
                    textView.setGravity(Gravity.CENTER);
                }
                //设置列样式
                if (i == 0){
                    textView.setPadding(0, 15, 0, 15);
                    textView.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                    textView.setTextColor(getResources().getColor(R.color.white));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.black_de));
                    textView.setBackgroundResource(R.drawable.bg_city_search_normal);
                }
                textView.setText(tableList.get(i)[f]);
                // A final copy is needed so the click listener below can capture this cell's text.
                final String message = tableList.get(i)[f];
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = View.inflate(ApproveTableActivity.this, R.layout.popuwindow_approve_table_text, null);
                        $TextView(view, R.id.tv_details).setText(message);
                        // Focusable popup with a transparent background that closes on an outside
                        // touch.
                        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        pop.setFocusable(true);
                        pop.setOutsideTouchable(true);
                        pop.setBackgroundDrawable(new ColorDrawable(0));
                        pop.showAtLocation($LinearLayout(R.id.ll_main), Gravity.CENTER, 0, 0);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Dims the activity window behind the popup.
                        lp.alpha = 0.7f;
                        getWindow().setAttributes(lp);
                        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Restores full opacity when the popup closes, undoing the dimming
                                // set on open.
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().setAttributes(lp);
                            }
                        });
                    }
                });
               tableRow.addView(textView);

            }
            tl_table.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
