/*
 * A FrameLayout that shows or hides itself by horizontal translation: offset runs from 0, in its
 * layout place, to 1, moved one full width toward its side, and applyOffset turns that into
 * translationX. openLayer and closeLayer set the opened flag at once and then either jump or
 * animate offset with a ValueAnimator. A drag on an open layer moves offset directly and then
 * snaps it with the same slide. The registered SlidingListener hears when a slide starts, is
 * dragged, stops, ends open or closed, and when layout changes, and only the open flag is kept
 * through SavedState.
 */
package com.norrador.taxiapp.premium.customui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

// A layer that slides in from the side it sticks to (the slide menu drawer).
// Closed, it lies just outside that side of its parent; open, it lies in its layout place.
public class SlidingLayer extends FrameLayout {
    /**
     * Only this value is tested, so any other stickTo makes applyOffset push the layer to the
     * right.
     */
    public static final int STICK_TO_LEFT = -2;

    private static final int SLIDE_DURATION = 400;

    private int stickTo = STICK_TO_LEFT;
    /**
     * Set at the start of a slide, so it already reports the target state while the animation
     * still runs.
     */
    private boolean opened = false;
    // 0 = open, 1 = closed
    private float offset = 1f;
    /**
     * Screen X at ACTION_DOWN. Drags only start on an open, still layer, so offset starts at 0 and
     * each move is measured from this point.
     */
    private float dragStartX;
    /**
     * Non-null only while a slide animation runs, and onTouchEvent ignores touches for that time.
     */
    private ValueAnimator animator;
    private SlidingListener listener;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reapplies the translation at once so a closed layer jumps to the new side.
     */
    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
        applyOffset();
    }

    public void setOnInteractListener(SlidingListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smooth) {
        slideTo(true, smooth);
    }

    public void closeLayer(boolean smooth) {
        slideTo(false, smooth);
    }

    private void slideTo(final boolean open, boolean smooth) {
        // Cancelling makes the old animation call its cancel and end callbacks, and the canceled
        // flag there keeps that abandoned slide from reporting a stop or an end.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        opened = open;
        float target = open ? 0f : 1f;
        // No animation when not smooth or already at the target: closeLayer(true) on a closed
        // layer reports onSlideClosed at once, with no onSlideStarted or onSlideStopped.
        if (!smooth || offset == target) {
            offset = target;
            applyOffset();
            slideEnded();
            return;
        }
        // Starts from the current offset, so a reversed slide continues from where the layer is,
        // but it still takes the full SLIDE_DURATION even over a short distance.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(SLIDE_DURATION);
        animator.setInterpolator(new EaseOutQuintInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                // Cleared before the callbacks so touches are taken again once the listener hears
                // of the end.
                animator = null;
                if (listener != null) {
                    listener.onSlideStopped();
                }
                slideEnded();
            }
        });
        if (listener != null) {
            listener.onSlideStarted();
        }
        animator.start();
    }

    private void slideEnded() {
        if (listener != null) {
            if (opened) {
                listener.onSlideOpened();
            } else {
                listener.onSlideClosed();
            }
        }
    }

    /**
     * Example: stuck left with width 300, offset 1 gives -300 and offset 0.5 gives -150. Before
     * layout the width is 0, so the translation stays 0 until onLayout applies it again.
     */
    private void applyOffset() {
        int side = stickTo == STICK_TO_LEFT ? -1 : 1;
        setTranslationX(side * offset * getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            applyOffset();
            if (listener != null) {
                listener.onSlideLayoutChanged();
            }
        }
    }

    // An open layer follows a drag toward its side and closes when let go past a third of its width.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A width of 0 is refused here because the drag below divides by it.
        if (!opened || animator != null || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        int side = stickTo == STICK_TO_LEFT ? -1 : 1;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Raw screen coordinates do not shift as the view's own translation changes, unlike
            // event.getX.
            dragStartX = event.getRawX();
            if (listener != null) {
                listener.onSlideStarted();
            }
            // Returning true on ACTION_DOWN is what makes Android deliver the later MOVE and UP
            // events to this view.
            return true;
        case MotionEvent.ACTION_MOVE:
            // Example: stuck left, width 300, finger from 400 to 250 gives -1 * -150 / 300 = 0.5.
            // Dragging the other way gives a negative value, which is clamped to 0.
            offset = Math.max(0f, Math.min(1f, side * (event.getRawX() - dragStartX) / getWidth()));
            applyOffset();
            if (listener != null) {
                listener.onSlideDragged();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (listener != null) {
                listener.onSlideStopped();
            }
            // 0.5 closes and 0.2 slides back open. Exactly 0 starts no slide, so no onSlideOpened
            // follows.
            if (offset > 1f / 3) {
                closeLayer(true);
            } else if (offset > 0f) {
                openLayer(true);
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.opened = opened;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Applied without animation, and a listener that is already set hears onSlideOpened or
        // onSlideClosed.
        slideTo(saved.opened, false);
    }

    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SlidingLayerStateCreator();

        boolean opened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read after the superclass fields, in the order writeToParcel wrote them.
            opened = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(opened ? 1 : 0);
        }
    }
}
