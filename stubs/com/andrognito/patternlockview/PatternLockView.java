/*
 * Stand-in for the pattern lock view of com.andrognito:patternlockview, not the real library:
 * a small working view written from what LockActivity and ChangePinActivity call. Dots sit in a grid of setDotCount x setDotCount cells that fill the view
 * inside its padding, each dot at the centre of its cell. A touch down starts a pattern, a move
 * over a dot adds it, lifting the finger completes the pattern; clearPattern() clears it.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /** A dot of the grid; id = row * dotCount + column. */
    public static class Dot {
        public final int row;
        public final int column;
        public final int id;

        Dot(int row, int column, int id) {
            this.row = row;
            this.column = column;
            this.id = id;
        }
    }

    private int dotCount;
    private Dot[] dots;
    // uptime at which each dot was selected, for its grow animation
    private long[] selectedAt;
    private final ArrayList<Dot> pattern = new ArrayList<Dot>();
    private final List<PatternLockViewListener> listeners = new ArrayList<PatternLockViewListener>();

    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled;
    // 0: square by the smaller side, 1: square by the width, 2: square by the height
    private int aspectRatio;
    // 0: correct state colour, 2: wrong state colour
    private int viewMode;
    private int dotAnimationDuration;
    private int pathEndAnimationDuration;
    private int normalStateColor = Color.WHITE;
    private int correctStateColor = Color.WHITE;
    private int wrongStateColor = Color.RED;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    private boolean inputEnabled = true;

    private boolean drawing;
    private float touchX;
    private float touchY;
    private long releasedAt;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        pathWidth = (int) (3 * density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        setDotCount(3);
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        dots = new Dot[dotCount * dotCount];
        selectedAt = new long[dotCount * dotCount];
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                dots[row * dotCount + column] = new Dot(row, column, row * dotCount + column);
            }
        }
        pattern.clear();
        requestLayout();
        invalidate();
    }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        this.dotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void setDotAnimationDuration(int dotAnimationDuration) {
        this.dotAnimationDuration = dotAnimationDuration;
    }

    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        this.pathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /** Adds a pattern listener. */
    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /** Clears the pattern. */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = 0;
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.onCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int side;
        if (aspectRatio == 1) {
            side = width;
        } else if (aspectRatio == 2) {
            side = height;
        } else {
            side = Math.min(width, height);
        }
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centerX(Dot dot) {
        return getPaddingLeft() + (dot.column + 0.5f) * cellWidth();
    }

    private float centerY(Dot dot) {
        return getPaddingTop() + (dot.row + 0.5f) * cellHeight();
    }

    // the dot whose centre lies within a third of a cell of (x, y), or null
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (Dot dot : dots) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= radius * radius) {
                return dot;
            }
        }
        return null;
    }

    private void addDotAt(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || pattern.contains(dot)) {
            return;
        }
        // This adds only the dot under the finger. The library's view also adds a skipped dot that
        // lies midway on the line between the last dot and the new one when they are two cells
        // apart, so a swipe from one end of a row to the other takes in the middle dot. This stub
        // leaves it out.
        pattern.add(dot);
        selectedAt[dot.id] = SystemClock.uptimeMillis();
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(new ArrayList<Dot>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = 0;
                drawing = true;
                for (PatternLockViewListener listener : listeners) {
                    // Here onStarted fires on every touch down, even one that lands on no dot. In
                    // the library, a down that misses every dot starts no pattern and reports
                    // onCleared instead.
                    listener.onStarted();
                }
                addDotAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addDotAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addDotAt(touchX, touchY);
                    drawing = false;
                    releasedAt = SystemClock.uptimeMillis();
                    if (!pattern.isEmpty()) {
                        for (PatternLockViewListener listener : listeners) {
                            listener.onComplete(new ArrayList<Dot>(pattern));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        boolean animating = false;
        int stateColor = viewMode == 2 ? wrongStateColor : correctStateColor;
        boolean showPattern = !inStealthMode && !pattern.isEmpty();

        if (showPattern) {
            pathPaint.setColor(stateColor);
            pathPaint.setStrokeWidth(pathWidth);
            Dot previous = null;
            for (Dot dot : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous), centerY(previous), centerX(dot), centerY(dot), pathPaint);
                }
                previous = dot;
            }
            // the loose end follows the finger, and after release runs back into the last dot
            float endFraction = 1f;
            if (!drawing) {
                endFraction = pathEndAnimationDuration > 0
                        ? 1f - Math.min(1f, (now - releasedAt) / (float) pathEndAnimationDuration) : 0f;
                animating |= endFraction > 0f;
            }
            if (endFraction > 0f) {
                float lastX = centerX(previous);
                float lastY = centerY(previous);
                canvas.drawLine(lastX, lastY, lastX + (touchX - lastX) * endFraction,
                        lastY + (touchY - lastY) * endFraction, pathPaint);
            }
        }

        for (Dot dot : dots) {
            float size = dotNormalSize;
            if (showPattern && pattern.contains(dot)) {
                // a selected dot grows from its normal to its selected size
                float grown = dotAnimationDuration > 0
                        ? Math.min(1f, (now - selectedAt[dot.id]) / (float) dotAnimationDuration) : 1f;
                animating |= grown < 1f;
                size = dotNormalSize + (dotSelectedSize - dotNormalSize) * grown;
                dotPaint.setColor(stateColor);
            } else {
                dotPaint.setColor(normalStateColor);
            }
            canvas.drawCircle(centerX(dot), centerY(dot), size / 2f, dotPaint);
        }

        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
