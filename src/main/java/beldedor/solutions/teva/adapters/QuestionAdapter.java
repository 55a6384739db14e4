/*
 * Lists forum questions with their text, author and date with time. Each row has a button that
 * opens AnswersActivity for that question, passing its id, its text and the adapter's topic as
 * extras. The button is tinted once when the holder is created and again on every bind.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AnswersActivity;
import beldedor.solutions.teva.model.QuestionModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder>{

    private ArrayList<QuestionModel> questions;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;
    /**
     * Not shown in the rows; it is only forwarded to AnswersActivity so that the next screen knows
     * the topic.
     */
    private String topic;

    public QuestionAdapter(ArrayList<QuestionModel> questions, Context ctx, Almacen almacen, Activity activity, String topic) {
        this.questions = questions;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
        this.topic = topic;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final QuestionModel question = questions.get(position);
        holder.question.setText(question.getQuestion());
        holder.user.setText(question.getUser());
        // Date and hour are joined with three spaces in a single text view.
        holder.date.setText(question.getDate()+"   "+question.getHour());

        // Overrides the event colour set in the holder constructor with almacen.getColor(), so the
        // bound colour is the one seen.
        GradientDrawable bgShape = (GradientDrawable)holder.button.getBackground();
        bgShape.setColor(Color.parseColor(almacen.getColor()));
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is captured as final, so each button opens the question bound to it at
                // that moment.
                Log.i("Tomas", "Preguntas para la question con la id "+question.getId());
                Intent openQuestionIntent = new Intent(activity, AnswersActivity.class);
                // The extras are read by AnswersActivity under the keys "id", "question" and
                // "topic".
                openQuestionIntent.putExtra("id", question.getId());
                openQuestionIntent.putExtra("question", question.getQuestion());
                openQuestionIntent.putExtra("topic", topic);
                activity.startActivity(openQuestionIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView question;
        private TextView user;
        private TextView date;
        private Button button;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question);
            user = itemView.findViewById(R.id.user);
            date = itemView.findViewById(R.id.date);
            button = itemView.findViewById(R.id.button);
            GradientDrawable bgShape = (GradientDrawable)button.getBackground();
            bgShape.setColor(Color.parseColor(almacen.getEvento().getColor()));
        }
    }

}
