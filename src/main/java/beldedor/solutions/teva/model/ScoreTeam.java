/*
 * Pairs a team name with its integer score. Both fields are set and read through the accessors,
 * with no checks on either value.
 */
package beldedor.solutions.teva.model;

/**
 * Puntuación de un equipo.
 */
public class ScoreTeam {

    private int score;
    private String team;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }
}
