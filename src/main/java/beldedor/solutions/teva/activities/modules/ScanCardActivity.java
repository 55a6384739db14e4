package beldedor.solutions.teva.activities.modules;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;

/**
 * Shows the signed-in user's QR code image.
 */
public class ScanCardActivity extends AppCompatActivity
{
    private Almacen almacen;
    private ImageView qrCode;
    private User user;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Definimos el layout desde xml
        setContentView(R.layout.qr_layout);
        setTitle("C\u00f3digo QR");

        // Le asociamos el objeto almacen
        almacen = (Almacen) getApplication();

        // Asociamos el ImageView para el QR
        qrCode = findViewById(R.id.qrimageview);

        // Cargamos la imagen en el imageView
        Uri qr = Uri.parse(almacen.getLoggedUser().getQr());
        Picasso.get().load(qr).into(qrCode);

        // Cambiamos el color del action bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.backcolor)));
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // The up arrow closes the screen through onSupportNavigateUp.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Metodo implementado para cerrar la actividad cuando se presiona la flechita
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }
}
