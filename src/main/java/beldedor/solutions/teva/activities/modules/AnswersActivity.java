/*
 * Shows one forum question and its answers. The question text and topic title come from the
 * intent, and getAnswers fetches the answers for the "id" extra, sending the token and qid
 * headers. Parsing happens on the OkHttp worker thread; only the adapter swap goes through
 * runOnUiThread. The up arrow finishes the screen.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.AnswersAdapter;
import beldedor.solutions.teva.model.AnswerModel;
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
 * Una pregunta del foro (extras "id", "question" y "topic") y sus respuestas, pedidas al servidor.
 */
public class AnswersActivity extends AppCompatActivity {

    private Almacen almacen;
    private RecyclerView rView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answers_layout);
        almacen = (Almacen) getApplication();
        // The topic extra becomes the action-bar title through ModuleScreen.setupActionBar, which
        // also receives Almacen.
        ModuleScreen.setupActionBar(this, almacen, getIntent().getStringExtra("topic"));
        ((TextView) findViewById(R.id.question)).setText(getIntent().getStringExtra("question"));
        rView = findViewById(R.id.rview);
        rView.setLayoutManager(new LinearLayoutManager(this));
        if (Utils.isInternetAvailable(this)) {
            // 0 is used when the "id" extra is missing, and is then sent as qid "0".
            getAnswers(getIntent().getIntExtra("id", 0));
        } else {
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }
    }

    private void getAnswers(int id) {
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("qid", String.valueOf(id))
                .url(getString(R.string.getanswersurl))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure handling is delegated to ModuleScreen.alertFailure with this activity.
                ModuleScreen.alertFailure(AnswersActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null from readOrAlert stops here without touching the list.
                String resp = ModuleScreen.readOrAlert(AnswersActivity.this, response);
                if (resp == null) {
                    return;
                }
                // The list is final so the runnable can capture it, and it is fully built before
                // the runnable is posted.
                final ArrayList<AnswerModel> answers = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(resp).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        AnswerModel answer = new AnswerModel();
                        // Strict getters stop the loop at the first missing key, keeping earlier
                        // answers. Note that "image" feeds setImagen, "dateAt" feeds setDate, and
                        // "marked" must be a boolean.
                        answer.setUser(o.getString("user"));
                        answer.setImagen(o.getString("image"));
                        answer.setAnswer(o.getString("answer"));
                        answer.setDate(o.getString("dateAt"));
                        answer.setHour(o.getString("hour"));
                        answer.setMarked(o.getBoolean("marked"));
                        answers.add(answer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter receives the activity twice, as context and as activity,
                        // plus Almacen.
                        rView.setAdapter(new AnswersAdapter(answers, AnswersActivity.this, AnswersActivity.this, almacen));
                    }
                });
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish is called before the superclass handler, whose return value is passed on.
        finish();
        return super.onSupportNavigateUp();
    }
}
