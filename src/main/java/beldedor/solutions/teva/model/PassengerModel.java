package beldedor.solutions.teva.model;

/**
 * Un itinerario de un pasajero (id) dentro de un traslado: su vuelo o tren, fecha, hora, origen,
 * terminal y estado (0 pendiente, 1 en camino, 2 cancelado, con la hora del último cambio).
 * idProposal es el id de la inscripción del asistente.
 */
public class PassengerModel {

    private int id;
    private int idProposal;
    private String name;
    private String airport;
    private String terminal;
    private String flight;
    private String date;
    private String hour;
    private String origin;
    private int status;
    private String statusTime;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getIdProposal() { return idProposal; }
    public void setIdProposal(int idProposal) { this.idProposal = idProposal; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAirport() { return airport; }
    public void setAirport(String airport) { this.airport = airport; }

    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }

    public String getFlight() { return flight; }
    public void setFlight(String flight) { this.flight = flight; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }

    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    public String getStatusTime() { return statusTime; }
    public void setStatusTime(String statusTime) { this.statusTime = statusTime; }
}
