package com.dalredor.parts.test.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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
		File f = new FileCache(getContext()).getFile(illustration.ID + ".png");
		bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (bitmap == null)
			Log.w(TAG, "No image for illustration " + illustration.ID);
		invalidate();
	}

	public void setCallouts(ArrayList<Callout> callouts) {
		this.callouts = callouts;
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

	private void computePlacement() {
		float w = illustration.Width;
		float h = illustration.Height;
		float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Fit the whole illustration and centre it, e.g. 2000x1000 in a 1000x1000 view gives
		// scale 0.5 and 250 px above and below.
		scale = Math.min(viewW / w, viewH / h);
		offsetX = getPaddingLeft() + (viewW - w * scale) / 2f;
		offsetY = getPaddingTop() + (viewH - h * scale) / 2f;
	}

	private RectF calloutRect(Callout c) {
		return new RectF(offsetX + c.X0 * scale, offsetY + c.Y0 * scale,
				offsetX + c.X1 * scale, offsetY + c.Y1 * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computePlacement();

		if (bitmap != null) {
			RectF dst = new RectF(offsetX, offsetY,
					offsetX + illustration.Width * scale, offsetY + illustration.Height * scale);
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
					Callout c = findCallout(event.getX(), event.getY());
					if (c != null) {
						onCalloutClickListener.onCalloutClick(c);
					}
				}
				return true;
		}
		return super.onTouchEvent(event);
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
