/*
 * Lets the user pick a work group as the publish range for a notice whose content comes in the
 * launching intent, then posts the notice. On creation it requests the group list, and the reply
 * fills the radio group with one button per group. Each button's id is its list index, so the
 * check listener can map the checked id straight back to mList and store that group's id in
 * workGroupId. The title-bar publish button sends the notice with that id, and canAdd stops a
 * second send until a reply or failure arrives.
 */
package com.quanotra.skxwy.activity.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WorkGroup;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonList;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class NotifyPutRangeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request codes passed to TextHandler and handed back as requestType, so onTextSuccess and
	 * onTextFailure can tell the two replies apart.
	 */
	private static final int PUT_NOTIFY_CODE = 0;
	private static final int GET_WORK_GROUP_CODE = 1;

	private RadioGroup rg_put_range;
	private ImageButton btn_title_left;
	private Context mContext;
	private List<WorkGroup> mList;
	/**
	 * Stays empty until a group button is checked, and onClick ignores publish presses while it is
	 * empty, so nothing is sent before the group list has loaded.
	 */
	private String workGroupId = "";
	
	/**
	 * Cleared when a publish request goes out and set again in both reply callbacks, so repeated
	 * taps send at most one request at a time.
	 */
	private boolean canAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti_fy_put_range);
		mContext = this;
		iniView();
		
	}

	private void iniView() {
		((TextView)findViewById(R.id.id_title_center)).setText("选择发布范围");
		btn_title_left =(ImageButton)findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		$TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
		$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_ringht).setText("发布");
		
		rg_put_range = (RadioGroup) findViewById(R.id.rg_put_range);
		rg_put_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId equals the list index because each button's id is set to its position
				// when the buttons are built.
				workGroupId = mList.get(checkedId).getGroupId();
			}
		});
		
		getWorkGroup();
	}

	/**获取工作组*/
	private void getWorkGroup() {
		// Without a cached user no request is made and the radio group stays empty, which keeps
		// the publish button doing nothing.
		if(APPCache.user!=null){
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", "1");
			AsyncHttpClient client = HttpClientUtils.newClient();
			client.post("https://www.service-host.example/rest/wy/work/public/getWorkGroupList", params, new TextHandler(GET_WORK_GROUP_CODE,this));
		}
	}

	private void httpPostData() {
		showProgressDialog($RelativeLayout(R.id.id_title_ringht),"",false);
		Intent dataIntent = getIntent();
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("notifyType", dataIntent.getStringExtra("notifyType"));
		params.put("notifyTitle", dataIntent.getStringExtra("notifyTitle"));
		params.put("notifyText", dataIntent.getStringExtra("notifyText"));
		params.put("publishGroupId", workGroupId);
		params.put("isComment", dataIntent.getStringExtra("isComment"));
		// Image paths are optional: when the extra is missing the notifyImgs parameter is left
		// out, otherwise the list is sent in the form JsonList.toJsonList produces.
		ArrayList<String> imgList = dataIntent.getStringArrayListExtra("netPaths");
		if(imgList!=null)
		params.put("notifyImgs", JsonList.toJsonList(imgList));
		AsyncHttpClient client = HttpClientUtils.newClient();
		client.post("https://www.service-host.example/rest/wy/work/notify/addWyNotify", params , new TextHandler(PUT_NOTIFY_CODE, this));
	}
	
	@Override
	public void onTextSuccess(int requestType, Header[] headers, String t) {
		super.onTextSuccess(requestType, headers, t);
		dismissProgressDialog();
	    Gson gson = new Gson();
		switch (requestType) {
		case GET_WORK_GROUP_CODE:
			ResultList<WorkGroup> groupList = gson.fromJson(t, new TypeToken<ResultList<WorkGroup>>(){}.getType());
			if (groupList.getResultCode() == 1) {
				mList = groupList.getResultList();
				for (int i = 0; i < mList.size(); i++) {
					RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.work_goup_radio, null);
					rb.setText(mList.get(i).getGroupName());
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					// The id is the list index, so the third group gets id 2 and onCheckedChanged
					// reads mList.get(2) for it.
					rb.setId(i);
					rb.setLayoutParams(params);
					rg_put_range.addView(rb);
				}
				// Checking the first button fires the change listener, so the first group becomes
				// the default publish range without any tap.
				rg_put_range.check(0);
			} else if(-3==groupList.getResultCode()){
				    Intent intent=new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
			}else {
				showShortToast(groupList.getResultMsg());
			}
			break;
		case PUT_NOTIFY_CODE:
			canAdd = true;
			ResultEntity<WorkGroup> resultEntity = gson.fromJson(t, new TypeToken<ResultEntity<?>>(){}.getType());
			if (resultEntity.getResultCode() == 1) {
				showShortToast("发布成功！");
				// RESULT_OK lets the activity that started this screen for a result react to the
				// successful publish.
				setResult(RESULT_OK);
				finish();
			}else if(-3==resultEntity.getResultCode()){
			    Intent intent=new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(resultEntity.getResultMsg());
			}
			break;
		}
	}
	@Override
	public void onTextFailure(int requestType, Header[] headers, String t, Throwable error) {
		super.onTextFailure(requestType, headers, t, error);
		dismissProgressDialog();
		canAdd =true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		case R.id.id_title_ringht:
			if(!canAdd){
				break;
			}
			if (!TextUtils.isEmpty(workGroupId)) {
				httpPostData();
				// canAdd is cleared only when a request actually went out, so a press with no
				// group selected does not lock the button.
				canAdd = false;
			}
			break;
		}

	}

}
