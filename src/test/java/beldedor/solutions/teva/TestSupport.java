package beldedor.solutions.teva;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import beldedor.solutions.teva.activities.EventActivity;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in, a login as the app makes it, waiting for OkHttp,
 * entering an event and opening its modules' screens, and reading views.
 */
public final class TestSupport {

    private static Backend backend;

    private TestSupport() {
    }

    /** The backend stand-in, running, its data back at the seed. */
    public static Backend backend() {
        backend = Backend.start();
        return backend;
    }

    /** Logs in through the app's login url as MainActivity does and keeps the session in Almacen. */
    public static String login(String email, String password) {
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            String hash = String.format("%0128x", new BigInteger(1,
                    MessageDigest.getInstance("SHA-512").digest(password.getBytes())));
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("username", email)
                    .addFormDataPart("pass", hash)
                    .addFormDataPart("events", new JSONArray(Arrays.asList(ctx.getResources().getStringArray(R.array.events))).toString())
                    .addFormDataPart("playerId", "test-player")
                    .build();
            Request request = new Request.Builder().url(ctx.getString(R.string.loginurl)).post(body).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                Almacen almacen = (Almacen) ctx;
                almacen.setUid(json.getString("uid"));
                almacen.setToken(json.getString("token"));
                almacen.setRefreshToken(json.getString("refresh_token"));
                return almacen.getToken();
            }
        } catch (Exception e) {
            throw new AssertionError("login failed for " + email, e);
        }
    }

    /** Runs the main looper, letting OkHttp's threads answer, until cond holds; fails after 10 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on by ms, firing what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Logs in, keeps the backend's events (valid events and register data) in Almacen as the
     *  splash and login do, and opens event eid's screen. */
    public static EventActivity enterEvent(String email, String password, int eid) {
        login(email, password);
        ArrayList<Evento> eventos = new ArrayList<>();
        ArrayList<Register> registers = new ArrayList<>();
        try {
            JSONArray events = backend.db.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                Evento evento = new Evento();
                evento.setId(e.getInt("id"));
                evento.setName(e.getString("name"));
                evento.setColor(e.getString("color"));
                evento.setBgColor(e.getString("bgColor"));
                eventos.add(evento);
                Register register = new Register();
                register.setName(e.getString("name"));
                register.setToken(e.getString("token"));
                registers.add(register);
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        Almacen almacen = (Almacen) RuntimeEnvironment.getApplication();
        almacen.setEventosValidos(eventos);
        almacen.setRegisterData(registers);
        return startEvent(eid);
    }

    /** Opens event eid's screen with what Almacen holds now and waits for its module entries. */
    public static EventActivity startEvent(int eid) {
        return startEvent(new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("idEvento", eid));
    }

    /** Opens the event screen that intent asks for and waits for its module entries. */
    public static EventActivity startEvent(Intent intent) {
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        await(() -> ((LinearLayout) event.findViewById(R.id.modulos)).getChildCount() > 0);
        return event;
    }

    /** Taps the event's module entry with this label. */
    public static void tapEntry(EventActivity event, String label) {
        LinearLayout modulos = event.findViewById(R.id.modulos);
        for (int i = 0; i < modulos.getChildCount(); i++) {
            if (((TextView) modulos.getChildAt(i)).getText().toString().equals(label)) {
                modulos.getChildAt(i).performClick();
            }
        }
    }

    /** Taps the event's module entry with this label and starts the screen it opens, which must be screen. */
    public static <T extends Activity> T openEntry(EventActivity event, String label, Class<T> screen) {
        tapEntry(event, label);
        return openNext(event, screen);
    }

    /** As openEntry with the label's string resource. */
    public static <T extends Activity> T openEntry(EventActivity event, int labelRes, Class<T> screen) {
        return openEntry(event, event.getString(labelRes), screen);
    }

    /** Starts the screen that from asked for last, which must be screen. */
    public static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        return startNext(from, screen).get();
    }

    /** As openNext, keeping the controller to drive the screen's lifecycle on. */
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The text of the TextView id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
}
