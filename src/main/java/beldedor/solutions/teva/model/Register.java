/*
 * Carries an event's registration data for the splash screen: its id, token, picture route and
 * name. It also has two flags saying whether the event accepts registration and whether it accepts
 * invitations.
 */
package beldedor.solutions.teva.model;

/**
 * Datos de registro de un evento (splash): su token, si admite registro y si admite invitaciones.
 */
public class Register {

    private int id;
    private String token;
    private String pictureRoute;
    /**
     * register and invite both default to false until their setters are called.
     */
    private boolean register;
    private String name;
    private boolean invite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPictureRoute(String pictureRoute) {
        this.pictureRoute = pictureRoute;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }
}
