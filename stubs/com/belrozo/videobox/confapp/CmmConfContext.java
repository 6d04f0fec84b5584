// Stand-in for the native meeting engine's conference context: no meeting engine runs here. The
// example and tests set its plain fields.
package com.belrozo.videobox.confapp;

public class CmmConfContext {
    public boolean silentMode;
    public boolean viewOnlyFeatureOn;

    public boolean inSilentMode() {
        return silentMode;
    }
}
