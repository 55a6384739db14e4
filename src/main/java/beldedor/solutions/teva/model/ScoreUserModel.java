/*
 * Holds one row of the user ranking: the user's name, an integer score, and a team name that can
 * be set but has no getter.
 */
package beldedor.solutions.teva.model;

/**
 * Puntuación de un usuario en el ranking.
 */
public class ScoreUserModel {

    private int score;
    private String team;
    private String user;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
