// Stand-in for the cocos2d engine's CCSequence (not served by any registry): a held action.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCSequence extends CCAction {
	public static CCSequence actions(CCAction... actions) {
		// Drops actions; cocos2d chains them.
		return new CCSequence();
	}
}
