// Stand-in for the cocos2d engine's CCAnimate (not served by any registry): a held action.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCAnimation;

public class CCAnimate extends CCAction {
	public static CCAnimate action(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
		// Arguments dropped; cocos2d plays the frames.
		return new CCAnimate();
	}
}
