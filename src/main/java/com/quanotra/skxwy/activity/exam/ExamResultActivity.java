/*
 * Shows an exam score passed in the intent and, when asked, loads the full question and answer
 * data for that exam. It then opens ExamQuestionsActivity in review mode. The title-bar back
 * control and the return text only close the screen; the OK button starts the request, and the
 * reply is handled in onTextSuccess.
 */
package com.quanotra.skxwy.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ExamQusetion;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

public class ExamResultActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set only after a successful reply and then passed straight on to the review screen.
	 */
	private ExamQusetion resultEntity;

	/**
	 * Request code that routes the reply back through TextHandler to this activity's callbacks.
	 */
	private static final int GET_EXAM_EXPLAIN_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("考试结果");
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_return).setOnClickListener(this);
		// The score comes from the "score" extra as text, with the unit appended.
		$TextView(R.id.tv_score).setText(getIntent().getStringExtra("score")+"分");
		$Button(R.id.btn_ok).setOnClickListener(this);
	}

	/**
	 * Posts msgId and notifyId from the launching intent under simpleArgs, behind a progress
	 * dialog that both reply callbacks dismiss.
	 */
	private void getDate() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(ExamResultActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam param=new JsonParam();
		param.put("msgId", getIntent().getStringExtra("msgId"));
		param.put("notifyId", getIntent().getStringExtra("notifyId"));
		params.put("simpleArgs", param);
		HttpClientUtils
				.newClient()
				.post("https://www.app-host.example/rest/oa/test/getQuesAnswerInfo",
						params, new TextHandler(GET_EXAM_EXPLAIN_CODE, this));
	}

	@Override
	public void onTextSuccess(int statusCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(statusCode, headers, responseString);
		Gson gson = new Gson();
		dismissProgressDialog();
		System.out.println(responseString);
		ResultList<ExamQusetion> resultList = gson.fromJson(responseString,
				new TypeToken<ResultList<ExamQusetion>>() {
				}.getType());
		// On code 1 the entity is opened in review mode, with isRead true and the same notifyId.
		// This screen stays open underneath. Code -3 broadcasts ACTION_LINKLIST with tab=close and
		// finishes, and other codes show the server message.
		if (resultList.getResultCode()==1) {
			resultEntity = resultList.getResultEntity();

			Intent intent = new Intent(ExamResultActivity.this,
					ExamQuestionsActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("question",resultEntity);
			intent.putExtras(bundle);
			intent.putExtra("notifyId", getIntent().getStringExtra("notifyId"));
			intent.putExtra("isRead", true);
			startActivity(intent);
		}else {
			if (-3 == resultList.getResultCode()) {
				Intent intent1 = new Intent("ACTION_LINKLIST");
				intent1.putExtra("tab","close");
				sendBroadcast(intent1);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
		}
	}

	@Override
	public void onTextFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(statusCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_return:
			finish();
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_ok:
			getDate();
			break;
		}

	}
}
