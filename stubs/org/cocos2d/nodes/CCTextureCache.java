// Stand-in for the cocos2d engine's CCTextureCache (not served by any registry): it reads the
// size of a PNG in assets/ from its header, so a missing image fails as it would on a phone.
package org.cocos2d.nodes;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	public CCTexture2D addImage(String name) {
		CCTexture2D texture = textures.get(name);
		if (texture == null) {
			try (DataInputStream in = new DataInputStream(
					CCDirector.sharedDirector().getActivity().getAssets().open(name))) {
				// PNG: 8-byte signature, IHDR length and type, then width and height.
				in.skipBytes(16);
				// No signature check: any asset gives the two ints at offset 16; cocos2d decodes
				// the whole bitmap.
				texture = new CCTexture2D(in.readInt(), in.readInt());
			} catch (IOException e) {
				throw new RuntimeException("Can't load image " + name, e);
			}
			textures.put(name, texture);
		}
		return texture;
	}
}
