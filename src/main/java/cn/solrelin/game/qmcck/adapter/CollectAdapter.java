/*
 * Adapter that splits a comma-separated string into one grid cell per field, showing the
 * img_model1 placeholder for fields equal to "0" and a transparent background for any other value.
 * Each newly inflated cell gets a click listener that plays the click sound and, if no field is
 * "0" and the shared Constant.bShowing flag is clear, opens a full-screen dialog. The dialog's
 * title image, picture and text are looked up from idx. Tapping the picture clears the flag and
 * cancels the dialog.
 */
package cn.solrelin.game.qmcck.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solrelin.game.qmcck.R;
import cn.solrelin.game.qmcck.activity.PicturesActivity;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.common.ImageTools;
import cn.solrelin.game.qmcck.common.SoundManager;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter{
	private CollectHolder holder;
	private LayoutInflater inflater;
	private Context ctx ;
	/**
	 * Holds the fields of sOver in their original order, and the click handler reads it at click
	 * time. An empty sOver still yields one entry, "", which is not "0" and so draws as
	 * transparent.
	 */
	ArrayList<String> arrPieces ;
	private int idx;
	private SoundManager sm;
	
	public CollectAdapter(Context context,String sOver,int i ,SoundManager sm){
		this.ctx = context;
		this.idx = i;
		this.sm = sm;
		arrPieces = new ArrayList<String>();
		inflater = LayoutInflater.from(context);
		// Example: "1,0,1" gives three cells, and only the middle one shows the placeholder.
		// Java's split drops trailing empty fields, so "1,0," gives two cells.
		String[] arrCards = sOver.split(",");
		for(int k = 0;k<arrCards.length;k++){
			arrPieces.add(arrCards[k]);
		}
	}
	 
	public int getCount() {
		return arrPieces.size();
	}

	/**
	 * Returns the position itself rather than the piece string.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The click listener is set only when a new cell view is inflated; the background on every call.
		if(convertView == null){
			// holder is an adapter-wide field that every getView call overwrites, so it refers to
			// the current cell only during this call.
			holder = new CollectHolder();
			convertView = inflater.inflate(R.layout.cover_item, null);
			
			holder.collect_cover = (ImageView)convertView.findViewById(R.id.iv_collect_item_cover);
			holder.collect_txt = (TextView)convertView.findViewById(R.id.tv_collect_item_cover);
			holder.collect_txt.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					sm.play(SoundManager.SOUND_CLICK);
					// the car dialog opens only once every piece has been collected
					if(Constant.bShowing || arrPieces.contains("0")){
					}else{
					// The flag is set before the dialog is built, so taps on any cell do nothing
					// while it is true. Only the picture's click handler below clears it.
					Constant.bShowing = true;
					final Dialog dialog_car = new Dialog(ctx, R.style.dialogcar);
					dialog_car.setContentView(R.layout.dialog_car);
					dialog_car.getWindow().setLayout(
							Constant.SCREEN_WIDTH,
							Constant.SCREEN_HEIGHT);
					// Example: idx 3 gives the drawable name "car_set_3_title" and the string name
					// "car_set_info_3". getIdentifier returns 0 when no such resource exists, and
					// getString(0) then throws Resources.NotFoundException.
					String sTi = String.format("%s%d_title", "car_set_",idx);
					int iResTi = ctx.getResources().getIdentifier(sTi, "drawable", ctx.getPackageName());
					dialog_car.findViewById(R.id.iv_dialog_car_name).setBackgroundResource(iResTi);

					ImageView iv_car_content = (ImageView) dialog_car
							.findViewById(R.id.iv_dialog_car_content);
					iv_car_content.setImageBitmap(ImageTools.getCarBmp(ctx, idx));
					
					String sInfo = String.format("%s%d", "car_set_info_",idx);
					int iResInfo = ctx.getResources().getIdentifier(sInfo, "string", ctx.getPackageName());
					String sInfo2 = ctx.getResources().getString(iResInfo);
					TextView tv = (TextView) dialog_car.findViewById(R.id.tv_dialog_car_info);
					tv.setText(sInfo2);

					dialog_car.findViewById(R.id.iv_dialog_car_content)
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									sm.play(SoundManager.SOUND_CLICK);
									Constant.bShowing = false;
									dialog_car.cancel();
								}
							});

					// Showing a dialog through an activity that is finishing would fail, so the
					// dialog is only shown while PicturesActivity is still live. The cast requires
					// ctx to be that activity.
					if (dialog_car != null && !dialog_car.isShowing() && !((PicturesActivity)ctx).isFinishing()) {
						dialog_car.show();
					}
					}
				}
			});
			
			convertView.setTag(holder);
		}else{
			holder = (CollectHolder)convertView.getTag();
		}
		// The tag and background are set on every bind, so a recycled cell takes on the state of
		// its new position.
		holder.collect_cover.setTag(position);
		if(!arrPieces.get(position).equals("0")){
			holder.collect_cover.setBackgroundColor(Color.TRANSPARENT);
		}else{
			holder.collect_cover.setBackgroundResource(R.drawable.img_model1);
		}
		return convertView;
	}
	
	private class CollectHolder{
		ImageView collect_cover;
		TextView  collect_txt;
	}

}
