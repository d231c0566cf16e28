/*
 * Loads a notification's questionnaire from the server, lets the user answer it or shows the
 * answers already given, and posts the answers back. initData sends the fetch; onTextSuccess
 * splits the returned questions into choice questions, shown as expanded groups in an
 * ExpandableListView, and essay questions, shown through EssayAdapter with numbering that
 * continues after the choice ones. The isDeal flag chooses between editable adapters with a submit
 * button and read-only ones. Answers live on the NotifyQuestion objects themselves, so onClick
 * validates and submitQuestion serialises those same lists; after a successful commit the activity
 * relaunches itself.
 */
package com.quanotra.skxwy.activity.notify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.QusetionExpandableListAdapter;
import com.quanotra.skxwy.adapter.QusetionFinishExpandableListAdapter;
import com.quanotra.skxwy.entity.ItemQuestion;
import com.quanotra.skxwy.entity.NotifyQuestion;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知-答卷页
 *
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener {

	// 接口标志
	private static final int GET_NOTIFY_QUERSTION_CODE = 1;

	/**
	 * Flag for the answer-commit request; onTextSuccess switches on these flags to tell the two
	 * responses apart.
	 */
	private static final int GET_NOTIFY_COMMIT_ANSWER_CODE = 2;

	/**
	 * Full question list from the last fetch; its entries are split by type into the two lists
	 * below, which hold the same objects.
	 */
	private List<NotifyQuestion> mAllList;

	/**
	 * Choice questions; adapter callbacks set isChoose on their options, and validation and submit
	 * read those flags.
	 */
	private List<NotifyQuestion> mQuestionList = new ArrayList<NotifyQuestion>();

	/**
	 * Essay questions; EssayAdapter's watchers store each typed answer with setAnswerStr.
	 */
	private List<NotifyQuestion> mEssayList = new ArrayList<NotifyQuestion>();

	private ExpandableListView lv_question;

	private ListView lv_essay_list;

	private QusetionExpandableListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		initView();

	}

	private ScrollView myScroll;

	private void initView() {

		// notifyType is read before initData because the fetch adds a notifyKind argument for
		// custNotify and the result handling treats that type as already answered.
		notifyType = getIntent().getStringExtra("notifyType");
		((TextView) findViewById(R.id.id_title_center)).setText("通知答卷");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		myScroll = (ScrollView) findViewById(R.id.myScroll);
		$Button(R.id.btn_submit).setOnClickListener(this);
		$TextView(R.id.tv_time).setText(getIntent().getStringExtra("time"));
		$TextView(R.id.tv_question_title).setText(getIntent().getStringExtra("title"));

		lv_question = (ExpandableListView) findViewById(R.id.lv_question);
		lv_essay_list = $ListView(R.id.lv_essay_list);


		// keep every question group expanded
		lv_question.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				lv_question.expandGroup(groupPosition);
			}
		});


		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The lists are cleared because onTextSuccess appends to them; without this a second load
		// would show every question twice. Hiding the scroll view and submit button keeps old
		// content out of sight until the new response arrives.
		mEssayList.clear();
		mQuestionList.clear();

		myScroll.setVisibility(View.GONE);
		$Button(R.id.btn_submit).setVisibility(View.GONE);
		initView();
	}

	private String notifyType;

	private void initData() {

		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// notifyId from the intent is the simpleParam the server uses to find the questionnaire.
		params.put("simpleParam", getIntent().getStringExtra("notifyId"));

		if ("custNotify".equals(notifyType)) {
			JsonParam json = new JsonParam();
			json.put("notifyKind", "CustNotify");
			params.put("simpleArgs", json);
		}


		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/work/notify/getQuesInfo", params, new TextHandler(GET_NOTIFY_QUERSTION_CODE, this));
	}

	/**
	 * Decides the mode: the choice list is editable only when this equals "false", and the essay
	 * rows are read-only only when it equals "true".
	 */
	private String isDeal;

	@Override
	public void onTextFailure(int flag, Header[] headers, String message, Throwable error) {
		super.onTextFailure(flag, headers, message, error);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int flag, Header[] headers, String message) {
		super.onTextSuccess(flag, headers, message);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (flag) {
		case GET_NOTIFY_QUERSTION_CODE:
			ResultList<NotifyQuestion> resultList = gson.fromJson(message, new TypeToken<ResultList<NotifyQuestion>>() {
			}.getType());
			// Result code 1 is success, -3 sends the ACTION_LINKLIST close broadcast and finishes,
			// and any other code shows the server message.
			if (resultList.getResultCode() == 1) {
				myScroll.setVisibility(View.VISIBLE);
				mAllList = resultList.getResultList();

				if (!TextUtils.isEmpty(resultList.getOtherMsg())) {
					$TextView(R.id.tv_question_title).setText(resultList.getOtherMsg());
				}

				NotifyQuestion notifyQuestionEntity = (NotifyQuestion) resultList.getResultEntity();
				if (!TextUtils.isEmpty(notifyQuestionEntity.getSimpleContent())) {
					$TextView(R.id.tv_question_content).setVisibility(View.VISIBLE);
					$TextView(R.id.tv_question_content).setText(notifyQuestionEntity.getSimpleContent());
				}
				// Questions with quesType essayQuestion go to the essay list; every other type
				// counts as a choice question.
				for (int i = 0; i < mAllList.size(); i++) {
					if ("essayQuestion".equals(mAllList.get(i).getQuesType())) {
						mEssayList.add(mAllList.get(i));
					} else {
						mQuestionList.add(mAllList.get(i));
					}
				}

				if ("custNotify".equals(notifyType)) {
					// custNotify questionnaires always open in the answered layout; otherwise the
					// server's resultMsg carries the state.
					isDeal = "true";
				} else {

					isDeal = resultList.getResultMsg();
				}
				if (mEssayList.size() > 0) {
					// Essay numbering starts after the choice questions, so their count is passed
					// as the offset.
					lv_essay_list.setAdapter(new EssayAdapter(mQuestionList.size(), isDeal));
				}
				if ("false".equals(isDeal)) {
					$TextView(R.id.tv_finish).setVisibility(View.GONE);
					adapter = new QusetionExpandableListAdapter(QuestionnaireActivity.this, mQuestionList);
					adapter.setRadioButtonListener(new QusetionExpandableListAdapter.MyRadioButtonListener() {

						@Override
						public void chooseItem(int parentPosition, int chilePositon) {
							// Single choice: exactly the tapped option becomes chosen and the rest
							// are cleared; with three options and chilePositon 1 the flags become
							// false, true, false.
							for (int i = 0; i < mQuestionList.get(parentPosition).getOptionList().size(); i++) {
								if (i == chilePositon) {
									mQuestionList.get(parentPosition).getOptionList().get(i).setIsChoose(true);
								} else {
									mQuestionList.get(parentPosition).getOptionList().get(i).setIsChoose(false);
								}
							}
							adapter.notifyDataSetChanged();

						}
					});

					adapter.setCheckBoxButtonListener(new QusetionExpandableListAdapter.MyCheckBoxButtonListener() {
						@Override
						public void chooseItem(int parentPosition, int chilePositon, Boolean isChoose) {
							// Multiple choice: isChoose is the option's state before the tap, so
							// the flag is inverted to toggle it.
							if (isChoose) {
								mQuestionList.get(parentPosition).getOptionList().get(chilePositon).setIsChoose(false);
							} else {

								mQuestionList.get(parentPosition).getOptionList().get(chilePositon).setIsChoose(true);
							}
							adapter.notifyDataSetChanged();

						}
					});
					lv_question.setAdapter(adapter);
					// Every group is expanded so each question's options show without a tap.
					for (int i = 0; i < mQuestionList.size(); i++) {
						lv_question.expandGroup(i);
					}
					$Button(R.id.btn_submit).setVisibility(View.VISIBLE);

				} else {
					$TextView(R.id.tv_finish).setVisibility(View.VISIBLE);
					QusetionFinishExpandableListAdapter finishAdapter = new QusetionFinishExpandableListAdapter(QuestionnaireActivity.this, mQuestionList);
					lv_question.setAdapter(finishAdapter);
					for (int i = 0; i < mQuestionList.size(); i++) {
						lv_question.expandGroup(i);
					}
					$Button(R.id.btn_submit).setVisibility(View.GONE);
				}
			} else if (-3 == resultList.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());

			}

			break;
		case GET_NOTIFY_COMMIT_ANSWER_CODE:
			// Only the result code and message are read, so the entity type is left open.
			ResultList commitList = gson.fromJson(message, new TypeToken<ResultList<?>>() {
			}.getType());
			if (commitList.getResultCode() == 1) {
				showShortToast("提交成功！！");

				// The activity relaunches itself with the same time, title and notifyId so the new
				// screen fetches the questionnaire again, then this instance reports
				// RESULT_PUBLISHED and closes.
				Intent intent = new Intent(QuestionnaireActivity.this, QuestionnaireActivity.class);
				intent.putExtra("time", getIntent().getStringExtra("time"));
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("notifyId", getIntent().getStringExtra("notifyId"));
				startActivityForResult(intent, 0);
				setResult(ReceiptNotifyActivity.RESULT_PUBLISHED);
				finish();

			} else {
				if (-3 == commitList.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(commitList.getResultMsg());
				}

			}
			break;
		}

	}

	/**
	 * Builds answerEntity with notifyId and one answerValList entry per question, choice entries
	 * first, and posts it with the commit flag. Chosen option ids of a choice question are joined
	 * with commas, so options 7 and 9 give "7,9"; an essay entry carries quesValue instead of
	 * optionId.
	 */
	public void submitQuestion() {

		showProgressDialog("");
		String notifyId = getIntent().getStringExtra("notifyId");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam json = new JsonParam();
		/*
		 * { "notifyId":"",//通知ID "answerValList":[ { "quesId":"",//题Id
		 * "optionId":"",//选项id 多选以逗号隔开 "quesValue"：””//问答题的问题内容 } ] }
		 */
		json.put("notifyId", notifyId);
		JSONArray array = new JSONArray();
		for (int i = 0; i < mQuestionList.size(); i++) {
			NotifyQuestion notifyEntity = mQuestionList.get(i);
			// Only single and multiple choice questions are sent from this list; any other type in
			// it is left out.
			if ("multipleChoice".equals(notifyEntity.getQuesType()) || "singleChoice".equals(notifyEntity.getQuesType())) {
				JSONObject obj = new JSONObject();
				String optionId = "";
				for (ItemQuestion item : notifyEntity.getOptionList()) {
					if (item.getIsChoose()) {
						if (TextUtils.isEmpty(optionId)) {
							optionId = item.getOptionId();
						} else {
							optionId = optionId + "," + item.getOptionId();
						}
					}
				}
				// A JSONException only skips the remaining fields; the object is still added to
				// the array.
				try {
					obj.put("quesId", notifyEntity.getQuesId());
					obj.put("optionId", optionId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);
			}
		}
		for (int i = 0; i < mEssayList.size(); i++) {
			NotifyQuestion notifyEntity = mEssayList.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("quesId", notifyEntity.getQuesId());
				obj.put("quesValue", notifyEntity.getAnswerStr());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		json.put("answerValList", array);
		params.put("answerEntity", json);
		HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/work/notify/commitAnswer", params, new TextHandler(GET_NOTIFY_COMMIT_ANSWER_CODE, this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Both flags start true, so empty lists pass straight to submit.
			Boolean isEassaFinish = true;
			Boolean isQuestionFinish = true;

			// A choice question is finished when at least one option is chosen; the first question
			// with none stops the scan.
			for (NotifyQuestion notifyEntity : mQuestionList) {
				Boolean isGroupChoose = false;
				for (ItemQuestion item : notifyEntity.getOptionList()) {
					if (item.getIsChoose()) {
						isGroupChoose = true;
						break;
					}
				}
				if (!isGroupChoose) {
					isQuestionFinish = false;
					break;
				}

			}
			for (NotifyQuestion notifyEntity : mEssayList) {
				// An essay is finished when its stored answer is non-empty.
				if (TextUtils.isEmpty(notifyEntity.getAnswerStr())) {
					isEassaFinish = false;
					break;
				}

			}
			if (!isQuestionFinish || !isEassaFinish) {
				showShortToast("您还有未完成题目，不能提交！");
			} else {
				submitQuestion();
			}
			break;
		case R.id.id_title_left:
			finish();
			break;
		}

	}

	/**
	 * 文字题
	 */
	class EssayAdapter extends BaseAdapter {
		/**
		 * Number of choice questions shown before the essays, added to each row's number.
		 */
		private int startPositon;

		/**
		 * Only the exact value "true" gives read-only rows; any other value, null included, shows
		 * the edit box.
		 */
		private String isFinish;

		public EssayAdapter(int startPositon, String isFinish) {
			this.startPositon = startPositon;
			this.isFinish = isFinish;
		}

		@Override
		public int getCount() {
			return mEssayList.size();
		}

		@Override
		public NotifyQuestion getItem(int position) {
			return mEssayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QuestionnaireActivity.this, R.layout.item_notify_essay_question, null);
				holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
				holder.edt_question_answer = (EditText) convertView.findViewById(R.id.edt_question_answer);
				holder.tv_finish_content = (TextView) convertView.findViewById(R.id.tv_finish_content);
				// One watcher per row, writing to the question the row shows now, so a recycled
				// row never writes to the question it showed before.
				final ViewHolder h = holder;
				holder.edt_question_answer.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						mEssayList.get(h.position).setAnswerStr(s.toString());

					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NotifyQuestion notifyMessage = getItem(position);
			// position is set before setText below, since setText fires the row's watcher, which
			// then writes the same answer back to the current question and not the one the row
			// showed before.
			holder.position = position;
			// The int sum is worked before the string join: with 3 choice questions, row 0 reads
			// "4、" followed by its text.
			holder.tv_question.setText(startPositon + 1 + position + "、" + notifyMessage.getQuesText());

			if ("true".equals(isFinish)) {
				holder.edt_question_answer.setVisibility(View.GONE);
				holder.tv_finish_content.setVisibility(View.VISIBLE);
				holder.tv_finish_content.setText(notifyMessage.getAnswerStr());
				// Answered custNotify rows show their text in the text_9 colour.
				if ("custNotify".equals(notifyType)) {
					holder.tv_finish_content.setTextColor(getResources().getColor(R.color.text_9));
				}
			} else {
				holder.edt_question_answer.setVisibility(View.VISIBLE);
				holder.tv_finish_content.setVisibility(View.GONE);
				holder.edt_question_answer.setText(notifyMessage.getAnswerStr());
			}

			return convertView;
		}
	}

	/**
	 * Row views of EssayAdapter, kept as the row's tag, plus the position the row currently shows,
	 * which its watcher reads.
	 */
	class ViewHolder {
		TextView tv_question, tv_finish_content;

		EditText edt_question_answer;

		int position;

	}
}
