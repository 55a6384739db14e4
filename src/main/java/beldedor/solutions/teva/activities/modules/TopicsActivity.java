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
 * Tópicos del foro del evento; al pulsar uno se abre QuestionsActivity con su tid y su título.
 */
public class TopicsActivity extends AppCompatActivity {

    private Almacen almacen;
    private ListView lista;
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> titulos = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_layout);
        almacen = (Almacen) getApplication();
        ModuleScreen.setupActionBar(this, almacen, getString(R.string.forum));
        lista = findViewById(R.id.list);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TopicsActivity.this, QuestionsActivity.class);
                intent.putExtra("tid", ids.get(i));
                intent.putExtra("title", titulos.get(i));
                startActivity(intent);
            }
        });
        if (Utils.isInternetAvailable(this)) {
            getTopics();
        } else {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }
    }

    private void getTopics() {
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .url(getString(R.string.gettopicsurl))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ModuleScreen.alertFailure(TopicsActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = ModuleScreen.readOrAlert(TopicsActivity.this, response);
                if (resp == null) {
                    return;
                }
                try {
                    JSONArray data = new JSONObject(resp).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        ids.add(data.getJSONObject(i).getInt("id"));
                        titulos.add(data.getJSONObject(i).getString("title"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lista.setAdapter(new ArrayAdapter<>(TopicsActivity.this, android.R.layout.simple_list_item_1, titulos));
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
