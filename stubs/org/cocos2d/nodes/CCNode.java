// Stand-in for the cocos2d engine's CCNode (not served by any registry): a node with its
// transform, children and held actions, and selectors scheduled on the main looper.
package org.cocos2d.nodes;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;

public class CCNode {
	/** One frame of a selector scheduled without an interval. */
	private static final long FRAME_MS = 16;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	final List<CCNode> children = new ArrayList<CCNode>();
	final List<CCAction> actions = new ArrayList<CCAction>();
	private final Map<String, Runnable> timers = new HashMap<String, Runnable>();
	private CGPoint position = CGPoint.make(0, 0);
	float scaleX = 1, scaleY = 1;
	private float rotation;
	float anchorX = 0.5f, anchorY = 0.5f;
	private boolean visible = true;

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	public void addChild(CCNode child, int z) {
		// z is dropped, so children keep insertion order; cocos2d sorts them by z.
		children.add(child);
	}

	public void setPosition(CGPoint point) {
		position = CGPoint.make(point.x, point.y);
	}

	public void setPosition(float x, float y) {
		position = CGPoint.make(x, y);
	}

	public CGPoint getPosition() {
		return position;
	}

	public void setScale(float scale) {
		scaleX = scaleY = scale;
	}

	public float getScale() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotation() {
		return rotation;
	}

	public void setAnchorPoint(float x, float y) {
		anchorX = x;
		anchorY = y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}

	public void runAction(CCAction action) {
		actions.add(action);
	}

	public void stopAction(CCAction action) {
		actions.remove(action);
	}

	public void stopAllActions() {
		actions.clear();
	}

	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/** Calls the public method selector(float dt) every interval seconds, or every frame. */
	public void schedule(final String selector, float interval) {
		final long delay = interval > 0 ? (long) (interval * 1000) : FRAME_MS;
		final Method method;
		try {
			method = getClass().getMethod(selector, float.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(selector, e);
		}
		unschedule(selector);
		Runnable tick = new Runnable() {
			public void run() {
				if (!CCDirector.sharedDirector().isPaused()) {
					try {
						// dt is always this fixed delay, unlike cocos2d, which passes the time
						// actually elapsed.
						method.invoke(CCNode.this, delay / 1000f);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(selector, e);
					}
				}
				if (timers.get(selector) == this) {
					handler.postDelayed(this, delay);
				}
			}
		};
		timers.put(selector, tick);
		handler.postDelayed(tick, delay);
	}

	public void unschedule(String selector) {
		Runnable tick = timers.remove(selector);
		if (tick != null) {
			handler.removeCallbacks(tick);
		}
	}

	public void onExit() {
		for (CCNode child : children) {
			child.onExit();
		}
		for (String selector : new ArrayList<String>(timers.keySet())) {
			unschedule(selector);
		}
	}
}
