package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * El ViewFlipper que contiene las páginas (una por equipo) de la agenda de actividades.
 */
public class DecentViewFlipper extends ViewFlipper {

    public DecentViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
