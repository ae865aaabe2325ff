package com.lorvatix.mobile.pdfreader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Manager animation for displaying PDF pages.
 */
class AnimationManager {

	/**
	 * Animation view updater.
	 */
	private ValueAnimator animator;

	/**
	 * Scroller instance for handling fling.
	 */
	private Scroller scroller;

	/**
	 * The view instance.
	 */
	private CFCAPDFView view;

	/**
	 * The value animation instance for fling.
	 */
	private ValueAnimator flingAnimator;

	/**
	 * Instantiates a new animation manager.
	 * 
	 * @param view
	 *            the view
	 */
	public AnimationManager(CFCAPDFView view) {
		this.view = view;
		// No interpolator means the default one. Flywheel is on, so a fling started while one is
		// running can add to its speed.
		scroller = new Scroller(view.getContext(), null, true);
	}

	private void hideScrollHandleDelayed() {
		if (view.getScrollHandle() != null) {
			view.getScrollHandle().hideDelayed();
		}
	}

	/**
	 * Cancel animation.
	 */
	public void cancelAnimation() {
		// Cancelling still runs the updater's end callback, so pages reload and the scroll handle
		// hides. The field is cleared so a second cancel does nothing.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		// A fling also moves the view, so it is stopped too. Only one animation ever drives the
		// offsets.
		stopFling();
	}

	/**
	 * Animate x offset.
	 * 
	 * @param xOffset
	 *            the x offset
	 * @param targetOffset
	 *            the target x offset
	 */
	public void animateXOffset(float xOffset, float targetOffset) {
		// Any running offset, zoom or fling animation is stopped first, so two updaters never move
		// the view at once.
		cancelAnimation();

		animator = ValueAnimator.ofFloat(xOffset, targetOffset);
		animator.setInterpolator(new DecelerateInterpolator());

		XOffsetUpdater updater = new XOffsetUpdater();

		animator.addUpdateListener(updater);
		animator.addListener(updater);
		// All offset and zoom animations last 400 ms.
		animator.setDuration(400);
		animator.start();
	}

	/**
	 * Animate zoom.
	 * 
	 * @param xOffset
	 *            the x offset
	 * @param yOffset
	 *            the y offset
	 * @param zoomOffset
	 *            the zoom offset
	 * @param targetZoom
	 *            the target zoom
	 */
	public void animateZoom(float xOffset, float yOffset, float zoomOffset,
			float targetZoom) {
		cancelAnimation();

		// The zoom value is animated while the focus point given to ZoomUpdater stays fixed.
		animator = ValueAnimator.ofFloat(zoomOffset, targetZoom);
		animator.setInterpolator(new DecelerateInterpolator());

		ZoomUpdater updater = new ZoomUpdater(xOffset, yOffset);

		animator.addUpdateListener(updater);
		animator.addListener(updater);
		animator.setDuration(400);
		animator.start();
	}

	/**
	 * Fling to the specified target position.
	 * 
	 * @param xOffset
	 *            the x offset
	 * @param yOffset
	 *            the y offset
	 * @param velocityX
	 *            the velocity x
	 * @param velocityY
	 *            the velocity y
	 * @param minX
	 *            the min x
	 * @param maxX
	 *            the max x
	 * @param minY
	 *            the min y
	 * @param maxY
	 *            the max y
	 */
	public void fling(int xOffset, int yOffset, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		cancelAnimation();
		// This animator is only a frame clock from 0 to 1. The position comes from the scroller on
		// each update.
		flingAnimator = ValueAnimator.ofFloat(0, 1);

		FlingUpdater updater = new FlingUpdater();

		flingAnimator.addUpdateListener(updater);
		flingAnimator.addListener(updater);
		// fling must run before getDuration, which only gives the fling's length once the fling is
		// set up.
		scroller.fling(xOffset, yOffset, velocityX, velocityY, minX, maxX, minY,
				maxY);
		flingAnimator.setDuration(scroller.getDuration());
		flingAnimator.start();
	}

