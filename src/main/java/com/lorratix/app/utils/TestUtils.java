/*
 * Joins each answer card entry's chosen answers into one comma-separated string stored in
 * choseItem; a null card, a null or empty list, and entries with no chosen answers are left
 * untouched.
 */
package com.lorratix.app.utils;

import com.lorratix.app.bean.AnswerCard;

import java.util.ArrayList;

public class TestUtils {

    public static void fixChoseItem(AnswerCard answerCard) {
        if (answerCard != null) {
            ArrayList<AnswerCard.AnswerCardData> answerCardDataList = answerCard.answerInfo;
            if (answerCardDataList != null && answerCardDataList.size() > 0) {
                for (AnswerCard.AnswerCardData answerCardData : answerCardDataList) {
                    if (answerCardData.choseAnswers.size() > 0) {
                        String choseItem = "";
                        for (String s : answerCardData.choseAnswers) {
                            // Only the element found at index 0 gets no leading comma, so the list
                            // A then B becomes "A,B".
                            if (answerCardData.choseAnswers.indexOf(s) == 0) {
                                choseItem += s;
                            } else {
                                choseItem += ("," + s);
                            }
                        }
                        answerCardData.choseItem = choseItem;
                    }
                }
            }
        }
    }

}
