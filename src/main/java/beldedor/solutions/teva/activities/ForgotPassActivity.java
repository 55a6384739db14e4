/*
 * Sends the trimmed e-mail as a multipart form POST to the forgot-password URL and shows the
 * server's reply. A progress dialog covers the request, and each callback path dismisses it on the
 * UI thread before showing an alert. The text shown comes from the "msg" field of the JSON reply,
 * or falls back to an error-code text when the body has no such field or is not JSON.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pide al servidor que restablezca la contraseña del e-mail indicado y muestra su respuesta.
 */
public class ForgotPassActivity extends AppCompatActivity {

    private EditText email;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_layout);
        setTitle(getString(R.string.forgotpass));

        email = (EditText) findViewById(R.id.forgotemail);
        Button send = (Button) findViewById(R.id.sendforgot);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every tap, so the user can try again after
                // reconnecting without leaving the screen.
                if (Utils.isInternetAvailable(ForgotPassActivity.this)) {
                    // trim removes leading and trailing spaces only; an empty field is still sent.
                    SendEmail(email.getText().toString().trim());
                } else {
                    Utils.ShowAlertDialog(getString(R.string.nointernet), ForgotPassActivity.this);
                }
            }
        });
    }

    private void SendEmail(String emailString) {
        Utils.ShowDialog(this);
        // MultipartBody.FORM sends multipart/form-data with a single "email" part.
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", emailString).build();
        Request request = new Request.Builder().url(getString(R.string.forgotpassurl)).post(formBody).build();

        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.DismissDialog();
                        Utils.ShowAlertDialog(getString(R.string.httperror), ForgotPassActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read and parsed on the worker thread, because string() blocks and
                // can run only once per response.
                String body = response.body().string();
                String msg;
                try {
                    msg = new JSONObject(body).getString("msg");
                } catch (JSONException e) {
                    // Example: a reply with status 500 and an HTML body produces the errorcode
                    // string followed by ": 500".
                    msg = getString(R.string.errorcode) + ": " + response.code();
                }
                // msg is assigned in two branches, so it is not effectively final; this copy lets
                // the runnable capture it.
                final String message = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.DismissDialog();
                        // Success and failure use different alert helpers, with the same message
                        // text in both cases.
                        if (response.isSuccessful()) {
                            /*<-- Enviado: al aceptar se vuelve al login -->*/
                            Utils.ShowAlertDialogClose(message, ForgotPassActivity.this, ForgotPassActivity.this);
                        } else {
                            Utils.ShowAlertDialog(message, ForgotPassActivity.this);
                        }
                    }
                });
            }
        });
    }
}
