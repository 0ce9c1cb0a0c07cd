/*
 * Carries an answer sheet for one paper: the paper's ids and name, and one entry per question with
 * its correct item, chosen item, index and time spent.
 */
package com.lorratix.app.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 答案卡
 */
public class AnswerCard implements Serializable {
    @Expose
    public String paperId;
    @Expose
    public String paperName;
    @Expose
    public String paperTypeId;

    @Expose
    public ArrayList<AnswerCardData> answerInfo;

    /**
     * This is an inner, non-static class, so Java serialization writes the enclosing AnswerCard
     * along with each entry. Both therefore implement Serializable.
     */
    public class AnswerCardData implements Serializable {
        @Expose
        public String subjectId;

        @Expose
        public String section_code;

        @Expose
        public String correctItem;

        @Expose
        public String choseItem;

        @Expose
        public String costTime;//花费时间
        @Expose
        public String subjectIndex;
        public List<String> choseAnswers = new ArrayList<>();
    }
}
