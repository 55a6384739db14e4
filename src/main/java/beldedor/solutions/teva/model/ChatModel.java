/*
 * Holds one row of a chat list: the other user's id, nick and image, the last message with its
 * time, and a count of unseen messages. Instances sort by dateObject, so a list of chats can be
 * put in date order.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * Un chat de la lista de chats: el otro usuario, su último mensaje y los mensajes no vistos.
 * Se ordena por su fecha (dateObject).
 */
public class ChatModel implements Comparable<ChatModel> {

    private int order;
    private int idChat;
    private int idUser;
    private String nick;
    private String imagen;
    private String lastMessage;
    private String time;
    private Date dateObject;
    private int unseen;

    @Override
    public int compareTo(ChatModel o) {
        // Sorts ascending by dateObject, so a chat dated the 1st comes before one dated the 2nd.
        // setDateObject must have been called on both chats first, because this calls the Date
        // comparison on the field directly.
        return dateObject.compareTo(o.dateObject);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIdChat() {
        return idChat;
    }

    public void setIdChat(int idChat) {
        this.idChat = idChat;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDateObject(Date dateObject) {
        this.dateObject = dateObject;
    }

    public int getUnseen() {
        return unseen;
    }

    public void setUnseen(int unseen) {
        this.unseen = unseen;
    }
}
