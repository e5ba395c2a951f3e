// Stand-in for the pull-to-update library (not served here): a ListView that calls onRefreshUp
// when dragged down more than 100 px at its top and onRefeshDown when dragged up that far at its
// end. It adds no header or footer rows and draws no pull indicator.
package pt.fjss.pulltoupdatelibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class PullToUpdateListView extends ListView {

    public enum MODE { UP_AND_DOWN }

    private static final int PULL_DISTANCE = 100;

    private IonRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public PullToUpdateListView(Context context) {
        super(context);
    }

    public PullToUpdateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Mode, auto-load, message and arrow image only style the real library's indicator; both
    // pull directions are always on here.
    public void setPullMode(MODE mode) {
    }

    public void setAutoLoad(boolean autoLoad, int itemsLeft) {
    }

    public void setLoadingMessage(String message) {
    }

    public void setPullRotateImage(Drawable image) {
    }

    public void setOnRefreshListener(IonRefreshListener listener) {
        this.listener = listener;
    }

    public void onRefreshUpComplete() {
        refreshing = false;
    }

    public void onRefreshDownComplete(String message) {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing) {
            float dy = ev.getY() - downY;
            if (dy > PULL_DISTANCE && atTop()) {
                refreshing = true;
                listener.onRefreshUp();
            } else if (dy < -PULL_DISTANCE && atEnd()) {
                refreshing = true;
                listener.onRefeshDown();
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atEnd() {
        if (getChildCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
