package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lo que comparten los tópicos, las respuestas y los proveedores: su barra, la carga de una lista
 * y el manejo de una respuesta fallida, que también usan la agenda, el quiz y la valoración de
 * equipos.
 */
final class ModuleScreen {

    /** Barra de las pantallas del área: color del evento, título y flecha de volver (la pantalla
     *  cierra en onSupportNavigateUp), como en ScanCardActivity. */
    static void setupActionBar(AppCompatActivity activity, Almacen almacen, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getColor())));
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /** Si la respuesta falla, muestra el diálogo que toca (sesión caducada o error) y devuelve null. */
    static String readOrAlert(final AppCompatActivity activity, Response response) throws IOException {
        final String resp = response.body().string();
        if (response.isSuccessful()) {
            return resp;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resp.contains(activity.getString(R.string.sessionexpired))) {
                    Utils.ShowAlertDialogLogin(activity, activity);
                } else {
                    Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                }
            }
        });
        return null;
    }

    static void alertFailure(final AppCompatActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.ShowAlertDialogClose(activity.getString(R.string.httperror), activity, activity);
            }
        });
    }

    /**
     * Pide la lista del evento en urlRes y la muestra en lista: de cada elemento guarda su id en
     * ids y el campo field en names, que es lo que se ve. Sin internet, avisa y cierra.
     */
    static void loadList(final AppCompatActivity activity, Almacen almacen, int urlRes, final String field,
                         final List<Integer> ids, final List<String> names, final ListView lista) {
        if (!Utils.isInternetAvailable(activity)) {
            Utils.ShowAlertDialogClose(activity.getString(R.string.nointernet), activity, activity);
            return;
        }
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(activity.getString(urlRes))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                alertFailure(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = readOrAlert(activity, response);
                if (resp == null) {
                    return;
                }
                try {
                    JSONArray data = new JSONObject(resp).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ids.add(data.getJSONObject(i).getInt("id"));
                        names.add(data.getJSONObject(i).getString(field));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lista.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        });
    }
}
