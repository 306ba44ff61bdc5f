/*
 * A FrameLayout that reports, on each size change, whether its new height exceeds a limit set
 * together with the listener.
 */
package cn.evvetra.account.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloatLayout extends FrameLayout{
  
  private OnFloatChangeListener onFloatChangeListener = null;
  private int heightLimit= 0;

  public FloatLayout(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (null != onFloatChangeListener) {
      // The test is strictly greater. Until a limit is set it stays 0, so any positive height
      // counts as over, and the listener hears before super runs.
      onFloatChangeListener.onFloatChange(h > heightLimit);
    }
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public void setOnFloatChangeListener(OnFloatChangeListener onFloatChangeListener, int heightLimit) {
    this.onFloatChangeListener = onFloatChangeListener;
    this.heightLimit = heightLimit;
  }
  
  public static interface OnFloatChangeListener {
    void onFloatChange(boolean isOverHeightLimit);
  }
  
}
