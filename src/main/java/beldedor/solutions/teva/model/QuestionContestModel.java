/*
 * Models one contest question as a list of QuestionContestSubItem entries that holds the title and
 * the options together. It also keeps three string ids and, once the user has answered, the result
 * and the answer text.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;

/**
 * Una pregunta del concurso: título y opciones (arrayQuestions) y la respuesta del usuario si la hay.
 */
public class QuestionContestModel {

    /**
     * The title and the options share this one list, each marked by its sub-item type. The field
     * stays null until setArrayQuestions is called.
     */
    private ArrayList<QuestionContestSubItem> arrayQuestions;
    private String eId;
    private String aId;
    private String cId;
    /**
     * answered starts false, and result and answerText stay null until their setters run.
     */
    private boolean answered;
    private String result;
    private String answerText;

    public ArrayList<QuestionContestSubItem> getArrayQuestions() {
        return arrayQuestions;
    }

    public void setArrayQuestions(ArrayList<QuestionContestSubItem> arrayQuestions) {
        this.arrayQuestions = arrayQuestions;
    }

    public String geteId() {
        return eId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }
}
