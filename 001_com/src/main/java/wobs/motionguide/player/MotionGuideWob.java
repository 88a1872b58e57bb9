/*
 * Moves a point along a chain of cubic Bézier curves over time and emits its position, heading
 * angle and per-step movement. readData loads the control points, duration, easing mode and start
 * mode. init flattens the curves into a polyline with per-segment lengths and enables system event
 * 1. On system event 0, while not paused, elapsed player time divided by duration goes to
 * advanceTo, which eases the fraction, places the point on the path and sends the outputs. Inports
 * seek, start, reset and pause the timer through startTime, pauseTime and the
 * started/startFraction pair.
 */
package wobs.motionguide.player;

import com.galnotec.player.Wob;

import java.awt.Event;
import java.awt.Rectangle;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class MotionGuideWob extends Wob {

    /**
     * Number of cubic curves; curve i starts where curve i-1 ends, since readData copies the
     * previous end point into slot 0.
     */
    private int pointCount;
    private double totalLength;
    /**
     * Per curve, four control points in the order start, first handle, second handle, end.
     */
    private double[][] xControlPoints, yControlPoints;
    /**
     * cur is the position after the last moveAlongPath and prevCur the one before it, so their
     * difference is the step sent on outport 2; sample is the output of evaluateCurve.
     */
    private double prevCurX, prevCurY, curX, curY, sampleX, sampleY;
    /**
     * Polyline built by init; segmentLengths[i] is the distance from point i to point i+1, and
     * totalLength is their sum.
     */
    private double[] pathX, pathY, segmentLengths;
    private int pathSize;
    /**
     * startTime is the player time that maps to fraction 0; zero means not running, which the
     * pause inport checks.
     */
    private double duration, startTime;
    /**
     * getValue maps the eased fraction onto this range, and advanceTo divides the result by 100,
     * so with 0..100 the whole path is covered.
     */
    private double minValue = 0, maxValue = 100;
    private boolean looping;

    public double lastOutValue;
    /**
     * Player time at which the motion was paused; 0 means not paused.
     */
    private long pauseTime;
    private int easingMode;
    private int startMode;
    /**
     * Seek position from inport 1 as a fraction; started tells setRunning to resume from it
     * instead of restarting.
     */
    private double startFraction;
    private boolean started = false;
    /**
     * Heading in degrees of the segment last used by moveAlongPath.
     */
    private double angle;

    public Rectangle getBoundingBox() {
        return new Rectangle();
    }

    /**
     * Clamps the fraction to 0..1, turns it into a distance along the polyline, walks the segments
     * until the distance falls inside one and interpolates linearly in it. Example: lengths 3 and
     * 4 give total 7; fraction 0.5 is distance 3.5, which passes segment 0 (0+3<3.5) and stops in
     * segment 1 with segmentFraction (3.5-3)/4 = 0.125.
     */
    private void moveAlongPath(double fraction) {
        if (fraction < 0.0D)
            fraction = 0.0D;
        if (fraction > 1.0D)
            fraction = 1.0D;
        double distance = fraction * totalLength;
        int segment = 0;
        double segmentStart = 0.0D;
        // The strict comparison keeps a distance exactly on a segment boundary in the earlier
        // segment, at segmentFraction 1.
        for (; segmentStart + segmentLengths[segment] < distance; segment++)
            segmentStart += segmentLengths[segment];
        double segmentFraction = (distance - segmentStart) / segmentLengths[segment];
        double inverseFraction = 1.0D - segmentFraction;
        prevCurX = curX;
        prevCurY = curY;
        double dx = pathX[segment + 1] - pathX[segment];
        // atan2 radians converted to degrees and offset by 90, so a segment pointing along +x
        // yields 90.
        angle = (Math.atan2(pathY[segment + 1] - pathY[segment], dx) * 180.0D) / Math.PI + 90.0D;
        curX = pathX[segment] * inverseFraction + pathX[segment + 1] * segmentFraction;
        curY = pathY[segment] * inverseFraction + pathY[segment + 1] * segmentFraction;
    }

    /**
     * Stream layout: int curve count, the first curve's start point as two floats, then three
     * points (six floats) per curve, then a double duration, an int easing mode and a short start
     * mode. Exceptions are only printed, so fields not yet read keep their earlier values.
     */
    public void readData(DataInputStream in) {
        try {
            pointCount = in.readInt();
            xControlPoints = new double[pointCount][4];
            yControlPoints = new double[pointCount][4];
            for (int i = 0; i < pointCount; i++) {
                double px[] = xControlPoints[i];
                double py[] = yControlPoints[i];
                px[0] = i == 0 ? in.readFloat() : xControlPoints[i - 1][3];
                py[0] = i == 0 ? in.readFloat() : yControlPoints[i - 1][3];
                px[1] = in.readFloat();
                py[1] = in.readFloat();
                px[2] = in.readFloat();
                py[2] = in.readFloat();
                px[3] = in.readFloat();
                py[3] = in.readFloat();
            }

            // The initial position is the first curve's first handle, not its start point.
            curX = xControlPoints[0][1];
            curY = yControlPoints[0][1];
            duration = in.readDouble();
            easingMode = in.readInt();
            startMode = in.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Doubles the capacity, keeping the existing entries at the same indexes.
     */
    private static final double[] expandArray(double store[]) {
        double newArray[] = new double[store.length * 2];
        System.arraycopy(store, 0, newArray, 0, store.length);
        return newArray;
    }


    /**
     * Grows all three arrays together so their indexes stay aligned, then stores the point and,
     * for every point after the first, the length of the segment ending at it.
     */
    private void addPathPoint(double x, double y) {
        if (pathX.length <= pathSize) {
            pathX = expandArray(pathX);
            pathY = expandArray(pathY);
            segmentLengths = expandArray(segmentLengths);
        }
        pathX[pathSize] = x;
        pathY[pathSize] = y;
        if (pathSize > 0) {
            double dx = x - pathX[pathSize - 1];
            double dy = y - pathY[pathSize - 1];
            // The assignment both stores the segment length at index pathSize-1 and adds it to
            // totalLength.
            totalLength += segmentLengths[pathSize - 1] = Math.sqrt(dx * dx + dy * dy);
        }
        pathSize++;
    }

    /**
     * Estimates each curve's length from four chords at u = 0, 0.25, 0.5, 0.75 and 1, then samples
     * about two points per unit of that estimate. Example: estimate 10.7 gives 10*2+1 = 21 samples
     * at u = 0, 1/21 … 20/21; u = 1 is left out because it equals the next curve's u = 0. Needs at
     * least one curve, since the final end point is read from index pointCount-1.
     */
    public void init() {
        pathX = new double[1000];
        pathY = new double[1000];
        segmentLengths = new double[1000];
        pathSize = 0;
        for (int c = 0; c < pointCount; c++) {
            double length = 0;
            evaluateCurve(c, 0);
            for (int i = 1; i < 5; i++) {
                double lastX = sampleX;
                double lastY = sampleY;
                evaluateCurve(c, i / 4.0D);
                double dx = lastX - sampleX;
                double dy = lastY - sampleY;
                length += Math.sqrt(dx * dx + dy * dy);
            }

            int segments = ((int) length) * 2 + 1;
            for (int i = 0; i < segments; i++) {
                evaluateCurve(c, i / (double) segments);
                addPathPoint(sampleX, sampleY);
            }

        }

        addPathPoint(xControlPoints[pointCount - 1][3], yControlPoints[pointCount - 1][3]);
        // System event 1 makes _handleSysEv apply the start mode.
        _enableSysEv(1);
    }

    public void _handleSysEv(Event event) {
        // Progress is elapsed time over duration; values above 1 are handled by advanceTo as wrap
        // or finish.
        if (event.id == 0) {
            if (pauseTime == 0)
                advanceTo((getCore().getPlayerTime() - startTime) / duration);
        } else if (event.id == 1) {
            // Start mode 1 runs without looping and mode 2 with looping, each through the matching
            // inport and then setRunning again; mode 0 does neither.
            if (startMode != 0) {
                if (startMode == 1)
                    processInportEvent(null, 11);
                else
                    processInportEvent(null, 12);
            }

            if (startMode == 2)
                setRunning(true);
            else if (startMode == 1)
                setRunning(false);
        }
    }

    /**
     * Cubic Bernstein weights: u = 0 gives point 0, u = 1 gives point 3, and u = 0.5 weights the
     * four points 1/8, 3/8, 3/8, 1/8.
     */
    private void evaluateCurve(int c, double u) {
        double u1 = 1.0D - u;
        double b0 = u1 * u1 * u1;
        double b1 = 3D * u * u1 * u1;
        double b2 = 3D * u * u * u1;
        double b3 = u * u * u;
        double px[] = xControlPoints[c];
        sampleX = px[0] * b0 + px[1] * b1 + px[2] * b2 + px[3] * b3;
        double py[] = yControlPoints[c];
        sampleY = py[0] * b0 + py[1] * b1 + py[2] * b2 + py[3] * b3;
    }

    public void processInportEvent(Wob origin, int inPort) {
        if (inPort == 1) {
            if (pointCount > 0) {
                started = true;
                // The origin is cast to NumberWob and its value read as a percentage, so 50
                // becomes 0.5.
                startFraction = ((NumberWob) origin)._value / 100.0D;
                // Back-dating startTime by duration * startFraction makes the next tick compute
                // the same fraction again.
                startTime = getCore().getPlayerTime() - duration * startFraction;
                advanceTo(startFraction);
            }
        } else if (inPort == 11)
            setRunning(false);
        else if (inPort == 12)
            setRunning(true);
        else if (inPort == 13) {
            // Inport 13 resets: draws the start position, stops ticks and clears both timers.
            advanceTo(0);
            _disableSysEv(0);
            pauseTime = 0L;
            startTime = 0.0D;
        } else if (inPort == 17)
            if (startTime != 0.0D && pauseTime == 0L) {
                pauseTime = getCore().getPlayerTime();
                _disableSysEv(0);
            }
        // The base class sees every inport after the local handling.
        super.processInportEvent(origin, inPort);
    }

    /**
     * Easing: 0 linear, 1 starts slow, 2 ends slow, 3 slow at both ends; other modes fall through
     * as linear. At d = 0.5 these give 0.5, about 0.293, about 0.707 and 0.5 before scaling to
     * minValue..maxValue.
     */
    public double getValue(double d) {
        double pos = d;
        switch (easingMode) {
            case 0:
                break;
            case 1:
                pos = 1 - Math.sin(Math.PI * (1 - d) / 2);
                break;
            case 2:
                pos = Math.sin(Math.PI * d / 2);
                break;
            case 3:
                pos = 0.5 + Math.sin(Math.PI * d - Math.PI / 2) / 2;
                break;
        }
        return (maxValue - minValue) * pos + minValue;
    }


    private void advanceTo(double d) {
        // Past the end, a looping run wraps the fraction, and any other run clamps it to 1, sends
        // a pulse on outport 4, stops ticks and clears the timers.
        if (d > 1) {
            if (looping) {
                d %= 1.0D;
                // When the wrapped value falls behind the last output, the end of the path is
                // drawn first so the last lap finishes there. Example: last output 95 and d = 1.03
                // give 3, which is below 95, so advanceTo(1) runs before 3 is drawn.
                if ((minValue < maxValue && d * (maxValue - minValue) + minValue < lastOutValue) || (minValue > maxValue && ((d) * (maxValue - minValue) + minValue) > lastOutValue)) {
                    advanceTo(1);
                    lastOutValue = minValue;
                }
            } else {
                d = 1;
                startTime = 0.0D;
                pauseTime = 0L;
                sendPulse(4);
                _disableSysEv(0);
            }
        }
        double value = getValue(d);
        moveAlongPath(value / 100);
        // Outport 1 gets the absolute position offset by the bounds and outport 3 the angle;
        // outport 2 gets the step, truncated to whole units.
        sendNumber2D(getBounds().x + curX, getBounds().y + curY, 1);
        sendNumber(angle, 3);
        lastOutValue = value;
        sendNumber2D((int) (curX - prevCurX), (int) (curY - prevCurY), 2);
    }

    /**
     * Sets looping and enables ticks, then either resumes after a pause by shifting startTime,
     * continues from a pending seek, or starts fresh at fraction 0.
     */
    private void setRunning(boolean running) {
        looping = running;
        _enableSysEv(0);
        if (pauseTime > 0L) {
            startTime += getCore().getPlayerTime() - pauseTime;
            pauseTime = 0L;
        } else if (started) {
            startTime = getCore().getPlayerTime() - duration * startFraction;
            started = false;
        } else {
            startTime = getCore().getPlayerTime();
            lastOutValue = minValue;
            advanceTo(0);
        }
    }
}
