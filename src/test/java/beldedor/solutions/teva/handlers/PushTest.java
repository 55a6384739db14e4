/*
 * Robolectric tests that feed push payloads to MyNotificationExtenderService as intents and check
 * which activity it starts or which notifications it posts. setUp logs in through TestSupport and
 * puts event 1, a colour and a user on the Almacen application, the state the handlers read.
 * push() keeps one service controller per test: the first push creates the service and every push,
 * including that one, runs startCommand with the same startId. Started activities are read in
 * order from the application shadow's queue, and notifications from the shadowed
 * NotificationManager, whose list grows across the pushes of a test.
 */
package beldedor.solutions.teva.handlers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.activities.DialogActivity;
import beldedor.solutions.teva.activities.SplashActivity;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;

import static beldedor.solutions.teva.TestSupport.rows;
import static beldedor.solutions.teva.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes delivered through the OneSignal stand-in to the handlers the app registers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The seeded backend from TestSupport; addMessage writes into its db directly, so the next
     * fetch of a chat or the chat list sees the new message.
     */
    private Backend backend;
    private Almacen almacen;
    private ServiceController<MyNotificationExtenderService> service;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        almacen = (Almacen) RuntimeEnvironment.getApplication();
        // Any media source is reported as 100 ms long with no preparation delay, so a sound played
        // for a push can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        TestSupport.login("ana@teva.test", "ana123");
        Evento evento = new Evento();
        evento.setId(1);
        almacen.setEvento(evento);
        almacen.setColor("#1565C0");
        User user = new User();
        user.setName("Ana Garc\u00eda");
        almacen.setUser(user);
    }

    /** A push as the stand-in delivers it: received, or (action "com.onesignal.OPENED") tapped; one
     *  service takes the pushes that come close together, as on a device. */
    private void push(String action, JSONObject push) {
        // A null action is a received push and "com.onesignal.OPENED" a tapped one; the payload
        // travels as the JSON string in the "push" extra.
        Intent intent = new Intent(almacen, MyNotificationExtenderService.class).setAction(action).putExtra("push", push.toString());
        // Creating the service only once means later pushes reach the same instance, so state it
        // keeps between pushes carries over as on a device.
        if (service == null) {
            service = Robolectric.buildService(MyNotificationExtenderService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * A chat push for event 1, the event set in setUp; its title becomes the speakerName of the
     * chat it opens, and "null" is a string, not a JSON null.
     */
    private static JSONObject chatPush(int idChat) throws Exception {
        return new JSONObject().put("title", "Equipo Teva").put("additionalData",
                new JSONObject().put("module", "chat").put("eid", 1).put("idchat", idChat).put("image", "null"));
    }

    private List<Notification> notifications() {
        // Cumulative: it holds every notification posted since the test began, so the assertions
        // compare running totals.
        return shadowOf((NotificationManager) almacen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ChatDetailActivity openChat(int idChat) {
        return Robolectric.buildActivity(ChatDetailActivity.class, new Intent(almacen, ChatDetailActivity.class)
                .putExtra("idchat", idChat).putExtra("speakerName", "Luis P\u00e9rez").putExtra("previous", "chatlist")).setup().get();
    }

    private void addMessage(int idChat, int from, String message) throws Exception {
        // The message goes straight into the backend's "messages" array with an id from nextId and
        // a fixed time, so only a reload by the app shows it.
        backend.db.getJSONArray("messages").put(new JSONObject().put("id", backend.nextId("messages"))
                .put("idChat", idChat).put("from", from).put("message", message).put("time", "04/05/2024 12:00"));
    }

    @Test
    public void openedPushOpensTheChatADialogOrTheSplash() throws Exception {
        // A chat push closes the chat open on screen and opens its own
        ChatDetailActivity open = openChat(1);
        push("com.onesignal.OPENED", chatPush(2));
        // Chat 1 was open, so the tapped push for chat 2 must finish it before its own chat
        // starts.
        assertTrue(open.isFinishing());
        Intent chat = shadowOf(almacen).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("idchat", 0));
        assertEquals("Equipo Teva", chat.getStringExtra("speakerName"));

        // Any other push opens the dialog with its title and text
        push("com.onesignal.OPENED", new JSONObject().put("title", "Aviso").put("body", "La cena se adelanta")
                .put("additionalData", new JSONObject().put("module", "agenda").put("eid", 1).put("idchat", 0).put("image", "")));
        // The chat intent was already taken off the queue, so the next started activity is the one
        // for this second push.
        Intent dialogIntent = shadowOf(almacen).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
        View root = dialog.getWindow().getDecorView();
        assertEquals("Aviso", text(root, R.id.dialog_title));
        assertEquals("La cena se adelanta", text(root, R.id.dialog_text));
        // The payload's image is an empty string, so the dialog hides its image view.
        assertEquals(View.GONE, root.findViewById(R.id.dialog_image).getVisibility());
        root.findViewById(R.id.dialog_ok).performClick();
        assertTrue(dialog.isFinishing());

        // Without a session a push is shown, and tapping it opens the splash
        almacen.setToken(null);
        push(null, chatPush(2));
        Notification shown = notifications().get(0);
        // The notification's content intent targets the service again; running its saved intent as
        // a new command, with startId 2, is what a tap does.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(MyNotificationExtenderService.class, tap).create().startCommand(0, 2);
        assertEquals(SplashActivity.class.getName(), shadowOf(almacen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivedPushNotifiesReloadsTheOpenChatOrRefreshesTheList() throws Exception {
        ChatDetailActivity chat = openChat(1);
        RecyclerView messages = chat.findViewById(R.id.rView);
        // Chat 1 starts with three messages in the seed; loading is asynchronous, hence the wait.
        TestSupport.await(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3);

        // Another chat's push: a notification
        push(null, chatPush(2));
        assertEquals(1, notifications().size());
        // The notification title is the app's newmessage string, not the push's title.
        assertEquals(almacen.getString(R.string.newmessage), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The open chat's push: the chat reloads, no notification
        addMessage(1, 3, "\u00bfA qu\u00e9 hora?");
        push(null, chatPush(1));
        // The open chat reloads to four messages, the one added above; the unchanged count on the
        // next line shows no notification was posted.
        TestSupport.await(() -> messages.getAdapter().getItemCount() == 4);
        assertEquals(1, notifications().size());

        // Right after it, pushes of no chat, with data or without, are notified
        push(null, new JSONObject().put("title", "Aviso").put("additionalData", new JSONObject().put("module", "agenda")));
        push(null, new JSONObject().put("title", "Aviso"));
        // Two more notifications, one for each push, bringing the total to three; the second push
        // has no additionalData at all.
        assertEquals(3, notifications().size());

        // With the chat list in front, the list refreshes
        ChatsActivity chats = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.rView);
        TestSupport.await(() -> list.getAdapter() != null);
        // Newest first by date: chat 1's new message puts it before chat 2, against the server's order
        assertEquals("\u00bfA qu\u00e9 hora?", text(rows(list).get(0), R.id.lastmessage));
        // A refresh installs a new adapter, so the wait below compares identity with this one.
        RecyclerView.Adapter first = list.getAdapter();
        addMessage(2, 1, "Te esperamos en recepci\u00f3n");
        push(null, chatPush(2));
        TestSupport.await(() -> list.getAdapter() != first);
        assertEquals("Te esperamos en recepci\u00f3n", text(rows(list).get(0), R.id.lastmessage));
        // Still three: with the chat list in front, chat 2's push refreshes the list instead of
        // posting a notification.
        assertEquals(3, notifications().size());
    }
}
