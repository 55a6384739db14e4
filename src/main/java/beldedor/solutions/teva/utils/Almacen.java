package beldedor.solutions.teva.utils;

import android.app.Application;
import android.content.Context;

import com.github.chrisbanes.photoview.PhotoView;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.ProvidersActivity;
import beldedor.solutions.teva.handlers.MyNotificationOpenedHandler;
import beldedor.solutions.teva.handlers.MyNotificationReceivedHandler;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.model.VehicleTypeModel;

import java.util.ArrayList;

/**
 * Application subclass holding state shared by activities and notification handlers. Every field
 * lives only in memory for the process lifetime, so after a restart everything starts at null, 0
 * or false.
 */
public class Almacen extends Application{

    /**
     * Assigned once in onCreate. getContext() returns null before then.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification handlers registered below call getContext(), so it is assigned before
        // OneSignal is initialised.
        context = getApplicationContext();

        // Registers the opened and received handlers. inFocusDisplaying(Notification) makes pushes
        // appear as system notifications even while the app is in the foreground.
        OneSignal.startInit(this).setNotificationOpenedHandler(new MyNotificationOpenedHandler()).setNotificationReceivedHandler(new MyNotificationReceivedHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
    }

    //ArrayList que guarda todos los datos de la autenticación, para acceder desde otras activities (es una BD local en la app)
    private ArrayList<Register> registerData;

    public ArrayList<Register> getRegisterData() {
        return registerData;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made through that reference are
     * seen here.
     */
    public void setRegisterData(ArrayList<Register> registerData) {
        this.registerData = registerData;
    }

    //ArrayList que guarda todos los eventos válidos que puede ver el usuario autenticado
    private ArrayList<Evento> eventosValidos;

