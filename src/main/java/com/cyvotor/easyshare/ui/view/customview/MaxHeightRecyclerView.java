package com.cyvotor.easyshare.ui.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.diditransfer.tools.R;

/**
 * A RecyclerView that grows with its items up to maxHeight and scrolls beyond it. Without the
 * attribute the limit is half the screen height.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // The default of half the screen height in pixels is read once, when the view is created.
        maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight,
                context.getResources().getDisplayMetrics().heightPixels / 2);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = MeasureSpec.getSize(heightSpec);
        // An UNSPECIFIED spec, as inside a ScrollView, or a bound above maxHeight becomes AT_MOST
        // maxHeight. For example, with maxHeight 900 and 2000 offered, the view measures at most
        // 900. A smaller bound is kept as given.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
