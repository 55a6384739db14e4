/*
 * Shows each ArrivalModel in a list as a RecyclerView row with its terminal text and a transport
 * icon. The icon is picked by the arrival type and tinted with the event colour using a MULTIPLY
 * filter. Row taps reach an optional listener with the adapter position. The listener can be set
 * at any time, because it is read only when a tap happens.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ArrivalModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class ArrivalsAdapter extends RecyclerView.Adapter<ArrivalsAdapter.ViewHolder> {

    private ArrayList<ArrivalModel> arrivals;
    private Context ctx;
    private Almacen almacen;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private onRecyclerViewItemClickListener mItemClickListener;
    public void setOnItemClickListener(onRecyclerViewItemClickListener mItemClickListener){
        this.mItemClickListener = mItemClickListener;
    }
    /**
     * Callback given the tapped row view and its adapter position.
     */
    public interface onRecyclerViewItemClickListener{
        void onItemClickListener(View view, int position);
    }
    /**
     * The list is kept as given and read live by onBindViewHolder and getItemCount.
     */
    public ArrivalsAdapter(ArrayList<ArrivalModel> arrivals, Context ctx, Almacen almacen){
        this.arrivals = arrivals;
        this.ctx = ctx;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated into the parent without attaching, so the RecyclerView can add the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.arrival_item_layout,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.terminal.setText(arrivals.get(i).getTerminal());
        // A switch on a String throws NullPointerException when the type is null. Matching is
        // exact and case-sensitive. An empty type gets the info icon, and a value outside the five
        // cases shows no icon.
        switch (arrivals.get(i).getType()){
            case "Air":
                // getDrawable with a theme needs API level 21 or later. MULTIPLY multiplies each
                // pixel by the event colour, so white areas take that colour, black stays black
                // and transparency is kept.
                Drawable flightdrawable = ctx.getResources().getDrawable(R.drawable.vuelo, ctx.getTheme());
                flightdrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                viewHolder.image.setImageDrawable(flightdrawable);
                break;
            case "Bus":
                Log.i("Dev","Bus");
                Drawable busdrawable = ctx.getResources().getDrawable(R.drawable.busentrada, ctx.getTheme());
                busdrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                viewHolder.image.setImageDrawable(busdrawable);
                break;
            case "Train":
                Log.i("Dev","Train");
                Drawable traindrawable = ctx.getResources().getDrawable(R.drawable.trenllegada, ctx.getTheme());
                traindrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                viewHolder.image.setImageDrawable(traindrawable);
                break;
            case "Cab":
                Log.i("Dev","Cab");
                Drawable cabdrawable = ctx.getResources().getDrawable(R.drawable.cochellegada, ctx.getTheme());
                cabdrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                viewHolder.image.setImageDrawable(cabdrawable);
                break;
            // An empty type gets the info icon. The log label here repeats the Cab one, so log
            // output alone cannot tell the two apart.
            case "":
                Log.i("Dev","Cab");
                Drawable infodrawable = ctx.getResources().getDrawable(R.drawable.info, ctx.getTheme());
                infodrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                viewHolder.image.setImageDrawable(infodrawable);
                break;
            default:
                // Clearing the image keeps a recycled row from showing the icon of the arrival it
                // held before.
                viewHolder.image.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return arrivals.size();
    }

    /**
     * Registers itself as the click listener for the whole row view, so a tap anywhere on the row
     * is reported.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView terminal;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.image);
            terminal = (TextView)itemView.findViewById(R.id.terminal);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener!=null){
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
                // removed or updates are pending, so a listener should check for it before
                // indexing the list.
                mItemClickListener.onItemClickListener(view, getAdapterPosition());
            }
        }
    }
}
