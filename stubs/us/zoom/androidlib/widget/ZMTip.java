// Stand-in for the helper library's tip view (no registry serves that library): a box with a border that
// stands on one side of its anchor view, within the parent that holds both.
package us.zoom.androidlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class ZMTip extends LinearLayout {
    public static final int SIDE_LEFT = 0, SIDE_TOP = 1, SIDE_RIGHT = 2, SIDE_BOTTOM = 3;
    private final Paint borderPaint = new Paint();
    private View anchor;
    private int side;

    public ZMTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setAnchor(View anchor, int side) {
        this.anchor = anchor;
        this.side = side;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (anchor == null) {
            return;
        }
        int x = anchor.getLeft(), y = anchor.getTop();
        for (ViewParent parent = anchor.getParent(); parent instanceof View && parent != getParent();
                parent = parent.getParent()) {
            x += ((View) parent).getLeft();
            y += ((View) parent).getTop();
        }
        // A side tip moves across; a tip above or below keeps its place in the layout when that is
        // already past the anchor's edge, so it covers none of the views between them.
        if (side == SIDE_LEFT || side == SIDE_RIGHT) {
            setX(side == SIDE_LEFT ? x - getWidth() : x + anchor.getWidth());
            setY(y);
        } else {
            setY(side == SIDE_TOP ? Math.min(getTop(), y - getHeight()) : Math.max(getTop(), y + anchor.getHeight()));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
    }
}
