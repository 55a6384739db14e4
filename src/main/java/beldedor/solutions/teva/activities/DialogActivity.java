/*
 * Shows a push message on its own screen. The title and text come straight from the launching
 * intent's extras, an optional image from the "imagen" extra is loaded with Glide, and the single
 * OK button finishes the activity.
 */
package beldedor.solutions.teva.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;

/**
 * Muestra una notificación push que no es de chat (extras "title", "text" e "imagen") hasta que
 * el usuario la cierra.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_dialog_layout);

        ((TextView) findViewById(R.id.dialog_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.dialog_text)).setText(getIntent().getStringExtra("text"));

        String imagen = getIntent().getStringExtra("imagen");
        ImageView imageView = findViewById(R.id.dialog_image);
        // The image extra counts as absent when it is null, empty, or the literal text "null" in
        // any letter case. In those cases the view is set to GONE, so it takes no space in the
        // layout.
        if (imagen != null && !imagen.equalsIgnoreCase("null") && !imagen.equalsIgnoreCase("")) {
            Glide.with(this).load(Uri.parse(imagen)).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
