/*
 * Holds the signed-in user of the open event: name, an integer role, a QR string and an image URL.
 */
package beldedor.solutions.teva.model;

/**
 * El usuario autenticado en el evento abierto. role 1: staff (PM).
 */
public class User {

    private String name;
    /**
     * Role 1 marks staff; the setter stores any number without checking it.
     */
    private int role;
    private String qr;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
