/*
 * Shows one piece of equipment's details and its plan list, and sends the user on to task-entry,
 * history and plan-history screens. onCreate either uses a WorkPlanInfo passed in as the
 * "equipInfo" extra or, when that is absent, posts obId and obCode to the work-plan endpoint and
 * parses the reply in onTextSuccess. Both paths end in setInfo, which fills the labels, stores
 * equipment and typeId, and binds QuipmentAdapter over resultList. The click handlers read
 * equipment, which only setInfo assigns. A RESULT_OK from any launched entry screen is passed back
 * to the caller and closes this screen.
 */
package com.quanotra.skxwy.activity.check;

import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.WorkPlanInfo;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 设备信息
 */

public class CheckeEquipmentInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code given to TextHandler so that onTextSuccess can recognise the work-plan reply;
     * it is the only request this screen sends.
     */
    private final static int GET_CHECK_WORK_INFO_CODE = 0;
    private ListView lv_plan;
    /**
     * Holds either the passed-in or the parsed plan info; the adapter's row click reads typeId
     * from it again instead of using the typeId field.
     */
    private WorkPlanInfo result;
    private LinearLayout ll_main;
    private WorkPlanInfo.Equipment equipment;
    private TextView tv_open_close;
    private ImageView iv_open_close;
    private List<WorkPlanInfo.PlanItem> resultList;
    private String order;
    /**
     * Stays "" until setInfo copies it from equipment, and is sent as the "typeId" extra to every
     * entry screen.
     */
    private String typeId = "";
    private AssestChoose mAssest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_quipment);

        // Only the first local AssestChoose of type "AppWyOB" is used. If none is stored, mAssest
        // stays null, and initData sends no xqId.
        List<AssestChoose> list = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
        if (list != null && list.size() != 0) {
            mAssest = list.get(0);
        }
        // Must run before setInfo, because setInfo writes into ll_main, iv_open_close and
        // tv_open_close, which are looked up here.
        initView();
        // A serializable "equipInfo" extra skips the network request entirely and renders at once.
        result = (WorkPlanInfo) getIntent().getExtras().getSerializable("equipInfo");
        if (result != null) {
            setInfo();
        } else {
            initData();
        }
    }

    private void initView() {
        // Local variable unrelated to the result field; an optional message from the caller is
        // shown once as a toast.
        String result = getIntent().getStringExtra("result");
        if (!TextUtils.isEmpty(result)) {
            showShortToast(result);
        }
        order = getIntent().getStringExtra("order");
        ((TextView) findViewById(R.id.id_title_center)).setText("设备信息");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.tv_title_ringht).setText("作业历史");
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        ll_main = $LinearLayout(R.id.ll_main);
        // Kept hidden until setInfo shows it, so no detail labels appear while loading or after a
        // failed reply.
        ll_main.setVisibility(View.GONE);
        lv_plan = $ListView(R.id.lv_plan);
        $LinearLayout(R.id.ll_repair).setOnClickListener(this);
        $LinearLayout(R.id.ll_scrap).setOnClickListener(this);
        $LinearLayout(R.id.ll_boot).setOnClickListener(this);
        $LinearLayout(R.id.ll_daxiu).setOnClickListener(this);
        $LinearLayout(R.id.ll_zhongxiu).setOnClickListener(this);
        $LinearLayout(R.id.ll_remove).setOnClickListener(this);
        $LinearLayout(R.id.ll_check_process).setOnClickListener(this);
        tv_open_close = $TextView(R.id.tv_open_close);
        iv_open_close = (ImageView) findViewById(R.id.iv_open_close);
        $TextView(R.id.tv_plan_hist).setOnClickListener(this);
    }

    /**
     * Sends tokenId plus a JSON simpleArgs holding xqId (only when mAssest is set), obId and
     * obCode from the intent. The reply comes back through TextHandler to onTextSuccess, which
     * also dismisses the progress dialog opened here.
     */
    private void initData() {
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        requestParams.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        if (mAssest != null) {
            jsonParam.put("xqId", mAssest.getXqId());
        }
        jsonParam.put("obId", getIntent().getStringExtra("obId"));
        jsonParam.put("obCode", getIntent().getStringExtra("obCode"));
        requestParams.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.service.example/rest/om/workPlan/getWorkPlanInfo",
                requestParams, new TextHandler(GET_CHECK_WORK_INFO_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson = new Gson();
        Type type = new TypeToken<WorkPlanInfo>() {
        }.getType();
        // The reply is parsed into the field before the request code is checked, so any text reply
        // this activity receives replaces result.
        result = gson.fromJson(response, type);
        if (requestCode == GET_CHECK_WORK_INFO_CODE) {
            // Code 1 renders the data. Code -3 broadcasts ACTION_LINKLIST with tab "close" and
            // closes the screen. Any other code only toasts resultMsg, leaving ll_main hidden.
            if (result.getResultCode() == 1) {
                setInfo();
            } else if (-3 == result.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        }
    }

    public void setInfo() {
        ll_main.setVisibility(View.VISIBLE);
        // equipment and typeId set here are what onClick and the adapter later read.
        equipment = result.getResultEntity();
        typeId = equipment.getTypeId();
        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        // Name and code are joined with no separator.
        $TextView(R.id.tv_name_id).setText(equipment.getObName() + equipment.getObCode());
        String status = "";
        // Status codes "1" to "5" map to labels. Any other value leaves status empty, so the label
        // shows only its prefix.
        if ("1".equals(equipment.getStatus())) {
            status = "正常";
        } else if ("2".equals(equipment.getStatus())) {
            status = "异常";
        } else if ("3".equals(equipment.getStatus())) {
            status = "停机";
        } else if ("4".equals(equipment.getStatus())) {
            status = "报废";
        } else if ("5".equals(equipment.getStatus())) {
            status = "撤管";
        }
        // Status "3" makes the toggle offer start; every other status offers stop. onClick makes
        // the same test to choose START or STOP.
        if ("3".equals(equipment.getStatus())) {
            iv_open_close.setImageResource(R.drawable.icon_button_oppen);
            tv_open_close.setText("开机");
        } else {
            iv_open_close.setImageResource(R.drawable.icon_button_stop);
            tv_open_close.setText("停机");
        }
        // Status "4" hides the other-plan and plan-list sections, and nothing in this class shows
        // them again.
        if ("4".equals(equipment.getStatus())) {
            $LinearLayout(R.id.ll_other_plan).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_plan_list).setVisibility(View.GONE);
        }
        $TextView(R.id.tv_status).setText("设备状态：" + status);
        $TextView(R.id.tv_lco).setText("设备位置：" + equipment.getObPosition());
        $TextView(R.id.tv_power).setText("设备功率：" + equipment.getObPower());
        $TextView(R.id.tv_model).setText("安装型号：" + equipment.getObModel());
        $TextView(R.id.tv_install_time).setText("投入使用时间：" + equipment.getObUseDate());
        $TextView(R.id.tv_factory).setText("制造厂家：" + equipment.getObFactory());
        $TextView(R.id.tv_check_person).setText("上次作业人：" + equipment.getCheckUser());
        $TextView(R.id.tv_check_time).setText("上次作业时间：" + equipment.getCheckTime());
        // Must be assigned before the adapter is bound, since getCount and getItem read this list
        // directly.
        resultList = result.getResultList();
        QuipmentAdapter quipmentAdapter = new QuipmentAdapter();
        lv_plan.setAdapter(quipmentAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every entry screen is started with request code 22, which is not checked here. Any
        // RESULT_OK is forwarded with setResult and closes this screen, so the caller sees it too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry branch starts CheckInfoEntryActivity with a taskType string, obId and typeId
        // under request code 22. The two history screens are started without expecting a result.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                Intent intent2 = new Intent(CheckeEquipmentInfoActivity.this, CheckHistoryListActivity.class);
                intent2.putExtra("obId", equipment.getObId());
                startActivity(intent2);
                break;
            case R.id.ll_repair:
                Intent intent = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                intent.putExtra("taskType", "REPAIR");
                intent.putExtra("obId", equipment.getObId());
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, 22);
                break;
            case R.id.ll_boot:
                Intent intent4 = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                if ("3".equals(equipment.getStatus())) {//是停机
                    intent4.putExtra("taskType", "START");
                } else {
                    intent4.putExtra("taskType", "STOP");
                }
                intent4.putExtra("typeId", typeId);
                intent4.putExtra("obId", equipment.getObId());
                startActivityForResult(intent4, 22);
                break;
            case R.id.ll_scrap:
                Intent intent5 = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                intent5.putExtra("taskType", "SCRAP");
                intent5.putExtra("obId", equipment.getObId());
                intent5.putExtra("typeId", typeId);
                startActivityForResult(intent5, 22);
                break;
            case R.id.ll_remove:
                Intent intent6 = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                intent6.putExtra("taskType", "REVOKE");
                intent6.putExtra("obId", equipment.getObId());
                intent6.putExtra("typeId", typeId);
                startActivityForResult(intent6, 22);
                break;
            case R.id.ll_daxiu:
                Intent intent7 = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                intent7.putExtra("taskType", "LGSMT");
                intent7.putExtra("obId", equipment.getObId());
                intent7.putExtra("typeId", typeId);
                startActivityForResult(intent7, 22);
                break;
            case R.id.ll_zhongxiu:
                Intent intent8 = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                intent8.putExtra("taskType", "IMDMT");
                intent8.putExtra("obId", equipment.getObId());
                intent8.putExtra("typeId", typeId);
                startActivityForResult(intent8, 22);
                break;
            case R.id.ll_check_process:
                Intent intent3 = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                intent3.putExtra("taskType", "INSPECT");
                intent3.putExtra("obId", equipment.getObId());
                intent3.putExtra("typeId", typeId);
                startActivityForResult(intent3, 22);
                break;
            case R.id.tv_plan_hist:
                Intent intent9 = new Intent(CheckeEquipmentInfoActivity.this, CheckPlanHistActivity.class);
                intent9.putExtra("obId", equipment.getObId());
                startActivity(intent9);
                break;
        }
    }

    /**
     * Binds resultList rows. Each row shows the plan's date range and rate, a type icon, a
     * due-soon marker and the next execution time, and handles its own click.
     */
    class QuipmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public WorkPlanInfo.PlanItem getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, since plan items carry no numeric id here.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
            // row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckeEquipmentInfoActivity.this, R.layout.item_equipment_plan, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                holder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
                holder.tv_last_check = (TextView) convertView.findViewById(R.id.tv_last_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WorkPlanInfo.PlanItem plan = getItem(position);
            // Only "CHECK" and "KEEP" set an icon.
            if ("CHECK".equals(plan.getPlanType())) {
                holder.iv_type.setImageResource(R.drawable.icon_check);
            } else if ("KEEP".equals(plan.getPlanType())) {
                holder.iv_type.setImageResource(R.drawable.icon_keep);
            }
            // Dates are split on "-" as year-month-day, so indexes 1 and 2 give month and day. For
            // example, dates ending "03-01" and "03-31" with rate R give "03-01至03-31  R".
            String[] split = plan.getPlanBDate().split("-");
            String[] split2 = plan.getPlanEDate().split("-");
            holder.tv_name.setText(split[1] + "-" + split[2] + "至" + split2[1] + "-" + split2[2] + "  " + plan.getPlanRate());
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String curTime = dateFormat.format(date);
            // Defaults to 2 so that, if parsing fails, the day <= 1 test below is false and
            // tv_pass stays hidden.
            int day = 2;
            try {
                day = DateTimeHelper.daysBetween(curTime, plan.getPlanEDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // tv_pass shows when daysBetween(today, end date) returns 1 or less. For example, 1, 0
            // or a negative value shows it, and 2 hides it.
            if (day <= 1) {
                holder.tv_pass.setVisibility(View.VISIBLE);
            } else {
                holder.tv_pass.setVisibility(View.GONE);
            }
            // A next execution time in "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd HH:mm" along with
            // the remaining count. An empty value hides the line.
            if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
                Date nextCheckDate = DateTimeHelper.formatString(plan.getNextExecuteTime(), "yyyy-MM-dd HH:mm:ss");
                String nextCheckTime = DateTimeHelper.formatDate(nextCheckDate, "MM-dd HH:mm");
                holder.tv_last_check.setText("下次检查" + nextCheckTime + "  剩余" + plan.getLeftCount() + "次");
                holder.tv_last_check.setVisibility(View.VISIBLE);
            } else {
                holder.tv_last_check.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so that it captures this row's plan, not the
            // plan of a recycled row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that has a next execution time only shows a toast. A row without one
                    // opens the entry screen with instanceId instead of a taskType.
                    if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
                        Toast.makeText(CheckeEquipmentInfoActivity.this, "下次检查为" + plan.getNextExecuteTime(), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(CheckeEquipmentInfoActivity.this, CheckInfoEntryActivity.class);
                        intent.putExtra("instanceId", plan.getInstanceId());
                        intent.putExtra("obId", equipment.getObId());
                        intent.putExtra("typeId", result.getResultEntity().getTypeId());
                        startActivityForResult(intent, 22);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches one row's views; it is stored as the row view's tag.
         */
        class ViewHolder {
            private TextView tv_name;
            private ImageView iv_type;
            private TextView tv_pass;
            private TextView tv_last_check;
        }
    }
}
