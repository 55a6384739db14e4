package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Response;

/**
 * Lo que comparten los tópicos, las respuestas y los proveedores: su barra y el manejo de una
 * respuesta fallida, como en las demás pantallas de módulos.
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
}
