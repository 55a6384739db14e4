package beldedor.solutions.teva.model;

/**
 * Un mensaje de un chat: su texto, la hora y el nick de quien lo escribió.
 */
public class ChatMessageModel {

    private int idMessage;
    private int idChat;
    private String message;
    private String time;
    private String nick;

    public void setIdMessage(int idMessage) {
        this.idMessage = idMessage;
    }

    public void setIdChat(int idChat) {
        this.idChat = idChat;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
