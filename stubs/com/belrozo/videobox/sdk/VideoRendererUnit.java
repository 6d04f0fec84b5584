// Stand-in for the native video renderer's unit: no renderer runs here. A unit keeps what it was
// told in plain fields, which the example and tests read back.
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.IRendererUnit;
import com.belrozo.videobox.confapp.RendererUnitInfo;

public class VideoRendererUnit implements IRendererUnit {
    private static boolean initialized;
    private static long lastRendererInfo;
    private final long rendererInfo;
    public final boolean isBase;
    public final int renderId;
    public int glWidth, glHeight;
    public RendererUnitInfo unitInfo;
    public int videoType;
    public long userId;
    public String unitName;
    public boolean usernameVisible, borderVisible, showAudioOff;
    public int backgroundColor;
    public int aspectMode;
    public String camera;
    public boolean created, destroyed, idle, rendererCleared, watermarkVisible;

    /** Loads the renderer; units can be made only after it. */
    public static void init() {
        initialized = true;
    }

    /** Each unit of the renderer, video or share, gets a handle of its own. */
    static long newRendererInfo() {
        if (!initialized) {
            throw new IllegalStateException("VideoRendererUnit.init has not run");
        }
        return ++lastRendererInfo;
    }

    public VideoRendererUnit(boolean isBase, int width, int height, RendererUnitInfo info, int renderId) {
        rendererInfo = newRendererInfo();
        this.isBase = isBase;
        this.renderId = renderId;
        glWidth = width;
        glHeight = height;
        unitInfo = info;
    }

    public long getRendererInfo() {
        return rendererInfo;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setUser(long userId) {
        this.userId = userId;
    }

    public void removeUser() {
        userId = 0;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUsernameVisible(boolean visible) {
        usernameVisible = visible;
    }

    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setShowAudioOff(boolean show) {
        showAudioOff = show;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }

    public void updateUnitInfo(int width, int height, RendererUnitInfo info) {
        glWidth = width;
        glHeight = height;
        unitInfo = info;
    }

    @Override
    public void onGLViewSizeChanged(int width, int height) {
        glWidth = width;
        glHeight = height;
    }

    public void onCreate() {
        created = true;
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void onIdle() {
        idle = true;
    }

    public void clearRenderer() {
        rendererCleared = true;
    }

    public boolean isWatermarkVisible() {
        return watermarkVisible;
    }

    public void setWatermarkVisible(boolean visible) {
        watermarkVisible = visible;
    }

    /** True while the unit shows a user other than myself. */
    public boolean isWatermarkPreferred() {
        return userId != 0 && !ConfMgr.getInstance().getConfStatusObj().isMyself(userId);
    }

    /** Binds the unit to myself. */
    public void refreshMyself() {
        CmmUser myself = ConfMgr.getInstance().getMyself();
        if (myself != null) {
            userId = myself.getNodeId();
        }
    }

    /** Binds the unit to myself, clearing what it drew first when asked. */
    public void updateMyself(boolean clearFirst) {
        if (clearFirst) {
            clearRenderer();
        }
        refreshMyself();
    }
}
