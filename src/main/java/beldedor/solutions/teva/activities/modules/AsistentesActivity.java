/*
 * Fetches the current event's attendees and shows one AssistantComponent per attendee in the lista
 * container. onCreate stores the Almacen application and the container, then calls getAsistentes
 * only when a connection is available; otherwise it shows a closing alert. getAsistentes sends the
 * session token and event id as headers. A successful body is parsed on the callback thread by
 * getAsistentesFromJson, and the resulting list goes to generateLayout on the UI thread. Network
 * failures and non-success replies end in a dialog, which is the login dialog when the body equals
 * the session-expired string.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.AssistantComponent;
import beldedor.solutions.teva.model.AsistenteModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asistentes del evento actual: un AssistantComponent por asistente, desde el que se abre un chat
 * con él.
 */
public class AsistentesActivity extends AppCompatActivity {

    /**
     * Application-wide store that supplies the token and the current event, and that each
     * AssistantComponent also receives.
     */
    private Almacen almacen;
    /**
     * Container that generateLayout fills; it is assigned in onCreate before any request starts,
     * so the callbacks can use it.
     */
    private LinearLayout lista;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asistentes_layout);
        almacen = (Almacen) getApplication();
        lista = findViewById(R.id.asistentes);

        setTitle(getString(R.string.asistentes));
        // The up arrow leads to onSupportNavigateUp, which closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, no request is sent at all and the dialog is the only thing shown.
        if (Utils.isInternetAvailable(this)) {
            getAsistentes();
        } else {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen directly; the superclass result is still returned to the framework.
        finish();
        return super.onSupportNavigateUp();
    }

    private void getAsistentes() {
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(getString(R.string.getattendeesurl)).build();
        // Callbacks from enqueue run off the UI thread, so every view or dialog change below is
        // wrapped in runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Dev", "onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), AsistentesActivity.this, AsistentesActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, because both branches need the
                // text.
                final String resp = response.body().string();
                if (response.isSuccessful()) {
                    // Parsing happens here on the background thread; only the finished list
                    // crosses over to the UI thread.
                    final ArrayList<AsistenteModel> asistentes = getAsistentesFromJson(resp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generateLayout(asistentes);
                        }
                    });
                } else {
                    Log.i("Dev", "No succesful: " + resp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an exact match with the session-expired text opens the login
                            // dialog; any other body gets the generic error.
                            if (resp.equals(getString(R.string.sessionexpired))) {
                                Utils.ShowAlertDialogLogin(AsistentesActivity.this, AsistentesActivity.this);
                            } else {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), AsistentesActivity.this, AsistentesActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Expects {"data":[{"id","name","image"},...]}. On a JSONException it returns the attendees
     * read so far: if the third entry lacks "image", two are returned, and a missing "data" array
     * gives an empty list.
     */
    private ArrayList<AsistenteModel> getAsistentesFromJson(String resp) {
        ArrayList<AsistenteModel> asistentes = new ArrayList<>();
        try {
            JSONArray jarr = new JSONObject(resp).getJSONArray("data");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobject = jarr.getJSONObject(i);
                AsistenteModel asistente = new AsistenteModel();
                asistente.setId(jobject.getInt("id"));
                asistente.setName(jobject.getString("name"));
                asistente.setImage(jobject.getString("image"));
                asistentes.add(asistente);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return asistentes;
    }

    private void generateLayout(ArrayList<AsistenteModel> asistentes) {
        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        lista.removeAllViews();
        for (AsistenteModel asistente : asistentes) {
            AssistantComponent ac = new AssistantComponent(this, asistente, this, almacen);
            // The label uses the full name, while the placeholder initial below comes from
            // getName.
            ac.setName(asistente.getFullName());
            //Sin imagen, la inicial del nombre
            String imagen = asistente.getImage();
            // An image equal to "null" in any case, or an empty string, gets a placeholder with
            // the first letter of the name; for "Ana" that is "A".
            if (imagen.equalsIgnoreCase("null") || imagen.equalsIgnoreCase("")) {
                ac.setImage(false, asistente.getName().substring(0, 1), null);
            } else {
                ac.setImage(true, null, imagen);
            }
            lista.addView(ac);
        }
    }
}
