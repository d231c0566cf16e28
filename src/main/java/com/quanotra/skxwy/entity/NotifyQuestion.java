/*
 * Represents one questionnaire question: its id, text and type, the options for choice questions
 * and an answer string for free-text ones. All fields are mutable, so the same instance carries
 * both the question as received and the answer entered on the form.
 */
package com.quanotra.skxwy.entity;

import java.util.List;

/**
 * 问卷中的一道题。quesType 为 singleChoice、multipleChoice 或 essayQuestion；
 * 选项沿用 ItemQuestion。
 */
public class NotifyQuestion {
    private String quesId;    //题目ID
    private String quesText;    //题目内容
    private String quesType;    //题型
    private String simpleContent;    //问卷说明（在 resultEntity 中返回）
    /**
     * Null until set, so code reading the options of a choice question should check for null
     * first.
     */
    private List<ItemQuestion> optionList;    //选项列表
    /** 问答题的答案：回显时由接口给出，填写时由输入框写入。 */
    private String answerStr;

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

    public String getSimpleContent() {
        return simpleContent;
    }

    public void setSimpleContent(String simpleContent) {
        this.simpleContent = simpleContent;
    }

    public List<ItemQuestion> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<ItemQuestion> optionList) {
        this.optionList = optionList;
    }

    public String getAnswerStr() {
        return answerStr;
    }

    /**
     * Stores the text as given, with no trimming or length check.
     */
    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }
}
