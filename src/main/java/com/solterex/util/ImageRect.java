package com.solterex.util;

/**
 * A part of a named image. A width and height of 0 mean the whole image.
 */
public class ImageRect {
	private final String imageName;
	private final int x, y, width, height;

	public ImageRect(String imageName) {
		this(0, 0, 0, 0, imageName);
	}

	public ImageRect(int x, int y, int width, int height, String imageName) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.imageName = imageName;
	}

	public String getImageName() {
		return imageName;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
