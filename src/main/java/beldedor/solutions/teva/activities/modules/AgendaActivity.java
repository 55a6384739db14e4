/*
 * Shows the current event's sessions. getAgenda sends the token and event id as headers, and
 * getAgendaFromJSON turns the reply's "data" array into Agenda objects. The list view then gets a
 * new AgendaAdapter over those sessions together with Almacen. The title and action-bar colour are
 * set in onCreate, before the request, so they are visible while it runs.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.AgendaAdapter;
import beldedor.solutions.teva.model.Agenda;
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
 * La agenda del evento: pide sus sesiones y las muestra con AgendaAdapter (valorar una sesión,
 * preguntar al ponente).
 */
public class AgendaActivity extends AppCompatActivity {

    /**
     * Application store that supplies the token and current event; it is also handed to the
     * adapter.
     */
    private Almacen almacen;
    private ListView lista;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_layout);
        almacen = (Almacen) getApplication();
        lista = (ListView) findViewById(R.id.list);
        getSupportActionBar().setTitle(getString(R.string.agendatitle));
        // Uses the current event's colour, so an event must already be stored in Almacen.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getEvento().getColor())));
        getAgenda();
    }

    /**
     * token y eid van como cabeceras. Los callbacks corren en un hilo de OkHttp, así que los
     * cambios de vista pasan por runOnUiThread.
     */
    private void getAgenda() {
        OkHttpClient client = new OkHttpClient();
        // The HttpUrl round trip adds nothing to the URL; identifiers travel in headers.
        String url = HttpUrl.parse(getString(R.string.getagendaurl)).newBuilder().build().toString();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Dev", "onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures such as a missing connection or a timeout end here;
                        // the alert helper gets the activity both as context and as activity.
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), AgendaActivity.this, AgendaActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // readOrAlert supplies the body; null means stop, with no adapter set.
                final String resp = ModuleScreen.readOrAlert(AgendaActivity.this, response);
                if (resp == null) {
                    return;
                }
                Log.i("Dev", resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getAgendaFromJSON runs inside this runnable, so parsing happens on the
                        // UI thread.
                        lista.setAdapter(new AgendaAdapter(AgendaActivity.this, getAgendaFromJSON(resp), almacen));
                    }
                });
            }
        });
    }

    /**
     * Lee el array "data". Si falla, devuelve las sesiones leídas hasta ese punto.
     */
    private Agenda[] getAgendaFromJSON(String resp) {
        ArrayList<Agenda> sesiones = new ArrayList<>();
        try {
            // A reply without "data" throws at once and yields an empty array.
            JSONArray array = new JSONObject(resp).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Agenda sesion = new Agenda();
                // The loop aborts at the first missing or mistyped key. Example: if the fourth
                // session has no "speakersCompany", only sessions one to three are returned. id
                // must be an int, while rating is kept as a string.
                sesion.setId(o.getInt("id"));
                sesion.setStartDate(o.getString("startDate"));
                sesion.setEndDate(o.getString("endDate"));
                sesion.setTitle(o.getString("title"));
                sesion.setDescription(o.getString("description"));
                sesion.setRating(o.getString("rating"));
                sesion.setSpeakersName(o.getString("speakersName"));
                sesion.setSpeakersImage(o.getString("speakersImage"));
                sesion.setSpeakersCompany(o.getString("speakersCompany"));
                sesiones.add(sesion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passing a zero-length array lets toArray allocate an array of the exact size.
        return sesiones.toArray(new Agenda[0]);
    }
}
