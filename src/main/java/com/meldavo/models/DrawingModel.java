/*
 * Mutable holder for the settings of one drawing: an id, a server time, several delay and
 * countdown values, a log level and three flags. Each value is stored and returned unchanged by a
 * setter and getter pair with no checks, so units and ranges are whatever the code filling it
 * uses. Until set, the numbers read 0, the log level null and the flags false.
 */
package com.meldavo.models;

public class DrawingModel
{
	private int drawing_id;
	private long server_time;
	/**
	 * The delay fields are independent values; no method here derives one from another.
	 */
	private long delay_after_drawing;  
	private long time_to_next_refresh;
	private long time_to_drawing;
	private long delay_after_initial_drawing_delay;
	private long delay_after_drawing_range;
	private long delay_after_initial_refresh_fail;
	private long delay_after_refresh_fail_max;
	private String msLogLevel;
	/**
	 * Exposed as isProductPrize and setProductPrize rather than under its own name.
	 */
	private boolean mbProduct;
	
	/**
	 * Boolean accessors mix styles: getFbCarousel and getLogEmail use get, while isProductPrize
	 * uses is.
	 */
	private boolean mbFbCarousel;
	
	public long getDelay_after_drawing() {
		return delay_after_drawing;
	}
	public long getDelay_after_drawing_range() {
		return delay_after_drawing_range;
	}
	public long getDelay_after_initial_drawing_delay() {
		return delay_after_initial_drawing_delay;
	}
	public long getDelay_after_initial_refresh_fail() {
		return delay_after_initial_refresh_fail;
	}
	public long getDelay_after_refresh_fail_max() {
		return delay_after_refresh_fail_max;
	}
	public int getDrawing_id() {
		return drawing_id;
	}
	public long getServer_time() {
		return server_time;
	}
	public long getTime_to_drawing() {
		return time_to_drawing;
	}
	public long getTime_to_next_refresh() {
		return time_to_next_refresh;
	}
	
	public String getLogLevel()
	{
		return msLogLevel;
	}
	
	public boolean isProductPrize()
	{
		return mbProduct;
	}
	
	public void setDelay_after_drawing(long delay_after_drawing) {
		this.delay_after_drawing = delay_after_drawing;
	}
	public void setDelay_after_drawing_range(long delay_after_drawing_range) {
		this.delay_after_drawing_range = delay_after_drawing_range;
	}
	public void setDelay_after_initial_drawing_delay(
			long delay_after_initial_drawing_delay) {
		this.delay_after_initial_drawing_delay = delay_after_initial_drawing_delay;
	}
	public void setDelay_after_initial_refresh_fail(
			long delay_after_initial_refresh_fail) {
		this.delay_after_initial_refresh_fail = delay_after_initial_refresh_fail;
	}
	public void setDelay_after_refresh_fail_max(long delay_after_refresh_fail_max) {
		this.delay_after_refresh_fail_max = delay_after_refresh_fail_max;
	}
	public void setDrawing_id(int drawing_id) {
		this.drawing_id = drawing_id;
	}
	public void setServer_time(long server_time) {
		this.server_time = server_time;
	}
	public void setTime_to_drawing(long time_to_drawing) {
		this.time_to_drawing = time_to_drawing;
	}
	public void setTime_to_next_refresh(long time_to_next_refresh) {
		this.time_to_next_refresh = time_to_next_refresh;
	}
	
	public void setLogLevel(String sLevel)
	{
		msLogLevel = sLevel;
	}
	
	public void setProductPrize(boolean bProduct)
	{
		mbProduct = bProduct;
	}
	
	public void setFbCarousel(boolean bParam)
	{
		mbFbCarousel = bParam;
	}
	
	public boolean getFbCarousel()
	{
		return mbFbCarousel;
	}
	
	/**
	 * Declared among the methods, but it is an ordinary instance field like the others and
	 * defaults to false.
	 */
	private boolean mbLogEmail;
	public void setLogEmail(boolean bParam)
	{
		mbLogEmail = bParam;
	}
	
	public boolean getLogEmail()
	{
		return mbLogEmail;
	}
	
	
}
