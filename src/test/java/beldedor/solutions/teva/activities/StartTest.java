/*
 * Robolectric tests of how the app starts: splash, login form, registration and invitation pages,
 * and forgotten password, all against the backend returned by TestSupport. The static helpers
 * chain these screens and are reused by EventTest: splashTap gives the intent the splash starts,
 * main builds MainActivity from it, login fills and submits the form, and dialogText and clickOk
 * read and confirm the latest dialog. Between steps, tests edit backend.db and the "prefs" shared
 * preferences to reach other branches. Some tests post forms directly with OkHttp to check what
 * the served pages accept and store.
 */
package beldedor.solutions.teva.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.activities.modules.InviteMeActivity;
import beldedor.solutions.teva.utils.Almacen;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, login, register, invitation, forgotten password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Handle on the backend's data; tests change its db JSON to alter what the app receives on its
     * next request.
     */
    private Backend backend;
    /**
     * The application context, which is also the Almacen instance the screens write to.
     */
    private Context ctx;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        ctx = RuntimeEnvironment.getApplication();
        // The splash video, as the media player of a device would find it
        Uri video = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.teva);
        // Registers the splash video resource with ShadowMediaPlayer, with a 2000 ms duration and
        // no preparation delay, so the splash's player can load it instead of meeting an unknown
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, video), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Taps the splash screen and returns the intent of the screen it opens. */
    static Intent splashTap() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.vView).performClick();
        // The splash starts its next screen asynchronously; peek waits without taking the intent,
        // and getNextStartedActivity then takes it.
        TestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    static MainActivity main() {
        Intent next = splashTap();
        // Fails whenever the splash opens another screen, such as the event after a saved login,
        // so callers need no valid saved credentials.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Fills the login form, taps the button, returns the screen opened (or null while a dialog shows). */
    static Intent login(MainActivity main, String email, String pass) {
        ((EditText) main.findViewById(R.id.etlogin)).setText(email);
        ((EditText) main.findViewById(R.id.etpass)).setText(pass);
        // The tap sends the login; the email and password fields must be set first because the
        // button reads them.
        main.findViewById(R.id.loginbutton).performClick();
        // Waits for either outcome; when only a dialog shows, getNextStartedActivity returns null,
        // which the bad login test checks.
        TestSupport.await(() -> shadowOf(main).peekNextStartedActivity() != null || dialogText() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog with a message view counts, so dismissed dialogs give null and
        // await loops keep waiting.
        TextView tv = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        // An empty message also gives null, so a dialog whose text is not yet set does not end a
        // wait.
        return tv == null || tv.getText().length() == 0 ? null : tv.getText().toString();
    }

    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posts, such as starting a screen or finishing the activity,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String loadedUrl(Activity a) {
        // The last URL the WebView was asked to load, as recorded by its shadow.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private String post(String url, FormBody form) throws Exception {
        Request request = new Request.Builder().url(url).post(form).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            // Code and body in one string, so callers check success with startsWith("200").
            return r.code() + " " + r.body().string();
        }
    }

    @Test
    public void splashTapWithoutSavedUserOpensLoginWithTheRegisterData() throws Exception {
        MainActivity main = main();
        // One register entry per event of the seed, two here.
        assertEquals(2, ((Almacen) ctx).getRegisterData().size());
        // event 1 allows registration, event 2 invitations
        assertEquals(View.VISIBLE, main.findViewById(R.id.registerbutton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.invitame).getVisibility());

        // Index 1 of the events array is the second event; with its invitation flag off, the next
        // login screen hides the invite button while registration from event 1 keeps the register
        // button.
        backend.db.getJSONArray("events").getJSONObject(1).put("invitation", false);
        main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.registerbutton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.invitame).getVisibility());
    }

    @Test
    public void splashWithSavedCredentialsLogsInByItself() throws Exception {
        // A login saves them, the password only as the hash that the login sends
        login(main(), "ana@teva.test", "ana123");
        // The stored password is the 128-character value the login sends, not the typed password.
        String saved = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("pass", "");
        assertEquals(128, saved.length());
        Almacen almacen = (Almacen) ctx;
        // Clearing uid and colour shows the splash login sets them again rather than leaving them
        // over from the first login.
        almacen.setUid(null);
        almacen.setColor(null);
        Intent next = splashTap();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("idEvento", 0));
        assertEquals("2", almacen.getUid());
        assertEquals("#1565C0", almacen.getColor());
        assertEquals("#E3F2FD", almacen.getBgColor());

        // A wrong saved password sends the splash to the login screen, reported by a toast that
        // arrives asynchronously.
        ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("pass", "wrong").commit();
        assertEquals(MainActivity.class.getName(), splashTap().getComponent().getClassName());
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.badsaveduser), ShadowToast.getTextOfLatestToast());

        // No active event: the login screen, saying so
        ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("pass", saved).commit();
        // Marks event 1 as inactive, with the correct password restored, so the splash opens the
        // login screen with the noevents toast.
        backend.findById("events", 1).put("status", false);
        assertEquals(MainActivity.class.getName(), splashTap().getComponent().getClassName());
        TestSupport.await(() -> ctx.getString(R.string.noevents).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginGoesToTheEventOrTheEventListAndKeepsTheCredentials() throws Exception {
        MainActivity main = main();
        View button = main.findViewById(R.id.loginbutton);
        ((EditText) main.findViewById(R.id.etpass)).setText("ana123");
        ((EditText) main.findViewById(R.id.etlogin)).setText("ana@teva");
        // With "ana@teva" the button stays invisible; the complete address makes it visible.
        assertEquals(View.INVISIBLE, button.getVisibility());
        ((EditText) main.findViewById(R.id.etlogin)).setText("ana@teva.test");
        assertEquals(View.VISIBLE, button.getVisibility());

        Intent next = login(main, "ana@teva.test", "ana123");
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("idEvento", 0));
        // MainActivity keeps the event's background colour, not its colour
        assertEquals("#E3F2FD", ((Almacen) ctx).getBgColor());
        // The login keeps the address under "username" in the prefs file.
        assertEquals("ana@teva.test", ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("username", ""));

        // Clearing prefs drops the saved credentials so main() reaches the login screen instead of
        // the splash logging in by itself.
        ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().commit();
        next = login(main(), "luis@teva.test", "luis123");
        // This attendee has two valid events, so the list opens.
        assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Almacen) ctx).getEventosValidos().size());

        // An event with a null field is left out, not the events after it
        backend.findById("events", 1).put("privateGallery", JSONObject.NULL);
        ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().commit();
        next = login(main(), "luis@teva.test", "luis123");
        assertEquals(2, next.getIntExtra("idEvento", 0));
    }

    @Test
    public void badLoginShowsTheError() {
        MainActivity main = main();
        // login gives null because only the error dialog appeared, and no token is stored after
        // the failed attempt.
        assertNull(login(main, "ana@teva.test", "ana124"));
        assertEquals(ctx.getString(R.string.badlogin), dialogText());
        assertNull(((Almacen) ctx).getToken());
    }

    @Test
    public void registerOpensTheEventsPageWhoseFormMakesAnAccount() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.registerbutton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The page URL is the registerurl string followed by event 1's registration token.
        String url = ctx.getString(R.string.registerurl) + "REG-EV1-7F3A";
        assertEquals(url, next.getStringExtra("url"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(url, loadedUrl(register));
        // Layout check: the toolbar title starts to the right of the back arrow.
        assertTrue(register.findViewById(R.id.toolbar_title).getLeft() > register.findViewById(R.id.flecha).getRight());

        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = page.body().string();
            // The served page must contain the email and pass inputs that the form below posts.
            assertTrue(html.contains("name=\"email\"") && html.contains("name=\"pass\""));
        }
        FormBody form = new FormBody.Builder().add("token", "REG-EV1-7F3A").add("name", "Eva Gil")
                .add("email", "eva@teva.test").add("pass", "eva123").build();
        assertTrue(post(url, form).startsWith("200"));
        // Logs in with the new credentials, which needs the account the post created.
        TestSupport.login("eva@teva.test", "eva123");
    }

    @Test
    public void registerShowsAPickerWhenSeveralEventsAllowIt() throws Exception {
        // With the second event also open to registration, the register button shows a picker
        // dialog instead of starting a screen.
        backend.db.getJSONArray("events").getJSONObject(1).put("register", true);
        MainActivity main = main();
        main.findViewById(R.id.registerbutton).performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Picking position 1 opens the register page with the second event's token.
        list.performItemClick(null, 1, 1);
        assertEquals(ctx.getString(R.string.registerurl) + "REG-EV2-C91D",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void inviteMeOpensTheInvitationPageWhoseFormIsKept() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.invitame).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        InviteMeActivity invite = Robolectric.buildActivity(InviteMeActivity.class, next).setup().get();
        // The invite page is inviteurl plus the second event's token, since that event takes
        // invitations.
        String url = ctx.getString(R.string.inviteurl) + "REG-EV2-C91D";
        assertEquals(url, loadedUrl(invite));

        assertTrue(post(url, new FormBody.Builder().add("token", "REG-EV2-C91D").add("name", "Pepe")
                .add("email", "pepe@empresa.test").build()).startsWith("200"));
        // The posted request is kept in the second event's invitations array.
        JSONObject request = backend.findById("events", 2).getJSONArray("invitations").getJSONObject(0);
        assertEquals("pepe@empresa.test", request.getString("email"));
    }

    @Test
    public void forgotPasswordAnswersForKnownAndUnknownAddresses() {
        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.forgotemail)).setText("nadie@teva.test");
        forgot.findViewById(R.id.sendforgot).performClick();
        TestSupport.await(() -> dialogText() != null);
        // An unknown address gets an error dialog, and the screen stays open after OK.
        assertTrue(dialogText().contains("No hay ninguna cuenta"));
        clickOk();
        assertFalse(forgot.isFinishing());

        ((EditText) forgot.findViewById(R.id.forgotemail)).setText("luis@teva.test");
        forgot.findViewById(R.id.sendforgot).performClick();
        TestSupport.await(() -> dialogText() != null);
        assertTrue(dialogText().contains("luis@teva.test"));
        // A known address gives user 3 a resetToken, and confirming the dialog finishes the
        // screen.
        assertNotNull(backend.findById("users", 3).optString("resetToken", null));
        clickOk();
        assertTrue(forgot.isFinishing());
    }
}
