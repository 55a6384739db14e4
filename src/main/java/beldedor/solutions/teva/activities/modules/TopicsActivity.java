/*
 * Lists the event's forum topics through ModuleScreen.loadList, which fills the parallel id and
 * title lists on a background thread and then sets the adapter. Tapping a row opens
 * QuestionsActivity with that topic's id as "tid" and its title.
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
 * Tópicos del foro del evento; al pulsar uno se abre QuestionsActivity con su tid y su título.
 */
public class TopicsActivity extends AppCompatActivity {

    private Almacen almacen;
    private ListView lista;
    /**
     * Parallel lists: row i maps to ids.get(i) and titulos.get(i). They are final, so the listener
     * reads the same instances that loadList fills.
     */
    private final ArrayList<Integer> ids = new ArrayList<>();
    private final ArrayList<String> titulos = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_layout);
        almacen = (Almacen) getApplication();
        ModuleScreen.setupActionBar(this, almacen, getString(R.string.forum));
        lista = findViewById(R.id.list);
        // The listener is set before loading, and the list has no rows until the adapter arrives.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TopicsActivity.this, QuestionsActivity.class);
                intent.putExtra("tid", ids.get(i));
                intent.putExtra("title", titulos.get(i));
                startActivity(intent);
            }
        });
        // Each element's "title" field is what the list shows and what is passed on to
        // QuestionsActivity.
        ModuleScreen.loadList(this, almacen, R.string.gettopicsurl, "title", ids, titulos, lista);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
