/*
 * Adds drawing options to MobileRTCRenderInfo's placement in percent. Each option keeps Java's
 * default, false or 0, until set.
 */
package us.zoom.sdk;

/**
 * A video unit's place and how it is drawn.
 */
public class MobileRTCVideoUnitRenderInfo extends MobileRTCRenderInfo {
    public boolean is_border_visible;
    public boolean is_username_visible;
    public int backgroud_color;
    public boolean is_show_audio_off;
    public int aspect_mode;

    public MobileRTCVideoUnitRenderInfo(int xPercent, int yPercent, int widthPercent, int heightPercent) {
        super(xPercent, yPercent, widthPercent, heightPercent);
    }
}