	/**
	 * Moves the view to the scroller's position while flinging the contents.
	 */
	class FlingUpdater implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.Animator.AnimatorListener#onAnimationCancel(
		 * android.animation.Animator)
		 */
		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.Animator.AnimatorListener#onAnimationEnd(
		 * android.animation.Animator)
		 */
		@Override
		public void onAnimationEnd(Animator arg0) {
			// Also runs on cancel, because a cancelled animator ends too.
			view.loadPages();
			hideScrollHandleDelayed();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.Animator.AnimatorListener#onAnimationRepeat(
		 * android.animation.Animator)
		 */
		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.Animator.AnimatorListener#onAnimationStart(
		 * android.animation.Animator)
		 */
		@Override
		public void onAnimationStart(Animator arg0) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.ValueAnimator.AnimatorUpdateListener#
		 * onAnimationUpdate(android.animation.ValueAnimator)
		 */
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			// The animator may still tick after the scroller has stopped, or after it was
			// force-finished, so those frames are ignored.
			if (scroller.isFinished()) {
				return;
			}
			// Advances the scroller to the current time before its position is read.
			scroller.computeScrollOffset();
			view.moveTo(scroller.getCurrX(), scroller.getCurrY());
			view.loadPageByOffset();
		}

	}

	/**
	 * Reset the scroller instance to stop fling animation.
	 */
	public void stopFling() {
		if (flingAnimator != null) {
			// The scroller is finished first, so any update that still arrives returns early
			// instead of moving the view.
			scroller.forceFinished(true);
			flingAnimator.cancel();
			flingAnimator = null;
		}
	}

	/**
	 * Animate y offset.
	 * 
	 * @param yOffset
	 *            the y offset
	 * @param targetOffset
	 *            the target y offset
	 */
	public void animateYOffset(float yOffset, float targetOffset) {
		cancelAnimation();
		animator = ValueAnimator.ofFloat(yOffset, targetOffset);
		animator.setInterpolator(new DecelerateInterpolator());

		YOffsetUpdater updater = new YOffsetUpdater();
		animator.addUpdateListener(updater);
		animator.addListener(updater);
		animator.setDuration(400);
		animator.start();
	}

	/**
	 * Update zoom value to the view.
	 */
	class ZoomUpdater implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		/** The focus x. */
		private final float focusX;

		/** The focus y. */
		private final float focusY;

		/**
		 * Instantiates a new zoom updater.
		 * 
		 * @param xOffset
		 *            the x offset
		 * @param yOffset
		 *            the y offset
		 */
		public ZoomUpdater(float xOffset, float yOffset) {
			focusX = xOffset;
			focusY = yOffset;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationCancel(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationCancel(Animator animator) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationEnd(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationEnd(Animator arg0) {
			view.loadPages();
			hideScrollHandleDelayed();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationRepeat(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationRepeat(Animator animator) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationStart(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationStart(Animator animator) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.ValueAnimator.AnimatorUpdateListener#
		 * onAnimationUpdate(android.animation.ValueAnimator)
		 */
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			// ofFloat yields boxed Float values.
			float zoom = (Float) animator.getAnimatedValue();
			view.zoomCenteredTo(zoom, new PointF(focusX, focusY));
		}

	}

	/**
	 * Update x offset listener while animating the contents to the target x
	 * offset.
	 */
	class XOffsetUpdater implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationCancel(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationEnd(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationEnd(Animator arg0) {
			view.loadPages();
			hideScrollHandleDelayed();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.animation.Animator.AnimatorListener#onAnimationRepeat(android
		 * .animation.Animator)
		 */
		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationStart(Animator arg0) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.ValueAnimator.AnimatorUpdateListener#
		 * onAnimationUpdate(android.animation.ValueAnimator)
		 */
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			float xOffset = (Float) animator.getAnimatedValue();
			// Only x is animated; y is re-read each frame so it stays where it is.
			view.moveTo(xOffset, view.getCurrentYOffset());
		}
	}

	/**
	 * Update y offset listener while animating the contents to the target y
	 * offset.
	 */
	class YOffsetUpdater extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

		@Override
		public void onAnimationEnd(Animator arg0) {
			view.loadPages();
			hideScrollHandleDelayed();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.animation.ValueAnimator.AnimatorUpdateListener#
		 * onAnimationUpdate(android.animation.ValueAnimator)
		 */
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			float yOffset = (Float) animator.getAnimatedValue();
			view.moveTo(view.getCurrentXOffset(), yOffset);
			view.loadPageByOffset();
		}
	}
}
