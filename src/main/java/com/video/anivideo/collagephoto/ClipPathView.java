/*
 * Paints a closed polygon as a single-color filled shape on a transparent frame. The path is built
 * once from the given points, and each onDraw repaints it with the stored color.
 */
package com.video.anivideo.collagephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class ClipPathView extends FrameLayout {
    Paint paint;
    int color;
    Path path;

    public ClipPathView(Context context, List<Point> location, int color) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        this.color = color;
        paint = new Paint();
        path = new Path();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // location needs at least one point. Each later point adds a straight edge, and close()
        // joins the last point back to the first, so three points give a triangle.
        path.moveTo(location.get(0).x, location.get(0).y);
        for (int i = 1; i < location.size(); i++) {
            path.lineTo(location.get(i).x, location.get(i).y);
        }

        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) return;
        paint.setColor(color);

        //해당 선, 내부로 그림을 표시합니다.
        canvas.drawPath(path, paint);

        //창의 숨겨진 내용을 잘라
        canvas.save();
        canvas.clipPath(path);

        canvas.restore();

    }
}
