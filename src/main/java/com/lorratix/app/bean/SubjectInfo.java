/*
 * A shared question bean: id, type, text, section code, paper type, correct item, material text
 * and index, plus answer options, each given as an item id and text.
 */
package com.lorratix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 试题
 **/
public class SubjectInfo implements Serializable {
    public String subjectId;
    public String subjectType;
    public String subjectDes;
    public String section_code;
    public String paperTypeId;
    public String correctItem; //正确选项
    public String materialDecript; //材料描述

    public ArrayList<AnswerInfo> selections;

    public String subjectIndex;

    /**
     * SubjectInfo2 also uses this type for its selections, so changing it changes that bean too.
     */
    public class AnswerInfo implements Serializable {
        public String itemId;
        public String itemDecript;
    }
}
