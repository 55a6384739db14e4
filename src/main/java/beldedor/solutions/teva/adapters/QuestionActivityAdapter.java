/*
 * Shows a list of multiple-choice questions, each as a title, a radio group of options and a
 * submit button, and posts the chosen option to a server. Within each item's option list, the
 * entry of type "1" becomes the title and every other entry becomes a radio button. When
 * autoEvaluation is on, the entry of type "3" gives the text of the right option. Binding rebuilds
 * the radio group and then either locks an answered question or re-enables the button. A click
 * maps the checked button's text back to an option id and hands it to sendAnswer, which posts
 * asynchronously, updates that row's views on the UI thread and asks the activity to reload.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.model.QuestionContestModel;
import beldedor.solutions.teva.model.QuestionContestSubItem;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QuestionActivityAdapter extends RecyclerView.Adapter<QuestionActivityAdapter.ViewHolder> {

    /**
     * Read both when binding rows and inside sendAnswer's callback, where an aId lookup in it
     * finds the right answer's text; the item count follows its size.
     */
    private ArrayList<QuestionContestModel> questions;
    private Context ctx;
    private ActivitiesQuestionsActivity activity;
    private Almacen almacen;
    /**
     * When true, answered rows get a correct/incorrect label and their options turn green or red;
     * when false, answering only disables the row and shows the answered label.
     */
    private boolean autoEvaluation;
    /**
     * Holds whichever radio button the result-colouring loop in sendAnswer last visited; it is
     * shared by every row and every call.
     */
    private RadioButton radioButton;

    public QuestionActivityAdapter(ArrayList<QuestionContestModel> questions, Context ctx, ActivitiesQuestionsActivity activity, Almacen almacen, boolean autoEvaluation) {
        this.questions = questions;
        this.ctx = ctx;
        this.activity = activity;
        this.almacen = almacen;
        this.autoEvaluation = autoEvaluation;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_activity_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final QuestionContestModel question = questions.get(position);
        String titulo = "";
        String answerText = "";

        // If several type "1" entries exist the last one wins; with none the title is set to an
        // empty string.
        for (int i = 0; i < question.getArrayQuestions().size(); i++) {
            if (question.getArrayQuestions().get(i).getType().equalsIgnoreCase("1")){
                titulo = question.getArrayQuestions().get(i).getText();
            }
        }
        holder.title.setText(titulo);
        // The radio buttons are created in code, so without clearing, a rebind of the same holder
        // would append a second set of options.
        holder.rg.removeAllViews();

        for (int i = 0; i < question.getArrayQuestions().size(); i++) {
            if (!question.getArrayQuestions().get(i).getType().equalsIgnoreCase("1")){
                // RadioGroup gives each added child that has no id a generated one; the click
                // handler compares against that id through getCheckedRadioButtonId.
                RadioButton rb = new RadioButton(ctx);
                rb.setText(question.getArrayQuestions().get(i).getText());
                holder.rg.addView(rb);
            }
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Tomas", "Botón pulsado");
                Log.i("Tomas", "Tenemos activado el RadioButton con la id " + holder.rg.getCheckedRadioButtonId());
                // Without a chosen option nothing is sent and the button stays enabled.
                if (holder.rg.getCheckedRadioButtonId() == View.NO_ID) return;
                holder.button.setEnabled(false);
                String sessionToken = almacen.getToken();
                String eId = question.geteId();
                String rId = "";
                String aId = question.getaId();
                String cId = question.getcId();
                String textselected = "";

                // Recovers the checked option's text, because the generated ids carry no link to
                // the option ids.
                for (int i = 0; i < holder.rg.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) holder.rg.getChildAt(i);
                    if (rb.getId() == holder.rg.getCheckedRadioButtonId()) {
                        Log.i("Tomas", "Mandamos el texto "+rb.getText());
                        textselected = rb.getText().toString();
                    }
                }

                // Matches case-insensitively against every entry, the title included; if several
                // texts match, the last entry's id is sent, and if none match rId stays empty and
                // is still posted.
                for (int i = 0; i < question.getArrayQuestions().size(); i++) {
                    if (question.getArrayQuestions().get(i).getText().equalsIgnoreCase(textselected)) {
                        Log.i("Tomas", "Mandamos como rid la id "+question.getArrayQuestions().get(i).getId());
                        rId = String.valueOf(question.getArrayQuestions().get(i).getId());
                    }
                }
                // The row's own views are passed so that the asynchronous callback updates this
                // row and no other.
                sendAnswer(sessionToken, eId, rId, aId, cId, holder.answered, holder.button, holder.rg);
            }
        });
        // Answered state comes from the model, so a reload after sending brings each row here
        // locked.
        if (question.isAnswered()) {
            if (autoEvaluation) {
                answerText = "";
                // The last type "3" entry's text is the one taken as correct; with none, every
                // option turns red below.
                for (int i = 0; i < question.getArrayQuestions().size(); i++) {
                    if (question.getArrayQuestions().get(i).getType().equalsIgnoreCase("3")){
                        answerText = question.getArrayQuestions().get(i).getText();
                    }
                }
            }
            holder.button.setEnabled(false);
            holder.answered.setVisibility(View.VISIBLE);
            if (autoEvaluation) {
                // Only a result equal to "Incorrect", ignoring case, shows the incorrect label;
                // any other value counts as correct.
                if (question.getResult().equalsIgnoreCase("Incorrect")) {
                    holder.answered.setText(ctx.getString(R.string.incorrect));
                } else {
                    holder.answered.setText(ctx.getString(R.string.correct));
                }
            }
            // Each option is disabled; the one whose text equals the stored answer text is checked
            // again, since the group was just rebuilt unchecked.
            for (int i = 0; i < holder.rg.getChildCount(); i++) {
                RadioButton rb = (RadioButton) holder.rg.getChildAt(i);
                holder.rg.getChildAt(i).setEnabled(false);
                if (autoEvaluation) {
                    if (rb.getText().toString().equalsIgnoreCase(question.getAnswerText()))
                        rb.setChecked(true);
                    if (rb.getText().toString().equalsIgnoreCase(answerText)) {
                        rb.setTextColor(ctx.getColor(R.color.rightgreen));
                    } else {
                        rb.setTextColor(ctx.getColor(R.color.red));
                    }
                }
            }
        } else {
            // Reset explicitly because a holder bound earlier to an answered state would otherwise
            // keep its button disabled and its label visible.
            holder.button.setEnabled(true);
            holder.answered.setVisibility(View.GONE);
        }
    }

    /**
     * The three ids go in a multipart form and the token and eid go in headers, posted to the URL
     * held in a string resource. OkHttp runs both callbacks off the main thread, so every view
     * change is posted through runOnUiThread.
     */
    private void sendAnswer(String token, String eId, String rId, String aId, String cId, TextView answered, Button button, RadioGroup rg) {
        Log.i("Tomas", "Enviando:");
        Log.i("Tomas", "RID: "+rId);
        Log.i("Tomas", "EID: "+eId);
        Log.i("Tomas", "AID: "+aId);
        Log.i("Tomas", "CID: "+cId);

        OkHttpClient client = new OkHttpClient();
        String url = HttpUrl.parse(ctx.getString(R.string.sendanswerquestionactivity)).newBuilder().build().toString();

        MultipartBody bodyresquest = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("rid", rId)
                .addFormDataPart("aid", aId)
                .addFormDataPart("cid", cId)
                .build();

        Request request = new Request.Builder()
                .addHeader("token", token)
                .addHeader("eid", eId)
                .post(bodyresquest)
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Tomas", "onFailure");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i("Tomas", "Succesful");
                    // string() reads and closes the body, so it is read once and kept for the UI
                    // runnable.
                    final String resp = response.body().string();
                    Log.i("Tomas", resp);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (autoEvaluation) {
                                // An empty body leaves the label's current text and only makes it
                                // visible; otherwise any body containing "Incorrect" counts as a
                                // wrong answer.
                                if (!resp.equalsIgnoreCase("")) {
                                    if (resp.contains("Incorrect")) {
                                        answered.setText(ctx.getString(R.string.incorrect));
                                    } else {
                                        answered.setText(ctx.getString(R.string.correct));
                                    }
                                }
                            }
                            answered.setVisibility(View.VISIBLE);
                            button.setEnabled(false);
                        }
                    });
                    // Finds the answered question by aId to get its type "3" text for the coloring
                    // below; without one, no option is green.
                    String correctText = "";
                    for (int i = 0; i < questions.size(); i++) {
                        if (questions.get(i).getaId().equalsIgnoreCase(aId)) {
                            Log.i("Tomas", "Tenemos un match");
                            for (int j = 0; j < questions.get(i).getArrayQuestions().size(); j++) {
                                if (questions.get(i).getArrayQuestions().get(j).getType().equalsIgnoreCase("3")) {
                                    Log.i("Tomas", "La respuesta correcta es "+questions.get(i).getArrayQuestions().get(j).getText());
                                    correctText = questions.get(i).getArrayQuestions().get(j).getText();
                                }
                            }
                        }
                    }

                    final String rightText = correctText;
                    // Disables every option of the answered row and, with autoEvaluation, colours
                    // the option whose text equals the right text green and all others red.
                    activity.runOnUiThread(() -> { for (int i = 0; i < rg.getChildCount(); i++) {
                        radioButton = (RadioButton) rg.getChildAt(i);
                        radioButton.setEnabled(false);
                        Log.i("Tomas", "Text: "+rightText);
                        if (autoEvaluation) {
                            if (radioButton.getText().toString().equalsIgnoreCase(rightText)) {
                                Log.i("Tomas", "Le cambiamos el color al RadioButton con el texto "+rightText);
                                radioButton.setTextColor(ctx.getColor(R.color.rightgreen));
                            } else {
                                radioButton.setTextColor(ctx.getColor(R.color.red));
                            }
                        }
                    } });
                    // Called directly on the callback thread, while the two UI runnables above are
                    // only queued, so the reload may start before they run.
                    activity.Recargar();
                } else {
                    Log.i("Tomas", "Not succesful");
                    // Error bodies are read whole and checked for the session-expired text from
                    // resources; a match opens the login dialog, anything else opens a closing
                    // error dialog.
                    final String responsebody = response.body().string();
                    Log.i("Tomas", responsebody);
                    if (responsebody.contains(ctx.getString(R.string.sessionexpired))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ctx, activity);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Inner class, so it can reach almacen and ctx to tint the button's background with the event
     * colour and make its text white once per holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RadioGroup rg;
        private Button button;
        private TextView answered;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            rg = itemView.findViewById(R.id.rg);
            button = itemView.findViewById(R.id.button);
            GradientDrawable bgShape = (GradientDrawable)button.getBackground();
            bgShape.setColor(Color.parseColor(almacen.getEvento().getColor()));
            button.setTextColor(ctx.getColor(R.color.white));
            answered = itemView.findViewById(R.id.answered);
        }
    }

}
