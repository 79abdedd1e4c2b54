/*
 * Adapter that shows one cell per string in a list held by reference. Each cell's cover image is
 * visible only when its entry equals "0" and hidden otherwise. Each cell also carries an invisible
 * text set to its position. Because the caller's list is not copied, changes the caller makes
 * appear after the grid re-binds its cells.
 */
package cn.solrelin.game.qmcck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.game.qmcck.R;

import java.util.ArrayList;

public class ModelAdapter extends BaseAdapter{
	private CollectHolder holder;
	private LayoutInflater inflater;
	ArrayList<String> mList;
	
	public ModelAdapter(Context context,ArrayList<String> list){
		mList = list;
		inflater = LayoutInflater.from(context);
	}
	 
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * New cells are inflated and tagged with their holder, while recycled cells get their holder
	 * back from the tag. Both paths reset the text and the cover visibility for the current
	 * position. The cover's tag is set only at inflation, so a recycled cell keeps the position it
	 * was first created for.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new CollectHolder();
			convertView = inflater.inflate(R.layout.model_item, null);
			
			holder.model_cover = (ImageView)convertView.findViewById(R.id.iv_model_item_cover);
			holder.model_txt = (TextView)convertView.findViewById(R.id.tv_model_item_cover);
			holder.model_txt.setText(""+position);
			holder.model_txt.setVisibility(View.INVISIBLE);
			holder.model_cover.setTag(position);
			if(!mList.get(position).equals("0")){
				holder.model_cover.setVisibility(View.INVISIBLE);
			}else{
				holder.model_cover.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}else{
			holder = (CollectHolder)convertView.getTag();
			holder.model_txt.setText(""+position);
			if(!mList.get(position).equals("0")){
				holder.model_cover.setVisibility(View.INVISIBLE);
			}else{
				holder.model_cover.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	private class CollectHolder{
		ImageView model_cover;
		TextView  model_txt;
	}

}
