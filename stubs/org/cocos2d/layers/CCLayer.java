// Stand-in for the cocos2d engine's CCLayer (not served by any registry): a node that takes the
// view's touches while touch is enabled.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
	private boolean touchEnabled;

	public void setIsTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * Empty here; cocos2d registers the layer for key events.
	 */
	public void setIsKeyEnabled(boolean enabled) {
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesPointBegin(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesPointerEnded(MotionEvent event) {
		return false;
	}
}
