/*
 * Shows one inspection record loaded from the server and lets an eligible user go on to an
 * acceptance screen. On creation the activity hides the main panel and the action button, reads
 * the "status", "type" and "detailId" extras, shows a progress dialog and posts a request to one
 * of two endpoints chosen by "type". The reply comes back through onTextSuccess or onTextFailure
 * under a shared request code. A successful reply fills the text fields, a photo grid and a list
 * of rectification records drawn by ReformAdapter, and keeps the person behind the last record.
 * The button opens QualityAcceptanceCheckActivity for a result, and an OK result closes this
 * screen with OK as well.
 */
package com.quanotra.skxwy.activity.quality;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.adapter.PublicGridImageAdapter;
import com.quanotra.skxwy.adapter.PublicImageListAdapter;
import com.quanotra.skxwy.entity.QualityDetails;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.DensityUtils;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

//质检详情
public class QualityDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code given to TextHandler for both endpoints; onTextSuccess only parses replies
     * carrying it, so another request here would need a different code.
     */
    private static final int QUALITY_CHECK_DETAILS_CODE = 0x01;
    private LinearLayout ll_main;
    /**
     * The "status" extra from the launching intent, read once in initView; only its value "2" lets
     * the acceptance button appear. It is separate from the zgStatus field in the reply.
     */
    private String mStatus;
    private Button btn_to_input;
    private GridView img_grid;
    private LinearLayout ll_img;
    private ListView lv_up_list;
    /**
     * Built from the last entry of problemList after a successful load; it stays null when that
     * list is null or empty, and then the acceptance screen gets no "reformStaff" extra.
     */
    private Staff lastReformStaff;
    /**
     * Rows for ReformAdapter; assigned only inside a successful reply, so until then the adapter
     * reports zero rows.
     */
    private List<QualityDetails.QualityProblem> problemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_details);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("详情");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);


        ll_img = $LinearLayout(R.id.ll_img);
        lv_up_list = $ListView(R.id.lv_up_list);
        ll_main = $LinearLayout(R.id.ll_main);
        img_grid = (GridView) findViewById(R.id.img_grid);
        btn_to_input = $Button(R.id.btn_to_input);
        btn_to_input.setOnClickListener(this);

        // Panel and button start hidden so nothing half-filled shows before the reply;
        // onTextSuccess reveals the panel and, when allowed, the button.
        ll_main.setVisibility(View.GONE);
        btn_to_input.setVisibility(View.GONE);

        // Read before initData because onTextSuccess compares it when deciding whether the button
        // shows.
        mStatus = getIntent().getStringExtra("status");
        initData();
    }

    private void initData() {
        // The dialog is dismissed in both onTextSuccess and onTextFailure, so the request has to
        // end in one of those callbacks.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        // detailId is nested inside the simpleArgs JSON, while tokenId sits at the top level of
        // the parameters.
        simpleArgs.put("detailId", getIntent().getStringExtra("detailId"));

        params.put("simpleArgs", simpleArgs);
        L.e("params", params + "");
        // A "type" of "quality" picks the check endpoint; any other value picks the second one.
        // The same test is repeated in onTextSuccess for the button rule.
        boolean equals = getIntent().getStringExtra("type").equals("quality");
        if (equals) {
            HttpClientUtils.newClient().post("https://app.example/rest/qa/check/getDetail", params, new TextHandler(QUALITY_CHECK_DETAILS_CODE, this));
        } else {
            HttpClientUtils.newClient().post("https://app.example/rest/xj/getDetail", params, new TextHandler(QUALITY_CHECK_DETAILS_CODE, this));
        }

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String text) {
        super.onTextSuccess(requestCode, headers, text);
        dismissProgressDialog();
        if (requestCode == QUALITY_CHECK_DETAILS_CODE) {
            Gson gson = new Gson();
            // The panel becomes visible before the result code is checked, so an error reply still
            // shows the panel with its layout defaults.
            ll_main.setVisibility(View.VISIBLE);
            final ResultList<QualityDetails> details = gson.fromJson(text, new TypeToken<ResultList<QualityDetails>>() {
            }.getType());
            if (1 == details.getResultCode()) {
                QualityDetails entity = details.getResultEntity();
                $TextView(R.id.tv_content).setText(entity.getItemName());
                TextView tv_status = $TextView(R.id.tv_status);
                String status = entity.getZgStatus();
                // Maps zgStatus codes "0" to "5" to a label and colour; for example "2" gives an
                // orange 待验收. Any other value, including null, is shown as it is with the colour
                // left from the layout.
                if ("0".equals(status)) {
                    tv_status.setTextColor(Color.parseColor("#999999"));
                    status = "无需整改";
                } else if ("1".equals(status)) {
                    tv_status.setTextColor(Color.parseColor("#38adff"));
                    status = "未整改";
                } else if ("2".equals(status)) {
                    tv_status.setTextColor(Color.parseColor("#f9a678"));
                    status = "待验收";
                } else if ("3".equals(status)) {
                    tv_status.setTextColor(Color.parseColor("#999999"));
                    status = "验收通过";
                } else if ("4".equals(status)) {
                    tv_status.setTextColor(Color.parseColor("#f9a678"));
                    status = "验收不通过 ";
                } else if ("5".equals(status)) {
                    tv_status.setTextColor(Color.parseColor("#38adff"));
                    status = "撤销";
                }
                tv_status.setText(status);
                $TextView(R.id.tv_respon_person).setText(entity.getCheckUser());
                $TextView(R.id.tv_rectification_person).setText(entity.getStaffName());
                $TextView(R.id.tv_time).setText(entity.getCheckDate());
                // For "quality" the button appears whenever mStatus is "2"; for other types the
                // "responsPerson" extra must also equal the signed-in user's staff id.
                boolean equals = getIntent().getStringExtra("type").equals("quality");
                if (equals) {
                    if ("2".equals(mStatus)) {
                        btn_to_input.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (getIntent().getStringExtra("responsPerson").equals(APPCache.user.getStaffId())) {
                        if ("2".equals(mStatus)) {
                            btn_to_input.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The score line is hidden when lostScore is null or empty, rather than showing a
                // blank value.
                if (!TextUtils.isEmpty(entity.getLostScore())) {
                    $TextView(R.id.tv_score).setText("此项扣分   " + entity.getLostScore() + "分");
                } else {
                    $TextView(R.id.tv_score).setVisibility(View.GONE);
                }

                String ifProblem = "无";
                // Only "1" counts as having a problem and keeps the rectification block; any other
                // value, null included, shows 无 and hides ll_zg_content.
                if ("1".equals(entity.getIfProblem())) {
                    ifProblem = "有";
                } else {
                    $LinearLayout(R.id.ll_zg_content).setVisibility(View.GONE);
                }
                $TextView(R.id.tv_problem).setText(ifProblem);
                $TextView(R.id.tv_check_details).setText("检查情况   " + entity.getRemark());
                $TextView(R.id.tv_reform_time).setText("整改截止日期   " + entity.getFinishDate());
                $TextView(R.id.tv_reform_details).setText("整改要求   " + entity.getZgRemark());

                // For "daily" the test-site line stays hidden even when the next block sets its
                // text, because that block only ever hides the view and never makes it visible
                // again.
                if (getIntent().getStringExtra("type").equals("daily")) {
                    $TextView(R.id.tv_test_site).setVisibility(View.GONE);
                }
                if (entity.getTestSite().isEmpty()) {
                    $TextView(R.id.tv_test_site).setVisibility(View.GONE);
                } else {
                    $TextView(R.id.tv_test_site).setText("受检部位   " + entity.getTestSite());
                }
                if (entity.getBusiBelong().isEmpty()) {
                    $TextView(R.id.tv_busi_belong).setVisibility(View.GONE);
                } else {
                    $TextView(R.id.tv_busi_belong).setText("检查业务   " + entity.getBusiBelong());
                }

                //1.获取图片
                final List<String> imgList = entity.getImgList();
                final PublicGridImageAdapter publicImageListAdapte = new PublicGridImageAdapter(this, imgList, 54);
                img_grid.setAdapter(publicImageListAdapte);

                // Tapping a photo opens ImageShowActivity with the whole URL list and the tapped
                // index, so the viewer can page through all photos starting from the chosen one.
                img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(QualityDetailsActivity.this, ImageShowActivity.class);
                        intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) imgList);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });

                //2.获取整改记录
                problemList = entity.getProblemList();
                // The adapter is set even when the list is empty; getCount then returns 0 and only
                // the section title is hidden.
                ReformAdapter adapter = new ReformAdapter();
                lv_up_list.setAdapter(adapter);
                if (problemList == null || problemList.size() == 0) {
                    $TextView(R.id.tv_details_title).setVisibility(View.GONE);
                } else {
                    // The last entry of the list is the one whose user id, icon and checkUser name
                    // become lastReformStaff and are handed to the acceptance screen.
                    QualityDetails.QualityProblem qualityProblem = problemList.get(problemList.size() - 1);
                    lastReformStaff = new Staff();
                    lastReformStaff.setStaffId(qualityProblem.getUserId());
                    lastReformStaff.setIcon(qualityProblem.getUserIcon());
                    lastReformStaff.setStaffName(qualityProblem.getCheckUser());
                }
            } else if (-3 == details.getResultCode()) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
            } else {
                showShortToast(details.getResultMsg());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; since 111 is the only request started for a result
        // here, an OK result from the acceptance screen closes this one and passes OK back to
        // whoever started it.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String text, Throwable throwable) {
        super.onTextFailure(requestCode, headers, text, throwable);
        dismissProgressDialog();
        // The throwable's message is appended to the failure text, so the toast shows the reason
        // the request failed.
        showShortToast("加载失败:" + throwable.getMessage());

    }

    @Override
    public void onClick(View v) {
        // Handles the title bar's back area, which closes the screen, and the acceptance button;
        // other views registered here would do nothing.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_to_input:
                Intent intent = new Intent(this, QualityAcceptanceCheckActivity.class);
                intent.putExtra("detailId", getIntent().getStringExtra("detailId"));
                // The staff object travels as a Serializable in a Bundle and is attached only when
                // a last record exists.
                if (lastReformStaff != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("reformStaff", lastReformStaff);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, 111);
                break;
        }
    }


    /**
     * Reads the activity's problemList field directly on each call, so the rows follow whatever
     * list that field holds when the ListView asks.
     */
    class ReformAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return problemList == null ? 0 : problemList.size();
        }

        @Override
        public QualityDetails.QualityProblem getItem(int position) {
            return problemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder pattern: a row layout is inflated only for a fresh row, its child
            // views are looked up once and cached in the tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QualityDetailsActivity.this, R.layout.item_quality_details_process, null);
                holder.iv_head_person = (ImageView) convertView.findViewById(R.id.iv_head_person);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_details_content = (TextView) convertView.findViewById(R.id.tv_details_content);

                holder.gv_image_list = (GridView) convertView.findViewById(R.id.gv_image_list);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final QualityDetails.QualityProblem item = getItem(position);
            holder.tv_name.setText(item.getCheckUser());
            String status = item.getStatus();
            // Record statuses use their own mapping, unlike the zgStatus one above: here "2" means
            // 撤销, while the header maps "2" to 待验收. Unknown values are shown unchanged.
            if ("1".equals(status)) {
                status = "整改完成";
            } else if ("2".equals(status)) {
                status = "撤销";
            } else if ("3".equals(status)) {
                status = "验收通过";
            } else if ("4".equals(status)){
                status = "验收不通过";
            }else if ("5".equals(status)){
                status = "整改延迟";
            }
            holder.tv_status.setText(status);
            holder.tv_time.setText(item.getCheckDate());
            String iconurl = item.getUserIcon();
            ImageLoader.getInstance().displayImage(iconurl, holder.iv_head_person);
            // Visibility is set in both branches because a recycled row may still carry the
            // visibility left by its previous record.
            if (!TextUtils.isEmpty(item.getRemark())) {
                holder.tv_details_content.setText(item.getRemark());
                holder.tv_details_content.setVisibility(View.VISIBLE);
            } else {
                holder.tv_details_content.setVisibility(View.GONE);
            }

            // Same reason as above: a reused row could otherwise keep showing or hiding the grid
            // from an earlier record.
            if (item.getImgList() == null || item.getImgList().size() == 0) {
                holder.gv_image_list.setVisibility(View.GONE);
            } else {
                holder.gv_image_list.setVisibility(View.VISIBLE);
            }
            // A fresh image adapter is created on each bind with a 26dp size converted to pixels
            // for this screen's density.
            holder.gv_image_list.setAdapter(new PublicImageListAdapter(item.getImgList(), QualityDetailsActivity.this, DensityUtils.dip2px(QualityDetailsActivity.this, 26.0F)));
            // The listener captures this row's item, so a tap opens the viewer on this record's
            // images rather than on those of a recycled row's earlier record.
            holder.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(QualityDetailsActivity.this, ImageShowActivity.class);
                    intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) item.getImgList());
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the child views of one rectification row so getView does not look them up again when a
     * row is reused.
     */
    class ViewHolder {
        private TextView tv_name, tv_status, tv_time, tv_details_content;
        private ImageView iv_head_person;
        private GridView gv_image_list;
    }
}
