/*
 * Runs the login screen: it decides from the application-wide Almacen register data whether the
 * register and invite buttons appear, and it enables login only for a valid email and a non-empty
 * password. A login click goes through DoLogin, which shows a progress dialog and waits for the
 * OneSignal ids. ExecuteLogin then posts the credentials and reads the session tokens, and with
 * the token it fetches the event list. It keeps only the events listed in R.array.events and opens
 * either a list or a single event. The token fields, playerId and the dialog field are written
 * from OkHttp and OneSignal callback threads and read by later steps of the same chain.
 */
package beldedor.solutions.teva.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.InviteMeActivity;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Session values filled by parseJson from the login reply; token is also sent as a header on
     * the events request.
     */
    private String token;
    private String refreshToken;
    private String uid;

    /**
     * OneSignal user id, set inside the idsAvailable callback just before ExecuteLogin reads it
     * for the playerId form part.
     */
    private String playerId;

    /**
     * Event ids from R.array.events, sent to the server as a JSON array and later parsed with
     * Integer.parseInt to filter the server list, so each entry has to be an integer string.
     */
    private String[] eventos;
    /**
     * Every event parsed from the events reply, before filtering by the configured ids.
     */
    private ArrayList<Evento> arrayEventos;
    /**
     * Each flag becomes true in onCreate when at least one Register entry has that flag; an empty
     * register list leaves both false and both buttons hidden.
     */
    private boolean showRegister = false;
    private boolean showInvite = false;

    /**
     * The application object cast to Almacen, used as the store for register data, tokens, the
     * filtered events and the colors of a single event.
     */
    private Almacen almacen;

    //Elementos UI MainActivity
    private TextInputEditText login;
    private TextInputEditText pass;

    private Button entrar;
    private Button register;
    private Button forgotPass;
    private Button inviteMe;

    private RelativeLayout rl, innerRl;
    private ImageView logo;
    private ScrollView scrollView;

    /**
     * One listener and one watcher are shared by both input fields, so editing either field
     * re-checks both.
     */
    private View.OnFocusChangeListener focusChangeListener;
    private TextWatcher textWatcher;

    /**
     * Progress dialog created by ShowDialog; every callback path of the login chain dismisses it
     * before showing an alert or moving on, and only the latest dialog is held here.
     */
    private Dialog dialog;

    // Preferencias
    private SharedPreferences prefs;

    /**
     * Reads the register flags before building the UI, because they decide which buttons are
     * shown, then wires the listeners through setLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Almacen must be the application class declared for this app, or this cast fails.
        almacen = (Almacen) getApplication();
        eventos = getResources().getStringArray(R.array.events);
        for (int i = 0; i < almacen.getRegisterData().size(); i++) {
            if (almacen.getRegisterData().get(i).isRegister()) {
                showRegister = true;
            }
            if (almacen.getRegisterData().get(i).isInvite()) {
                showInvite = true;
            }
        }

        logo = (ImageView) findViewById(R.id.logo);

        rl = (RelativeLayout) findViewById(R.id.rl);

        login = (TextInputEditText) findViewById(R.id.etlogin);
        pass = (TextInputEditText) findViewById(R.id.etpass);

        // Each button and field background is cast to GradientDrawable and recolored in place, so
        // the layout backgrounds have to be shape drawables or the cast throws ClassCastException.
        GradientDrawable sd = (GradientDrawable) login.getBackground();
        sd.setColor(getColor(R.color.white));

        sd = (GradientDrawable) pass.getBackground();
        sd.setColor(getColor(R.color.white));

        scrollView = (ScrollView) findViewById(R.id.sv);
        innerRl = (RelativeLayout) findViewById(R.id.inner_rl);

        entrar = (Button) findViewById(R.id.loginbutton);
        // The login button starts hidden and disabled; only the text watcher makes it visible.
        entrar.setEnabled(false);
        entrar.setVisibility(View.INVISIBLE);

        entrar.setTextColor(getColor(R.color.white));
        sd = (GradientDrawable) entrar.getBackground();
        sd.setColor(getColor(R.color.frontcolor));

        register = (Button) findViewById(R.id.registerbutton);
        // Both branches set the same color; the hidden branch also disables the button so it
        // cannot be triggered.
        if (!showRegister) {

            register.setVisibility(View.GONE);
            register.setEnabled(false);
            sd = (GradientDrawable) register.getBackground();
            sd.setColor(getColor(R.color.frontcolor));
        } else {
            sd = (GradientDrawable) register.getBackground();
            sd.setColor(getColor(R.color.frontcolor));
        }
        forgotPass = (Button) findViewById(R.id.forgotpassbutton);

        inviteMe = (Button) findViewById(R.id.invitame);
        inviteMe.setText(R.string.inviteme);
        inviteMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent i = new Intent(MainActivity.this, InviteMeActivity.class);
              startActivity(i);
            }
        });

        if (!showInvite) {

            inviteMe.setVisibility(View.GONE);
            inviteMe.setEnabled(false);
            sd = (GradientDrawable) inviteMe.getBackground();
            sd.setColor(getColor(R.color.frontcolor));
        } else {
            sd = (GradientDrawable) inviteMe.getBackground();
            sd.setColor(getColor(R.color.frontcolor));
        }

        sd = (GradientDrawable) forgotPass.getBackground();
        sd.setColor(getColor(R.color.frontcolor));
        forgotPass.setTextColor(getColor(R.color.white));

        // While a field has focus its hint is cleared, and the hint is restored when focus leaves.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The 200 ms delay lets the focus change take effect before scrolling; with an
                    // inner layout 1500 px tall in a 900 px scroll view it scrolls to 600, and
                    // when the form fits, Math.max keeps the target at 0.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("Jordan", "onFocusChange");
                            // Scroll to the end of the form
                            int lastScroll =
                                    Math.max(0, innerRl.getHeight() - scrollView.getHeight());
                            scrollView.smoothScrollTo(0, lastScroll);
                        }
                    }, 200);

                    if (view.getId() == R.id.etlogin) {
                        login.setHint(null);
                    }
                    if (view.getId() == R.id.etpass) {
                        pass.setHint(null);
                    }

                } else {
                    if (view.getId() == R.id.etlogin) {
                        login.setHint(getString(R.string.email));
                    }
                    if (view.getId() == R.id.etpass) {
                        pass.setHint(getString(R.string.pass));
                    }
                }
            }
        };
        // Runs after every edit of either field and checks both, so the button shows only when the
        // email matches and the password has at least one character.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ValidateLogin(login.getText().toString()) && pass.getText().length() > 0) {
                    entrar.setEnabled(true);
                    entrar.setVisibility(View.VISIBLE);
                } else {
                    // The isEnabled guard makes repeated invalid edits a no-op once the button is
                    // already hidden.
                    if (entrar.isEnabled()) {
                        entrar.setEnabled(false);
                        entrar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        // Must run after focusChangeListener and textWatcher are assigned, because setLayout
        // registers them on the fields.
        setLayout();

        // Only a warning at start; every later network action checks the connection again.
        if (!Utils.isInternetAvailable(this)) {
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches the click handlers for login, register and forgot password, plus the shared watcher
     * and focus listener on both fields.
     */
    private void setLayout() {
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isInternetAvailable(MainActivity.this)) {

                    DoLogin();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.nointernet),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Counts the register entries that are active: none does nothing, more than one opens a
        // chooser, and exactly one opens RegisterActivity straight away.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<Register> arrayRegister = almacen.getRegisterData();
                ArrayList<Register> aux = getActivos(arrayRegister);
                if (aux.size() == 0) {
                } else {
                    if (aux.size() > 1) {

                        CrearRegisterDialog(aux);
                    } else {

                        if (aux.size() > 0) {
                            if (Utils.isInternetAvailable(MainActivity.this)) {
                                String token = aux.get(0).getToken();
                                // The register URL is the R.string.registerurl prefix followed by
                                // the entry's token, handed to RegisterActivity under the "url"
                                // key.
                                String url =
                                        MainActivity.this.getResources().getString(R.string.registerurl) +
                                                token;
                                Intent intent =
                                        new Intent(MainActivity.this, RegisterActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.nointernet),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ForgotPassActivity.class);
                startActivity(intent);
            }
        });
        login.addTextChangedListener(textWatcher);
        pass.addTextChangedListener(textWatcher);
        login.setOnFocusChangeListener(focusChangeListener);
        pass.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Keeps the entries whose isRegister is true, in their original order, so positions in the
     * chooser match positions in the returned list.
     */
    private ArrayList<Register> getActivos(ArrayList<Register> registers) {

        ArrayList<Register> activos = new ArrayList<>();
        for (int i = 0; i < registers.size(); i++) {

            if (registers.get(i).isRegister()) {
                activos.add(registers.get(i));
            }
        }

        return activos;
    }

    /**
     * Builds the names array in the same order as the list passed in, so the clicked position i
     * maps straight to eventos.get(i) for its token.
     */
    private void CrearRegisterDialog(final ArrayList<Register> eventos) {

        String[] items = new String[eventos.size()];
        for (int i = 0; i < eventos.size(); i++) {
            items[i] = eventos.get(i).getName();
        }

        // This local dialog is separate from the progress-dialog field, so closing one does not
        // touch the other.
        final Dialog dialog =
                new Dialog(MainActivity.this, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close button dismisses it; it also stays open after
        // RegisterActivity is started.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.register_dialog_layout);
        TextView tv = (TextView) dialog.findViewById(R.id.titulo);
        tv.setText(getString(R.string.selecteventregister));
        ListView lv = (ListView) dialog.findViewById(R.id.listview);

        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(MainActivity.this, R.layout.dialog_item_layout, R.id.textView,
                        items);

        lv.setAdapter(itemsAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (Utils.isInternetAvailable(MainActivity.this)) {
                    String token = eventos.get(i).getToken();
                    String url = MainActivity.this.getResources().getString(R.string.registerurl) + token;
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.nointernet),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        Button closeButton = (Button) dialog.findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads both fields at click time, because the request runs later inside asynchronous
     * callbacks.
     */
    private void DoLogin() {
        final String loginString = login.getText().toString();
        final String passString = pass.getText().toString();

        if (Utils.isInternetAvailable(this)) {

            ShowDialog();
            // ExecuteLogin is called from this callback, so the login request is sent only once
            // OneSignal reports the ids and playerId has been set.
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {

                    Log.d("Jordan", "User:" + userId);
                    playerId = userId;
                    ExecuteLogin(loginString, passString);
                    if (registrationId != null) Log.d("Jordan", "registrationId:" + registrationId);
                }
            });


        } else {
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the configured ids into a JSON array of strings; for example {"3","7"} becomes
     * ["3","7"].
     */
    private String toJson(String[] eventos) {

        return new JSONArray(Arrays.asList(eventos)).toString();
    }

    /**
     * Replaces the dialog field with a new progress dialog; the login callbacks dismiss whichever
     * one the field holds.
     */
    private void ShowDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends a multipart form with the username, the SHA-512 hex of the password, the configured
     * event ids and the player id. The same client is then reused for the events request.
     */
    private void ExecuteLogin(final String loginString, final String passString) {

        final OkHttpClient cliente = new OkHttpClient();
        String url = HttpUrl.parse(getString(R.string.loginurl)).newBuilder().build().toString();

        MultipartBody formBody =
                new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("username", loginString)
                        .addFormDataPart("pass", encodeString(passString))
                        .addFormDataPart("events", toJson(eventos))
                        .addFormDataPart("playerId", playerId).build();
        final Request peticion = new Request.Builder().url(url).post(formBody).build();
        // OkHttp runs these callbacks on a background thread, so alerts and toasts are posted
        // through runOnUiThread.
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.httperror),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx login reply logs the body and reports a bad login.
                if (!response.isSuccessful()) {
                    Log.i("Jordan", response.body().string());
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Utils.ShowAlertDialog(getString(R.string.badlogin), MainActivity.this);
                        }
                    });
                } else {
                    String resp = response.body().string();
                    // The login response carries the session tokens, so only its size is logged
                    Log.i("Jordan", "Login response received (" + resp.length() + " chars)");

                    storeCredentials(loginString, passString);

                    parseJson(resp);
                    // A token still null here means parseJson could not read it from the reply,
                    // and this is treated as a bad login.
                    if (token == null) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialog(getString(R.string.badlogin), MainActivity.this);
                            }
                        });
                        return;
                    }

                    String urlEvents =
                            HttpUrl.parse(getString(R.string.eventnumberurl)).newBuilder().build()
                                    .toString();

                    // The events request is a GET that carries the session token in a "token"
                    // header.
                    Request peticion =
                            new Request.Builder().addHeader("token", token).url(urlEvents)
                                    .build();

                    cliente.newCall(peticion).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialog(getString(R.string.httperror),
                                            MainActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response)
                                throws IOException {

                            if (response.isSuccessful()) {
                                String jSON = response.body().string();
                                Log.i("Jordan", jSON);
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                                try {
                                    // Filtering walks the configured ids in their order and adds
                                    // each server event with a matching id. For example,
                                    // configured {"5","2"} and server ids 2, 5 and 9 give [5, 2].
                                    arrayEventos = getEventosFromJson(new JSONObject(jSON));
                                    ArrayList<Evento> eventosAMostrar = new ArrayList<Evento>();
                                    for (int i = 0; i < eventos.length; i++) {
                                        int aux = Integer.parseInt(eventos[i]);
                                        for (int j = 0; j < arrayEventos.size(); j++) {
                                            if (arrayEventos.get(j).getId() == aux) {
                                                eventosAMostrar.add(arrayEventos.get(j));
                                            }
                                        }
                                    }
                                    // Falls back to the application object if the field is unset
                                    // before the filtered list is stored.
                                    if (almacen == null) {
                                        almacen = (Almacen) getApplication();
                                    }
                                    almacen.setEventosValidos(eventosAMostrar);

                                    // More than one event opens EventListActivity and leaves this
                                    // screen open. Exactly one stores its colors, opens
                                    // EventActivity with "idEvento" and finishes this screen. None
                                    // shows the no-events alert.
                                    if (eventosAMostrar.size() > 0) {
                                        if (eventosAMostrar.size() > 1) {

                                            Intent intent =
                                                    new Intent(MainActivity.this, EventListActivity.class);
                                            startActivity(intent);
                                        } else {

                                            Intent intent =
                                                    new Intent(MainActivity.this, EventActivity.class);
                                            int eventoId = eventosAMostrar.get(0).getId();
                                            almacen.setColor(eventosAMostrar.get(0).getColor());
                                            almacen.setBgColor(eventosAMostrar.get(0).getBgColor());
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("idEvento", eventoId);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Utils.ShowAlertDialog(getString(R.string.noevents),
                                                        MainActivity.this);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The body is not read on this path, so the response is closed
                                // here; its status code goes into the alert.
                                response.close();
                                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialog(
                                                getString(R.string.errorcode) + ": " + response.code(),
                                                MainActivity.this);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes to the private "prefs" file under "username" and "pass"; apply saves in the
     * background without blocking.
     */
    private void storeCredentials(String user, String pass) {

        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", user);
        // The SHA-512 that the login sends, never the password itself
        editor.putString("pass", encodeString(pass));
        editor.apply();
    }

    /**
     * Clears both fields on every resume, including a return from another screen; the watcher then
     * hides the login button again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        login.setText("");
        pass.setText("");
    }

    /**
     * Expects an object with a "meta" object holding an integer "count" and a "data" array. If
     * either is missing, the outer catch returns whatever has been parsed so far, which is an
     * empty list.
     */
    private ArrayList<Evento> getEventosFromJson(JSONObject jsonObject) {

        ArrayList<Evento> array = new ArrayList<Evento>();
        try {
            JSONObject meta = jsonObject.getJSONObject("meta");
            meta.getInt("count");
            JSONArray data = jsonObject.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                // An event with a missing or null field is left out, not the ones after it
                try {
                    JSONObject json = data.getJSONObject(i);
                    Evento evento = new Evento();
                    evento.setName(json.getString("name"));
                    evento.setId(json.getInt("id"));
                    evento.setAddress(json.getString("address"));
                    evento.setDescripcion(json.getString("description"));
                    evento.setStartDate(json.getString("start"));
                    evento.setEndDate(json.getString("end"));
                    evento.setStatus(json.getBoolean("status"));
                    evento.setImageRoute(json.getString("image"));
                    evento.setLogo(json.getString("logo"));
                    evento.setColor(json.getString("color"));
                    evento.setBgColor(json.getString("bgColor"));
                    evento.setPrivateGallery(json.getBoolean("privateGallery"));
                    evento.setPrivateWall(json.getBoolean("privateWall"));
                    array.add(evento);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Jordan", "Antes de filtrar, tenemos " + array.size() + " eventos");

        return array;
    }

    /**
     * Reads "uid", "token" and "refresh_token" in that order. A missing key stops the parse there,
     * so fields already read keep their new values and nothing is copied to almacen.
     */
    private void parseJson(String jSON) {
        try {
            JSONObject jsonObject = new JSONObject(jSON);

            uid = jsonObject.getString("uid");
            token = jsonObject.getString("token");
            refreshToken = jsonObject.getString("refresh_token");

            almacen.setUid(uid);
            almacen.setToken(token);
            almacen.setRefreshToken(refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the string's bytes, taken in the platform default charset, with SHA-512 and returns
     * lowercase hex, 128 characters for the 64-byte digest.
     */
    private String encodeString(String entryString) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hash = digest.digest(entryString.getBytes());

        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Masking gives 0 to 255 and adding 0x100 forces three hex digits, so dropping the
            // first keeps two zero-padded ones. For example, byte 10 gives 266, then "10a", then
            // "0a", and byte -1 gives 511, then "1ff", then "ff".
            hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    /**
     * Returns false for null or empty input, otherwise the result of the platform EMAIL_ADDRESS
     * pattern match.
     */
    private boolean ValidateLogin(String login) {

        if (!TextUtils.isEmpty(login) && Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
            return true;
        } else {
            return false;
        }
    }
}
