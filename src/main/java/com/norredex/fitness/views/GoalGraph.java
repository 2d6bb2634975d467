package com.norredex.fitness.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.norredex.fitness.R;

/**
 * Bar chart of one week's values, Monday to Sunday, against a goal. The y axis is marked by text
 * labels or by images, evenly spaced from 0 at the bottom to the top of the scale; a dashed line
 * marks the goal, and bars that reach it are drawn in the highlight colour.
 */
public class GoalGraph extends View {

    private static final String[] DAY_LABELS = {"M", "T", "W", "T", "F", "S", "S"};

    private String[] yAxisLabels;
    private Drawable[] yAxisImages;
    private double goal;
    private double[] values = new double[0];

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint goalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint goalBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GoalGraph(Context context) {
        super(context);
        setup();
    }

    public GoalGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public GoalGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void setup() {
        int textColour = getResources().getColor(R.color.color_norredex_text);
        int highlightColour = getResources().getColor(R.color.color_courtney_red);

        textPaint.setColor(textColour);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));

        gridPaint.setColor(textColour);
        gridPaint.setAlpha(60);
        gridPaint.setStrokeWidth(dp(1));

        goalPaint.setColor(textColour);
        goalPaint.setStyle(Paint.Style.STROKE);
        goalPaint.setStrokeWidth(dp(2));
        goalPaint.setPathEffect(new DashPathEffect(new float[]{dp(6), dp(4)}, 0));

        barPaint.setColor(textColour);
        barPaint.setAlpha(140);

        goalBarPaint.setColor(highlightColour);
    }

    /**
     * The scale runs from 0 to the last label's number, or with images to the last image's index
     * (image i stands for value i). Either array may be null. The data is kept and drawn whenever
     * the view is laid out, so this may be called before the first layout.
     */
    public void setupData(String[] yAxisLabels, int[] yAxisImageResIds, double goal, double[] values) {
        this.yAxisLabels = yAxisLabels;
        this.yAxisImages = null;
        if (yAxisImageResIds != null) {
            this.yAxisImages = new Drawable[yAxisImageResIds.length];
            for (int i = 0; i < yAxisImageResIds.length; i++) {
                this.yAxisImages[i] = getResources().getDrawable(yAxisImageResIds[i]);
            }
        }
        this.goal = goal;
        this.values = (values != null) ? values : new double[0];
        invalidate();
    }

    private int getAxisCount() {
        if (yAxisLabels != null) {
            return yAxisLabels.length;
        }
        return (yAxisImages != null) ? yAxisImages.length : 0;
    }

    private double getScaleMax() {
        if (yAxisLabels != null && yAxisLabels.length > 0) {
            return Double.parseDouble(yAxisLabels[yAxisLabels.length - 1]);
        }
        if (yAxisImages != null && yAxisImages.length > 1) {
            return yAxisImages.length - 1;
        }
        return goal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double max = getScaleMax();
        int axisCount = getAxisCount();
        if (getWidth() == 0 || getHeight() == 0 || max <= 0) {
            return;
        }

        float textHeight = textPaint.descent() - textPaint.ascent();
        float gap = dp(6);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom() - textHeight - gap;

        // The y axis marks need room at the top and the bottom for half their own height.
        float axisWidth = 0;
        float markHeight = textHeight;
        if (yAxisLabels != null) {
            for (String label : yAxisLabels) {
                axisWidth = Math.max(axisWidth, textPaint.measureText(label));
            }
        } else if (yAxisImages != null && axisCount > 0) {
            markHeight = Math.min(dp(28), (bottom - top) / axisCount);
            axisWidth = markHeight;
        }
        top += markHeight / 2;
        bottom -= markHeight / 2;
        float plotLeft = left + axisWidth + gap;
        float plotHeight = bottom - top;
        if (plotHeight <= 0 || right <= plotLeft) {
            return;
        }

        // Axis marks and their grid lines, from value 0 at the bottom up to max
        for (int i = 0; i < axisCount; i++) {
            float y = (axisCount > 1) ? bottom - plotHeight * i / (axisCount - 1) : bottom;
            canvas.drawLine(plotLeft, y, right, y, gridPaint);
            if (yAxisLabels != null) {
                float labelWidth = textPaint.measureText(yAxisLabels[i]);
                canvas.drawText(yAxisLabels[i], left + axisWidth - labelWidth, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            } else {
                int half = (int) (markHeight / 2);
                int centreX = (int) (left + axisWidth / 2);
                yAxisImages[i].setBounds(centreX - half, (int) y - half, centreX + half, (int) y + half);
                yAxisImages[i].draw(canvas);
            }
        }

        // One slot per day, with the bar in the middle half of it and the day's letter below
        float slotWidth = (right - plotLeft) / Math.max(values.length, 1);
        for (int i = 0; i < values.length; i++) {
            float centreX = plotLeft + slotWidth * (i + 0.5f);
            if (values[i] > 0) {
                float barHeight = (float) (Math.min(values[i], max) / max) * plotHeight;
                canvas.drawRect(centreX - slotWidth / 4, bottom - barHeight, centreX + slotWidth / 4, bottom, (values[i] >= goal) ? goalBarPaint : barPaint);
            }
            if (i < DAY_LABELS.length) {
                float labelWidth = textPaint.measureText(DAY_LABELS[i]);
                canvas.drawText(DAY_LABELS[i], centreX - labelWidth / 2, getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
            }
        }

        float goalY = bottom - (float) (Math.min(goal, max) / max) * plotHeight;
        canvas.drawLine(plotLeft, goalY, right, goalY, goalPaint);
    }
}
