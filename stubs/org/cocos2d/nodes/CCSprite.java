// Stand-in for the cocos2d engine's CCSprite (not served by any registry): a node showing a
// texture; it draws nothing, but its size and bounding box follow the texture and the scale.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private CCTexture2D texture;

	protected CCSprite(CCTexture2D texture) {
		this.texture = texture;
	}

	public static CCSprite sprite(String name) {
		return new CCSprite(CCTextureCache.sharedTextureCache().addImage(name));
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return new CCSprite(texture);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public CGSize getContentSize() {
		return CGSize.make(texture.getWidth(), texture.getHeight());
	}

	/**
	 * Ignores rotation; cocos2d maps the box through the node's full transform.
	 */
	public CGRect getBoundingBox() {
		float width = texture.getWidth() * Math.abs(scaleX);
		float height = texture.getHeight() * Math.abs(scaleY);
		return new CGRect(getPosition().x - anchorX * width, getPosition().y - anchorY * height, width, height);
	}
}
