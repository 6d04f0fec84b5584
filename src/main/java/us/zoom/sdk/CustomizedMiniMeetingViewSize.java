package us.zoom.sdk;

/**
 * The mini meeting window's size in pixels and its margins from the screen's top and right edge
 * in dp.
 */
public class CustomizedMiniMeetingViewSize {
    private final int width;
    private final int height;
    private final int topMargin;
    private final int rightMargin;

    public CustomizedMiniMeetingViewSize(int width, int height, int topMargin, int rightMargin) {
        this.width = width;
        this.height = height;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }
}
