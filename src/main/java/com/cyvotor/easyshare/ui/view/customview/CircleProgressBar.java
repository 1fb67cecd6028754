/*
 * Circular ProgressBar drawn by hand. In the Loading state it strokes a background ring, a
 * progress arc and, when showIcon is set, a cross; in every other state it draws a status drawable
 * instead, or nothing if showIcon is false. Colors, stroke widths, radius and showIcon are read
 * once from XML attributes in the constructor, and onMeasure sizes the view from the radius and
 * the wider stroke unless the layout fixes it. setStatus switches the state and triggers a redraw.
 */
package com.cyvotor.easyshare.ui.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.diditransfer.tools.R;

public class CircleProgressBar extends ProgressBar {
    private Paint paint;
    private int bgColor;
    private int progressColor;

    private float defaultStrokeWidth;
    private float bgStrokeWidth;
    private float progressStrokeWidth;
    private float radius;

    private boolean showIcon;

    /**
     * Starts at Waiting, so the waiting icon shows until setStatus is called.
     */
    private ProgressState status = ProgressState.Waiting;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each attribute falls back to a resource value; the TypedArray must be recycled after the
        // last read, as done below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        bgColor = ta.getColor(R.styleable.CircleProgressBar_cpb_bgColor, context.getResources().getColor(R.color.progressBarBg));
        progressColor = ta.getColor(R.styleable.CircleProgressBar_cpb_progressColor, context.getResources().getColor(R.color.colorGreen));
        // Also used as the stroke width for the cross lines drawn over the Loading ring.
        defaultStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.progress_line_height);
        bgStrokeWidth = ta.getDimension(R.styleable.CircleProgressBar_cpb_bgStrokeWidth, defaultStrokeWidth);
        progressStrokeWidth = ta.getDimension(R.styleable.CircleProgressBar_cpb_progressStrokeWidth, defaultStrokeWidth);
        showIcon = ta.getBoolean(R.styleable.CircleProgressBar_cpb_showIcon,true);

        radius = ta.getDimension(R.styleable.CircleProgressBar_cpb_radius, context.getResources().getDimensionPixelSize(R.dimen.progress_bar_radius));

        ta.recycle();
        initPaint();
    }

    private void initPaint() {
        // One Paint is reused for every shape; onDraw resets its color, width and style before
        // each one.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); //宽度设置模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int _heightMeasureSpec = heightMeasureSpec;
        int _widthMeasureSpec = widthMeasureSpec;
        float strokeWidth = Math.max(progressStrokeWidth, bgStrokeWidth);

        // Non-exact modes get padding plus diameter plus the wider stroke; for example, radius 20
        // with strokes 4 and 6 and no padding gives 46.
        if (heightMode != MeasureSpec.EXACTLY) {
            //如果布局文件中未把控件大小写死
            _heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokeWidth), //高度为直径
                    MeasureSpec.EXACTLY);
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            _widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingLeft() + getPaddingRight() + 2 * radius + strokeWidth),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        //Canvas默认原点在左上角
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // Diameter truncated to int, used only as the bounds of the icon drawable.
        final int radiusT = (int) (radius*2);

        if (status == ProgressState.Loading) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(bgColor);
            paint.setStrokeWidth(bgStrokeWidth);
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setColor(progressColor);
            paint.setStrokeWidth(progressStrokeWidth);
            // Fraction of max turned into degrees: progress 25 of max 100 gives 90.
            final float sweepAngle = getProgress() * 1.0f / getMax() * 360;
            // A start angle of -90 puts the arc's start at twelve o'clock; it sweeps clockwise,
            // and useCenter false draws only the arc.
            canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), -90, sweepAngle, false, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(defaultStrokeWidth);
            paint.setColor(Color.parseColor("#EEEEEE"));
            if (showIcon) {
                // The cross runs between points inset 3/5 of the radius from each side: radius 20
                // gives lines from 12 to 28 on both axes.
                canvas.drawLine(radius * 3 / 5, radius * 3 / 5, radius * 2 - radius * 3 / 5,
                        radius * 2 - radius * 3 / 5, paint);
                canvas.drawLine(radius * 2 - radius * 3 / 5, radius * 3 / 5, radius * 3 / 5,
                        radius * 2 - radius * 3 / 5, paint);
            }
        } else if (showIcon) {
            int id;
            switch (status){
                case Finish:
                    id = R.drawable.ic_finish;
                    break;
                case Error:
                    id = R.drawable.ic_error;
                    break;
                // Waiting, Pause and Cancel all reach this branch.
                default:
                    id = R.drawable.ic_waiting;
                    break;
            }
            Drawable drawable = getContext().getResources().getDrawable(id);
            drawable.setBounds(0,0, radiusT, radiusT);
            drawable.draw(canvas);
        }


        // Undoes the padding translation made after save above.
        canvas.restore();
    }

    public ProgressState getStatus() {
        return status;
    }

    /**
     * Setting the same status returns early, so no redundant invalidate happens.
     */
    public void setStatus(final ProgressState status) {
        if (this.status == status) {
            return;
        }

        this.status = status;
        invalidate();
    }

    /**
     * 进度条状态
     */
    public enum ProgressState {
        /**
         * 等待
         */
        Waiting,
        /**
         * Has no branch of its own in onDraw and shows the waiting icon.
         */
        Pause,
        /**
         * 加载中
         */
        Loading,
        /**
         * 错误
         */
        Error,
        /**
         * 完成
         */
        Finish,
        /**
         * 取消
         */
        Cancel
    }
}
