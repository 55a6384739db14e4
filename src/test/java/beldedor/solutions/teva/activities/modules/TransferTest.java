/*
 * Robolectric tests for the transfer module, which places arriving and departing passengers in
 * vehicles per terminal. setUp logs in as staff, and enter then fills Almacen by hand with event 1
 * as the only valid event. This lets ArrivalsListActivity be built directly from an Intent with
 * content and terminal extras. The list screen holds header components and ListViews of
 * passengers, which the helpers read back in layout order. Changes made through spinners, dialogs,
 * drag events or header fields are checked first in the backend's passenger and vehicle records,
 * then again on a newly built list.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.components.HeaderComponent;
import beldedor.solutions.teva.components.HeaderListComponent;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.utils.Almacen;

import static beldedor.solutions.teva.TestSupport.idle;
import static beldedor.solutions.teva.TestSupport.openEntry;
import static beldedor.solutions.teva.TestSupport.openNext;
import static beldedor.solutions.teva.TestSupport.startEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Read directly to confirm that a UI change reached the passenger or vehicle records.
     */
    private Backend backend;
    /**
     * Set by each enter call, so it refers to the application after a change of user.
     */
    private Almacen almacen;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        enter("staff@teva.test", "staff123");
    }

    /**
     * Sets the event, its colours and the valid-event list on Almacen directly instead of through
     * the event screens; a test may call it again to switch user.
     */
    private void enter(String email, String password) {
        TestSupport.login(email, password);
        almacen = (Almacen) RuntimeEnvironment.getApplication();
        Evento evento = new Evento();
        evento.setId(1);
        evento.setName("Congreso Teva 2030");
        evento.setColor("#FF1565C0");
        almacen.setEventosValidos(new ArrayList<>(List.of(evento)));
        almacen.setEvento(evento);
        almacen.setColor("#FF1565C0");
        almacen.setBgColor("#FF263238");
        almacen.setFinishedLoading(false);
    }

    /**
     * The stored record for a passenger id, compared against what the UI sent.
     */
    private JSONObject passenger(int id) {
        return backend.findById("passengers", id);
    }

    /**
     * Opens the transfer screen for arrivals or departures and returns the terminal names in row
     * order. It checks that the last row passes the content and its own terminal, and that the
     * first row passes ALTTODO.
     */
    private List<String> terminals(String action) {
        TransferActivity transfer = openEntry(startEvent(1), R.string.transferpm, TransferActivity.class);
        transfer.findViewById(action.equals("arrivals") ? R.id.arrivals : R.id.departures).performClick();
        ArrivalsActivity arrivals = openNext(transfer, ArrivalsActivity.class);
        RecyclerView rv = arrivals.findViewById(R.id.rv);
        // Waits until every adapter item has a laid-out child, so reading by child index covers
        // the whole list.
        TestSupport.await(() -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.terminal)).getText().toString());
        }
        // getNextStartedActivity consumes each queued intent, so each tap's intent is read on its
        // own.
        rv.getChildAt(names.size() - 1).performClick();
        Intent list = shadowOf(arrivals).getNextStartedActivity();
        assertEquals(action, list.getStringExtra("content"));
        assertEquals(names.get(names.size() - 1), list.getStringExtra("terminal"));
        rv.getChildAt(0).performClick();
        assertEquals("ALTTODO", shadowOf(arrivals).getNextStartedActivity().getStringExtra("terminal"));
        return names;
    }

    @Test
    public void arrivalsAndDeparturesListTheirTerminals() {
        // Both directions share T4 and differ in their last terminal.
        assertEquals(List.of("Todas las terminales", "T4", "Atocha"), terminals("arrivals"));
        assertEquals(List.of("Todas las terminales", "T4", "T1"), terminals("departures"));
    }

    private ArrivalsListActivity list(String terminal) {
        // Sets both action and content to arrivals; the refusal test builds the same screen with
        // content and terminal only.
        Intent i = new Intent(almacen, ArrivalsListActivity.class).putExtra("action", "arrivals")
                .putExtra("content", "arrivals").putExtra("terminal", terminal);
        ArrivalsListActivity a = Robolectric.buildActivity(ArrivalsListActivity.class, i).setup().get();
        LinearLayout ll = a.findViewById(R.id.ll);
        TestSupport.await(() -> ll.getChildCount() > 0);
        // Once the first children appear, the clock is advanced 3000 ms so posted delayed tasks
        // run before the caller reads the screen.
        idle(3000);
        return a;
    }

    private static <T extends View> List<T> children(Activity a, Class<T> type) {
        ViewGroup ll = a.findViewById(R.id.ll);
        List<T> out = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) {
            // Only direct children are checked, so views of that type nested inside rows are not
            // picked.
            if (type.isInstance(ll.getChildAt(i))) out.add(type.cast(ll.getChildAt(i)));
        }
        return out;
    }

    private static List<String> headers(Activity a) {
        List<String> out = new ArrayList<>();
        for (HeaderComponent h : children(a, HeaderComponent.class)) {
            out.add(((TextView) h.findViewById(R.id.headertext)).getText().toString());
        }
        return out;
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Adapter items are PassengerModel objects, and names are read in adapter order.
            out.add(((PassengerModel) lv.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    @Test
    public void terminalVehiclesShowSortedByDateWithTheirPassengersAndEmptyOnesHidden() {
        ArrivalsListActivity a = list("T4");
        // T4 has two vehicles, and each header shows its vehicle's observations.
        assertEquals(List.of("Conductora: Elena", "Conductor: Pedro"), headers(a));
        List<ListView> lists = children(a, ListView.class);
        assertEquals(List.of("Marta Ruiz"), names(lists.get(0)));
        assertEquals(List.of("Ana García", "Luis Pérez"), names(lists.get(1)));
        View row = lists.get(1).getChildAt(1);
        assertEquals("VY1001", ((TextView) row.findViewById(R.id.flighttv)).getText().toString());
        assertEquals("Londres", ((TextView) row.findViewById(R.id.origintv)).getText().toString());
        // Each list is as tall as its rows and the dividers between them
        for (ListView lv : lists) {
            // Expected height is the rows plus one divider between each pair; for example, two
            // rows of 100 px with a 1 px divider give 201.
            int h = lv.getDividerHeight() * (lv.getChildCount() - 1);
            for (int i = 0; i < lv.getChildCount(); i++) h += lv.getChildAt(i).getHeight();
            assertEquals(h, lv.getHeight());
        }
        // ALTTODO covers all terminals and shows three vehicles where T4 shows two.
        assertEquals(3, headers(list("ALTTODO")).size());
    }

    @Test
    public void statusChangeReachesTheBackendAndShowsOnReload() {
        ListView lv = children(list("T4"), ListView.class).get(0);
        ((Spinner) lv.getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
        TestSupport.await(() -> passenger(3).optInt("status") == 2);
        // A redrawn row keeps the chosen status and sends nothing.
        ((ArrayAdapter<?>) lv.getAdapter()).notifyDataSetChanged();
        // Gives any request the redraw might post half a second of clock before the selection is
        // checked.
        idle(500);
        assertEquals(2, ((Spinner) lv.getChildAt(0).findViewById(R.id.spinner)).getSelectedItemPosition());
        // A new list built from the backend shows the same status and a status time in HH:mm form.
        View row = children(list("T4"), ListView.class).get(0).getChildAt(0);
        assertEquals(2, ((Spinner) row.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(((TextView) row.findViewById(R.id.statustime)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void passengerEditIsSavedAndShownAfterTheReload() {
        ArrivalsListActivity a = list("T4");
        children(a, ListView.class).get(0).getChildAt(0).findViewById(R.id.newcarbutton).performClick();
        Dialog modal = ShadowDialog.getLatestDialog();
        // Runs pending layout so the modal has real sizes; it must be wider than nine tenths of
        // the screen, e.g. over 432 px on a 480 px screen.
        idle(0);
        assertTrue(modal.getWindow().getDecorView().getWidth() > a.getWindow().getDecorView().getWidth() * 9 / 10);
        assertTrue(modal.findViewById(R.id.newcar).getHeight() > 0);
        // Flight opens a second dialog that reuses the question field and OK button ids;
        // savechanges then sends the edit.
        modal.findViewById(R.id.flight).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.question)).setText("IB9999");
        edit.findViewById(R.id.okbutton).performClick();
        modal.findViewById(R.id.savechanges).performClick();
        // The screen reloads after saving, so the children are read again on each poll instead of
        // holding old views.
        TestSupport.await(() -> {
            List<ListView> lists = children(a, ListView.class);
            return !lists.isEmpty() && lists.get(0).getChildCount() > 0 && ((TextView) lists.get(0).getChildAt(0)
                    .findViewById(R.id.flighttv)).getText().toString().equals("IB9999");
        });
        assertEquals("IB9999", passenger(3).optString("flight"));
    }

    @Test
    public void newVehicleTakesThePassengerAndShowsInOrder() {
        ArrivalsListActivity a = list("T4");
        // Asks for a new vehicle for the second passenger of the second vehicle; an empty header
        // appears between the other two, and the backend gives the new vehicle id 9.
        children(a, ListView.class).get(1).getChildAt(1).findViewById(R.id.newcarbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.newcar).performClick();
        TestSupport.await(() -> headers(a).size() == 3);
        assertEquals(List.of("Conductora: Elena", "", "Conductor: Pedro"), headers(a));
        assertEquals(List.of("Luis Pérez"), names(children(a, ListView.class).get(1)));
        assertEquals(9, passenger(2).optInt("vehicle"));
    }

    @Test
    public void vehicleSaveReachesTheBackendAndShowsOnReload() {
        // An hour with no colon is rejected, and the screen finishes once the request-error alert
        // is accepted.
        ArrivalsListActivity mistyped = list("T4");
        HeaderListComponent first = children(mistyped, HeaderListComponent.class).get(0);
        ((EditText) first.findViewById(R.id.vehiclehour)).setText("0930");
        first.findViewById(R.id.savevehicle).performClick();
        answerAlert(mistyped.getString(R.string.errorinrequest));
        assertTrue(mistyped.isFinishing());

        // A new screen, then a valid edit of the first vehicle's observations, hour and type.
        HeaderListComponent header = children(list("T4"), HeaderListComponent.class).get(0);
        ((EditText) header.findViewById(R.id.vehicleobservations)).setText("Conductora: Eva");
        ((EditText) header.findViewById(R.id.vehiclehour)).setText("11:45");
        ((Spinner) header.findViewById(R.id.vehicletype)).setSelection(3);
        header.findViewById(R.id.savevehicle).performClick();
        // The first header is vehicle 2, so the wait polls its stored observations.
        TestSupport.await(() -> backend.findById("vehicles", 2).optString("observations").equals("Conductora: Eva"));
        ArrivalsListActivity a = list("T4");
        // The later hour moves the edited vehicle after the other one.
        assertEquals(List.of("Conductor: Pedro", "Conductora: Eva"), headers(a));
        assertEquals(3, ((Spinner) children(a, HeaderListComponent.class).get(1).findViewById(R.id.vehicletype)).getSelectedItemPosition());
        // Spinner position 3 is stored as vehicleType 4, one more than the index.
        assertEquals("4", backend.findById("vehicles", 2).optString("vehicleType"));
    }

    /**
     * DragEvent has no public constructor and the listener has no public getter, so the action,
     * local state and OnDragListener are reached by reflection and the listener is called
     * directly.
     */
    private static void drag(ListView target, int action, Object passenger) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", passenger);
        Object info = ReflectionHelpers.callInstanceMethod(target, "getListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(info, "mOnDragListener");
        listener.onDrag(target, event);
    }

    @Test
    public void draggingAPassengerOntoAnotherVehicleMovesThemAndSendsTheMove() {
        ArrivalsListActivity a = list("T4");
        List<ListView> lists = children(a, ListView.class);
        Object ana = lists.get(1).getAdapter().getItem(0);
        // Delivers the whole sequence: start on every list, drop on the first, and end on every
        // list.
        for (ListView lv : lists) drag(lv, DragEvent.ACTION_DRAG_STARTED, ana);
        drag(lists.get(0), DragEvent.ACTION_DROP, ana);
        for (ListView lv : lists) drag(lv, DragEvent.ACTION_DRAG_ENDED, ana);
        // The dragged item is passenger 1 from the second list, and dropping it on the first list
        // stores vehicle 2.
        TestSupport.await(() -> passenger(1).optInt("vehicle") == 2);
        idle(500);
        // The moved passenger is appended after the first list's existing passenger and leaves the
        // second list.
        assertEquals(List.of("Marta Ruiz", "Ana García"), names(children(a, ListView.class).get(0)));
        assertEquals(List.of("Luis Pérez"), names(children(a, ListView.class).get(1)));
    }

    @Test
    public void logoAndNameScreensOpenAndToggle() {
        ArrivalsListActivity a = list("T4");
        // The screen's logo button starts LogoActivity, built here from the queued intent, with
        // Almacen's bgColor as background.
        a.findViewById(R.id.displaylogo).performClick();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(Color.parseColor("#FF263238"), ((ColorDrawable) logo.findViewById(R.id.rl).getBackground()).getColor());
        logo.findViewById(R.id.closebutton).performClick();
        assertTrue(logo.isFinishing());

        // A row's own logo button starts LogoNameActivity with that passenger's name; each tap on
        // the logo swaps between a white and a black background.
        children(a, ListView.class).get(0).getChildAt(0).findViewById(R.id.displaylogo).performClick();
        LogoNameActivity name = Robolectric.buildActivity(LogoNameActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView text = name.findViewById(R.id.name);
        assertEquals("Marta Ruiz", text.getText().toString());
        name.findViewById(R.id.logo).performClick();
        assertEquals(Color.WHITE, ((ColorDrawable) name.findViewById(R.id.rl).getBackground()).getColor());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        name.findViewById(R.id.logo).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) name.findViewById(R.id.rl).getBackground()).getColor());
    }

    @Test
    public void myTravelListsOnlyTheUsersOwnTransfers() {
        // Staff has no transfers in event 1, so the screen shows only the nothingtoshow text.
        MyTravelActivity none = openEntry(TestSupport.enterEvent("staff@teva.test", "staff123", 1), R.string.mytravel, MyTravelActivity.class);
        TestSupport.await(() -> {
            ArrayList<View> empty = new ArrayList<>();
            none.getWindow().getDecorView().findViewsWithText(empty, none.getString(R.string.nothingtoshow), View.FIND_VIEWS_WITH_TEXT);
            return !empty.isEmpty();
        });

        // This traveller has two transfers, labelled pending and cancelled in Spanish.
        MyTravelActivity a = openEntry(TestSupport.enterEvent("luis@teva.test", "luis123", 1), R.string.mytravel, MyTravelActivity.class);
        LinearLayout ll = a.findViewById(R.id.ll);
        TestSupport.await(() -> ll.getChildCount() > 0);
        assertEquals(2, ll.getChildCount());
        assertEquals("Vuelo: VY1001", ((TextView) ll.getChildAt(0).findViewById(R.id.flight)).getText().toString());
        assertEquals("Pendiente", ((TextView) ll.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals("Vuelo: VY1002", ((TextView) ll.getChildAt(1).findViewById(R.id.flight)).getText().toString());
        assertEquals("Cancelado", ((TextView) ll.getChildAt(1).findViewById(R.id.status)).getText().toString());
    }

    private static void answerAlert(String message) {
        // Waits for an alert with exactly that message, presses its positive button, and runs
        // pending tasks so the button's action takes effect.
        TestSupport.await(() -> {
            TextView m = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return m != null && m.getText().toString().equals(message);
        });
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle(0);
    }

    @Test
    public void attendeesAreRefusedTheTransferListAndAnExpiredSessionGoesToLogin() {
        // An attendee account asking for the transfer list gets the request-error alert, and the
        // screen finishes.
        enter("ana@teva.test", "ana123");
        ArrivalsListActivity a = Robolectric.buildActivity(ArrivalsListActivity.class, new Intent(almacen, ArrivalsListActivity.class)
                .putExtra("content", "arrivals").putExtra("terminal", "T4")).setup().get();
        answerAlert(a.getString(R.string.errorinrequest));
        assertTrue(a.isFinishing());

        // With a rejected token, MyTravel shows sessionexpired and, after OK, starts MainActivity.
        almacen.setToken("expired");
        MyTravelActivity t = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
        answerAlert(t.getString(R.string.sessionexpired));
        assertEquals("beldedor.solutions.teva.activities.MainActivity",
                shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }
}
