/*
 * Full-screen logo screen whose background takes the event background color held in almacen; the
 * close button ends the activity.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class LogoActivity extends AppCompatActivity {

    private RelativeLayout rl;
    private Almacen almacen;
    private ImageView closeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_layout);

        almacen = (Almacen)getApplication();
        rl = findViewById(R.id.rl);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // getBgColor must return a valid color such as "#RRGGBB".
        rl.setBackgroundColor(Color.parseColor(almacen.getBgColor()));
        closeButton = findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
