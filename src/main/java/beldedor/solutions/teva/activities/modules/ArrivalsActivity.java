/*
 * Lists terminals with transfers in one direction, chosen by the "action" extra, which is sent as
 * a header along with the token and event id. A successful reply is parsed on the worker thread.
 * showArrivals, on the UI thread, then rebuilds the arrivals field and installs an
 * ArrivalsAdapter. An error reply is classed as an expired session only when its body equals a
 * string resource; any other error gets the generic alert.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ArrivalsAdapter;
import beldedor.solutions.teva.model.ArrivalModel;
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
 * Terminals that have transfers for the "action" extra ("arrivals" or "departures"). The first row
 * is the all-terminals entry; a tap opens ArrivalsListActivity for the chosen terminal.
 */
public class ArrivalsActivity extends AppCompatActivity {

    private Almacen almacen;
    /**
     * Passed unchanged both in the request header and to ArrivalsListActivity.
     */
    private String action;
    private RecyclerView rv;
    /**
     * Read by the click listener, so positions index into this list, which includes the extra
     * first row; it is replaced on each showArrivals call.
     */
    private ArrayList<ArrivalModel> arrivals = new ArrayList<ArrivalModel>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals_layout);
        almacen = (Almacen) getApplication();
        action = getIntent().getStringExtra("action");
        // The extra must be present; exactly "departures" selects that title, and any other value
        // falls back to the arrivals title.
        getSupportActionBar().setTitle(action.equals("departures") ? R.string.departures : R.string.arrivals);
        // The colour comes from Almacen's stored colour rather than from the event object.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getColor())));
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        getTerminals();
    }

    private void getTerminals() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("action", action)
                .url(getString(R.string.getterminalsurl))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ArrivalsActivity.this, ArrivalsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread even for error replies, because the error
                // branch compares it.
                final String resp = response.body().string();
                Log.i("Lucas", resp);
                if (response.isSuccessful()) {
                    // Parsing stays on the worker thread; only the view work is posted to the UI
                    // thread.
                    final ArrayList<ArrivalModel> list = getArrivalsFromJSON(resp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showArrivals(list);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Session expiry is recognised by the whole body matching the
                            // sessionexpired string resource exactly, not by the status code.
                            if (resp.equals(getString(R.string.sessionexpired))) {
                                Utils.ShowAlertDialogLogin(ArrivalsActivity.this, ArrivalsActivity.this);
                            } else {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ArrivalsActivity.this, ArrivalsActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    private ArrayList<ArrivalModel> getArrivalsFromJSON(String resp) {
        ArrayList<ArrivalModel> list = new ArrayList<ArrivalModel>();
        try {
            // Strict getters end the loop at the first bad entry. Example: if the second terminal
            // lacks "content", only the first is returned.
            JSONArray data = new JSONObject(resp).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject t = data.getJSONObject(i);
                ArrivalModel a = new ArrivalModel();
                a.setTerminal(t.getString("terminal"));
                a.setType(t.getString("type"));
                a.setContent(t.getString("content"));
                list.add(a);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void showArrivals(ArrayList<ArrivalModel> list) {
        arrivals = new ArrayList<ArrivalModel>();
        // Only a non-empty list gets the extra row, and its content copies the first terminal's.
        // Example: [T1 c1, T2 c2] becomes [all c1, T1 c1, T2 c2], and an empty reply shows no
        // rows.
        if (list.size() > 0) {
            // The all-terminals entry: an empty type shows the info icon.
            ArrivalModel all = new ArrivalModel();
            all.setTerminal(getString(R.string.allterminals));
            all.setType("");
            all.setContent(list.get(0).getContent());
            arrivals.add(all);
        }
        arrivals.addAll(list);
        ArrivalsAdapter adapter = new ArrivalsAdapter(arrivals, this, almacen);
        adapter.setOnItemClickListener(new ArrivalsAdapter.onRecyclerViewItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // A negative position is ignored before the list is indexed.
                if (position < 0) {
                    return;
                }
                Intent i = new Intent(ArrivalsActivity.this, ArrivalsListActivity.class);
                i.putExtra("action", action);
                i.putExtra("content", arrivals.get(position).getContent());
                // Row 0 sends a fixed marker string instead of a terminal name; other rows send
                // their own terminal. In the example above, tapping position 2 sends T2 with
                // content c2.
                i.putExtra("terminal", position == 0 ? "ALTTODO" : arrivals.get(position).getTerminal());
                startActivity(i);
            }
        });
        rv.setAdapter(adapter);
    }
}
