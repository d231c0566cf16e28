/*
 * Shows an answer sheet: a grid with one numbered cell per question of the exam passed in the
 * "question" extra, coloured by whether each question was answered or flagged, or, in read mode,
 * by whether it scored. Tapping a cell returns that question's zero-based index to the caller and
 * closes the screen, while the back button closes it with no result. initView reads the question
 * list and the read flag once, and the adapter then reads both fields on every bind.
 */
package com.quanotra.skxwy.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ExamQusetion;
import com.quanotra.skxwy.entity.Question;

import java.util.List;

public class AnswerCardActivity extends BaseActivity implements View.OnClickListener {
    private List<Question> infQuesList;
    /**
     * Set from the isRead extra. When true, initView swaps which of the two dot rows is visible,
     * and each cell shows a right or wrong background instead of its answered state.
     */
    private Boolean isRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_answer_card);
        initView();
    }

    private void initView() {
        // Requires the launching intent to carry extras holding a serialized ExamQusetion under
        // "question", because getExtras() returns null for an intent with no extras.
        ExamQusetion question = (ExamQusetion) getIntent().getExtras().getSerializable("question");
        infQuesList = question.getInfQuesList();
        isRead = getIntent().getBooleanExtra("isRead", false);
        if (isRead) {
            $LinearLayout(R.id.ll_dot2).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_dot1).setVisibility(View.GONE);
        }
        TextView tv_title = (TextView) findViewById(R.id.id_title_center);
        tv_title.setText("答题卡");
        ImageButton back = (ImageButton) findViewById(R.id.btn_title_left);
        back.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        GridView gv_answer_card = (GridView) findViewById(R.id.gv_answer_card);
        $TextView(R.id.tv_total).setText("共" + infQuesList.size() + "题");
        gv_answer_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The position is sent as a String, so the receiver must read it with
                // getStringExtra and parse it. For example, tapping the cell labelled 5 sends "4",
                // and the caller has to check for result code 11.
                Intent intent = new Intent();
                intent.putExtra("position", String.valueOf(arg2));
                setResult(11, intent);
                finish();

            }
        });
        gv_answer_card.setAdapter(new MyAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;

        }
    }

    /**
     * Reads infQuesList and isRead straight from the activity, so it must only be attached after
     * initView has set both fields.
     */
    class MyAdapter extends BaseAdapter {

        public int getCount() {
            return infQuesList.size();
        }

        public Question getItem(int position) {
            return infQuesList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(AnswerCardActivity.this,
                        R.layout.item_answer, null);
                // 加载控件

                holder.tv_text = (TextView) convertView
                        .findViewById(R.id.tv_text);
                // 绑定一个标记
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Question question = infQuesList.get(position);
            // A question counts as answered when any of its options has chooseOption "1", or when
            // it is an essay question whose answer text is not empty.
            Boolean isAnswer = false;
            for (int i = 0; i < question.getOptionList().size(); i++) {
                if ("1".equals(question.getOptionList().get(i).getChooseOption())) {
                    isAnswer = true;
                    break;
                }
            }
//添加简答
            if("essayQuestion".equals(question.getQuesType())&&!TextUtils.isEmpty(question.getAnswer())){
                isAnswer=true;
            }
            // Cells are labelled from 1, so position 0 shows "1".
            holder.tv_text.setText(String.valueOf(position + 1));
            // Backgrounds are set in a fixed order, and each later call replaces the earlier one:
            // answered or undone first, then the flag shape for sign "1", then in read mode the
            // score result, which overrides both.
            if (isAnswer) {
                holder.tv_text.setBackgroundResource(R.drawable.dot_answer_qusetion_shape);
            } else {
                holder.tv_text.setBackgroundResource(R.drawable.dot_undo_qusetion_shape);
            }
            if ("1".equals(question.getSign())) {
                holder.tv_text.setBackgroundResource(R.drawable.dot_sign_qusetion_shape);
            }
            if (isRead) {
                // In read mode a cell is correct only when daScore equals score as strings. For
                // example, "5" against "5" gives the answer shape, and "0" against "5" gives the
                // mistake shape.
                if (question.getDaScore().equals(question.getScore())) {
                    holder.tv_text.setBackgroundResource(R.drawable.dot_answer_qusetion_shape);
                } else {
                    holder.tv_text.setBackgroundResource(R.drawable.dot_answer_mistake_shape);
                }
            }
            return convertView;
        }

    }

    class ViewHolder {
        private TextView tv_text;

    }
}
