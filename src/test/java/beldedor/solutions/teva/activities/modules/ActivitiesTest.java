/*
 * Robolectric tests of the event's activity modules: session agenda, activity categories, team
 * agenda flipper, team rating, quiz and statistics. Each test enters an event through
 * TestSupport.enterEvent, then opens a module from an event entry with openEntry or directly with
 * a "cid" extra through open(). Results are checked on screen through row and component texts, and
 * in backend.db, where ratings, questions and answers land after asynchronous requests that
 * TestSupport.await polls for. The helpers rows, page, swipe and stats turn views into lists of
 * strings or send touch gestures.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import beldedor.solutions.teva.R;
import beldedor.solutions.teva.TestSupport;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.components.FinalUserWinnerComponent;
import beldedor.solutions.teva.components.QuestionAnswerComponent;
import beldedor.solutions.teva.components.TeamScoreComponent;
import beldedor.solutions.teva.components.WinnerUsersComponent;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static beldedor.solutions.teva.TestSupport.enterEvent;
import static beldedor.solutions.teva.TestSupport.idle;
import static beldedor.solutions.teva.TestSupport.openEntry;
import static beldedor.solutions.teva.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event agenda, activity categories, team agenda, quiz, team rating and statistics. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Backend data; tests read what the screens posted and edit it to change later responses.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
    }

    /**
     * Puts the category id in the "cid" extra, as the category list does when it opens these
     * screens.
     */
    private static <T extends Activity> T open(Class<T> type, String cid) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cid", cid);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The RecyclerView's rows once its adapter is set and laid out. */
    private static List<View> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rview);
        // The adapter is set after a request returns; idle(500) then lets the RecyclerView lay out
        // rows before they are read.
        TestSupport.await(() -> rv.getAdapter() != null);
        idle(500);
        return TestSupport.rows(rv);
    }

    /** The last element of db[key] whose field is value. */
    private JSONObject find(String key, String field, int value) {
        JSONArray a = backend.db.optJSONArray(key);
        // Searches from the end so the newest match wins, for example the answer just sent rather
        // than an earlier one with the same field value.
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optJSONObject(i).optInt(field) == value) return a.optJSONObject(i);
        }
        return null;
    }

    @Test
    public void agendaListsSessionsInTimeOrderAndSendsRatingAndQuestion() throws Exception {
        AgendaActivity a = openEntry(enterEvent("ana@teva.test", "ana123", 1), "Agenda", AgendaActivity.class);
        ListView list = a.findViewById(R.id.list);
        TestSupport.await(() -> list.getAdapter() != null);
        // Two sessions, ordered by start time: 09:00 before 10:30.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("09:00", text(first, R.id.timein));
        assertEquals("10:00", text(first, R.id.timeout));
        assertEquals("Bienvenida", text(first, R.id.eventtitle));
        assertEquals("Marta Ruiz", text(first, R.id.speaker));
        View coffee = list.getAdapter().getView(1, null, list);
        assertEquals("10:30", text(coffee, R.id.timein));
        // The second session's row hides its arrow.
        assertEquals(View.GONE, coffee.findViewById(R.id.arrow).getVisibility());

        ((RatingBar) first.findViewById(R.id.ratingbar)).setRating(3.5f);
        TestSupport.await(() -> backend.db.optJSONArray("sessionratings").length() == 2);
        JSONObject rating = backend.db.getJSONArray("sessionratings").getJSONObject(1);
        // uid 2 is the logged attendee and aid 2 the rated session.
        assertEquals(2, rating.getInt("uid"));
        assertEquals(2, rating.getInt("aid"));
        assertEquals(3.5, rating.getDouble("rate"), 0);

        first.findViewById(R.id.askbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.question)).setText("¿Habrá diapositivas?");
        dialog.findViewById(R.id.okbutton).performClick();
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Pregunta enviada", ShadowToast.getTextOfLatestToast());
        assertEquals("¿Habrá diapositivas?", find("sessionquestions", "aid", 2).getString("question"));

        // The user's own rating comes back with the sessions.
        AgendaActivity again = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.list);
        TestSupport.await(() -> list2.getAdapter() != null);
        View row = list2.getAdapter().getView(0, null, list2);
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0);

        // With the server gone, the question is reported as not sent.
        new OkHttpClient().newCall(new Request.Builder().post(RequestBody.create(null, ""))
                .url(a.getString(R.string.sendquestionurl).replace("api/agenda/question", "backend-stand-in/release")).build()).execute().close();
        row.findViewById(R.id.askbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        TestSupport.await(() -> a.getString(R.string.errorinrequest).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void categoriesListOnlyActiveOnesAndEachOpensItsScreen() {
        MainActivitiesActivity staff = openEntry(enterEvent("staff@teva.test", "staff123", 1), "Actividades", MainActivitiesActivity.class);
        // Only active categories become rows; staff see three, in this order.
        List<View> rows = rows(staff);
        List<String> names = new ArrayList<>();
        for (View r : rows) names.add(text(r, R.id.name));
        assertEquals(List.of("Gymkana", "Concurso", "Valoración de equipos"), names);
        Class<?>[] screens = {ActivitiesAgendaActivity.class, StatisticsActivity.class, TeamRatingActivity.class};
        // Row i opens its screen with cid i + 1 as a string, e.g. the third row opens team rating
        // with "3".
        for (int i = 0; i < 3; i++) {
            rows.get(i).performClick();
            Intent next = shadowOf(staff).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), next.getStringExtra("cid"));
        }

        MainActivitiesActivity ana = openEntry(enterEvent("ana@teva.test", "ana123", 1), "Actividades", MainActivitiesActivity.class);
        // For the attendee the second category opens the quiz, where staff get statistics.
        rows(ana).get(1).performClick();
        assertEquals(ActivitiesQuestionsActivity.class.getName(), shadowOf(ana).getNextStartedActivity().getComponent().getClassName());
    }

    /** Texts of a team agenda page: the team, then dates and card titles with their times. */
    private static List<String> page(View page) {
        List<String> out = new ArrayList<>();
        out.add(text(page, R.id.team));
        ViewGroup ll = page.findViewById(R.id.ll);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            // Children with a title view are activity cards, read as "time title"; the others are
            // date headers read as plain TextViews.
            out.add(v.findViewById(R.id.title) == null ? ((TextView) v).getText().toString()
                    : text(v, R.id.time) + " " + text(v, R.id.title));
        }
        return out;
    }

    /** A horizontal drag over the top of the displayed page's list, from and to a fraction of its width. */
    private static void swipe(DecentViewFlipper flipper, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The touch is 5 px below the top of the page's scroll view; x is a fraction of the
        // flipper width, so 0.9 to 0.1 on a 1000 px flipper drags from 900 to 100.
        float y = flipper.getCurrentView().findViewById(R.id.sv).getTop() + 5;
        float w = flipper.getWidth();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from * w, to * w, to * w};
        for (int i = 0; i < 3; i++) {
            // All three events share downTime t and come 10 ms apart; MOVE and UP are at the same
            // x.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0);
            flipper.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lets the page change and its animation finish before the caller reads getDisplayedChild.
        idle(500);
    }

    @Test
    public void teamAgendaGivesStaffAPagePerTeamInDateOrderWithSwipesAndRating() throws Exception {
        enterEvent("staff@teva.test", "staff123", 1);
        ActivitiesAgendaActivity a = open(ActivitiesAgendaActivity.class, "1");
        DecentViewFlipper flipper = a.findViewById(R.id.vflipper);
        // Staff get one page per team, two here, added after a request, hence the wait.
        TestSupport.await(() -> flipper.getChildCount() == 2);
        idle(500);
        assertEquals("Gymkana", text(a.findViewById(R.id.toolbar_top), R.id.toolbar_title));
        // Cards are sorted by date then time: Azul's 17:00 on 10/05 comes before its 10:00 on
        // 11/05.
        assertEquals(List.of("Azul", "10/05/2030", "17:00 Kayak", "11/05/2030", "10:00 Orientación"), page(flipper.getChildAt(0)));
        assertEquals(List.of("Rojo", "10/05/2030", "09:30 Kayak", "12:00 Orientación"), page(flipper.getChildAt(1)));

        // A right-to-left drag goes to the next page; on the last page it stays, and a
        // left-to-right drag goes back to page 0.
        swipe(flipper, 0.9f, 0.1f);
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 0.9f, 0.1f);
        assertEquals(1, flipper.getDisplayedChild());
        swipe(flipper, 0.1f, 0.9f);
        assertEquals(0, flipper.getDisplayedChild());

        // Azul's Orientación (rid 1): a tap on the fourth star posts the rating.
        View bar = ((ViewGroup) flipper.getChildAt(0).findViewById(R.id.ll)).getChildAt(3).findViewById(R.id.ratingbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Only an ACTION_UP is sent, at 0.7 of the bar's width and 5 px down; the bar takes its
        // rating from that x.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() * 0.7f, 5, 0);
        bar.dispatchTouchEvent(up);
        TestSupport.await(() -> backend.findById("teamactivities", 1).optInt("rating") == 4);
    }

    @Test
    public void teamAgendaGivesAnAttendeeOnlyTheirTeamWithoutRating() {
        enterEvent("luis@teva.test", "luis123", 1);
        ActivitiesAgendaActivity a = open(ActivitiesAgendaActivity.class, "1");
        DecentViewFlipper flipper = a.findViewById(R.id.vflipper);
        // Waits for both the single page and its three children, since the page fills after it is
        // added to the flipper.
        TestSupport.await(() -> flipper.getChildCount() == 1 && ((ViewGroup) flipper.getChildAt(0).findViewById(R.id.ll)).getChildCount() == 3);
        idle(500);
        assertEquals(1, flipper.getChildCount());
        assertEquals(List.of("Rojo", "10/05/2030", "09:30 Kayak", "12:00 Orientación"), page(flipper.getChildAt(0)));
        ViewGroup ll = flipper.getChildAt(0).findViewById(R.id.ll);
        // Index 1 is the first card; rating bars are gone for attendees.
        assertEquals(View.GONE, ll.getChildAt(1).findViewById(R.id.ratingbar).getVisibility());
    }

    @Test
    public void teamRatingShowsTheTeamsActivitiesAndSendsARating() {
        enterEvent("staff@teva.test", "staff123", 1);
        // cid 3 is team rating; staff see one row per team activity, two here.
        List<View> staff = rows(open(TeamRatingActivity.class, "3"));
        assertEquals(2, staff.size());
        // A row rebound to the other team's activity rates only that one.
        RecyclerView rv = (RecyclerView) staff.get(0).getParent();
        // Binding row 0 to position 1 makes it show the second activity, so the rating goes to
        // teamactivities 6, not to the activity row 0 first showed.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(staff.get(0)), 1);
        ((RatingBar) staff.get(0).findViewById(R.id.ratingbar)).setRating(1);
        TestSupport.await(() -> backend.findById("teamactivities", 6).optInt("rating") == 1);

        enterEvent("ana@teva.test", "ana123", 1);
        List<View> rows = rows(open(TeamRatingActivity.class, "3"));
        assertEquals(1, rows.size());
        assertEquals("Azul - Cena temática", text(rows.get(0), R.id.title));
        RatingBar bar = rows.get(0).findViewById(R.id.ratingbar);
        // The attendee sees only their team's activity, with its stored rating of 2.
        assertEquals(2f, bar.getRating(), 0);
        bar.setRating(4);
        TestSupport.await(() -> backend.findById("teamactivities", 5).optInt("rating") == 4);
    }

    @Test
    public void quizAnswerGetsItsVerdictAndIsKeptOnReload() throws Exception {
        enterEvent("ana@teva.test", "ana123", 1);
        ActivitiesQuestionsActivity a = open(ActivitiesQuestionsActivity.class, "2");
        List<View> rows = rows(a);
        assertEquals(2, rows.size());
        // Answered in the seed: right, with its option checked.
        View answered = rows.get(1);
        // The seeded answer keeps its button disabled and its first option checked.
        assertEquals("¡Correcto!", text(answered, R.id.answered));
        assertFalse(answered.findViewById(R.id.button).isEnabled());
        assertTrue(((RadioButton) ((RadioGroup) answered.findViewById(R.id.rg)).getChildAt(0)).isChecked());

        View q1 = rows.get(0);
        assertEquals("¿Capital de Portugal?", text(q1, R.id.title));
        RadioGroup rg = q1.findViewById(R.id.rg);
        q1.findViewById(R.id.button).performClick();
        // Pressing with nothing checked sends nothing and leaves the button enabled.
        assertTrue(q1.findViewById(R.id.button).isEnabled());
        // The first option is the wrong answer, so the stored answer has correct false.
        rg.check(rg.getChildAt(0).getId());
        q1.findViewById(R.id.button).performClick();
        TestSupport.await(() -> find("quizanswers", "uid", 2).optInt("qid") == 1);
        assertFalse(find("quizanswers", "uid", 2).getBoolean("correct"));
        // After an answer the list reloads; row 0 is then a new view.
        TestSupport.await(() -> rows(a).get(0) != q1);

        View reloaded = rows(open(ActivitiesQuestionsActivity.class, "2")).get(0);
        assertEquals("Incorrecto", text(reloaded, R.id.answered));
        RadioGroup options = reloaded.findViewById(R.id.rg);
        assertTrue(((RadioButton) options.getChildAt(0)).isChecked());
        // The right option, index 1, is coloured rightgreen, while the wrong pick stays checked
        // and the button stays disabled.
        assertEquals(a.getColor(R.color.rightgreen), ((RadioButton) options.getChildAt(1)).getCurrentTextColor());
        assertFalse(reloaded.findViewById(R.id.button).isEnabled());
    }

    /** The texts of the statistics' components of one type, in order. */
    private static <T extends View> List<String> stats(Activity a, Class<T> type) {
        List<String> out = new ArrayList<>();
        collect(a.findViewById(R.id.ll), type, out);
        return out;
    }

    private static void collect(View v, Class<?> type, List<String> out) {
        if (type.isInstance(v)) {
            StringBuilder s = new StringBuilder();
            // Joins the visible position, name, score and answer texts in that order, so a ranking
            // row reads "position name score" and hidden fields drop out.
            for (int id : new int[]{R.id.position, R.id.name, R.id.score, R.id.answer}) {
                TextView t = v.findViewById(id);
                if (t != null && t.getVisibility() == View.VISIBLE) s.append(t.getText()).append(' ');
            }
            out.add(s.toString().trim());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    @Test
    public void statisticsShowScoresRankingFastestAndAnswersAndTheSwitchChangesScores() throws Exception {
        // In event 2, cid 5 has one team at score 0 and one member, ranked first.
        enterEvent("staff@teva.test", "staff123", 2);
        StatisticsActivity none = open(StatisticsActivity.class, "5");
        TestSupport.await(() -> !stats(none, TeamScoreComponent.class).isEmpty());
        assertEquals(List.of("Verde 0"), stats(none, TeamScoreComponent.class));
        assertEquals(List.of("1 Luis Pérez 0"), stats(none, WinnerUsersComponent.class));
        assertEquals(List.of("Luis Pérez 0"), stats(none, FinalUserWinnerComponent.class));
        // With nobody in its teams there is no fastest user to show
        backend.findById("teams", 3).put("members", new JSONArray());
        open(StatisticsActivity.class, "5");
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(none.getString(R.string.errorinrequest), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        enterEvent("staff@teva.test", "staff123", 1);
        StatisticsActivity s = open(StatisticsActivity.class, "2");
        TestSupport.await(() -> !stats(s, QuestionAnswerComponent.class).isEmpty());
        // Teams and users are listed by score, highest first: Rojo 2 before Azul 1.
        assertEquals(List.of("Rojo 2", "Azul 1"), stats(s, TeamScoreComponent.class));
        assertEquals(List.of("1 Luis Pérez 2", "2 Ana García 1"), stats(s, WinnerUsersComponent.class));
        assertEquals(List.of("Luis Pérez 2"), stats(s, FinalUserWinnerComponent.class));
        assertEquals(List.of("Ana García Siete", "Luis Pérez Lisboa", "Luis Pérez Siete"), stats(s, QuestionAnswerComponent.class));

        List<QuestionAnswerComponent> answers = new ArrayList<>();
        ViewGroup ll = s.findViewById(R.id.ll);
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof QuestionAnswerComponent) answers.add((QuestionAnswerComponent) ll.getChildAt(i));
        }
        // The second answer component, the Lisboa answer, starts active.
        Switch luisLisboa = answers.get(1).findViewById(R.id.active);
        assertTrue(luisLisboa.isChecked());
        // Switching it off marks quizanswer 2 inactive; after reload its point no longer counts,
        // so the team scores tie at 1 and the user ranking reverses.
        luisLisboa.performClick();
        TestSupport.await(() -> !backend.findById("quizanswers", 2).optBoolean("active"));

        StatisticsActivity again = open(StatisticsActivity.class, "2");
        TestSupport.await(() -> !stats(again, QuestionAnswerComponent.class).isEmpty());
        assertEquals(List.of("Azul 1", "Rojo 1"), stats(again, TeamScoreComponent.class));
        assertEquals(List.of("1 Ana García 1", "2 Luis Pérez 1"), stats(again, WinnerUsersComponent.class));
        assertEquals(List.of("Ana García 1"), stats(again, FinalUserWinnerComponent.class));
    }
}
