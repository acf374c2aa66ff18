/*
 * Records an outline as a list of line and arc path operations, together with a parallel list of
 * shadow operations for the same edges. Each new edge first inserts a zero-size corner arc that
 * turns the shadow direction from currentAngle to the edge's starting angle. draw replays the path
 * operations into an android Path under a transform. createShadowOperation finishes the turn to
 * endAngle and bundles the shadow operations into one object bound to the given matrix. reset
 * clears everything so one instance can be reused for the next outline.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import widget.shadow.ShadowPainter;

/**
 * 形状路径类，用于描述复杂的几何形状。
 *
 * 该类支持添加弧线和直线操作，生成对应的阴影操作，
 * 并可根据指定的变换矩阵将这些操作应用到 Path 上。
 */
public class ShapePath {

    /**
     * Point set by reset; currentX and currentY track the end of the last added edge.
     */
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;

    private final List<PathOperation> operations = new ArrayList<>();

    private final List<ShadowOperation> shadowOperations = new ArrayList<>();

    /**
     * currentAngle is the shadow direction reached by the last edge; endAngle is the direction the
     * shadow must turn to when the outline is finished.
     */
    private float currentAngle;
    private float endAngle;
    private boolean closed;

    public ShapePath() {
        super();
        reset(0, 0);
    }

    /**
     * 添加圆弧操作，并同步生成对应的阴影操作和当前点更新。
     *
     * @param left       圆弧外接矩形的左边坐标
     * @param top        圆弧外接矩形的上边坐标
     * @param right      圆弧外接矩形的右边坐标
     * @param bottom     圆弧外接矩形的下边坐标
     * @param startAngle 圆弧起始角度（度）
     * @param sweepAngle 圆弧扫过的角度（度）
     */
    public void addArc(
            float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        ArcOperation operation = new ArcOperation(left, top, right, bottom);
        operation.setStartAngle(startAngle);
        operation.setSweepAngle(sweepAngle);
        operations.add(operation);
        ArcShadowOperation arcShadowOperation = new ArcShadowOperation(operation);

        // 若扫过角度为负，则起始和结束角度各转 180 度
        boolean arcIsCounterClockwise = sweepAngle < 0;
        // A negative sweep flips both shadow angles by 180 degrees. For example, start 90 and
        // sweep -90 give shadow angles 270 and (90 - 90 + 180) % 360 = 180.
        float startShadowAngle = arcIsCounterClockwise ? ((startAngle + 180) % 360) : startAngle;
        float endShadowAngle = arcIsCounterClockwise ? (startAngle + sweepAngle + 180) % 360 : (startAngle + sweepAngle);
        addShadowOperation(arcShadowOperation, startShadowAngle, endShadowAngle);

        // 通过数学计算更新圆弧终点坐标
        float arcCenterX = (left + right) * 0.5f;
        float arcCenterY = (top + bottom) * 0.5f;
        // The end point lies on the ellipse of the bounding box at angle start + sweep. For
        // example, box 0,0,100,100 with start 0 and sweep 90 has center 50,50, so the current
        // point becomes (50 + 50 * cos 90°, 50 + 50 * sin 90°) = (50, 100).
        setCurrentX(arcCenterX + ((right - left) / 2.0f) * (float) Math.cos(Math.toRadians(startAngle + sweepAngle)));
        setCurrentY(arcCenterY + ((bottom - top) / 2.0f) * (float) Math.sin(Math.toRadians(startAngle + sweepAngle)));
    }

    /**
     * 添加阴影圆弧，用于衔接当前角度与新角度之间的阴影。
     *
     * @param newAngle 新的角度位置
     */
    private void addShadowArc(float newAngle) {
        // Equal angles need no turn and add no corner.
        if (getCurrentAngle() == newAngle) {
            return;
        }

        // 标准化角度差，确保其范围正确
        float sweep = ((newAngle - getCurrentAngle() + 360) % 360);
        if (sweep > 180) {
            return;
        }
        // Left equals right and top equals bottom, so the corner has zero size and sits at the
        // current point.
        ArcOperation arc =
                new ArcOperation(getCurrentX(), getCurrentY(), getCurrentX(), getCurrentY());
        arc.setStartAngle(getCurrentAngle());
        arc.setSweepAngle(sweep);
        shadowOperations.add(new ArcShadowOperation(arc));
        setCurrentAngle(newAngle);
    }

    /**
     * 添加阴影操作，常与路径操作一同使用。
     *
     * @param operation  阴影操作对象
     * @param fromAngle  操作起始角度
     * @param toAngle    操作结束角度
     */
    private void addShadowOperation(ShadowOperation operation, float fromAngle, float toAngle) {
        // The corner is added before the edge, so the shadow list alternates turns and edges in
        // outline order.
        addShadowArc(fromAngle);
        shadowOperations.add(operation);
        setCurrentAngle(toAngle);
    }

