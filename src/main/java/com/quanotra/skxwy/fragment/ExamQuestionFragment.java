/*
 * Shows one exam question with its options, either for answering or, when isDo is true, as a
 * read-only review with the score and the correct answer. The question, its position and the mode
 * come from the constructor or from refreshData. onCreateView finds the views and setViewData
 * fills them, so refreshData may only run once the view exists. Option taps and essay text go to
 * the OnChooseListener passed to setListener, which must be set before the user taps an option or
 * types.
 */
package com.quanotra.skxwy.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.exam.ExamQuestionsActivity;
import com.quanotra.skxwy.entity.Question;

public class ExamQuestionFragment extends BaseFragmet {
    private TextView tv_title, tv_type, tv_answer, tv_result, tv_status, tv_secore;
    private LinearLayout ll_option;
    private RadioGroup rg_option;
    private Question question;
    /**
     * True means review mode: options are disabled and the score and result are shown.
     */
    private Boolean isDo;
    private EditText edt_question_answer;
    private ExamQuestionsActivity.OnChooseListener listener;
    /**
     * Zero-based index, shown as position + 1 in the title.
     */
    private int position;
    private TextWatcher textWatcher;

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so these values
     * are not restored then.
     */
    public ExamQuestionFragment(int position, Question question, Boolean isDo) {
        this.question = question;
        this.isDo = isDo;
        this.position = position;
    }

    /**
     * Falls back to an empty Question in answering mode.
     */
    public ExamQuestionFragment() {
        question = new Question();
        isDo = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * setViewData appends option views, so both containers are emptied first; otherwise the
     * options would show twice.
     */
    public void refreshData(int position, Question question, Boolean isDo) {
        this.position = position;
        this.question = question;
        this.isDo = isDo;
        ll_option.removeAllViews();
        rg_option.removeAllViews();
        setViewData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.item_exam_question, null);
        tv_type = (TextView) mView.findViewById(R.id.tv_type);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        ll_option = (LinearLayout) mView.findViewById(R.id.ll_option);
        rg_option = (RadioGroup) mView.findViewById(R.id.rg_option);
        edt_question_answer = (EditText) mView.findViewById(R.id.edt_question_answer);
        tv_answer = $TextView(mView, R.id.tv_answer);
        tv_result = $TextView(mView, R.id.tv_result);
        tv_status = $TextView(mView, R.id.tv_status);
        tv_secore = $TextView(mView, R.id.tv_secore);
        setViewData();
        return mView;

    }

