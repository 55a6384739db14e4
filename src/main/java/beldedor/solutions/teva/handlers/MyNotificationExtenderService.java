/*
 * Decides, for each OneSignal push, whether to show a system notification or to update the chat
 * screen already on display. It reads the session token, the open chat id and the registered chat
 * activities from the Almacen application object, which the activities keep up to date. With no
 * session every push is shown. With the chat list open, the list is refreshed and a sound plays.
 * Otherwise the push's idchat is compared with the open chat. A shown notification gets a fixed
 * chat icon, title, empty body and blue color in place of the payload's text.
 */
package beldedor.solutions.teva.handlers;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {

    private boolean esChat = true;
    private Almacen almacen;
    private int idChat;
    private  boolean showNoti;

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // getApplication is cast, so the app's Application class must be Almacen or this throws
        // ClassCastException.
        almacen = (Almacen) getApplication();


        // A null token means no session, so the push is shown without any chat check.
        if(almacen.getToken() != null){

            // On the chat list no notification is shown; the list reloads its chats and plays its
            // own sound instead.
            if(almacen.isUserInChatsActivity()){
                almacen.getChatsActivity().getChats();
                almacen.getChatsActivity().playSound();
            }
            else{


                Log.i("Marco", "almacen.getToken no es nulo, en ExtenderService");
                JSONObject data = receivedResult.payload.additionalData;
                Log.i("Marco", "AditionalData: " + data);
                Log.i("Marco", "chat activo: " + almacen.getIdChat());

                // A push without a chat id (or without data) is no open chat's: 0, so it is shown
                idChat = 0;
                try {

                    if (data != null) idChat = data.getInt("idchat");
                } catch (JSONException e) {
                    Log.i("Marco", "Estamos en el catch de ExtenderService");
                    e.printStackTrace();
                }

                Log.i("Marco", "idChat en almacen: " + almacen.getIdChat());
                Log.i("Marco", "idChat recibido en la noti: " + idChat);

                // A push for the chat that is open is not shown. Example: with chat 7 open, idchat
                // 7 gives false and the open chat reloads, while idchat 9 gives true.
                showNoti = almacen.getIdChat() != idChat;

                // Forces display when the push has no chat id: if getIdChat is also 0, the
                // comparison above gives 0 != 0, which is false, so only this line gets it shown.
                if (idChat == 0){
                    showNoti = true;
                }

                if (showNoti) {
                    Log.i("Marco", "Mostramos la noti");
                    OverrideSettings overrideSettings = new OverrideSettings();
                    overrideSettings.extender = new NotificationCompat.Extender() {
                        @Override
                        public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                            Log.i("Marco", "Generamos noti");
                            builder.setLargeIcon(BitmapFactory.decodeResource(Almacen.getContext().getResources(),
                                    R.drawable.chat));
                            builder.setContentTitle(getString(R.string.newmessage));
                            builder.setContentText("");
                            return builder.setColor(Color.BLUE);
                        }
                    };
                    OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
                    Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
                } else if (almacen.getActivity() != null) {
                    almacen.getActivity().reload();
                    playSound();
                }
            }
        }
        else{
            Log.i("Marco", "almacen.getToken es nulo, en ExtenderService");
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    Log.i("Marco", "Generamos noti");
                    builder.setLargeIcon(BitmapFactory.decodeResource(Almacen.getContext().getResources(),
                            R.drawable.chat));
                    builder.setContentTitle(getString(R.string.newmessage));
                    builder.setContentText("");
                    return builder.setColor(Color.BLUE);
                }
            };
            OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
            Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        }

        // Returning true tells OneSignal not to show its own notification, so only the ones built
        // through displayNotification above appear.
        return true;

    }


    /**
     * Each call makes a new MediaPlayer for the pop sound and frees it once playback completes.
     */
    public void playSound(){
        MediaPlayer player = MediaPlayer.create(this, R.raw.pop);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

}
