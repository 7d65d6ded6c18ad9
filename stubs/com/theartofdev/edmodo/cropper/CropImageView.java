// Stands in for the image-cropping library Android-Image-Cropper (CropImageView): the
// Guidelines setting, the CropResult whose g() is the cropped image's Uri, and the view that
// shows the picture with the square crop area (and its guidelines) that CropImageActivity cuts.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public static class CropResult {

        private final Uri uri;

        public CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The Uri of the cropped image file. */
        public Uri g() {
            return uri;
        }
    }

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean touching;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /** The centre square of the picture, which is the part that is kept. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Where the picture is drawn (fit centre), and the centre square inside it.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float imgW = bitmap.getWidth() * scale;
        float imgH = bitmap.getHeight() * scale;
        float imgLeft = (getWidth() - imgW) / 2f;
        float imgTop = (getHeight() - imgH) / 2f;
        float side = Math.min(imgW, imgH);
        RectF crop = new RectF(imgLeft + (imgW - side) / 2f, imgTop + (imgH - side) / 2f, 0, 0);
        crop.right = crop.left + side;
        crop.bottom = crop.top + side;
        canvas.drawRect(imgLeft, imgTop, imgLeft + imgW, crop.top, dimPaint);
        canvas.drawRect(imgLeft, crop.bottom, imgLeft + imgW, imgTop + imgH, dimPaint);
        canvas.drawRect(imgLeft, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, imgLeft + imgW, crop.bottom, dimPaint);
        canvas.drawRect(crop, linePaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = crop.left + side * i / 3f;
                float y = crop.top + side * i / 3f;
                canvas.drawLine(x, crop.top, x, crop.bottom, linePaint);
                canvas.drawLine(crop.left, y, crop.right, y, linePaint);
            }
        }
    }
}
