/*
 * Holds one question posted under a forum topic: its id, the topic id (tid), the poster's id (uid)
 * and name, the question text, its date and hour as separate strings, and a parsed Date.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * Una pregunta de un tópico del foro.
 */
public class QuestionModel {

    private int id;
    private int tid;
    private int uid;
    private String user;
    private String question;
    private String date;
    private String hour;
    /**
     * dateObject can only be set from outside and has no getter. The date and hour strings are not
     * derived from it and are not kept in step with it.
     */
    private Date dateObject;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setDateObject(Date dateObject) {
        this.dateObject = dateObject;
    }
}
