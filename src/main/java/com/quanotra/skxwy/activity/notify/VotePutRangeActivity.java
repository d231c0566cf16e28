/*
 * Lets the user pick the work group that a vote notification is published to, then posts the vote.
 * On create it sets up the title bar and requests the work group list. The response fills the
 * radio group with one button per group and preselects the first group. The checked listener, the
 * response handler and the publish click all share workGroupId. Tapping the right title button
 * posts the vote, built from the launching intent's extras and the chosen group id, and both
 * requests come back through onTextSuccess, told apart by request code.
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
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 发通知界面
 * 
 */
public class VotePutRangeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes given to each TextHandler so the success and failure callbacks can tell which
	 * request answered.
	 */
	private static final int PUT_NOTIFY_CODE = 0;
	private static final int GET_WORK_GROUP_CODE = 1;

	private RadioGroup rg_put_range;
	private ImageButton btn_title_left;
	private Context mContext;

	/**
	 * Groups from the last successful list response; null until it arrives, which is why the
	 * checked listener checks for null.
	 */
	private List<WorkGroup> mList;
	/**
	 * Sent as publishGroupId; it stays empty until a non-empty group list loads, and while it is
	 * empty the publish click does nothing.
	 */
	private String workGroupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti_fy_put_range);
		mContext = this;
		iniView();
	}

	private void iniView() {
		((TextView) findViewById(R.id.id_title_center)).setText("选择发布范围");

		btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);

		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

		TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
		tv_title_ringht.setVisibility(View.VISIBLE);
		tv_title_ringht.setTextColor(getResources().getColor(R.color.btn_blue));
		tv_title_ringht.setText("发布");

		rg_put_range = (RadioGroup) findViewById(R.id.rg_put_range);
		rg_put_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio button ids are the indexes into mList
				if (mList != null && checkedId >= 0 && checkedId < mList.size()) {
					// For example, checking the button with id 2 selects the third group in mList.
					workGroupId = mList.get(checkedId).getGroupId();
				}
			}
		});

		getWorkGroup();

	}

	/**
	 * The progress dialog shown here is closed in onTextSuccess or onTextFailure, whichever
	 * answers.
	 */
	private void getWorkGroup() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", "1");
		HttpClientUtils.newClient().post("https://www.service-host.example/rest/wy/work/public/getWorkGroupList", params, new TextHandler(GET_WORK_GROUP_CODE, this));

	}

	/**
	 * Builds a single-element question array from the intent extras quesType, problem and option,
	 * and sends it as notifyQues with the title and the chosen group. Posts nothing when no user
	 * is cached.
	 */
	private void httpPostData() {
		if (APPCache.user == null) {
			return;
		}
		Intent intent = getIntent();
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("notifyType", "Vote");
		params.put("notifyTitle", intent.getStringExtra("title"));
		ArrayList<String> quesOptions = intent.getStringArrayListExtra("option");
		JSONArray jsonArray = new JsonList();
		JsonParam param = new JsonParam();
		param.put("quesType", intent.getStringExtra("quesType"));
		param.put("quesText", intent.getStringExtra("problem"));
		param.put("quesOptions", JsonList.toJsonList(quesOptions));
		jsonArray.put(param);
		params.put("notifyQues", jsonArray);
		params.put("publishGroupId", workGroupId);

		HttpClientUtils.newClient().post("https://www.service-host.example/rest/wy/work/notify/addWyNotify", params, new TextHandler(PUT_NOTIFY_CODE, this));

	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String result) {
		super.onTextSuccess(requestCode, headers, result);
		dismissProgressDialog();
		switch (requestCode) {
		case PUT_NOTIFY_CODE:
			// Parsed with a wildcard type because only the result code and message are read.
			ResultEntity<?> object = new Gson().fromJson(result, new TypeToken<ResultEntity<?>>() {
			}.getType());
			// Code 1 returns RESULT_OK to the caller and closes the screen. Code -3 sends the
			// ACTION_LINKLIST broadcast with tab set to close, then finishes. Any other code shows
			// the server's message.
			if (object.getResultCode() == 1) {
				showShortToast("发布成功！");
				setResult(RESULT_OK);
				finish();
			} else if (-3 == object.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(object.getResultMsg());
			}
			break;
		case GET_WORK_GROUP_CODE:
			ResultList<WorkGroup> list = new Gson().fromJson(result, new TypeToken<ResultList<WorkGroup>>() {
			}.getType());

			if (list.getResultCode() == 1) {
				mList = list.getResultList();
				if (mList != null && mList.size() > 0) {
					// Selects the first group by default, so publishing works even before the user
					// touches the radio group.
					workGroupId = mList.get(0).getGroupId();
				}

				// Each button's id is its index i, so the checked listener can map ids back to
				// mList; three groups give ids 0, 1 and 2.
				for (int i = 0; mList != null && i < mList.size(); i++) {
					RadioButton rbnButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.work_goup_radio,
							null);
					rbnButton.setText(mList.get(i).getGroupName());
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rbnButton.setId(i);
					rbnButton.setLayoutParams(layoutParams);
					rg_put_range.addView(rbnButton);
				}

				// Marks the first button as checked; this runs even when mList is null or empty.
				rg_put_range.check(0);

			} else if (-3 == list.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast( list.getResultMsg());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String result, Throwable e) {
		// Both requests fail the same way: the dialog closes and a generic toast appears, and
		// workGroupId keeps its previous value.
		super.onTextFailure(requestCode, headers, result, e);
		dismissProgressDialog();
		showShortToast("请求失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			// Ignored until a group id is set, which needs a successful list response with at
			// least one group.
			if (TextUtils.isEmpty(workGroupId)) {
				return;
			}
			showProgressDialog($RelativeLayout(R.id.id_title_ringht), "");
			httpPostData();
			break;

		}
	}
}
