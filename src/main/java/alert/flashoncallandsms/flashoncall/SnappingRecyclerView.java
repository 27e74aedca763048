/*
 * A RecyclerView laid out in a row by default (or a column after setVertical) that snaps on rest.
 * Each time scrolling stops, it finds the child whose centre is closest to its own centre, scrolls
 * by that gap, and hands that child and its adapter position to the listener. The layout manager
 * is made in the constructor and kept in a field, so the orientation can be read and switched
 * later.
 */
package alert.flashoncallandsms.flashoncall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView with its own LinearLayoutManager, laid out in a row. When a scroll comes to rest,
 * the item nearest the centre is brought to the centre and handed to the OnViewSelectedListener.
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onViewSelected(View view, int position);
    }

    private final LinearLayoutManager layoutManager;
    private OnViewSelectedListener onViewSelectedListener;

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
    }

    public void setVertical(boolean vertical) {
        layoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        onViewSelectedListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a scroll that has come to rest is snapped. With no children there is nothing to
        // pick, and nearest would stay null.
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        boolean vertical = layoutManager.getOrientation() == LinearLayoutManager.VERTICAL;
        // Example: a list 400 px wide has centre 200. A child spanning 150..270 has centre 210 and
        // offset +10, so scrollBy(10, 0) moves it left onto the centre.
        int centre = (vertical ? getHeight() : getWidth()) / 2;
        View nearest = null;
        int nearestOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int offset = (vertical ? child.getTop() + child.getBottom() : child.getLeft() + child.getRight()) / 2 - centre;
            // The comparison is strict, so on a tie the first child in layout order wins.
            if (nearest == null || Math.abs(offset) < Math.abs(nearestOffset)) {
                nearest = child;
                nearestOffset = offset;
            }
        }
        scrollBy(vertical ? 0 : nearestOffset, vertical ? nearestOffset : 0);
        if (onViewSelectedListener != null) {
            // The listener is called even when the offset is 0, so every settle reports the
            // centred item again.
            onViewSelectedListener.onViewSelected(nearest, getChildAdapterPosition(nearest));
        }
    }
}
