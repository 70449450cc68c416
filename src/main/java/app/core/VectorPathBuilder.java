/*
 * Collects drawing commands and geometry nodes for a path. lineTo records a point command and a
 * line segment, turning the heading with rotateTo first. applyTo replays only the commands onto a
 * Path through a matrix. reset sets the start position and heading and empties both lists.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Path;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;

public final class VectorPathBuilder {
    public float startX;
    public float pivot;
    public float x;
    public float y;
    public float rotation;
    public final ArrayList pathCommands;
    public final ArrayList pathNodes;

    public VectorPathBuilder() {
        ArrayList pathCommands = new ArrayList();
        this.pathCommands = pathCommands;
        ArrayList pathNodes = new ArrayList();
        this.pathNodes = pathNodes;
        // Starts at the origin with heading 270; pivot is (270 + 0) % 360 = 270.
        reset(0.0F, 270.0F, 0.0F);
    }

    public final void applyTo(Matrix matrix, Path path) {
        ArrayList commands = this.pathCommands;
        int size = commands.size();
        // Commands are applied in insertion order, so their order in the list is the drawing
        // order.
        for (int i = 0; i < size; i++) {
            ((PathCommand) commands.get(i)).apply(matrix, path);
        }
    }

    public final void lineTo(float x, float y) {
        PathPoint point = new PathPoint();
        point.x = x;
        point.y = y;
        this.pathCommands.add(point);

        float previousY = this.y;
        float previousX = this.startX;

        LineSegment segment = new LineSegment();
        segment.point = point;

        // The segment starts from the current position held in y and startX before it is
        // overwritten below.
        segment.previousY = previousY;
        segment.previousX = previousX;

        VarHandle.storeStoreFence();

        // The new heading is 270 plus the segment's length() value; rotateTo may append an arc
        // node before the segment itself is added.
        float endAngle = 270.0F + segment.length();
        float rotateTargetAngle = 270.0F + segment.length();
        rotateTo(endAngle);

        this.pathNodes.add(segment);
        this.rotation = rotateTargetAngle;
        // The point's x and y become the current position, stored in y and startX, which rotateTo
        // and the next segment read.
        this.y = x;
        this.startX = y;
    }

    public final void reset(float f, float f2, float f3) {
        this.x = f;
        this.y = 0.0F;
        this.startX = f;
        this.rotation = f2;
        // For example, reset(0, 300, 90) gives pivot 390 % 360 = 30.
        this.pivot = (f2 + f3) % 360.0f;
        this.pathCommands.clear();
        this.pathNodes.clear();
    }

    public final void rotateTo(float f) {
        if (this.rotation != f) {
            // Adding 360 keeps the sweep non-negative. With rotation 270, a target of 300 gives 30
            // and a target of 0 gives 90; a target of 200 gives 290, so no arc is added and
            // rotation stays 270.
            float sweep = (f - this.rotation + 360.0f) % 360.0f;

            // turns of more than half a circle add no arc
            if (!(sweep > 180.0f)) {
                ArcSegment arcSegment = new ArcSegment(this.y, this.startX, this.y, this.startX);
                arcSegment.startAngle = this.rotation;
                arcSegment.sweep = sweep;
                ArcNode arcNode = new ArcNode(arcSegment);
                this.pathNodes.add(arcNode);
                this.rotation = f;
            }
        }
    }
}
