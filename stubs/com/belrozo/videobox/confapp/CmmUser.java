// Stand-in for the native meeting engine's user: no meeting engine runs here.
package com.belrozo.videobox.confapp;

public class CmmUser {
    private final long nodeId;

    public CmmUser(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getNodeId() {
        return nodeId;
    }
}
