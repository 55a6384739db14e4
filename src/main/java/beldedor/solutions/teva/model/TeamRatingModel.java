/*
 * Holds one team activity with its rating: three integer ids (aId, rId, eId), the team name, the
 * activity's title and description, and an integer rating.
 */
package beldedor.solutions.teva.model;

/**
 * Una actividad de un equipo con su valoración.
 */
public class TeamRatingModel {

    private int aId;
    private int rId;
    private int eId;
    private String team;
    private String title;
    private String description;
    /**
     * There is no range check on rating; setRating stores whatever int it is given.
     */
    private int rating;

    public int getaId() {
        return aId;
    }

    public void setaId(int aId) {
        this.aId = aId;
    }

    public int getrId() {
        return rId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    public int geteId() {
        return eId;
    }

    public void seteId(int eId) {
        this.eId = eId;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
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

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
