/*
 * An abstract RecyclerView adapter base that slides each item in from the right the first time its
 * position is bound, and stops that animation when the item's view leaves the window. Subclasses
 * call setAnimation from their bind step, and the shared lastPosition keeps an item from animating
 * again.
 */
package com.tr.melvono.eyotek.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tr.melvono.eyotek.R;

/**
 * Provides animation for RecyclerView ViewHolder.
 *
 */
public abstract class ViewHolderAnimator<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    public Typeface tf;
    public Context context;

    public ViewHolderAnimator(Context activityContext) {
        this.context = activityContext;
        if (activityContext != null) {
            // The font is loaded only when a context is given, so tf stays null otherwise.
            tf = Typeface.createFromAsset(activityContext.getAssets(), "open_sans_light.ttf");
        }
    }

    public ViewHolderAnimator(RecyclerView rv) {
    }

    /**
     * Animates only positions above lastPosition: with lastPosition 4, binding 5 animates and
     * moves the mark to 5, while binding 3 again does nothing.
     */
    public void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position  > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing on detach stops a slide from carrying over when the view is recycled.
        holder.itemView.clearAnimation();
    }
}
