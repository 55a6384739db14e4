package beldedor.solutions.teva.model;

/**
 * La persona cuyo QR se ha escaneado, tal como la devuelve el servidor al concederle el acceso.
 */
public class Assistant {

    private String name;
    private boolean vip;
    private int role;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
