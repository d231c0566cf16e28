/*
 * Collects a vote's title, question text and a growing list of option strings, then hands them to
 * VotePutRangeActivity and closes with a published result once that screen returns OK. mList holds
 * all the option text: MyAdapter draws one editable row per entry, each row's watcher writes edits
 * back into mList at its position, and the add and remove controls grow or shrink mList before
 * refreshing the adapter. The next-step button sends mList on only after the title, question and
 * first two options pass their checks.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.framework.view.ListViewForScrollView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PutVoteActivity extends BaseActivity implements View.OnClickListener {

	private ListViewForScrollView list_option;

	/**
	 * Request code for the VotePutRangeActivity launch; onActivityResult matches it to know that a
	 * returned OK belongs to that screen.
	 */
	private static final int PUT_SUCCUSS = 201;

	private MyAdapter adapter;

	/**
	 * Option texts in row order; indices match adapter positions, so the watchers and remove
	 * buttons address entries by position.
	 */
	private List<String> mList = new ArrayList<String>();

	private RadioGroup rg_option_num;

	private RadioButton rb_single;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_vote);
		initView();
	}

	private void initView() {

		((TextView) findViewById(R.id.id_title_center)).setText("发布投票");
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_left).setText("取消");
		$EditText(R.id.et_vote_title);
		$EditText(R.id.et_vote_problem);
		
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
		$TextView(R.id.tv_title_ringht).setText("下一步");

		rg_option_num = (RadioGroup) findViewById(R.id.rg_option_num);

		rb_single = (RadioButton) findViewById(R.id.rb_single);

		list_option = (ListViewForScrollView) findViewById(R.id.list_option);

		// Two empty entries give the form two blank option rows to start, matching the two options
		// the next-step check requires.
		mList.add("");
		mList.add("");

		adapter = new MyAdapter();
		list_option.setAdapter(adapter);

		$LinearLayout(R.id.add_option).setOnClickListener(this);

	}

	/**
	 * Walks the view tree depth first and appends the text of every EditText leaf to mList, after
	 * any entries already there; nested groups are searched by recursion and other leaves are
	 * skipped.
	 */
	public void traversalView(ViewGroup viewRoot) {
		int childCnt = viewRoot.getChildCount();
		for (int i = 0; i < childCnt; i++) {
			View v = viewRoot.getChildAt(i);
			if (v instanceof ViewGroup)
				traversalView((ViewGroup) v);
			else{
				if(v instanceof EditText){
					String s =((EditText)v).getText().toString();
					mList.add(s);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the range screen counts; a cancel leaves this form open with its
		// entries intact.
		if (RESULT_OK == resultCode) {
			if (requestCode == PUT_SUCCUSS) {
				setResult(ReceiptNotifyActivity.RESULT_PUBLISHED);
				finish();
			}
		}
	}
	
	@Override
	public void onTextFailure(int flag, Header[] headers, String message, Throwable error) {
		super.onTextFailure(flag, headers, message, error);
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_ringht:
			String title = $EditText(R.id.et_vote_title).getText().toString();
			String Problem = $EditText(R.id.et_vote_problem).getText().toString();
			// options may have been removed below two entries
			String option0 = mList.size() > 0 ? mList.get(0) : "";
			String option1 = mList.size() > 1 ? mList.get(1) : "";
			// Checks run in the order title, question, options, so only the first missing field is
			// reported.
			if(TextUtils.isEmpty(title)){
				showShortToast("请输入标题");
				return;
			}
			if(TextUtils.isEmpty(Problem)){
				showShortToast("请输入题目");
				return;
			}
			if(TextUtils.isEmpty(option0) || TextUtils.isEmpty(option1)){
				showShortToast("请输入选项完整");
				return;
			}

			Intent intent = new Intent(this, VotePutRangeActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("problem", Problem);
			// The single-choice radio button decides quesType; any other state of the group is
			// sent as multiple choice.
			if(rb_single.isChecked()){
				intent.putExtra("quesType", "singleChoice");
			}else{
				intent.putExtra("quesType", "multipleChoice");
			}
			intent.putStringArrayListExtra("option", (ArrayList<String>) mList);
			startActivityForResult(intent, PUT_SUCCUSS);
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.add_option:
			// A new blank entry becomes a new row once the adapter is notified.
			mList.add("");
			adapter.notifyDataSetChanged();
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so each
			// EditText carries exactly one watcher, tied to this position.
			convertView = View.inflate(PutVoteActivity.this, R.layout.item_vote_option, null);
			ImageView iv_reduce = (ImageView) convertView.findViewById(R.id.iv_reduce);
			iv_reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing shifts later entries down by one; the refresh rebuilds every row so
					// each new watcher captures the updated position.
					mList.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			EditText et_vote_option = (EditText) convertView.findViewById(R.id.et_vote_option);
			// Text is set before the watcher is attached, so filling the row does not write back
			// into mList.
			et_vote_option.setText(mList.get(position));
			et_vote_option.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					mList.set(position, s.toString());
				}
			});
			return convertView;
		}
	}

}
