// Stand-in for the cocos2d engine's CCDirector (not served by any registry): it keeps the view
// and its activity, the window size and the running scene, hands the view's touches to the
// scene's touch-enabled layers, and pauses the scheduled selectors. It renders nothing.
package org.cocos2d.nodes;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static final CCDirector shared = new CCDirector();
	private Activity activity;
	private CCScene runningScene;
	private boolean paused;

	public static CCDirector sharedDirector() {
		return shared;
	}

	public void attachInView(View view) {
		activity = (Activity) view.getContext();
		paused = false;
	}

	public Activity getActivity() {
		return activity;
	}

	public CGSize winSize() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return CGSize.make(metrics.widthPixels, metrics.heightPixels);
	}

	/** Turns a point of the view, y down, into the scene's, y up. */
	public CGPoint convertToGL(CGPoint point) {
		return CGPoint.make(point.x, winSize().height - point.y);
	}

	/**
	 * Empty here; cocos2d turns the projection for landscape.
	 */
	public void setLandscape(boolean landscape) {
	}

	/**
	 * Empty here; cocos2d draws a frame-rate label.
	 */
	public void setDisplayFPS(boolean display) {
	}

	/**
	 * Only stored; cocos2d also enters the scene and starts its drawing loop.
	 */
	public void runWithScene(CCScene scene) {
		runningScene = scene;
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	boolean isPaused() {
		return paused;
	}

	public void end() {
		if (runningScene != null) {
			runningScene.onExit();
			runningScene = null;
		}
	}

	public void dispatchTouch(MotionEvent event) {
		if (runningScene != null) {
			dispatchTouch(runningScene, event);
		}
	}

	private void dispatchTouch(CCNode node, MotionEvent event) {
		for (CCNode child : node.children) {
			if (child instanceof CCLayer && ((CCLayer) child).isTouchEnabled()) {
				CCLayer layer = (CCLayer) child;
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					layer.ccTouchesBegan(event);
					break;
				case MotionEvent.ACTION_MOVE:
					layer.ccTouchesMoved(event);
					break;
				case MotionEvent.ACTION_UP:
					layer.ccTouchesEnded(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					layer.ccTouchesPointBegin(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					layer.ccTouchesPointerEnded(event);
					break;
				}
			}
			dispatchTouch(child, event);
		}
	}
}
