/*
 * Builds one ranking row from the shared score row layout. Position, name and score are shown
 * exactly as the caller's strings, with no formatting, and the row is fixed once constructed.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * Una fila del ranking de usuarios: posición, nombre y puntuación.
 */
public class WinnerUsersComponent extends LinearLayout {

    public WinnerUsersComponent(Context context, String user, String position, String score) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.score_row_layout, this, true);
        ((TextView) findViewById(R.id.position)).setText(position);
        ((TextView) findViewById(R.id.name)).setText(user);
        ((TextView) findViewById(R.id.score)).setText(score);
    }
}
