/*
 * Holds one team-agenda activity with its raw date and time strings plus a parsed Date used only
 * for ordering. compareTo compares dateObject alone, so sorting a list puts the earliest activity
 * first. Every item being compared needs setDateObject called beforehand, since a null date fails
 * the comparison. Nothing here keeps dateObject in step with the date and time strings.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * Una actividad de la agenda de un equipo; se ordena por su fecha (dateObject).
 */
public class ActivityAgendaModel implements Comparable<ActivityAgendaModel> {

    private int aId;
    private int rId;
    private int eId;
    private String date;
    private String time;
    private String team;
    private String teamName;
    private String title;
    private String description;
    private String rating;
    /**
     * Set separately from date and time, and the only field compareTo reads.
     */
    private Date dateObject;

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

    public void seteId(int eId) {
        this.eId = eId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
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

    public void setDateObject(Date dateObject) {
        this.dateObject = dateObject;
    }

    @Override
    public int compareTo(ActivityAgendaModel o) {
        // Two items at the same instant compare as 0, whatever their titles or teams.
        return dateObject.compareTo(o.dateObject);
    }

}
