/*
 * Feeds a RecyclerView with chat messages and picks one of two row layouts per message by
 * comparing its nick with the logged-in user's name from almacen. getItemViewType decides the side
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills text and time and,
 * where the layout has an avatar, draws it. The speaker image string given at construction is
 * shared by every row, so all avatars come from the same source.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ChatMessageModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Mensajes de un chat en el orden recibido. Los del usuario autenticado (su nick es su nombre) van
 * a la derecha; los del otro, a la izquierda con la imagen del speaker o su inicial.
 */
public class ChatDetailAdapter extends RecyclerView.Adapter<ChatDetailAdapter.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and read back by onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static final int PROPIO = 0, OTRO = 1;

    private ArrayList<ChatMessageModel> listMensajes;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;
    /**
     * One image string for the whole conversation; null, empty or the literal text "null" all
     * count as no image.
     */
    private String imageSpeaker;

    public ChatDetailAdapter(ArrayList<ChatMessageModel> listMensajes, Context ctx, Almacen almacen, Activity activity, String imageSpeaker) {
        this.listMensajes = listMensajes;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
        this.imageSpeaker = imageSpeaker;
    }

    /**
     * With no logged user every message counts as OTRO, so all rows use the left layout. Example:
     * nick "Ana" with a logged user named "Ana" gives PROPIO, while "ana" gives OTRO, because
     * equals is case-sensitive.
     */
    @Override
    public int getItemViewType(int position) {
        String nick = listMensajes.get(position).getNick();
        return almacen.getLoggedUser() != null && nick.equals(almacen.getLoggedUser().getName()) ? PROPIO : OTRO;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        int layout = viewType == PROPIO ? R.layout.chat_message_mine_layout : R.layout.chat_message_other_layout;
        return new ViewHolder(LayoutInflater.from(ctx).inflate(layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ChatMessageModel mensaje = listMensajes.get(i);
        viewHolder.message.setText(mensaje.getMessage());
        viewHolder.time.setText(mensaje.getTime().trim());
        // findViewById returns null when the inflated layout has no speakerimage view, so such
        // rows stop after text and time.
        if (viewHolder.image == null) {
            return;
        }
        //Sin imagen del speaker, su inicial en el color del evento
        if (imageSpeaker == null || imageSpeaker.equalsIgnoreCase("null") || imageSpeaker.equalsIgnoreCase("")) {
            String letraInicial = mensaje.getNick().substring(0, 1);
            // The badge shows the first character of the nick on a round shape, in the colour
            // string kept by almacen.
            viewHolder.image.setImageDrawable(TextDrawable.builder().buildRound(letraInicial, Color.parseColor(almacen.getColor())));
        } else {
            // Glide is tied to the activity, and the image is cropped to a circle before it
            // reaches the ImageView.
            Glide.with(activity).load(Uri.parse(imageSpeaker))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        return listMensajes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView message;
        private TextView time;
        private ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.message);
            time = (TextView) itemView.findViewById(R.id.time);
            image = (ImageView) itemView.findViewById(R.id.speakerimage);
        }
    }
}
