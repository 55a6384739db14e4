/*
 * Plain holder for one activity category. MainActivitiesAdapter reads type to pick a screen from
 * "agenda", "quiz" or "rating", and passes cId on unchanged as the "cid" extra.
 */
package beldedor.solutions.teva.model;

/**
 * Una categoría de actividades: su tipo decide la pantalla que abre.
 */
public class ActivityModel {

    private boolean active;
    private String image;
    private String name;
    private String type;
    /**
     * Kept as a string and never parsed here.
     */
    private String cId;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }
}
