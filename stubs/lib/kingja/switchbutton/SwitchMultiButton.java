package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.synetro.krasnalewewroclawiu.R;

/**
 * Stand-in for the SwitchMultiButton library view, which no registry serves any more. A row of
 * tabs whose texts come from the switchTabs attribute; the selected tab is drawn filled. A touch on
 * a tab or setSelectedTab selects it and calls the OnSwitchListener with its position and text.
 */
public class SwitchMultiButton extends View {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    private final String[] tabs;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private int selectedTab;
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the switchTabs attribute is read here, whereas the library view also takes its
        // selected color, stroke width and text size from XML attributes; this stub ignores those
        // and always uses the app's colorPrimary, a 1dp stroke and 14sp text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] texts = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        a.recycle();
        tabs = new String[texts != null ? texts.length : 0];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = texts[i].toString();
        }

        color = context.getResources().getColor(R.color.colorPrimary);
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(1));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        onSwitchListener = listener;
    }

    public void setSelectedTab(int position) {
        selectedTab = position;
        invalidate();
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(position, tabs[position]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String tab : tabs) {
            width = Math.max(width, textPaint.measureText(tab) + dp(16));
        }
        setMeasuredDimension(resolveSize((int) (width * tabs.length), widthMeasureSpec),
                resolveSize((int) (textPaint.getTextSize() + dp(16)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tabs.length == 0) return;
        float tabWidth = (float) getWidth() / tabs.length;
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < tabs.length; i++) {
            float left = i * tabWidth;
            if (i == selectedTab) {
                canvas.drawRect(left, 0, left + tabWidth, getHeight(), fillPaint);
                textPaint.setColor(0xFFFFFFFF);
            } else {
                textPaint.setColor(color);
            }
            canvas.drawText(tabs[i], left + tabWidth / 2f, baseline, textPaint);
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tabs.length == 0 || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = (int) (event.getX() * tabs.length / getWidth());
            setSelectedTab(Math.max(0, Math.min(tabs.length - 1, position)));
        }
        return true;
    }
}
