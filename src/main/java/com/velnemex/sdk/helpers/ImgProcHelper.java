/*
 * Finds a receipt's four corners in camera frames. Both entry points reduce a frame to one
 * brightness value per pixel. detect then subsamples it, splits bright from dark with a histogram
 * threshold, keeps the largest bright connected region and takes that region's extreme pixels as
 * corners. convertPointsToReceiptContour maps them to the picture as displayed, and it also builds
 * the empty contour returned when no region is large enough. sortRectPoints and getAverageContour
 * order the corners of detections and average them.
 */
package com.velnemex.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.core.model.receipt.ReceiptDetected;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * Receipt edge detection: a receipt is the largest bright region of the frame (paper on a darker
 * background), and its contour is the four extreme corners of that region.
 */
public class ImgProcHelper {

    /** Frames are scaled down to this width before the search. */
    private static final int WORK_WIDTH = 160;
    /** A region smaller than this part of the frame is no receipt. */
    private static final double MIN_AREA_RATIO = 0.05;

    /** data holds a preview frame in NV21: its first width * height bytes are the luma plane. */
    public static Observable<ReceiptContour> detectContoursFromPreview(ByteBuffer data, int width, int height, int rotation) {
        return Observable.fromCallable(() -> {
            int[] luma = new int[width * height];
            for (int i = 0; i < luma.length; i++) {
                // The absolute get leaves the buffer position untouched; & 0xff turns the signed
                // byte into 0..255.
                luma[i] = data.get(i) & 0xff;
            }
            return detect(luma, width, height, rotation);
        });
    }

