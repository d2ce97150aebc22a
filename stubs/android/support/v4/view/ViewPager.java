// Stand-in for the support library's ViewPager, with its page-change listener under this build's
// obfuscated name e. It shows one page at a time, keeps the pages beside it instantiated and moves
// one page on a horizontal swipe.
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pages move with a fixed-length animation and the page is picked by drag distance alone; only the
 * current page survives a save, so this pager does less than the library's ViewPager at each of
 * those steps.
 */
public class ViewPager extends ViewGroup {
    /** a(position, offset) while a page scrolls, a(state) as dragging (1), settling (2) or idle (0), b(position) when a page is selected. */
    public interface e {
        void a(int position, float offset);

        void a(int state);

        void b(int position);
    }

    private final Map<Integer, Object> items = new HashMap<Integer, Object>();
    private final int touchSlop;
    private PagerAdapter adapter;
    private e listener;
    private int currentItem;
    private int pageMargin;
    private boolean firstLayout = true;
    private boolean dragging;
    private float downX;
    private ValueAnimator settle;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setOnPageChangeListener(e listener) {
        this.listener = listener;
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean selected = item != currentItem;
        currentItem = item;
        populate();
        if (selected && listener != null) {
            listener.b(item);
        }
        if (smoothScroll && getWidth() > 0) {
            settleTo(item * pageWidth());
        } else {
            scrollTo(item * pageWidth(), 0);
            scrolled();
        }
    }

    /** Keeps the current page and its neighbours instantiated and lets the others go. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        for (Iterator<Map.Entry<Integer, Object>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Object> item = it.next();
            if (Math.abs(item.getKey() - currentItem) > 1) {
                adapter.destroyItem(this, item.getKey(), item.getValue());
                it.remove();
            }
        }
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(adapter.getCount() - 1, currentItem + 1); position++) {
            if (!items.containsKey(position)) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    private int pageWidth() {
        return getWidth() + pageMargin;
    }

    private void scrolled() {
        if (listener != null && getWidth() > 0) {
            listener.a(getScrollX() / pageWidth(), (getScrollX() % pageWidth()) / (float) pageWidth());
        }
    }

    private void settleTo(int scrollX) {
        if (settle != null) {
            settle.cancel();
        }
        if (listener != null) {
            listener.a(2);
        }
        // The settle always takes 250 ms, while the library scales its settle time with distance
        // and speed.
        settle = ValueAnimator.ofInt(getScrollX(), scrollX).setDuration(250);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
                scrolled();
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle = null;
                if (listener != null) {
                    listener.a(0);
                }
            }
        });
        settle.start();
    }

    private void startDrag() {
        dragging = true;
        if (settle != null) {
            settle.cancel();
        }
        if (listener != null) {
            listener.a(1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging
                && Math.abs(event.getX() - downX) > touchSlop) {
            // A drag starts once the horizontal move passes the touch slop, with no check against
            // vertical movement as the library makes.
            startDrag();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        float moved = downX - event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag();
                }
                int lastScrollX = (adapter.getCount() - 1) * pageWidth();
                scrollTo((int) Math.max(0, Math.min(lastScrollX, currentItem * pageWidth() + moved)), 0);
                scrolled();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                int page = currentItem;
                // For example, on a 400-pixel-wide pager a release after 150 pixels turns the page
                // and one after 90 does not; fling speed is ignored, unlike the library.
                if (Math.abs(moved) > getWidth() / 4) {
                    page += moved > 0 ? 1 : -1;
                }
                setCurrentItem(page, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setCurrentItem(currentItem, true);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (Map.Entry<Integer, Object> item : items.entrySet()) {
                if (adapter.isViewFromObject(child, item.getValue())) {
                    int left = item.getKey() * pageWidth();
                    child.layout(left, 0, left + r - l, b - t);
                }
            }
        }
        if (!dragging && settle == null) {
            scrollTo(currentItem * pageWidth(), 0);
        }
        if (firstLayout && getWidth() > 0) {
            firstLayout = false;
            scrolled();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        // Only the position is saved here; the library also saves the adapter's state.
        state.putInt("currentItem", currentItem);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        setCurrentItem(bundle.getInt("currentItem"), false);
    }
}
