package beldedor.solutions.teva.activities.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.utils.Almacen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 and 9: the chat list, a chat, the attendees and a chat started from them. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    private Backend backend;
    private Almacen almacen;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        almacen = (Almacen) RuntimeEnvironment.getApplication();
    }

    /** Logs in, keeps the events as the login does, opens the event and taps the module's entry. */
    private <T extends Activity> T module(String email, String password, int eid, int label, Class<T> screen) throws Exception {
        TestSupport.login(email, password);
        ArrayList<Evento> eventos = new ArrayList<>();
        JSONArray events = backend.db.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            Evento evento = new Evento();
            evento.setId(events.getJSONObject(i).getInt("id"));
            evento.setName(events.getJSONObject(i).getString("name"));
            evento.setColor(events.getJSONObject(i).getString("color"));
            evento.setBgColor(events.getJSONObject(i).getString("bgColor"));
            eventos.add(evento);
        }
        almacen.setEventosValidos(eventos);
        EventActivity event = Robolectric.buildActivity(EventActivity.class,
                new Intent(almacen, EventActivity.class).putExtra("idEvento", eid)).setup().get();
        LinearLayout modulos = event.findViewById(R.id.modulos);
        TestSupport.await(() -> modulos.getChildCount() > 0);
        for (int i = 0; i < modulos.getChildCount(); i++) {
            if (((TextView) modulos.getChildAt(i)).getText().toString().equals(event.getString(label))) {
                modulos.getChildAt(i).performClick();
            }
        }
        return next(event, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list's rows, laid out where the list is. */
    public static List<View> rows(RecyclerView list) {
        int w = Math.max(list.getWidth(), 320), h = Math.max(list.getHeight(), 400);
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + h);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chatListOpensChatThatSendsAndReads() throws Exception {
        ChatsActivity chats = module("ana@teva.test", "ana123", 1, R.string.chats, ChatsActivity.class);
        RecyclerView list = chats.findViewById(R.id.rView);
        TestSupport.await(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        // Newest first; the unseen badge only where there is something unseen
        assertEquals("Equipo Teva", text(rows.get(0), R.id.user));
        assertEquals("2", text(rows.get(0), R.id.unseen));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.unseencv).getVisibility());
        assertEquals("Luis P\u00e9rez", text(rows.get(1), R.id.user));
        assertEquals("\u00a1Genial!", text(rows.get(1), R.id.lastmessage));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.unseencv).getVisibility());

        rows.get(0).performClick();
        assertTrue(chats.isFinishing());
        ChatDetailActivity chat = next(chats, ChatDetailActivity.class);
        RecyclerView messages = chat.findViewById(R.id.rView);
        TestSupport.await(() -> messages.getAdapter() != null);
        rows = rows(messages);
        assertEquals("Bienvenida al congreso, Ana", text(rows.get(0), R.id.message));
        assertEquals("03/05/2024 10:15", text(rows.get(0), R.id.time));
        assertNotNull(rows.get(1).findViewById(R.id.speakerimage));

        // An empty message is not sent; a written one comes back as Ana's own
        EditText field = chat.findViewById(R.id.sendmessage);
        chat.findViewById(R.id.sendbutton).performClick();
        field.setText("Gracias, voy ahora");
        chat.findViewById(R.id.sendbutton).performClick();
        TestSupport.await(() -> messages.getAdapter().getItemCount() == 3);
        View mine = rows(messages).get(2);
        assertEquals("Gracias, voy ahora", text(mine, R.id.message));
        assertNull(mine.findViewById(R.id.speakerimage));
        assertEquals("", field.getText().toString());
        assertEquals(7, backend.db.getJSONArray("C_messages").length());

        // The other side now has it unseen, and it is the newest chat there
        ChatsActivity staff = module("staff@teva.test", "staff123", 1, R.string.chats, ChatsActivity.class);
        RecyclerView staffList = staff.findViewById(R.id.rView);
        TestSupport.await(() -> staffList.getAdapter() != null);
        View row = rows(staffList).get(0);
        assertEquals("Ana Garc\u00eda", text(row, R.id.user));
        assertEquals("Gracias, voy ahora", text(row, R.id.lastmessage));
        assertEquals("1", text(row, R.id.unseen));
    }

    @Test
    public void attendeesOpenANewOrTheExistingChat() throws Exception {
        AsistentesActivity screen = module("staff@teva.test", "staff123", 1, R.string.entry_attendees, AsistentesActivity.class);
        LinearLayout lista = screen.findViewById(R.id.asistentes);
        TestSupport.await(() -> lista.getChildCount() == 2);
        assertEquals("Ana Garc\u00eda", text(lista.getChildAt(0), R.id.assistant_name));
        assertEquals("Luis P\u00e9rez", text(lista.getChildAt(1), R.id.assistant_name));

        lista.getChildAt(1).findViewById(R.id.chatimage).performClick();
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("idchat", 0));
        assertEquals("Luis P\u00e9rez", intent.getStringExtra("speakerName"));
        assertEquals("assistant", intent.getStringExtra("previous"));

        lista.getChildAt(0).findViewById(R.id.chatimage).performClick();
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("idchat", 0));
    }

    @Test
    public void attendeesOfAnEventWithoutChatHaveNoChatIcon() throws Exception {
        AsistentesActivity screen = module("luis@teva.test", "luis123", 2, R.string.entry_attendees, AsistentesActivity.class);
        LinearLayout lista = screen.findViewById(R.id.asistentes);
        TestSupport.await(() -> lista.getChildCount() == 1);
        assertEquals("Equipo Teva", text(lista.getChildAt(0), R.id.assistant_name));
        assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.chatimage).getVisibility());
    }
}
