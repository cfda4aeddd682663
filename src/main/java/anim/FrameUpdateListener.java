/*
 * ValueAnimator listener with roles picked by kind, as in the app's other multi-role Runnables.
 * Role 1 copies the animated value into a LoadingSpinnerView's phase and redraws it.
 */
package anim;

import android.animation.ValueAnimator;

import app.live.LoadingSpinnerView;

public final class FrameUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public FrameUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        if (kind == 1) {
            LoadingSpinnerView view = (LoadingSpinnerView) target;
            view.phase = (Float) animation.getAnimatedValue();
            view.invalidate();
        }
    }
}
