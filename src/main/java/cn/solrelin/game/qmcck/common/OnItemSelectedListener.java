/*
 * Callback through which ScrollLayout reports the page index it has just selected.
 */
package cn.solrelin.game.qmcck.common;

/** 
 * @Description: 获取当前指示的屏信息接口
 */ 
public interface OnItemSelectedListener {
	
	public void onItemSelected(ScrollLayout scrollView ,int itemId);
}
