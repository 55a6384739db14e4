/*
 * Shows activities to be rated, each with a title, a description and a rating bar. Every rating
 * change posts the item's rid, the new rate, its team and its aid as a multipart form, with the
 * token and eid in headers. A successful reply is only closed. An error reply shows a login dialog
 * when it contains the session-expired text, or otherwise a closing error dialog. Network failures
 * are only logged.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.TeamRatingModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TeamRatingAdapter extends RecyclerView.Adapter<TeamRatingAdapter.ViewHolder>{

    private ArrayList<TeamRatingModel> activities;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;

    public TeamRatingAdapter(ArrayList<TeamRatingModel> activities, Context ctx, Almacen almacen, Activity activity) {
        this.activities = activities;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.teamrating_item_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TeamRatingModel actividad = activities.get(position);
        holder.title.setText(actividad.getTitle());
        holder.description.setText(actividad.getDescription());
        // The listener of the item this holder showed before is dropped first, so filling the row
        // posts nothing.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        // Shows the stored rating while no listener is attached.
        holder.ratingBar.setRating(actividad.getRating());
        // fromUser is ignored, so any change to the bar after binding posts a request, including
        // changes not made by touch.
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A new client is built for each change; dragging through several values sends one
                // request for each value.
                OkHttpClient client = new OkHttpClient();

                String url = HttpUrl.parse(ctx.getString(R.string.sendactivityratingurl)).newBuilder().build().toString();

                MultipartBody bodyresquest = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("rid", String.valueOf(actividad.getrId()))
                        .addFormDataPart("rate",String.valueOf(rating))
                        .addFormDataPart("team",actividad.getTeam())
                        .addFormDataPart("aid", String.valueOf(actividad.getaId()))
                        .build();

                Request request = new Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .addHeader("eid", String.valueOf(actividad.geteId()))
                        .post(bodyresquest)
                        .url(url)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No dialog is shown and the bar keeps the new value, so the screen and
                        // the server can disagree after a network failure.
                        Log.i("Tomas", "onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            Log.i("Tomas", "Succesful");
                            // The body is not read on success, so closing the response releases
                            // its connection.
                            response.close();
                        } else {
                            Log.i("Tomas", "Not succesful");
                            // The body is read here off the main thread; only the dialogs are
                            // moved to the UI thread.
                            final String respuesta = response.body().string();
                            Log.i("Tomas", "No succesful :( "+respuesta);
                            if (respuesta.contains(ctx.getString(R.string.sessionexpired))) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogLogin(ctx, activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    /**
     * Just caches the three views; unlike the other adapters, it applies no tint.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView description;
        private RatingBar ratingBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.desc);
            ratingBar = itemView.findViewById(R.id.ratingbar);
        }
    }

}
