// Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview.library): a wheel-like view
// that shows the chosen displayed value between its neighbours; a drag or a tap above / below it
// moves the choice. The value runs from min to max; displayed value i belongs to value min + i.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class NumberPickerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private String[] mDisplayedValues = new String[0];
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private float mDownY;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads none of the view's own XML attributes and always shows three rows 44dp
        // apart with 16sp text. The library's NumberPickerView takes its shown count, colours and
        // text sizes from its npv_ attributes.
        mRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        invalidate();
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public void setValue(int value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * mRowHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2;
        for (int row = -1; row <= 1; row++) {
            int index = mValue + row - mMinValue;
            if (mValue + row < mMinValue || mValue + row > mMaxValue || index >= mDisplayedValues.length) {
                continue;
            }
            mPaint.setColor(row == 0 ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(mDisplayedValues[index], getWidth() / 2f, centerY + row * mRowHeight, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Dragging up brings the following values to the middle.
                    setValue(mValue - Math.round(dy / mRowHeight));
                } else if (event.getY() < getHeight() / 3f) {
                    setValue(mValue - 1);
                } else if (event.getY() > getHeight() * 2 / 3f) {
                    setValue(mValue + 1);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
