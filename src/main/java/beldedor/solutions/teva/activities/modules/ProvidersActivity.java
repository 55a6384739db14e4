/*
 * Lists the event's providers through ModuleScreen.loadList, which fills the parallel id and name
 * lists and sets the adapter. A tap opens ProviderDetailsActivity with the tapped provider's id
 * and name. The screen registers itself in Almacen while in the foreground.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Proveedores del evento; al pulsar uno se abre ProviderDetailsActivity con su id y su nombre,
 * como hace el mapa. Mientras se muestra, queda registrada en Almacen.
 */
public class ProvidersActivity extends AppCompatActivity {

    private Almacen almacen;
    private ListView lista;
    /**
     * Parallel lists: position i in the ListView matches ids.get(i) and nombres.get(i). They are
     * final, so the instances loadList fills are the same ones the click listener reads.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> nombres = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_layout);
        almacen = (Almacen) getApplication();
        ModuleScreen.setupActionBar(this, almacen, getString(R.string.providers));
        lista = findViewById(R.id.list);
        // The list stays empty and unclickable until loadList sets its adapter.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ProvidersActivity.this, ProviderDetailsActivity.class);
                intent.putExtra("id", ids.get(i));
                intent.putExtra("provider", nombres.get(i));
                startActivity(intent);
            }
        });
        // The "name" field of each element is what the list shows and what becomes the details
        // title.
        ModuleScreen.loadList(this, almacen, R.string.getprovidersurl, "name", ids, nombres, lista);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so Almacen never keeps this screen while
        // it is paused.
        almacen.setpActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        almacen.setpActivity(null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
