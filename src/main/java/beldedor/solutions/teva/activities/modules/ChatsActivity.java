/*
 * Lists the user's chats for the current event, newest ordering first. onCreate and onResume
 * register the activity in Almacen, flag the user as being in the chat list, and call getChats
 * unless a fetch is already marked in progress; onPause undoes both settings. getChats sends a GET
 * with the token and event id as headers. The "data" array in the reply is parsed on the UI thread
 * into ChatModel items, which are sorted, reversed and shown through a new ChatAdapter.
 * chatsCalled guards against overlapping fetches.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ChatAdapter;
import beldedor.solutions.teva.model.ChatModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatsActivity extends AppCompatActivity {


    private ActionBar actionBar;
    private Almacen almacen;

    private RecyclerView rView;
    private LinearLayoutManager lManager;

    private ArrayList<ChatModel> listaChats;

    /**
     * True from the start of getChats until generateLayout finishes. A failed request or a non-2xx
     * reply never reaches generateLayout, so the flag stays true and later onResume calls skip
     * fetching.
     */
    private boolean chatsCalled;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.chats_layout);
        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rView.setLayoutManager(lManager);

        almacen = (Almacen)getApplication();
        //Indicamos que el usuario está en la lista de chats
        almacen.setUserInChatsActivity(true);
        //Establecemos referencia a esta activity en almacén
        almacen.setChatsActivity(this);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.chats));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView book = toolbar.findViewById(R.id.book);
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChatsActivity.this, AsistentesActivity.class);
                startActivity(i);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar=getSupportActionBar();

        if(!chatsCalled){
            // getChats sets chatsCalled before it returns, so the onResume that follows does not
            // fetch a second time.
            getChats();
        }



    }

    /**
     * Public so that code holding the Almacen reference can refresh the list, for example when a
     * message arrives.
     */
    public void getChats(){

        chatsCalled=true;

        OkHttpClient client = new OkHttpClient();
        String url = getString(R.string.getchatsurl);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        url = urlBuilder.build().toString();
        // No method is set, so OkHttp sends a GET. almacen.getEvento() must be non-null here, or
        // building the eid header throws.
        Request mensaje = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .url(url).build();
        client.newCall(mensaje).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("Dev","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatsActivity.this,ChatsActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Dev","onResponse");
                if (response.isSuccessful()) {
                    Log.i("Dev","Succesful");
                    final String resp = response.body().string();
                    Log.i("Dev","RESP: "+resp);
                    // Parsed on the UI thread, so a push-triggered fetch never fills the list
                    // while another one sorts it
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getChatsFromJson(resp);
                        }
                    });
                }
                else{

                    String resp = response.body().string();
                    Log.i("Dev","No succesful :( "+resp);

                    // Only an exact match with the sessionexpired string leads to the login
                    // dialog; any other error body shows the generic error dialog.
                    if(resp.equals(getString(R.string.sessionexpired))){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ChatsActivity.this,ChatsActivity.this);
                            }
                        });

                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatsActivity.this,ChatsActivity.this);
                            }
                        });
                    }


                }
            }
        });

    }

    /**
     * Runs on the UI thread. On a JSON error, the chats parsed so far are still sorted and
     * shown.
     */
    private void getChatsFromJson(String resp){

        listaChats = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(resp);
            JSONArray jarr = jobj.getJSONArray("data");
            Log.i("Dev","Número de objetos: "+jarr.length());
            for(int i=0;i<jarr.length();i++){
                ChatModel cm = new ChatModel();
                JSONObject jobject = jarr.getJSONObject(i);
                // Stores the item's position in the server's array.
                cm.setOrder(i);
                cm.setIdChat(jobject.getInt("id"));
                cm.setIdUser(jobject.getInt("user"));
                cm.setNick(jobject.getString("nick"));
                cm.setImagen(jobject.getString("image"));
                cm.setLastMessage(jobject.getString("lastMessage"));
                cm.setTime(jobject.getString("time"));
                // The parsed Date is stored next to the raw time text, and ChatModel can use it in
                // its ordering.
                cm.setDateObject(Utils.getDateFromStringHourBarNoSeconds(cm.getTime()));
                cm.setUnseen(jobject.getInt("unseen"));
                listaChats.add(cm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        generateLayout();
    }

    /**
     * Runs on the UI thread, since its only caller here is getChatsFromJson, so sorting cannot
     * overlap with another parse. Collections.sort requires ChatModel to be Comparable.
     */
    private void generateLayout(){

        //Ordenamos la lista en orden descendente
        Collections.sort(listaChats);
        //Do not change order!!
        Collections.reverse(listaChats);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatAdapter ca = new ChatAdapter(listaChats,ChatsActivity.this,almacen);
                rView.setAdapter(ca);
            }
        });

        //Ponemos esta var a false para que pueda entrar a llamar otra vez.
        chatsCalled=false;


    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish is called before super, so the up arrow simply closes this screen.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Ponemos a null la referencia a esta activity al salirse de ella
        almacen.setChatsActivity(null);
        //Indicamos que el usuario ya no está en la lista de chats
        almacen.setUserInChatsActivity(false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("Dev","onResume de ChatsActivity");

        //Establecemos referencia a esta activity en almacén
        almacen.setChatsActivity(this);
        //Indicamos que el usuario está en la lista de chats
        almacen.setUserInChatsActivity(true);

        // Runs only when no fetch is marked in progress, as set by onCreate or a fetch still
        // pending.
        if(!chatsCalled){
            getChats();
        }



    }

    /**
     * Each call creates its own player for the pop sound and frees it in the completion listener,
     * so overlapping calls do not share state.
     */
    public void playSound(){
        MediaPlayer mp = MediaPlayer.create(this, R.raw.pop);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }
}