    /**
     * 根据给定的变换矩阵把路径操作应用到路径上。
     *
     * @param transform 变换矩阵
     * @param path      目标路径对象
     */
    public void draw(Matrix transform, Path path) {
        // Operations are replayed in insertion order, so each line or arc starts where the
        // previous one ended in the path.
        int size = operations.size();
        for (int i = 0; i < size; i++) {
            operations.get(i).draw(transform, path);
        }
    }

    /**
     * 判断当前路径是否闭合。
     *
     * @return true 表示闭合，false 表示非闭合
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * 根据当前存储的阴影操作创建对应的封装。
     *
     * @param mappingTransform 变换矩阵
     * @return 阴影操作对象
     */
    public ShadowOperation createShadowOperation(final Matrix mappingTransform) {
        // Adds the final turn to endAngle to shadowOperations, so a later call or edge sees that
        // turn already recorded.
        addShadowArc(getEndAngle());
        // The matrix and list are copied so that later reset or added edges do not change the
        // returned operation. Its drawShadowOperation ignores the transform argument and always
        // uses this copy.
        final Matrix localMatrix = new Matrix(mappingTransform);
        final List<ShadowOperation> operationsCopy = new ArrayList<>(shadowOperations);
        ShadowOperation operation =
                new ShadowOperation() {
                    @Override
                    public void drawShadowOperation(
                            Matrix transform, ShadowPainter shadowPainter, int shadowRadius, Canvas canvas) {
                        for (ShadowOperation operation : operationsCopy) {
                            operation.drawShadowOperation(localMatrix, shadowPainter, shadowRadius, canvas);
                        }
                    }
                };
        return operation;
    }

    public final float getCurrentAngle() {
        return currentAngle;
    }

    public final float getEndAngle() {
        return endAngle;
    }

    /**
     * 返回X坐标。
     *
     * @return 当前X坐标
     */
    public float getCurrentX() {
        return currentX;
    }

    /**
     * 返回Y坐标。
     *
     * @return 当前Y坐标
     */
    public float getCurrentY() {
        return currentY;
    }

    /**
     * 返回X坐标。
     *
     * @return 起始X坐标
     */
    public float getStartX() {
        return startX;
    }

    /**
     * 返回Y坐标。
     *
     * @return 起始Y坐标
     */
    public float getStartY() {
        return startY;
    }

    /**
     * 添加直线操作，创建直线阴影操作并更新当前坐标。
     *
     * @param toX 目标X坐标
     * @param toY 目标Y坐标
     */
    public void lineTo(float toX, float toY) {
        LineOperation operation = new LineOperation();
        operation.endX = toX;
        operation.endY = toY;
        operations.add(operation);
        // The shadow captures the current point as the line's start before the current point moves
        // to the target.
        LineShadowOperation ops = new LineShadowOperation(operation, getCurrentX(), getCurrentY());
        // The same angle is used to enter and to leave a straight edge. getAngle is an arctangent
        // in degrees, between -90 and 90, so the angle is between 180 and 360; a horizontal line
        // gives 270.
        addShadowOperation(ops, ops.getAngle() + 270, ops.getAngle() + 270);
        setCurrentX(toX);
        setCurrentY(toY);
    }

    /**
     * 重置路径到指定起点，默认起始角度和结束角度均为270度。
     *
     * @param startX 起点X坐标
     * @param startY 起点Y坐标
     */
    public void reset(float startX, float startY) {
        // A sweep of 0 makes endAngle equal to the start angle, here 270.
        reset(startX, startY, 270, 0);
    }

    /**
     * 重置路径，包括起点坐标与起始、结束角度，同时清空所有操作记录。
     *
     * @param startX     起点X坐标
     * @param startY     起点Y坐标
     * @param startAngle 起始角度（度）
     * @param sweepAngle 扫过角度（度）
     */
    public void reset(float startX, float startY, float startAngle, float sweepAngle) {
        setStartX(startX);
        setStartY(startY);
        setCurrentX(startX);
        setCurrentY(startY);
        setCurrentAngle(startAngle);
        // The sweep is folded into one turn, so start 270 with sweep 180 gives endAngle 90.
        setEndAngle((startAngle + sweepAngle) % 360);
        operations.clear();
        shadowOperations.clear();
        closed = false;
    }

    private void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    private void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    private void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    private void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    private void setStartX(float startX) {
        this.startX = startX;
    }

    private void setStartY(float startY) {
        this.startY = startY;
    }

    /**
     * 抽象路径操作基类，定义绘制接口。
     */
    private abstract static class PathOperation {
        /**
         * Scratch matrix owned by each operation; draw fills it with the inverse of the incoming
         * matrix instead of allocating one.
         */
        final Matrix matrix = new Matrix();

        public abstract void draw(Matrix matrix, Path path);
    }

    /**
     * 直线操作类，封装直线的终点信息。
     */
    private static class LineOperation extends PathOperation {
        private float endX;
        private float endY;

        @Override
        public void draw(Matrix matrix, Path path) {
            Matrix inverse = this.matrix;
            // The path is mapped back into the shape's own coordinates, the segment is appended
            // there, and the whole path is mapped forward again. Endpoints therefore stay in local
            // coordinates while the finished path carries the transform.
            matrix.invert(inverse);
            path.transform(inverse);
            path.lineTo(endX, endY);
            path.transform(matrix);
        }
    }

