package com.neusoft.youshaa.common.customview.selectbirthdayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.neusoft.youshaa.common.customview.selectbirthdayview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items (the year, month and day of the birthday dialog). The current item
 * sits in the middle row; dragging or flinging turns the wheel, and when it comes to rest it
 * settles on the item nearest the middle. Scrolling listeners hear when a turn starts and when
 * it has settled.
 */
public class WheelView extends View {

    /** Rows shown until setVisibleItems. */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Duration of the settling move, in milliseconds. */
    private static final int JUSTIFY_DURATION = 200;
    /** Frame interval of the scrolling animation, in milliseconds. */
    private static final int FRAME_DELAY = 16;
    private static final int LINE_COLOR = Color.parseColor("#cccccc");

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private int itemHeight = 0;
    /**
     * How far the items are moved from their rest position, in pixels; positive is downwards
     * (towards the earlier items). Less than one item height in either direction.
     */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    /** True while the scroller runs the settling move rather than a fling. */
    private boolean justifying;

    /**
     * Holds the item views of the rows being drawn (one more than visible above and below); it is
     * not attached, the wheel measures and draws it itself.
     */
    private final LinearLayout itemsLayout;
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private final Handler animationHandler = new Handler(Looper.getMainLooper());

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a turn in progress; the wheel settles when the finger lifts.
                scroller.forceFinished(true);
                animationHandler.removeCallbacks(scrollTick);
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                animationHandler.post(scrollTick);
                return true;
            }
        });
    }

    /**
     * Sets the adapter that makes the item views. The current item index is kept.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemHeight = 0;
        itemsLayout.removeAllViews();
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    /**
     * Sets the number of rows shown; the wheel is that many items high.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Puts the item at index in the middle row. An index outside the items wraps round on a cyclic
     * wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildItems();
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());

        int rowHeight = getItemHeight();
        int centerTop = (getHeight() - rowHeight) / 2;
        // The current item is row (visibleItems / 2 + 1) of itemsLayout.
        int top = centerTop - (visibleItems / 2 + 1) * rowHeight + scrollingOffset;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // Lines above and below the middle row.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + rowHeight, getWidth(), centerTop + rowHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // No fling started: settle now.
            justify();
        }
        return true;
    }

    /**
     * Fills itemsLayout with the rows around the current item, reusing the previous row views.
     * Rows outside a non-cyclic wheel's items are empty items.
     */
    private void buildItems() {
        List<View> recycled = new ArrayList<View>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycled.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int half = visibleItems / 2 + 1;
        int count = viewAdapter.getItemsCount();
        for (int i = 0; i <= 2 * half; i++) {
            int index = currentItem - half + i;
            View convertView = i < recycled.size() ? recycled.get(i) : null;
            View item;
            if (isCyclic && count > 0) {
                item = viewAdapter.getItem(((index % count) + count) % count, convertView, itemsLayout);
            } else if (index >= 0 && index < count) {
                item = viewAdapter.getItem(index, convertView, itemsLayout);
            } else {
                item = viewAdapter.getEmptyItem(convertView, itemsLayout);
            }
            itemsLayout.addView(item);
        }
    }

    /**
     * Height of one row: that of an item view measured on its own.
     */
    private int getItemHeight() {
        if (itemHeight == 0) {
            View item = viewAdapter.getItem(0, null, itemsLayout);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
        }
        return itemHeight;
    }

    /**
     * Moves the items by delta pixels (positive is downwards), changing the current item each
     * time a whole row has passed the middle. A non-cyclic wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int rowHeight = getItemHeight();
        int itemsCount = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        int count = scrollingOffset / rowHeight;
        int pos = currentItem - count;
        if (isCyclic) {
            pos = ((pos % itemsCount) + itemsCount) % itemsCount;
        } else if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        scrollingOffset -= count * rowHeight;
        if (!isCyclic && (pos == 0 && scrollingOffset > 0 || pos == itemsCount - 1 && scrollingOffset < 0)) {
            // At an end: nothing further to show, so a fling stops here.
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        currentItem = pos;
        invalidate();
    }

    /**
     * Animation step of a fling or of the settling move.
     */
    private final Runnable scrollTick = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                animationHandler.postDelayed(this, FRAME_DELAY);
            } else if (justifying) {
                justifying = false;
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    /**
     * Moves the items to the nearest rest position, then ends the scrolling.
     */
    private void justify() {
        int rowHeight = getItemHeight();
        int itemsCount = viewAdapter.getItemsCount();
        int delta = -scrollingOffset;
        if (scrollingOffset > rowHeight / 2 && (isCyclic || currentItem > 0)) {
            delta = rowHeight - scrollingOffset;
        } else if (scrollingOffset < -rowHeight / 2 && (isCyclic || currentItem < itemsCount - 1)) {
            delta = -rowHeight - scrollingOffset;
        }
        if (delta == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        animationHandler.post(scrollTick);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
