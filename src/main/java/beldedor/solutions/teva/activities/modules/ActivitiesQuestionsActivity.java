/*
 * Shows the contest questions for one category, whose id arrives as the "cid" string extra.
 * Recargar sends the token, event id and cid as headers. On success, generateLayout parses the
 * reply into QuestionContestModel entries, each with its list of sub-questions, and installs a
 * fresh QuestionActivityAdapter with the autoEvaluation flag. The adapter receives this activity,
 * and Recargar is public, so a reload can be triggered from outside.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.QuestionActivityAdapter;
import beldedor.solutions.teva.model.QuestionContestModel;
import beldedor.solutions.teva.model.QuestionContestSubItem;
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

/**
 * El concurso de una categoría (extra "cid"): pide sus preguntas y si se autoevalúa, y las
 * muestra con QuestionActivityAdapter. Recargar() las vuelve a pedir.
 */
public class ActivitiesQuestionsActivity extends AppCompatActivity {

    /**
     * Application store that supplies the token, the current event and its colour.
     */
    private Almacen almacen;
    private RecyclerView rView;
    /**
     * Kept as a field so every reload sends the same category id.
     */
    private String cid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rview_layout);
        almacen = (Almacen) getApplication();
        cid = getIntent().getStringExtra("cid");
        rView = (RecyclerView) findViewById(R.id.rview);
        rView.setLayoutManager(new LinearLayoutManager(this));
        // The action-bar colour comes from the current event, so Almacen must already hold one.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(almacen.getEvento().getColor())));
        Recargar();
    }

    /**
     * Pide las preguntas: token, eid y cid van como cabeceras. Se puede llamar desde cualquier
     * hilo; el adaptador nuevo se pone en el hilo de la interfaz.
     */
    public void Recargar() {
        OkHttpClient client = new OkHttpClient();
        // Building through HttpUrl only parses and re-serialises the base URL; no query parameters
        // are added, because all identifiers travel in headers.
        String url = HttpUrl.parse(getString(R.string.getquestionsactivityurl)).newBuilder().build().toString();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cid)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Tomas", "onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesQuestionsActivity.this, ActivitiesQuestionsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null result from readOrAlert stops here, so no adapter is built for that
                // reply.
                final String resp = ModuleScreen.readOrAlert(ActivitiesQuestionsActivity.this, response);
                if (resp == null) {
                    return;
                }
                Log.i("Tomas", resp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // generateLayout runs on the UI thread because it also sets the action-bar
                        // title and the adapter.
                        generateLayout(resp);
                    }
                });
            }
        });
    }

    /**
     * Lee "name", "autoEvaluation" y el array "data"; un error deja las preguntas leídas hasta ahí.
     */
    private void generateLayout(String resp) {
        ArrayList<QuestionContestModel> questions = new ArrayList<>();
        // Defaults to false, so a reply that fails before this flag is read still builds the
        // adapter.
        boolean autoEvaluation = false;
        try {
            JSONObject object = new JSONObject(resp);
            // Order matters here: a missing "name" throws before autoEvaluation and data are read,
            // which leaves an empty list.
            getSupportActionBar().setTitle(object.getString("name"));
            autoEvaluation = object.getBoolean("autoEvaluation");
            JSONArray array = object.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                QuestionContestModel question = new QuestionContestModel();
                // Each field uses a strict getter, and the question is added only at the end of
                // the loop body. Example: if the third entry lacks "result", only the first two
                // questions are shown.
                question.setaId(o.getString("aid"));
                question.seteId(o.getString("eid"));
                question.setcId(o.getString("cid"));
                question.setAnswered(o.getBoolean("answered"));
                question.setResult(o.getString("result"));
                question.setAnswerText(o.getString("answerText"));
                ArrayList<QuestionContestSubItem> items = new ArrayList<>();
                JSONArray entries = o.getJSONArray("questions");
                for (int j = 0; j < entries.length(); j++) {
                    QuestionContestSubItem item = new QuestionContestSubItem();
                    // Each sub-item reads entries.getJSONObject(j) again; id must be an int, and
                    // type and text must be strings.
                    item.setId(entries.getJSONObject(j).getInt("id"));
                    item.setType(entries.getJSONObject(j).getString("type"));
                    item.setText(entries.getJSONObject(j).getString("text"));
                    items.add(item);
                }
                question.setArrayQuestions(items);
                questions.add(question);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a parse error, so the screen shows whatever was parsed, possibly an
        // empty list.
        rView.setAdapter(new QuestionActivityAdapter(questions, this, this, almacen, autoEvaluation));
    }
}
