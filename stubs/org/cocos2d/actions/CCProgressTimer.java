// Stand-in for the cocos2d engine's CCProgressTimer (not served by any registry): a sprite that
// holds its type and fill percentage.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class CCProgressTimer extends CCSprite {
	private int type;
	private float percentage;

	protected CCProgressTimer(CCTexture2D texture) {
		super(texture);
	}

	public static CCProgressTimer progress(String name) {
		return new CCProgressTimer(CCTextureCache.sharedTextureCache().addImage(name));
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPercentage(float percentage) {
		// Only stored; cocos2d also redraws the fill.
		this.percentage = percentage;
	}
}
