// Stand-in for the cocos2d engine's CCGLSurfaceView (not served by any registry): a plain view
// that renders nothing and hands its touch events to the director's running scene.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Immediate here; cocos2d queues touches for its GL thread.
		CCDirector.sharedDirector().dispatchTouch(event);
		return true;
	}
}
