/*
 * Static helpers used across screens: switching the app's language, checking for a network,
 * showing alert dialogs, sending the user to login or splash when the session expires, showing a
 * progress dialog and parsing date strings. The progress dialog is kept in one static field shared
 * by ShowDialog and DismissDialog.
 */
package beldedor.solutions.teva.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.MainActivity;
import beldedor.solutions.teva.activities.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilidades comunes: idioma, conexión, diálogos y fechas.
 */
public class Utils {

    //Diálogo de progreso abierto (solo uno a la vez).
    private static Dialog progressDialog;

    /*<-- Cambia el idioma de la app -->*/
    public static void changeLang(String lang, Context ctx) {
        Locale locale = new Locale(lang);
        // setDefault changes the process-wide default locale. The resource update below makes
        // later getString calls return text in the new language.
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static boolean isInternetAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no active network, so the method returns
        // false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowAlertDialog(String msg, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /*<-- Al pulsar OK se cierra la pantalla -->*/
    public static void ShowAlertDialogClose(String msg, Context ctx, final Activity activity) {
        new AlertDialog.Builder(ctx)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    /*<-- Sesión caducada: vuelta al login -->*/
    public static void ShowAlertDialogLogin(Context ctx, Activity activity) {
        ShowAlertDialogGoTo(ctx, activity, MainActivity.class);
    }

    /*<-- Sesión caducada: vuelta al splash -->*/
    public static void ShowAlertDialogSplash(Context ctx, Activity activity) {
        ShowAlertDialogGoTo(ctx, activity, SplashActivity.class);
    }

    /**
     * This is the shared body of ShowAlertDialogLogin and ShowAlertDialogSplash. It shows a
     * non-cancelable session-expired message, and tapping OK opens destino and finishes the
     * current screen.
     */
    private static void ShowAlertDialogGoTo(final Context ctx, final Activity activity, final Class<?> destino) {
        new AlertDialog.Builder(ctx)
                .setMessage(ctx.getString(R.string.sessionexpired))
                .setCancelable(false)
                .setPositiveButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, destino);
                        // If destino is already in the task, CLEAR_TOP finishes the screens above
                        // it, so going back does not return to them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    public static void ShowDialog(Context ctx) {
        // An earlier dialog is closed first so that at most one stays open. Otherwise its
        // reference would be overwritten and it could no longer be dismissed.
        DismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(R.layout.progressdialog);
        progressDialog = builder.create();
        progressDialog.show();
    }

    public static void DismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even if nothing was showing, so calling DismissDialog again does
        // nothing.
        progressDialog = null;
    }

    /*<-- dd/MM/yyyy HH:mm:ss -->*/
    public static Date getDateFromStringWithHourAndBarAndSeconds(String fecha) {
        // Seconds are required here, so text that lacks them fails to parse and the result is
        // null.
        return parse(fecha, "dd/MM/yyyy HH:mm:ss");
    }

    /*<-- dd/MM/yyyy HH:mm -->*/
    public static Date getDateFromStringWithHourAndBar(String fecha) {
        return parse(fecha, "dd/MM/yyyy HH:mm");
    }

    /*<-- dd/MM/yyyy HH:mm -->*/
    public static Date getDateFromStringHourBarNoSeconds(String fecha) {
        return parse(fecha, "dd/MM/yyyy HH:mm");
    }

    private static Date parse(String fecha, String formato) {
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps parsing independent of changeLang. Day comes first, so 05/03 is the
            // fifth of March. Trailing text is ignored, so with HH:mm the input 18:30:45 parses as
            // 18:30. A mismatch prints the exception and returns null.
            return new SimpleDateFormat(formato, Locale.US).parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
