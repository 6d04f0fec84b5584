package us.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MeetingService {

    MeetingService() {
    }

    /**
     * Brings the minimized meeting back to front: the meeting activity given as context is
     * started again as it is, reordered to the front of its task.
     */
    public void returnToMeeting(Context context) {
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
