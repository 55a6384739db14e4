/*
 * Describes one location of an event in one language: its name, address, description, category and
 * image URL. id and eventId can be set but have no getters.
 */
package beldedor.solutions.teva.model;

/**
 * Una localización del evento, en un idioma; su type es el nombre de su categoría.
 */
public class Location {

    private int id;
    private int eventId;
    private String name;
    private String address;
    private String description;
    /**
     * The category is stored by its name as a String, not by a numeric id.
     */
    private String type;
    /**
     * imageUrl is stored exactly as given, with no check that it forms a URL.
     */
    private String imageUrl;

    public void setId(int id) {
        this.id = id;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
