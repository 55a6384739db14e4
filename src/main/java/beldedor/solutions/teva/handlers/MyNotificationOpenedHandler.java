/*
 * Routes a tap on a OneSignal notification to a screen, using the Almacen application object for
 * the session token and the open chat. With no session it opens the splash screen and ignores the
 * payload. With a session it reads module, eid, idchat and image from the payload's additional
 * data. A chat module opens the chat detail screen with those values. Anything else opens a dialog
 * screen on a cleared task, showing the notification's title, body and big picture.
 */
package beldedor.solutions.teva.handlers;

import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.activities.DialogActivity;
import beldedor.solutions.teva.activities.SplashActivity;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.utils.Almacen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler{

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        // The static context is set from getApplicationContext in Almacen.onCreate, so this cast
        // relies on that being the Almacen instance.
        Almacen almacen = (Almacen)Almacen.getContext();

        if(almacen.getToken() != null){

            Log.i("Marco", "almacen.getToken no es nulo");

            OSNotificationAction.ActionType type = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String module = null;
            int eid = 0;
            int idChat = 0;
            // Starts as the text "null", not as null, and keeps that value when the image key is
            // never reached.
            String url = "null";

            if (data != null) {
                // Keys are read in order, and the first missing or mistyped one jumps to the
                // catch, which sets module to null. Example: module chat, eid 3 and idchat 5 with
                // no image key sends the tap to the dialog screen, although an open chat may
                // already have been closed.
                try {
                    module = data.getString("module");
                    eid = data.getInt("eid");
                    idChat = data.getInt("idchat");
                    // An open chat detail screen for a different chat is closed before the tapped
                    // chat opens.
                    if(idChat != almacen.getIdChat() && almacen.getActivity() != null){
                        almacen.getActivity().closeActivity();
                    }
                    url = data.getString("image");

                } catch (JSONException e) {
                    e.printStackTrace();
                    module = null;
                    Log.i("Marco", "Al catch");
                }
            }


            Log.i("Marco", "Notificación en MyNotificationOpenedHandler: " + data);


            if(data != null){
                if(module != null){
                    // Case is ignored, so Chat or CHAT also opens the chat detail screen.
                    if(module.equalsIgnoreCase("chat")){

                        Log.i("Marco", "Es un mensaje de chat");

                        Intent intent = new Intent(Almacen.getContext(), ChatDetailActivity.class);
                        intent.putExtra("eid", eid);
                        intent.putExtra("idchat", idChat);
                        intent.putExtra("image", url);
                        intent.putExtra("speakerName", result.notification.payload.title);
                        intent.putExtra("previous", "chatlist");
                        // Starting an activity from a non-activity context without
                        // FLAG_ACTIVITY_NEW_TASK can throw, so the catch retries with that flag
                        // added.
                        try
                        {
                            Almacen.getContext().startActivity(intent);
                        }
                        catch (Exception ex){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Almacen.getContext().startActivity(intent);
                        }

                    }
                    else{
                        Log.i("Marco", "Es una notificación normal");

                        Intent intent = new Intent(Almacen.getContext(), DialogActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the task the dialog starts in,
                        // so the dialog opens with no activities behind it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("title", result.notification.payload.title);
                        intent.putExtra("text", result.notification.payload.body);
                        intent.putExtra("imagen", result.notification.payload.bigPicture);
                        Almacen.getContext().startActivity(intent);
                    }

                }
                else{


                    // A missing module, or a payload read that failed, is treated as a plain
                    // notification.
                    Log.i("Marco", "Es una notificación normal");

                    Intent intent = new Intent(Almacen.getContext(), DialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", result.notification.payload.title);
                    intent.putExtra("text", result.notification.payload.body);
                    intent.putExtra("imagen", result.notification.payload.bigPicture);
                    Almacen.getContext().startActivity(intent);
                }
            }
            else{

                // Without additional data, the same dialog screen opens from the notification's
                // own title, body and picture.
                Log.i("Marco", "Data es null");
                Log.i("Marco", "Es una notificación normal");

                Intent intent = new Intent(Almacen.getContext(), DialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", result.notification.payload.title);
                intent.putExtra("text", result.notification.payload.body);
                intent.putExtra("imagen", result.notification.payload.bigPicture);
                Almacen.getContext().startActivity(intent);

            }
        }
        else{
            Log.i("Marco", "almacen.getToken es nulo. Data: " + result.notification.payload.additionalData);

            //Abrimos la app
            Intent intent = new Intent(Almacen.getContext(), SplashActivity.class);
            // NEW_TASK is needed to start an activity from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Almacen.getContext().startActivity(intent);
        }
        }
}
