package beldedor.solutions.teva;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;
import beldedor.solutions.teva.utils.Almacen;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.fail;

/** What the tests share: the backend stand-in, a login as the app makes it, and waiting for OkHttp. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The backend stand-in, running, its data back at the seed. */
    public static Backend backend() {
        return Backend.start();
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
}
