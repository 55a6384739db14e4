/*
 * Carries one event the signed-in user can open: its id and name, address and description, start
 * and end dates, a status flag, image route and logo, two colors, and whether its gallery and wall
 * are private. Only id, name, start date, status and the two colors can be read back here; the
 * other fields have setters only.
 */
package beldedor.solutions.teva.model;

/**
 * Un evento al que el usuario autenticado tiene acceso.
 */
public class Evento {

    private int id;
    private String name;
    private String address;
    private String descripcion;
    /**
     * Both dates are kept as the text received; this class never parses them.
     */
    private String startDate;
    private String endDate;
    private boolean status;
    private String imageRoute;
    private String logo;
    /**
     * color and bgColor are plain strings, and nothing here checks their format when they are set.
     */
    private String color;
    private String bgColor;
    private boolean privateGallery;
    private boolean privateWall;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setImageRoute(String imageRoute) {
        this.imageRoute = imageRoute;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setPrivateGallery(boolean privateGallery) {
        this.privateGallery = privateGallery;
    }

    public void setPrivateWall(boolean privateWall) {
        this.privateWall = privateWall;
    }
}
