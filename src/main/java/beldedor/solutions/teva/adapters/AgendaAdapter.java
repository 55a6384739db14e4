/*
 * Builds one agenda row for a list view from each Agenda in a fixed array. Each row shows the
 * start and end times, title, description, a five-star rating, a speaker badge and an ask button
 * tinted with the event colour. Moving the rating bar posts the new rating as a multipart form to
 * the rating URL. The ask button opens a dialog whose OK button posts the typed question for that
 * session. Both requests go through the one OkHttpClient the adapter owns and carry the token from
 * almacen as a header. Times are cut down to HH:mm by obtenerHora and hourMinuteZero.
 */
package beldedor.solutions.teva.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.utils.Almacen;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AgendaAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Backs getCount, getItem and getView, so a list position is always an index into this array.
     */
    private Agenda[] datos;
    private Almacen almacen;
    /**
     * Holds the most recently built question dialog; each ShowDialog call replaces it, and its OK
     * and cancel buttons dismiss whatever it then refers to.
     */
    private Dialog customDialog;
    /**
     * One client is created per adapter and reused for every rating and question request from its
     * rows.
     */
    private OkHttpClient cliente;


    /**
     * The array is kept as given, not copied, and must not be null because getCount reads its
     * length.
     */
    public AgendaAdapter(Context ctx, Agenda[] datos, Almacen almacen) {
        this.ctx = ctx;
        this.datos = datos;
        this.almacen = almacen;
        cliente = new OkHttpClient();
    }

    @Override
    public int getCount() {
        Log.i("Dev","getCount: "+datos.length);
        return datos.length;
    }
    @Override
    public Object getItem(int position) {
        Log.i("Dev","getItem");
        return datos[position];
    }

    @Override
    public long getItemId(int position) {
        Log.i("Dev","getItemId");
        return position; //position guarda el índice actual del elemento de la lista
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Agenda ponente = datos[position];
        // Inflated with no parent, and convertView is not reused, so every call builds a new row
        // view.
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.agenda_item, null);
        TextView timein = (TextView)itemView.findViewById(R.id.timein);
        TextView timeout = (TextView)itemView.findViewById(R.id.timeout);
        TextView eventtitle = (TextView)itemView.findViewById(R.id.eventtitle);
        TextView eventsubtitle = (TextView)itemView.findViewById(R.id.eventsubtitle);
        RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
        ImageView image = (ImageView)itemView.findViewById(R.id.imagen);
        TextView ponentName = (TextView)itemView.findViewById(R.id.speaker);
        TextView ponentSubtitle = (TextView)itemView.findViewById(R.id.speakersubtitle);
        ImageView separador1 = (ImageView)itemView.findViewById(R.id.separador1);
        ImageView separador2 = (ImageView)itemView.findViewById(R.id.separador2);
        Button askbutton = (Button)itemView.findViewById(R.id.askbutton);
        // The button background is cast to GradientDrawable, so the layout must give it a shape
        // drawable. Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for any other event colour.
        GradientDrawable bgAskButton=(GradientDrawable)askbutton.getBackground();
        bgAskButton.setColor(Color.parseColor(almacen.getEvento().getColor()));
        ImageView arrow = (ImageView)itemView.findViewById(R.id.arrow);

        // For a value whose time part is 09:05:00, the row shows 09:05; an unparsable value shows
        // an empty string.
        timein.setText(obtenerHora(ponente.getStartDate()));
        timeout.setText(obtenerHora(ponente.getEndDate()));
        eventtitle.setText(ponente.getTitle());
        eventsubtitle.setText(ponente.getDescription());
        ratingBar.setNumStars(5);
        // A rating that is null, "null" in any case, or empty shows zero stars. Anything else goes
        // through Float.parseFloat, so non-numeric text throws NumberFormatException.
        if (ponente.getRating() == null || ponente.getRating().toLowerCase().equals("null") || ponente.getRating().equals("")){
            ratingBar.setRating(0);
        }else{
            ratingBar.setRating(Float.parseFloat(ponente.getRating()));
        }
        //Para enviar un rating
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The listener is attached after setRating above, so the stored rating does not
                // trigger a post; every later change does. The URL comes from a string resource,
                // and HttpUrl.parse returns null for a malformed one.
                String url = HttpUrl.parse(ctx.getString(R.string.sendratingurl)).newBuilder().build().toString();
                // The form sends the session id, the rating as a float string such as "3.5", and
                // the token, which also goes in the header.
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("aid", String.valueOf(ponente.getId()))
                        .addFormDataPart("rate", String.valueOf(v))
                        .addFormDataPart("token", almacen.getToken())
                        .build();
                Request request =  new okhttp3.Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .post(formBody)
                        .url(url)
                        .build();
                // enqueue runs the call on OkHttp's own threads. Both outcomes are only logged, so
                // the user gets no feedback about the rating.
                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("Dev","enviar rating, onFailure");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("Dev","enviar rating, onResponse");
                        if(response.isSuccessful()){
                            Log.i("Dev","Succesful");
                            response.close();
                        }else{
                            Log.i("Dev","No succesful");
                            // string() reads the whole body and closes it, just as close() does on
                            // the success branch.
                            Log.i("Dev","No succesful :( "+response.body().string());
                        }
                    }
                });
            }
        });
        // The badge is built only when a speaker name exists and is not exactly "null". Without an
        // image, the first letter goes on a black round TextDrawable, and an empty name makes
        // substring throw. Otherwise Glide loads the image URI circle-cropped.
        if (ponente.getSpeakersName() != null && !ponente.getSpeakersName().equals("null")) {
            if (ponente.getSpeakersImage() == null || ponente.getSpeakersImage().equals("null")) {
                String letraInicial = ponente.getSpeakersName().substring(0,1);
                image.setImageDrawable(TextDrawable.builder().buildRound(letraInicial, Color.BLACK));
            }else{
                Uri path = Uri.parse(ponente.getSpeakersImage());
                Glide.with(ctx).load(path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(image);
            }
        }
        // With no speaker, the arrow and both separators are hidden, and the name and subtitle
        // views keep their layout text.
        if (ponente.getSpeakersName() != null && !ponente.getSpeakersName().equals("null")) {
            ponentName.setText(ponente.getSpeakersName());
            ponentSubtitle.setText(ponente.getSpeakersCompany());
        }else {
            arrow.setVisibility(View.GONE);
            separador1.setVisibility(View.GONE);
            separador2.setVisibility(View.GONE);
        }
        askbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Dev","Botón clickado para la posicion "+position+" y la id "+ponente.getId());
                // The captured session id is what the question dialog later posts as "aid".
                ShowDialog(ponente.getId());
            }
        });
        return itemView;
    }


    /**
     * Builds a fresh dialog on each call; because it cannot be cancelled, only the OK and cancel
     * buttons close it.
     */
    private void ShowDialog(int aid) {
        customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        //deshabilito el título por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //deshabilito el cancel
        customDialog.setCancelable(false);
        //le asigno un layout(xml)
        customDialog.setContentView(R.layout.ask_question_layout);
        Button botonok = (Button)customDialog.findViewById(R.id.okbutton);
        GradientDrawable bgOkButton=(GradientDrawable)botonok.getBackground();
        // Both dialog buttons take the event colour the same way as the ask button, with the same
        // parse rules.
        bgOkButton.setColor(Color.parseColor(almacen.getEvento().getColor()));
        Button botoncancel = (Button)customDialog.findViewById(R.id.cancelbutton);
        GradientDrawable bgCancelButton=(GradientDrawable)botoncancel.getBackground();
        bgCancelButton.setColor(Color.parseColor(almacen.getEvento().getColor()));
        final EditText question = (EditText)customDialog.findViewById(R.id.question);
        //Acciones
        botonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request is sent, so the outcome reaches the user
                // only as a toast.
                customDialog.dismiss();

                String url = HttpUrl.parse(ctx.getString(R.string.sendquestionurl)).newBuilder().build().toString();
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("aid", String.valueOf(aid))
                        .addFormDataPart("question", question.getText().toString())
                        .build();
                Request request =  new okhttp3.Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .post(formBody)
                        .url(url)
                        .build();

                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("Dev","Pregunta enviada, onFailure");
                        // OkHttp callbacks run off the main thread, so the toast is posted to the
                        // main looper.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx,ctx.getString(R.string.errorinrequest), Toast.LENGTH_LONG).show());
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        Log.i("Dev","Pregunta enviada, onResponse");
                        if(response.isSuccessful()){
                            Log.i("Dev","Succesful");
                            response.close();
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx,ctx.getString(R.string.questionsent), Toast.LENGTH_LONG).show());
                        }else{
                            Log.i("Dev","no succesful");
                            // An unsuccessful reply shows no toast; its body is read and dropped,
                            // which closes it.
                            response.body().string();
                        }
                    }
                });
            }
        });
        botoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
    //Obtenemos los datos de las horas
    private String obtenerHora (String fecha){
        // Input must begin with this pattern, or parse throws ParseException. In that case the
        // stack trace is printed and an empty string is returned, so the time shows blank. What
        // follows the seconds, such as a six-digit fraction, is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = GregorianCalendar.getInstance();
        String hora_formateada = "";
        try {
            calendar.setTime(formatter.parse(fecha));
            // Parsing and the calendar both use the default time zone, so the hour read back
            // matches the text. For example, 14:05:30 gives "14:05".
            hora_formateada = hourMinuteZero(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hora_formateada;
    }
    //Creo el formato de las horas
    public static String hourMinuteZero(int hora, int minuto){
        // Only values below 10 get a leading zero: 9 and 5 give "09:05", while 14 and 30 pass
        // through as "14:30".
        String cadenahora = hora >= 10?Integer.toString(hora):String.format("0%s", Integer.toString(hora));
        String cadenaminuto = minuto >= 10?Integer.toString(minuto):String.format("0%s", Integer.toString(minuto));
        return cadenahora+":"+cadenaminuto;
    }

}
