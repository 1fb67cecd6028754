package com.cyvotor.easyshare.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView whose adapter can be told about item drags through DragCallback.
 */
public class DragGridView extends GridView {

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Positions are grid indexes: where a drag starts, each move from one index to another, and
     * where it ends.
     */
    public interface DragCallback {
        void onDragStart(int startPostion);

        void onItemMoved(int oldPosition, int newPosition);

        void onDragEnd(int endPosition);
    }
}
