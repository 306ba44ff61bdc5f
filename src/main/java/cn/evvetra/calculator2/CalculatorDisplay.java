package cn.evvetra.calculator2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The calculator's one-line display of the expression being typed, or of its result.
 */
public class CalculatorDisplay extends TextView {

    public CalculatorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
