/*
 * Lists the valid events from Almacen as two-line rows of name and start date. Tapping a row
 * stores that event's colours in Almacen and opens EventActivity with its id, and EventActivity
 * then looks the event up again by that id.
 */
package beldedor.solutions.teva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Lista de los eventos válidos del usuario; al pulsar uno se abre EventActivity.
 */
public class EventListActivity extends AppCompatActivity {

    private Almacen almacen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_layout);
        setTitle(getString(R.string.selectevent));

        almacen = (Almacen) getApplication();
        // The same list backs both the rows and the tap handler, so row index i maps directly to
        // eventos.get(i).
        final ArrayList<Evento> eventos = almacen.getEventosValidos();
        String[] items = new String[eventos.size()];
        for (int i = 0; i < eventos.size(); i++) {
            // Each row shows the name, then the start date on its own line after the newline.
            items[i] = eventos.get(i).getName() + "\n" + eventos.get(i).getStartDate();
        }

        ListView lv = (ListView) findViewById(R.id.eventlist);
        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_item_layout, R.id.textView, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Evento evento = eventos.get(i);
                /*<-- Save the color and background color in the application-->*/
                almacen.setColor(evento.getColor());
                almacen.setBgColor(evento.getBgColor());

                Intent intent = new Intent(EventListActivity.this, EventActivity.class);
                // Only the id is passed; EventActivity finds the event itself in
                // Almacen.getEventosValidos.
                intent.putExtra("idEvento", evento.getId());
                startActivity(intent);
            }
        });
    }
}
