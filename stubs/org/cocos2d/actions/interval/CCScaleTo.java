// Stand-in for the cocos2d engine's CCScaleTo (not served by any registry): a held action.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCScaleTo extends CCAction {
	public static CCScaleTo action(float duration, float scale) {
		// Arguments dropped; cocos2d scales over time.
		return new CCScaleTo();
	}
}
