/*
 * Runs a timed exam, or a read-only review of one, over a question list passed in the launching
 * intent. One fragment is built per question, and the ViewPager pages through them. Answer choices
 * come back from the fragments through OnChooseListener and are written straight into the shared
 * question list, which the answer card and submit() read later. In exam mode a Handler ticks once
 * a second to count down; at zero it submits by itself. Submission posts every choice and essay
 * answer, then closes the screen with RESULT_OK when the server reports success.
 */
package com.quanotra.skxwy.activity.exam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ExamQusetion;
import com.quanotra.skxwy.entity.Question;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.fragment.ExamQuestionFragment;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题界面
 */
public class ExamQuestionsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Shared with examQuestion and mutated in place by the fragment callbacks and the mark button;
	 * its indexes match fragmentList and the pager positions.
	 */
	private List<Question> infQuesList;
	private Button btn_next;
	private Button btn_last;
	private ViewPager view_pager;
	private List<ExamQuestionFragment> fragmentList;
	private ExamPagerAdapter adapter;
	private ImageView iv_sign;
	private ProgressBar pb_progressbar;
	private TextView tv_progress;

	/**
	 * Carries the list back out when the answer card is opened, after setInfQuesList re-attaches
	 * the edited list.
	 */
	private ExamQusetion examQuestion;
	private String notifyId;
	private Boolean isRead;

	private final static int SUBMIT_ANSWER_CODE = 1;// 交卷
	/**
	 * Countdown state read and changed only by mHandler; min starts from exemTime and sec from 0.
	 */
	private int sec = 0;// 秒
	private int min = 0;// 分

	/**
	 * Exam length in whole minutes, sent as a string in the intent and parsed with Integer.valueOf
	 * when not in review mode.
	 */
	private String exemTime = "0";
	private TextView id_title_center;
	/**
	 * Captured once at creation and sent as answerDateS on submit, so it records when the screen
	 * opened rather than when the exam was handed in.
	 */
	private String startTime;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_question);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		startTime = sdf.format(date);
		initView();
	}

	private void initView() {
		examQuestion = (ExamQusetion) getIntent().getSerializableExtra(
				"question");
		notifyId = getIntent().getStringExtra("notifyId");
		exemTime = getIntent().getStringExtra("exemTime");
		infQuesList = examQuestion.getInfQuesList();
		isRead = getIntent().getBooleanExtra("isRead", false);

		id_title_center = (TextView) findViewById(R.id.id_title_center);
		// Review mode shows a fixed title and never starts the timer; exam mode shows the starting
		// time, such as "05:00" for 5 minutes, then schedules the first tick.
		if (isRead) {
			id_title_center.setText("考题解答");
		} else {
			min = Integer.valueOf(exemTime);
			if (min < 10) {
				id_title_center.setText("0" + min + ":00");
			} else {
				id_title_center.setText(min + ":00");
			}
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		$ImageView(R.id.iv_answer_card).setOnClickListener(this);
		iv_sign = $ImageView(R.id.iv_sign);
		iv_sign.setOnClickListener(this);

		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		tv_progress = $TextView(R.id.tv_progress);

		// Review mode swaps to the second bottom button bar and hides the progress bar; exam mode
		// shows the right-hand title action used to hand in.
		if (isRead) {
			$ImageView(R.id.iv_card).setVisibility(View.VISIBLE);
			$LinearLayout(R.id.ll_buttom1).setVisibility(View.GONE);
			$LinearLayout(R.id.ll_buttom2).setVisibility(View.VISIBLE);
			tv_progress.setTextColor(Color.parseColor("#F9A678"));
			pb_progressbar.setVisibility(View.GONE);
		} else {
			$TextView(R.id.tv_title_ringht).setText("交卷");
			$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		}

		fragmentList = new ArrayList<ExamQuestionFragment>();
		for (int i = 0; i < infQuesList.size(); i++) {
			Question question = infQuesList.get(i);
			// The index, question and mode go to the fragment both through its constructor and
			// through its arguments Bundle.
			ExamQuestionFragment fragment = new ExamQuestionFragment(i,
					infQuesList.get(i), isRead);
			// Captured per loop pass so each listener edits only its own question.
			final int nowQue = i;
			Bundle bundle = new Bundle();
			bundle.putInt("position", i);
			bundle.putSerializable("question", infQuesList.get(i));
			bundle.putBoolean("isRead", isRead);
			fragment.setArguments(bundle);
			fragment.setListener(new OnChooseListener() {
				@Override
				public void setChooseItem(int position) {
					List<Question.Option> optionList = infQuesList.get(nowQue)
							.getOptionList();
					// A single choice sets the tapped option to "1" and every other option to "0".
					// For example, tapping index 2 of four options gives 0,0,1,0.
					if ("singleChoice".equals(infQuesList.get(nowQue)
							.getQuesType())) {
						infQuesList.get(nowQue).getOptionList().get(position)
								.setChooseOption("1");
						for (int m = 0; m < optionList.size(); m++) {
							if (m != position) {
								infQuesList.get(nowQue).getOptionList().get(m)
										.setChooseOption("0");
							}
						}
					}
					// A multiple choice flips only the tapped option between "1" and "0", leaving
					// the others unchanged.
					if ("multipleChoice".equals(infQuesList.get(nowQue)
							.getQuesType())) {
						if ("1".equals(infQuesList.get(nowQue).getOptionList()
								.get(position).getChooseOption())) {
							infQuesList.get(nowQue).getOptionList()
									.get(position).setChooseOption("0");
						} else {
							infQuesList.get(nowQue).getOptionList()
									.get(position).setChooseOption("1");
						}
					}
				}

				@Override
				public void setEdiString(String edtText) {
					infQuesList.get(nowQue).setAnswer(edtText);
				}
			});
			fragmentList.add(fragment);
		}
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new ExamPagerAdapter(getSupportFragmentManager());
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the "question n of total" text, the progress bar and the mark icon in step
				// with the page. It also tells the reused fragment to redraw from the current list
				// entry.
				$TextView(R.id.tv_progress).setText(
						"第" + (position + 1) + "题/"
								+ fragmentList.size() + "题");
				pb_progressbar.setProgress(position + 1);
				if ("1".equals(infQuesList.get(position).getSign())) {
					iv_sign.setImageResource(R.drawable.icon_ex_marks_true);
				} else {
					iv_sign.setImageResource(R.drawable.icon_mark_examination);
				}
				fragmentList.get(position).refreshData(position,
						infQuesList.get(position), isRead);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		$TextView(R.id.tv_progress).setText("第1题/" + fragmentList.size() + "题");
		// The bar counts questions, not percent: with 20 questions its max is 20, and page 0 shows
		// progress 1.
		pb_progressbar.setMax(fragmentList.size());
		pb_progressbar.setProgress(1);
		$Button(R.id.btn_last).setOnClickListener(this);
		$Button(R.id.btn_next).setOnClickListener(this);
		$Button(R.id.btn_last1).setOnClickListener(this);
		$Button(R.id.btn_next1).setOnClickListener(this);
	}

	/**
	 * 倒计时，时间到自动交卷
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When seconds run out with minutes left, one minute is borrowed as 60 seconds and
			// then decremented at once. So 01:00 becomes 00:59 on the next tick.
			if (sec == 0 && min > 0) {
				min -= 1;
				sec = 60;
			}
			if (sec > 0) {
				sec -= 1;
			}
			String secNum = sec + "";
			String minNum = min + "";
			if (min < 10) {
				minNum = "0" + min;
			}
			if (sec < 10) {
				secNum = "0" + sec;
			}
			id_title_center.setText(minNum + ":" + secNum);
			// Warns once when the display reaches 00:03.
			if (min == 0 && sec == 3) {
				showShortToast("3秒后自动交卷");
			}
			// At 00:00 no further tick is posted, so the countdown stops and the answers are
			// submitted.
			if (min == 0 && sec == 0) {
				submit();
			} else {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In exam mode the back key is consumed and only opens the hand-in dialog, so the exam
			// cannot be left without choosing to submit or cancel.
			if (isRead) {
				finish();
			} else {
				showMessage("考试未完成不可退出,是否交卷？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the countdown cannot fire submit() after the activity is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_title_left:
			if (isRead) {
				finish();
			} else {
				showMessage("考试未完成不可退出,是否交卷？");
			}
			break;
		case R.id.id_title_ringht:
			// In review mode the right-hand title action opens the answer card instead of handing
			// in.
			if (isRead) {
				Intent intent = new Intent(
						ExamQuestionsActivity.this, AnswerCardActivity.class);
				examQuestion.setInfQuesList(infQuesList);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("question", examQuestion);
				intent.putExtras(bundle1);
				intent.putExtra("isRead", isRead);
				startActivityForResult(intent, 111);

			} else {
				// A question counts as answered if any option is marked "1", or if it is an essay
				// question with non-empty text. The first unanswered question stops the scan and
				// shows the incomplete warning; when none is found, a plain confirmation is shown.
				boolean flag = true;
				for (int i = 0; i < infQuesList.size(); i++) {
					boolean isAnswer = false;
					Question question = infQuesList.get(i);
					for (int j = 0; j < question.getOptionList().size(); j++) {
						if ("1".equals(question.getOptionList().get(j)
								.getChooseOption())) {
							isAnswer = true;
							break;
						}
					}
					if ("essayQuestion".equals(question.getQuesType())) {
						if (!TextUtils.isEmpty(question.getAnswer())) {
							isAnswer = true;
						}
					}
					if (!isAnswer) {
						flag = false;
						showMessage("您还有未完成题目是否交卷");
						break;
					}
				}
				if (flag) {
					showMessage("确认交卷？");
				}
			}
			break;
		case R.id.btn_last:
		case R.id.btn_last1:
			if (view_pager.getCurrentItem() > 0) {
				view_pager.setCurrentItem(view_pager.getCurrentItem() - 1);
			}
			break;
		case R.id.btn_next:
		case R.id.btn_next1:
			// Moves forward only while a later page exists; on the last page it just shows a
			// toast.
			if (view_pager.getCurrentItem() < fragmentList.size() - 1) {
				view_pager.setCurrentItem(view_pager.getCurrentItem() + 1);
			} else {
				showShortToast("已为最后一题");
			}
			break;
		case R.id.iv_answer_card:
			// Unlike the review-mode path, this launch does not pass isRead.
			Intent intent = new Intent(ExamQuestionsActivity.this,
					AnswerCardActivity.class);
			examQuestion.setInfQuesList(infQuesList);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("question", examQuestion);
			intent.putExtras(bundle1);
			startActivityForResult(intent, 111);
			break;
		case R.id.iv_sign:
			// Toggles the mark flag of the current question between "1" and "0" and swaps the icon
			// to match.
			int position = view_pager.getCurrentItem();
			if ("1".equals(infQuesList.get(position).getSign())) {
				infQuesList.get(position).setSign("0");
				iv_sign.setImageResource(R.drawable.icon_mark_examination);
			} else {
				infQuesList.get(position).setSign("1");
				iv_sign.setImageResource(R.drawable.icon_ex_marks_true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示交卷
	 * @param msg
	 */
	private void showMessage(String msg) {
		// Both the timer and the completeness check go through this dialog. Only its positive
		// button stops the countdown and submits.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("交卷");
		builder.setMessage(msg);
		builder.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops the countdown and submits; the dialog is dismissed while the request runs
				// under its own progress dialog.
				mHandler.removeCallbacksAndMessages(null);
				submit();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 交卷
	 */
	private void submit() {
		// Each choice question becomes {quesId, optionId}, with the chosen option ids joined by
		// commas. For example, chosen ids "11" and "13" give "11,13", and no choice gives "". Each
		// essay question becomes {quesId, quesValue}, and questions of any other type are left
		// out.
		showProgressDialog("", false);
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(ExamQuestionsActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam param = new JsonParam();
		param.put("notifyId", notifyId);
		JSONArray array = new JSONArray();
		for (int i = 0; i < infQuesList.size(); i++) {
			Question question = infQuesList.get(i);
			if ("multipleChoice".equals(question.getQuesType())
					|| "singleChoice".equals(question.getQuesType())) {
				String answer = "";
				JSONObject jsonObject = new JSONObject();
				List<Question.Option> optionList = question.getOptionList();
				for (Question.Option option : optionList) {
					if ("1".equals(option.getChooseOption())) {
						if (TextUtils.isEmpty(answer)) {
							answer = option.getOptionId();
						} else {
							answer = answer + "," + option.getOptionId();
						}
					}
				}
				try {
					jsonObject.put("quesId", question.getQuesId());
					jsonObject.put("optionId", answer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(jsonObject);
			}
			if ("essayQuestion".equals(question.getQuesType())) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("quesId", question.getQuesId());
					jsonObject.put("quesValue", question.getAnswer());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(jsonObject);
			}
		}
		param.put("answerValList", array);
		param.put("answerDateS", startTime);
		params.put("answerEntity", param);
		// SUBMIT_ANSWER_CODE routes the reply back to onTextSuccess or onTextFailure on this
		// activity.
		HttpClientUtils
				.newClient()
				.post("https://www.app-host.example/rest/oa/test/commitAnswer",
						params, new TextHandler(SUBMIT_ANSWER_CODE, this));
	}

	@Override
	public void onTextSuccess(int statusCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(statusCode, headers, responseString);
		Gson gson = new Gson();
		dismissProgressDialog();
		// Uses a wildcard type because only the result code and message are read, not the entity.
		ResultList<?> resultList = gson.fromJson(responseString,
				new TypeToken<ResultList<?>>() {
				}.getType());
			// Code 1 ends the exam with RESULT_OK. Code -3 broadcasts ACTION_LINKLIST with
			// tab=close and finishes. Any other code shows the server message and keeps the screen
			// open, so the user can try again.
			if(resultList.getResultCode() == 1){
				setResult(RESULT_OK);
				finish();
			}else{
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The answer card returns the chosen question index as a string extra "position", and the
		// pager jumps to it.
		if (requestCode == 111) {
			if (data != null) {
				String str = data.getStringExtra("position");
				Integer position = Integer.valueOf(str);
				view_pager.setCurrentItem(position);
			}
		}
	}

	/**
	 * 适配器
	 */
	private class ExamPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Serves the fragments already built in fragmentList instead of creating them on demand,
		 * so page positions and list indexes always agree.
		 */
		public ExamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * 向Fragment回调接口
	 */
	public interface OnChooseListener {

		/**
		 * 设置选中
		 * @param position
		 */
		public void setChooseItem(int position);

		/**
		 * 设置EditText文字
		 * @param edtText
		 */
		public void setEdiString(String edtText);
	}

}
