/*
 * A single process-wide holder for the host's ZoomUIDelegate. The delegate stays null until
 * setUIDelegate is called, and passing null clears it again.
 */
package com.belrozo.videobox.sdk;

import androidx.annotation.Nullable;

import us.zoom.sdk.ZoomUIDelegate;

/**
 * Holds what the host app hands in to the SDK.
 */
public class ZoomSDKImpl {
    private static final ZoomSDKImpl instance = new ZoomSDKImpl();
    @Nullable
    private ZoomUIDelegate uiDelegate;

    private ZoomSDKImpl() {
    }

    public static ZoomSDKImpl getInstance() {
        return instance;
    }

    /**
     * null when the host has set none, so callers must check.
     */
    @Nullable
    public ZoomUIDelegate getUIDelegate() {
        return uiDelegate;
    }

    public void setUIDelegate(@Nullable ZoomUIDelegate delegate) {
        uiDelegate = delegate;
    }
}
