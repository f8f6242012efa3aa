package ai.belmetor.library.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DrawingUtility {

    public static float getDistance(PointF start, PointF end) {
        float dx = start.x - end.x;
        float dy = start.y - end.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Distance from point to the infinite line through start and end, not to the segment: the
     * cross product's magnitude divided by the base length. If start equals end, both are 0 and
     * the result is NaN.
     */
    public static double lineToPointDistance2D(double[] start, double[] end, double[] point) {
        return Math.abs(crossProduct(start, end, point) / getDistance(start, end));
    }

    /**
     * Overwrites result. Angle 0 gives (origin.x + radius, origin.y).
     */
    public static void pointOnCircle(float radius, float angleInDegrees, PointF origin, PointF result) {
        float x = (float) (radius * Math.cos(angleInDegrees * Math.PI / 180F)) + origin.x;
        float y = (float) (radius * Math.sin(angleInDegrees * Math.PI / 180F)) + origin.y;
        result.x = x;
        result.y = y;
    }

    public static PointF pointOnCircle(float radius, float angleInDegrees, PointF origin) {
        PointF result = new PointF();
        DrawingUtility.pointOnCircle(radius, angleInDegrees, origin, result);
        return result;
    }

    public static float getDistance(float[] start, float[] end) {
        double dx = start[0] - end[0];
        double dy = start[1] - end[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static double lineToPointDistance2D(PointF start, PointF end, PointF point) {
        return lineToPointDistance2D(
                new double[] {start.x, start.y},
                new double[] {end.x, end.y},
                new double[] {point.x, point.y});
    }

    public static double getDistance(double[] start, double[] end) {
        double dx = start[0] - end[0];
        double dy = start[1] - end[1];
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns the z component of the vector cross product between the to vectors. If the returned
     * value is negative, then the point is to the right of the line defined by the vector. If
     * positive, to the left. If 0, on the line.
     */
    public static double crossProduct(double[] origin, double[] start, double[] end) {
        double[] a = {start[0] - origin[0], start[1] - origin[1]};
        double[] b = {end[0] - origin[0], end[1] - origin[1]};
        return a[0] * b[1] - a[1] * b[0];
    }

    public static float degreeToRadian(float degree) {
        return (float) (degree * (Math.PI / 180.0));
    }

    /**
     * Returns the dot product of the to vectors defined by three points. If negative, then the the
     * point (end) is "behind" the line. If positive, "in front". If 0, either origin or end is
     * orthogonal to the line-vector.
     */
    public static double dotProduct(double[] origin, double[] start, double[] end) {
        double[] a = {start[0] - origin[0], start[1] - origin[1]};
        // b is measured from start, not origin. For example, origin (0,0), start (1,0) and end
        // (2,0) give a dot product of 1, meaning end lies past start.
        double[] b = {end[0] - start[0], end[1] - start[1]};
        return a[0] * b[0] + a[1] * b[1];
    }

    public static void drawLine(Canvas canvas, PointF from, PointF to, Paint paint) {
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
    }

    /**
     * Calculates and returns the midpoint on a straight line between two points
     * @param start represents one of the ends of the line
     * @param end represents the second end of the line
     * @return the point that is equivalent to the point midway between {@code start} and {@code end}
     */
    public static PointF getMidpoint(PointF start, PointF end) {
        PointF midpoint = new PointF();
        midpoint.x = (start.x + end.x) / 2;
        midpoint.y = (start.y + end.y) / 2;
        return midpoint;
    }

    /**
     * Generates a list of points on the path specified.
     * @param path The path
     * @return A list of points on the path.
     */
    public static List<PointF> getPoints(Path path) {
        List<PointF> points = new ArrayList<>();
        PathMeasure pm = new PathMeasure(path, false);

        float length = pm.getLength();
        int distance = 0;
        int speed = 1;
        float[] aCoordinates = new float[2];

        // Samples every whole unit of arc length from 0. The end of the path is left out because
        // distance stays below length. For example, a length of 3.5 gives points at 0, 1, 2 and 3.
        // An empty path gives an empty list. With forceClosed false, PathMeasure covers only the
        // first contour and adds no closing segment.
        while(distance < length) {
            pm.getPosTan(distance, aCoordinates, null);
            PointF point = new PointF(aCoordinates[0], aCoordinates[1]);
            points.add(point);
            distance = distance + speed;
        }

        return points;
    }

    /**
     * Computes and returns the clockwise rotation angle measured in degrees over
     * the x-axis from the coordinate system origin. The angle is formed by the line
     * defined by the two coordinates provided
     * @param startX the x-coordinate of the first point for the line segment base of the angle
     * @param startY the y-coordinate of the first point for the line segment base of the angle
     * @param endX the x-coordinate of the second point for the line segment base of the angle
     * @param endY the y-coordinate of the second point for the line segment base of the angle
     * @return a float value for the clockwise rotation angle measured in degrees over the
     * x-axis from the coordinate system origin
     */
    public static float getRotationDegrees(float startX, float startY, float endX, float endY) {
        // This is the angle of the vector from end to start, in the range -180 to 180. For
        // example, start (0,0) and end (1,0) give 180. With a y-down canvas, positive angles turn
        // clockwise.
        return (float) Math.toDegrees(Math.atan2(startY - endY , startX - endX));
    }

    /**
     * A function to return the corresponding degree for the given angle in radian
     * @param angle a given angle in radian to be converted to degree
     * @return the corresponding degree for the given angle in radian
     */
    public static float radianToDegree(float angle) {
        return (float) (angle * 180F / Math.PI);
    }

    public static PointF rotatePoint(float centerX, float centerY, float angle, PointF point) {
        double radian = angle * Math.PI / 180F;

        double cosTheta = Math.cos(radian);
        double sinTheta = Math.sin(radian);

        // Translating to the center first makes the rotation pivot on (centerX, centerY) rather
        // than the origin.
        float translatedX = point.x - centerX;
        float translatedY = point.y - centerY;

        // Overwrites the given point and returns that same instance. Callers that need the
        // original must pass a copy.
        point.x = ((float)(translatedX * cosTheta - translatedY * sinTheta)) + centerX;
        point.y = ((float)(translatedX * sinTheta + translatedY * cosTheta)) + centerY;

        return point;
    }
}
