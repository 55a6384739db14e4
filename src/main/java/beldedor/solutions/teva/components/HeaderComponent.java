package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * A header bar with one line of text, over a background given as a colour string.
 */
public class HeaderComponent extends LinearLayout {

    private TextView text;

    public HeaderComponent(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.header_layout, this, true);
        text = (TextView) findViewById(R.id.headertext);
    }

    public void setText(String s) {
        text.setText(s);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unparsable colour.
     */
    public void setBackgroundColor(String color) {
        setBackgroundColor(Color.parseColor(color));
    }
}
