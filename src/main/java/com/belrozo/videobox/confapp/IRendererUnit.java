package com.belrozo.videobox.confapp;

public interface IRendererUnit {
    /**
     * Told when the video view that draws the unit changes its size, in pixels.
     */
    void onGLViewSizeChanged(int width, int height);
}
