/*
 * Shows one name and one score in the shared score row layout, with its position column hidden.
 * setUser and setScore can be called in any order, and each looks up its TextView on every call.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * El usuario más rápido de las estadísticas, con su puntuación.
 */
public class FinalUserWinnerComponent extends LinearLayout {

    public FinalUserWinnerComponent(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.score_row_layout, this, true);
        findViewById(R.id.position).setVisibility(View.GONE);
    }

    public void setUser(String user) {
        ((TextView) findViewById(R.id.name)).setText(user);
    }

    public void setScore(int score) {
        ((TextView) findViewById(R.id.score)).setText(String.valueOf(score));
    }
}
