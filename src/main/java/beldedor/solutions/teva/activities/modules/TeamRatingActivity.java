/*
 * Shows the team-rating entries of one category through TeamRatingAdapter. onCreate requests the
 * agenda-activities URL with the token, event id and the "cid" extra as headers.
 * ModuleScreen.readOrAlert handles non-success replies. On success the raw body goes to
 * generateLayout on the UI thread, which sets the bar title, filters the entries by team unless
 * the user has role 1, and sets the adapter.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.TeamRatingAdapter;
import beldedor.solutions.teva.model.TeamRatingModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Valoración de equipos de una categoría (extra "cid"): las actividades de los equipos (la misma
 * llamada que la agenda de actividades) con TeamRatingAdapter. El staff (role 1) ve las de todos
 * los equipos; los demás, solo las de su equipo.
 */
public class TeamRatingActivity extends AppCompatActivity {

    /**
     * Application-wide store for the token, the event and the logged-in user.
     */
    private Almacen almacen;
    /**
     * Vertical list that receives the adapter in generateLayout.
     */
    private RecyclerView rView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rview_layout);
        almacen = (Almacen) getApplication();
        rView = (RecyclerView) findViewById(R.id.rview);
        rView.setLayoutManager(new LinearLayoutManager(this));
        // The bar takes the event's own colour from getEvento().
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getEvento().getColor())));

        OkHttpClient client = new OkHttpClient();
        // The resource URL is rebuilt with no query parameters; all filters travel as headers.
        String url = HttpUrl.parse(getString(R.string.getagendaactivitiesurl)).newBuilder().build().toString();
        // The "cid" extra is read as a String and used as a header value, so it has to be present.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", getIntent().getStringExtra("cid"))
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Tomas", "onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), TeamRatingActivity.this, TeamRatingActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result means readOrAlert has already scheduled the login or error dialog.
                final String resp = ModuleScreen.readOrAlert(TeamRatingActivity.this, response);
                if (resp == null) {
                    return;
                }
                Log.i("Tomas", resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing happens on the UI thread because it also sets the action bar
                        // title.
                        generateLayout(resp);
                    }
                });
            }
        });
    }

    /**
     * Lee "name", "team" (el equipo del usuario) y el array "data"; un error deja las actividades
     * leídas hasta ahí. Cada fila lleva el nombre del equipo delante del título.
     */
    private void generateLayout(String resp) {
        ArrayList<TeamRatingModel> activities = new ArrayList<>();
        // Role 1 keeps every entry; any other role keeps only its own team's entries.
        boolean isPM = almacen.getLoggedUser().getRole() == 1;
        try {
            JSONObject object = new JSONObject(resp);
            getSupportActionBar().setTitle(object.getString("name"));
            String team = object.getString("team");
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // The team match ignores case, so "Azul" matches "azul".
                if (isPM || o.getString("teamName").equalsIgnoreCase(team)) {
                    TeamRatingModel actividad = new TeamRatingModel();
                    actividad.setrId(o.getInt("rid"));
                    actividad.setaId(o.getInt("aid"));
                    // "eid" and "rating" arrive as text and are converted, so "4" becomes 4.
                    actividad.seteId(Integer.parseInt(o.getString("eid")));
                    actividad.setTeam(o.getString("team"));
                    // Each title is prefixed with the team name, as in "Rojo - Carrera".
                    actividad.setTitle(o.getString("teamName") + " - " + o.getString("title"));
                    actividad.setDescription(o.getString("description"));
                    actividad.setRating(Integer.parseInt(o.getString("rating")));
                    activities.add(actividad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is set even after a parse error, showing whatever entries were collected.
        rView.setAdapter(new TeamRatingAdapter(activities, this, almacen, this));
    }
}
