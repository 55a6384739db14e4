/*
 * Shows the name passed in the "name" intent extra together with a logo. Tapping the logo toggles
 * between a white and a black background, and the name's text color is always set to the opposite
 * one. The close button ends the activity.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

public class LogoNameActivity extends AppCompatActivity {

    private String nameString;
    private ImageView closeButton;
    /**
     * Starts at 1 and each tap adds one before the check, so the first tap gives 2 and a white
     * background, the second gives 3 and black, and so on.
     */
    private int clicks = 1;
    private RelativeLayout fondo;
    private ImageView logo;
    private TextView name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_name_layout);

        // getStringExtra returns null when the caller set no "name" extra.
        nameString = getIntent().getStringExtra("name");
        name = findViewById(R.id.name);
        closeButton = findViewById(R.id.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fondo = findViewById(R.id.rl);
        logo = findViewById(R.id.logo);
        name.setText(nameString);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks ++;
                if(clicks%2==0){
                    fondo.setBackgroundColor(getColor(R.color.white));
                    name.setTextColor(getColor(R.color.black));
                } else {
                    fondo.setBackgroundColor(getColor(R.color.black));
                    name.setTextColor(getColor(R.color.white));
                }
            }
        });

    }
}
