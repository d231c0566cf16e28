/*
 * Screen for filing a house-quality problem, run in one of two modes chosen by the "type" intent
 * extra. In "add" mode it records a new problem for a room and loads builders for the local
 * estate. In any other mode it converts an existing service item and loads the people tied to that
 * service. The user picks a problem kind, level, affiliation and optional builder from popups and
 * attaches photos in a grid. On OK, MyThread uploads the photos and hands the stored paths to
 * mHandler, which posts the form on the UI thread. Responses return through onTextSuccess, where
 * the request code selects the branch.
 */
package com.quanotra.skxwy.activity.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.ContractCompany;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 转房屋质量问题
 */

public class ToHomeProblemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Full list from the last GET_COMPANY_LIST_CODE response. It stays null until that response
     * arrives, and changeCompanyList filters it into nowCampanyList.
     */
    private List<ContractCompany> campanyList;
    private TextView tv_company;
    private TextView tv_problem_type;
    private TextView tv_problem_grad;
    private TextView tv_problem_belong;
    private EditText et_content;
    private LinearLayout ll_company;
    private LinearLayout ll_problem_type;
    private LinearLayout ll_problem_grad;
    private LinearLayout ll_problem_belong;
    /**
     * Set only in "add" mode, from the local LitePal table; the "add" request builders read its
     * xqId.
     */
    private AssestChoose mAssest;
    /**
     * "add" selects the new-problem flow; any other value, including null, selects the convert
     * flow in initView, mHandler and the OK checks.
     */
    private String type;
    private GridView gv_imagelist;
    /**
     * Running count of photos attached, raised by camera and gallery results and lowered by
     * long-click removal; onItemClick compares it with uploadMaxCount.
     */
    private int uploadFileCount = 0;
    /**
     * Upper bound checked only in onItemClick: once uploadFileCount reaches 9, tapping the add
     * slot opens the viewer instead of the picker.
     */
    private int uploadMaxCount = 9;
    /**
     * Request code handed to TextHandler for both submit calls; onTextSuccess switches on it to
     * run the submit-result branch.
     */
    private static final int TO_ROOM_PROBLEM_CODE = 1;
    /**
     * Shared by getPersonList and getCompanyList, so both responses are parsed the same way, as
     * ContractCompany lists.
     */
    private static final int GET_COMPANY_LIST_CODE = 2;
    /**
     * Selected ids start empty, so the TextUtils.isEmpty checks in onClick block submission until
     * a popup sets them. problemAffiliation starts null, which isEmpty also treats as unset.
     */
    private String problemKind = "";
    private String problemLevel = "";
    private String problemAffiliation;
    /**
     * The chosen person id, or "" when none is chosen or after the problem kind changes; it is
     * sent as is, because onClick does not require it.
     */
    private String personId = "";
    /**
     * Filled by MyThread with the uploaded image paths. While it is null, the submit methods leave
     * out the imgList parameter.
     */
    private List<String> netPaths;
    /**
     * Subset of campanyList whose problem kind matches problemKind; it feeds the builder popup and
     * is empty while no kind is chosen.
     */
    private List<ContractCompany> nowCampanyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_home_problem);
        initView();
    }

    /**
     * Sets the title, starts the list request for the current mode, binds every click target, and
     * seeds the photo grid with its add slot.
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("转房屋质量问题");
        // 获取上一页面传递的数据
        type = getIntent().getStringExtra("type");
        // The mode decides both the title and which list is fetched. Only "add" reads the asset
        // row, because only the add request needs its xqId.
        if ("add".equals(type)) {
            ((TextView) findViewById(R.id.id_title_center)).setText("新增房屋问题");
            // get(0) requires at least one stored AssestChoose row of type "AppWyHome"; an empty
            // result throws IndexOutOfBoundsException here.
            mAssest = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class).get(0);
            getCompanyList();
        } else
            getPersonList();
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ll_problem_type = $LinearLayout(R.id.ll_problem_type);
        ll_problem_type.setOnClickListener(this);
        tv_problem_type = $TextView(R.id.tv_problem_type);
        ll_problem_grad = $LinearLayout(R.id.ll_problem_grad);
        ll_problem_grad.setOnClickListener(this);
        tv_problem_grad = $TextView(R.id.tv_problem_grad);
        ll_problem_belong = $LinearLayout(R.id.ll_problem_belong);
        tv_problem_belong = $TextView(R.id.tv_problem_belong);
        // 新增房屋问题：问题归属默认业户不能点击
        if ("add".equals(type)) {
            tv_problem_belong.setText("业户");
            tv_problem_belong.setTextColor(getResources().getColor(R.color.black_de));
            // Add mode fixes the affiliation to "CUST" here and hides the arrow, so the
            // affiliation check in onClick passes without a popup.
            problemAffiliation = "CUST";
            $ImageView(R.id.iv_belong_click).setVisibility(View.GONE);
        } else {
            // Only the convert flow gets a click listener, so only there can the affiliation be
            // chosen through the popup.
            ll_problem_belong.setOnClickListener(this);
        }
        ll_company = $LinearLayout(R.id.ll_company);
        ll_company.setOnClickListener(this);
        tv_company = $TextView(R.id.tv_company);
        et_content = $EditText(R.id.et_content);
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // "000000" is the add-slot entry. Every grid path keeps at most one of it, and onItemClick
        // and onItemLongClick test for it by value.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * 获取对应房间的人员列表
     */
    public void getPersonList() {
        // The progress dialog is dismissed in onTextSuccess or onTextFailure, whichever answers
        // this request.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", getIntent().getStringExtra("serviceId"));
        // Posted with GET_COMPANY_LIST_CODE, so the person list lands in campanyList just as the
        // builder list does in add mode.
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/sr/getPersonList", params, new TextHandler(GET_COMPANY_LIST_CODE, this));
    }

    /**
     * 获取承建单位列表
     */
    public void getCompanyList() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        // Reads mAssest, so this runs only in add mode, after initView has loaded the asset row.
        jsonParam.put("xqId", mAssest.getXqId());
        params.put("simpleArgs", jsonParam);
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/rh/busiRh/getBuildList", params, new TextHandler(GET_COMPANY_LIST_CODE, this));
    }

    /**
     * 新增房屋问题
     */

    public void submitAddInfo() {
        // Builds the add-mode form from the intent's rhId and roomId, the asset's xqId, the three
        // popup choices, the selected person id and the trimmed text. It is called only from
        // mHandler after the upload thread finishes.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        //合同id
        jsonParam.put("rhId", getIntent().getStringExtra("rhId"));
        //房间id
        jsonParam.put("roomId", getIntent().getStringExtra("roomId"));
        //项目id
        jsonParam.put("xqId", mAssest.getXqId());
        //问题类型
        jsonParam.put("problemKind", problemKind);
        //问题等级
        jsonParam.put("problemLevel", problemLevel);
        //问题归属
        jsonParam.put("problemAffiliation", problemAffiliation);
        //承建单位id
        jsonParam.put("personName", personId);
        //问题说明
        jsonParam.put("problemContent", et_content.getText().toString().trim());
        params.put("simpleArgs", jsonParam);
        // netPaths is null when MyThread has not set it; in that case no imgList parameter is sent
        // at all.
        if (netPaths != null)
            params.put("imgList", JsonList.toJsonList(netPaths));
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/rh/busiRh/submitNewProblem", params, new TextHandler(TO_ROOM_PROBLEM_CODE, this));
    }


    /**
     * 转房屋质量问题
     */

    public void submitChangeInfo() {
        // Convert-mode counterpart of submitAddInfo: it sends the serviceId extra instead of room
        // data, with the person id under "personId".
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        //服务id
        jsonParam.put("servId", getIntent().getStringExtra("serviceId"));
        //问题类型
        jsonParam.put("problemKind", problemKind);
        //问题等级
        jsonParam.put("problemLevel", problemLevel);
        //问题归属
        jsonParam.put("problemAffiliation", problemAffiliation);
        //承建单位id
        jsonParam.put("personId", personId);
        //问题说明
        jsonParam.put("problemContent", et_content.getText().toString().trim());
        params.put("simpleArgs", jsonParam);
        if (netPaths != null)
            params.put("imgList", JsonList.toJsonList(netPaths));
        // Both submit methods share TO_ROOM_PROBLEM_CODE, so one branch in onTextSuccess handles
        // either outcome.
        HttpClientUtils.newClient().post("https://www.app.example/rest/wy/sr/convertRoomProblem", params, new TextHandler(TO_ROOM_PROBLEM_CODE, this));
    }

    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String responseString) {
        // Runs for every answered request; the switch compares statusCode with the codes given to
        // each TextHandler, so any other value only dismisses the dialog and logs.
        super.onTextSuccess(statusCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("TAG", responseString);
        switch (statusCode) {
            case TO_ROOM_PROBLEM_CODE:
                // Re-adds the add slot if it is missing, whatever the result code; the contains
                // check keeps it from being added twice.
                if (!dataList.contains("000000"))
                    dataList.add("000000");
                // Parsed with a wildcard type because this branch reads only the result code and
                // message, never the list.
                ResultList resultList = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                // Code 1 returns RESULT_OK to the caller and closes the screen; -3 broadcasts a
                // close request and finishes; any other code shows the server message and keeps
                // the form open.
                if (resultList.getResultCode() == 1) { // 成功
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (resultList.getResultCode() == -3) {
                    // Result code -3 sends an "ACTION_LINKLIST" broadcast with tab="close" before
                    // finishing; the same handling appears in the list branch below.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList.getResultMsg());
                }
                break;
            case GET_COMPANY_LIST_CODE:
                // Parsed as ContractCompany items whichever list request produced it, since both
                // requests share this code.
                ResultList<ContractCompany> companyResultList = gson.fromJson(responseString, new TypeToken<ResultList<ContractCompany>>() {
                }.getType());
                if (companyResultList.getResultCode() == 1) { // 成功
                    campanyList = companyResultList.getResultList();
                    // Re-filters right away, so a kind chosen before the list arrived still yields
                    // the matching builders.
                    changeCompanyList();
                } else if (companyResultList.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(companyResultList.getResultMsg());
                }
                break;
        }
    }

    public void changeCompanyList() {
        // Rebuilds the filtered list from scratch, so repeated calls never leave duplicates or
        // stale builders from an earlier kind.
        nowCampanyList.clear();
        // With no kind selected, the list stays empty. For example, with kind "jishui" and
        // builders of kinds tujian, jishui and jishui, two entries are kept.
        if (!TextUtils.isEmpty(problemKind)) {
            // Iterates campanyList without a null check; callers call this only after the list
            // response has set it, or after checking it for null.
            for (ContractCompany mCompany : campanyList) {
                if (problemKind.equals(mCompany.getProblemKind())) {
                    nowCampanyList.add(mCompany);
                }
            }
        }
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        dismissProgressDialog();
        if (!dataList.contains("000000"))
            dataList.add("000000");
        showShortToast("加载失败");
    }


    private void showChoosePopupWindow(final String currentKey, List<SelectorInfo> mData) {
        // The popup returns the chosen item's id and name. currentKey decides which field and
        // label receive them, and each chosen label turns from hint colour to black_de.
        PopupSelectWindow.showItem(this, mData, (id, name, selectPosition) -> {
            if ("problemAffiliation".equals(currentKey)) {
                problemAffiliation = id;
                tv_problem_belong.setText(name);
                tv_problem_belong.setTextColor(getResources().getColor(R.color.black_de));
            }
            if ("problemLevel".equals(currentKey)) {
                problemLevel = id;
                tv_problem_grad.setText(name);
                tv_problem_grad.setTextColor(getResources().getColor(R.color.black_de));
            }
            if ("problemKind".equals(currentKey)) {
                problemKind = id;
                tv_problem_type.setText(name);
                tv_problem_type.setTextColor(getResources().getColor(R.color.black_de));
                // 清空承建单位信息
                tv_company.setText("请选择");
                // A new kind clears the builder choice, because the previous builder may not serve
                // the new kind.
                personId = "";
                tv_company.setTextColor(getResources().getColor(R.color.hint_text));
                // Before the list response arrives there is nothing to filter; onTextSuccess
                // filters once the list comes in.
                if (campanyList != null)
                    changeCompanyList();
            }
            if ("personId".equals(currentKey)) {
                personId = id;
                tv_company.setText(name);
                tv_company.setTextColor(getResources().getColor(R.color.black_de));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in order kind, level, affiliation, text, so only the first missing
                // field is reported. A builder is optional and may still be "".
                if (TextUtils.isEmpty(problemKind)) {
                    showShortToast("请选择问题类型");
                    return;
                }
                if (TextUtils.isEmpty(problemLevel)) {
                    showShortToast("请选择问题等级");
                    return;
                }
                if (TextUtils.isEmpty(problemAffiliation)) {
                    showShortToast("请选择问题归属");
                    return;
                }
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    showShortToast("请输入具体问题");
                    return;
                }
                // This dialog stays up through the upload and the following submit request; it is
                // dismissed when that request answers.
                showProgressDialog("", false);
                // Uploading runs on a worker thread. Submission waits until the worker has stored
                // netPaths and signalled mHandler.
                MyThread mThread = new MyThread();
                mThread.start();
                break;
            case R.id.ll_company:// 承建单位
                if (TextUtils.isEmpty(problemKind)) {
                    showShortToast("请先选择问题类型");
                    return;
                }
                // The popup needs a chosen kind and at least one builder of that kind in
                // nowCampanyList.
                if (nowCampanyList.size() == 0) {
                    showShortToast("无承建单位");
                    return;
                }
                showChoosePopupWindow("personId", getCompanySelector());
                break;
            case R.id.ll_problem_type://问题类型
                // Problem kinds are fixed here; each id is what gets sent as problemKind and what
                // changeCompanyList compares with ContractCompany.getProblemKind().
                List<SelectorInfo> problemData = new ArrayList<>();
                SelectorInfo problem1 = new SelectorInfo();
                problem1.setId("tujian");
                problem1.setName("土建");
                problemData.add(problem1);

                SelectorInfo problem2 = new SelectorInfo();
                problem2.setId("jishui");
                problem2.setName("给水");
                problemData.add(problem2);

                SelectorInfo problem3 = new SelectorInfo();
                problem3.setId("paishui");
                problem3.setName("排水");
                problemData.add(problem3);

                SelectorInfo problem4 = new SelectorInfo();
                problem4.setId("dianqi");
                problem4.setName("电气");
                problemData.add(problem4);

                SelectorInfo problem5 = new SelectorInfo();
                problem5.setId("menchuang");
                problem5.setName("门窗");
                problemData.add(problem5);

                SelectorInfo problem6 = new SelectorInfo();
                problem6.setId("ruodian");
                problem6.setName("弱电");
                problemData.add(problem6);

                SelectorInfo problem7 = new SelectorInfo();
                problem7.setId("qita");
                problem7.setName("其他");
                problemData.add(problem7);

                showChoosePopupWindow("problemKind", problemData);
                break;
            case R.id.ll_problem_grad: //问题等级
                // Three fixed levels; ids "A", "B" and "C" are sent as problemLevel.
                List<SelectorInfo> levelData = new ArrayList<>();
                SelectorInfo problemLevel1 = new SelectorInfo();
                problemLevel1.setId("A");
                problemLevel1.setName("A级");
                levelData.add(problemLevel1);
                SelectorInfo problemLevel2 = new SelectorInfo();
                problemLevel2.setId("B");
                problemLevel2.setName("B级");
                levelData.add(problemLevel2);

                SelectorInfo problemLevel3 = new SelectorInfo();
                problemLevel3.setId("C");
                problemLevel3.setName("C级");
                levelData.add(problemLevel3);
                showChoosePopupWindow("problemLevel", levelData);
                break;
            case R.id.ll_problem_belong://问题归属
                // Two affiliations, "CUST" and "PUB"; this popup opens only in the convert flow,
                // since add mode sets no listener on this row.
                List<SelectorInfo> belongData = new ArrayList<>();
                SelectorInfo problemBelong1 = new SelectorInfo();
                problemBelong1.setId("CUST");
                problemBelong1.setName("业户");
                belongData.add(problemBelong1);
                SelectorInfo problemBelong2 = new SelectorInfo();
                problemBelong2.setId("PUB");
                problemBelong2.setName("公共");
                belongData.add(problemBelong2);
                showChoosePopupWindow("problemAffiliation", belongData);
                break;
            case R.id.id_title_left:
                finish();
                break;

        }
    }

    //承建单位数据
    public List<SelectorInfo> getCompanySelector() {
        // Maps each filtered builder to a popup entry whose id is the person id and whose label is
        // the person name.
        List<SelectorInfo> companyData = new ArrayList<>();
        for (ContractCompany mCompany : nowCampanyList) {
            SelectorInfo problemCompany = new SelectorInfo();
            problemCompany.setId(mCompany.getPersonId());
            problemCompany.setName(mCompany.getPersonName());
            companyData.add(problemCompany);
        }
        return companyData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击图片的点击事件
        String item = (String) parent.getItemAtPosition(position);
        // A tap on the add slot opens the picker only while fewer than 9 photos are counted; any
        // other tap, or a tap on the add slot at the limit, opens the full-screen viewer with the
        // whole list and the tapped position.
        if ("000000".equals(item) && uploadFileCount < uploadMaxCount) {
            // 选择拍照或相册
            showPictureDailog(this, true, dataList);
        } else {
            // The viewer returns the remaining URLs, which onActivityResult uses to rebuild the
            // grid under request code 1011.
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    // 选择拍照相册选择
    private void showPictureDailog(final Context context, final boolean withCamera, final ArrayList<String> dataList) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] array = new String[]{"拍摄照片", "选择照片", "取消"};
        // Index 0 is the camera, 1 the gallery and 2 cancel, matching the order of the array
        // above.
        builder.setItems(array, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    // 拍照
                    if (getExternalStorage(1)) {
                        // Runs only when getExternalStorage reports the permission already held;
                        // otherwise its own grant callback opens the camera.
                        PictureSelector.create(this)
                                .openCamera(SelectMimeType.ofImage())
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> result) {
                                        // A camera capture adds one photo: the count rises by one,
                                        // and the file passes through drawTextToBitmap before
                                        // setImageTime adds it to the grid.
                                        if (result != null && result.size() != 0) {
                                            uploadFileCount++;
                                            String filePath = APPUtils.drawTextToBitmap(ToHomeProblemActivity.this, result.get(0).getRealPath());
                                            setImageTime(ToHomeProblemActivity.this, filePath, dataList, imageAdapter);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                    break;
                case 1:
                    // canChoosePhone is inherited; when it is false, the gallery is refused with a
                    // toast.
                    if (canChoosePhone) {
                        // 从相册中选择
                        if (getExternalStorage(2)) {
                            int selectNum;
                            // 设置最大限制
                            if (dataList.contains("000000")) {
                                // The gallery limit counts only real photos. With ["a", "b",
                                // "000000"], 6 - (3 - 1) = 4 more may be chosen.
                                selectNum = 6 - (dataList.size() - 1);
                            } else {
                                selectNum = 6 - dataList.size();
                            }
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(selectNum)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // baseImgList is inherited and reused for each batch,
                                            // so it is cleared first to keep only this selection.
                                            baseImgList.clear();
                                            if (result != null && result.size() != 0) {
                                                for (LocalMedia localMedia : result) {
                                                    // Each picked file passes through drawTextToBitmap,
                                                    // and the path it returns is what gets added to the
                                                    // grid and uploaded.
                                                    String filePath = APPUtils.drawTextToBitmap(ToHomeProblemActivity.this, localMedia.getRealPath());
                                                    baseImgList.add(filePath);
                                                }
                                                if (baseImgList != null && !baseImgList.isEmpty()) {
                                                    // loadAdpater adds the batch size to
                                                    // uploadFileCount, so the count stays in step with
                                                    // the photos on the grid.
                                                    loadAdpater(baseImgList);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                    } else {
                        showShortToast("不可选择照片");
                    }
                    break;
                case 2:
                    break;

            }
        });
        builder.create().show();
    }

    private boolean externalStorage = false;
    private boolean cameraStorage = false;
    /**
     * Returns true straight away when storage access is already held, so the caller opens the
     * picker itself. Otherwise it shows the explanation dialog and returns the flag's current
     * value; the dialog's callbacks change that flag only later.
     */
    private boolean getExternalStorage(int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            //已经有提示弹窗
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            // After the user agrees, the system request is made. On grant, onGranted opens the
            // picker here, because the caller has already received its answer.
            dialog.setOnAgreeClickListener(() -> {
                //点击同意跳出系统弹窗
                if (!XXPermissions.isGranted(ToHomeProblemActivity.this, Permission.Group.STORAGE)) {
                    XXPermissions.with(ToHomeProblemActivity.this)
                            // 申请存储权限
                            .permission(Permission.Group.STORAGE)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    externalStorage = true;
                                    // type 2 means the gallery and any other value means the
                                    // camera, matching the values passed from the picture dialog.
                                    if (type == 2) {
                                        //选择手机相册照
                                        int selectNum;
                                        // 设置最大限制
                                        if (dataList.contains("000000")) {
                                            selectNum = 6 - (dataList.size() - 1);
                                        } else {
                                            selectNum = 6 - dataList.size();
                                        }
                                        PictureSelector.create(ToHomeProblemActivity.this)
                                                .openGallery(SelectMimeType.ofImage())
                                                .setMaxSelectNum(selectNum)
                                                .isDisplayCamera(false)
                                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                                .setImageEngine(GlideEngine.createGlideEngine())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        baseImgList.clear();
                                                        if (result != null && result.size() != 0) {
                                                            for (LocalMedia localMedia : result) {
                                                                String filePath = APPUtils.drawTextToBitmap(ToHomeProblemActivity.this, localMedia.getRealPath());
                                                                baseImgList.add(filePath);
                                                            }
                                                            if (baseImgList != null && !baseImgList.isEmpty()) {
                                                                loadAdpater(baseImgList);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    } else {
                                        //直接进入相机
                                        PictureSelector.create(ToHomeProblemActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                    @Override
                                                    public void onResult(ArrayList<LocalMedia> result) {
                                                        if (result != null && result.size() != 0) {
                                                            uploadFileCount++;
                                                            String filePath = APPUtils.drawTextToBitmap(ToHomeProblemActivity.this, result.get(0).getRealPath());
                                                            setImageTime(ToHomeProblemActivity.this, filePath, dataList, imageAdapter);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // With a permanent denial, the app's permission settings page
                                    // is opened; in either case the flag is cleared and a denial
                                    // toast is shown.
                                    if (never) {
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        externalStorage = false;
                                        XXPermissions.startPermissionActivity(ToHomeProblemActivity.this, permissions);
                                    } else {
                                        externalStorage = false;
                                    }
                                    ToastUtils.showToast(ToHomeProblemActivity.this,"相册权限被拒绝");
                                }
                            });
                } else
                    externalStorage = true;
            });
        } else
            externalStorage = true;
        return externalStorage;
    }
    /**
     * Same pattern as getExternalStorage but for the camera permission: it returns true at once
     * when granted, and otherwise opens the camera from its own grant callback.
     */
    private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
            //已经有提示弹窗
            StoragePermissionDialog dialog = new StoragePermissionDialog(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnAgreeClickListener(() -> {
                //点击同意跳出系统弹窗
                if (!XXPermissions.isGranted(ToHomeProblemActivity.this, Permission.CAMERA)) {
                    XXPermissions.with(ToHomeProblemActivity.this)
                            // 申请相机权限
                            .permission(Permission.CAMERA)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    cameraStorage = true;
                                    //直接进入相机
                                    PictureSelector.create(ToHomeProblemActivity.this)
                                            .openCamera(SelectMimeType.ofImage())
                                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {
                                                    if (result != null && result.size() != 0) {
                                                        uploadFileCount++;
                                                        String filePath = APPUtils.drawTextToBitmap(ToHomeProblemActivity.this, result.get(0).getRealPath());
                                                        setImageTime(ToHomeProblemActivity.this, filePath, dataList, imageAdapter);
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                }
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                        cameraStorage = false;
                                        XXPermissions.startPermissionActivity(ToHomeProblemActivity.this, permissions);
                                    } else {
                                        cameraStorage = false;
                                    }
                                    ToastUtils.showToast(ToHomeProblemActivity.this,"相机权限被拒绝");
                                }
                            });
                }else
                    cameraStorage = true;
            });
        } else
            cameraStorage = true;

        return cameraStorage;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 长按图片的事件
        String item = (String) parent.getItemAtPosition(position);
        // The add slot cannot be removed; any photo entry is removed by position and the count
        // drops by one.
        if (!"000000".equals(item)) {// 点击加号不删除
            dataList.remove(position);
            uploadFileCount--;
            // Re-adds the add slot in case a full grid had no slot before this removal.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 查看大图返回
        if (requestCode == 1011 && data != null) {
            // The grid is rebuilt from the viewer's remaining URLs plus a fresh add slot, so
            // photos deleted in the viewer disappear here.
            dataList.clear();
            ArrayList<String> urls = data.getStringArrayListExtra("imgUrl"); // 返回剩下的Url 直接在此修改数据 删除图片
            if (urls != null) {
                dataList.addAll(urls);
            }
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    /**
     * Appends a gallery batch. uploadFileCount grows by the batch size, keeping the running total.
     * The add slot is moved to the end, and left off when the grid then holds exactly 6 entries: 2
     * existing + 4 new = 6, no add slot.
     */
    private void loadAdpater(List<String> paths) {
        uploadFileCount += paths.size();
        if (dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dataList.addAll(paths);
        if (dataList.size() != 6) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    /**
     * Created with the no-argument Handler while the activity is built on the main thread, so
     * handleMessage runs there and the submit request starts from the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries no data; the current mode alone picks which request to post once
            // uploading is done.
            if ("add".equals(type))
                submitAddInfo();
            else
                submitChangeInfo();
        }
    };

    /**
     * Upload worker started from the OK button. It uploads the grid's photos through OSSUitls,
     * stores the returned paths in netPaths, then signals mHandler to submit.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        // Copied when the thread is created on the main thread, so the grid's list is not touched
        // from the worker.
        private final ArrayList<String> uploadList = new ArrayList<>(dataList);

        @Override
        public void run() {
            super.run();
            // The upload thread strips the "000000" add-slot entry from its copy so only real file
            // paths reach the uploader; the grid keeps showing the add slot.
            if (uploadList.contains("000000")) {
                uploadList.remove("000000");
            }
            // Stores whatever list asyncUploadFiles returns for the third entry of
            // OSSUitls.addressArr; the submit methods later send it as imgList.
            netPaths = OSSUitls.asyncUploadFiles(this, uploadList, OSSUitls.addressArr[2]);
            // Signals only after netPaths has been assigned, so the submit reads the upload result
            // rather than the previous value.
            mHandler.sendEmptyMessage(0);
        }

        /**
         * These callbacks have empty bodies, so the list returned by asyncUploadFiles is the only
         * upload result this class reads.
         */
        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

        }
    }


}
