/*
 * Turns touches on the PDF view into scrolling, flinging, pinch zoom, double-tap zoom and taps.
 * onTouch feeds each event to the scale detector (when zoom is enabled) and to the gesture
 * detector, whose callbacks drive the view and the AnimationManager. Vertical continuous mode
 * scrolls freely and flings through the Scroller, while the other mode snaps to pages: onDown
 * records startPage, and either onFling or the ACTION_UP handler picks the page to show.
 */
package com.lorvatix.mobile.pdfreader;

import android.app.Dialog;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lorvatix.mobile.pdfreader.scroll.ScrollHandle;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;
import com.growingio.android.sdk.agent.VdsAgent;

class GestureHandler implements
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {

    private CFCAPDFView pdfView;
    private AnimationManager animationManager;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean scrolled = false;
    private boolean forceScroll;
    /**
     * Set by a horizontal fling so that the following ACTION_UP skips the snap back to startPage;
     * it is cleared there.
     */
    private boolean flinging = false;
    private boolean scaling = false;

    /**
     * Page shown when the finger went down, compared with the visible pages to decide whether a
     * gesture moved to another page.
     */
    private int startPage;

    public GestureHandler(CFCAPDFView pdfView, AnimationManager animationManager) {
        this.pdfView = pdfView;
        this.animationManager = animationManager;

        forceScroll = false;
        this.gestureDetector = new GestureDetector(pdfView.getContext(), this);
        this.scaleDetector = new ScaleGestureDetector(pdfView.getContext(), this);
        this.pdfView.setOnTouchListener(this);
    }

    private void hideScrollHandleIfShown() {
        if (pdfView.getScrollHandle() != null && pdfView.getScrollHandle().shown()) {
            pdfView.getScrollHandle().hideDelayed();
        }
    }

    public void onTapAction(MotionEvent event) {
        pdfView.loadPages();
        hideScrollHandleIfShown();
    }

    public void enableDoubleTap(boolean toEnable) {
        if (toEnable) {
            gestureDetector.setOnDoubleTapListener(this);
        } else {
            gestureDetector.setOnDoubleTapListener(null);
        }
    }

    public boolean isZooming() {
        return pdfView.isZooming();
    }

    public void setForceScroll(boolean forceScroll) {
        this.forceScroll = forceScroll;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Zooms only while the zoom is below the maximum.
        if (pdfView.getZoomAmount() < pdfView.getMaxZoom()) {
            pdfView.zoomWithAnimation(e.getX(), e.getY(), pdfView.getZoomAmount());
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        startPage = pdfView.getCurrentPage();
        // Stopping any running fling on touch down lets the finger catch a moving document.
        animationManager.stopFling();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isVerticalView = pdfView.isVerticalContinuous();
        if (isVerticalView) {
            int currentXOffset = (int) pdfView.getCurrentXOffset();
            int currentYOffset = (int) pdfView.getCurrentYOffset();
            // X may range from twice the current X offset up to 0, and Y from page count times the
            // current Y offset up to 0; with 5 pages and a Y offset of -300, Y ranges from -1500
            // to 0.
            animationManager.fling(currentXOffset, currentYOffset,(int) velocityX,
                    (int) velocityY, (isVerticalView ? 2 : pdfView.getPageCount()) * currentXOffset, 0,
                    ((isVerticalView ? pdfView.getPageCount() : 2)) * currentYOffset, 0);
        } else {
            flinging = true;
            // firstPage is the page at the left edge and lastPage the page at the right edge
            // (offset minus width plus one); a leftward fling (negative velocity) goes to
            // lastPage, any other to firstPage, unless both edges still show only startPage.
            int firstPage = pdfView.getPageAtOffset(pdfView.getCurrentXOffset(), false);
            int lastPage = pdfView.getPageAtOffset((pdfView.getCurrentXOffset() - pdfView.getWidth()) + 1, false);
            int fittedPageIndex = (velocityX < 0) ? lastPage : firstPage;
            if (!(firstPage == lastPage && firstPage == startPage)) {
                pdfView.jumpTo(fittedPageIndex, true);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Clamps the factor so that the resulting zoom stays within min and max: at zoom 2 with a
        // max of 3, a factor of 2 wants 4 and is cut to 1.5.
        float wantedZoom = pdfView.getZoom() * scaleFactor;
        if (wantedZoom < pdfView.getMinZoom()) {
            scaleFactor = pdfView.getMinZoom() / pdfView.getZoom();
        } else if (wantedZoom > pdfView.getMaxZoom()) {
            scaleFactor = pdfView.getMaxZoom() / pdfView.getZoom();
        }

        pdfView.zoomCenteredRelativeTo(scaleFactor, new PointF(detector.getFocusX(), detector.getFocusY()));

        return true;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
        pdfView.loadPages();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // During a pinch, scroll events are ignored except in vertical continuous mode; content
        // moves only when zoomed or forced, but pages are reloaded by offset either way.
        if (!scaling || pdfView.isVerticalContinuous()) {
            scrolled = true;
            if (isZooming() || forceScroll) {
                pdfView.moveRelativeTo(-distanceX, -distanceY);
            }
            pdfView.loadPageByOffset();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        ScrollHandle scrollHandle = pdfView.getScrollHandle();
        // The scroll handle toggles only when the document does not fit the view; the tap is
        // passed to the view in every case.
        if (scrollHandle != null && !pdfView.documentFitsView()) {
            if (!scrollHandle.shown()) {
                if (scrollHandle instanceof Dialog) {
                    VdsAgent.showDialog((Dialog) scrollHandle);
                } else {
                    scrollHandle.show();
                }
            } else {
                scrollHandle.hide();
            }
        }
        pdfView.handleSingleTap(e);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean hasGesturized = false;
        // Without a document, no event is consumed and no detector sees it.
        if(pdfView.document == null) {
            LoggerFacade.debug("CFCA-PDF", "The PDF document is not loaded");
            return false;
        }
        if (pdfView.isZoomEnable()) {
            hasGesturized = scaleDetector.onTouchEvent(event);
        }
        // The gesture detector is called first in the expression, so it sees every event even when
        // the scale detector has already consumed it.
        hasGesturized = gestureDetector.onTouchEvent(event) || hasGesturized;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pdfView.isVerticalContinuous()) {
                if (scrolled) {
                    scrolled = false;
                    onTapAction(event);
                }
            } else {
                scrolled = false;
                if (flinging) {
                    flinging = false;
                } else {
                    int firstPage = pdfView.getPageAtOffset(pdfView.getCurrentXOffset(), false);
                    int lastPage = pdfView.getPageAtOffset((pdfView.getCurrentXOffset() - pdfView.getWidth()) + 1, false);
                    // On release without a fling, unless both edges show startPage alone, the view
                    // animates back to startPage.
                    if (!(firstPage == lastPage && firstPage == startPage)) {
                        pdfView.jumpTo(startPage, true);
                    }
                }
            }
        }

        return hasGesturized;
    }
}
