/*
 * Plays a looping splash video under a logo; tapping either one opens a progress dialog and starts
 * a chain of OkHttp calls. The first request sends the configured event ids and stores the
 * returned register records in the Almacen application object. If no username is saved, the
 * activity moves on to MainActivity. If one is saved, it waits for the OneSignal player id and
 * posts a login, then stores the uid and tokens. It then fetches the events with the token and
 * keeps the active ones in the order of the configured ids, opening EventActivity for one event,
 * EventListActivity for several, or MainActivity for none. The asynchronous callbacks share the
 * dialog, almacen, playerId, token and eventos fields, and network or HTTP errors end in dialogs
 * or toasts instead of navigation.
 */
package beldedor.solutions.teva.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.TextureVideoView;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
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

public class SplashActivity extends AppCompatActivity {

    private TextureVideoView tVideoView;
    private String video_url;
    private Uri videoUri;
    private MediaController mController;
    private MediaPlayer mPlayer;
    private ImageView logo;
    /**
     * Progress dialog built by ShowDialog on each tap; every callback that ends the flow dismisses
     * it, most after a null and isShowing check.
     */
    private Dialog dialog;
    private String lang;
    private Almacen almacen;
    /**
     * Configured event ids from R.array.events, loaded in onCreate and parsed as ints when the
     * fetched events are filtered and ordered.
     */
    private String[] eventos;
    private SharedPreferences prefs;
    /**
     * Set in the OneSignal callback just before DoLogin runs, which sends it as the playerId form
     * field.
     */
    private String playerId;
    private String uid;
    /**
     * Set by parseJson after a login reply; DoLogin reads it to decide whether the login worked
     * and sends it as the header of the events request.
     */
    private String token;
    private String refreshToken;
    /**
     * Every event parsed from the last events reply, before the status and configured-id
     * filtering.
     */
    private ArrayList<Evento> arrayEventos;
    private VideoView videoView;
    private boolean recordado = false;


    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);


        // Builds an android.resource URI from the package name and the raw resource id, so the
        // bundled clip plays without any file path.
        video_url = "android.resource://" + getPackageName() + "/" + R.raw.teva;
        tVideoView = (TextureVideoView) findViewById(R.id.vView);
        tVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        videoUri = Uri.parse(video_url);
        tVideoView.setDataSource(SplashActivity.this, videoUri);
        // Looping keeps the clip running until a tap starts the request chain.
        tVideoView.setLooping(true);
        tVideoView.play();
        // Each tap builds a new dialog, stores it in the dialog field and starts a new request
        // chain.
        tVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                ShowDialog();
                GetEventsTokens();
            }
        });

        // The logo starts the same flow as a tap on the video.
        logo = (ImageView) findViewById(R.id.splashlogo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                ShowDialog();
                GetEventsTokens();
            }
        });

        /*<--Set the language and title -->*/
        lang = getLang();
        // setTitle runs after changeLang, so the welcome string is read only once the language has
        // been applied.
        Utils.changeLang(lang, this);
        setTitle(getString(R.string.welcome));

        /*<--Get the Almacen instance -->*/
        almacen = (Almacen) getApplication();

        /*<--Get the events values from the array -->*/
        eventos = getResources().getStringArray(R.array.events);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A saved "lang" preference wins over the system locale's language, so a device in "en" with
     * "es" saved returns "es". The prefs field is created on first use and then reused.
     */
    private String getLang() {

        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if (prefs == null) {
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        }
        lang = prefs.getString("lang", lang);
        return lang;
    }

    /**
     * Expects a reply shaped like {"meta":{"count":n},"data":[...]}. Each item needs every field
     * read below, and a missing or null one skips only that item. A missing meta, count or data
     * ends parsing with whatever has been collected, which is an empty list when meta or count is
     * the part that is missing.
     */
    private ArrayList<Evento> getEventosFromJson( JSONObject response ) {

        ArrayList<Evento> array = new ArrayList<>();
        Evento evento;

        try {

            // meta is read before data, so a reply without it yields no events even when data is
            // present.
            JSONObject meta = response.getJSONObject("meta");
            int count = meta.getInt("count");

            JSONArray data = response.getJSONArray("data");

            for ( int i = 0; i < data.length(); i++ ) {
                /*<-- An event with a missing or null field is left out, not the ones after it -->*/
                try {
                    JSONObject json = data.getJSONObject(i);

                    evento = new Evento();
                    evento.setName( json.getString("name") );
                    evento.setId( json.getInt( "id" ) );
                    evento.setAddress( json.getString( "address" ) );
                    evento.setDescripcion( json.getString( "description" ) );
                    evento.setStartDate( json.getString( "start" ) );
                    evento.setEndDate( json.getString( "end" ) );
                    evento.setStatus( json.getBoolean( "status" ) );
                    evento.setImageRoute( json.getString( "image" ) );
                    evento.setLogo( json.getString( "logo" ) );
                    evento.setColor( json.getString( "color" ) );
                    evento.setBgColor( json.getString( "bgColor" ) );
                    evento.setPrivateGallery( json.getBoolean( "privateGallery" ) );
                    evento.setPrivateWall( json.getBoolean( "privateWall" ) );

                    array.add( evento );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }

        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        Log.i( "Splash", "Antes de filtrar, tenemos " + array.size() + " eventos" );
        return array;
    }

    /**
     * Must run on the UI thread; both callers are click handlers. The dialog is kept in a field so
     * the network callbacks can dismiss it later.
     */
    private void ShowDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Wraps each configured id in its own object, so ids "12" and "15" become
     * [{"id":"12"},{"id":"15"}], sent as the eventsArray header. The ids stay strings. A failed
     * put only skips that id.
     */
    private void GetEventsTokens() {

        /*<--Values for the header -->*/
        String[] events = getResources().getStringArray( R.array.events );
        JSONArray array = new JSONArray();
        JSONObject object;

        for ( int i = 0; i < events.length; i++ ) {
            object = new JSONObject();
            try {
                object.put( "id", events[i]);
                array.put( object );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }

        /*<--Make the request in a second thread -->*/
        if ( Utils.isInternetAvailable( this ) ) {

            /*<--Create an okHttpClient instance -->*/
            OkHttpClient client = new OkHttpClient();
            // The URL is parsed and rebuilt unchanged; a malformed splashurl string makes parse
            // return null, and newBuilder then throws.
            HttpUrl url = HttpUrl.parse( getString(R.string.splashurl) );
            HttpUrl.Builder urlBuilder = url.newBuilder();
            String urlBuilded = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .addHeader( "eventsArray", array.toString() )
                    .url(urlBuilded).build();

            // OkHttp runs these callbacks on a background thread, which is why the dialogs below
            // go through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure( Call call, final IOException e ) {
                    Log.i("Splash", "onFailure");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SplashActivity.this, SplashActivity.this);
                        }
                    });
                }

                @Override
                public void onResponse( Call call, final Response response ) throws IOException {
                    if ( response.isSuccessful() ) {

                        // string() reads the whole body and closes it, so it can be called only
                        // once per response.
                        final String responseString = response.body().string();
                        Log.i("Splash", responseString);
                        /*<--Save the data in a register array  -->*/
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // A reply that is not JSON, or that has no data array, is only logged,
                            // and the flow still goes on to the saved-user check.
                            SaveToApplication(json);
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }

                        /*<-- Should we do auto-login?-->*/
                        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                        // An empty string from getString means no user has been saved.
                        final String username = prefs.getString("username", "");
                        /*<-- MainActivity keeps the password as its SHA-512, which the login sends -->*/
                        final String pass = prefs.getString("pass", "");

                        /*<-- A user is saved: log in automatically -->*/
                        if (!username.equals("")) {

                            /*<--Obtain the playerId with OneSignal-->*/
                            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {

                                @Override
                                public void idsAvailable( String userId, String registrationId ) {

                                    Log.d("Splash", "User:" + userId);
                                    playerId = userId;

                                    DoLogin( username, pass );

                                    // registrationId can be null here; it is only logged.
                                    if (registrationId != null)
                                        Log.d("Splash", "registrationId:" + registrationId);
                                }
                            });

                        } else { //no saved user
                            // ShowDialog always runs before GetEventsTokens, so dialog is set by
                            // the time this callback fires.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            startActivity( new Intent(SplashActivity.this, MainActivity.class) );
                            finish();
                        }

                        } else {
                            // An unsuccessful reply is closed without being read, which releases
                            // its connection.
                            response.close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialogClose(getString( R.string.errorinrequest ), SplashActivity.this, SplashActivity.this);
                                }
                            });
                        }
                    }
            });
        } else {
            // The network check happens before any request, so being offline only shows the
            // no-internet dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.ShowAlertDialogClose(getString(R.string.nointernet), SplashActivity.this, SplashActivity.this);
                }
            });
        }
    }

    /**
     * A login reply counts as a success only when uid, token and refresh_token are all strings;
     * they are then copied into the fields and into almacen. If any of them is missing, a "msg"
     * string from the same reply is shown in an alert on the UI thread. A reply that is not JSON,
     * or has no msg, is only logged.
     */
    private void parseJson( String responseBody ) {
        try {
            JSONObject response = new JSONObject( responseBody );
            uid = response.getString("uid");
            token = response.getString("token");
            refreshToken = response.getString("refresh_token");

            almacen.setUid(uid);
            almacen.setToken(token);
            // almacen is only updated after all three values have been read, so a partial reply
            // leaves it untouched.
            almacen.setRefreshToken(refreshToken);
        } catch (JSONException e) {

            e.printStackTrace();

            try {
                final String msg = new JSONObject(responseBody).getString("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowAlertDialog(msg);
                    }
                });
            } catch ( JSONException ex ) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on OneSignal's callback. It posts the saved credentials, stores the tokens through
     * parseJson and then requests the events with the new token. Each branch either navigates,
     * shows an error, or only dismisses the dialog.
     */
    private void DoLogin( final String username, final String pass ) {
        /*<--Do login -->*/
        Log.i("Splash", "Autologin. Email: " + username);
        final OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.parse(getString(R.string.loginurl));
        HttpUrl.Builder urlBuilder = url.newBuilder();
        String urlBuilded = urlBuilder.build().toString();

        /*<--Create request body -->*/
        Log.i("Splash", "Player Id: " + playerId);

        // toJson gives a plain array of id strings, such as ["12","15"], which differs from the
        // object array that GetEventsTokens sends as a header.
        String arrayEvents = toJson( getResources().getStringArray( R.array.events ) );

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("pass", pass)
                .addFormDataPart("events", arrayEvents)
                .addFormDataPart("playerId", playerId)
                .build();

        /*<--Create the request -->*/
        Request loginRequest = new Request.Builder()
                .url(urlBuilded)
                .post(formBody)
                .build();

        client.newCall(loginRequest).enqueue(new Callback() {

             @Override
            public void onFailure( Call call, IOException e ) {
                // A network failure dismisses the progress dialog and shows a toast, and the
                // splash stays on screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SplashActivity.this, getString( R.string.httperror ), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse( Call call, final Response response ) throws IOException {
                /*<--Handle the login response -->*/
                if (!response.isSuccessful()) {

                    String myResponse = response.body().string();
                    Log.i("Splash", myResponse);

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (myResponse.contains("no autorizado")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            /*<-- Bad saved user in shared preferences -->*/
                                Toast.makeText(SplashActivity.this, getString(R.string.badsaveduser), Toast.LENGTH_LONG).show();
                            }
                        });
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    } else {
                        /*<--Indicate that the request to the server failed-->*/
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), SplashActivity.this, SplashActivity.this);
                            }
                        });
                    }
                } else {

                    String myResponse = response.body().string();
                    Log.i("Splash", myResponse);

                    // A 2xx reply can still carry "no autorizado" in its body; that case goes to
                    // the same rejected-user path as above.
                    if (!myResponse.contains("no autorizado")) {
                        parseJson(myResponse);
                        // token stays null when parseJson found no token, and the flow stops here
                        // with the dialog dismissed.
                        if (token == null) {
                            /*<-- parseJson has shown the reply's message -->*/
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        // The events request reuses the same client and sends the login token in a
                        // "token" header.
                        HttpUrl url2 = HttpUrl.parse(getString(R.string.eventnumberurl));
                        HttpUrl.Builder urlBuilder2 = url2.newBuilder();
                        String urlBuilded2 = urlBuilder2.build().toString();

                        Request request2 = new Request.Builder()
                                .addHeader("token", token)
                                .url(urlBuilded2)
                                .build();

                        client.newCall(request2).enqueue(new Callback() {

                            @Override
                            public void onFailure( Call call, IOException e ) {

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                final String error = getString(R.string.httperror);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(error, SplashActivity.this, SplashActivity.this);
                                    }
                                });
                            }

                            @Override
                            public void onResponse( Call call, final Response response ) throws IOException {

                                if (response.isSuccessful()) {

                                    String myResponse = response.body().string();
                                    Log.i("Splash", myResponse);

                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    try {
                                        JSONObject object = new JSONObject(myResponse);
                                        arrayEventos = getEventosFromJson(object);
                                        ArrayList<Evento> arrayEventosSorted = new ArrayList<>();
                                        // Keeps only active events whose id is configured, in
                                        // configured order. With configured ids ["15","12"] and a
                                        // server list of 12 (active), 15 (active) and 20, the
                                        // result is [15, 12], and 20 is dropped. Every configured
                                        // id must be a decimal integer for parseInt. A repeated
                                        // configured id or a duplicated server entry is added once
                                        // per match.
                                        for (int i = 0; i < eventos.length; i++) {
                                            int idEvento = Integer.parseInt(eventos[i]);
                                            for (int g = 0; g < arrayEventos.size(); g++) {
                                                if (arrayEventos.get(g).getId() == idEvento) {
                                                    if (arrayEventos.get(g).isStatus()) {
                                                        arrayEventosSorted.add(arrayEventos.get(g));
                                                    }
                                                }
                                            }
                                        }

                                        // almacen is read again from the application when the
                                        // field is null.
                                        if (almacen == null) {
                                            almacen = (Almacen) getApplication();
                                        }

                                        // The filtered list goes into almacen before any
                                        // navigation, even when it is empty.
                                        almacen.setEventosValidos(arrayEventosSorted);

                                        if (arrayEventosSorted.size() > 0) {
                                            // With exactly one event, its colours are stored in
                                            // almacen and its id is passed as the idEvento extra
                                            // to EventActivity.
                                            if (arrayEventosSorted.size() == 1) {

                                                /*<-- Go to EventActivity -->*/
                                                Intent intent = new Intent(SplashActivity.this, EventActivity.class);
                                                int idEvento = arrayEventosSorted.get(0).getId();

                                                /*<-- Save the color and background color in the application-->*/
                                                almacen.setColor( arrayEventosSorted.get( 0 ).getColor() );
                                                almacen.setBgColor( arrayEventosSorted.get( 0 ).getBgColor() );

                                                Bundle bundle = new Bundle();
                                                bundle.putInt("idEvento", idEvento);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                finish();

                                            } else {

                                                /*<-- Go to EventListActivity -->*/
                                                Intent intent = new Intent(SplashActivity.this, EventListActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            // With no valid events, the toast and the switch to
                                            // MainActivity both run on the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(SplashActivity.this, getString(R.string.noevents), Toast.LENGTH_LONG).show();

                                                    /*<-- Go to MainActivity -->*/
                                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        // A non-JSON events reply is only logged; the dialog is
                                        // already dismissed, and no activity is started.
                                        e.printStackTrace();
                                    }
                                } else {

                                    // A non-2xx events reply is closed unread, and an alert shows
                                    // the errorcode string followed by ": " and the HTTP status,
                                    // such as ": 401".
                                    response.close();
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    SplashActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowAlertDialog(getString(R.string.errorcode) + ": " + response.code());
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SplashActivity.this, getString(R.string.badsaveduser), Toast.LENGTH_LONG).show();
                            }
                        });
                        startActivity( new Intent(SplashActivity.this, MainActivity.class) );
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Turns the id strings into a JSON array, so {"12","15"} becomes ["12","15"].
     */
    private String toJson( String[] arrayIds ) {

        /*<--Create the JSON -->*/
        JSONArray jsArray = new JSONArray(Arrays.asList(arrayIds));
        return jsArray.toString();
    }

    /**
     * Must run on the UI thread; every caller wraps it in runOnUiThread. The OK button only
     * dismisses the alert.
     */
    private void ShowAlertDialog( String msg ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reads the data array of the first reply. Each item needs id, token, picture, register, name
     * and invitation. A missing field stops the loop and keeps the items already read. The list is
     * stored in almacen even when it is empty.
     */
    private void SaveToApplication( JSONObject object ) {

        ArrayList<Register> arrayToSave = new ArrayList<>();

        try {
            JSONArray array = object.getJSONArray("data");

            for ( int i = 0; i < array.length(); i++ ) {

                Register register = new Register();
                JSONObject data = array.getJSONObject(i);

                register.setId( data.getInt( "id" ) );
                register.setToken( data.getString( "token" ) );
                register.setPictureRoute( data.getString( "picture" ) );
                register.setRegister( data.getBoolean( "register" ) );
                register.setName( data.getString( "name" ) );
                register.setInvite( data.getBoolean( "invitation" ) );

                arrayToSave.add( register );
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        almacen.setRegisterData( arrayToSave );
    }
}
