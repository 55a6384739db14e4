package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import beldedor.solutions.teva.R;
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
 * Proveedores del evento; al pulsar uno se abre ProviderDetailsActivity con su id y su nombre,
 * como hace el mapa. Mientras se muestra, queda registrada en Almacen.
 */
public class ProvidersActivity extends AppCompatActivity {

    private Almacen almacen;
    private ListView lista;
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> nombres = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_layout);
        almacen = (Almacen) getApplication();
        ModuleScreen.setupActionBar(this, almacen, getString(R.string.providers));
        lista = findViewById(R.id.list);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ProvidersActivity.this, ProviderDetailsActivity.class);
                intent.putExtra("id", ids.get(i));
                intent.putExtra("provider", nombres.get(i));
                startActivity(intent);
            }
        });
        if (Utils.isInternetAvailable(this)) {
            getProviders();
        } else {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        almacen.setpActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        almacen.setpActivity(null);
    }

    private void getProviders() {
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(getString(R.string.getprovidersurl))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ModuleScreen.alertFailure(ProvidersActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = ModuleScreen.readOrAlert(ProvidersActivity.this, response);
                if (resp == null) {
                    return;
                }
                try {
                    JSONArray data = new JSONObject(resp).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ids.add(data.getJSONObject(i).getInt("id"));
                        nombres.add(data.getJSONObject(i).getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lista.setAdapter(new ArrayAdapter<>(ProvidersActivity.this, android.R.layout.simple_list_item_1, nombres));
                    }
                });
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
