// Stand-in for the cocos2d engine's CCRepeatForever (not served by any registry): a held action.
package org.cocos2d.actions.base;

public class CCRepeatForever extends CCAction {
	public static CCRepeatForever action(CCAction action) {
		// Drops action; cocos2d repeats it.
		return new CCRepeatForever();
	}
}
