/*
 * Describes one transfer vehicle: its direction (type), terminal, airport, its VehicleTypeModel id
 * as text, date, hour, observations, a parsed Date and its PassengerModel list. Instances order by
 * dateObject, so a list of vehicles sorts by date.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Un vehículo de traslado con sus pasajeros. type es el sentido (llegadas o salidas) y
 * vehicleType el id de su VehicleTypeModel. Se ordena por su fecha (dateObject).
 */
public class VehicleModel implements Comparable<VehicleModel> {

    private int id;
    private String type;
    private String terminal;
    private String airport;
    /**
     * This is the VehicleTypeModel id held as a String, while VehicleTypeModel.getId returns an
     * int, so matching the two needs a conversion.
     */
    private String vehicleType;
    private String date;
    private String hour;
    private String observations;
    private Date dateObject;
    private ArrayList<PassengerModel> passengers;

    @Override
    public int compareTo(VehicleModel o) {
        // Sorts ascending by dateObject: a vehicle at 10:00 comes before one at 12:00 on the same
        // day. setDateObject must have been called on both vehicles first.
        return dateObject.compareTo(o.dateObject);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }

    public String getAirport() { return airport; }
    public void setAirport(String airport) { this.airport = airport; }

    public String getVehicleType() { return vehicleType; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }

    public String getObservations() { return observations; }
    public void setObservations(String observations) { this.observations = observations; }

    public void setDateObject(Date dateObject) { this.dateObject = dateObject; }

    public ArrayList<PassengerModel> getPassengers() { return passengers; }
    public void setPassengers(ArrayList<PassengerModel> passengers) { this.passengers = passengers; }
}
