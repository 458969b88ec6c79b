package com.solterex.util;

/**
 * A part of a named image. A width and height of 0 mean the whole image.
 */
public class ImageRect extends Rect.Int {
	private final String imageName;

	public ImageRect(String imageName) {
		this(0, 0, 0, 0, imageName);
	}

	public ImageRect(int x, int y, int width, int height, String imageName) {
		super(x, y, width, height);
		this.imageName = imageName;
	}

	public String getImageName() {
		return imageName;
	}
}
