/*
 * Getter and setter holder with no checks. destination is a float pixel coordinate and position an
 * int cell index; they are set separately and are zero until set.
 */
package cn.solrelin.game.qmcck.dataitem;

/** 
 * @Description: 一步撤销记录：车的编号，移动前的坐标和格子
 */
public class UndoItem {

	private int id;
	private float destination;
	private int position;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getDestination() {
		return destination;
	}

	public void setDestination(float destination) {
		this.destination = destination;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
