/*
 * Lists activity categories in a RecyclerView and turns a tap on a row into the screen for that
 * category. onBindViewHolder fills name and image, then attaches a click listener. The listener
 * maps the category type to an activity class and starts it, with the category id as the "cid"
 * extra. The isPM flag chosen at construction switches quiz categories from the answering screen
 * to the statistics screen.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ActivitiesAgendaActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.activities.modules.TeamRatingActivity;
import beldedor.solutions.teva.model.ActivityModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Una fila por categoría de actividades (nombre e imagen). Al pulsarla abre, según su tipo, la
 * agenda de equipos, el concurso (el staff ve sus estadísticas) o la valoración de equipos, con
 * el cid de la categoría.
 */
public class MainActivitiesAdapter extends RecyclerView.Adapter<MainActivitiesAdapter.ViewHolder> {

    private ArrayList<ActivityModel> activities;
    private Context ctx;
    private Activity activity;
    /**
     * Fixed for the adapter's life and read only when a quiz row is tapped.
     */
    private boolean isPM;

    public MainActivitiesAdapter(ArrayList<ActivityModel> activities, Context ctx, Activity activity, boolean isPM, Almacen almacen) {
        this.activities = activities;
        this.ctx = ctx;
        this.activity = activity;
        this.isPM = isPM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener below can capture the category this row was bound with.
        final ActivityModel categoria = activities.get(position);
        holder.name.setText(categoria.getName());
        // A null or empty image string skips the Glide load entirely.
        if (categoria.getImage() != null && !categoria.getImage().equals("")) {
            Glide.with(ctx).load(categoria.getImage()).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Class<?> pantalla;
                // Example: type "quiz" opens StatisticsActivity when isPM is true and
                // ActivitiesQuestionsActivity when it is false. Any type other than the three
                // cases returns without starting anything. The match is exact and case-sensitive.
                switch (categoria.getType()) {
                    case "agenda":
                        pantalla = ActivitiesAgendaActivity.class;
                        break;
                    case "quiz":
                        pantalla = isPM ? StatisticsActivity.class : ActivitiesQuestionsActivity.class;
                        break;
                    case "rating":
                        pantalla = TeamRatingActivity.class;
                        break;
                    default:
                        return;
                }
                // The intent is built from ctx but started through activity; the cid travels as
                // the string returned by getcId.
                Intent i = new Intent(ctx, pantalla);
                i.putExtra("cid", categoria.getcId());
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
        }
    }
}
