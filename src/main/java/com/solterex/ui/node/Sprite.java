package com.solterex.ui.node;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solterex.ui.Texture2D;
import com.solterex.ui.View;
import com.solterex.util.ImageRect;

/**
 * A view that shows an image, or a part of one, stretched to its frame. It scales about its
 * anchor point and turns about its centre. Touches pass through it unless interaction is turned on.
 */
public class Sprite extends View {

	/** Lets the image draw outside a smaller frame. */
	public boolean allowsLargerRect;

	private String imageName;
	private ImageRect imageRect;
	private float scaleX = 1, scaleY = 1;
	private float rotation;

	public Sprite() {
		interactionEnabled = false;
	}

	public Sprite(String imageName) {
		this();
		setImageName(imageName);
		sizeToFit();
	}

	/** The frame keeps its size until sizeToFit. */
	public void setImageName(String imageName) {
		this.imageName = imageName;
		this.imageRect = null;
	}

	/** Shows the part of an image that the rect names; a rect of no size is the whole image. */
	public void setImageRect(ImageRect rect) {
		imageName = rect.getImageName();
		imageRect = rect.getWidth() > 0 ? rect : null;
	}

	/** The frame takes the image's size; a quarter turn swaps width and height. */
	public void sizeToFit() {
		if (imageName == null) {
			return;
		}
		Texture2D texture = Texture2D.createTextureFromFile(imageName);
		int w = imageRect != null ? imageRect.getWidth() : texture.getWidth();
		int h = imageRect != null ? imageRect.getHeight() : texture.getHeight();
		if (Math.abs(Math.sin(rotation)) > 0.7) {
			setSize(h, w);
		} else {
			setSize(w, h);
		}
	}

	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	/** Radians, clockwise on the screen. */
	public void setRotation(float radians) {
		rotation = radians;
	}

	public void setRotation(double radians, ImageRect rect) {
		rotation = (float) radians;
		if (rect != null) {
			setImageRect(rect);
		}
	}

	public float getRotation() {
		return rotation;
	}

	protected void draw(Canvas canvas, float alpha) {
		if (imageName == null) {
			return;
		}
		Bitmap bitmap = Texture2D.createTextureFromFile(imageName).getBitmap();
		Rect src = imageRect == null ? null
				: new Rect(imageRect.getX(), imageRect.getY(), imageRect.getX() + imageRect.getWidth(), imageRect.getY() + imageRect.getHeight());
		float w = getWidth(), h = getHeight();
		canvas.save();
		float px = getAnchorPoint().getXf() * w, py = getAnchorPoint().getYf() * h;
		canvas.scale(scaleX, scaleY, px, py);
		canvas.rotate((float) Math.toDegrees(rotation), w / 2, h / 2);
		RectF dst = Math.abs(Math.sin(rotation)) > 0.7
				? new RectF(w / 2 - h / 2, h / 2 - w / 2, w / 2 + h / 2, h / 2 + w / 2) : new RectF(0, 0, w, h);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha((int) (255 * alpha));
		canvas.drawBitmap(bitmap, src, dst, paint);
		canvas.restore();
	}
}
