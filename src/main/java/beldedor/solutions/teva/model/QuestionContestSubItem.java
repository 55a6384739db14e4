package beldedor.solutions.teva.model;

/**
 * Una entrada de una pregunta del concurso. type "1" es el título, "2" una opción y "3" la opción correcta.
 */
public class QuestionContestSubItem {

    private int id;
    private String type;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
