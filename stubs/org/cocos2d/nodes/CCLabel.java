// Stand-in for the cocos2d engine's CCLabel (not served by any registry): a node holding its
// text, drawn by nobody.
package org.cocos2d.nodes;

public class CCLabel extends CCNode {
	private String string;

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		// Font arguments are dropped, and nothing is rendered.
		CCLabel label = new CCLabel();
		label.string = string;
		return label;
	}

	public void setString(String string) {
		this.string = string;
	}
}
