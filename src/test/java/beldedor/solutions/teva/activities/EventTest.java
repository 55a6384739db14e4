/*
 * Robolectric tests that log in through the splash and login screens, then drive the event list
 * and the event screen, checking what the Almacen application object holds and which screen each
 * module entry starts. The login helpers of StartTest return the intent that
 * TestSupport.startEvent or Robolectric turns into an EventActivity. The application object is
 * shared state that the screens write and the assertions read: event, user, social URLs, colours
 * and chat flag. One test also fetches the user's QR image over HTTP and decodes it with ZXing to
 * compare its text.
 */
package beldedor.solutions.teva.activities;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.activities.modules.AgendaActivity;
import beldedor.solutions.teva.activities.modules.AsistentesActivity;
import beldedor.solutions.teva.activities.modules.ChatsActivity;
import beldedor.solutions.teva.activities.modules.LocationsActivity;
import beldedor.solutions.teva.activities.modules.MainActivitiesActivity;
import beldedor.solutions.teva.activities.modules.MapProvidersActivity;
import beldedor.solutions.teva.activities.modules.MyTravelActivity;
import beldedor.solutions.teva.activities.modules.ProvidersActivity;
import beldedor.solutions.teva.activities.modules.ScanActivity;
import beldedor.solutions.teva.activities.modules.ScanCardActivity;
import beldedor.solutions.teva.activities.modules.TopicsActivity;
import beldedor.solutions.teva.activities.modules.TransferActivity;
import beldedor.solutions.teva.activities.modules.TwitterActivity;
import beldedor.solutions.teva.activities.modules.YouTubeActivity;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The event list and the event screen, entered from the login as the app does. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * The same application instance the activities write to, so assertions read exactly what the
     * screens stored.
     */
    private Almacen almacen;

    @Before
    public void setUp() {
        // Runs before each test so the backend is in place before any screen is built or any
        // request is made.
        TestSupport.backend();
        almacen = (Almacen) RuntimeEnvironment.getApplication();
    }

    /** Taps every entry: the screen each opens, with its "action" extra when it has one. */
    private static List<String> entries(EventActivity event) {
        // Each child of the modulos layout is one entry; every click is expected to start an
        // activity, since the started intent is used without a null check.
        LinearLayout modulos = event.findViewById(R.id.modulos);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < modulos.getChildCount(); i++) {
            modulos.getChildAt(i).performClick();
            // getNextStartedActivity also takes the intent off the queue, so each iteration reads
            // the intent started by its own click.
            Intent next = shadowOf(event).getNextStartedActivity();
            // The regex keeps only the simple class name, and an int "action" extra is appended
            // when present, so the two scan entries read "ScanActivity0" and "ScanActivity1".
            opened.add(next.getComponent().getClassName().replaceAll(".*\\.", "")
                    + (next.hasExtra("action") ? next.getIntExtra("action", -1) : ""));
        }
        return opened;
    }

    private static String name(Class<?> c) {
        return c.getSimpleName();
    }

    @Test
    public void eventStoresTheEventAndUserAndEachEntryOpensItsScreen() throws Exception {
        // This login opens event 1 directly, so its intent goes straight to the event screen.
        EventActivity event = TestSupport.startEvent(StartTest.login(StartTest.main(), "ana@teva.test", "ana123"));
        assertEquals(1, almacen.getEvento().getId());
        User user = almacen.getLoggedUser();
        assertEquals("Ana Garc\u00eda", user.getName());
        assertEquals(0, user.getRole());
        assertEquals("https://twitter.com/congresoteva", almacen.getTwitterUrl());
        assertEquals("https://www.youtube.com/@congresoteva", almacen.getYoutubeUrl());
        assertEquals(true, almacen.isHabemusChat());
        // The expected list follows the order of the modulos children; with chat enabled the chat
        // entry comes third.
        assertEquals(Arrays.asList(name(AgendaActivity.class), name(MainActivitiesActivity.class),
                name(ChatsActivity.class), name(AsistentesActivity.class), name(TopicsActivity.class),
                name(LocationsActivity.class), name(TransferActivity.class), name(MyTravelActivity.class),
                name(ScanActivity.class) + 0, name(ScanActivity.class) + 1, name(ScanCardActivity.class),
                name(ProvidersActivity.class), name(MapProvidersActivity.class), name(TwitterActivity.class),
                name(YouTubeActivity.class)), entries(event));

        // the user's qr address serves a QR code of the user's QR token
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(user.getQr()).build()).execute()) {
            BufferedImage img = ImageIO.read(r.body().byteStream());
            // getRGB returns one packed ARGB int per pixel with a row stride equal to the width,
            // the layout RGBLuminanceSource expects.
            int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            // PURE_BARCODE tells the reader the image holds only the code with nothing around it.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(img.getWidth(), img.getHeight(), px))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            assertEquals("TEVA-QR-0002-ANA", text);
        }
    }

    @Test
    public void eventListOpensThePickedEventWithItsColours() {
        // The staff login has more than one event, so login returns the event list instead of the
        // event screen.
        Intent list = StartTest.login(StartTest.main(), "staff@teva.test", "staff123");
        assertEquals(EventListActivity.class.getName(), list.getComponent().getClassName());
        EventListActivity events = Robolectric.buildActivity(EventListActivity.class, list).setup().get();
        ListView lv = events.findViewById(R.id.eventlist);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 is the second event; its colours are already in Almacen here, before the
        // event screen is built.
        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(events).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("idEvento", 0));
        assertEquals("#2E7D32", almacen.getColor());
        assertEquals("#E8F5E9", almacen.getBgColor());

        EventActivity event = TestSupport.startEvent(next);
        assertEquals(2, almacen.getEvento().getId());
        // The role depends on the login: 0 for the attendee in the first test, 1 for staff here.
        assertEquals(1, almacen.getLoggedUser().getRole());
        // event 2 has no chat: no chat entry
        assertFalse(almacen.isHabemusChat());
        assertFalse(entries(event).contains(name(ChatsActivity.class)));
    }

    @Test
    public void anExpiredSessionSendsTheUserBackToTheLogin() {
        Intent intent = StartTest.login(StartTest.main(), "ana@teva.test", "ana123");
        // The token is replaced after login but before the event screen is built, so the screen's
        // first request carries a token the backend rejects.
        almacen.setToken("expired");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        // The dialog follows an asynchronous request, hence the wait before reading its text.
        TestSupport.await(() -> StartTest.dialogText() != null);
        assertEquals(almacen.getString(R.string.sessionexpired), StartTest.dialogText());
        // Confirming the dialog is what starts MainActivity, which the next line reads.
        StartTest.clickOk();
        assertEquals(MainActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }
}
