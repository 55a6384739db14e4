package beldedor.solutions.teva.model;

/**
 * Una terminal con traslados en la pantalla de llegadas o salidas: su nombre, su tipo de
 * transporte (Air, Bus, Train, Cab; vacío en la entrada de todas las terminales) y el sentido
 * (content) que se pide después a la lista de vehículos.
 */
public class ArrivalModel {

    private String terminal;
    private String type;
    private String content;

    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
