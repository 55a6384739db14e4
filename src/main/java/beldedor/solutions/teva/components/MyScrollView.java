package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its OnScrollViewListener each time it scrolls, so the screen can read
 * the new getScrollY().
 */
public class MyScrollView extends ScrollView {

    private OnScrollViewListener listener;

    public interface OnScrollViewListener {
        void onScrollChanged(OnScrollViewListener listener);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(listener);
        }
    }
}
