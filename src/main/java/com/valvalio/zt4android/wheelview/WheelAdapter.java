package com.valvalio.zt4android.wheelview;

/**
 * Wheel adapter. 
 */
public interface WheelAdapter {
	
	/**
	 * 获取滚动条目个数
	 * 
	 * @return 一个可滚动条目的数量
	 */
	public int getItemsCount();
	
	/**
	 *获取该条目的显示值
	 * 
	 * @param index 条目索引值
	 * @return 
	 */
	public String getItem(int index);
	
	/**
	 * 条目可用宽度空间
	 * 
	 * @return
	 */
	public int getMaximumLength();
}
