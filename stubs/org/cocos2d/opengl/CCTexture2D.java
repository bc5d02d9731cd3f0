// Stand-in for the cocos2d engine's CCTexture2D (not served by any registry): it holds the
// pixel size of an image and draws nothing.
package org.cocos2d.opengl;

public class CCTexture2D {
	private final float width, height;

	public CCTexture2D(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
