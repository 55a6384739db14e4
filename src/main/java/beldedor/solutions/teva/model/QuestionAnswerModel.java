/*
 * Holds one user's answer to a contest question for the statistics: the answer id (aid), an active
 * flag, the question and answer texts, the user's id and name, and the date as text. userId and
 * date can be set but have no getters.
 */
package beldedor.solutions.teva.model;

/**
 * Una respuesta de un usuario a una pregunta del concurso (estadísticas).
 */
public class QuestionAnswerModel {

    private int aid;
    /**
     * active is a plain flag from the data; this class attaches no rule to it.
     */
    private boolean active;
    private String question;
    private String answer;
    private int userId;
    private String name;
    private String date;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
