/*
 * Shows one bitmap that the user can drag with one finger and pinch or twist with two; a tap opens
 * the system image picker. onTouch feeds each event to a PointerTracker and turns its points into
 * changes of position, scale and rotation, then calls invalidate. onDraw rebuilds the matrix from
 * those three values on every frame. The picker result arrives in the hosting activity under
 * request code 290, and getStream and setStream only hold a Uri for callers.
 */
package com.video.anivideo.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class TouchTransformView extends View implements View.OnTouchListener 
{
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private PointerTracker pointers = new PointerTracker(2);
	private Vector2D position = new Vector2D();
	private float scale = 1;
	private float rotation = 0;
	private boolean initialized = false;
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
  
    Paint paint;
    
    private Uri stream;
    public boolean moved = false;
    Activity activity;
	
	/**
	 * The bitmap must be non-null, since its size is read here and used in onDraw to centre it.
	 */
	public TouchTransformView(Activity activity, Bitmap bitmap) {
		super(activity); 
		this.activity = activity;
		this.bitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
		setOnTouchListener(this);
		paint = new Paint();
	}
	
	private static float toDegrees(final float radians) {
	    return (float)(radians * 180.0 / Math.PI);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public Uri getStream() {
		return stream;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// On the first draw the view's size is known, so the bitmap's centre is placed 48 pixels
		// right of and below the view's centre; a 1080x1920 view gives (588, 1008).
		if (!initialized) {
			final int width = getWidth();
			final int height = getHeight();
			position.set((width / 2) + 48, (height / 2) + 48);
			initialized = true;
		}
 
		// The order matters: the bitmap's centre is moved to the origin, rotated and scaled around
		// it, then moved to position, so position is where the centre lands.
		matrix.reset();
		matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
		matrix.postRotate(toDegrees(rotation));
		matrix.postScale(scale, scale);
		matrix.postTranslate(position.getX(), position.getY());

		if (!bitmap.isRecycled()) { 
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {

			pointers.updatePointers(event);
			
			// moved separates a tap from a drag: DOWN clears it, a MOVE or a two-finger gesture
			// sets it, and an UP without it opens the picker.
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				moved = true;
			}
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				moved = false;
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP && moved == false)
			{
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				activity.startActivityForResult(intent, 290);
			}
			
			// One finger pans by its latest step. Only pointer slot 0 is read, so if the remaining
			// finger has id 1 its movement is zero.
			if (pointers.countActivePointers() == 1) {
				
				Vector2D currentPoint = pointers.getCurrentPoint(0);
				Vector2D pastPoint = pointers.getPreviousPoint(0);
				Vector2D movement = pointers.getMovement(0);
				position.add(movement);
			}
 
			else if (pointers.countActivePointers() == 2) {
				Vector2D currentPointOne = pointers.getCurrentPoint(0);
				Vector2D lastPointOne = pointers.getPreviousPoint(0);
				Vector2D currentPointTwo = pointers.getCurrentPoint(1);
				Vector2D lastPointTwo = pointers.getPreviousPoint(1);

				// now you get the delta vector (line segment) between the first
				// and second fingers in their current and past positions.
				final Vector2D currentDelta = pointers.getCurrentDelta(0, 1);
				final Vector2D lastDelta = pointers.getDeltaBetween(0, 1);

				// now you have the lengths of each
				final float currentDeltaLength = currentDelta.length();
				final float lastDeltaLength = lastDelta.length();
				
				// Scale follows the ratio of the finger spacing, so 100 pixels before and 150 now
				// multiplies scale by 1.5; a zero previous spacing is skipped to avoid dividing by
				// zero.
				if(lastDeltaLength != 0f) 
				{
					scale *= currentDeltaLength / lastDeltaLength;
				}
				
				moved = true;
				
				// angleBetween returns the last direction minus the current one in radians, so
				// subtracting it adds the turn of the line between the fingers.
				rotation -= Vector2D.angleBetween(currentDelta, lastDelta); 
			}
			
			invalidate();
		} catch (Throwable t) {
			// do nothing
		}
		// Errors during a gesture are swallowed, and returning true keeps the rest of the gesture
		// coming to this view.
		return true;
	}
	
	public void setStream(Uri stream)
	{
		this.stream = stream;
	}
}
