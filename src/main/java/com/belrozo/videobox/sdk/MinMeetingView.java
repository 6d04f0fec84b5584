/*
 * Ties the view's lifecycle to SdkRendererManager. A size change forwards the new size under the
 * view's render id, onResume marks that slot visible, and detaching removes the slot. The
 * MobileRTCVideoViewManager made in the constructor carries the same render id, so the units it
 * adds land in the slot these callbacks update.
 */
package com.belrozo.videobox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import us.zoom.sdk.MobileRTCVideoViewManager;

/**
 * The video view of the mini meeting window. Each view has a render id of its own, under which
 * SdkRendererManager keeps its units.
 */
public class MinMeetingView extends FrameLayout {
    /**
     * Shared by all views and changed only in the constructor. Ids start at 1, and each new view
     * takes the next one; ids are not reused after a view is detached.
     */
    private static int lastRenderId = 0;
    private final int renderId;
    private final MobileRTCVideoViewManager videoViewMgr;

    public MinMeetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderId = ++lastRenderId;
        videoViewMgr = new MobileRTCVideoViewManager(this, renderId);
    }

    public MobileRTCVideoViewManager getVideoViewMgr() {
        return videoViewMgr;
    }

    public void onResume() {
        SdkRendererManager.getInstance().setSlotVisible(renderId, true);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        SdkRendererManager.getInstance().onViewSizeChanged(width, height, renderId);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The slot and its units are removed before the view finishes detaching.
        SdkRendererManager.getInstance().removeSlot(renderId);
        super.onDetachedFromWindow();
    }
}
