/*
 * Shows the statistics screen for one item, identified by the "cid" extra. onCreate styles the
 * toolbar and then calls getStatsInfo, which sends an asynchronous request with the session token,
 * the event id and cid as headers. On a successful response, parseJSON turns the body into three
 * lists plus the fastest user's name and score on the OkHttp callback thread. generateLayout is
 * then posted to the UI thread to build cards from those fields. A network failure, a non-success
 * code or an expired session ends in a Utils dialog instead. generateLayout reads only fields that
 * parseJSON sets, so it must run after parsing.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.FinalUserWinnerComponent;
import beldedor.solutions.teva.components.QuestionAnswerComponent;
import beldedor.solutions.teva.components.TeamScoreComponent;
import beldedor.solutions.teva.components.WinnerUsersComponent;
import beldedor.solutions.teva.model.QuestionAnswerModel;
import beldedor.solutions.teva.model.ScoreTeam;
import beldedor.solutions.teva.model.ScoreUserModel;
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

public class StatisticsActivity extends AppCompatActivity {

    private Almacen almacen;
    private LinearLayout ll;
    private ActionBar actionBar;

    /**
     * Read once in onCreate from the launching Intent's "cid" extra and sent unchanged as the
     * "cid" request header.
     */
    private String cid;

    /**
     * Filled by parseJSON and read by generateLayout.
     */
    private ArrayList<QuestionAnswerModel> questionAnswerModels;
    private ArrayList<ScoreUserModel> scoreUserModels;
    private ArrayList<ScoreTeam> scoreTeams;

    /**
     * Name and score taken from the first element of "userganadorfinal" and shown in the third
     * section of the layout.
     */
    private String fastestUser;
    private int fastestUserScore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_layout);
        almacen = (Almacen)getApplication();

        Intent i = getIntent();
        cid = i.getStringExtra("cid");

        ll = (LinearLayout)findViewById(R.id.ll);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // the stored application colour must be a valid colour string.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.statistics));

        ImageView iv = (ImageView)toolbar.findViewById(R.id.flecha);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        setSupportActionBar(toolbar);
        // The built-in title is hidden because the custom toolbar_title TextView set above carries
        // the screen title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Called last, after ll exists, because the response handler adds views to ll.
        getStatsInfo();
    }

    private void getStatsInfo() {
        OkHttpClient client = new OkHttpClient();

        // The whole URL comes from a string resource and the builder adds no query parameters, so
        // token, event id and cid travel only as headers.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getstatisticsurl)).newBuilder();
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cid)
                .url(url)
                .build();

        // enqueue runs these callbacks on an OkHttp worker thread, which is why every dialog and
        // the layout build are wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Nolan", "onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), StatisticsActivity.this, StatisticsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.i("Nolan", "onResponse");

                if(response.isSuccessful()) {

                    Log.i("Nolan", "Succesful");
                    // A response body can be read only once, so its text is kept in res for both
                    // the log and the parser.
                    String res = response.body().string();
                    Log.i("Nolan", res);

                    // Parsing runs here on the worker thread; the fields it sets are then read on
                    // the UI thread once generateLayout runs.
                    parseJSON(res);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generateLayout();
                        }
                    });

                } else {
                    Log.i("Nolan", "Not succesful");

                    final String res = response.body().string();
                    Log.i("Nolan", res);

                    // An error body containing the sessionexpired string leads to the login
                    // dialog. Any other error body gets the generic closing dialog.
                    if(res.contains(getString(R.string.sessionexpired))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(StatisticsActivity.this, StatisticsActivity.this);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), StatisticsActivity.this, StatisticsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Appends views to ll in this order: a header card with team scores, a divider, a header card
     * with the ranked users, a divider, a header card with the fastest-user card, then one
     * QuestionAnswerComponent per activity entry. Each header is a card holding a RelativeLayout
     * with a centred 20sp title.
     */
    private void generateLayout() {
        CardView cw;
        RelativeLayout rl;
        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams params2;
        RelativeLayout.LayoutParams dividerParams;
        TextView tv;

        cw = new CardView(this);
        cw.setElevation(3);
        cw.setUseCompatPadding(true);
        rl = new RelativeLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels. This same params object is reused below to attach the list
        // container of the next card, so both get 10/10/10/20.
        params.setMargins(10,10,10,20);
        cw.addView(rl, params);

        params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tv = new TextView(this);
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.scorebyteams));
        rl.addView(tv, params2);

        ll.addView(cw);

        cw = new CardView(this);
        cw.setElevation(3);
        cw.setUseCompatPadding(true);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        cw.addView(linearLayout, params);

        // One row per team, in the order the server sent them. An empty list leaves this card with
        // no rows.
        for(int i = 0; i < scoreTeams.size(); i++) {
            linearLayout.addView(new TeamScoreComponent(this, scoreTeams.get(i).getTeam(), scoreTeams.get(i).getScore()));
        }

        ll.addView(cw);

        // Black divider line between sections
        dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 5);
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(getColor(R.color.black));
        // The divider is a 5-pixel-high strip with a 20-pixel top margin. The same dividerParams
        // is reused for the second divider, so both look alike.
        dividerParams.setMargins(0,20,0, 0);
        ll.addView(iv, dividerParams);

        cw = new CardView(this);
        cw.setElevation(3);
        cw.setUseCompatPadding(true);
        rl = new RelativeLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,10,20);
        cw.addView(rl, params);

        params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tv = new TextView(this);
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.userranking));
        rl.addView(tv, params2);

        ll.addView(cw);

        cw = new CardView(this);
        cw.setElevation(3);
        cw.setUseCompatPadding(true);
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        cw.addView(linearLayout, params);

        String pos;

        for(int i = 0; i < scoreUserModels.size(); i++) {
            // Positions are 1-based and follow the server's array order, with no sorting here:
            // three entries are labelled "1", "2" and "3".
            pos = String.valueOf(i + 1);
            linearLayout.addView(new WinnerUsersComponent(this, scoreUserModels.get(i).getUser(), pos, String.valueOf(scoreUserModels.get(i).getScore())));
        }

        ll.addView(cw);

        iv = new ImageView(this);
        iv.setBackgroundColor(getColor(R.color.black));
        // Reuses dividerParams from the first divider, so this strip gets the same height and top
        // margin.
        ll.addView(iv, dividerParams);

        cw = new CardView(this);
        cw.setElevation(3);
        cw.setUseCompatPadding(true);
        rl = new RelativeLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,10,10,20);
        cw.addView(rl, params);

        params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tv = new TextView(this);
        tv.setTextSize(20);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.fastestuser));
        rl.addView(tv, params2);

        ll.addView(cw);

        // Declared final so the anonymous Runnable below can capture it.
        final CardView cardView = new CardView(this);
        cardView.setCardElevation(3);
        cardView.setUseCompatPadding(true);
        linearLayout = new LinearLayout(this);
        cardView.addView(linearLayout, params);

        tv = new TextView(this);
        tv.setText(fastestUser);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;

        // This component is what the card displays, filled with the name and score parsed from
        // "userganadorfinal".
        FinalUserWinnerComponent fiuw = new FinalUserWinnerComponent(this);
        fiuw.setScore(fastestUserScore);
        fiuw.setUser(fastestUser);
        cardView.addView(fiuw);

        cardView.setBackgroundColor(getColor(R.color.frontcolor));
        // generateLayout already runs on the UI thread, where runOnUiThread executes the Runnable
        // immediately. So this card is still added before the question components below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll.addView(cardView);
            }
        });

        QuestionAnswerComponent qac;

        // One component per parsed activity entry. Each gets its question, answer, user name,
        // activity id and active flag, plus the Almacen and this activity.
        for(int i = 0; i < questionAnswerModels.size(); i++) {
            qac = new QuestionAnswerComponent(this, questionAnswerModels.get(i).getQuestion(), questionAnswerModels.get(i).getAnswer(), questionAnswerModels.get(i).getName(), almacen, questionAnswerModels.get(i).getAid(), questionAnswerModels.get(i).isActive(), this);
            ll.addView(qac);
        }

    }

    /**
     * Replaces the three lists on every call. A JSONException, such as an empty
     * "userganadorfinal" array, shows the closing error dialog.
     */
    private void parseJSON(String res) {
        questionAnswerModels = new ArrayList<>();
        scoreUserModels = new ArrayList<>();
        scoreTeams = new ArrayList<>();

        try {
            // "data" and its four arrays are all required keys; getJSONObject and getJSONArray
            // throw JSONException when any is missing.
            JSONObject mainObject = new JSONObject(res);

            JSONObject data = mainObject.getJSONObject("data");

            JSONArray array = data.getJSONArray("activity");
            JSONArray scores = data.getJSONArray("scoreUser");
            JSONArray teams = data.getJSONArray("scoreTeam");
            JSONArray userFinal = data.getJSONArray("userganadorfinal");

            // Only the first element is read; any later elements in this array are ignored.
            JSONObject ufinal = userFinal.getJSONObject(0);
            fastestUser = ufinal.getString("name");
            fastestUserScore = ufinal.getInt("score");

            JSONObject temp;
            for(int i = 0; i < array.length(); i++) {
                temp = array.getJSONObject(i);
                QuestionAnswerModel qam = new QuestionAnswerModel();

                // Each activity entry nests a "questions" object, with the text under "questions"
                // and "answer", and a "user" object. A missing field throws and stops the loop at
                // that entry.
                JSONObject questions = temp.getJSONObject("questions");
                JSONObject user = temp.getJSONObject("user");

                qam.setAid(temp.getInt("activity"));
                qam.setActive(temp.getBoolean("active"));
                qam.setQuestion(questions.getString("questions"));
                qam.setAnswer(questions.getString("answer"));
                qam.setUserId(user.getInt("userId"));
                qam.setName(user.getString("name"));
                qam.setDate(user.getString("date"));

                questionAnswerModels.add(qam);
            }

            for(int i = 0; i < scores.length(); i++) {
                ScoreUserModel sm = new ScoreUserModel();
                JSONObject score = scores.getJSONObject(i);
                sm.setScore(score.getInt("score"));
                // The team is stored on each user model, but generateLayout shows only name,
                // position and score.
                sm.setTeam(score.getString("team"));
                sm.setUser(score.getString("name"));
                scoreUserModels.add(sm);
            }

            // Team entries keep server order, which is the order the team card lists them in.
            for(int i = 0; i < teams.length(); i++) {
                JSONObject team = teams.getJSONObject(i);
                ScoreTeam st = new ScoreTeam();
                st.setScore(team.getInt("score"));
                st.setTeam(team.getString("team"));
                scoreTeams.add(st);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), StatisticsActivity.this, StatisticsActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the screen, just like the toolbar arrow.
        finish();
        return super.onSupportNavigateUp();
    }

}
