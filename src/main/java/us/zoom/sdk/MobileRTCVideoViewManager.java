/*
 * Each add reads the view's current width and height, which are 0 before the view is laid out. It
 * first makes sure the slot exists and then asks SdkRendererManager for the unit. The result is
 * false when either step fails, and the unit is not requested when the slot could not be made.
 */
package us.zoom.sdk;

import android.view.View;

import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.sdk.SdkRendererManager;

/**
 * Adds and removes the units of one video view, by its render id and at its current size. The
 * view's slot is made before its first unit.
 */
public class MobileRTCVideoViewManager {
    private final View videoView;
    private final int renderId;

    public MobileRTCVideoViewManager(View videoView, int renderId) {
        this.videoView = videoView;
        this.renderId = renderId;
    }

    private boolean prepareSlot(SdkRendererManager manager) {
        // An existing slot is reused, so createVideoUnit3 runs only when the render id has no slot
        // yet.
        return manager.hasVideoUnit(renderId)
                || manager.createVideoUnit3(videoView.getWidth(), videoView.getHeight(), renderId);
    }

    public boolean addAttendeeVideoUnit(long userId, MobileRTCVideoUnitRenderInfo renderInfo) {
        SdkRendererManager manager = SdkRendererManager.getInstance();
        return prepareSlot(manager) && manager.createUserUnit(renderInfo, videoView.getWidth(),
                videoView.getHeight(), renderId, userId);
    }

    public boolean addActiveVideoUnit(MobileRTCVideoUnitRenderInfo renderInfo) {
        SdkRendererManager manager = SdkRendererManager.getInstance();
        return prepareSlot(manager) && manager.createActiveUnit(renderInfo, videoView.getWidth(),
                videoView.getHeight(), renderId);
    }

    public boolean addShareVideoUnit(long userId, MobileRTCVideoUnitRenderInfo renderInfo) {
        SdkRendererManager manager = SdkRendererManager.getInstance();
        int width = videoView.getWidth();
        int height = videoView.getHeight();
        // The placement in percent is turned into pixels before the slot check, using the size
        // read just above.
        RendererUnitInfo rect = SdkRendererManager.toRendererUnitInfo(renderInfo, width, height);
        // startShareUnit reports failure as -1.
        return prepareSlot(manager) && manager.startShareUnit(rect, width, height, renderId, userId) != -1;
    }

    public void removeAllVideoUnits() {
        SdkRendererManager.getInstance().clearSlotUnits(renderId);
    }
}
