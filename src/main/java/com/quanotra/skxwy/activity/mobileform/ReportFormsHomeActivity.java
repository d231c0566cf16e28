/*
 * Lists the locally stored meter-reading files (XqMeterItem rows kept with LitePal) and drives
 * their download, entry, upload, refresh and clearing. Button clicks and list taps either open
 * child screens, whose results come back through onActivityResult, or post HTTP requests through
 * HttpClientUtils. Each request carries a TextHandler tagged with a request code, and
 * onTextSuccess or onTextFailure switches on that code. Multi-item work runs one request at a
 * time: a cursor field (position, uploadPosition or checkPosition) is advanced in the callback,
 * which sends the next request or finishes. mList is shared by the adapter and every handler and
 * is reloaded from the database after each change. The tv_dot2 badge is driven both by the
 * Simpleness isChange flag and by a one-second polling Handler.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.PublicMeter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.RoomMeter;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.entity.Xq;
import com.quanotra.skxwy.entity.XqMeterItem;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements View.OnClickListener so the title bar and the action rows all route to the single
 * onClick switch below.
 */
public class ReportFormsHomeActivity extends BaseActivity implements View.OnClickListener
{
  /**
   * Codes 1, 3 and 5 tag child activities and come back in onActivityResult. The others tag HTTP
   * requests and come back, with the same value, to onTextSuccess or onTextFailure, which is the
   * only way a reply tells which request it answers.
   */
  private static final int DOWN_FILE_CODE = 1;
  private static final int UP_XQ_METER_FILE_LIST_CODE = 2;
  private ListView mformsList;
  private FormAdapter adapter;
  private static final int CHOOSE_XQ_CODE = 3;
  private static final int UP_SINGLE_XQ_METER_FILE_LIST_CODE = 4;
  private static final int TO_INPUT_CODE =5;
  private static final int CHECK_ROOM_XQ_FORM_CODE = 6;
  private static final int CHECK_PUBLIC_XQ_FORM_CODE =7;
  private static final int UPLOAD_PUBLIC_XQ_FORM_CODE = 8;
  private static final int UPLOAD_ROOM_XQ_FORM_CODE = 9;
  private static final int GET_XQ_METER_FILE_LIST_CODE = 10;
  private static final int GET_ALLOW_COSE = 11;
  /**
   * Kept in a field because the popup's own click listeners must dismiss it.
   */
  private PopupWindow popupWindow;
  private int  buildingPosition =0;
  /**
   * In-memory copy of every XqMeterItem row. FormAdapter reads it directly, so each reassignment
   * must be followed by notifyDataSetChanged for the list to show the new data.
   */
  private List<XqMeterItem> mList;
  /**
   * Cursor for the CHECK_* reply chain: the next checkForm is sent after each reply, and the
   * cursor is reset to 0 after the last item.
   */
  private int checkPosition=0;
  private int sumChecked=0;
  /**
   * Latest Simpleness row. An isChange of "1" shows tv_dot2, and several paths reset it to "" and
   * save it.
   */
  private Simpleness simple;
  private List<XqMeterItem> mCheckList;
  /**
   * Cursor into mList for the batch upload. It is reset to 0 on completion and on every failure
   * path, so the next batch starts at the first item.
   */
  private int position=0;
  private boolean isFail=false;
  /**
   * Index of the long-pressed item. The reply handler reads it back because TextHandler passes
   * only the request code.
   */
  private int singlePosition=0;
  private Xq chooseXq;
  /**
   * Queue of items to refresh from the server, with uploadPosition as its cursor. Every caller of
   * upLoadForm passes uploadPosition.
   */
  private List<XqMeterItem> mUploadList = new ArrayList<>();
  private int uploadPosition = 0;
  /**
   * Stored choice whose type is "AppWyMeterReading"; its id and name are copied into chooseXq.
   */
  private AssestChoose mAssest;
  @Override protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_report_forms_home);
    // This must run before initView, because initView copies mAssest into chooseXq; a null or
    // empty result leaves mAssest null and chooseXq blank.
    List<AssestChoose> assestChoose =
      DataSupport.where("type=?","AppWyMeterReading").find(AssestChoose.class);
    if (assestChoose!=null&&assestChoose.size()>0){
      mAssest=assestChoose.get(0);
    }
    initView();
    initData();
  }
  private void initData()
  {
    // A single initial message starts the polling loop. Each handleMessage posts the next one, so
    // the loop runs until onDestroy removes pending messages.
    mHandler.sendEmptyMessageDelayed(0,1000);
    mList = DataSupport.findAll(XqMeterItem.class);
    // Sorting happens before the adapter is attached, so the first draw is already in read-count
    // order.
    bubble();
    adapter = new FormAdapter();
    mformsList.setAdapter(adapter);
    // The placeholder is only turned on here. Other paths both show and hide it.
    if (mList.size()==0){
      $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
    }
  }

  private void initView()
  {
    ((TextView) findViewById(R.id.id_title_center)).setText("抄表");
    $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
    $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
    ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
    mformsList = (ListView) findViewById(R.id.report_forms);
    $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
    $LinearLayout(R.id.ll_form_head).setOnClickListener(this);
    $RelativeLayout(R.id.rl_clear).setOnClickListener(this);
    $RelativeLayout(R.id.rl_upload).setOnClickListener(this);
    // The badge starts from the stored isChange flag. The polling handler re-evaluates it from the
    // meter tables within a second.
    simple = DataSupport.findLast(Simpleness.class);
    if ("1".equals(simple.getIsChange())) {
      $TextView(R.id.tv_dot2).setVisibility(View.VISIBLE);
    }else{
      $TextView(R.id.tv_dot2).setVisibility(View.GONE);
    }
    $RelativeLayout(R.id.rl_checked_upodate).setOnClickListener(this);
    $RelativeLayout(R.id.rl_download).setOnClickListener(this);
    // chooseXq stays a blank Xq when no choice is stored. The download button then refuses to
    // proceed until one is picked.
    chooseXq = new Xq();
    if (mAssest!=null){
      chooseXq.setXqId(mAssest.getXqId());
      chooseXq.setXqName(mAssest.getXqName());
    }
    $TextView(R.id.tv_xq_name).setText(chooseXq.getXqName());
    $TextView(R.id.copy_person).setText(APPCache.user.getUserName());
    mformsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
      {
        // The kinds RoomMeter, CpMeter and HtMeter open ReportFormNumsActivity with extra
        // "building". Every other kind opens PublicFormActivity with "publicMeter". The same
        // three-kind test is repeated in upLoadDate, upLoadForm, onTextSuccess and getView, so all
        // of them must change together.
        if ("RoomMeter".equals(mList.get(position).getFileKind())||"CpMeter".equals(mList.get(position).getFileKind())||"HtMeter".equals(mList.get(position).getFileKind())) {
          Intent intent1 = new Intent(ReportFormsHomeActivity.this, ReportFormNumsActivity.class);
          Bundle bundle = new Bundle();
          bundle.putSerializable("building", mList.get(position));
          intent1.putExtras(bundle);
          buildingPosition = position;
          // The reply comes back as TO_INPUT_CODE, which reloads and re-sorts mList whatever the
          // result code.
          ReportFormsHomeActivity.this.startActivityForResult(intent1, TO_INPUT_CODE);
        } else {
          Intent intent = new Intent(ReportFormsHomeActivity.this, PublicFormActivity.class);
          Bundle bundle1 = new Bundle();
          bundle1.putSerializable("publicMeter", mList.get(position));
          intent.putExtras(bundle1);
          buildingPosition = position;
          ReportFormsHomeActivity.this.startActivityForResult(intent, TO_INPUT_CODE);
        }

      }
    });
    mformsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
      {
        // Returning true consumes the long press, so the ordinary item click does not also fire.
        showItemUploud(position);
        return true;
      }
    });

  }

  private void showItemUploud(final int position1)
  {
    View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_select_form_upload_delete,null);
    // The final true makes the popup focusable, so it receives touches and the back key.
    popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
    $TextView(view, R.id.tv_upload).setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(final View v)
      {
        popupWindow.dismiss();
        // Saved before the request because the UP_SINGLE reply and failure handlers index mList
        // with it.
        singlePosition = position1;
        showProgressDialog("上传中");
        upLoadDate(position1,UP_SINGLE_XQ_METER_FILE_LIST_CODE);
      }
    });
    $TextView(view, R.id.tv_delect).setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(final View v)
      {
        popupWindow.dismiss();
        // Deletes the row by its database id, then reloads mList from the database, so the adapter
        // sees the removal.
        DataSupport.delete(XqMeterItem.class,mList.get(position1).getId());
        mList = DataSupport.findAll(XqMeterItem.class);
        adapter.notifyDataSetChanged();
        showShortToast("删除成功");
        if (mList.size() ==0){
          $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
        }else{
          $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
        }
      }
    });
    // A non-null background together with outside-touchable lets a tap outside the popup dismiss
    // it.
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
    popupWindow.showAtLocation($LinearLayout(R.id.ll_form_home), Gravity.CENTER,0,0);
    // Dims the activity window to alpha 0.7 while the popup is up. The dismiss listener restores
    // 1, whichever button or outside tap closed it.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.alpha = 0.7f;
    getWindow().setAttributes(params);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
    {

      @Override
      public void onDismiss() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
      }
    });
  }

  // Sorts the items by read count, highest first
  public void bubble()
  {
    // Bubble sort in place on mList. Each pass i pushes the smallest remaining read count to
    // position size-1-i, and ties never swap. For example, read counts 2, 5, 0 become 5, 2, 0
    // after the first pass (2<5 swaps; 2<0 does not). Each meterReadNum is parsed with
    // Integer.valueOf, so every item must hold a numeric string.
    for(int i=0;i<mList.size();i++){
      for(int j=0;j<mList.size()-1-i;j++){
        if (Integer.valueOf(mList.get(j).getMeterReadNum())<Integer.valueOf(mList.get(j+1).getMeterReadNum())){
          XqMeterItem  xqMeterItem  = mList.get(j);
          mList.set(j,mList.get(j+1));
          mList.set(j+1,xqMeterItem);
        }
      }
    }
  }

  @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    // The DOWN_FILE_CODE and TO_INPUT_CODE branches reload regardless of resultCode. The
    // CHOOSE_XQ_CODE branch acts only on RESULT_OK.
    switch (requestCode) {
      case DOWN_FILE_CODE:
        mList = DataSupport.findAll(XqMeterItem.class);
        bubble();
        adapter.notifyDataSetChanged();
        if (mList.size() ==0){
          $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
        }else{
          $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
        }
        break;
      case CHOOSE_XQ_CODE: {
        if (resultCode == RESULT_OK) {
          // The choice screen stores its result in the database rather than the Intent, so the
          // stored AssestChoose is read again here.
          List<AssestChoose> assestChoose =
            DataSupport.where("type=?","AppWyMeterReading").find(AssestChoose.class);
          if (assestChoose!=null&&assestChoose.size()>0){
            mAssest=assestChoose.get(0);
            chooseXq.setXqId(mAssest.getXqId());
            chooseXq.setXqName(mAssest.getXqName());
          }
          // Only the name is compared. A new choice with the same name as the one shown keeps the
          // local files, while a different name wipes every XqMeterItem row and clears the
          // isChange flag and badge.
          if (!$TextView(R.id.tv_xq_name).getText().toString().equals(chooseXq.getXqName())) {
            $TextView(R.id.tv_xq_name).setText(chooseXq.getXqName());
            DataSupport.deleteAll(XqMeterItem.class);
            mList = DataSupport.findAll(XqMeterItem.class);
            adapter.notifyDataSetChanged();
            if (mList.size() ==0){
              $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
            }else{
              $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
            }
            Simpleness simpleness = DataSupport.findLast(Simpleness.class);
            simpleness.setIsChange("");
            simpleness.update(simpleness.getId());
            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
          }
        }
      }
      break;
      case TO_INPUT_CODE:
        // The entry screens may have changed meter rows and read counts, so the list is reloaded
        // and re-sorted even on cancel.
        mList = DataSupport.findAll(XqMeterItem.class);
        bubble();
        adapter.notifyDataSetChanged();
        if (resultCode == RESULT_OK) {
          simple = DataSupport.findLast(Simpleness.class);
          if ("1".equals(simple.getIsChange())) {
            $TextView(R.id.tv_dot2).setVisibility(View.VISIBLE);
          }else{
            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
          }
        }
        break;
      default:break;
    }

  }

  @Override public void onClick(final View v)
  {
    switch (v.getId()) {
      case R.id.id_title_left:
        this.finish();
        break;
      case R.id.ll_form_head: {
        Intent mintent = new Intent(this, XqChooseActivity.class);
        mintent.putExtra("type","AppWyMeterReading");
        startActivityForResult(mintent, CHOOSE_XQ_CODE);
      }
      break;
      case R.id.rl_download:
        // Both the id and the name must be non-empty. Either one blank means no choice was stored.
        if (TextUtils.isEmpty(chooseXq.getXqId()) || TextUtils.isEmpty(chooseXq.getXqName())) {
          showShortToast("请选择先需要抄表小区");
          return;
        }
        Intent intent = new Intent(this, FormDownLoadActivity.class);
        intent.putExtra("xqName",chooseXq.getXqName());
        intent.putExtra("xqId",chooseXq.getXqId());
        startActivityForResult(intent,DOWN_FILE_CODE);
        break;

      case R.id.rl_upload:
        // Two guards: mList must be non-empty, and at least one PublicMeter or RoomMeter row in
        // the whole database must have gone "1". The count is not limited to one item.
        if (mList.size() == 0){
          showShortToast("暂无上传项");
          return;
        }
        int a = DataSupport.where("gone= ?","1").count(PublicMeter.class);
        int b =DataSupport.where("gone= ?","1").count(RoomMeter.class);
        if (a<=0&&b<=0){
          showShortToast("暂无上传项");
          return;
        }
        showProgressDialog("数据上传中");
        // Starts the batch chain at position, which is 0 whenever no batch is running. Each
        // success reply in onTextSuccess sends the next item.
        upLoadDate(position,UP_XQ_METER_FILE_LIST_CODE);
        break;
      case R.id.rl_checked_upodate:
        if (mList.size()>0) {
          simple = DataSupport.findLast(Simpleness.class);
          // With isChange "1", the user must confirm in showUpData first. Otherwise the whole of
          // mList is queued and refreshed straight away.
          if ("1".equals(simple.getIsChange())) {
            showUpData();
          }else{
            showProgressDialog("数据更新中");
            mUploadList.clear();
            mUploadList.addAll(mList);
            upLoadForm(uploadPosition);
          }
        }else{
          showShortToast("暂无更新项 ");
        }
        break;
    case R.id.rl_clear:
        if (mList.size()>0) {
          showMyDialog();
        }else{
          showShortToast("暂无数据");
        }
        break;
      default:
        break;
    }
  }

  /**
   * Posts the tokenId and the user's xqId; the position argument is not sent. The reply is handled
   * under GET_XQ_METER_FILE_LIST_CODE.
   */
  public void checkForm(int position) {
    RequestParams params = HttpClientUtils.getBaseRequestParams(this);
    params.put("tokenId", APPCache.user.getTokenId());
    params.put("simpleParam", APPCache.user.getXqId());
    HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/getXqMeterFileList", params,
      new TextHandler(GET_XQ_METER_FILE_LIST_CODE,this));
  }

  public void upLoadForm(int position) {

    // The bound check uses the parameter but the item is read at uploadPosition. The two agree
    // because every caller passes uploadPosition.
    if (position < mUploadList.size()) {
      XqMeterItem item = mUploadList.get(uploadPosition);
      RequestParams params = HttpClientUtils.getBaseRequestParams(this);
      params.put("tokenId", APPCache.user.getTokenId());
      JsonParam param = new JsonParam();
      param.put("fileKind", item.getFileKind());
      param.put("fileId", item.getFileId());
      params.put("simpleArgs", param);
      // The request is the same for every kind. Only the reply code differs, so the reply handler
      // knows whether to rebuild RoomMeter or PublicMeter rows.
      if ("RoomMeter".equals(item.getFileKind())||"CpMeter".equals(item.getFileKind())||"HtMeter".equals(item.getFileKind())) {
          HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/downXqMeterFile", params,
            new TextHandler(UPLOAD_ROOM_XQ_FORM_CODE, this));
      } else {
          HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/downXqMeterFile", params,
            new TextHandler(UPLOAD_PUBLIC_XQ_FORM_CODE, this));
      }
    } else {
          showShortToast("数据已为最新");
    }
  }
  private void upLoadDate(final int position1, final int code)
  {
    // Collects the meter rows linked to this item through the xqmeteritem_id column and sends them
    // as the JSON array "meterList". The reply comes back under the caller's code, either batch or
    // single.
    XqMeterItem item = mList.get(position1);
    RequestParams params = HttpClientUtils.getBaseRequestParams(this);
    params.put("tokenId",APPCache.user.getTokenId());
    params.put("fileKind",item.getFileKind());
    JSONArray array = new JSONArray();
    if ("RoomMeter".equals(item.getFileKind())||"CpMeter".equals(item.getFileKind())||"HtMeter".equals(item.getFileKind())) {
      List<RoomMeter> mRoom = DataSupport.where("xqmeteritem_id = ?",
        String.valueOf(item.getId())).find(RoomMeter.class);

      for (int i = 0; i < mRoom.size(); i++) {
        // A row is sent only when appNumber is non-blank after trim and differs from curNumber,
        // and the five appEnd* fields are all non-blank. For example, appNumber "120" with
        // curNumber "120" is skipped. An item with no qualifying rows still posts an empty array.
        if (!TextUtils.isEmpty(mRoom.get(i).getAppNumber().trim())&&!mRoom.get(i).getAppNumber().equals(mRoom.get(i).getCurNumber())&&!TextUtils.isEmpty(mRoom.get(i).getAppEndNumber().trim())&&!TextUtils.isEmpty(mRoom.get(i).getAppEndJfNumber().trim())&&!TextUtils.isEmpty(mRoom.get(i).getAppEndFNumber().trim())&&!TextUtils.isEmpty(mRoom.get(i).getAppEndGNumber().trim())&&!TextUtils.isEmpty(mRoom.get(i).getAppEndPNumber().trim())) {
          JSONObject roomItem = new JSONObject();
          try {
            roomItem.put("meterId", mRoom.get(i).getMeterId());
            roomItem.put("appNumber", mRoom.get(i).getAppNumber());
            roomItem.put("appEndNumber",mRoom.get(i).getAppEndNumber());
            roomItem.put("appEndJfNumber",mRoom.get(i).getAppEndJfNumber());
            roomItem.put("appEndFNumber",mRoom.get(i).getAppEndFNumber());
            roomItem.put("appEndGNumber",mRoom.get(i).getAppEndGNumber());
            roomItem.put("appEndPNumber",mRoom.get(i).getAppEndPNumber());
            array.put(roomItem);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

    }else{
      List<PublicMeter> mPublic = DataSupport.where("xqmeteritem_id = ?",
        String.valueOf(item.getId())).find(PublicMeter.class);
      item.setPublicMeter(mPublic);
      for (int j = 0; j < mPublic.size(); j++) {
        // Same filter as the room branch, applied to PublicMeter rows.
        if (!TextUtils.isEmpty(mPublic.get(j).getAppNumber().trim())&&!mPublic.get(j).getAppNumber().equals(mPublic.get(j).getCurNumber())&&!TextUtils.isEmpty(mPublic.get(j).getAppEndNumber().trim())&&!TextUtils.isEmpty(mPublic.get(j).getAppEndJfNumber().trim())&&!TextUtils.isEmpty(mPublic.get(j).getAppEndFNumber().trim())&&!TextUtils.isEmpty(mPublic.get(j).getAppEndGNumber().trim())&&!TextUtils.isEmpty(mPublic.get(j).getAppEndPNumber().trim())) {
          JSONObject roomItem = new JSONObject();
          try {
            roomItem.put("meterId", mPublic.get(j).getMeterId());
            roomItem.put("appNumber", mPublic.get(j).getAppNumber());
            roomItem.put("appEndNumber",mPublic.get(j).getAppEndNumber());
            roomItem.put("appEndJfNumber",mPublic.get(j).getAppEndJfNumber());
            roomItem.put("appEndFNumber",mPublic.get(j).getAppEndFNumber());
            roomItem.put("appEndGNumber",mPublic.get(j).getAppEndGNumber());
            roomItem.put("appEndPNumber",mPublic.get(j).getAppEndPNumber());
            array.put(roomItem);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
    params.put("meterList",array);
    L.e("params",params+"");

    HttpClientUtils.newClient().post("https://app.example/rest/wy/work/meter/upXqMeterFile",params,new TextHandler(code,this));
  }

  @Override public void onTextSuccess(final int requestCode, final Header[] headers, final String content)
  {
    super.onTextSuccess(requestCode, headers, content);
    Gson gson=new Gson();
    // Parsed once with a wildcard list type. Only resultCode and resultMsg are read from it, and
    // branches that need typed list entries parse content again.
    ResultList<XqMeterItem> result=gson.fromJson(content,new TypeToken<ResultList<?>>(){}.getType());
    switch (requestCode) {
      // On resultCode 1, the current item's gone "1" rows are deleted as uploaded. The item's
      // stored read and unread counts are then recomputed from what remains and saved.
      case UP_XQ_METER_FILE_LIST_CODE: {
        if (result.getResultCode() == 1) {
          XqMeterItem item = mList.get(position);
          if ("RoomMeter".equals(item.getFileKind())||"CpMeter".equals(item.getFileKind())||"HtMeter".equals(item.getFileKind())) {
              DataSupport.deleteAll(RoomMeter.class,"gone= ? and xqmeteritem_id= ?","1",String.valueOf(item.getId()));
              int b =DataSupport.where("xqmeteritem_id=? and gone=?",String.valueOf(item.getId()),"1").count(RoomMeter.class);
              int c = DataSupport.where("xqmeteritem_id = ?",String.valueOf(item.getId())).count(RoomMeter.class);
              item.setMeterReadNum(String.valueOf(b));
              item.setMeterUnReadNum(String.valueOf(c));
              item.update(item.getId());
          } else {
              DataSupport.deleteAll(PublicMeter.class,"gone= ? and xqmeteritem_id= ?","1",String.valueOf(item.getId()));
              int a =DataSupport.where("xqmeteritem_id = ? and gone = ?",String.valueOf(item.getId()),"1").count(PublicMeter.class);
              int d = DataSupport.where("xqmeteritem_id = ?",String.valueOf(item.getId())).count(PublicMeter.class);
              item.setMeterReadNum(String.valueOf(a));
              item.setMeterUnReadNum(String.valueOf(d));
              item.update(item.getId());
          }
          // The cursor is pre-incremented. For three items, replies move it 0→1→2→3, and at 3 the
          // chain stops, resets it to 0, reloads mList and clears isChange and the badge. Only one
          // upload request is in flight at a time.
          if (++position<mList.size()){
            upLoadDate(position, UP_XQ_METER_FILE_LIST_CODE);
          }else{
            position = 0;
            dismissProgressDialog();
            showShortToast("上传完成");
            mList = DataSupport.findAll(XqMeterItem.class);
            adapter.notifyDataSetChanged();
            simple = DataSupport.findLast(Simpleness.class);
            simple.setIsChange("");
            simple.update(simple.getId());
            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
          }

        } else if (result.getResultCode() == -3) {
          // With -3, the current item and every later one that was not reached are marked upFail
          // "1" before the cursor is reset. A broadcast "ACTION_LINKLIST" with tab "close" is then
          // sent and this screen finishes.
          for (int i=position; i < mList.size();i++){
            XqMeterItem item = mList.get(i);
            item.setUpFail("1");
            item.update(item.getId());
          }
          position=0;
          dismissProgressDialog();
          Intent in = new Intent("ACTION_LINKLIST");
          in.putExtra("tab","close");
          sendBroadcast(in);
          finish();

        } else {
          // Any other code gets the same marking and reset, then shows the server's resultMsg.
          for (int i=position; i < mList.size();i++){
            XqMeterItem item = mList.get(i);
            item.setUpFail("1");
            item.update(item.getId());
          }
          position = 0;
          dismissProgressDialog();
          showShortToast(result.getResultMsg());
        }
      }
      break;
      case UP_SINGLE_XQ_METER_FILE_LIST_CODE: {
        if (result.getResultCode() == 1) {
          dismissProgressDialog();
          XqMeterItem item = mList.get(singlePosition);
          if ("RoomMeter".equals(item.getFileKind())||"CpMeter".equals(item.getFileKind())||"HtMeter".equals(item.getFileKind())) {
              DataSupport.deleteAll(RoomMeter.class, "gone= ? and xqmeteritem_id= ?", "1", String.valueOf(item.getId()));
              int b = DataSupport.where("xqmeteritem_id=? and gone=?", String.valueOf(item.getId()), "1").count(RoomMeter.class);
              int c = DataSupport.where("xqmeteritem_id = ?", String.valueOf(item.getId())).count(RoomMeter.class);
              item.setMeterReadNum(String.valueOf(b));
              // The unread count is stored as all remaining rows minus those still marked gone
              // "1".
              item.setMeterUnReadNum(String.valueOf(c - b));
              item.update(item.getId());
          } else {
              DataSupport.deleteAll(PublicMeter.class, "gone= ? and xqmeteritem_id= ?", "1", String.valueOf(item.getId()));
              int a = DataSupport.where("xqmeteritem_id = ? and gone =?", String.valueOf(item.getId()), "1").count(PublicMeter.class);
              int d = DataSupport.where("xqmeteritem_id = ?", String.valueOf(item.getId())).count(PublicMeter.class);
              item.setMeterReadNum(String.valueOf(a));
              item.setMeterUnReadNum(String.valueOf(d - a));
              item.update(item.getId());
          }
          mList = DataSupport.findAll(XqMeterItem.class);
          adapter.notifyDataSetChanged();
          // Counts items whose meterreadnum column is "0". When that equals the list size, no item
          // has pending reads, so isChange and the badge are cleared.
          int a = DataSupport.where("meterreadnum = ?", "0").count(XqMeterItem.class);
          if (mList.size() == a) {
            simple = DataSupport.findLast(Simpleness.class);
            simple.setIsChange("");
            simple.update(simple.getId());
            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
          }
          showShortToast("上传完成");
        } else if (result.getResultCode() == -3) {
          XqMeterItem item = mList.get(singlePosition);
          item.setUpFail("1");
          item.update(item.getId());
          dismissProgressDialog();
          Intent in = new Intent("ACTION_LINKLIST");
          in.putExtra("tab", "close");
          sendBroadcast(in);
          finish();
        } else {
          XqMeterItem item = mList.get(singlePosition);
          item.setUpFail("1");
          item.update(item.getId());
          dismissProgressDialog();
          showShortToast(result.getResultMsg());
        }
      }
      break;
      case UPLOAD_PUBLIC_XQ_FORM_CODE:{
        System.out.println(content);
        // result and publicMeterList come from the same content, so the -3 test below on result
        // sees the same resultCode.
        ResultList<PublicMeter> publicMeterList=gson.fromJson(content, new TypeToken<ResultList<PublicMeter>>() {}.getType());
        if(publicMeterList.getResultCode() == 1){
          XqMeterItem item1 = mUploadList.get(uploadPosition);
          // Replaces rather than merges: every local PublicMeter row of the item is deleted first.
          // Each server row is then linked by setting its xqmeteritem_id to the item's local id
          // before saveAll.
          DataSupport.deleteAll(PublicMeter.class,"xqmeteritem_id = ?",String.valueOf(item1.getId()));
          List<PublicMeter> list = publicMeterList.getResultList();
          for (PublicMeter publicMeter: list){
            publicMeter.setXqMeterItem_id(item1.getId());
          }
          DataSupport.saveAll(list);
          item1.setPublicMeter(list);
          item1.setLastReadDate(mUploadList.get(uploadPosition).getLastReadDate());
          // A freshly refreshed item has read count "0" and unread equal to the number of rows
          // received.
          item1.setMeterUnReadNum(String.valueOf(list.size()));
          item1.setMeterReadNum("0");
          item1.update(item1.getId());
          // The chain advances after each success. When the queue is exhausted, the cursor and
          // queue are reset and mList is reloaded and re-sorted.
          uploadPosition++;
          if(uploadPosition<mUploadList.size()){
            upLoadForm(uploadPosition);
          }else{
            dismissProgressDialog();
            uploadPosition=0;
            mUploadList.clear();
            showShortToast("更新完成");
            mList = DataSupport.findAll(XqMeterItem.class);
            bubble();
            adapter.notifyDataSetChanged();

            int a = DataSupport.where("meterreadnum = ?", "0").count(XqMeterItem.class);
            // Every refreshed item was set to "0". When the queue covered the whole list, this
            // test passes and clears isChange.
            if (mList.size() == a) {
              simple = DataSupport.findLast(Simpleness.class);
              simple.setIsChange("");
              simple.update(simple.getId());
              $TextView(R.id.tv_dot2).setVisibility(View.GONE);
            }
          }

        }else if (result.getResultCode() == -3) {
          dismissProgressDialog();
          Intent in = new Intent("ACTION_LINKLIST");
          in.putExtra("tab","close");
          sendBroadcast(in);
          finish();
        }else {
          dismissProgressDialog();
          // On a non-success code, the cursor and queue are reset so that a later refresh starts
          // from an empty queue at index 0.
          uploadPosition=0;
          mUploadList.clear();
          showShortToast(result.getResultMsg());
        }
        break;
      }
      case UPLOAD_ROOM_XQ_FORM_CODE:{
        System.out.println(content);
        ResultList<RoomMeter> roomMeterList=gson.fromJson(content, new TypeToken<ResultList<RoomMeter>>() {}.getType());
        if(roomMeterList.getResultCode() == 1){
          // Same replace-and-link sequence as the public branch, using RoomMeter rows and
          // setRoomMeter.
          XqMeterItem item1 = mUploadList.get(uploadPosition);
          DataSupport.deleteAll(RoomMeter.class,"xqmeteritem_id = ?",String.valueOf(item1.getId()));
          List<RoomMeter> list = roomMeterList.getResultList();
          for (RoomMeter roomMeter: list){
            roomMeter.setXqMeterItem_id(item1.getId());
          }
          DataSupport.saveAll(list);
          item1.setRoomMeter(list);
          item1.setLastReadDate(mUploadList.get(uploadPosition).getLastReadDate());
          item1.setMeterUnReadNum(String.valueOf(list.size()));
          item1.setMeterReadNum("0");
          item1.update(item1.getId());

          uploadPosition++;
          if(uploadPosition<mUploadList.size()){
            upLoadForm(uploadPosition);
          }else{
            dismissProgressDialog();
            uploadPosition=0;
            mUploadList.clear();
            showShortToast("更新完成");
            mList = DataSupport.findAll(XqMeterItem.class);
            bubble();
            adapter.notifyDataSetChanged();

            int a = DataSupport.where("meterreadnum = ?", "0").count(XqMeterItem.class);
            if (mList.size() == a) {
              simple = DataSupport.findLast(Simpleness.class);
              simple.setIsChange("");
              simple.update(simple.getId());
              $TextView(R.id.tv_dot2).setVisibility(View.GONE);
            }
          }

        }else if (result.getResultCode() == -3) {
          dismissProgressDialog();
          Intent in = new Intent("ACTION_LINKLIST");
          in.putExtra("tab","close");
          sendBroadcast(in);
          finish();
        }else {
          dismissProgressDialog();
          uploadPosition=0;
          mUploadList.clear();
          showShortToast(result.getResultMsg());
        }
        break;
      }
        case GET_XQ_METER_FILE_LIST_CODE:{
          dismissProgressDialog();
          ResultList<XqMeterItem> meterList =
            gson.fromJson(content, new TypeToken<ResultList<XqMeterItem>>() {}.getType());
          // Matches each server item to a local one by both fileId and fileKind. A blank
          // lastReadDate on either side is replaced by a fixed early timestamp, so any real server
          // date counts as later than a blank local one.
          if (result.getResultCode() == 1) {
            mCheckList = meterList.getResultList();
            for (int i=0; i<mCheckList.size();i++){
              XqMeterItem item = mCheckList.get(i);
              for (int j = 0; j < mList.size(); j++) {
                XqMeterItem item1 = mList.get(j);
                if (item.getFileId().equals(item1.getFileId())&&item.getFileKind().equals(item1.getFileKind())) {
                  if(TextUtils.isEmpty(item.getLastReadDate())){
                    item.setLastReadDate("1900-01-01 00:00:00");
                  }
                  if (TextUtils.isEmpty(item1.getLastReadDate())){
                    item1.setLastReadDate("1900-01-01 00:00:00");
                  }
                  if(timeThan(item.getLastReadDate(),item1.getLastReadDate())){
                    System.out.println("获取："+item.getLastReadDate()+"本地："+item1.getLastReadDate());
                    sumChecked++;
                    // The server item takes the local row's id, so the later update and the
                    // xqmeteritem_id links write to the existing local row.
                    item.setId(item1.getId());
                    mUploadList.add(item);
                  }
                }

              }

            }

            // This queue is not cleared here. It is emptied by showUpData's buttons or by the end
            // and failure paths of the refresh chain.
            if(mUploadList.size()>0){
              showUpData();
            }else{
              showShortToast("数据已为最新，不需要更新");
            }

          }else if (result.getResultCode() == -3) {
            dismissProgressDialog();
            Intent in = new Intent("ACTION_LINKLIST");
            in.putExtra("tab","close");
            sendBroadcast(in);
            finish();
          }else {
            showShortToast(result.getResultMsg());
          }
          break;
        }
      case CHECK_PUBLIC_XQ_FORM_CODE:
        ResultList<PublicMeter> meterList =
          gson.fromJson(content, new TypeToken<ResultList<PublicMeter>>() {}.getType());
        if (meterList.getResultCode() == 1) {
          // otherMsg is compared as a timestamp against the local item's lastReadDate. A strictly
          // later server time queues the local item for refresh.
          if(timeThan(meterList.getOtherMsg(),mList.get(checkPosition).getLastReadDate())){
            sumChecked++;
            mUploadList.add(mList.get(checkPosition));
          }
          checkPosition++;
          // Chains the next checkForm until every item has been compared, then shows the
          // confirmation only if something was queued.
          if (checkPosition<mList.size()){
            checkForm(checkPosition);
          }else{
            checkPosition =0;
            dismissProgressDialog();
            if (mUploadList.size()>0){
              showUpData();
            }else{
              showShortToast("数据已为最新，不需要更新");
            }
          }
        }
        break;
      case CHECK_ROOM_XQ_FORM_CODE:
        ResultList<RoomMeter> roomMeterList =
          gson.fromJson(content, new TypeToken<ResultList<RoomMeter>>() {}.getType());
        if (roomMeterList.getResultCode() == 1) {
          // Same comparison and chaining as the public branch, for RoomMeter replies.
          if(timeThan(roomMeterList.getOtherMsg(),mList.get(checkPosition).getLastReadDate())){
            sumChecked++;
            mUploadList.add(mList.get(checkPosition));
          }
          checkPosition++;
          if (checkPosition<mList.size()){
            checkForm(checkPosition);
          }else{
            checkPosition =0;
            dismissProgressDialog();
            if (mUploadList.size()>0){
              showUpData();
            }else{
              showShortToast("数据已为最新，不需要更新");
            }
          }
        }
        break;

      default:break;
    }

  }
  // True when endTime is later than startTime
  public Boolean timeThan(String endTime,String startTime){
    // The pattern is a 24-hour timestamp. The comparison is strictly before, so equal timestamps
    // give false and a start one second earlier gives true.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date oldTime=null;
    Date newTime=null;
    try {
      newTime= format.parse(endTime);
      oldTime = format.parse(startTime);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    if(oldTime.before(newTime)){
      return true;
    }
    return false;
  }
  /**
   * The two upload codes and the two refresh codes are handled on network failure. A refresh
   * failure stops and resets the queue. The batch marks every item from the
   * cursor onward as upFail "1", and the single upload marks just its item.
   */
  @Override public void onTextFailure(final int requestCode, final Header[] headers, final String content, final Throwable error)
  {
    super.onTextFailure(requestCode, headers, content, error);
    switch (requestCode) {
      case UP_XQ_METER_FILE_LIST_CODE:{
        for (int i=position; i < mList.size();i++){
          XqMeterItem item = mList.get(i);
          item.setUpFail("1");
          item.update(item.getId());
        }
        // Resetting the cursor means the next batch upload starts from the first item again.
        position=0;
        dismissProgressDialog();
        showShortToast("上传失败");
      }
      break;
      case UP_SINGLE_XQ_METER_FILE_LIST_CODE:{
        XqMeterItem item = mList.get(singlePosition);
        item.setUpFail("1");
        item.update(item.getId());
        dismissProgressDialog();
        showShortToast("上传失败");
      }
      break;
      case UPLOAD_PUBLIC_XQ_FORM_CODE:
      case UPLOAD_ROOM_XQ_FORM_CODE:
        dismissProgressDialog();
        // Both refresh codes reset the queue and its cursor, so a later refresh starts fresh at
        // index 0.
        uploadPosition=0;
        mUploadList.clear();
        showShortToast("更新失败");
        break;
      default:break;
    }
  }

  /**
   * The confirm button replaces the queue with all of mList and starts the refresh chain at
   * uploadPosition. Cancel empties the queue so stale entries don't carry into the next
   * comparison.
   */
  private void showUpData(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("数据更新");
    builder.setMessage("您有未上传数据,是否继续更新？");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        showProgressDialog("数据更新中");
        mUploadList.clear();
        mUploadList.addAll(mList);
        upLoadForm(uploadPosition);
      }

    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        mUploadList.clear();
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  /**
   * Offers to open FormUpFailActivity for the items marked upFail.
   */
  private void showUpFail(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("上传失败");
    builder.setMessage("是否查看上传失败项？");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(ReportFormsHomeActivity.this,FormUpFailActivity.class);
        startActivity(intent);
        dialog.dismiss();
      }

    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }
  /**
   * The confirm button deletes every XqMeterItem row, reloads mList, updates the placeholder, and
   * resets the isChange flag and the badge.
   */
  private void showMyDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("数据清空");
    builder.setMessage("确认清空数据吗？");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        DataSupport.deleteAll(XqMeterItem.class);
        mList = DataSupport.findAll(XqMeterItem.class);
        adapter.notifyDataSetChanged();
        if (mList.size() ==0){
          $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
        }else{
          $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
        }
        simple = DataSupport.findLast(Simpleness.class);
        simple.setIsChange("");
        simple.update(simple.getId());
        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
        dialog.dismiss();
      }

    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  /**
   * Reads mList directly, so it always shows the list's current order. getItemId returns the
   * position, not the database id.
   */
  class FormAdapter extends BaseAdapter{

    @Override
    public int getCount() {
      return mList.size();
    }

    @Override
    public XqMeterItem getItem(int position) {
      return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHodler hodler = null;
      if (convertView==null){
        hodler = new ViewHodler();
        convertView = View.inflate(ReportFormsHomeActivity.this,R.layout.item_report_form,null);
        hodler.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
        hodler.tv_finish_num = (TextView) convertView.findViewById(R.id.tv_finish_num);
        hodler.tv_un_do_num = (TextView) convertView.findViewById(R.id.tv_un_do_num);
        convertView.setTag(hodler);
      }else{
        hodler = (ViewHodler) convertView.getTag();
      }
      XqMeterItem item = getItem(position);
      hodler.tv_building_name.setText(item.getFileName());
      int sum;
      int a;
        if ("RoomMeter".equals(item.getFileKind())||"CpMeter".equals(item.getFileKind())||"HtMeter".equals(item.getFileKind())) {
            sum = DataSupport.where("xqmeteritem_id= ?",String.valueOf(item.getId())).count(RoomMeter.class);
            a = DataSupport.where("xqmeteritem_id= ? and gone= ?",String.valueOf(item.getId()),"1").count(RoomMeter.class);
        } else {
            sum = DataSupport.where("xqmeteritem_id= ?",String.valueOf(item.getId())).count(PublicMeter.class);
            a = DataSupport.where("xqmeteritem_id= ? and gone= ?",String.valueOf(item.getId()),"1").count(PublicMeter.class);
        }
      int b = sum-a;
      hodler.tv_finish_num.setText(String.valueOf(a));
      hodler.tv_un_do_num.setText(String.valueOf(b));
      return convertView;
    }
  }
  /**
   * Caches the three TextViews of one list row so getView skips findViewById on recycled views.
   */
  class ViewHodler{
    private TextView tv_building_name;
    private TextView tv_finish_num;
    private TextView tv_un_do_num;
  }
  // Checks every second whether read meters are waiting for upload
  private Handler mHandler = new Handler(){
    // The handler is created on the main thread, so the database counts and view changes run
    // there. Because it runs every second, it overrides any tv_dot2 state set by the isChange
    // checks within a second.
    @Override
    public void handleMessage(final Message msg)
    {
      super.handleMessage(msg);
      int a = DataSupport.where("gone= ?","1").count(PublicMeter.class);
      int b =DataSupport.where("gone= ?","1").count(RoomMeter.class);
      if (a>0||b>0){
        $TextView(R.id.tv_dot2).setVisibility(View.VISIBLE);
      }else{
        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
      }
      // Re-posting at the end keeps the one-second loop running. onDestroy removes the pending
      // message to stop it.
      mHandler.sendEmptyMessageDelayed(0,1000);
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mHandler!=null){
      // A null token removes every pending message and callback, so the loop stops and no longer
      // references this activity.
      mHandler.removeCallbacksAndMessages(null);
    }
  }
}
