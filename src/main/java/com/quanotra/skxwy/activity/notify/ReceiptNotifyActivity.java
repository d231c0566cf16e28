/*
 * Publishes a notice that requires read receipts. onCreate fetches the user's work groups and
 * builds one radio button per group, giving each button its list position as its id, so the
 * checked id indexes mList and sets workGroupId; the first group is preselected. Tapping publish
 * checks the title, content and group, then posts them with the comment choice, while canAdd
 * blocks a second post until a reply or failure arrives. Success returns RESULT_PUBLISHED and
 * closes; a result code of -3 broadcasts ACTION_LINKLIST and closes.
 */
package com.quanotra.skxwy.activity.notify;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.WorkGroup;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 发布回执通知：写标题、内容，选是否允许评论和发布范围（工作组），发布的通知要求阅读回执
 * （isReadTrack 为 1，通知详情里可看已读、未读人员）。发布成功后以 211 返回，通知列表随之刷新。
 */
public class ReceiptNotifyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for TextHandler; onTextSuccess switches on them to tell the publish reply from
	 * the group list.
	 */
	private static final int PUT_NOTIFY_CODE = 0;
	private static final int GET_WORK_GROUP_CODE = 1;
	/** OaNotifyMainActivity 收到这个结果码时刷新列表 */
	public static final int RESULT_PUBLISHED = 211;

	private EditText et_notify_title;
	private EditText et_notify_content;
	private CheckBox cb_comment;
	private RadioGroup rg_put_range;
	private List<WorkGroup> mList;
	/**
	 * Stays empty until a group is checked, and onClick refuses to publish while it is empty.
	 */
	private String workGroupId = "";
	/** 防止重复发布：发出请求时置 false，收到答复或失败时恢复 */
	private boolean canAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_notify);
		initView();
		getWorkGroup();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("回执通知");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_ringht).setText("发布");
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

		et_notify_title = $EditText(R.id.et_notify_title);
		et_notify_content = $EditText(R.id.et_notify_content);
		cb_comment = $CheckBox(R.id.cb_comment);
		rg_put_range = (RadioGroup) findViewById(R.id.rg_put_range);
		rg_put_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 单选按钮的 id 即它在 mList 中的序号
				if (mList != null && checkedId >= 0 && checkedId < mList.size()) {
					// A cleared group reports -1, and any id outside mList is skipped, keeping the
					// previous workGroupId. Example: tapping the second button gives id 1, so
					// workGroupId becomes mList.get(1).getGroupId().
					workGroupId = mList.get(checkedId).getGroupId();
				}
			}
		});
	}

	/** 获取工作组（发布范围） */
	private void getWorkGroup() {
		// With no cached user nothing is requested, so no groups appear and publishing stays
		// blocked by the empty workGroupId.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", "1");
			HttpClientUtils.newClient().post(Constant.GET_WORK_GROUP_URL, params,
					new TextHandler(GET_WORK_GROUP_CODE, this));
		}
	}

	private void httpPostData(String title, String content) {
		showProgressDialog($RelativeLayout(R.id.id_title_ringht), "", false);
		// Set before the request goes out so that taps made while it is pending are ignored in
		// onClick.
		canAdd = false;
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// The user is dereferenced directly here; onClick only calls this method after checking
		// that it is not null.
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("notifyType", "Notify");
		params.put("notifyTitle", title);
		params.put("notifyText", content);
		params.put("publishGroupId", workGroupId);
		params.put("isComment", cb_comment.isChecked() ? "1" : "0");
		// 需要阅读回执
		params.put("isReadTrack", "1");
		HttpClientUtils.newClient().post(Constant.PUT_NOTIFY_URL, params,
				new TextHandler(PUT_NOTIFY_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestType, Header[] headers, String t) {
		super.onTextSuccess(requestType, headers, t);
		// Dismissed for both request types, including the group fetch, which shows no dialog of
		// its own.
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestType) {
		case GET_WORK_GROUP_CODE:
			ResultList<WorkGroup> groupList = gson.fromJson(t, new TypeToken<ResultList<WorkGroup>>() {
			}.getType());
			if (groupList.getResultCode() == 1) {
				mList = groupList.getResultList();
				// Old buttons are removed before rebuilding, so a repeated response does not
				// duplicate groups; an empty list leaves the group empty with a toast.
				rg_put_range.removeAllViews();
				if (mList == null || mList.isEmpty()) {
					showShortToast("没有可发布的工作组");
					break;
				}
				LayoutInflater inflater = LayoutInflater.from(this);
				for (int i = 0; i < mList.size(); i++) {
					RadioButton rb = (RadioButton) inflater.inflate(R.layout.work_goup_radio, rg_put_range, false);
					rb.setText(mList.get(i).getGroupName());
					// The position doubles as the view id, which the checked-change listener
					// relies on to index mList.
					rb.setId(i);
					rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					rg_put_range.addView(rb);
				}
				// 默认选第一个工作组
				rg_put_range.check(0);
			} else if (-3 == groupList.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(groupList.getResultMsg());
			}
			break;
		case PUT_NOTIFY_CODE:
			// Re-enabled before the result is checked, so a rejected publish can be retried.
			canAdd = true;
			ResultList<?> result = gson.fromJson(t, new TypeToken<ResultList<?>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				showShortToast("发布成功！");
				// RESULT_PUBLISHED tells the calling list screen to refresh.
				setResult(RESULT_PUBLISHED);
				finish();
			} else if (-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestType, Header[] headers, String t, Throwable error) {
		super.onTextFailure(requestType, headers, t, error);
		// Reset on failure of either request; for the group fetch this has no effect, since canAdd
		// was never cleared.
		canAdd = true;
		showShortToast("请求失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			// Taps while a publish is outstanding do nothing, not even a toast.
			if (!canAdd) {
				break;
			}
			String title = et_notify_title.getText().toString().trim();
			String content = et_notify_content.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				showShortToast("请输入通知标题");
			} else if (TextUtils.isEmpty(content)) {
				showShortToast("请输入通知内容");
			} else if (TextUtils.isEmpty(workGroupId)) {
				showShortToast("请选择发布范围");
			} else if (APPCache.user != null) {
				httpPostData(title, content);
			}
			break;
		default:
			break;
		}
	}
}
