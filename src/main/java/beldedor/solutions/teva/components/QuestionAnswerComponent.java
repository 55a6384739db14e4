/*
 * Displays one quiz answer with a switch and pushes each switch change to the server. The
 * constructor fills the three texts and sets the switch to the given state. Only then does it
 * start listening, so building the row sends nothing. sendActive posts the answer id and new state
 * asynchronously. OkHttp calls back on a background thread, so every dialog is shown through
 * runOnUiThread.
 */
package beldedor.solutions.teva.components;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Una respuesta del concurso en las estadísticas: pregunta, respuesta y autor. El interruptor
 * (staff) activa o desactiva la respuesta en el servidor; solo las activas puntúan.
 */
public class QuestionAnswerComponent extends LinearLayout {

    private Context ctx;
    private Almacen almacen;
    private Activity activity;
    /**
     * Answer id sent with every toggle; fixed at construction.
     */
    private int aid;

    public QuestionAnswerComponent(Context context, String question, String answer, String name, Almacen almac, int aid, boolean active, Activity activ) {
        super(context);
        ctx = context;
        almacen = almac;
        activity = activ;
        this.aid = aid;
        LayoutInflater.from(context).inflate(R.layout.question_answer_layout, this, true);
        ((TextView) findViewById(R.id.question)).setText(question);
        ((TextView) findViewById(R.id.answer)).setText(answer);
        ((TextView) findViewById(R.id.name)).setText(name);
        Switch activeSwitch = (Switch) findViewById(R.id.active);
        // Set before the listener is attached, so the initial state never reaches
        // onCheckedChanged.
        activeSwitch.setChecked(active);
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                sendActive(checked);
            }
        });
    }

    /**
     * Envía aid y active como formulario multipart; token y eid van en las cabeceras.
     */
    private void sendActive(boolean active) {
        // A new client per toggle, so each toggle is an independent request and several can be in
        // flight at once.
        OkHttpClient client = new OkHttpClient();
        // The URL is the resource string parsed and rebuilt, with no query parameters added.
        String url = HttpUrl.parse(ctx.getString(R.string.setansweractiveurl)).newBuilder().build().toString();
        // Example: switching answer 42 off sends the form parts aid="42" and active="false".
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("aid", String.valueOf(aid))
                .addFormDataPart("active", String.valueOf(active))
                .build();
        // The token and the event id are taken from almacen at send time, not at construction.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(body)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure without any response shows the generic request-error dialog.
                Log.i("Nolan", "onFailure");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read once, before the status check, so the error branch can
                // search it.
                final String res = response.body().string();
                Log.i("Nolan", res);
                // A successful response does nothing further; the switch already shows the new
                // state.
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A body containing the session-expired text opens the login dialog;
                            // any other error status shows the generic one.
                            if (res.contains(ctx.getString(R.string.sessionexpired))) {
                                Utils.ShowAlertDialogLogin(ctx, activity);
                            } else {
                                Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                            }
                        }
                    });
                }
            }
        });
    }
}
