package cn.solrelin.game.qmcck.common;

/** 
* @ClassName: PayInterface 
* @Description: 计费成功或失败到回调接口
*  
 */
public interface PayInterface{
	public void paySuccess(int payIndex);
	
	public void payFailed(int payIndex);
}
