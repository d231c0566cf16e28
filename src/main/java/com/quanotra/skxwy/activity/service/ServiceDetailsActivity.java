/*
 * Shows one service request and lets staff act on it. The screen reads serviceId and orderId from
 * the launching Intent and posts them with the cached user's token to the server. When the result
 * code is 1, onTextSuccess fills the status, customer, fee, address, image grid, follow-up
 * timeline and parts list from the parsed ServiceDetails. The bottom button opens a popup of
 * actions, each launching a sub-activity; onActivityResult then either reloads the details
 * (request code 11111) or closes this screen with RESULT_OK. baseInfo, addressInfo, serviceDetails
 * and mProcessInfos are assigned only by a successful load, and the click handlers and both
 * adapters read them afterwards.
 */
package com.quanotra.skxwy.activity.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.ImageShowActivity;
import com.quanotra.skxwy.adapter.PublicImageListAdapter;
import com.quanotra.skxwy.entity.AddressInfo;
import com.quanotra.skxwy.entity.PartsList;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.ServiceBaseInfo;
import com.quanotra.skxwy.entity.ServiceDetails;
import com.quanotra.skxwy.entity.ServiceProcessInfos;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务详情
 */
public class ServiceDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code given to TextHandler; onTextSuccess acts only on replies carrying this code.
     */
    private static final int GET_SERVICE_DETAILS_CODE = 1;
    private static final int HANGE_UP_SERVICE_CODE = GET_SERVICE_DETAILS_CODE + 1;

    private GridView gv_image_list;
    private LinearLayout ll_out_side_service;

    private TextView tv_staff_name, tv_telephone, tv_building, tv_time,tv_book_time;

    private ImageView iv_feeback_dot;//服务反馈的红点
    private Button btn_finish;
    private PopupWindow popupWindow;
    /**
     * Whole parsed response from the last successful load; the dispatch actions read repairKind
     * from it.
     */
    private ServiceDetails serviceDetails;
    /**
     * Base section of the response; the button, popup and permission logic all branch on its
     * state, status and item fields.
     */
    private ServiceBaseInfo baseInfo;
    /**
     * Address block, used only for items whose srItemId is "SrOutRegion"; the call with request
     * code 101 dials its mobile.
     */
    private AddressInfo addressInfo;
    /**
     * Timeline rows shown by FollowAdapter; onTextSuccess may append a placeholder entry named
     * "添加派工" to it.
     */
    private List<ServiceProcessInfos> mProcessInfos;
    private LinearLayout ll_service_parts;
    private ListView lv_follow, lv_parts;
    /**
     * Read by the follow-row click listener: the add-dispatch row opens dispatching only when this
     * is not "finish".
     */
    private String typeTab;
    private String type = "1";
    /**
     * serviceId starts from the Intent extra and is replaced by the server's servId after each
     * load; telephone is forwarded to the feedback screen.
     */
    private String serviceId, telephone = "", serviceStatus,orderId;
    /**
     * Replaced by the server's parts list, which may be null; onTextSuccess checks for null or
     * empty before attaching PartsAdapter.
     */
    private List<PartsList> partsLists = new ArrayList<>();
    private TextView tv_address_name,tv_address_phone,tv_address;

    /**
     * Receivable fee from the loaded FeeInfos; it is passed as "initFee" to the remark and finish
     * screens only when non-empty.
     */
    private String initAmout;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_custom_service_details);
        initView();
    }

    /**
     * Reads the extras and binds the views before calling getServiceDetails, because the reply
     * handler writes into these fields.
     */
    private void initView() {
        serviceId = getIntent().getStringExtra("serviceId");
        orderId = getIntent().getStringExtra("orderId");
        tv_book_time = $TextView(R.id.tv_book_time);

        // The main content stays hidden until a reply with result code 1 arrives, so a failed load
        // leaves only the title bar.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.id_title_center)).setText("服务详情");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        // A tap on the title's left area reaches onClick, which finishes the activity.
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        tv_staff_name = (TextView) findViewById(R.id.tv_staff_name);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_building = (TextView) findViewById(R.id.tv_building);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_feeback_dot = $ImageView(R.id.iv_feeback_dot);

        btn_finish = $Button(R.id.btn_finish);
        // Hidden by default; onTextSuccess decides whether the button is shown and what it says.
        btn_finish.setVisibility(View.GONE);

        lv_follow = $ListView(R.id.lv_follow);

        ll_service_parts = $LinearLayout(R.id.ll_service_parts);
        lv_parts = $ListView(R.id.lv_parts);

        //图片展示
        gv_image_list = (GridView) findViewById(R.id.gv_image_list);

        ll_out_side_service=$LinearLayout(R.id.ll_out_side_service);
        tv_address_name=$TextView(R.id.tv_address_name);
        tv_address_phone=$TextView(R.id.tv_address_phone);
        tv_address=$TextView(R.id.tv_address);

        // Starts the first load; later loads come from onActivityResult.
        getServiceDetails();
    }

    /**
     * Shows a progress dialog and adds tokenId to the base request params. It then puts servId and
     * orderId into a JSON object sent as simpleArgs and posts the request. The reply returns
     * through onTextSuccess or onTextFailure with GET_SERVICE_DETAILS_CODE, and both of those
     * dismiss the dialog.
     */
    private void getServiceDetails() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // APPCache.user is dereferenced here, so a logged-in user must be cached before this
        // screen loads.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // Uses the current serviceId, which after the first load is the servId the server
        // returned.
        jsonParam.put("servId", serviceId);
        jsonParam.put("orderId", orderId);
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.property-service.example/rest/wy/sr/getSrInfoV2", params, new TextHandler(GET_SERVICE_DETAILS_CODE, ServiceDetailsActivity.this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String result) {
        super.onTextSuccess(requestCode, headers, result);
        dismissProgressDialog();
        // The body is parsed before the request code is checked; the anonymous TypeToken keeps the
        // generic ResultList<ServiceDetails> type for Gson.
        ResultList<ServiceDetails> resultList = new Gson().fromJson(result, new TypeToken<ResultList<ServiceDetails>>() {
        }.getType());
        if (requestCode == GET_SERVICE_DETAILS_CODE) {
            // Result code 1 fills the screen, -3 closes it, and any other code only shows the
            // server's message.
            if (resultList.getResultCode() == 1) {
                $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);

                serviceDetails = resultList.getResultEntity();
                baseInfo = serviceDetails.getBaseInfo();
                addressInfo = serviceDetails.getAddressInfo();
                partsLists = serviceDetails.getPartsList();

                // The rebuttal label is made visible when isRebuted is "1" and is never hidden in
                // this method.
                if ("1".equals(baseInfo.getIsRebuted())) {
                    $TextView(R.id.tv_if_open).setVisibility(View.VISIBLE);
                }

                $TextView(R.id.tv_status).setText(baseInfo.getStatus_trans());

                // Overwrites the Intent's serviceId with the server's servId; every later extra
                // built from serviceId uses this value.
                serviceId = baseInfo.getServId();
                //预计到场时间
                if(!TextUtils.isEmpty(baseInfo.getOrderBookingTime())){
                    tv_book_time.setVisibility(View.VISIBLE);
                    tv_book_time.setText("预计到场时间  "+baseInfo.getOrderBookingTime());
                }else {
                    tv_book_time.setVisibility(View.GONE);
                }

                // srState picks the branch. "finish" keeps the button hidden and leaves the
                // feedback row alone. Any other state shows the feedback row, and the button's
                // visibility then depends on status and srState.
                String srState = baseInfo.getSrState();
                serviceStatus = baseInfo.getStatus();
                if ("finish".equals(srState)) {
                    if ("24".equals(serviceStatus) && ("0".equals(baseInfo.getIsReturnvisit()) || "2".equals(baseInfo.getIsReturnvisit()))) {
                        btn_finish.setText("回访");
                        btn_finish.setOnClickListener(this);
                        btn_finish.setVisibility(View.GONE);
                    } else {
                        btn_finish.setVisibility(View.GONE);
                    }
                } else {
                    // The feedback row becomes visible and clickable only for requests that are
                    // not in the "finish" state.
                    $RelativeLayout(R.id.rl_feedback).setVisibility(View.VISIBLE);
                    $RelativeLayout(R.id.rl_feedback).setOnClickListener(this);
                    //结束状态不显示按钮
                    if ("15".equals(serviceStatus) || "25".equals(serviceStatus)) {
                        btn_finish.setVisibility(View.GONE);
                    } else {
                        // For other statuses the listener is always attached, but the button
                        // becomes visible only for "inProcess" or "stayProcess". Both show "去处理",
                        // so another srState leaves the button GONE.
                        btn_finish.setOnClickListener(this);
                        if ("inProcess".equals(srState)) {
                            btn_finish.setVisibility(View.VISIBLE);
                            btn_finish.setText("去处理");
                        } else if ("stayProcess".equals(srState)) {
                            btn_finish.setVisibility(View.VISIBLE);
                            btn_finish.setText("去处理");
                        }
                    }
                }

                tv_staff_name.setText(baseInfo.getCustName());
                tv_telephone.setText(baseInfo.getCustMobile());
                // A tap does not dial directly; it asks for CALL_PHONE with request code 100, and
                // onRequestPermissionsResult places the call to the customer mobile.
                tv_telephone.setOnClickListener(view -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100));
                tv_building.setText(baseInfo.getAssetName());
                tv_time.setText(baseInfo.getReqTime());
                // Kept for the feedback screen, which receives it as the "telephone" extra.
                telephone = baseInfo.getCustMobile();

                // This local type shadows the field of the same name. For item "Repair", subitem
                // "Pipe" and order "A1", the text is "【Repair】Pipe | A1"; without a subitem it is
                // "【Repair】A1".
                String type = "";
                if (!TextUtils.isEmpty(baseInfo.getSubitemName())) {//如果服务子项存在
                    type = "【" + baseInfo.getSrItemName() + "】" + baseInfo.getSubitemName() + " | " + baseInfo.getOrderNo();
                } else {
                    type = "【" + baseInfo.getSrItemName() + "】" + baseInfo.getOrderNo();
                }
                $TextView(R.id.tv_type).setText(type);
                // Empty request text or outer info hides the matching line instead of showing a
                // blank one.
                if (!TextUtils.isEmpty(baseInfo.getReqMsg())) {
                    $TextView(R.id.tv_content).setText(baseInfo.getReqMsg());
                } else {
                    $TextView(R.id.tv_content).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(baseInfo.getOuterInfo())) {
                    $TextView(R.id.tv_out_info).setText(baseInfo.getOuterInfo());
                } else {
                    $TextView(R.id.tv_out_info).setVisibility(View.GONE);
                }

                // getFeeInfos() is dereferenced without a check, so the response must carry a fee
                // section.
                initAmout= serviceDetails.getFeeInfos().getInitAmout();

                $TextView(R.id.tv_receivable_fee).setText("￥" + serviceDetails.getFeeInfos().getInitAmout());
                $TextView(R.id.tv_received_fee).setText("￥" + serviceDetails.getFeeInfos().getPayAmount());

                // srItemId is dereferenced and must be non-null. Only "SrOutRegion" fills the
                // address block, whose phone tap uses request code 101; other items hide the
                // block.
                if(baseInfo.getSrItemId().equals("SrOutRegion")){
                    tv_address_name.setText("联系人："+addressInfo.getName()+"-");
                    tv_address_phone.setText(addressInfo.getMobile());
                    tv_address_phone.setOnClickListener(view -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101));
                    tv_address.setText("服务地址："+addressInfo.getAddress());
                }else {
                    ll_out_side_service.setVisibility(View.GONE);
                }

                // The request images are copied into an ArrayList because putStringArrayListExtra
                // needs that type. The click lambda captures this list, so the viewer gets exactly
                // what the grid shows.
                final ArrayList<String> imageList = new ArrayList<>();
                imageList.addAll(serviceDetails.getReqImages());
                gv_image_list.setAdapter(new PublicImageListAdapter(imageList, ServiceDetailsActivity.this, 15));
                // The adapter is set even when there are no images; an empty list only hides the
                // grid.
                if (imageList.size() == 0) {
                    gv_image_list.setVisibility(View.GONE);//无图片时不显示
                }
                gv_image_list.setOnItemClickListener((adapterView, view, i, l) -> {
                    Intent intent = new Intent(ServiceDetailsActivity.this, ImageShowActivity.class);
                    intent.putStringArrayListExtra("imgUrl", imageList);
                    // The tapped index is passed so the image viewer opens at the same picture.
                    intent.putExtra("position", i);
                    startActivity(intent);
                });

                // The server's list is modified in place by the next step.
                mProcessInfos = serviceDetails.getProcessInfos();

                // Unless the state is "finish" or the status is "25", a placeholder named "添加派工"
                // is appended. With three records on an open request the list has four rows, and
                // FollowAdapter draws the last one as the add-dispatch entry.
                if( !"finish".equals(srState)&&!"25".equals(serviceStatus)){
                    mProcessInfos.add(new ServiceProcessInfos("添加派工"));
                }

                $ListView(R.id.lv_follow).setAdapter(new FollowAdapter());

                //服务配件
                if (partsLists == null || partsLists.size() == 0) {
                    ll_service_parts.setVisibility(View.GONE);
                } else {
                    lv_parts.setAdapter(new PartsAdapter());
                }
            } else if (-3 == resultList.getResultCode()) {
                Intent intent2 = new Intent("ACTION_LINKLIST");
                intent2.putExtra("tab", "close");
                sendBroadcast(intent2);
                finish();
            } else {
                showShortToast(resultList.getResultMsg());
            }
        }
    }

    /**
     * A transport failure only dismisses the dialog and shows a toast; the main content stays
     * hidden.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String result, Throwable error) {
        super.onTextFailure(requestCode, headers, result, error);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * Results other than RESULT_OK are ignored. Code 11111 comes from dispatching, on-site
     * problem, pending order, remark and the add-dispatch row, and it reloads the details. Any
     * other OK result, such as 11 from finishing or 102 from change, return, hang-up or return
     * visit, reports RESULT_OK and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 11111) {
            getServiceDetails();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Also receives taps from the popup's views, which register this activity as their listener,
     * so every popup action is handled by id here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_finish:
                // In the "finish" state the button leads only to the return visit. That needs
                // status "24" and isReturnvisit not "1"; a visitKey of "0" shows a no-permission
                // toast instead.
                if ("finish".equals(baseInfo.getSrState())) {
                    //结束状态下点击
                    if ("24".equals(serviceStatus) && !"1".equals(baseInfo.getIsReturnvisit())) {
                        if ("0".equals(baseInfo.getVisitKey())) {
                            showShortToast("您没有回访权限");
                        } else {
                            Intent remarks = new Intent(ServiceDetailsActivity.this, ServiceBackActivity.class);
                            // The return-visit screen gets the serviceId from the original Intent,
                            // not the servId returned by the server.
                            remarks.putExtra("serviceId", getIntent().getStringExtra("serviceId"));
                            startActivityForResult(remarks, 102);
                        }
                    }
                } else {
                    // A new popup is inflated on each tap; passing true makes it focusable so it
                    // takes input before other views.
                    View view1 = LayoutInflater.from(ServiceDetailsActivity.this).inflate(R.layout.popuwindow_service_deal, null);
                    popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    $TextView(view1, R.id.tv_assign).setOnClickListener(this);
                    $TextView(view1, R.id.tv_finish).setOnClickListener(this);
                    $TextView(view1, R.id.tv_cancle).setOnClickListener(this);
                    $TextView(view1, R.id.tv_back).setOnClickListener(this);
                    $TextView(view1, R.id.tv_hang_up).setOnClickListener(this);
                    $TextView(view1, R.id.tv_change).setOnClickListener(this);

                    // Status "14" swaps the hang-up action for the pending-order action; other
                    // statuses show hang-up and hide pending order.
                    if (baseInfo.getStatus().equals("14")) {
                        $TextView(view1, R.id.tv_hang_up).setVisibility(View.GONE);
                        $LinearLayout(view1, R.id.ll_pending_order).setVisibility(View.VISIBLE);
                        $LinearLayout(view1, R.id.ll_pending_order).setOnClickListener(this);
                    } else {
                        $LinearLayout(view1, R.id.ll_pending_order).setVisibility(View.GONE);
                        $TextView(view1, R.id.tv_hang_up).setVisibility(View.VISIBLE);
                    }

                    // The on-site problem entry is wired only for "SrRepair" and "SrComplaint"
                    // items and hidden for all others.
                    if ("SrRepair".equals(baseInfo.getSrItemId()) || "SrComplaint".equals(baseInfo.getSrItemId())) {
                        $LinearLayout(view1, R.id.ll_linearLayout3).setOnClickListener(this);
                    } else {
                        $LinearLayout(view1, R.id.ll_linearLayout3).setVisibility(View.GONE);
                    }

                    $LinearLayout(view1, R.id.ll_linearLayout4).setOnClickListener(this);

                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // Setting a background drawable together with outside-touchable lets a tap
                    // outside the popup dismiss it.
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.showAtLocation($RelativeLayout(R.id.rl_main), Gravity.BOTTOM, 0, 0);
                    // The window is dimmed to 0.7 alpha while the popup is open; the dismiss
                    // listener below sets it back to 1, so each action dismisses the popup to undo
                    // the dim.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);

                    popupWindow.setOnDismissListener(() -> {
                        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                        lp1.alpha = 1f;
                        getWindow().setAttributes(lp1);
                    });
                }

                break;

            case R.id.id_title_left:
                finish();
                break;

            case R.id.rl_feedback: //服务反馈消息
                Intent feedIntent = new Intent(ServiceDetailsActivity.this, ServiceExchangeActivity.class);
                feedIntent.putExtra("serviceId", serviceId);
                feedIntent.putExtra("telephone", telephone);
                startActivity(feedIntent);
                break;

            // Each popup action below launches its screen and then dismisses the popup; the null
            // check covers a tap that arrives when no popup has been built.
            case R.id.ll_linearLayout3://上门问题
                Intent fixtask = new Intent(ServiceDetailsActivity.this, ToHomeProblemActivity.class);
                fixtask.putExtra("serviceId", serviceId);
                startActivityForResult(fixtask, 11111);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_pending_order://挂单
                Intent intentps = new Intent(ServiceDetailsActivity.this, ServicePendingOrderActivity.class);
                intentps.putExtra("serviceId", serviceId);
                startActivityForResult(intentps, 11111);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_linearLayout4://记录备注
                Intent record = new Intent(ServiceDetailsActivity.this, ServiceRemarkActivity.class);

                // initFee is added only when the loaded receivable amount is non-empty; the
                // receiving screen then gets no extra at all.
                if(!TextUtils.isEmpty(initAmout))
                    record.putExtra("initFee", initAmout.toString());

                record.putExtra("serviceId", serviceId);
                record.putExtra("orderId", orderId);
                record.putExtra("type", "service");
                startActivityForResult(record, 11111);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.tv_assign://派单
                Intent assign = new Intent(ServiceDetailsActivity.this, ServiceDispatchingActivity.class);
                assign.putExtra("serviceId", serviceId);
                // repairKind comes from the loaded details, so this action needs a completed load.
                assign.putExtra("repairKind", serviceDetails.getBaseInfo().getRepairKind());
                startActivityForResult(assign, 11111);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_finish://完结
                Intent finish = new Intent(ServiceDetailsActivity.this, ServiceFinishActivity.class);

                if(!TextUtils.isEmpty(initAmout))
                    finish.putExtra("initFee", initAmout.toString());

                finish.putExtra("serviceId", serviceId);
                // Request code 11 means an OK result closes this screen instead of reloading it.
                startActivityForResult(finish, 11);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_cancle://取消
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Change, return and hang-up all open ServiceChangeActivity, told apart by the "type"
            // extra. Change also sends the xqId and srItemId. All three use code 102, so an OK
            // result closes this screen.
            case R.id.tv_change://变更
                Intent change = new Intent(ServiceDetailsActivity.this, ServiceChangeActivity.class);
                change.putExtra("type", "change");
                change.putExtra("serviceId", serviceId);
                change.putExtra("xqId",baseInfo.getXqId());
                change.putExtra("serviceType",baseInfo.getSrItemId());
                startActivityForResult(change, 102);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_back://退回
                Intent back = new Intent(ServiceDetailsActivity.this, ServiceChangeActivity.class);
                back.putExtra("type", "back");
                back.putExtra("serviceId", serviceId);
                startActivityForResult(back, 102);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                break;
            case R.id.tv_hang_up://挂起
                Intent hangup = new Intent(ServiceDetailsActivity.this, ServiceChangeActivity.class);
                hangup.putExtra("type", "hang_up");
                hangup.putExtra("serviceId", serviceId);
                startActivityForResult(hangup, 102);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                break;
        }
    }

    /**
     * Only the first grant result is checked, which matches the single CALL_PHONE request. Code
     * 100 dials the customer mobile and code 101 dials the address contact; ACTION_CALL places the
     * call without a confirmation screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 未授予拨号权限时不拨打
        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == 100) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + baseInfo.getCustMobile())));
        }else if(requestCode == 101){
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + addressInfo.getMobile())));
        }
    }

    /**
     * 跟进
     */
    class ViewHolder {
        /**
         * Row views are looked up once per inflated row and stored as the row's tag, so recycled
         * rows skip findViewById.
         */
        private ImageView iv_staff_head, iv_service_del, iv_service_pass, iv_service_edit;
        private TextView tv_time, tv_remark, tv_staff_name, tv_do, tv_add_deal_person;
        private View view1, view2;
        private GridView gv_image_list;
        private LinearLayout ll_follow_item;

    }

    /**
     * Draws mProcessInfos as a timeline. The count includes any appended add-dispatch placeholder,
     * and every visibility is set on each call because ListView reuses rows.
     */
    public class FollowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mProcessInfos.size();
        }

        @Override
        public ServiceProcessInfos getItem(int i) {
            return mProcessInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means no recycled row is available; otherwise the holder comes back from
            // the tag set at inflation.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(ServiceDetailsActivity.this, R.layout.item_service_follow, null);
                viewHolder.iv_staff_head = (ImageView) view.findViewById(R.id.iv_staff_head);
                viewHolder.view1 = view.findViewById(R.id.view1);
                viewHolder.tv_staff_name = (TextView) view.findViewById(R.id.tv_staff_name);
                viewHolder.tv_do = (TextView) view.findViewById(R.id.tv_do);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
                viewHolder.iv_service_del = (ImageView) view.findViewById(R.id.iv_service_del);
                viewHolder.iv_service_pass = (ImageView) view.findViewById(R.id.iv_service_pass);
                viewHolder.iv_service_edit = (ImageView) view.findViewById(R.id.iv_service_edit);
                viewHolder.tv_add_deal_person = (TextView) view.findViewById(R.id.tv_add_deal_person);
                viewHolder.gv_image_list = (GridView) view.findViewById(R.id.gv_image_list);
                viewHolder.ll_follow_item = (LinearLayout) view.findViewById(R.id.ll_follow_item);
                viewHolder.view2 = view.findViewById(R.id.view2);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ServiceProcessInfos processInfos = getItem(i);
            if (i == 0) {//第一条去掉上面的线条
                viewHolder.view2.setVisibility(View.GONE);
            } else {
                viewHolder.view2.setVisibility(View.VISIBLE);
            }
            // A row counts as the add-dispatch entry only when it has the placeholder name and is
            // the last row, so a real record with that name elsewhere renders normally. That entry
            // hides the record body and shows the add label with a fixed icon.
            if ("添加派工".equals(processInfos.getUserName()) && i == mProcessInfos.size() - 1) {//派工item
                viewHolder.view1.setVisibility(View.GONE);
                viewHolder.tv_add_deal_person.setVisibility(View.VISIBLE);
                viewHolder.ll_follow_item.setVisibility(View.GONE);
                viewHolder.iv_service_del.setVisibility(View.GONE);
                viewHolder.iv_service_pass.setVisibility(View.GONE);
                viewHolder.iv_staff_head.setImageResource(R.drawable.icon_add_deal_person);
            } else {

                // The avatar URL is loaded through the ImageLoader singleton into the recycled
                // ImageView.
                ImageLoader.getInstance().displayImage(processInfos.getMsgUserIcon(),viewHolder.iv_staff_head);
                viewHolder.ll_follow_item.setVisibility(View.VISIBLE);
                viewHolder.view1.setVisibility(View.VISIBLE);
                viewHolder.tv_add_deal_person.setVisibility(View.GONE);
                viewHolder.tv_staff_name.setText(processInfos.getUserName());
                viewHolder.tv_time.setText(processInfos.getMsgTime());
                viewHolder.tv_remark.setText(processInfos.getMsgInfo());

                //gridview加载图片
                final ArrayList<String> imageList = new ArrayList<>();
                imageList.addAll(processInfos.getImages());

                if (i == mProcessInfos.size() - 1) {//最后一个item不显示线条
                    viewHolder.view1.setVisibility(View.GONE);
                } else {
                    viewHolder.view1.setVisibility(View.VISIBLE);
                }

                // Each record row gets its own image adapter, built again every time the row is
                // bound.
                viewHolder.gv_image_list.setAdapter(new PublicImageListAdapter(imageList, ServiceDetailsActivity.this, 40));
                viewHolder.gv_image_list.setOnItemClickListener((adapterView, view1, postion, l) -> {
                    Intent intent = new Intent(ServiceDetailsActivity.this, ImageShowActivity.class);
                    intent.putStringArrayListExtra("imgUrl", imageList);
                    intent.putExtra("position", postion);
                    startActivity(intent);
                });
            }
            // Every row gets a click listener, but it acts only for a row carrying the placeholder
            // name, opening dispatching with code 11111 so an OK result reloads the screen.
            view.setOnClickListener(view1 -> {
                if (!"finish".equals(typeTab)) {
                    if ("添加派工".equals(processInfos.getUserName())) {//派工item
                        Intent assign = new Intent(ServiceDetailsActivity.this, ServiceDispatchingActivity.class);
                        assign.putExtra("serviceId", serviceId);
                        assign.putExtra("repairKind", serviceDetails.getBaseInfo().getRepairKind());
                        startActivityForResult(assign, 11111);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Holder for parts rows, stored as the row tag like the timeline holder.
     */
    class ViewHolders {
        private TextView tv_accessory_name, tv_accessory_amount, tv_accessory_type;
    }

    /**
     * 配件
     */
    public class PartsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return partsLists.size();
        }

        @Override
        public PartsList getItem(int i) {
            return partsLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolders viewHolder;
            if (view == null) {
                viewHolder = new ViewHolders();
                view = View.inflate(ServiceDetailsActivity.this, R.layout.item_parts, null);
                viewHolder.tv_accessory_amount = (TextView) view.findViewById(R.id.tv_accessory_amount);
                viewHolder.tv_accessory_type = (TextView) view.findViewById(R.id.tv_accessory_type);
                viewHolder.tv_accessory_name = (TextView) view.findViewById(R.id.tv_accessory_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolders) view.getTag();
            }
            PartsList partsList = getItem(i);
            viewHolder.tv_accessory_name.setText(partsList.getPartsName());
            // The type line is made visible on each call because a recycled row may have been left
            // INVISIBLE by the empty case below.
            viewHolder.tv_accessory_type.setVisibility(View.VISIBLE);
            //规格型号

            if (TextUtils.isEmpty(partsList.getBrandName()) && !TextUtils.isEmpty(partsList.getModel())) {
                viewHolder.tv_accessory_type.setText(partsList.getModel());
            } else if (!TextUtils.isEmpty(partsList.getBrandName()) && TextUtils.isEmpty(partsList.getModel())) {
                viewHolder.tv_accessory_type.setText(partsList.getBrandName());
            } else if (TextUtils.isEmpty(partsList.getBrandName()) && TextUtils.isEmpty(partsList.getModel())) {
                viewHolder.tv_accessory_type.setText(" ");
                viewHolder.tv_accessory_type.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_accessory_type.setText(partsList.getBrandName() + "|" + partsList.getModel());
            }

            //金额
            if (partsList.getReferPrice() - 0 == 0 && partsList.getReferPrice() - 0 == 0 && partsList.getReferPrice() - 0 == 0) {
                // A zero reference price hides the amount; any other price is shown with "元"
                // appended.
                viewHolder.tv_accessory_amount.setVisibility(View.GONE);
            } else {
                viewHolder.tv_accessory_amount.setVisibility(View.VISIBLE);
                viewHolder.tv_accessory_amount.setText(partsList.getReferPrice() + "元");
            }

            return view;
        }
    }

}
