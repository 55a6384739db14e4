/*
 * Robolectric tests that drive the chat screens against the backend that setUp obtains from
 * TestSupport.backend(). Each test logs into an event with enterEvent and opens a screen with
 * openEntry or openNext. It then waits with TestSupport.await until the list is filled
 * asynchronously, and reads row views by id. The first test sends a message and then logs in again
 * as the staff account to see it from the other side, so its steps must run in that order. The
 * attendee tests check the chat id carried in the started Intent and which rows offer a chat icon.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.activities.EventActivity;

import static beldedor.solutions.teva.TestSupport.enterEvent;
import static beldedor.solutions.teva.TestSupport.openEntry;
import static beldedor.solutions.teva.TestSupport.openNext;
import static beldedor.solutions.teva.TestSupport.rows;
import static beldedor.solutions.teva.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list, a chat, the attendees and a chat started from them. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * Assigned before each test by setUp; the first test reads its db JSON to count the stored
     * messages after a send.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    @Test
    public void chatListOpensChatThatSendsAndReads() throws Exception {
        // The list gets its adapter only after the backend answers, so no row is read before the
        // await.
        ChatsActivity chats = openEntry(enterEvent("ana@teva.test", "ana123", 1), R.string.chats, ChatsActivity.class);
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
        // Rebound to the chat with unseen messages, that row shows the badge again.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(rows.get(1)), 0);
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.unseencv).getVisibility());

        // Opening a chat finishes the list, and openNext then starts the chat from the intent that
        // the finishing list queued.
        rows.get(0).performClick();
        assertTrue(chats.isFinishing());
        ChatDetailActivity chat = openNext(chats, ChatDetailActivity.class);
        RecyclerView messages = chat.findViewById(R.id.rView);
        TestSupport.await(() -> messages.getAdapter() != null);
        rows = rows(messages);
        assertEquals("Bienvenida al congreso, Ana", text(rows.get(0), R.id.message));
        // Message times are shown as day/month/year and 24-hour time.
        assertEquals("03/05/2024 10:15", text(rows.get(0), R.id.time));
        // Messages from the other party carry a speaker image; the user's own message checked
        // below has none.
        assertNotNull(rows.get(1).findViewById(R.id.speakerimage));

        // An empty message is not sent; a written one comes back as Ana's own
        EditText field = chat.findViewById(R.id.sendmessage);
        // This first tap has an empty field; if it were stored, the waits and the totals checked
        // below would be off by one.
        chat.findViewById(R.id.sendbutton).performClick();
        field.setText("Gracias, voy ahora");
        chat.findViewById(R.id.sendbutton).performClick();
        // Sending goes through the backend, so the third item appears only after the message has
        // come back into the adapter.
        TestSupport.await(() -> messages.getAdapter().getItemCount() == 3);
        View mine = rows(messages).get(2);
        assertEquals("Gracias, voy ahora", text(mine, R.id.message));
        assertNull(mine.findViewById(R.id.speakerimage));
        // The input is emptied after a successful send.
        assertEquals("", field.getText().toString());
        // Total across all chats in the backend, so it confirms that exactly one new message was
        // stored.
        assertEquals(7, backend.db.getJSONArray("messages").length());

        // The other side now has it unseen, and it is the newest chat there
        ChatsActivity staff = openEntry(enterEvent("staff@teva.test", "staff123", 1), R.string.chats, ChatsActivity.class);
        RecyclerView staffList = staff.findViewById(R.id.rView);
        TestSupport.await(() -> staffList.getAdapter() != null);
        View row = rows(staffList).get(0);
        assertEquals("Ana Garc\u00eda", text(row, R.id.user));
        assertEquals("Gracias, voy ahora", text(row, R.id.lastmessage));
        assertEquals("1", text(row, R.id.unseen));
    }

    @Test
    public void attendeesOpenANewOrTheExistingChat() throws Exception {
        EventActivity event = enterEvent("staff@teva.test", "staff123", 1);
        AsistentesActivity screen = openEntry(event, R.string.entry_attendees, AsistentesActivity.class);
        LinearLayout lista = screen.findViewById(R.id.asistentes);
        // Attendee rows are added to a plain LinearLayout asynchronously, so the child count is
        // polled.
        TestSupport.await(() -> lista.getChildCount() == 2);
        assertEquals("Ana Garc\u00eda", text(lista.getChildAt(0), R.id.assistant_name));
        assertEquals("Luis P\u00e9rez", text(lista.getChildAt(1), R.id.assistant_name));

        // Tapping the second attendee's chat icon creates a chat, and the Intent carries its id 4,
        // the name, and "assistant" as the previous screen.
        lista.getChildAt(1).findViewById(R.id.chatimage).performClick();
        // The start follows a backend call, so the wait peeks at the queue, and
        // getNextStartedActivity then consumes it so the next tap is checked on its own intent.
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("idchat", 0));
        assertEquals("Luis P\u00e9rez", intent.getStringExtra("speakerName"));
        assertEquals("assistant", intent.getStringExtra("previous"));

        // The first attendee already has chat 2 with staff, so that id is reused rather than a new
        // one made.
        lista.getChildAt(0).findViewById(R.id.chatimage).performClick();
        TestSupport.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("idchat", 0));

        // The new chat has no message yet: a row rebound to it shows none.
        RecyclerView list = openEntry(event, R.string.chats, ChatsActivity.class).findViewById(R.id.rView);
        TestSupport.await(() -> list.getAdapter() != null);
        // Row 1 has a last message; binding it to position 0, the new chat, proves the text is
        // cleared and not left from the recycled row.
        View ana = rows(list).get(1);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(ana), 0);
        assertEquals("", text(ana, R.id.lastmessage));
    }

    @Test
    public void attendeesOfAnEventWithoutChatHaveNoChatIcon() throws Exception {
        // In event 2 the single attendee row hides its chat icon, since that event has no chat.
        AsistentesActivity screen = openEntry(enterEvent("luis@teva.test", "luis123", 2), R.string.entry_attendees, AsistentesActivity.class);
        LinearLayout lista = screen.findViewById(R.id.asistentes);
        TestSupport.await(() -> lista.getChildCount() == 1);
        assertEquals("Equipo Teva", text(lista.getChildAt(0), R.id.assistant_name));
        assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.chatimage).getVisibility());
    }
}
