/*
 * Presents two buttons, arrivals and departures. Each opens ArrivalsActivity with an "action"
 * extra of "arrivals" or "departures". onCreate first colours the toolbar with the application
 * colour. It then tints each button's flight icon with the current event's colour before attaching
 * the click handlers.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class TransferActivity extends AppCompatActivity {

    private Almacen almacen;
    private ActionBar actionBar;

    private Button arrivals, departures;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_layout);

        almacen = (Almacen)getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        // The toolbar uses almacen.getColor(), while the button icons below use the event's own
        // colour from almacen.getEvento(); the two can differ.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.transferpm));

        ImageView iv = (ImageView)toolbar.findViewById(R.id.flecha);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        // The default title is hidden because toolbar_title shows the screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        arrivals = (Button)findViewById(R.id.arrivals);
        departures = (Button)findViewById(R.id.departures);

        Drawable arrivalDrawable = getResources().getDrawable(R.drawable.vuelollegada, getTheme());
        // MULTIPLY multiplies each icon pixel by the event colour: white areas take the colour
        // fully, and black areas stay black.
        PorterDuffColorFilter arrivalFilter = new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY);
        arrivalDrawable.setColorFilter(arrivalFilter);

        Drawable departureDrawable = getResources().getDrawable(R.drawable.vuelosalida, getTheme());
        PorterDuffColorFilter departureFilter = new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY);
        departureDrawable.setColorFilter(departureFilter);

        // The tinted drawables replace the buttons' backgrounds, so the icons are the whole
        // visible button.
        arrivals.setBackground(arrivalDrawable);
        departures.setBackground(departureDrawable);

        arrivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Nolan", "Vámonos a las arrivals");
                // Both buttons start the same activity class; only the "action" extra, "arrivals"
                // here, tells the two apart.
                Intent i = new Intent(TransferActivity.this, ArrivalsActivity.class);
                i.putExtra("action", "arrivals");
                startActivity(i);
            }
        });

        departures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Nolan", "Vámonos a las departures");
                Intent i = new Intent(TransferActivity.this, ArrivalsActivity.class);
                // The "departures" value is the only difference from the arrivals handler.
                i.putExtra("action", "departures");
                startActivity(i);
            }
        });
    }
}
