/*
 * Returns polygon outlines as lists of corner points. For index 1 or more, the only polygon is the
 * full width-by-height rectangle, starting at the origin.
 */
package com.video.anivideo.collagephoto;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ClipShapeFactory {
    public static List<List<Point>> createRectangle(int index, int width, int height) {

        List<Point> polygonOne = new ArrayList<>();
        // Below 1 this polygon stays empty, but the outer list still holds it as its single entry.
        if (index >= 1) {
            polygonOne.add(new Point(0, 0));
            polygonOne.add(new Point(width, 0));
            polygonOne.add(new Point(width, height));
            polygonOne.add(new Point(0, height));
        }

        List<List<Point>> list = new ArrayList<>();
        list.add(polygonOne);
        return list;
    }
}
