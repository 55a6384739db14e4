/*
 * Lets this scroll view take over a touch sequence only while the drag is mainly vertical, leaving
 * mainly horizontal drags to its children. onInterceptTouchEvent consults both ScrollView and a
 * YScrollDetector. It intercepts only when the detector accepts the event, as it does for down
 * events and vertical-dominant scrolls, and ScrollView also wants the event.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.i("AppDebug", "OnTouchEvent CustomScrollView");
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.i("AppDebug", "OnInterceptTouchEvent CustomScrollView");
        // super is called on every event, even when false is returned, so ScrollView keeps
        // tracking the gesture.
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev)) {
            Log.i("AppDebug", "Devolvemos "+intercept);
            return intercept;
        } else {
            Log.i("AppDebug", "Devolvemos false a pincho");
            return false;
        }
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("AppDebug", "onScroll");
            try {
                // For example, distanceX 12 and distanceY 3 return false, so the horizontal drag
                // stays with the child.
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    Log.i("AppDebug", "Ueppale");
                    return true;
                }
                Log.i("AppDebug", "Paso");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.i("AppDebug", "onDown");
            // Returning true here makes the detector accept down events, so ScrollView's own
            // decision is kept for them.
            return true;
        }
    }


}
