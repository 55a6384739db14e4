/*
 * Opens an event's home screen. It finds the event whose id arrives in the "idEvento" extra among
 * Almacen's valid events, makes it the current event and paints the action bar, background and
 * user banner with Almacen's colours. When online it requests the event home data. SaveHome stores
 * the user, links and chat flag from the reply in Almacen, then ShowEntries builds one coloured
 * button per module. ShowEntries reads isHabemusChat, so it must run after SaveHome.
 */
package beldedor.solutions.teva.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;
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
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portada del evento (extra "idEvento"): guarda el evento y el usuario en Almacen y muestra una
 * entrada por módulo.
 */
public class EventActivity extends AppCompatActivity {

    /**
     * Application-wide store shared with the other screens; this activity writes the current
     * event, user, links and chat flag into it.
     */
    private Almacen almacen;
    private Evento evento;
    private LinearLayout modulos;
    private TextView username;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_layout);

        almacen = (Almacen) getApplication();
        // 0 is the fallback when the extra is missing; the loop keeps the last event whose id
        // matches.
        int idEvento = getIntent().getIntExtra("idEvento", 0);
        for (Evento e : almacen.getEventosValidos()) {
            if (e.getId() == idEvento) {
                evento = e;
            }
        }
        almacen.setEvento(evento);
        // Colours are taken from the event only when none is stored yet, so colours already placed
        // in Almacen (EventListActivity sets them before starting this screen) take precedence.
        if (almacen.getColor() == null) {
            almacen.setColor(evento.getColor());
            almacen.setBgColor(evento.getBgColor());
        }

        setTitle(evento.getName());
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything it cannot parse.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getColor())));
        findViewById(R.id.fondo).setBackgroundColor(Color.parseColor(almacen.getBgColor()));
        username = (TextView) findViewById(R.id.username);
        username.setBackgroundColor(Color.parseColor(almacen.getColor()));
        modulos = (LinearLayout) findViewById(R.id.modulos);

        // Without a connection no request is made and an alert is shown instead, so the module
        // list stays empty.
        if (Utils.isInternetAvailable(this)) {
            GetEventHome();
        } else {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }
    }

    /*<-- Usuario, enlaces del evento y si hay chat -->*/
    private void GetEventHome() {
        // The progress dialog is dismissed in both callbacks below before any alert is shown.
        Utils.ShowDialog(this);
        // The event id is added as the eid query parameter, so id 7 gives the base URL followed by
        // ?eid=7; the session token travels in the token header.
        String url = HttpUrl.parse(getString(R.string.eventhomeurl)).newBuilder()
                .addQueryParameter("eid", String.valueOf(evento.getId())).build().toString();
        Request request = new Request.Builder().addHeader("token", almacen.getToken()).url(url).build();

        // enqueue runs the call off the main thread and delivers the callbacks on an OkHttp worker
        // thread, which is why every view change is wrapped in runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.DismissDialog();
                        Utils.ShowAlertDialogClose(getString(R.string.httperror), EventActivity.this, EventActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread because string() does blocking I/O
                // and can be consumed only once; the final copy is handed to the UI runnable.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.DismissDialog();
                        // A 401 is checked before isSuccessful, so an expired session leads to the
                        // login alert rather than the generic error.
                        if (response.code() == 401) {
                            Utils.ShowAlertDialogLogin(EventActivity.this, EventActivity.this);
                            return;
                        }
                        // Only a successful response whose JSON parses completely returns early; a
                        // non-2xx code or a JSONException both fall through to the generic error
                        // alert.
                        if (response.isSuccessful()) {
                            try {
                                SaveHome(new JSONObject(body));
                                ShowEntries();
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), EventActivity.this, EventActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Every value is read with a strict getter, so any missing key or wrong type throws
     * JSONException. Values stored before the failing key stay in Almacen; for example, a reply
     * without "twitter" still leaves the new user set.
     */
    private void SaveHome(JSONObject json) throws JSONException {
        JSONObject u = json.getJSONObject("user");
        User user = new User();
        user.setName(u.getString("name"));
        user.setRole(u.getInt("role"));
        user.setQr(u.getString("qr"));
        user.setImageUrl(u.getString("image"));
        almacen.setUser(user);
        almacen.setTwitterUrl(json.getString("twitter"));
        almacen.setYoutubeUrl(json.getString("youtube"));
        almacen.setHabemusChat(json.getBoolean("chat"));
        username.setText(user.getName());
    }

    /*<-- Una entrada por módulo -->*/
    private void ShowEntries() {
        // Clearing first keeps a repeated call from adding a second set of buttons.
        modulos.removeAllViews();
        AddEntry(getString(R.string.entry_agenda), AgendaActivity.class, -1);
        AddEntry(getString(R.string.activities), MainActivitiesActivity.class, -1);
        // The chat entry appears only when the home reply reported that the event has chat.
        if (almacen.isHabemusChat()) {
            AddEntry(getString(R.string.chats), ChatsActivity.class, -1);
        }
        AddEntry(getString(R.string.entry_attendees), AsistentesActivity.class, -1);
        AddEntry(getString(R.string.forum), TopicsActivity.class, -1);
        AddEntry(getString(R.string.locations), LocationsActivity.class, -1);
        AddEntry(getString(R.string.transferpm), TransferActivity.class, -1);
        AddEntry(getString(R.string.mytravel), MyTravelActivity.class, -1);
        // ScanActivity is reached from two buttons, told apart only by the action value 0 or 1;
        // every other entry passes -1 and so gets no extra.
        AddEntry(getString(R.string.entry_scanentry), ScanActivity.class, 0);
        AddEntry(getString(R.string.entry_scanexit), ScanActivity.class, 1);
        AddEntry(getString(R.string.entry_myqr), ScanCardActivity.class, -1);
        AddEntry(getString(R.string.providers), ProvidersActivity.class, -1);
        AddEntry(getString(R.string.mapproviders), MapProvidersActivity.class, -1);
        AddEntry(getString(R.string.twitter), TwitterActivity.class, -1);
        AddEntry(getString(R.string.youtube), YouTubeActivity.class, -1);
    }

    /*<-- action >= 0 se pasa como extra "action" (ScanActivity: 0 entrada, 1 salida) -->*/
    private void AddEntry(String texto, final Class<?> pantalla, final int action) {
        Button button = new Button(this);
        button.setText(texto);
        button.setTextColor(getColor(R.color.white));
        // mutate() gives this button its own copy of the background drawable, so setColor tints
        // only this button and not every view sharing R.drawable.boton. The cast on the next line
        // requires that drawable to be a GradientDrawable.
        button.setBackgroundResource(R.drawable.boton);
        ((GradientDrawable) button.getBackground().mutate()).setColor(Color.parseColor(almacen.getColor()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin value is in pixels, not dp, so the visible gap depends on screen density.
        params.bottomMargin = 12;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pantalla and action are final parameters so the anonymous listener can capture
                // them; each button keeps its own pair.
                Intent intent = new Intent(EventActivity.this, pantalla);
                if (action >= 0) {
                    intent.putExtra("action", action);
                }
                startActivity(intent);
            }
        });
        modulos.addView(button, params);
    }
}
