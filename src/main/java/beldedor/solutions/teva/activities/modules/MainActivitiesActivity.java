/*
 * Lists the current event's active activity categories in a vertical RecyclerView. onCreate shows
 * a progress dialog, sets up the list and toolbar, then getCategories sends an authenticated
 * request that OkHttp answers on its own thread. A successful body goes through
 * getActivitiesFromJSON, which fills the activities field, and generateLayout then installs a
 * MainActivitiesAdapter. An empty result swaps in the empty-state layout. Failed requests and
 * error responses dismiss the dialog and show a Utils alert, which is the login alert when the
 * body reports an expired session.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.MainActivitiesAdapter;
import beldedor.solutions.teva.model.ActivityModel;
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

public class MainActivitiesActivity extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Set by getActivitiesFromJSON and read right after it in onResponse; it holds only active
     * entries.
     */
    private ArrayList<ActivityModel> activities;
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private Almacen almacen;
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_main_layout);
        // The dialog is shown before the request starts because every outcome of the request
        // dismisses it.
        ShowDialog();
        almacen = (Almacen)getApplication();
        rView = (RecyclerView)findViewById(R.id.rview);
        // Tells RecyclerView that its own size does not depend on the adapter's content, so it can
        // skip re-measuring when items change.
        rView.setHasFixedSize(true);
        // Vertical and not reversed, so items run from top to bottom.
        lManager = new LinearLayoutManager(MainActivitiesActivity.this,LinearLayoutManager.VERTICAL,false);
        rView.setLayoutManager(lManager);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        final TextView titulo = (TextView)toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.activities));
        ImageView flecha = (ImageView)toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // The title is drawn by the custom titulo TextView, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
        // Called last, once almacen, rView and the dialog are set, because the callbacks use all
        // three.
        getCategories();
    }

    private void ShowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivitiesActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Fetches the event's activity categories from the getactivitiescategoriesurl resource with
     * nothing added. That resource must be a valid http or https URL, since HttpUrl.parse returns
     * null otherwise.
     */
    private void getCategories(){
        OkHttpClient client = new OkHttpClient();

        Log.i("David","Vamos a enviar eid "+almacen.getEvento().getId());

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getactivitiescategoriesurl)).newBuilder();
        String url = urlBuilder.build().toString();

        // Sends the same token and eid headers as the locations request, both read from almacen,
        // as a GET.
        Call call = client.newCall(new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .url(url)
                .build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("David","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),MainActivitiesActivity.this,MainActivitiesActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("David","onResponse");
                if(response.isSuccessful()){
                    // Read once on the callback thread; the body cannot be read again.
                    final String resp = response.body().string();
                    Log.i("David",resp);
                    //Request succesful :)
                    getActivitiesFromJSON(resp);
                    if(activities.size()>0){
                        generateLayout();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing the content view discards the toolbar set up in
                                // onCreate, so the toolbar is configured again on the empty-state
                                // layout.
                                setContentView(R.layout.emptytravels);
                                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_top);
                                toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
                                final TextView titulo = (TextView)toolbar.findViewById(R.id.toolbar_title);
                                titulo.setText(getString(R.string.activities));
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
                    final String error = response.body().string();
                    Log.i("David",error);
                    // Session expiry is recognised only by the error body containing the
                    // sessionexpired text; any other error body gets the generic alert.
                    if(error.contains(getString(R.string.sessionexpired))){
                        //Mostrar AlertDialog
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogLogin(MainActivitiesActivity.this,MainActivitiesActivity.this);
                            }
                        });
                    } else {
                        //Mostrar AlertDialog
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),MainActivitiesActivity.this,MainActivitiesActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the adapter on the calling thread and posts only setAdapter to the UI thread.
     */
    private void generateLayout(){
        // The fourth argument is true only when the logged-in user's role equals 1.
        MainActivitiesAdapter adapter = new MainActivitiesAdapter(activities,MainActivitiesActivity.this,MainActivitiesActivity.this,almacen.getLoggedUser().getRole()==1,almacen);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
        // The dialog is dismissed from here, not from inside the posted Runnable.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Reads the "data" array and keeps only entries whose "active" is true. activities is reset
     * first, so earlier results never remain. A missing key in one entry ends parsing at that
     * entry and shows the closing error dialog.
     */
    private void getActivitiesFromJSON(String resp){
        activities = new ArrayList<>();
        ActivityModel activityModel;
        try {
            JSONObject object = new JSONObject(resp);
            JSONArray array = object.getJSONArray("data");
            for(int i = 0;i<array.length();i++){
                activityModel = new ActivityModel();
                // Every field is read before the active check, so an inactive entry that lacks any
                // key still ends parsing. For example, given one active entry and one inactive
                // entry, only the first is added.
                activityModel.setActive(array.getJSONObject(i).getBoolean("active"));
                activityModel.setImage(array.getJSONObject(i).getString("image"));
                activityModel.setName(array.getJSONObject(i).getString("name"));
                activityModel.setType(array.getJSONObject(i).getString("type"));
                activityModel.setcId(array.getJSONObject(i).getString("cid"));
                if(activityModel.isActive()){
                    activities.add(activityModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),MainActivitiesActivity.this,MainActivitiesActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
