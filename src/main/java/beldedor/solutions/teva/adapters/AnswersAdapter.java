/*
 * Binds each AnswerModel in a list to a RecyclerView row showing an avatar, user, answer text,
 * date and hour. The avatar is the user's first letter on a round backcolor drawable when the
 * image is null or "null" in any case; otherwise Glide loads the image URI through the activity
 * and circle-crops it. onCreateViewHolder inflates a row and ViewHolder looks up its views once,
 * then onBindViewHolder fills them for each position.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.AnswerModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * RecyclerView adapter for answers. Rows whose isMarked() is true get the moderatorcolor
 * background; the others none.
 */
public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.ViewHolder> {
    /**
     * The list is read live by position and count, so the caller must notify the adapter when it
     * changes.
     */
    private ArrayList<AnswerModel> answers;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;

    public AnswersAdapter(ArrayList<AnswerModel> answers, Context ctx, Activity activity, Almacen almacen){
        this.answers = answers;
        this.ctx = ctx;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        //le pongo el layout
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.answer_item_layout,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        AnswerModel respuesta = answers.get(i);
        // An empty user name makes substring throw StringIndexOutOfBoundsException when there is
        // no image.
        if (respuesta.getImagen()==null || respuesta.getImagen().toLowerCase().equals("null")) {
            String letraInicial = respuesta.getUser().substring(0, 1);
            // Context.getColor(int) needs API level 23 or later.
            TextDrawable imagen = TextDrawable.builder().buildRound(letraInicial, ctx.getColor(R.color.backcolor));
            viewHolder.image.setImageDrawable(imagen);
        }else{
            Uri path=Uri.parse(respuesta.getImagen());
            Glide.with(activity).load(path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.image);
        }
        viewHolder.user.setText(respuesta.getUser());
        viewHolder.answer.setText(respuesta.getAnswer());
        viewHolder.date.setText(respuesta.getDate());
        viewHolder.hour.setText(respuesta.getHour());
        // Both branches set the background, so a recycled row never keeps the highlight of the
        // answer it showed before.
        if (respuesta.isMarked()){
            viewHolder.cvrl.setBackgroundColor(ctx.getColor(R.color.moderatorcolor));
        }else{
            viewHolder.cvrl.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imagen;
        private ImageView image;
        private TextView user;
        private TextView answer;
        private TextView date;
        private TextView hour;
        private RelativeLayout cvrl;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            user = (TextView)itemView.findViewById(R.id.name);
            answer = (TextView)itemView.findViewById(R.id.answertext);
            date = (TextView)itemView.findViewById(R.id.date);
            hour = (TextView)itemView.findViewById(R.id.hour);
            cvrl = (RelativeLayout)itemView.findViewById(R.id.cvrl);

        }
    }
}
