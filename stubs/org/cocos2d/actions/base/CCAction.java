// Stand-in for the cocos2d engine's CCAction (not served by any registry): actions are held by
// their node and never animated.
package org.cocos2d.actions.base;

public class CCAction {
}
