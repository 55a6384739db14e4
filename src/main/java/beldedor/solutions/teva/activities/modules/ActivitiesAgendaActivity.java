/*
 * Shows an event's activity agenda as swipeable pages, one per team. onCreate reads the cid extra
 * and the user's role, then getAgenda fetches the agenda with OkHttp. Its background callback
 * parses the JSON into agendaActivities, fills the shared lists equipos and fechas, and posts
 * generateLayout to the UI thread. generateLayout inflates a page per team with date headers and
 * activity cards, and the touch listener flips between those pages by swipe. Users with role 1 see
 * every team and can rate cards, which calls sendRating; others see only the response's team,
 * read-only.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.model.ActivityAgendaModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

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

public class ActivitiesAgendaActivity extends AppCompatActivity {

    /**
     * Application object cast from getApplication(); supplies the logged user, the current event
     * (id, colour) and the request token.
     */
    private Almacen almacen;
    private ActionBar actionBar;
    private TextView mTitle;
    private DecentViewFlipper vFlipper;
    private String cId;
    /**
     * True when the logged user's role is 1. It decides whether all teams are paged and rated, or
     * only the response's team is shown read-only.
     */
    private boolean isUserPM;
    /**
     * Parsed from the response in getActivitiesFromJSON. For users without role 1, onResponse
     * strips it to the response team's activities before layout.
     */
    private ArrayList<ActivityAgendaModel> agendaActivities;
    /**
     * Distinct team names in first-seen order of the response; one flipper page is built per
     * entry.
     */
    private ArrayList<String> equipos;
    /**
     * Distinct date strings in dd/MM/yyyy form, sorted chronologically in onResponse; each becomes
     * a header on pages that have activities that day.
     */
    private ArrayList<String> fechas;
    /**
     * Views of the page being built. They are overwritten for each page, so the posted additions
     * in generateLayout reach the right page only because they run at once on the UI thread.
     */
    private LinearLayout ll;
    private ScrollView sv;
    /**
     * Event name from the response's name field, shown in the custom toolbar title.
     */
    private String header;
    private View.OnTouchListener parentListener;
    /**
     * Gesture coordinates: X is relative to the touched view and Y is the raw screen position;
     * endX and endY keep the last ACTION_MOVE.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * 1-based index of the shown page, kept within 1..totalPages by the swipe listener. totalPages
     * is the team count for role 1 users and 1 otherwise.
     */
    private int pageIndex = 1;
    private int totalPages;
    /**
     * Set, along with team, from the response's team field; team starts as Azul until the response
     * arrives and labels the single page for users without role 1.
     */
    private String teamId;
    private String team = "Azul";
    /**
     * Root layout that receives the no-activities message when equipos is empty.
     */
    private RelativeLayout rl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.agenda_activities_layout);

        rl = (RelativeLayout) findViewById(R.id.rl);

        // cid is sent as a header with the agenda request and as a form field with each rating.
        cId = getIntent().getStringExtra("cid");
        almacen = (Almacen) getApplication();
        if (almacen.getLoggedUser().getRole() == 1) {
            isUserPM = true;
        } else {
            isUserPM = false;
        }
        vFlipper = (DecentViewFlipper) findViewById(R.id.vflipper);

        // Starts the asynchronous request. Its callback posts generateLayout to the UI thread,
        // where it queues behind this method, so parentListener and mTitle below are set before
        // the layout uses them.
        getAgenda();

        // A mostly horizontal swipe of more than 15px flips to the previous or next page
        parentListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes every event, so the listener keeps getting the
                // MOVE and UP events of the gesture it started.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // X is taken relative to the view and Y in raw screen coordinates; each
                        // axis always compares values of the same kind.
                        startX = event.getX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the latest MOVE position is kept; the horizontal test at UP uses
                        // it, not the UP event's own X.
                        endX = event.getX();
                        endY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A negative difference means the finger moved right, which goes back a
                        // page; zero or positive falls to the forward branch. E.g. start 100, end
                        // 300 gives -200, so xDistance is 200; with 40px vertical drift, 200 > 40
                        // and > 15, so page 3 becomes page 2.
                        if (startX - endX < 0) {
                            float xDistance = Math.abs(startX - endX);
                            // Vertical travel is measured from the DOWN position to the UP event's
                            // raw Y, not to endY.
                            float yDistance = Math.abs(event.getRawY() - startY);
                            if (xDistance > yDistance) {
                                if (xDistance > 15f) {
                                    // showPrevious is only called while pageIndex is above 1,
                                    // which keeps the counter matched to the shown child.
                                    if (pageIndex > 1) {
                                        pageIndex--;
                                        // Animations are set on every flip because the direction
                                        // differs between back and forward.
                                        vFlipper.setInAnimation(ActivitiesAgendaActivity.this, R.anim.transition_in_right);
                                        vFlipper.setOutAnimation(ActivitiesAgendaActivity.this, R.anim.transition_out_right);
                                        vFlipper.showPrevious();
                                    }
                                }
                            }
                        } else {
                            // Leftward or zero movement: e.g. start 300, end 120 gives 180px; with
                            // 30px vertical travel it passes both checks and advances if pages
                            // remain.
                            float xDistance = Math.abs(startX - endX);
                            float yDistance = Math.abs(event.getRawY() - startY);
                            if (xDistance > yDistance) {
                                if (xDistance > 15f) {
                                    // For users without role 1 totalPages is 1, so forward swipes
                                    // never flip.
                                    if (pageIndex < totalPages) {
                                        pageIndex++;
                                        vFlipper.setInAnimation(ActivitiesAgendaActivity.this, R.anim.transition_in_left);
                                        vFlipper.setOutAnimation(ActivitiesAgendaActivity.this, R.anim.transition_out_left);
                                        vFlipper.showNext();
                                    }
                                }
                            }
                        }
                        break;
                    // A cancelled gesture is judged exactly like a finished one, so a gesture that
                    // ends in cancel can still flip the page.
                    case MotionEvent.ACTION_CANCEL:
                        if (startX - endX < 0) {
                            float xDistance = Math.abs(startX - endX);
                            float yDistance = Math.abs(event.getRawY() - startY);
                            if (xDistance > yDistance) {
                                if (xDistance > 15f) {
                                    if (pageIndex > 1) {
                                        pageIndex--;
                                        vFlipper.setInAnimation(ActivitiesAgendaActivity.this, R.anim.transition_in_right);
                                        vFlipper.setOutAnimation(ActivitiesAgendaActivity.this, R.anim.transition_out_right);
                                        vFlipper.showPrevious();
                                    }
                                }
                            }
                        } else {
                            float xDistance = Math.abs(startX - endX);
                            float yDistance = Math.abs(event.getRawY() - startY);
                            if (xDistance > yDistance) {
                                if (xDistance > 15f) {
                                    if (pageIndex < totalPages) {
                                        pageIndex++;
                                        vFlipper.setInAnimation(ActivitiesAgendaActivity.this, R.anim.transition_in_left);
                                        vFlipper.setOutAnimation(ActivitiesAgendaActivity.this, R.anim.transition_out_left);
                                        vFlipper.showNext();
                                    }
                                }
                            }
                        }
                        break;
                }

                return true;
            }
        };

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the event colour string is not a
        // recognised colour format.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // header is set by the request callback, which may not have run yet; getActivitiesFromJSON
        // posts the text again once it is parsed.
        mTitle.setText(header);
        ImageView flecha = (ImageView) toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image acts as the back button and ends the activity.
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // Hides the built-in title so only the custom toolbar_title TextView shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
    }

    /**
     * Fetches the agenda for the current event and cid with a GET. All parsing and list building
     * happen on OkHttp's background thread, and only view work is posted to the UI thread.
     */
    private void getAgenda() {
        OkHttpClient client = new OkHttpClient();
        Log.i("Lucia", "Vamos a enviar eid " + almacen.getEvento().getId());
        // The builder adds no query parameters; the identifiers travel as token, eid and cid
        // headers. HttpUrl.parse returns null for an invalid URL string, so the resource must hold
        // a valid http(s) URL.
        HttpUrl.Builder homeBuilder = HttpUrl.parse(getString(R.string.getagendaactivitiesurl))
                .newBuilder();
        String urlCompleta = homeBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cId)
                .url(urlCompleta)
                .build();

        Call call = client.newCall(request);

        // enqueue returns at once, and the callbacks run on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucia", "onFailure");
                // Dialogs must be built on the UI thread, hence the post.
                ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesAgendaActivity.this,
                                ActivitiesAgendaActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucia", "onResponse");
                // Recreated for each response, so a repeated call does not accumulate old names or
                // dates.
                equipos = new ArrayList<String>();
                fechas = new ArrayList<String>();
                if (response.isSuccessful()) {
                    Log.i("Lucia", "Succesful");
                    // The body can be read only once, so the string is kept for both logging and
                    // parsing.
                    String responseData = response.body().string();
                    Log.i("Lucia", responseData);
                    // Fills agendaActivities and sets team, teamId and header; a JSON error leaves
                    // the list with whatever items parsed before it.
                    getActivitiesFromJSON(responseData);
                    if (isUserPM) {
                        for (int i = 0; i < agendaActivities.size(); i++) {
                            equipos.add(agendaActivities.get(i).getTeamName());
                        }
                        // LinkedHashSet removes duplicates but keeps first-seen order, e.g. [Azul,
                        // Rojo, Azul] becomes [Azul, Rojo], giving two pages in that order. This
                        // comparison is case-sensitive, while page filling ignores case.
                        equipos = new ArrayList<String>(new LinkedHashSet<String>(equipos));
                        totalPages = equipos.size();
                    } else {
                        for (int i = 0; i < agendaActivities.size(); i++) {
                            // Removing shifts later items left, so i-- re-checks the same index.
                            // E.g. with [Azul, Rojo, Azul] and teamId azul, Rojo at index 1 is
                            // removed and the second Azul, now at 1, is checked next.
                            if (!agendaActivities.get(i).getTeamName().toLowerCase().equals(teamId.toLowerCase())) {
                                agendaActivities.remove(i);
                                i--;
                            }
                        }
                        // A single page: the remaining activities all belong to one team.
                        totalPages = 1;
                        for (int i = 0; i < agendaActivities.size(); i++) {
                            equipos.add(agendaActivities.get(i).getTeamName());
                        }
                        equipos = new ArrayList<String>(new LinkedHashSet<String>(equipos));
                    }
                    // Dates come only from the activities that survived the filtering above.
                    for (int i = 0; i < agendaActivities.size(); i++) {
                        fechas.add(agendaActivities.get(i).getDate());
                    }
                    fechas = new ArrayList<String>(new LinkedHashSet<String>(fechas));
                    // Uses ActivityAgendaModel's own Comparable order. equipos was built earlier,
                    // so page order stays the response order.
                    Collections.sort(agendaActivities);
                    // Dates are compared as parsed dd/MM/yyyy values; a plain string sort would
                    // compare day digits first and mix up days from different months or years.
                    Collections.sort(fechas, new Comparator<String>() {
                        // A fresh SimpleDateFormat for each sort, used only on this thread.
                        DateFormat f = new SimpleDateFormat("dd/MM/yyyy");

                        @Override
                        public int compare(String str1, String str2) {
                            try {
                                return f.parse(str1).compareTo(f.parse(str2));
                            } catch (ParseException e) {
                                // A date not in dd/MM/yyyy form aborts the sort with an unchecked
                                // exception thrown out of the callback, so no layout is generated.
                                throw new IllegalArgumentException(e);
                            }
                        }
                    });
                    // Views are built on the UI thread, where generateLayout's posts run at once.
                    runOnUiThread(ActivitiesAgendaActivity.this::generateLayout);
                } else {
                    Log.i("Lucia", "Not succesful");
                    String responseData = response.body().string();
                    Log.i("Lucia", responseData);
                    // The error body is matched against the sessionexpired string resource to
                    // choose between a login prompt and the generic error dialog.
                    if (responseData.contains(getString(R.string.sessionexpired))) {
                        ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ActivitiesAgendaActivity.this, ActivitiesAgendaActivity.this);
                            }
                        });
                    } else {
                        ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesAgendaActivity.this,
                                        ActivitiesAgendaActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the flipper pages from equipos, fechas and agendaActivities. It runs on the UI
     * thread, so each posted view insertion runs at once, in order.
     */
    private void generateLayout() {
        Log.i("Lucia", "A ver qué tenemos aquí");
        // Shared by every date header; it centres the header horizontally.
        final RelativeLayout.LayoutParams paramsFechas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsFechas.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (isUserPM) {
            // One page per distinct team, appended to vFlipper in equipos order.
            for (int i = 0; i < equipos.size(); i++) {
                // The content view is passed only to supply layout params; attachToRoot is false,
                // so the page is added to the flipper later.
                final View pagina = LayoutInflater.from(this).inflate(R.layout.agenda_activity_page,
                        (ViewGroup)findViewById(android.R.id.content), false);
                ll = (LinearLayout) pagina.findViewById(R.id.ll);
                sv = (ScrollView) pagina.findViewById(R.id.sv);
                final TextView team = (TextView) pagina.findViewById(R.id.team);
                team.setText(equipos.get(i));
                // Dates are walked in chronological order, so headers and cards appear by date;
                // cards within a date follow the sorted agendaActivities order.
                for (int j = 0; j < fechas.size(); j++) {
                    // A header appears only when this team has at least one activity on that date,
                    // so dates that belong only to other teams are skipped.
                    if (showldIDrawDate(fechas.get(j), equipos.get(i), agendaActivities)) {
                        final TextView fecha = new TextView(this);
                        fecha.setTextSize(18);
                        fecha.setText(fechas.get(j));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("Lucia", "Añadimos fecha");
                                ll.addView(fecha, paramsFechas);
                            }
                        });
                    }
                    for (int k = 0; k < agendaActivities.size(); k++) {
                        // The date must match exactly and the team ignoring case, the same test
                        // showldIDrawDate makes.
                        if (agendaActivities.get(k).getDate().equals(fechas.get(j))
                                && agendaActivities.get(k).getTeamName().toLowerCase().equals(equipos.get(i).toLowerCase())) {
                            final ActivityAgendaModel agenda = agendaActivities.get(k);
                            // Inflated without a parent; only the CardView inside it is added to
                            // the page.
                            final View cardView = LayoutInflater.from(this).inflate(R.layout.activities_agenda_item_layout, null);
                            final CardView cv = (CardView) cardView.findViewById(R.id.cv);
                            final TextView title = (TextView) cardView.findViewById(R.id.title);
                            final TextView description = (TextView) cardView.findViewById(R.id.description);
                            final TextView time = (TextView) cardView.findViewById(R.id.time);
                            final SimpleRatingBar ratingBar = (SimpleRatingBar) cardView.findViewById(R.id.ratingbar);

                            title.setText(agenda.getTitle());
                            description.setText(agenda.getDescription());
                            // Drops the part after the last colon, e.g. 10:30:00 shows as 10:30. A
                            // time with no colon makes lastIndexOf return -1, and substring then
                            // throws.
                            time.setText(agenda.getTime().substring(0, agenda.getTime().lastIndexOf(":")));
                            // rating arrives as a string and must hold an integer; other text
                            // throws NumberFormatException.
                            ratingBar.setRating(Integer.parseInt(agenda.getRating()));

                            // Each change sends the new value at once, identified by the
                            // activity's rId, team and aId.
                            ratingBar.setListener(new SimpleRatingBar.SimpleRatingBarListener() {
                                @Override
                                public void onValueChanged(int i) {
                                    Log.i("Lucia", "Cambiamos el rating de la actividad con la id " + agenda.getaId() + " al valor " + i);
                                    sendRating(agenda.getrId(), i, agenda.getTeam(), agenda.getaId());
                                }
                            });

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A view can have only one parent, and cv is still inside its
                                    // inflated wrapper; removing it first avoids the
                                    // IllegalStateException that addView would throw.
                                    if (cv.getParent() != null) {
                                        ((ViewGroup)cv.getParent()).removeView(cv);
                                    }
                                    ll.addView(cv);
                                    // The swipe listener goes on the page's list. It is set only
                                    // when a card is added, and it is reassigned for each card.
                                    ll.setOnTouchListener(parentListener);
                                }
                            });
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Added once per team, after all of its headers and cards.
                        vFlipper.addView(pagina);
                    }
                });
            }
            // With no team there are no pages, so a centred message is placed on the root layout
            // instead.
            if (equipos.size() == 0) {
                final TextView tv = new TextView(ActivitiesAgendaActivity.this);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.RIGHT_OF, 4);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setText(getString(R.string.activityavailablesoon));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl.addView(tv, params);
                    }
                });
            }
        } else {
            Log.i("Lucia", "FOR");
            // onResponse already kept only activities whose team matches teamId, which holds the
            // same value as team. Every name here therefore matches ignoring case, and the removal
            // branch does not fire.
            for (int i = 0; i < equipos.size(); i++) {
                if (!equipos.get(i).toLowerCase().equals(team.toLowerCase())) {
                    equipos.remove(i);
                    i--;
                }
                Log.i("Lucia", "Sólo tenemos nuestro equipo en el ArrayList de equipos.");
                // The page is built inside the loop, once per remaining name.
                final View pagina = LayoutInflater.from(this).inflate(R.layout.agenda_activity_page,
                        (ViewGroup)findViewById(android.R.id.content), false);
                ll = (LinearLayout) pagina.findViewById(R.id.ll);
                sv = (ScrollView) pagina.findViewById(R.id.sv);
                final TextView team = (TextView) pagina.findViewById(R.id.team);
                // The page title uses the field team, the response value, not the local TextView
                // of the same name.
                team.setText(this.team);
                for (int j = 0; j < fechas.size(); j++) {
                        if (showldIDrawDate(fechas.get(j), equipos.get(i), agendaActivities)) {
                            final TextView fecha = new TextView(this);
                            fecha.setTextSize(18);
                            fecha.setText(fechas.get(j));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("Lucia", "Añadimos fecha");
                                    ll.addView(fecha, paramsFechas);
                                }
                            });
                            // No team check is made here because the list holds only this team's
                            // activities after onResponse.
                            for (int k = 0; k < agendaActivities.size(); k++) {
                                if (agendaActivities.get(k).getDate().equals(fechas.get(j))) {
                                    final ActivityAgendaModel agenda = agendaActivities.get(k);
                                    final View cardView = LayoutInflater.from(this).inflate(R.layout.activities_agenda_item_layout, null);
                                    final CardView cv = (CardView) cardView.findViewById(R.id.cv);
                                    final TextView title = (TextView) cardView.findViewById(R.id.title);
                                    final TextView description = (TextView) cardView.findViewById(R.id.description);
                                    final TextView time = (TextView) cardView.findViewById(R.id.time);
                                    final SimpleRatingBar ratingBar = (SimpleRatingBar) cardView.findViewById(R.id.ratingbar);

                                    title.setText(agenda.getTitle());
                                    description.setText(agenda.getDescription());
                                    time.setText(agenda.getTime().substring(0, agenda.getTime().lastIndexOf(":")));
                                    // The rating bar is hidden, so these users cannot reach
                                    // sendRating.
                                    ratingBar.setVisibility(View.GONE);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cv.getParent() != null) {
                                                ((ViewGroup)cv.getParent()).removeView(cv);
                                            }
                                            ll.addView(cv);
                                        }
                                    });
                                    // Posted after every card: the page is detached if it is
                                    // already in the flipper and then added again, so it ends up
                                    // as a single child however many cards it has. A page with no
                                    // cards is never added.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pagina.getParent() != null) {
                                                ((ViewGroup)pagina.getParent()).removeView(pagina);
                                            }
                                            vFlipper.addView(pagina);
                                        }
                                    });
                                }
                            }
                        }
                }
            }
            // Same fallback message when no team name remains.
            if (equipos.size() == 0) {
                final TextView tv = new TextView(ActivitiesAgendaActivity.this);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.RIGHT_OF, 4);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setText(getString(R.string.activityavailablesoon));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl.addView(tv, params);
                    }
                });
            }
        }
    }

    /**
     * Posts a rating as a multipart form. It is called from the rating bar listener on the UI
     * thread, while the request itself runs on OkHttp's thread.
     */
    private void sendRating(final int rid, final int rate, final String team, final int aid) {

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder homeBuilder = HttpUrl.parse(getString(R.string.sendactivityratingurl))
                .newBuilder();
        String urlCompleta = homeBuilder.build().toString();

        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("rid", String.valueOf(rid))
                .addFormDataPart("rate", String.valueOf(rate))
                .addFormDataPart("team", team)
                .addFormDataPart("aid", String.valueOf(aid))
                .addFormDataPart("cid", cId)
                .build();

        // token and eid go as headers, as in getAgenda; cid goes in the form body here.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(formBody)
                .url(urlCompleta)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Lucia", "onFailure");
                ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesAgendaActivity.this,
                                ActivitiesAgendaActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Lucia", "onResponse");
                if (response.isSuccessful()) {
                    Log.i("Lucia", "Succesful");
                    // Closing releases the connection, since the body is not read on success.
                    response.close();
                } else {
                    Log.i("Lucia", "Not succesful");
                    String responseData = response.body().string();
                    Log.i("Lucia", responseData);
                    // Same split as in getAgenda: a session-expired body leads to the login
                    // prompt, anything else to the generic error.
                    if (responseData.contains(getString(R.string.sessionexpired))) {
                        ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ActivitiesAgendaActivity.this, ActivitiesAgendaActivity.this);
                            }
                        });
                    } else {
                        ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesAgendaActivity.this,
                                        ActivitiesAgendaActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A linear scan that returns true on the first activity with this team (ignoring case) and
     * this exact date string; an empty list returns false. It runs once per date per page, so the
     * cost grows with teams × dates × activities.
     */
    private boolean showldIDrawDate(String dateId, String teamId, ArrayList<ActivityAgendaModel> agenda) {
        for (int i = 0; i < agenda.size(); i++) {
            if (agenda.get(i).getTeamName().toLowerCase().equals(teamId.toLowerCase())
                    && agenda.get(i).getDate().equals(dateId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects an object with a data array plus team and name strings; a new list replaces the old
     * one on each call.
     */
    private void getActivitiesFromJSON(String data) {
        agendaActivities = new ArrayList<ActivityAgendaModel>();
        JSONObject jsonObject;
        JSONArray jsonArray;
        JSONObject tempObject;
        try {
            jsonObject = new JSONObject(data);
            jsonArray = jsonObject.getJSONArray("data");
            // team and teamId get the same value. teamId drives the filtering in onResponse, and
            // team drives the page label and filter in generateLayout.
            team = jsonObject.getString("team");
            teamId = jsonObject.getString("team");
            header = jsonObject.getString("name");
            // mTitle is a view, so the title change is posted to the UI thread.
            ActivitiesAgendaActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTitle.setText(header);
                }
            });
            for (int i = 0; i < jsonArray.length(); i++) {
                tempObject = jsonArray.getJSONObject(i);
                ActivityAgendaModel agenda = new ActivityAgendaModel();
                agenda.setaId(tempObject.getInt("aid"));
                agenda.setrId(tempObject.getInt("rid"));
                // eid is read as text and then parsed, so it must be digits; a non-numeric value
                // throws NumberFormatException, which the JSONException handler does not catch.
                agenda.seteId(Integer.parseInt(tempObject.getString("eid")));
                agenda.setDate(tempObject.getString("date"));
                agenda.setTime(tempObject.getString("time"));
                agenda.setTeam(tempObject.getString("team"));
                agenda.setTeamName(tempObject.getString("teamName"));
                agenda.setTitle(tempObject.getString("title"));
                agenda.setDescription(tempObject.getString("description"));
                agenda.setRating(tempObject.getString("rating"));
                // Date and time are joined with a space and handed to Utils to build the date
                // object.
                agenda.setDateObject(Utils.getDateFromStringWithHourAndBarAndSeconds(agenda.getDate() + " " + agenda.getTime()));
                agendaActivities.add(agenda);
            }
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and parsing stops; items added before the
            // error stay in the list.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The activity is finished before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }
}
