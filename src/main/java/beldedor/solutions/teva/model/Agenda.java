/*
 * Plain data holder with a getter and setter for each field and no logic. Every value, times and
 * rating included, stays the string it was given, with no parsing or checks.
 */
package beldedor.solutions.teva.model;

/**
 * Una sesión de la agenda del evento: horas, título, ponente y la valoración del usuario.
 */
public class Agenda {

    private int id;
    /**
     * Start and end are independent strings; nothing here checks that the end comes after the
     * start.
     */
    private String startDate;
    private String endDate;
    private String title;
    private String description;
    /**
     * Stored as text, so whatever string the caller sets is what readers get back.
     */
    private String rating;
    /**
     * Speaker name, image and company are three separate strings rather than one speaker object.
     */
    private String speakersName;
    private String speakersImage;
    private String speakersCompany;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSpeakersName() {
        return speakersName;
    }

    public void setSpeakersName(String speakersName) {
        this.speakersName = speakersName;
    }

    public String getSpeakersImage() {
        return speakersImage;
    }

    public void setSpeakersImage(String speakersImage) {
        this.speakersImage = speakersImage;
    }

    public String getSpeakersCompany() {
        return speakersCompany;
    }

    public void setSpeakersCompany(String speakersCompany) {
        this.speakersCompany = speakersCompany;
    }
}
