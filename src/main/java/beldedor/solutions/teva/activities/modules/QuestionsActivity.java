/*
 * Shows the forum questions for one topic, passed in by id and title through the intent, and lets
 * the user post a new question from a dialog. A single OkHttpClient sends two calls: a GET that
 * loads the list and a multipart POST that creates a question. Both send the stored token as a
 * header. Each response arrives on an OkHttp worker thread and is handed to the UI thread, where
 * it is parsed, sorted and bound to the RecyclerView. After a post succeeds, and whenever the
 * reload icon is tapped, the whole list is fetched again.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.QuestionAdapter;
import beldedor.solutions.teva.model.QuestionModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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

public class QuestionsActivity extends AppCompatActivity
{
    /**
     * Holds the most recent parsed load. getQuestionsFromJSON replaces this field on every load,
     * and the adapter is built from whatever list it holds at that moment.
     */
    private ArrayList<QuestionModel> questions;
    private RecyclerView rView;
    private Almacen almacen;
    private ActionBar actionBar;
    /**
     * A single client is shared by the load and post calls, so both go through the same connection
     * pool.
     */
    private OkHttpClient cliente = new OkHttpClient();
    private LinearLayoutManager lManager;
    private FloatingActionButton fab;
    private Dialog customDialog;
    /**
     * Holds the title after any truncation in onCreate, and that shortened text is also passed to
     * each new adapter.
     */
    private String topic;

    /**
     * Wires the toolbar, reload arrow and fab, then starts the first load only when a connection
     * is available.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Almacen de variables globales
        almacen = (Almacen) getApplication();

        // Definimos el layout de la actividad
        setContentView(R.layout.question_layout);

        // Obtenemos el id del tópico
        final int tid = getIntent().getIntExtra("tid", 0);

        // Obtenemos el recyclerview
        rView = findViewById(R.id.rview);
        // The list's own size does not depend on its content, so the RecyclerView can skip
        // relayout when items change.
        rView.setHasFixedSize(true);

        // Obtenemos el floating action buttom
        fab = findViewById(R.id.fab);

        // Le asignamos el color de la app al fab
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(almacen.getColor())));

        // Obtenemos el tema del tópico
        topic = getIntent().getStringExtra("title");

        // Definimos el linear layout manager
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // Obtenemos el toolbar y lo editamos
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        // Cambiamos el título
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        // Titles longer than 25 characters keep their first 22 and gain "...". A 30-character
        // title therefore becomes exactly 25 characters, matching the limit.
        if(topic.length() > 25)
        {
            topic = topic.substring(0,22) + "...";
        }
        textView.setText(topic);

        // Agregamos el onClick a las flechas
        // Regresar
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // Recargar
        ImageView reload = toolbar.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reload skips the connectivity check, so without a network it shows the
                // request-error dialog from onFailure.
                getQuestions(tid);
            }
        });

        // The toolbar becomes the support action bar, and its default title is hidden because the
        // centered TextView above already shows the topic.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Verificamos la conectividad
        if(Utils.isInternetAvailable(this))
        {
            // Obtenemos las preguntas
            getQuestions(tid);
        }
        else
        {
            // The screen is left without a list here, but the fab listener below is still
            // attached.
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
        }

        // Agregamos el OnClick al fab
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ShowDialog(tid);
            }
        });
    }

    // Metodo para mostrar un dialgo personalizado
    private void ShowDialog(final int tid)
    {
        // The dialog is not cancelable, so back and outside taps do nothing and only the two
        // buttons close it.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.ask_question_layout);

        Button okButton = customDialog.findViewById(R.id.okbutton);
        Button cancelButton = customDialog.findViewById(R.id.cancelbutton);
        final EditText question = customDialog.findViewById(R.id.question);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismissing first keeps the views alive, so the EditText can still be read below.
                customDialog.dismiss();

                // HTTP request
                String url = HttpUrl.parse(getString(R.string.createforumquestionurl)).newBuilder().build().toString();

                // The topic id and the question text are sent as form fields. The text goes out
                // exactly as typed, so an empty question is posted too.
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("tid", String.valueOf(tid))
                        .addFormDataPart("question", question.getText().toString())
                        .build();

                Request request = new Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .post(formBody)
                        .url(url)
                        .build();

                // Agregamos el encolamiento de la llamada al servicio
                cliente.newCall(request).enqueue(new Callback()
                {
                    // Manejando un error al hacer la llamada
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // This callback runs on an OkHttp worker thread, so any dialog has to be
                        // posted to the UI thread.
                        Log.i("Marco", "Pregunta enviada, onFailure");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                            }
                        });
                    }

                    // Obteniendo la respuesta de la llamada
                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        Log.i("Marco", "Pregunta enviada, onResponse");

                        // Si fue satisfactoria la respuesta
                        if(response.isSuccessful())
                        {
                            Log.i("Marco", "Succesful");
                            // The body is not needed on success, so it is closed here to free the
                            // connection.
                            response.close();
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // getQuestions is asynchronous, so the notify call below only
                                    // refreshes the adapter still showing the old list. The new
                                    // post appears when the reload finishes and a new adapter is
                                    // set.
                                    getQuestions(tid);
                                    rView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                        else
                        {
                            // The error body is read on this worker thread. A substring match
                            // against the session-expired text decides between a login prompt and
                            // a generic error.
                            final String respuesta = response.body().string();

                            Log.i("Marco", "No succesful :( " + respuesta);
                            if(respuesta.contains(getString(R.string.sessionexpired)))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogLogin(QuestionsActivity.this, QuestionsActivity.this);
                                    }
                                });
                            }
                            else
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Loads the questions for a topic. Unlike the post, the topic id goes in a header rather than
     * in the body or URL.
     */
    private void getQuestions(final int tid)
    {
        // HTTP request
        String url = HttpUrl.parse(getString(R.string.getforumquestionurl)).newBuilder().build().toString();

        Request request = new Request.Builder()
                .addHeader("tid", String.valueOf(tid))
                .addHeader("token", almacen.getToken())
                .url(url)
                .build();

        // Agregamos el encolamiento de la llamada al servicio
        cliente.newCall(request).enqueue(new Callback()
        {
            // Manejando un error al hacer la llamada
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.i("Marco", "onFailure");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                    }
                });
            }

            // Obteniendo la respuesta de la llamada
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                Log.i("Marco", "onRespons");

                // Si fue satisfactoria la respuesta
                if(response.isSuccessful())
                {
                    Log.i("Marco", "Succesful");
                    // The body can be read only once, and it is read here on the worker thread
                    // before the text is passed to the UI runnable.
                    final String respuesta = response.body().string();
                    Log.i("Marco", respuesta);

                    // Order matters here. Parsing replaces the questions field, sorting reorders
                    // it, and only then is the adapter built from it. All three run on the UI
                    // thread, so overlapping loads never share the list.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getQuestionsFromJSON(respuesta);
                            questions = sortQuestions(questions);
                            generateLayout();
                        }
                    });

                }
                else
                {
                    final String respuesta = response.body().string();

                    Log.i("Marco", "No succesful :( " + respuesta);
                    if(respuesta.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(QuestionsActivity.this, QuestionsActivity.this);
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns the same list object it receives, sorted by ascending id. For ids 7, 3, 5 the result
     * is 3, 5, 7.
     */
    private ArrayList<QuestionModel> sortQuestions(ArrayList<QuestionModel> aList)
    {
        // The dates and the sort change the caller's list in place.
        for(int i = 0; i < aList.size(); i++)
        {
            QuestionModel question = aList.get(i);
            // Every item gets a date object built from its date and hour joined by a space, even
            // though the comparator below uses only the id.
            question.setDateObject(Utils.getDateFromStringWithHourAndBar(question.getDate() + " " + question.getHour()));
        }

        Collections.sort(aList, new Comparator<QuestionModel>()
        {
            @Override
            public int compare(QuestionModel questionModel, QuestionModel t1)
            {
                // Boxing the id and calling compareTo avoids the overflow that subtracting two
                // ints could cause.
                return Integer.valueOf(questionModel.getId()).compareTo(t1.getId());
            }
        });
        return aList;
    }

    private void generateLayout()
    {
        // A new adapter replaces the old one on every load.
        final QuestionAdapter qAdapter = new QuestionAdapter(questions, this, almacen, this, topic);
        // generateLayout is already called on the UI thread. In that case runOnUiThread runs the
        // runnable at once rather than queueing it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                rView.setAdapter(qAdapter);
            }
        });
    }

    // Metodo utilizado para parsear la respuesta de la llamada al servicio
    private void getQuestionsFromJSON(String jsonResponse)
    {
        // The list is reset before parsing, so a JSON error leaves only the items parsed before
        // it. If the third element lacks "hour", the first two are kept, and if "data" is missing,
        // the list stays empty.
        questions = new ArrayList<>();

        try
        {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                QuestionModel question = new QuestionModel();

                JSONObject qs = jsonArray.getJSONObject(i);

                question.setId(qs.getInt("id"));
                question.setTid(qs.getInt("tid"));
                question.setUid(qs.getInt("uid"));
                question.setUser(qs.getString("user"));
                question.setQuestion(qs.getString("question"));
                question.setHour(qs.getString("hour"));
                // The server field "dateAt" fills the date that sortQuestions later joins with the
                // hour.
                question.setDate(qs.getString("dateAt"));

                questions.add(question);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        // The activity is finished before the superclass call, so going up simply closes this
        // screen and returns to whatever screen is beneath it.
        return super.onSupportNavigateUp();
    }
}
