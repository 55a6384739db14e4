/*
 * Spinner adapter that turns integer status codes into coloured labels: 0 pending, 1 on the way, 2
 * cancelled, and any other value unknown. Rows reuse convertView and keep their TextView in a tag
 * holder, and the dropdown list draws its rows through the same getView.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beldedor.solutions.teva.R;

import java.util.ArrayList;

public class StatusSpinnerAdapter extends ArrayAdapter {
    private Context ctx;
    private ArrayList<Integer> statuses;

    public StatusSpinnerAdapter(@NonNull Context context, ArrayList<Integer> objects) {
        // The layout and text view id go to ArrayAdapter, but getView inflates and fills the rows
        // itself, so ArrayAdapter's own binding is not used.
        super(context, R.layout.status_spinner_item, R.id.status, objects);
        statuses = objects;
        ctx = context;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh holder is replaced by the tagged one whenever a recycled row is passed in.
        ViewHolder holder = new ViewHolder();
        View row = convertView;

        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.status_spinner_item, parent, false);
            holder.status = row.findViewById(R.id.status);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        switch(statuses.get(position)) {
            case 0:
                holder.status.setText(ctx.getString(R.string.pending));
                holder.status.setTextColor(ctx.getColor(R.color.actionbardefaultcolor));
                break;
            case 1:
                holder.status.setText(ctx.getString(R.string.ontheway));
                holder.status.setTextColor(ctx.getColor(R.color.green));
                break;
            case 2:
                holder.status.setText(ctx.getString(R.string.cancelled));
                holder.status.setTextColor(ctx.getColor(R.color.red));
                break;
            // No colour is set here, so a recycled row keeps the colour of the status it showed
            // before.
            default:
                holder.status.setText(ctx.getString(R.string.unknown));
                break;
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    private static class ViewHolder{
        TextView status;
    }

}
