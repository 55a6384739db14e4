/*
 * Shows one chat's messages and lets the user post new ones. onCreate reads the chat id, speaker
 * name, speaker image and origin screen from the Intent, registers itself and the chat id in the
 * Almacen application object, and fetches messages if a token is present. getMessages posts the
 * token and chat id, parses the JSON "data" array on the UI thread into ChatMessageModel items,
 * and rebuilds the RecyclerView adapter. sendMessage posts a message and, on a confirming reply,
 * fetches again and clears the input. onPause clears the Almacen chat id and activity reference,
 * and onResume restores them from the last active chat.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ChatDetailAdapter;
import beldedor.solutions.teva.model.ChatMessageModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private Almacen almacen;

    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private ImageView imagen;

    /**
     * previous selects which screen the toolbar arrow and the Back key open: "mytravel",
     * "assistant" or "chatlist"; for any other non-null value, neither one navigates.
     */
    private String speakerName, previous, imageSpeaker, idUser, imageUser;
    /**
     * Starts as the Intent's "idchat" extra and is replaced in onResume by
     * almacen.getLastChatActive().
     */
    private int idChat;
    private ArrayList<ChatMessageModel> listMensajes;
    private ImageView sendButton;
    private EditText messageEt;

    /**
     * Set to true synchronously at the start of getMessages and never reset here, so onCreate and
     * onResume fetch at most once per instance; later fetches come from sendMessage or reload.
     */
    private boolean messagesAsked=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_detail_layout);
        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rView.setLayoutManager(lManager);


        almacen = (Almacen) getApplication();
        almacen.setActivity(this);



        imageSpeaker=getIntent().getStringExtra("image");
        speakerName=getIntent().getStringExtra("speakerName");
        previous=getIntent().getStringExtra("previous");
        // Defaults to 0 when the extra is missing.
        idChat=getIntent().getIntExtra("idchat",0);

        sendButton=findViewById(R.id.sendbutton);
        messageEt=findViewById(R.id.sendmessage);

        Log.i("Dev","idchat: "+idChat);

        // setIdChat is cleared to 0 in onPause, while setLastChatActive keeps the id so that
        // onResume can restore it.
        almacen.setIdChat(idChat);
        almacen.setLastChatActive(idChat);


        Toolbar toolbar = findViewById(R.id.toolbar_top);
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(speakerName);

        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (previous){

                    case "mytravel":
                        Intent myTravelIntent = new Intent(ChatDetailActivity.this,MyTravelActivity.class);
                        startActivity(myTravelIntent);
                        finish();
                        break;

                    case "assistant":
                        Intent assistanceIntent = new Intent(ChatDetailActivity.this,AsistentesActivity.class);
                        startActivity(assistanceIntent);
                        finish();
                        break;

                    case "chatlist":
                        Intent chatIntent = new Intent(ChatDetailActivity.this,ChatsActivity.class);
                        startActivity(chatIntent);
                        finish();
                        break;

                }


            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar=getSupportActionBar();



        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = messageEt.getText().toString();
                // Only the exact empty string is skipped; a message of just spaces is still sent.
                if(!message.equalsIgnoreCase("")){
                    sendMessage(message);
                }
            }
        });


        // A null token, an empty token or the literal text "null" counts as logged out. Because
        // getMessages sets messagesAsked before it returns, the onResume that follows onCreate
        // does not fetch a second time.
        if(!messagesAsked){
            if(almacen.getToken()!=null && !almacen.getToken().equalsIgnoreCase("") && !almacen.getToken().equalsIgnoreCase("null")){
                getMessages();
            }
            else{
                Utils.ShowAlertDialogLogin(this,this);
            }

        }



        imagen = toolbar.findViewById(R.id.image);
        // imageUser is set only when a logged user exists; otherwise the login dialog is shown.
        if(almacen.getLoggedUser()!=null){
            imageUser=almacen.getLoggedUser().getImageUrl();
        }
        else{
            Utils.ShowAlertDialogLogin(this,this);
        }

        // A null, empty or "null" image hides the avatar view instead of loading it; otherwise
        // Glide loads it with a circle crop.
        if(imageSpeaker!=null && !imageSpeaker.equalsIgnoreCase("null") && !imageSpeaker.equalsIgnoreCase("")){

            Uri fileUri = Uri.parse(imageSpeaker);

            Glide.with(this).load(fileUri)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imagen);
        }
        else{
            imagen.setVisibility(View.GONE);
        }

    }


    private void sendMessage(final String message){

        Log.i("Dev","idChat: "+idChat);

        // A new client is built for each request; OkHttp runs the callbacks below on a background
        // thread, so all UI work inside them goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        String url = getString(R.string.sendchaturl);
        // HttpUrl.parse gives null for text that is not an http or https URL, so the sendchaturl
        // resource must hold a valid URL. The parse and build round trip only normalises it.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        url = urlBuilder.build().toString();
        // Sends a multipart form with three fields: token, idChat and message.
        MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("idChat",String.valueOf(idChat))
                .addFormDataPart("message", message);
        MultipartBody requestBody = multibuilder.build();
        Request mensaje = new Request.Builder().post(requestBody).url(url).build();
        client.newCall(mensaje).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("Dev","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatDetailActivity.this,ChatDetailActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Dev","onResponse");
                if (response.isSuccessful()) {
                    Log.i("Dev","Succesful");
                    String resp = response.body().string();
                    Log.i("Dev",resp);
                    // Success is judged by this text in the body, not by the status alone. A 2xx
                    // reply without it does nothing, and the typed text stays in the field.
                    if(resp.contains("Message Sent!")){
                        //Recargamos los mensajes y vaciamos el campo de texto
                        getMessages();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageEt.setText("");
                            }
                        });
                    }


                }
                else{
                    Log.i("Dev","Not succesful");
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatDetailActivity.this,ChatDetailActivity.this);
                        }
                    });
                }
            }
        });
    }

    private void getMessages(){
        // Set before the request is made, so the flag stays true even when the fetch fails.
        messagesAsked=true;

        OkHttpClient client = new OkHttpClient();
        String url = getString(R.string.getchatmessagesurl);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        url = urlBuilder.build().toString();
        // Sends the same form as sendMessage, but without the message field.
        MultipartBody.Builder multibuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("idChat",String.valueOf(idChat));
        MultipartBody requestBody = multibuilder.build();
        Request mensaje = new Request.Builder().post(requestBody).url(url).build();
        client.newCall(mensaje).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("Dev","onFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatDetailActivity.this,ChatDetailActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Dev","onResponse");
                if (response.isSuccessful()) {
                    Log.i("Dev","Succesful");
                    // The body is read here on the background thread, and only the resulting
                    // string is handed to the UI thread.
                    final String resp = response.body().string();
                    Log.i("Dev",resp);
                    // Parsed on the UI thread, so two fetches never fill the list at once
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMessagesFromJson(resp);
                        }
                    });
                }
                else{
                    Log.i("Dev","Not succesful");
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ChatDetailActivity.this,ChatDetailActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread and replaces the whole list on every fetch. A missing key or bad
     * JSON stops the loop, and the messages parsed so far are still shown.
     */
    private void getMessagesFromJson(String resp){
        // A fresh list is made on every call; the previous list stays with the adapter it was
        // given to until generateLayout swaps adapters.
        listMensajes = new ArrayList<>();
        try {
            JSONObject jobj = new JSONObject(resp);
            JSONArray jarr = jobj.getJSONArray("data");
            for(int i=0;i<jarr.length();i++){
                ChatMessageModel cmm = new ChatMessageModel();
                JSONObject jobject = jarr.getJSONObject(i);
                cmm.setIdMessage(jobject.getInt("id"));
                cmm.setIdChat(jobject.getInt("idChat"));
                cmm.setMessage(jobject.getString("message"));
                // The server time is shortened by getAdjustedTime before it is stored.
                cmm.setTime(getAdjustedTime(jobject.getString("time")));
                cmm.setNick(jobject.getString("nick"));
                try{
                    listMensajes.add(cmm);
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        generateLayout();
    }

    //Si el mensaje es de hoy devolvemos solo la parte de la hora
    private String getAdjustedTime(String hora){

        Date currentTime = Calendar.getInstance().getTime();
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(currentTime);

        int index = hora.indexOf(" ");
        String date = hora.substring(0,index);
        date=date.trim();

        int dia = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January is 0 and the +1 gives the calendar month.
        int mes = c.get(Calendar.MONTH);
        mes=mes+1;
        int anyo = c.get(Calendar.YEAR);
        String dia_set,mes_set;
        // Pads to two digits, e.g. day 7 becomes "07", to match the server format.
        if(dia<10){
            dia_set="0"+dia;
        }
        else{
            dia_set=String.valueOf(dia);
        }
        if(mes<10){
            mes_set="0"+mes;
        }
        else{
            mes_set=String.valueOf(mes);
        }
        String fecha = dia_set+"/"+mes_set+"/"+anyo;

        // The comparison ignores case, but the date text is made only of digits and slashes.
        if(date.equalsIgnoreCase(fecha)){
            hora = hora.substring(index);
        }

        return hora;
    }

    private void generateLayout(){

        // The Runnable is posted even when the caller is already on the UI thread, so the adapter
        // swap happens on a later pass of the message loop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on every fetch. The list scrolls to the last position,
                // which shows the newest message if the server returns them oldest first.
                ChatDetailAdapter cda = new ChatDetailAdapter(listMensajes,ChatDetailActivity.this,almacen,ChatDetailActivity.this,imageSpeaker);
                rView.setAdapter(cda);
                rView.scrollToPosition(listMensajes.size()-1);
            }
        });



    }

    /**
     * Public entry point that fetches again regardless of messagesAsked.
     */
    public void reload(){
        Log.i("Dev","Recargamos");
        getMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Dev","Ponemos idChat a 0");
        // While paused, Almacen holds chat id 0 and no activity, so code that reads them sees no
        // open chat screen.
        almacen.setIdChat(0);
        almacen.setActivity(null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Overrides the Intent's id with whatever chat Almacen last marked active.
        idChat=almacen.getLastChatActive();

        if(almacen.getToken()!=null && !almacen.getToken().equalsIgnoreCase("") && !almacen.getToken().equalsIgnoreCase("null")){

            if(!messagesAsked){
                getMessages();
            }

        }
        else{
            // Here a missing token shows the splash dialog, while onCreate shows the login dialog.
            Utils.ShowAlertDialogSplash(this,this);
        }
        almacen.setIdChat(almacen.getLastChatActive());
        almacen.setActivity(this);

    }

    /**
     * super is not called, so Back leaves only through this switch; an unmatched origin makes Back
     * do nothing.
     */
    @Override
    public void onBackPressed() {

        switch (previous){

            case "mytravel":
                Intent myTravelIntent = new Intent(ChatDetailActivity.this,MyTravelActivity.class);
                startActivity(myTravelIntent);
                finish();
                break;

            case "assistant":
                Intent assistanceIntent = new Intent(ChatDetailActivity.this,AsistentesActivity.class);
                startActivity(assistanceIntent);
                finish();
                break;

            case "chatlist":
                Intent chatIntent = new Intent(ChatDetailActivity.this,ChatsActivity.class);
                startActivity(chatIntent);
                finish();
                break;

        }
    }

    /**
     * Public hook that lets other code close this screen.
     */
    public void closeActivity(){
        finish();
    }
}
