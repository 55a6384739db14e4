package beldedor.solutions.teva.model;

/**
 * Un tipo de vehículo configurado (coche, minivan...) con su número máximo de pasajeros.
 */
public class VehicleTypeModel {

    private int id;
    private String name;
    private int maxPax;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setMaxPax(int maxPax) { this.maxPax = maxPax; }
}
