/*
 * Paints a ring with a fixed 4 dp stroke and hard-coded colours, and passes the AttributeSet only
 * to View. setProgress clamps its input to 0..100, so a call with 150 draws a full circle and
 * counts as reaching 100.
 */
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the RingProgressBar library, which no registry here serves. A grey ring with a
 * coloured arc for the progress (0 to 100). setProgress may be called off the UI thread; each time the
 * progress reaches 100 the listener's progressToComplete runs once, on the UI thread.
 */
public class RingProgressBar extends View {
    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int progress;
    private boolean completed;
    private OnProgressListener listener;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#025197"));
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
        if (this.progress < MAX) {
            completed = false;
        } else if (!completed) {
            completed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.progressToComplete();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }

    public interface OnProgressListener {
        void progressToComplete();
    }
}
