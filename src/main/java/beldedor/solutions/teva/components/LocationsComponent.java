package beldedor.solutions.teva.components;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Location;

/**
 * Una localización: nombre, dirección, descripción e imagen. Se crea en el hilo de OkHttp, así que
 * la imagen se carga con post, ya en el hilo principal.
 */
public class LocationsComponent extends LinearLayout {

    public LocationsComponent(Context context, final Location location, final Activity activity) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.location_item_layout, this, true);
        ((TextView) findViewById(R.id.location_name)).setText(location.getName());
        ((TextView) findViewById(R.id.location_address)).setText(location.getAddress());
        ((TextView) findViewById(R.id.location_description)).setText(location.getDescription());
        final ImageView imagen = findViewById(R.id.location_image);
        post(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity).load(Uri.parse(location.getImageUrl())).into(imagen);
            }
        });
    }
}
