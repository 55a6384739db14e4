/*
 * Plain holder for one forum answer with a getter and setter per field and no logic. Date and hour
 * are separate strings, never combined or parsed here.
 */
package beldedor.solutions.teva.model;

/**
 * Una respuesta a una pregunta del foro. marked: la ha escrito un moderador.
 */
public class AnswerModel {

    private String user;
    /**
     * The image reference for the answer's author, kept as given.
     */
    private String imagen;
    private String answer;
    private String date;
    private String hour;
    /**
     * False until setMarked is called, as for any uninitialised boolean field.
     */
    private boolean marked;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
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

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
