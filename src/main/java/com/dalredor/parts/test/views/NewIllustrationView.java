package com.dalredor.parts.test.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalredor.parts.test.R;
import com.dalredor.parts.test.models.Callout;
import com.dalredor.parts.test.models.Illustration;
import com.dalredor.parts.test.utils.FileCache;

import java.io.File;
import java.util.ArrayList;

/**
 * Draws a page illustration, read from the file cache as "<illustration id>.png", fitted into the
 * view and centred, with the page's callout rectangles over it. Callout coordinates are in
 * illustration pixels (Width x Height, the size the Downloader stores the image at), so they are
 * scaled and offset the same way as the image. A tap inside a callout is passed to the listener.
 */
public class NewIllustrationView extends View {

	private static final String TAG = "NewIllustrationView";

	private Illustration illustration = null;
	private Bitmap bitmap = null;
	private ArrayList<Callout> callouts = new ArrayList<Callout>();
	private String highlightedPosition = null;
	private OnCalloutClickListener onCalloutClickListener = null;

	private Paint bitmapPaint;
	private Paint calloutPaint;
	private Paint highlightFillPaint;
	private Paint highlightStrokePaint;

	// Placement of the illustration inside the view, worked out in onDraw and reused for taps.
	private float scale = 1f;
	private float offsetX = 0f;
	private float offsetY = 0f;

	private float downX;
	private float downY;
	private int touchSlop;

	public NewIllustrationView(Context context) {
		super(context);
		init(context);
	}

	public NewIllustrationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

		calloutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		calloutPaint.setStyle(Paint.Style.STROKE);
		calloutPaint.setStrokeWidth(2f);
		calloutPaint.setColor(context.getColor(R.color.main_color));

		highlightFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightFillPaint.setStyle(Paint.Style.FILL);
		highlightFillPaint.setColor(context.getColor(R.color.translucent_red));

		highlightStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightStrokePaint.setStyle(Paint.Style.STROKE);
		highlightStrokePaint.setStrokeWidth(3f);
		highlightStrokePaint.setColor(context.getColor(R.color.main_color));
	}

	/**
	 * Reads the cached image of the illustration. A missing or unreadable file leaves the view
	 * blank (the callouts are still drawn against the illustration size).
	 */
	public void setIllustration(Illustration illustration) {
		this.illustration = illustration;
		this.bitmap = null;
		if (illustration != null) {
			FileCache fileCache = new FileCache(getContext());
			File f = fileCache.getFile(illustration.ID + ".png");
			if (f.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "Illustration " + illustration.ID + " too large to decode");
					bitmap = null;
				}
			}
			if (bitmap == null)
				Log.w(TAG, "No image for illustration " + illustration.ID);
		}
		invalidate();
	}

	/**
	 * A null list clears the callouts.
	 */
	public void setCallouts(ArrayList<Callout> callouts) {
		this.callouts = (callouts != null) ? callouts : new ArrayList<Callout>();
		invalidate();
	}

	public void setOnCalloutClickListener(OnCalloutClickListener onCalloutClickListener) {
		this.onCalloutClickListener = onCalloutClickListener;
	}

	/**
	 * Marks every callout whose Text equals position (the entry position of a part); null clears
	 * the mark.
	 */
	public void setHightlightCallout(String position) {
		this.highlightedPosition = position;
		invalidate();
	}

	/**
	 * Illustration size in the callouts' coordinates: the stored Width and Height, or the image's
	 * own size when they are not known.
	 */
	private float getIllustrationWidth() {
		if (illustration != null && illustration.Width > 0)
			return illustration.Width;
		return (bitmap != null) ? bitmap.getWidth() : 0;
	}

	private float getIllustrationHeight() {
		if (illustration != null && illustration.Height > 0)
			return illustration.Height;
		return (bitmap != null) ? bitmap.getHeight() : 0;
	}

	private void computePlacement() {
		float w = getIllustrationWidth();
		float h = getIllustrationHeight();
		float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0 || viewW <= 0 || viewH <= 0) {
			scale = 1f;
			offsetX = getPaddingLeft();
			offsetY = getPaddingTop();
			return;
		}
		// Fit the whole illustration and centre it, e.g. 2000x1000 in a 1000x1000 view gives
		// scale 0.5 and 250 px above and below.
		scale = Math.min(viewW / w, viewH / h);
		offsetX = getPaddingLeft() + (viewW - w * scale) / 2f;
		offsetY = getPaddingTop() + (viewH - h * scale) / 2f;
	}

	private RectF calloutRect(Callout c) {
		float left = Math.min(c.X0, c.X1);
		float right = Math.max(c.X0, c.X1);
		float top = Math.min(c.Y0, c.Y1);
		float bottom = Math.max(c.Y0, c.Y1);
		return new RectF(offsetX + left * scale, offsetY + top * scale,
				offsetX + right * scale, offsetY + bottom * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computePlacement();

		if (bitmap != null) {
			RectF dst = new RectF(offsetX, offsetY,
					offsetX + getIllustrationWidth() * scale, offsetY + getIllustrationHeight() * scale);
			canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
		}

		for (Callout c : callouts) {
			RectF r = calloutRect(c);
			if (highlightedPosition != null && highlightedPosition.equals(c.Text)) {
				canvas.drawRect(r, highlightFillPaint);
				canvas.drawRect(r, highlightStrokePaint);
			} else {
				canvas.drawRect(r, calloutPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				// Only a tap counts; a drag ending elsewhere is ignored.
				if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
					performClick();
					Callout c = findCallout(event.getX(), event.getY());
					if (c != null && onCalloutClickListener != null) {
						onCalloutClickListener.onCalloutClick(c);
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * The first callout, in list order, whose rectangle holds the view point (x, y), or null.
	 */
	private Callout findCallout(float x, float y) {
		computePlacement();
		for (Callout c : callouts) {
			if (calloutRect(c).contains(x, y))
				return c;
		}
		return null;
	}
}