    public void setViewData() {
        if (isDo) {
            tv_status.setVisibility(View.VISIBLE);
            tv_type.setTextColor(Color.parseColor("#999999"));
            tv_secore.setVisibility(View.VISIBLE);
            // An empty or null earned score is shown as 0.
            if (TextUtils.isEmpty(question.getDaScore())) {
                tv_secore.setText("得分：0");
            } else {
                tv_secore.setText("得分：" + question.getDaScore());
            }
            // The answer counts as correct only when the earned-score string equals the full-score
            // string. For example, a full score of "5" and an earned score of "5" show the success
            // status, while an earned "3" shows the correct answer instead.
            if (!question.getScore().equals(question.getDaScore())) {
                tv_status.setVisibility(View.GONE);
                tv_status.setTextColor(Color.parseColor("#f46556"));
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText("正确答案：" + question.getRightAnswer());
            } else {
                tv_status.setText("答题正确");
                tv_status.setTextColor(Color.parseColor("#6ad97d"));
            }
        } else {
            tv_type.setTextColor(Color.parseColor("#F9A678"));
        }

        // Each known type shows exactly one of the radio group, the checkbox list or the essay
        // field; an unrecognized type changes none of these visibilities.
        if ("singleChoice".equals(question.getQuesType())) {
            tv_type.setText("单选题");
            rg_option.setVisibility(View.VISIBLE);
            ll_option.setVisibility(View.GONE);
            edt_question_answer.setVisibility(View.GONE);
        }
        if ("multipleChoice".equals(question.getQuesType())) {
            tv_type.setText("多选题");
            rg_option.setVisibility(View.GONE);
            ll_option.setVisibility(View.VISIBLE);
            edt_question_answer.setVisibility(View.GONE);

        }
        if ("essayQuestion".equals(question.getQuesType())) {
            tv_type.setText("问答题");
            rg_option.setVisibility(View.GONE);
            ll_option.setVisibility(View.GONE);
            if (!isDo) {
                edt_question_answer.setVisibility(View.VISIBLE);
            } else {
                // In review mode, the submitted essay text is shown read-only instead of the edit
                // field.
                tv_answer.setVisibility(View.VISIBLE);
                tv_answer.setText(question.getAnswerStr());
                edt_question_answer.setVisibility(View.GONE);
            }
        }
        // For example, position 0, text "X" and score "5" give "1.X （5）分".
        tv_title.setText(position + 1 + "." + question.getQuesText() + " （" + question.getScore() + "）分");
        if ("singleChoice".equals(question.getQuesType())) {
            for (int i = 0; i < question.getOptionList().size(); i++) {
                final Question.Option option = question.getOptionList().get(i);
                RadioButton rb_question = (RadioButton) View.inflate(getContext(), R.layout.item_radio_question, null);
                rb_question.setText(option.getOptionNo() + "." + option.getOptionText());
                // Review mode checks the options the candidate submitted (isSelected); answering
                // mode restores the current choice (chooseOption). In both, "1" means checked.
                if (isDo) {
                    if ("1".equals(option.getIsSelected())) {
                        rb_question.setChecked(true);
                    }
                } else {
                    if ("1".equals(option.getChooseOption())) {
                        rb_question.setChecked(true);
                    }
                }
                if (isDo) {
                    rb_question.setEnabled(false);
                }
                // Using index i as the id lets the RadioGroup keep one button checked; the ids
                // only need to be unique within this group.
                rb_question.setId(i);
                final int finalI = i;
                rb_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the option's index in the list, not its optionNo.
                        listener.setChooseItem(finalI);
                    }
                });
                rg_option.addView(rb_question);
            }
        }
        if ("multipleChoice".equals(question.getQuesType())) {
            for (int i = 0; i < question.getOptionList().size(); i++) {
                final Question.Option option = question.getOptionList().get(i);
                // The inflated row is what gets added to ll_option; the checkbox is only looked up
                // inside it.
                View view = View.inflate(getContext(), R.layout.item_ex_question_option, null);
                CheckBox cb_question = (CheckBox) view.findViewById(R.id.cb_question);
                if (isDo) {
                    if ("1".equals(option.getIsSelected())) {
                        cb_question.setChecked(true);

                    }
                } else {
                    if ("1".equals(option.getChooseOption())) {
                        cb_question.setChecked(true);
                    }
                }
                if (isDo) {
                    cb_question.setEnabled(false);
                    // Setting the checkbox to not clickable as well keeps review rows from
                    // toggling.
                    cb_question.setClickable(false);
                }
                cb_question.setText(option.getOptionNo() + "." + option.getOptionText());
                final int finalI = i;
                cb_question.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setChooseItem(finalI);
                    }
                });
                ll_option.addView(view);
            }
        }
        // The previous watcher is removed before a new one is added, so each edit is reported once.
        if (textWatcher != null) {
            edt_question_answer.removeTextChangedListener(textWatcher);
        }
        // Only afterTextChanged does anything; it reports the full current text after every edit.
        textWatcher = new TextWatcher() {//对应的回调有三个
            @Override
            public void afterTextChanged(Editable editable) {

                String s = editable.toString();
                // The listener must be set by the time the user types, or this call throws
                // NullPointerException.
                listener.setEdiString(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        };
        edt_question_answer.addTextChangedListener(textWatcher);

    }

    public ExamQuestionsActivity.OnChooseListener getListener() {
        return listener;
    }

    public void setListener(ExamQuestionsActivity.OnChooseListener listener) {
        this.listener = listener;
    }
}
