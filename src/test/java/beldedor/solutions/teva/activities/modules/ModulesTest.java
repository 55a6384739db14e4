/*
 * Robolectric tests for the remaining event modules: locations, QR entry and exit scanning, the
 * user's QR card, the forum, providers with their map, and the social links. Each test logs in
 * through enterEvent, opens a screen, and polls with TestSupport.await until the backend answer
 * has been rendered. Small helpers turn lists, layouts, dialogs and scan results into plain
 * strings, so each assertion compares values. Some tests change shared state, namely the Almacen
 * session token and the shadow network info. The locations test puts the network back before
 * reusing the event. Pages shown in WebViews are fetched again over HTTP, because the shadow
 * WebView only records the URL it was given.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.utils.Almacen;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static beldedor.solutions.teva.TestSupport.enterEvent;
import static beldedor.solutions.teva.TestSupport.idle;
import static beldedor.solutions.teva.TestSupport.openEntry;
import static beldedor.solutions.teva.TestSupport.openNext;
import static beldedor.solutions.teva.TestSupport.startNext;
import static beldedor.solutions.teva.TestSupport.tapEntry;
import static beldedor.solutions.teva.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locations, QR scan and card, forum, providers, Twitter and YouTube. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /**
     * The application object, which holds the session token and the provider activity reference
     * that tests set or read.
     */
    private Almacen almacen;

    @Before
    public void setUp() {
        // The returned backend is not kept here; these tests check the screens and fetched pages
        // instead.
        TestSupport.backend();
        almacen = (Almacen) RuntimeEnvironment.getApplication();
        // The device plays the beep
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Fetches a URL synchronously with a new OkHttp client and returns the body as text; the body
     * is assumed present.
     */
    private static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static List<String> items(ListView list) {
        List<String> r = new ArrayList<>();
        // The adapter check sits in the loop condition, so an unset adapter yields an empty list
        // and await can keep polling until the expected items appear.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            r.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return r;
    }

    private static View row(RecyclerView rv, int position) {
        // A freshly filled RecyclerView has no holder for a position until layout runs, hence the
        // wait.
        TestSupport.await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void locationsShowUnderTheirCategoriesInTheDeviceLanguageElseTheDefaultOne() throws Exception {
        // The test locale is English, so the English names are shown, with each location under its
        // category title.
        LocationsActivity en = openEntry(enterEvent("staff@teva.test", "staff123", 1), R.string.locations, LocationsActivity.class);
        assertEquals(List.of("Restaurants", "  Prado Restaurant", "Rooms", "  North Room", "  South Room"), layout(en, 5));
        // Event 2 has its locations in Spanish only
        LocationsActivity es = openEntry(enterEvent("luis@teva.test", "luis123", 2), R.string.locations, LocationsActivity.class);
        assertEquals(List.of("Hoteles", "  Hotel Sur"), layout(es, 2));
        // Read from the whole window because the address sits inside a location row, not directly
        // on the activity.
        assertEquals("Avenida de la Palmera 1, Sevilla", text(es.getWindow().getDecorView(), R.id.location_address));
    }

    @Test
    public void locationsWithoutInternetOrSessionLeaveOnlyTheAlert() {
        EventActivity event = enterEvent("staff@teva.test", "staff123", 1);
        ConnectivityManager cm = (ConnectivityManager) event.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen shows the nointernet alert and, as the assertion
        // shows, nothing else.
        shadowOf(cm).setActiveNetworkInfo(null);
        openEntry(event, R.string.locations, LocationsActivity.class);
        assertEquals(List.of(event.getString(R.string.nointernet)), showing());
        // Dismissed so the next showing() lists only what the second opening shows; the saved
        // network is then restored.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(cm).setActiveNetworkInfo(network);
        // A token the backend rejects, so the locations request fails with SESSION_EXPIRED.
        almacen.setToken("caducado");
        openEntry(event, R.string.locations, LocationsActivity.class);
        TestSupport.await(() -> showing().contains(Backend.SESSION_EXPIRED));
        // The list must hold just that message; a progress dialog still open would add an empty
        // string.
        assertEquals(List.of(Backend.SESSION_EXPIRED), showing());
    }

    /** The messages of the dialogs showing; a progress dialog has none. */
    private static List<String> showing() {
        List<String> r = new ArrayList<>();
        // Shown dialogs can include ones already dismissed, so only those still showing are kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (d.isShowing()) r.add(m == null ? "" : m.getText().toString());
        }
        return r;
    }

    private static List<String> layout(Activity a, int count) {
        LinearLayout ll = a.findViewById(R.id.ll);
        TestSupport.await(() -> ll.getChildCount() == count);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View v = ll.getChildAt(i);
            // Plain TextViews are category titles; any other child is a location row, indented by
            // two spaces to show the nesting.
            r.add(v instanceof TextView ? ((TextView) v).getText().toString() : "  " + text(v, R.id.location_name));
        }
        return r;
    }

    /** Scans a code and returns the dialog it opens. */
    private static Dialog scan(ScanActivity scanner, String code) {
        // Kept so the wait can tell a newly shown dialog from the previous scan's result.
        Dialog before = ShadowDialog.getLatestDialog();
        // Calls the scanner callback directly with a QR Result, without going through the camera.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The result's text, background colour and picture; its button goes back to scanning. */
    private static String result(Dialog d) {
        // Role and in/out labels joined with a space; trim below drops the spare space when one of
        // them is empty.
        String r = text(d.findViewById(R.id.mainlayout), R.id.rol) + " " + text(d.findViewById(R.id.mainlayout), R.id.inout);
        int color = ((ColorDrawable) d.findViewById(R.id.mainlayout).getBackground()).getColor();
        ImageView image = d.findViewById(R.id.resultimage);
        // 0 when no picture is set, otherwise the drawable's resource id, mapped to "estrella" or
        // "click" in the summary.
        int picture = image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
        // Pressing next before returning sends the scanner back to scanning, so the same activity
        // can take another code.
        d.findViewById(R.id.nextbutton).performClick();
        // Summary reads as the trimmed text, the background colour as lowercase hex, and an
        // optional picture name, matching the strings built in the tests.
        return r.trim() + " " + Integer.toHexString(color) + (picture == R.drawable.estrella ? " estrella" : picture == R.drawable.click ? " click" : "");
    }

    @Test
    public void scanningGrantsEntryAndExitOncePerPerson() throws Exception {
        EventActivity event = enterEvent("staff@teva.test", "staff123", 1);
        ScanActivity entrance = openEntry(event, R.string.entry_scanentry, ScanActivity.class);
        // Colours are taken from resources, so the expected hex strings match whatever the palette
        // holds.
        String yellow = Integer.toHexString(entrance.getColor(R.color.yellow));
        String green = Integer.toHexString(entrance.getColor(R.color.green));
        String red = Integer.toHexString(entrance.getColor(R.color.red));
        // A first entry is yellow with the star picture, a repeated scan of that code is refused
        // in red with no picture, and another person enters in green with the click picture.
        assertEquals("Luis P\u00e9rez ENTRADA " + yellow + " estrella", result(scan(entrance, "TEVA-QR-0003-LUIS")));
        assertEquals("Ya ha entrado " + red, result(scan(entrance, "TEVA-QR-0003-LUIS")));
        assertEquals("Ana Garc\u00eda ENTRADA " + green + " click", result(scan(entrance, "TEVA-QR-0002-ANA")));

        // Exit scanning is a second ScanActivity on the same event; the person who entered can
        // leave once, and a second exit is refused.
        ScanActivity exit = openEntry(event, R.string.entry_scanexit, ScanActivity.class);
        assertEquals("Luis P\u00e9rez SALIDA " + yellow + " estrella", result(scan(exit, "TEVA-QR-0003-LUIS")));
        assertEquals("Ya ha salido " + red, result(scan(exit, "TEVA-QR-0003-LUIS")));
        // Out again, in again
        assertEquals("Luis P\u00e9rez ENTRADA " + yellow + " estrella", result(scan(entrance, "TEVA-QR-0003-LUIS")));
    }

    @Test
    public void anUnknownCodeShowsTheAnswerAndScanningGoesOn() throws Exception {
        // Event 2, where the scanned person has no access.
        ScanActivity entrance = openEntry(enterEvent("staff@teva.test", "staff123", 2), R.string.entry_scanentry, ScanActivity.class);
        // Ana has no access to event 2
        Dialog d = scan(entrance, "TEVA-QR-0002-ANA");
        // An unknown code shows a plain alert with the backend's text instead of the result
        // layout.
        assertEquals("QR not found", text(d.getWindow().getDecorView(), android.R.id.message));
        d.dismiss();
        // Dismissing the alert leaves the scanner open, and a valid code scanned next is still
        // granted.
        assertFalse(entrance.isFinishing());
        assertTrue(result(scan(entrance, "TEVA-QR-0003-LUIS")).startsWith("Luis P\u00e9rez ENTRADA"));
    }

    /**
     * Native graphics mode gives the bitmap real pixels, which the decode at the end needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQrCardShowsTheUsersCode() throws Exception {
        // The system creates the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
        ScanCardActivity card = openEntry(enterEvent("ana@teva.test", "ana123", 1), R.string.entry_myqr, ScanCardActivity.class);
        ImageView qr = card.findViewById(R.id.qrimageview);
        // Picasso's dispatcher batches its work on the clock
        TestSupport.await(() -> {
            // Each poll moves the clock on by 100 ms, so the batched image load can finish and set
            // a bitmap.
            idle(100);
            return qr.getDrawable() instanceof BitmapDrawable;
        });
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies the ARGB pixels into an int array that ZXing's RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only the code; decoding the user's own
        // code proves the card encodes it.
        assertEquals("TEVA-QR-0002-ANA", new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    @Test
    public void theForumListsTopicsQuestionsInOrderTakesANewOneAndOpensAnswers() throws Exception {
        TopicsActivity topics = openEntry(enterEvent("staff@teva.test", "staff123", 1), R.string.forum, TopicsActivity.class);
        ListView list = topics.findViewById(R.id.list);
        // Comparing the whole list checks both the order and the count of topics once they arrive.
        TestSupport.await(() -> items(list).equals(List.of("Log\u00edstica", "Ponencias")));
        // A null view is enough to fire the list's item listener for position 0.
        list.performItemClick(null, 0, 0);
        QuestionsActivity questions = openNext(topics, QuestionsActivity.class);
        RecyclerView rv = questions.findViewById(R.id.rview);
        TestSupport.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("\u00bfHay parking para asistentes?", text(row(rv, 0), R.id.question));
        assertEquals("\u00bfA qu\u00e9 hora abre el registro?", text(row(rv, 1), R.id.question));
        // Question dates are shown as day/month/year, three spaces, then 24-hour time.
        assertEquals("09/05/2030   18:05", text(row(rv, 0), R.id.date));

        // The floating button opens a dialog for a new question; OK sends it, and it comes back as
        // a third row under the staff account's name.
        questions.findViewById(R.id.fab).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.question)).setText("\u00bfHay wifi?");
        ask.findViewById(R.id.okbutton).performClick();
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("\u00bfHay wifi?", text(row(rv, 2), R.id.question));
        assertEquals("Equipo Teva", text(row(rv, 2), R.id.user));

        // A question's button opens its answers, with the topic as title and the question repeated
        // above the list.
        row(rv, 0).findViewById(R.id.button).performClick();
        AnswersActivity answers = openNext(questions, AnswersActivity.class);
        assertEquals("Log\u00edstica", answers.getSupportActionBar().getTitle());
        assertEquals("\u00bfHay parking para asistentes?", text(answers.getWindow().getDecorView(), R.id.question));
        RecyclerView arv = answers.findViewById(R.id.rview);
        TestSupport.await(() -> arv.getAdapter() != null && arv.getAdapter().getItemCount() == 2);
        assertEquals("Equipo Teva", text(row(arv, 0), R.id.name));
        // A staff answer is marked
        assertEquals(answers.getColor(R.color.moderatorcolor), ((ColorDrawable) row(arv, 0).getBackground()).getColor());
        assertEquals("Yo aparqu\u00e9 ayer sin problema.", text(row(arv, 1), R.id.answertext));
        // Answers not from staff have no background at all.
        assertNull(row(arv, 1).getBackground());
        View marked = row(arv, 0);
        // Rebinding the marked row to a non-staff answer clears its background, so a recycled row
        // does not keep the moderator colour.
        arv.getAdapter().bindViewHolder(arv.getChildViewHolder(marked), 1);
        assertNull(marked.getBackground());
    }

    @Test
    public void anExpiredSessionSendsTheForumBackToLogin() throws Exception {
        EventActivity event = enterEvent("staff@teva.test", "staff123", 1);
        // With a rejected token, opening the forum ends in a dialog showing the backend's
        // session-expired message.
        almacen.setToken("caducado");
        openEntry(event, R.string.forum, TopicsActivity.class);
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Backend.SESSION_EXPIRED, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void providersListAndOpenTheirDetails() throws Exception {
        EventActivity event = enterEvent("staff@teva.test", "staff123", 1);
        tapEntry(event, event.getString(R.string.providers));
        // Started through a controller, so the test can pause it later.
        ActivityController<ProvidersActivity> controller = startNext(event, ProvidersActivity.class);
        ProvidersActivity providers = controller.get();
        // While resumed, the activity is registered in Almacen; pausing it clears that reference,
        // as checked at the end.
        assertSame(providers, almacen.getpActivity());
        ListView list = providers.findViewById(R.id.list);
        TestSupport.await(() -> items(list).equals(List.of("Catering Sol", "Audio Visual Norte")));
        // Position 1 opens the second provider, whose name becomes the details title.
        list.performItemClick(null, 1, 1);
        ProviderDetailsActivity details = openNext(providers, ProviderDetailsActivity.class);
        assertEquals("Audio Visual Norte", details.getSupportActionBar().getTitle());
        // The details page is fetched by its recorded URL and must contain the provider's
        // description and stand.
        String page = get(shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page, page.contains("Sonido, pantallas y grabaci\u00f3n") && page.contains("Stand B4"));
        controller.pause();
        assertNull(almacen.getpActivity());
    }

    @Test
    public void aPickOnTheMapOpensThatProvider() throws Exception {
        EventActivity event = enterEvent("staff@teva.test", "staff123", 1);
        tapEntry(event, event.getString(R.string.mapproviders));
        // Also run through a controller, so the map can be paused and resumed at the end.
        ActivityController<MapProvidersActivity> controller = startNext(event, MapProvidersActivity.class);
        MapProvidersActivity map = controller.get();
        WebView webView = map.findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        String page = get(url);
        // One listed provider does not appear on the map page at all.
        assertFalse(page.contains("Viajes Giralda"));
        // Cuts out the first link starting with "#2-": indexOf finds href=", adding 6 skips those
        // six characters, and the substring runs to the next quote, giving the id, "-x-", and the
        // name with underscores for spaces.
        String link = page.substring(page.indexOf("href=\"#2-") + 6, page.indexOf('"', page.indexOf("href=\"#2-") + 6));
        assertEquals("#2-x-Audio_Visual_Norte", link);
        // Other anchors are no pick
        for (String anchor : new String[]{"#mapa", "#sala-norte"}) {
            // Anchors without the id prefix are loaded and reported as resources, yet must not
            // start any activity.
            webView.loadUrl(url + anchor);
            shadowOf(webView).getWebViewClient().onLoadResource(webView, url + anchor);
        }
        assertNull(shadowOf(map).getNextStartedActivity());
        // The page goes to the picked link and loads two resources
        webView.loadUrl(url + link);
        // After the two resource loads of the picked link exactly one start is queued, as the null
        // check below confirms.
        for (int i = 0; i < 2; i++) shadowOf(webView).getWebViewClient().onLoadResource(webView, url + link);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(ProviderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));
        assertEquals("Audio Visual Norte", next.getStringExtra("provider"));
        assertNull(shadowOf(map).getNextStartedActivity());
        // Back on the map, the same pick opens the provider again
        controller.pause().resume();
        shadowOf(webView).getWebViewClient().onLoadResource(webView, url + link);
        assertEquals(2, shadowOf(map).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void twitterAndYouTubeLoadTheEventsLinks() throws Exception {
        EventActivity event = enterEvent("luis@teva.test", "luis123", 2);
        TwitterActivity twitter = openEntry(event, R.string.twitter, TwitterActivity.class);
        // Event 2's Twitter and YouTube addresses go straight into the WebViews.
        assertEquals("https://twitter.com/tevasur", shadowOf((WebView) twitter.findViewById(R.id.webview)).getLastLoadedUrl());
        YouTubeActivity youtube = openEntry(event, R.string.youtube, YouTubeActivity.class);
        assertEquals("https://www.youtube.com/@tevasur", shadowOf((WebView) youtube.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
