package beldedor.solutions.teva.model;

/**
 * Un asistente del evento, tal como lo da la lista de asistentes. id es el id de usuario con el
 * que se crea el chat.
 */
public class AsistenteModel {

    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //El servidor da el nombre completo en name.
    public String getFullName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
