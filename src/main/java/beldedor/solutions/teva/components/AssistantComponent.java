/*
 * Builds one list row for an assistant from an AsistenteModel: a picture, a name, and a chat icon
 * that is hidden when almacen reports no chat. Tapping the icon while internet is available posts
 * a multipart form to the create-chat endpoint through OkHttp. A successful response carries the
 * chat id in "data"; that id is stored in almacen and passed, with the assistant's image and name,
 * to ChatDetailActivity. A network failure, a non-successful response or an unreadable body each
 * end in the same error alert. The Activity is needed because alerts and image updates are posted
 * through its runOnUiThread.
 */
package beldedor.solutions.teva.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.model.AsistenteModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantComponent extends RelativeLayout {

    private Context ctx;
    private ImageView imagen, icono;
    private AsistenteModel asistente;
    private TextView nombreAsistente;
    private Activity activity;
    private Almacen almacen;
    /**
     * Both fields are written only by their setters, and getId reads the model rather than id.
     */
    private int id, attendantId;

    public AssistantComponent(Context context, AsistenteModel asis, Activity activ, Almacen almac) {
        super(context);
        ctx = context;
        asistente = asis;
        activity = activ;
        almacen = almac;
        inicializar();
    }

    /**
     * With attachToRoot true, the layout becomes this view's child, so findViewById searches it.
     * It must run before asignarEventos and hideIcon, which both use icono.
     */
    private void inicializar(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.assistant_item_layout, this, true);
        imagen = (ImageView) findViewById(R.id.assistant_image);
        nombreAsistente = (TextView) findViewById(R.id.assistant_name);
        icono = (ImageView) findViewById(R.id.chatimage);

        asignarEventos(asistente);
        if (!almacen.isHabemusChat()){
            hideIcon();
        }
    }

    private void asignarEventos(final AsistenteModel asistente){
        icono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("AppDebug", "Queremos hablar con el usuario cuyo id de asistente es "+asistente.getId()+" y su nombre es "+asistente.getFullName());
                // When offline, only a toast is shown and no request is made.
                if (Utils.isInternetAvailable(ctx)){
                    CrearChat(asistente.getId());
                } else {
                    Toast.makeText(ctx, ctx.getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void CrearChat(int iduser) {
        OkHttpClient client = new OkHttpClient();
        // createchaturl must be an absolute http or https URL, because HttpUrl.parse returns null
        // for anything else.
        HttpUrl url = HttpUrl.parse(ctx.getString(R.string.createchaturl))
                .newBuilder()
                .build();
        // The form sends almacen's token, the assistant's id as receiver, and the current event's
        // id as eid. almacen must therefore already hold an event.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("receiver", String.valueOf(iduser))
                .addFormDataPart("eid", String.valueOf(almacen.getEvento().getId()))
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(url.toString())
                .build();

        // enqueue runs the call asynchronously, and both callbacks arrive on an OkHttp worker
        // thread. That is why every alert below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("AppDebug", "onFailure");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                    }
                });
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                Log.i("AppDebug", "onResponse");
                if (response.isSuccessful()) {
                    Log.i("AppDebug", "Succesful");
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String resultado = response.body().string();
                    Log.i("AppDebug", resultado);
                    JSONObject json = null;
                    // If the body is not JSON or "data" is not an int, there is no chat to open:
                    // the request's error is shown instead.
                    int idchat = 0;
                    try {
                        json = new JSONObject(resultado);
                        idchat = json.getInt("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                            }
                        });
                        return;
                    }
                    // The chat id is stored in almacen before ChatDetailActivity starts, and it is
                    // also passed as the "idchat" extra.
                    almacen.setIdChat(idchat);
                    Intent i = new Intent(ctx, ChatDetailActivity.class);
                    i.putExtra("idchat", idchat);
                    i.putExtra("image", asistente.getImage());
                    i.putExtra("speakerName", asistente.getName());
                    // The "previous" extra marks that the chat was opened from an assistant row.
                    i.putExtra("previous", "assistant");
                    activity.startActivity(i);
                } else {
                    Log.i("AppDebug","Not succesful");
                    // Closing the unread body releases the connection before the alert is shown.
                    response.close();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                        }
                    });
                }
            }
        });
    }

    public void setName(String name){
        this.nombreAsistente.setText(name);
    }

    /**
     * With urlImage true, src is loaded through Glide and cropped to a circle. Otherwise text is
     * drawn on a round badge in almacen's colour. Both paths update the view on the UI thread, so
     * this can be called from any thread.
     */
    public void setImage(boolean urlImage, String text, String src){
        if (urlImage){
            final Uri target = Uri.parse(src);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Glide.with(ctx).load(target)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(imagen);
                }
            });
        } else {
            // almacen's colour must be a string Color.parseColor accepts, such as "#RRGGBB", or it
            // throws.
            final TextDrawable drawable = TextDrawable.builder().buildRound(text, Color.parseColor(almacen.getColor()));
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    imagen.setImageDrawable(drawable);
                }
            });
        }
    }

    public void hideIcon(){
        this.icono.setVisibility(View.GONE);
    }

    public String getName() {
        return asistente.getFullName();
    }

    /**
     * Returns the assistant's id from the model. Because setId is overridden as well, neither
     * method touches the View's own id.
     */
    @Override
    public int getId() {
        return asistente.getId();
    }

    public String getImage() {
        return asistente.getImage();
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public int getAttendantId() {
        return attendantId;
    }

    public void setAttendantId(int attendantId) {
        this.attendantId = attendantId;
    }
}
