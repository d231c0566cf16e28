/*
 * Models one exam question together with the state gathered while it is answered and after
 * submission: the available and earned score, the right answer, the local and returned answers, a
 * mark flag and the options. Choice questions record picks on each nested Option, through
 * chooseOption while answering and isSelected once results come back; essay questions use answer
 * and answerStr instead. Both classes implement Serializable because the paper passes through an
 * Intent, so any new field must be serializable too.
 */
package com.quanotra.skxwy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试中的一道题，随试卷（ExamQusetion）经 Intent 传递，故可序列化。
 * quesType 为 singleChoice、multipleChoice 或 essayQuestion。
 */
public class Question implements Serializable {
    private String quesId;    //题目ID
    private String quesText;    //题目内容
    private String quesType;    //题型
    /**
     * score and daScore are text. Adding them as strings gives "5" + "3" = "53", so compute totals
     * only after parsing them to numbers.
     */
    private String score;    //本题分值
    private String daScore;    //得分
    /**
     * Stored as one string; this class neither splits it nor compares it with the chosen options.
     */
    private String rightAnswer;    //正确答案
    /** 问答题本地填写的答案。 */
    private String answer;
    /** 问答题交卷后回显的答案。 */
    private String answerStr;
    /** 标记，"1" 为已标记。 */
    private String sign;
    /**
     * Null until set, so check it before iterating.
     */
    private List<Option> optionList;    //选项

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getQuesText() {
        return quesText;
    }

    public void setQuesText(String quesText) {
        this.quesText = quesText;
    }

    public String getQuesType() {
        return quesType;
    }

    public void setQuesType(String quesType) {
        this.quesType = quesType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDaScore() {
        return daScore;
    }

    public void setDaScore(String daScore) {
        this.daScore = daScore;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerStr() {
        return answerStr;
    }

    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<Option> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<Option> optionList) {
        this.optionList = optionList;
    }

    /**
     * 选择题的一个选项
     */
    public static class Option implements Serializable {
        private String optionId;    //选项ID
        /**
         * optionNo is the ordinal label and optionId is the key; they are set independently.
         */
        private String optionNo;    //选项序号
        private String optionText;    //选项内容
        /** 交卷后回显：考生是否选了此项，"1" 为选了。 */
        private String isSelected;
        /** 答题时本地记录的选择，"1" 为选中，"0" 为未选。 */
        private String chooseOption;

        public String getOptionId() {
            return optionId;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }

        public String getOptionNo() {
            return optionNo;
        }

        public void setOptionNo(String optionNo) {
            this.optionNo = optionNo;
        }

        public String getOptionText() {
            return optionText;
        }

        public void setOptionText(String optionText) {
            this.optionText = optionText;
        }

        public String getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(String isSelected) {
            this.isSelected = isSelected;
        }

        public String getChooseOption() {
            return chooseOption;
        }

        /**
         * Stores the flag as given. Nothing here limits how many options of one question are set
         * to "1", so keeping a single-choice question to one pick is up to the caller.
         */
        public void setChooseOption(String chooseOption) {
            this.chooseOption = chooseOption;
        }
    }
}