    public ArrayList<Evento> getEventosValidos() {
        return eventosValidos;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setEventosValidos(ArrayList<Evento> eventosValidos) {
        this.eventosValidos = eventosValidos;
    }

    //Uid del usuario autenticado
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    //Token de la sesión
    private String token;

    /**
     * A null value means there is no session. Both notification handlers branch on it: with null
     * they skip chat handling and either show a plain notification or open the splash screen.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    //Token para refrescar la sesión
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }


    //Información del usuario autenticado
    private User user;

    // Con otro nombre que getUser(): Context ya tiene getUser() (UserHandle) en los SDK recientes.
    public User getLoggedUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    //Información del evento más próximo del usuario autenticado.
    private Evento evento;

    public Evento getEvento() {
        return evento;
    }

    public void setEvento(Evento evento) {
        this.evento = evento;
    }


    //Se está mostrando SweetAlert de error al descargar los aciertos?
    private boolean isShowing;

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }


    //Url de la imagen.
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    //Url de Facebook del evento.
    private String facebookUrl;

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    //Url de Twitter del evento.
    private String twitterUrl;

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    //Url de Instagram del evento.
    private String instagramUrl;

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }


    //Color del evento.
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }


    //Background color del evento.
    private String bgColor;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }


    // El usuario está en un evento privado? (si está en 1 o si no está en ninguno será false)
    private boolean privateForum = false;

    public boolean isPrivateForum() {
        return privateForum;
    }

    public void setPrivateForum(boolean privateForum) {
        this.privateForum = privateForum;
    }


    //Url del logo.
    private String urlLogo;

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    //Pasajero que ha pulsado el botón compartir en HomeActivity.
    private PassengerModel pasajero;

    public PassengerModel getPasajero() {
        return pasajero;
    }

    public void setPasajero(PassengerModel pasajero) {
        this.pasajero = pasajero;
    }

    //ArrayList que guarda todos los pasajeros que salen del mismo origen.
    private ArrayList<PassengerModel> arrayOrigen;

    public ArrayList<PassengerModel> getArrayOrigen() {
        return arrayOrigen;
    }

    public void setArrayOrigen(ArrayList<PassengerModel> arrayOrigen) {
        this.arrayOrigen = arrayOrigen;
    }

    //ArrayList que guarda todos los pasajeros que salen del mismo destino.
    private ArrayList<PassengerModel> arrayDestino;

    public ArrayList<PassengerModel> getArrayDestino() {
        return arrayDestino;
    }

    public void setArrayDestino(ArrayList<PassengerModel> arrayDestino) {
        this.arrayDestino = arrayDestino;
    }

    //ArrayList que guarda todos los tipos de vehículo configurados.
    private ArrayList<VehicleTypeModel> vehicleTypes;

    public ArrayList<VehicleTypeModel> getVehicleTypes() {
        return vehicleTypes;
    }

    public void setVehicleTypes(ArrayList<VehicleTypeModel> vehicleTypes) {
        this.vehicleTypes = vehicleTypes;
    }

    private boolean habemusChat = false;

    public boolean isHabemusChat() {
        return habemusChat;
    }

    public void setHabemusChat(boolean habemusChat) {
        this.habemusChat = habemusChat;
    }

    //Id del chat activo.
    private int idChat;

    /**
     * Stays 0 until a chat is set. The extender service always shows a push whose idchat is 0, so
     * 0 never suppresses a notification.
     */
    public int getIdChat() {
        return idChat;
    }

    public void setIdChat(int idChat) {
        this.idChat = idChat;
    }

    //Activity del chat abierto.
    private ChatDetailActivity activity;

    /**
     * Null when no chat screen is registered. The handlers check for null before calling reload()
     * or closeActivity().
     */
    public ChatDetailActivity getActivity() {
        return activity;
    }

    public void setActivity(ChatDetailActivity activity) {
        this.activity = activity;
    }

    //guarda el estado del último chat con el que se ha quedado el usuario.
    private int lastChatActive;

    public int getLastChatActive() {
        return lastChatActive;
    }

    public void setLastChatActive(int lastChatActive) {
        this.lastChatActive = lastChatActive;
    }


    //Activity de la lista de chats.
    private ChatsActivity chatsActivity;

    /**
     * The extender calls getChats() and playSound() on this without a null check whenever
     * isUserInChatsActivity() is true. Set it before that flag is turned on.
     */
    public ChatsActivity getChatsActivity() {
        return chatsActivity;
    }

    public void setChatsActivity(ChatsActivity chatsActivity) {
        this.chatsActivity = chatsActivity;
    }


    private boolean isUserInChatsActivity = false;

    public boolean isUserInChatsActivity() {
        return isUserInChatsActivity;
    }

    /**
     * While true, pushes refresh the chat list instead of posting a notification, and
     * getChatsActivity() must not return null.
     */
    public void setUserInChatsActivity(boolean userInChatsActivity) {
        isUserInChatsActivity = userInChatsActivity;
    }


    private ProvidersActivity pActivity;

    public ProvidersActivity getpActivity() {
        return pActivity;
    }

    public void setpActivity(ProvidersActivity pActivity) {
        this.pActivity = pActivity;
    }

    //IMagen de la galería.
    private String galleryModuleImageUrl;

    public String getGalleryModuleImageUrl() {
        return galleryModuleImageUrl;
    }

    public void setGalleryModuleImageUrl(String galleryModuleImageUrl) {
        this.galleryModuleImageUrl = galleryModuleImageUrl;
    }


    //PhotoView de la imagen abierta.
    private PhotoView photoView;

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    private String LinkedinUrl;

    public String getLinkedinUrl() {
        return LinkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        LinkedinUrl = linkedinUrl;
    }

    private String YoutubeUrl;

    public String getYoutubeUrl() {
        return YoutubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        YoutubeUrl = youtubeUrl;
    }

    private boolean finishedLoading = false;

    public boolean isFinishedLoading() {
        return finishedLoading;
    }

    public void setFinishedLoading(boolean finishedLoading) {
        this.finishedLoading = finishedLoading;
    }


    //----------- HELP DE HOMEACTIVITY ---------
    //Ha cerrado el help?
    private boolean speakerItemClicked = false;

    public boolean isSpeakerItemClicked() {
        return speakerItemClicked;
    }

    public void setSpeakerItemClicked(boolean speakerItemClicked) {
        this.speakerItemClicked = speakerItemClicked;
    }

    //Ha cerrado el help?
    private boolean contactsItemClicked = false;

    public boolean isContactsItemClicked() {
        return contactsItemClicked;
    }

    public void setContactsItemClicked(boolean contactsItemClicked) {
        this.contactsItemClicked = contactsItemClicked;
    }

    //Ha cerrado el help?
    private boolean asistentesItemClicked = false;

    public boolean isAsistentesItemClicked() {
        return asistentesItemClicked;
    }

    public void setAsistentesItemClicked(boolean asistentesItemClicked) {
        this.asistentesItemClicked = asistentesItemClicked;
    }


    //Ha cerrado el help?
    private boolean transferIconClicked = false;

    public boolean isTransferIconClicked() {
        return transferIconClicked;
    }

    public void setTransferIconClicked(boolean transferIconClicked) {
        this.transferIconClicked = transferIconClicked;
    }

    //Ha cerrado el help?
    private boolean transferItemClicked = false;

    public boolean isTransferItemClicked() {
        return transferItemClicked;
    }

    public void setTransferItemClicked(boolean transferItemClicked) {
        this.transferItemClicked = transferItemClicked;
    }


    //Ha cerrado el help?
    private boolean locationsItemClicked = false;

    public boolean isLocationsItemClicked() {
        return locationsItemClicked;
    }

    public void setLocationsItemClicked(boolean locationsItemClicked) {
        this.locationsItemClicked = locationsItemClicked;
    }


    //Ha cerrado el help?
    private boolean cameraIconClicked = false;

    public boolean isCameraIconClicked() {
        return cameraIconClicked;
    }

    public void setCameraIconClicked(boolean cameraIconClicked) {
        this.cameraIconClicked = cameraIconClicked;
    }

}