    /** data holds a JPEG picture as the camera took it. */
    public static Observable<ReceiptContour> detectContoursFromCapture(ByteBuffer data, int width, int height, int rotation) {
        return Observable.fromCallable(() -> {
            byte[] bytes = new byte[data.remaining()];
            // The relative get consumes the buffer's remaining bytes, moving its position to the
            // end.
            data.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // Weighted luma out of 1000: white stays 255, while pure red gives 299 * 255 /
                // 1000 = 76.
                pixels[i] = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            }
            return detect(pixels, w, h, rotation);
        });
    }

    private static ReceiptContour detect(int[] luma, int width, int height, int rotation) {
        // Example: a 1280 x 960 frame gives step 8 and a 160 x 120 grid; frames under 320 pixels
        // wide keep step 1.
        int step = Math.max(1, width / WORK_WIDTH);
        int w = width / step;
        int h = height / step;
        int[] small = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                small[y * w + x] = luma[y * step * width + x * step];
            }
        }
        boolean[] bright = threshold(small);
        List<Integer> region = largestRegion(bright, w, h);
        if (region.size() < MIN_AREA_RATIO * w * h) {
            return convertPointsToReceiptContour(new Point[0], width, height, rotation);
        }
        // Each corner starts at the first pixel and moves only to a strictly better one: top-left
        // minimises x + y, bottom-right maximises it, top-right maximises x - y and bottom-left
        // maximises y - x. Ties keep the pixel earlier in the region list.
        int tl = region.get(0), tr = tl, br = tl, bl = tl;
        for (int index : region) {
            int x = index % w, y = index / w;
            if (x + y < tl % w + tl / w) tl = index;
            if (x + y > br % w + br / w) br = index;
            if (x - y > tr % w - tr / w) tr = index;
            if (y - x > bl / w - bl % w) bl = index;
        }
        Point[] corners = new Point[4];
        int[] picked = {tl, tr, br, bl};
        for (int i = 0; i < 4; i++) {
            // Maps the grid index back to frame coordinates: with w 160 and step 8, index 1234 is
            // (114, 7) and becomes (912, 56).
            corners[i] = new Point((picked[i] % w) * step, (picked[i] / w) * step);
        }
        return convertPointsToReceiptContour(corners, width, height, rotation);
    }

    /** Otsu's threshold over the luma histogram. */
    private static boolean[] threshold(int[] luma) {
        int[] histogram = new int[256];
        for (int value : luma) {
            histogram[value]++;
        }
        long total = luma.length, sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumBackground = 0, weightBackground = 0;
        double bestVariance = -1;
        int best = 0;
        for (int t = 0; t < 256; t++) {
            weightBackground += histogram[t];
            if (weightBackground == 0) continue;
            long weightForeground = total - weightBackground;
            // Once no pixel is left above t the search ends. A frame of a single value v breaks
            // here with best still 0, so it is all bright when v > 0.
            if (weightForeground == 0) break;
            sumBackground += (long) t * histogram[t];
            double meanBackground = (double) sumBackground / weightBackground;
            double meanForeground = (double) (sum - sumBackground) / weightForeground;
            double variance = (double) weightBackground * weightForeground * Math.pow(meanBackground - meanForeground, 2);
            // The strict comparison keeps the lowest best threshold. With half the pixels at 10
            // and half at 200, every t from 10 to 199 scores the same, so best is 10 and only the
            // 200s are bright.
            if (variance > bestVariance) {
                bestVariance = variance;
                best = t;
            }
        }
        boolean[] bright = new boolean[luma.length];
        for (int i = 0; i < luma.length; i++) {
            bright[i] = luma[i] > best;
        }
        return bright;
    }

    /** The largest 4-connected set of bright pixels, as indices. */
    private static List<Integer> largestRegion(boolean[] bright, int w, int h) {
        boolean[] seen = new boolean[bright.length];
        List<Integer> largest = new ArrayList<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < bright.length; start++) {
            if (!bright[start] || seen[start]) continue;
            List<Integer> region = new ArrayList<>();
            // Marking a pixel when it is queued, not when it is polled, keeps it from entering the
            // queue twice.
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int index = queue.poll();
                region.add(index);
                int x = index % w, y = index / w;
                // -1 stands for a neighbour outside the grid; the x checks stop a step left or
                // right from wrapping onto the adjacent row.
                int[] neighbours = {x > 0 ? index - 1 : -1, x < w - 1 ? index + 1 : -1, y > 0 ? index - w : -1, y < h - 1 ? index + w : -1};
                for (int n : neighbours) {
                    if (n >= 0 && bright[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            // Only a strictly larger region replaces the current one, so among equal sizes the
            // region found first in index order wins; with no bright pixel the result is an empty
            // list.
            if (region.size() > largest.size()) {
                largest = region;
            }
        }
        return largest;
    }

    /**
     * Turns points of a width x height frame into a contour of the picture as shown, rotated
     * clockwise by rotation degrees (0, 90, 180 or 270).
     */
    public static ReceiptContour convertPointsToReceiptContour(Point[] points, int width, int height, int rotation) {
        List<Point> contour = new ArrayList<>();
        for (Point p : points) {
            switch (rotation) {
                // Example with a 640 x 480 frame at 90: (0, 0) becomes (480, 0) in a 480 x 640
                // picture. Values other than 90, 180 or 270 leave points as they are.
                case 90: contour.add(new Point(height - p.y, p.x)); break;
                case 180: contour.add(new Point(width - p.x, height - p.y)); break;
                case 270: contour.add(new Point(p.y, width - p.x)); break;
                default: contour.add(new Point(p.x, p.y)); break;
            }
        }
        boolean swapped = rotation == 90 || rotation == 270;
        return new ReceiptContour(contour, swapped ? height : width, swapped ? width : height);
    }

    /** Orders four points as bottom-left, bottom-right, top-right, top-left (y grows downwards). */
    public static void sortRectPoints(List<Point> points) {
        // A stable sort by y, largest first, puts the two lowest points on screen at indices 0 and
        // 1; it needs at least four points and sorts in place.
        Collections.sort(points, (a, b) -> Integer.compare(b.y, a.y));
        if (points.get(0).x > points.get(1).x) Collections.swap(points, 0, 1);
        // Example: (0,0), (10,0), (10,20), (0,20) end as (0,20), (10,20), (10,0), (0,0).
        if (points.get(2).x < points.get(3).x) Collections.swap(points, 2, 3);
    }

    /** The corner-by-corner average of the detected receipts' contours. */
    public static ReceiptDetected getAverageContour(List<ReceiptDetected> detections) {
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            long x = 0, y = 0;
            for (ReceiptDetected detection : detections) {
                Point[] points = {detection.mBottomLeft, detection.mBottomRight, detection.mTopRight, detection.mTopLeft};
                x += points[i].x;
                y += points[i].y;
            }
            // Integer division truncates, so x values 10 and 11 average to 10; an empty list
            // divides by zero and throws ArithmeticException.
            corners[i] = new Point((int) (x / detections.size()), (int) (y / detections.size()));
        }
        ReceiptDetected last = detections.get(detections.size() - 1);
        List<Point> contour = new ArrayList<>();
        Collections.addAll(contour, corners);
        // The picture size and the resolution flag come from the last detection only.
        return new ReceiptDetected(new ReceiptContour(contour, last.getReceiptContour().getPictureWidth(), last.getReceiptContour().getPictureHeight()), last.mGoodResolution);
    }
}
