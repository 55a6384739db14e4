/*
 * Builds one team score row from the shared score row layout with the position column hidden. The
 * score int is shown as its decimal text, and the row cannot be changed after construction.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * Una fila de las estadísticas: un equipo y su puntuación.
 */
public class TeamScoreComponent extends LinearLayout {

    public TeamScoreComponent(Context context, String team, int score) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.score_row_layout, this, true);
        findViewById(R.id.position).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.name)).setText(team);
        ((TextView) findViewById(R.id.score)).setText(String.valueOf(score));
    }
}
