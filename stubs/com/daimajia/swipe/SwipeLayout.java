package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for daimajia's AndroidSwipeLayout {@code SwipeLayout} 1.2.x (not served by any
 * reachable registry). The last child is the surface; {@link #addDrag} names, for a side, the
 * child revealed when the surface is dragged away from that side (Left: the surface moves right).
 * In PullOut mode that child is pulled in beside the surface. Let go past half the child's width,
 * or flung that way, the layout opens; otherwise it closes. Only horizontal edges are implemented:
 * the top and bottom switches are kept for the callers but no vertical drag exists.
 */
public class SwipeLayout extends FrameLayout {

    /** The side a drag child sits on. */
    public enum DragEdge {
        /**
         * Only the horizontal sides exist in this stub; AndroidSwipeLayout's DragEdge also has Top
         * and Bottom.
         */
        Left, Right
    }

    /** How the drag child is shown; PullOut moves it in beside the surface. */
    public enum ShowMode {
        /**
         * Only PullOut exists here; AndroidSwipeLayout also has LayDown, where the drag child
         * stays in place beneath the surface.
         */
        PullOut
    }

    /** Told about a drag: its start, every move, the release, and the end state. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        Close, Middle, Open
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    /**
     * The top and bottom flags are stored but never read, since this stub has no vertical drag; in
     * AndroidSwipeLayout they switch swiping toward those sides on and off.
     */
    private boolean topSwipeEnabled = true;
    private boolean bottomSwipeEnabled = true;
    private DragEdge currentEdge;
    private Status status = Status.Close;
    private int surfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    /** The child must already be a direct child of this layout. */
    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
        requestLayout();
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setTopSwipeEnabled(boolean enabled) {
        topSwipeEnabled = enabled;
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        bottomSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean isEdgeUsable(DragEdge edge) {
        boolean enabled = edge == DragEdge.Left ? leftSwipeEnabled : rightSwipeEnabled;
        View child = dragViews.get(edge);
        return enabled && child != null && child != getSurfaceView() && child.getParent() == this;
    }

    private int getDragDistance() {
        View child = currentEdge == null ? null : dragViews.get(currentEdge);
        return child == null ? 0 : child.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.offsetLeftAndRight(surfaceOffset);
        layoutDragViews(surface);
    }

    /** In PullOut mode each usable drag child sits just outside the surface, on its own side. */
    private void layoutDragViews(View surface) {
        for (DragEdge edge : DragEdge.values()) {
            View child = dragViews.get(edge);
            if (!isEdgeUsable(edge) || (currentEdge != null && edge != currentEdge)) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int childLeft = edge == DragEdge.Left ? surface.getLeft() - width : surface.getRight();
            child.layout(childLeft, surface.getTop(), childLeft + width, surface.getTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void dispatchSwipeEvent(int surfaceLeft, int surfaceTop) {
        Status before = status;
        int distance = getDragDistance();
        int offset = surfaceLeft - getPaddingLeft();
        if (offset == 0) {
            status = Status.Close;
        } else if (distance > 0 && Math.abs(offset) >= distance) {
            status = Status.Open;
        } else {
            status = Status.Middle;
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (before == Status.Close && status != Status.Close) {
                listener.onStartOpen(this);
            }
            if (before == Status.Open && status != Status.Open) {
                listener.onStartClose(this);
            }
            listener.onUpdate(this, offset, surfaceTop - getPaddingTop());
            if (status == Status.Close && before != Status.Close) {
                listener.onClose(this);
            }
            if (status == Status.Open && before != Status.Open) {
                listener.onOpen(this);
            }
        }
        if (status == Status.Close) {
            currentEdge = null;
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && (isEdgeUsable(DragEdge.Left) || isEdgeUsable(DragEdge.Right));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int offset = left - getPaddingLeft();
            if (currentEdge == null) {
                // The first move away from rest picks the side whose child is revealed.
                if (offset > 0 && isEdgeUsable(DragEdge.Left)) {
                    currentEdge = DragEdge.Left;
                } else if (offset < 0 && isEdgeUsable(DragEdge.Right)) {
                    currentEdge = DragEdge.Right;
                } else {
                    return getPaddingLeft();
                }
            }
            int distance = getDragDistance();
            if (currentEdge == DragEdge.Left) {
                offset = Math.max(0, Math.min(offset, distance));
            } else {
                offset = Math.max(-distance, Math.min(offset, 0));
            }
            return getPaddingLeft() + offset;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical moves are always refused here, so the surface keeps its top;
            // AndroidSwipeLayout also drags vertically for top and bottom drag children.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceOffset = left - getPaddingLeft();
            if (showMode == ShowMode.PullOut) {
                layoutDragViews(changedView);
            }
            dispatchSwipeEvent(left, top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            if (currentEdge == null) {
                return;
            }
            int distance = getDragDistance();
            int offset = Math.abs(releasedChild.getLeft() - getPaddingLeft());
            float towardOpen = currentEdge == DragEdge.Left ? xvel : -xvel;
            float minVelocity = dragHelper.getMinVelocity();
            boolean open = towardOpen > minVelocity || (towardOpen > -minVelocity && offset > distance / 2);
            int target = open ? (currentEdge == DragEdge.Left ? distance : -distance) : 0;
            if (dragHelper.settleCapturedViewAt(getPaddingLeft() + target, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    }
}
