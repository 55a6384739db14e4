/*
 * Shows the current event's locations grouped under category headers. onCreate puts up a progress
 * dialog and, if the device is online, getLocations sends an authenticated request that OkHttp
 * answers on its own thread. A successful body goes through getLocationsFromJSON, which returns
 * the locations and also fills the categorias field. createLayout then sorts those categories and
 * adds to ll one header per category, each followed by its matching LocationsComponent views. An
 * empty list swaps in an empty-state layout. Failed requests and error responses dismiss the
 * dialog and show a Utils alert, and views are attached through runOnUiThread.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.LocationsComponent;
import beldedor.solutions.teva.model.Location;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsActivity extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Holds the list returned by getLocationsFromJSON for the latest response; createLayout gets
     * it as its argument.
     */
    private ArrayList<Location> locations;
    private Almacen almacen;
    private Dialog dialog;
    /**
     * Category names from the response. getLocationsFromJSON rebuilds this list, and createLayout
     * then sorts and capitalizes it in place, so it must be filled before createLayout runs.
     */
    private ArrayList<String> categorias;
    /**
     * Container that createLayout fills; headers and location views are only ever appended to it,
     * in the order they are posted.
     */
    private LinearLayout ll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_layout);
        // The dialog is shown before anything else. It is dismissed once content is in place, or
        // before an error alert.
        ShowDialog();
        ll = findViewById(R.id.ll);
        // almacen must be set before getLocations, which reads the token and the event id from it
        // for the request headers.
        almacen = (Almacen) getApplication();
        // The request is sent only when a connection is available; offline, the dialog is closed
        // and the no-internet alert is shown instead.
        if(Utils.isInternetAvailable(LocationsActivity.this)){
            getLocations();
        } else {
            dialog.dismiss();
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),LocationsActivity.this,this);
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // almacen.getColor must return a valid color such as "#RRGGBB".
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        final TextView titulo = (TextView)toolbar.findViewById(R.id.toolbar_title);
        ImageView flecha = (ImageView)toolbar.findViewById(R.id.flecha);
        // The custom back arrow in the toolbar ends the activity.
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titulo.setText(getString(R.string.locations));
        setSupportActionBar(toolbar);
        // The title is drawn by the custom titulo TextView, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    /**
     * Builds a modal progress dialog from the progressdialog layout and keeps it in dialog. Every
     * outcome of the request later dismisses it, so it must exist before getLocations runs.
     */
    private void ShowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(LocationsActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void getLocations(){

        OkHttpClient client = new OkHttpClient();

        // The getlocationsurl resource is used with nothing added. HttpUrl.parse returns null for
        // a string that is not a valid http or https URL, so the resource must hold one.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getlocationsurl)).newBuilder();
        String url = urlBuilder.build().toString();

        // The token header identifies the session and the eid header the event, both read from
        // almacen. No method is set, so Request.Builder sends a GET.
        Call call = client.newCall(new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .url(url)
                .build());

        // enqueue returns at once, and OkHttp calls back on its own thread, so every UI change
        // below is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("David","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Utils.ShowAlertDialogClose(getString(R.string.httperror),LocationsActivity.this,LocationsActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("David","onResponse");
                if(response.isSuccessful()){
                    Log.i("David","Succesful");
                    // body().string() reads the whole body and can be called only once per
                    // response.
                    final String resp = response.body().string();
                    Log.i("David","Resp: "+resp);
                    locations = getLocationsFromJSON(resp);
                    // After a JSON error, whatever was parsed before it is laid out behind the
                    // error alert.
                    if(locations.size()>0){
                        // createLayout runs on this callback thread and posts each addView to the
                        // UI thread itself.
                        createLayout(locations);
                    } else{
                        //Lista vacía
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the whole content view discards the toolbar set up in
                                // onCreate, so the toolbar is configured again on the empty-state
                                // layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                final TextView titulo = (TextView)toolbar.findViewById(R.id.toolbar_title);
                                titulo.setText(getString(R.string.locations));
                                ImageView flecha = (ImageView)toolbar.findViewById(R.id.flecha);
                                flecha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                setSupportActionBar(toolbar);
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                                actionBar = getSupportActionBar();
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    final String resp = response.body().string();
                    Log.i("David","No succesful :( "+resp);
                    // Session expiry is recognised only by the error body containing the
                    // sessionexpired text. That case gets the login alert, and any other non-2xx
                    // response gets the generic error alert.
                    if(resp.contains(getString(R.string.sessionexpired))){
                        //Mostrar alertdialog, volver a iniciar sesión
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogLogin(LocationsActivity.this,LocationsActivity.this);
                            }
                        });
                    } else {
                        //Mostrar alertdialog, volver a intentarlo más tarde
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),LocationsActivity.this,LocationsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    private void createLayout(ArrayList<Location> locations){
        //Ordenamos nuestro listado de categorías de localizaciones
        Collections.sort(categorias, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareToIgnoreCase(t1);
            }
        });
        //Ponemos capitalized, pasamos estos item a minúscula y la primera letra a mayúscula
        for(int i=0;i<categorias.size();i++){
            categorias.set(i,getCapitalizedString(categorias.get(i)));
        }
        //Metemos en layout todas nuestras categorías, y todos sus items relacionados
        for(int i = 0 ; i<categorias.size() ; i++){
            final TextView cat = new TextView(LocationsActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The margin, padding and text size are plain numbers: the margin and padding are in
            // pixels, and setTextSize(18) is in sp.
            params.topMargin = 10;
            cat.setPadding(20,5,0,5);
            cat.setBackgroundColor(Color.parseColor(almacen.getColor()));
            cat.setText(categorias.get(i));
            cat.setTextColor(getColor(R.color.white));
            cat.setTextSize(18);
            cat.setTypeface(cat.getTypeface(), Typeface.BOLD);
            // Copied to a final local so that the Runnable below can capture it.
            final LinearLayout.LayoutParams finalParams = params;
            // Each addView is posted on its own. Posted Runnables run in the order they were
            // posted, so a header is attached before its locations.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll.addView(cat,finalParams);
                }
            });
            for(int j = 0 ; j<locations.size();j++){
                if(locations.get(j).getType().equalsIgnoreCase(categorias.get(i))){
                    // The component is built here on the calling thread; only attaching it to ll
                    // is posted.
                    final LocationsComponent c = new LocationsComponent(LocationsActivity.this,locations.get(j),LocationsActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll.addView(c);
                        }
                    });
                }
            }
        }
        // Ends the loading state once every view has been queued for the UI thread.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Lower-cases the whole string, then upper-cases its first character, so "SALA norte" becomes
     * "Sala norte". data must not be empty, because substring(0, 1) throws
     * StringIndexOutOfBoundsException on an empty string.
     */
    private String getCapitalizedString(String data){
        String newString = data.toLowerCase();
        newString = newString.substring(0, 1).toUpperCase() + newString.substring(1);
        return newString;
    }

    /**
     * Expects {"data":[...],"categoryTwo":[...]}, where every entry has a "language". Entries in
     * the device language are used. If there are none, entries in defaultlanguage are used
     * instead. Categories and locations fall back separately, so they can end up in different
     * languages. A missing key or wrong type throws JSONException, which stops parsing, shows the
     * closing error dialog and returns the locations collected so far.
     */
    private ArrayList<Location> getLocationsFromJSON(String resp){

        // The device language comes from the current configuration as a language code, for example
        // "es". It is compared with each entry's "language" using exact, case-sensitive equals.
        Locale locale = this.getResources().getConfiguration().locale;
        Log.i("David","Habemus locale");
        String idioma = locale.getLanguage();
        String defaultIdioma = getString(R.string.defaultlanguage);

        ArrayList<Location> locations = new ArrayList<>();
        // categorias is replaced rather than cleared, so each response starts from an empty
        // category list.
        categorias = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(resp);
            JSONArray array = object.getJSONArray("data");
            JSONArray arrayCategorias = object.getJSONArray("categoryTwo");
            boolean foundCategories = false;

            //Aquí metemos las categorías de las localizaciones
            for(int i = 0;i<arrayCategorias.length();i++){
                JSONObject o = arrayCategorias.getJSONObject(i);
                if(o.getString("language").equals(idioma)){
                    categorias.add(o.getString("cat"));
                    foundCategories = true;
                }
            }

            //Si no ha habido items en nuestro idioma, metemos los items en el idioma por defecto
            if(!foundCategories){
                for(int i = 0;i<arrayCategorias.length();i++){
                    JSONObject o = arrayCategorias.getJSONObject(i);
                    if(o.getString("language").equals(defaultIdioma)){
                        categorias.add(o.getString("cat"));
                    }
                }
            }


            boolean found = false;
            //Metemos los items de nuestras localizaciones, teniendo en cuenta el idioma
            for(int i = 0;i<array.length();i++){
                // A Location is created for every entry but added to the list only when its
                // language matches.
                Location location = new Location();
                JSONObject o = array.getJSONObject(i);
                // Example: with device language "es" and entries whose languages are "en" and
                // "es", only the second entry is added and found becomes true, so the fallback
                // loop below is skipped.
                if(o.getString("language").equals(idioma)){
                    location.setId(o.getInt("id"));
                    location.setAddress(o.getString("address"));
                    location.setDescription(o.getString("description"));
                    location.setEventId(o.getInt("eid"));
                    location.setName(o.getString("name"));
                    location.setType(o.getString("type"));
                    location.setImageUrl(o.getString("image"));
                    locations.add(location);
                    found=true;
                }
            }
            //Si no habemos encontrado nada en nuestro idioma, metemos los items en el idioma por defecto
            if(!found){
                for(int i = 0;i<array.length();i++){
                    Location location = new Location();
                    JSONObject o = array.getJSONObject(i);
                    if(o.getString("language").equals(defaultIdioma)){
                        location.setId(o.getInt("id"));
                        location.setAddress(o.getString("address"));
                        location.setDescription(o.getString("description"));
                        location.setEventId(o.getInt("eid"));
                        location.setName(o.getString("name"));
                        location.setType(o.getString("type"));
                        location.setImageUrl(o.getString("image"));
                        locations.add(location);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),LocationsActivity.this,LocationsActivity.this);
                }
            });
        }
        return locations;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
