package com.branevia.neptunecontrol.utils;

/**
 * ViewFlow indicators should implement this interface. 
 * 翻页指示器接口，实现这个接口的类可以通过下面两个方法来监控页面的滑动
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	
	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to it. 
	 * 设置监听的ViewFlow控件
	 */
	public void setViewFlow(ViewFlow view);
	
	
	/**
	 * The ViewFlow call this method to notify that it is scrolling.
	 * viewflow页面滑动了几个像素时，View的回调函数
	 * @param h 当前横坐标
	 * @param v 当前纵坐标
	 * @param oldh 之前横坐标
	 * @param oldv 之前纵坐标
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
	
}
