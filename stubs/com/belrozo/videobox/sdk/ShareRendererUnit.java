// Stand-in for the native renderer's share unit: no renderer runs here. It keeps what it was told
// in plain fields, which the example and tests read back.
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

public class ShareRendererUnit {
    private final long rendererInfo;
    public final int renderId;
    public int glWidth, glHeight;
    public RendererUnitInfo unitInfo;
    public long userId;
    public boolean created, destroyed;

    public ShareRendererUnit(int width, int height, RendererUnitInfo info, int renderId) {
        rendererInfo = VideoRendererUnit.newRendererInfo();
        this.renderId = renderId;
        glWidth = width;
        glHeight = height;
        unitInfo = info;
    }

    public long getRendererInfo() {
        return rendererInfo;
    }

    public void setUser(long userId) {
        this.userId = userId;
    }

    public void updateUnitInfo(RendererUnitInfo info, int width, int height) {
        unitInfo = info;
        glWidth = width;
        glHeight = height;
    }

    public void setRect(int left, int top, int width, int height) {
        unitInfo = new RendererUnitInfo(left, top, width, height);
    }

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
}
