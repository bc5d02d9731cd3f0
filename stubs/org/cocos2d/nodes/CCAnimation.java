// Stand-in for the cocos2d engine's CCAnimation (not served by any registry): the list of frame
// textures, each loaded as the engine would, so a missing frame fails.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.opengl.CCTexture2D;

public class CCAnimation {
	private final List<CCTexture2D> frames = new ArrayList<CCTexture2D>();

	public static CCAnimation animation(String name) {
		// name is dropped; cocos2d keeps it.
		return new CCAnimation();
	}

	public void addFrame(String fileName) {
		frames.add(CCTextureCache.sharedTextureCache().addImage(fileName));
	}
}
