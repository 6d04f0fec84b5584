// Stand-in for the helper library's string utilities (no registry serves that library).
package us.zoom.androidlib.utils;

public final class ZmStringUtils {

    private ZmStringUtils() {
    }

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.isEmpty();
    }
}
