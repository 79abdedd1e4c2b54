/*
 * Mutable hint step: incCount tallies earlier non-car entries, and a single resetId call shifts id
 * down by that tally.
 */
package cn.solrelin.game.qmcck.dataitem;

/** 
 * @Description: 帮助的一步：车的编号和目标格子，count 为编号前非车元素的个数
 */
public class HelpItem {

	private int id;
	private int index;
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void incCount() {
		count++;
	}

	/** 去掉非车元素，使 id 成为只含车的列表中的下标 */
	public void resetId() {
		// For example, id 5 with count 2 becomes 3; a second call would subtract again.
		id -= count;
	}
}
