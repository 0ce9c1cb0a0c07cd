/*
 * A shared teacher bean carried in course lists: id, description, name, picture, an int score, a
 * ranks string and a subject.
 */
package com.lorratix.app.bean;

import java.io.Serializable;

/**
 * 老师
 */
public class TeacherInfo implements Serializable {
    public String teacherId;
    public String teacherDes;
    public String teacherName;
    public String teacherPic;
    public int score;
    public String ranks;
    public String subject;
}
