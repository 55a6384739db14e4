/*
 * Lists chats in a RecyclerView, with each row showing the nick, last message, avatar and
 * unseen-message count. Without an image, the avatar is the nick's first letter on a round badge
 * in the almacen colour; otherwise Glide loads it circle-cropped. Tapping a row starts
 * ChatDetailActivity with the chat id, image, nick and "chatlist" as the previous screen, then
 * finishes the hosting activity. Each bind sets every view and the click listener again, so
 * recycled rows carry nothing over from earlier chats.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.model.ChatModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Read live by position inside both the bind and the click handler, so it must still match the
     * rows when a tap happens.
     */
    private ArrayList<ChatModel>listChat;
    private Activity activity;
    private Almacen almacen;


    public ChatAdapter(ArrayList<ChatModel> listChat, Activity activity, Almacen almacen){
        this.listChat =listChat;
        this.activity = activity;
        this.almacen = almacen;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_item_layout,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        viewHolder.user.setText(listChat.get(i).getNick());

        // A last message that is null, or "null" in any case, shows no text, as the layout has
        // it.
        if (listChat.get(i).getLastMessage()!=null && !listChat.get(i).getLastMessage().equalsIgnoreCase("null")){
            viewHolder.lastMessage.setText(listChat.get(i).getLastMessage());
        }else{
            viewHolder.lastMessage.setText("");
        }

        // An image that is null or "null" in any case gets the letter badge, and an empty nick
        // then makes substring throw.
        if(listChat.get(i).getImagen()==null || listChat.get(i).getImagen().equalsIgnoreCase("null")){
            String letraInicial = listChat.get(i).getNick().substring(0,1);
            // A load still pending from the chat this row showed before must not cover the badge.
            Glide.with(activity).clear(viewHolder.image);
            // almacen.getColor() must be a colour string that Color.parseColor accepts, or it
            // throws IllegalArgumentException.
            TextDrawable imagen = TextDrawable.builder().buildRound(letraInicial, Color.parseColor(almacen.getColor()));
            viewHolder.image.setImageDrawable(imagen);
        }else{

            Uri path=Uri.parse(listChat.get(i).getImagen());
            // Glide replaces whatever the view held and cancels any earlier load aimed at it.
            Glide.with(activity).load(path).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(viewHolder.image);
        }
        // The listener is set again on every bind, so a recycled row opens the chat at its current
        // position.
        viewHolder.mainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the unseen badge at once, so it does not stay visible while the next
                // screen starts.
                if (listChat.get(i).getUnseen()>0){
                    viewHolder.unseenCv.setVisibility(View.GONE);
                }
                Log.i("Dev","Obtenemos los mensajes con el usuario "+listChat.get(i).getNick());
                Intent intent = new Intent(activity, ChatDetailActivity.class);
                // The detail screen receives these four extras under these exact keys.
                intent.putExtra("idchat", listChat.get(i).getIdChat());
                intent.putExtra("image", listChat.get(i).getImagen());
                intent.putExtra("speakerName", listChat.get(i).getNick());
                intent.putExtra("previous","chatlist");
                activity.startActivity(intent);
                // Finishing after startActivity closes this list activity, so it is not left in
                // the back stack behind the detail screen.
                activity.finish();
            }
        });

        // Zero hides the badge and any other count shows it; setting visibility both ways keeps a
        // recycled row from keeping the previous chat's state.
        viewHolder.unseenTv.setText(String.valueOf(listChat.get(i).getUnseen()));
        if (listChat.get(i).getUnseen() == 0)viewHolder.unseenCv.setVisibility(View.GONE);
        else viewHolder.unseenCv.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return listChat.size();
    }

    /**
     * Looks up the row's avatar, texts, container and unseen badge once per inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private TextView user;
        private TextView lastMessage;
        private RelativeLayout mainRl;
        private CardView unseenCv;
        private TextView unseenTv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            user = (TextView)itemView.findViewById(R.id.user);
            lastMessage = (TextView)itemView.findViewById(R.id.lastmessage);
            mainRl = (RelativeLayout)itemView.findViewById(R.id.mainrl);
            unseenCv = (CardView)itemView.findViewById(R.id.unseencv);
            unseenTv = (TextView)itemView.findViewById(R.id.unseen);
        }
    }
}
