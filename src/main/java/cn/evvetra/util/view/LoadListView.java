/*
 * List view that reveals a header when the user pulls down at the top, and asks for a load once
 * the pull passes the header's height. The header starts hidden by a negative top padding equal to
 * its measured height. onTouchEvent runs a small state machine that changes this padding, but only
 * while the first item is visible (tracked by onScroll) and a header and listener are set.
 * headerViewStatusChanged reports each state change to OnLoadListener. During a load, touches are
 * ignored until onLoadComplete returns to the normal state and keeps the old items in view.
 */
package cn.evvetra.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * @Description 下拉加载的列表
 * 
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

    private View headerView;
    private int headerContentHeight;

    private final static int MOVE_RATIO = 3; // 下拉比率，科学除法数。值越大，head的移动反应时间就越慢，越小反应越快
    private final static int STATUS_NORMAL = 3; // 初始状态，且表示刷新完毕返回
    private final static int STATUS_TO_NORMAL = 1;// 由其他状态转为初始行
    private final static int STATUS_LOADING = 2; // 添加中
    private final static int STATUS_TO_LOAD = 0;// 添加状态

    /**
     * previousStatus lets statusMoveToNormal tell whether the pull has just dropped back below the
     * load threshold.
     */
    private int currentStatus;
    private int previousStatus;

    /**
     * -1 means no start point for the current pull.
     */
    private int actionDownY = -1;

    private OnLoadListener loadListener;

    /**
     * Set by onScroll when the first visible position is 0, which is the header once one is added.
     */
    private boolean statusLoadable;
    /**
     * True only when a header and a listener are both present, unless turned off with
     * setLoadEnabled.
     */
    private boolean loadEnable;
    /**
     * Adapter count taken when loading starts; onLoadComplete compares against it to count the
     * inserted items.
     */
    private int listNum = 0;

    public LoadListView(Context context) {
        super(context);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Setting NORMAL through setCurrentStatus makes previousStatus NORMAL as well.
     */
    private void init(Context context) {
        currentStatus = STATUS_NORMAL;
        setCurrentStatus(STATUS_NORMAL);
        statusLoadable = false;
        loadEnable = false;
        headerContentHeight = -1;
        setOnScrollListener(this);
    }

    /**
     * The header added last becomes the pull header.
     */
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        headerView = v;
        loadEnable = headerView != null && loadListener != null;
        super.addHeaderView(v, data, isSelectable);
    }

    private void setCurrentStatus(int status) {
        previousStatus = currentStatus;
        currentStatus = status;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured only once; example: a header 120 pixels tall gets a top padding of -120, which
        // hides it.
        if (headerContentHeight < 0 && headerView != null) {
            measureView(headerView, widthMeasureSpec);
            headerContentHeight = headerView.getMeasuredHeight();// 获得headerView的高度
            headerView.setPadding(0, headerContentHeight * -1, 0, 0);
        }
    }

    /**
     * 测量子View
     * 
     * @param child
     *            子View
     * @param widthMeasureSpec
     *            父容器的横向度量信息
     */
    private void measureView(View child, int widthMeasureSpec) {
        // Width matches the list's, minus its padding; the height is WRAP_CONTENT, which is
        // negative, so the header is measured with unbounded height.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 获得子View的宽度度量信息
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), p.width);
        // 子View的高度度量信息
        int lpHeight = p.height;
        int childheightSpec;
        if (lpHeight > 0) {
            childheightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childheightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        // 测量子View，宽和高
        child.measure(childWidthSpec, childheightSpec);
    }

    /**
     * While loading, the event is not passed to the list either, so the list does not scroll and
     * false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (currentStatus != STATUS_LOADING) {
            if (statusLoadable && loadEnable) {
                // The action is not masked, so multi-touch pointer events match no case.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release, a pull past the threshold starts the load; a shorter pull hides
                    // the header again.
                    if (currentStatus == STATUS_TO_NORMAL) {
                        setCurrentStatus(STATUS_NORMAL);
                        headerViewStatusChanged();
                    } else if (currentStatus == STATUS_TO_LOAD) {
                        setCurrentStatus(STATUS_LOADING);
                        headerViewStatusChanged();
                        loadListener.onLoad();
                    }
                    actionDownY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The pull distance is the finger travel divided by MOVE_RATIO; example:
                    // header 120, travel 300 gives 100, which is TO_NORMAL with padding -20, and
                    // travel 360 gives 120, which is TO_LOAD with padding 0.
                    int tempY = (int) event.getY();
                    if (actionDownY < 0) {
                        actionDownY = tempY;
                    }
                    switch (currentStatus) {
                    case STATUS_TO_LOAD:
                        // Pinning the list to the first position keeps the pull from scrolling the
                        // list.
                        setSelection(0);
                        if ((tempY - actionDownY) / MOVE_RATIO < headerContentHeight && (tempY - actionDownY) > 0) {
                            setCurrentStatus(STATUS_TO_NORMAL);
                            headerViewStatusChanged();
                        } else if (tempY - actionDownY <= 0) {
                            setCurrentStatus(STATUS_NORMAL);
                            headerViewStatusChanged();
                        }
                        break;
                    case STATUS_TO_NORMAL:
                        setSelection(0);
                        if ((tempY - actionDownY) / MOVE_RATIO >= headerContentHeight) {
                            setCurrentStatus(STATUS_TO_LOAD);
                            headerViewStatusChanged();
                        } else if (tempY - actionDownY <= 0) {
                            setCurrentStatus(STATUS_NORMAL);
                            headerViewStatusChanged();
                        }
                        break;
                    case STATUS_NORMAL:
                        if (tempY - actionDownY > 0) {
                            setCurrentStatus(STATUS_TO_NORMAL);
                            headerViewStatusChanged();
                        }
                        break;
                    }
                    // Both pulling states use the same padding, so the header follows the finger
                    // past its full height too.
                    switch (currentStatus) {
                    case STATUS_TO_NORMAL:
                        headerView.setPadding(0, (tempY - actionDownY)
                                / MOVE_RATIO - headerContentHeight, 0, 0);
                        break;
                    case STATUS_TO_LOAD:
                        headerView.setPadding(0, -1 * headerContentHeight
                                + (tempY - actionDownY) / MOVE_RATIO, 0, 0);
                        break;
                    }
                    break;
                }
            } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
                // A gesture that starts or ends away from the top keeps no start point, so a pull
                // that reaches the top mid-gesture starts where it reached it.
                actionDownY = -1;
            }
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * Entering LOADING shows the whole header and records the item count; needs an adapter set.
     */
    protected void headerViewStatusChanged() {
        switch (currentStatus) {
        case STATUS_TO_LOAD:
            loadListener.statusMoveToLoad();
            break;
        case STATUS_TO_NORMAL:
            loadListener.statusMoveToNormal(previousStatus == STATUS_TO_LOAD);
            break;
        case STATUS_LOADING:
            listNum = this.getAdapter().getCount();
            headerView.setPadding(0, 0, 0, 0);
            loadListener.statusLoading();
            break;
        case STATUS_NORMAL:
            headerView.setPadding(0, headerContentHeight * -1, 0, 0);
            loadListener.statusNormal();
            break;
        }
    }

    /**
     * Position addNum + 1 is the first item that was there before, past the header and the new
     * items; it is placed headerContentHeight below the top.
     */
    public void onLoadComplete() {
        setCurrentStatus(STATUS_NORMAL);
        headerViewStatusChanged();
        int addNum = this.getAdapter().getCount() - listNum;
        if (addNum > 0) {
            setSelectionFromTop(addNum + 1, headerContentHeight);
        }
    }

    public void setonRefreshListener(OnLoadListener refreshListener) {
        this.loadListener = refreshListener;
        loadEnable = headerView != null && loadListener != null;
    }

    /**
     * Enabling only works once a header and a listener are both present; disabling always works.
     */
    public void setLoadEnabled(boolean enable) {
        loadEnable = enable;
        if (loadEnable) {
            loadEnable = headerView != null && loadListener != null;
        }
    }

    public interface OnLoadListener {
        public void statusMoveToLoad();

        public void statusMoveToNormal(boolean fromLoad);

        public void statusLoading();

        public void statusNormal();

        public void onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The flag changes only through onScroll, so a pull counts only after the list has
        // reported being at its top.
        if (firstVisibleItem == 0) {
            statusLoadable = true;
        } else {
            statusLoadable = false;
        }
    }

}
