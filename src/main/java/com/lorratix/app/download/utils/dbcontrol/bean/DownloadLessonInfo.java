/*
 * Carries one downloaded course for one user between the lessons table and the screens, as plain
 * get/set fields; Serializable lets it be put into an Intent or Bundle.
 */
package com.lorratix.app.download.utils.dbcontrol.bean;

import java.io.Serializable;

/**
 * A course that a user has downloaded videos of, as kept in the lessons table of DataKeeper.
 */
public class DownloadLessonInfo implements Serializable {

    /**
     * userId together with courseId is the pair DataKeeper uses to check for a course row and to
     * delete it.
     */
    private String userId;
    private String courseId;
    private String lessonName;
    private String courseCover;
    private String teacherId;
    private String teacherName;
    private String teacherPic;
    /**
     * Stored in an INTEGER column and read back with getInt.
     */
    private int averageScore;
    /**
     * A string here and in its TEXT column, unlike averageScore.
     */
    private String evaluateNum;
    /**
     * Sort key: DataKeeper lists a user's courses with the largest createTime first.
     */
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getCourseCover() {
        return courseCover;
    }

    public void setCourseCover(String courseCover) {
        this.courseCover = courseCover;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPic() {
        return teacherPic;
    }

    public void setTeacherPic(String teacherPic) {
        this.teacherPic = teacherPic;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public String getEvaluateNum() {
        return evaluateNum;
    }

    public void setEvaluateNum(String evaluateNum) {
        this.evaluateNum = evaluateNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