    /**
     * 弧线操作类，封装圆弧的外接矩形及角度信息。
     */
    private static class ArcOperation extends PathOperation {
        /**
         * One rectangle shared by all arc operations, refilled at each draw call.
         */
        private static final RectF rectF = new RectF();
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float startAngle;
        private float sweepAngle;

        public ArcOperation(float left, float top, float right, float bottom) {
            super();
            setLeft(left);
            setTop(top);
            setRight(right);
            setBottom(bottom);
        }

        @Override
        public void draw(Matrix matrix, Path path) {
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            path.transform(inverse);
            rectF.set(getLeft(), getTop(), getRight(), getBottom());
            // With forceMoveTo false, arcTo joins the arc to the previous point with a line,
            // keeping the outline continuous.
            path.arcTo(rectF, getStartAngle(), getSweepAngle(), false);
            path.transform(matrix);
        }

        private float getBottom() {
            return bottom;
        }

        private float getLeft() {
            return left;
        }

        private float getRight() {
            return right;
        }

        private float getStartAngle() {
            return startAngle;
        }

        private float getSweepAngle() {
            return sweepAngle;
        }

        private float getTop() {
            return top;
        }

        private void setBottom(float bottom) {
            this.bottom = bottom;
        }

        private void setLeft(float left) {
            this.left = left;
        }

        private void setRight(float right) {
            this.right = right;
        }

        private void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        private void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        private void setTop(float top) {
            this.top = top;
        }
    }

    /**
     * 抽象阴影操作基类，提供绘制接口。
     */
    private abstract static class ShadowOperation {
        private static final Matrix IDENTITY_MATRIX = new Matrix();

        public abstract void drawShadowOperation(
                Matrix transform, ShadowPainter shadowPainter, int shadowRadius, Canvas canvas);

        /**
         * Draws with the identity matrix, so the operation's own coordinates are used as they are.
         */
        public final void draw(ShadowPainter shadowPainter, int shadowRadius, Canvas canvas) {
            drawShadowOperation(IDENTITY_MATRIX, shadowPainter, shadowRadius, canvas);
        }
    }

    /**
     * 直线阴影操作类，负责绘制直线的阴影效果。
     */
    private static class LineShadowOperation extends ShadowOperation {
        /**
         * Start point copied from the path at the time the line was added; the end point is read
         * from the line operation when drawing.
         */
        private final LineOperation lineOperation;
        private final float startX;
        private final float startY;

        public LineShadowOperation(LineOperation lineOperation, float startX, float startY) {
            this.lineOperation = lineOperation;
            this.startX = startX;
            this.startY = startY;
        }

        @Override
        public void drawShadowOperation(
                Matrix transform, ShadowPainter shadowPainter, int shadowRadius, Canvas canvas) {
            float dy = lineOperation.endY - startY;
            float dx = lineOperation.endX - startX;
            // A horizontal edge as long as the line is placed at the start point and rotated by
            // the line's angle. For example, from (0, 0) to (30, 40) the edge is 50 long and
            // rotated by atan(40 / 30), about 53.13 degrees.
            RectF rect = new RectF(0, 0, (float) Math.hypot(dy, dx), 0);
            Matrix shadowMatrix = new Matrix(transform);
            // The pre-translate and pre-rotate apply before the given transform, so the edge is
            // positioned in local coordinates first and then mapped.
            shadowMatrix.preTranslate(startX, startY);
            shadowMatrix.preRotate(getAngle());
            shadowPainter.drawEdge(canvas, shadowMatrix, rect, shadowRadius);
        }

        private float getAngle() {
            // Uses atan of the slope, not atan2, so the result depends only on the slope and lies
            // between -90 and 90 degrees.
            return (float)
                    Math.toDegrees(
                            Math.atan((lineOperation.endY - startY) / (lineOperation.endX - startX)));
        }
    }

    /**
     * 弧线阴影操作类，负责绘制圆弧的阴影效果。
     */
    private static class ArcShadowOperation extends ShadowOperation {
        private final ArcOperation arcOperation;

        public ArcShadowOperation(ArcOperation arcOperation) {
            this.arcOperation = arcOperation;
        }

        @Override
        public void drawShadowOperation(
                Matrix transform, ShadowPainter shadowPainter, int shadowRadius, Canvas canvas) {
            float startAngle = arcOperation.getStartAngle();
            float sweepAngle = arcOperation.getSweepAngle();
            // Turn corners from addShadowArc pass a zero-size box here, so their corner is
            // centered on a single point.
            shadowPainter.drawCorner(
                    canvas,
                    transform,
                    new RectF(
                            arcOperation.getLeft(),
                            arcOperation.getTop(),
                            arcOperation.getRight(),
                            arcOperation.getBottom()),
                    shadowRadius,
                    startAngle,
                    sweepAngle);
        }
    }
}
