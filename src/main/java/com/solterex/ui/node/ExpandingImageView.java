/*
 * Draws the image by cutting both the source part and the view's frame into a three-by-three grid
 * at the inset positions, then drawing each source cell into its matching frame cell. The setters
 * only store state that draw reads on each call, and nothing is drawn until an image rect is set.
 */
package com.solterex.ui.node;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solterex.ui.Texture2D;
import com.solterex.ui.View;
import com.solterex.util.ImageRect;
import com.solterex.util.Insets;

/**
 * An image that fills any frame: its corners, given by the static edge insets, keep their size,
 * its edges stretch along one axis and its middle is stretched (fill mode 0) or tiled (1).
 */
public class ExpandingImageView extends View {

	private ImageRect imageRect;
	private Insets edges;
	private int fillMode;

	public ExpandingImageView() {
		interactionEnabled = false;
	}

	public void setImageRect(ImageRect rect) {
		imageRect = rect;
	}

	public void setStaticEdgeInsets(Insets edges) {
		this.edges = edges;
	}

	public void setFillMode(int mode) {
		fillMode = mode;
	}

	protected void draw(Canvas canvas, float alpha) {
		if (imageRect == null) {
			return;
		}
		Bitmap bitmap = Texture2D.createTextureFromFile(imageRect.getImageName()).getBitmap();
		int sx = imageRect.getX(), sy = imageRect.getY();
		// A width or height of 0 takes the whole bitmap's size instead.
		int sw = imageRect.getWidth() > 0 ? imageRect.getWidth() : bitmap.getWidth();
		int sh = imageRect.getHeight() > 0 ? imageRect.getHeight() : bitmap.getHeight();
		// Without insets every edge is 0, so only the middle cell has any area and the image
		// stretches whole.
		int l = edges == null ? 0 : edges.getLeft(), t = edges == null ? 0 : edges.getTop();
		int r = edges == null ? 0 : edges.getRight(), b = edges == null ? 0 : edges.getBottom();
		// With sw 30, l and r 10 and a frame 100 wide, srcX is sx plus {0,10,20,30} and dstX is
		// {0,10,90,100}, so the 10-pixel middle column fills 80.
		int[] srcX = { sx, sx + l, sx + sw - r, sx + sw };
		int[] srcY = { sy, sy + t, sy + sh - b, sy + sh };
		int[] dstX = { 0, l, getWidth() - r, getWidth() };
		int[] dstY = { 0, t, getHeight() - b, getHeight() };
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha((int) (255 * alpha));
		for (int i = 0; i < 3; i++) {
			for (int k = 0; k < 3; k++) {
				Rect src = new Rect(srcX[i], srcY[k], srcX[i + 1], srcY[k + 1]);
				// The size check keeps each tiling step above zero, so the loops always advance.
				if (fillMode == 1 && i == 1 && k == 1 && src.width() > 0 && src.height() > 0) {
					// Tiles the middle, cutting the last row and column at the edge.
					for (int x = dstX[1]; x < dstX[2]; x += src.width()) {
						for (int y = dstY[1]; y < dstY[2]; y += src.height()) {
							int w = Math.min(src.width(), dstX[2] - x), h = Math.min(src.height(), dstY[2] - y);
							canvas.drawBitmap(bitmap, new Rect(src.left, src.top, src.left + w, src.top + h), new Rect(x, y, x + w, y + h), paint);
						}
					}
				} else if (dstX[i + 1] > dstX[i] && dstY[k + 1] > dstY[k]) {
					canvas.drawBitmap(bitmap, src, new Rect(dstX[i], dstY[k], dstX[i + 1], dstY[k + 1]), paint);
				}
			}
		}
	}
}
