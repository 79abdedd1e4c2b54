/*
 * Holder of a moved car's index and cell position, filled through setters only.
 */
package cn.solrelin.game.qmcck.service;

/** 
 * @Description: 监控记录：移动的车和格子
 */
public class MonitorInfo {

	private int index;
	private int position;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
