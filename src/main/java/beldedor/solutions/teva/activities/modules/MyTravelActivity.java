/*
 * Shows the signed-in user's transfers for the current event as inflated rows inside ll. onCreate
 * colours the action bar with the Almacen colour and starts getMyTravel at once. The request
 * carries the token and the event id as headers. A successful body is parsed on the callback
 * thread by getTravelsFromJSON and handed to showTravels on the UI thread. Network failures and
 * non-success replies end in alert dialogs.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's own transfers in the event: flight, date, hour, origin, terminal and status.
 */
public class MyTravelActivity extends AppCompatActivity {

    /**
     * Application-wide store for the token, the event and the bar colour.
     */
    private Almacen almacen;
    /**
     * Row container that showTravels clears and refills.
     */
    private LinearLayout ll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytravel_layout);
        almacen = (Almacen) getApplication();
        getSupportActionBar().setTitle(R.string.mytravel);
        // The colour string from Almacen must be in a form Color.parseColor accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getColor())));
        ll = (LinearLayout) findViewById(R.id.ll);
        // The request starts right away; a network failure lands in onFailure and shows a closing
        // dialog.
        getMyTravel();
    }

    private void getMyTravel() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(getString(R.string.getmytravelurl))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyTravelActivity.this, MyTravelActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once and kept for both branches.
                final String resp = response.body().string();
                Log.i("Lucas", resp);
                if (response.isSuccessful()) {
                    // Parsing runs on the callback thread; only the resulting list is passed to
                    // the UI thread.
                    final ArrayList<PassengerModel> travels = getTravelsFromJSON(resp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTravels(travels);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an exact match with the session-expired text opens the login
                            // dialog.
                            if (resp.equals(getString(R.string.sessionexpired))) {
                                Utils.ShowAlertDialogLogin(MyTravelActivity.this, MyTravelActivity.this);
                            } else {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyTravelActivity.this, MyTravelActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads each element of "data" into a PassengerModel, with "status" read as an int. On a
     * JSONException it returns the trips read before the error, or an empty list when "data" is
     * missing.
     */
    private ArrayList<PassengerModel> getTravelsFromJSON(String resp) {
        ArrayList<PassengerModel> travels = new ArrayList<PassengerModel>();
        try {
            JSONArray data = new JSONObject(resp).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject p = data.getJSONObject(i);
                PassengerModel pm = new PassengerModel();
                pm.setId(p.getInt("id"));
                pm.setFlight(p.getString("flight"));
                pm.setDate(p.getString("date"));
                pm.setHour(p.getString("hour"));
                pm.setOrigin(p.getString("origin"));
                pm.setTerminal(p.getString("terminal"));
                pm.setStatus(p.getInt("status"));
                travels.add(pm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return travels;
    }

    private void showTravels(ArrayList<PassengerModel> travels) {
        // With no trips, the whole content is swapped for the empty-state layout, so ll is no
        // longer on screen after this.
        if (travels.isEmpty()) {
            // This screen keeps the window's action bar, so the layout's own toolbar is hidden.
            setContentView(R.layout.emptytravels);
            findViewById(R.id.toolbar_top).setVisibility(View.GONE);
            return;
        }
        // Clearing first keeps a repeated call from duplicating rows.
        ll.removeAllViews();
        for (PassengerModel pm : travels) {
            // Passing ll as the parent with attachToRoot false lets the row take ll's layout
            // params; the explicit addView below then attaches it exactly once.
            View row = LayoutInflater.from(this).inflate(R.layout.mytravel_item_layout, ll, false);
            ((TextView) row.findViewById(R.id.flight)).setText(getString(R.string.flight) + ": " + pm.getFlight());
            ((TextView) row.findViewById(R.id.date)).setText(getString(R.string.date) + ": " + pm.getDate() + " " + pm.getHour());
            ((TextView) row.findViewById(R.id.origintv)).setText(pm.getOrigin());
            ((TextView) row.findViewById(R.id.terminal)).setText(getString(R.string.terminal) + ": " + pm.getTerminal());
            // Status 0, 1 and 2 map to pending, on the way and cancelled; any other value, such as
            // 3 or -1, shows the unknown text.
            int[] statuses = {R.string.pending, R.string.ontheway, R.string.cancelled};
            ((TextView) row.findViewById(R.id.status)).setText(pm.getStatus() >= 0 && pm.getStatus() < statuses.length ? statuses[pm.getStatus()] : R.string.unknown);
            ll.addView(row);
        }
    }
}
