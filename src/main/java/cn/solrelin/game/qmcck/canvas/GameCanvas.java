/*
 * Draws and manages a grid puzzle on a 7-column board. parseMap reads a level string resource
 * chosen by scene, level and difficulty and builds car sprites, barrier sprites and arrStop, the
 * list of occupied cell indices. Normal play uses arrCar. Help mode rebuilds a separate list,
 * arrCar1, and steps it forward through HelpItems with playHelp or back through arrUndo. A
 * GameThread is started when the surface is created and stopped through its flag when the surface
 * is destroyed, and touches are forwarded to it. Decorative OtherCarSprites spawn at random
 * intervals during drawing and are dropped once they pass above the screen.
 */
package cn.solrelin.game.qmcck.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.solrelin.game.qmcck.activity.GameActivity;
import cn.solrelin.game.qmcck.common.Constant;
import cn.solrelin.game.qmcck.dataitem.HelpItem;
import cn.solrelin.game.qmcck.dataitem.UndoItem;
import cn.solrelin.game.qmcck.sprite.BarrierSprite;
import cn.solrelin.game.qmcck.sprite.BorderSprite;
import cn.solrelin.game.qmcck.sprite.CarSprite;
import cn.solrelin.game.qmcck.sprite.CoverSprite;
import cn.solrelin.game.qmcck.sprite.ExplorsionSprite;
import cn.solrelin.game.qmcck.sprite.OtherCarSprite;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback{

    public GameActivity act;
    private SurfaceHolder holder;
    public GameThread mThread;
    Handler mHandler;
    public int iTargetCar,iStep;
    public ArrayList<BarrierSprite> arrBarrier;
    public CopyOnWriteArrayList<CarSprite> arrCar;
    public CopyOnWriteArrayList<CarSprite> arrCar1;
    public ArrayList<UndoItem> arrUndo;
    public ArrayList<Integer> arrStop;
    /**
     * The field is static, so every GameCanvas instance and any other class reading it share one
     * status value.
     */
    public static int iGameStatus;
    
    public CoverSprite bdCover;
    public BorderSprite bdUnder;
    public String[] arrBest;
    public ExplorsionSprite mEpSprite;
    public int iHelpStep;
    private ArrayList<HelpItem> arrHelp;
    
    private Random random;
    private int iDuration;
    private int iDistance;
    private CopyOnWriteArrayList<OtherCarSprite> arrOtherCar;
    private RectF rectBG;
	
    /**
     * mHandler and act are assigned before initGame runs, because parseMap reads act and initGame
     * sends MSG_MONITOR_START through mHandler. The context must be a GameActivity, since it is
     * cast.
     */
    public GameCanvas(Context context,Handler handler) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        mHandler = handler;
        act = (GameActivity)context;
        
        random = new Random();
        iDuration = 0;
        arrOtherCar = new CopyOnWriteArrayList<OtherCarSprite>();
        rectBG = new RectF(0, 0, Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
        initGame();
    }

    public void initGame(){
    	iGameStatus = Constant.GAME_STATUS_RUNNING;

    	arrCar = new CopyOnWriteArrayList<CarSprite>();
    	arrCar1 = new CopyOnWriteArrayList<CarSprite>();
    	arrBarrier = new ArrayList<BarrierSprite>();
    	arrUndo = new ArrayList<UndoItem>();
    	arrStop = new ArrayList<Integer>();
    	iTargetCar = -1;
    	iStep = 0;
    	parseMap(false, false);
    	mHandler.sendEmptyMessage(Constant.MSG_MONITOR_START);
    	bdCover = new CoverSprite(new RectF(0,0,0,0)); 
    	bdUnder = new BorderSprite(null, null, iTargetCar, false);
    	
    	mEpSprite = new ExplorsionSprite(-70f, -70f, act.arrExp,false,0,null);
    }
    
    /**
     * The map string has three '|'-separated parts: types, 1-based cell positions and a TV id,
     * paired by index. Types below 5 become cars, and the rest become barriers. Only cars advance
     * iTempID, so each car's id equals its index in arrCar or arrCar1, which undo and playHelp
     * rely on. Example: type 3 at position 16 becomes index 15, giving x 1 and y 2. arrStop
     * receives 15 and 22, the cell below.
     */
    private void parseMap(boolean bHelp,boolean bFisrt){
		int iRes = 0;
		String sID = String.format("map_%02d_%02d_%02d", act.app.getCurScene(),act.app.getCurLevel(),act.iDifficulty);
		iRes = act.getResources().getIdentifier(sID, "string", act.getPackageName());
		String sMap = act.getString(iRes);
		
		// An empty map string only shows a toast, which leaves the car and barrier lists empty.
		if(sMap.equals("")){
			Toast.makeText(act, "Null Map Data !!!", Toast.LENGTH_SHORT).show();
		}else{
			// map data: types | positions | tv id; positions are 1-based cells on a 7-column grid
			String[] arrString = sMap.split("\\|");
			
			String[] arrType = arrString[0].split(",");
			String[] arrPosition = arrString[1].split(",");
			act.sTVID = arrString[2];
			
			int iX,iY;
			int iTempID = 0;
			int j=0;
			// Help mode rebuilds only arrCar1 and then returns early, leaving arrStop, arrCar and
			// arrBarrier as they were. The help string is only parsed on the first call, and later
			// calls reuse arrHelp.
			if(bHelp){
				if(bFisrt){
					arrHelp = new ArrayList<HelpItem>();

					String sHlpID = String.format("%s%02d%s%02d%s%02d", "help_",act.app.getCurScene(),"_",act.app.getCurLevel(),"_",act.iDifficulty);
					int iHelpRes = act.getResources().getIdentifier(sHlpID, "string", act.getPackageName());
					if (iHelpRes == 0) {
						Toast.makeText(act, "no help res !!!", Toast.LENGTH_SHORT).show();
						return;
					}
					String sHelp = act.getString(iHelpRes);
					String[] arrTemp = sHelp.split("\\|");
					// The ids and step indexes are paired by position. An index list shorter than
					// the id list throws ArrayIndexOutOfBoundsException.
					String[] arrID = arrTemp[0].split(",");
					String[] arrIndex = arrTemp[1].split(",");
					
					int i = 0;
					for(String str:arrID){
						int id = Integer.valueOf(str);
						int index = Integer.valueOf(arrIndex[i]);
						
						HelpItem help = new HelpItem();
						help.setId(id);
						help.setIndex(index);
						arrHelp.add(help);
						i++;
					}
				}
							
				for(String str:arrType){
					int iType = Integer.valueOf(str);
					int iPosition = Integer.valueOf(arrPosition[j])-1;
					
					iX = iPosition%7;
					iY = iPosition/7;
					if(iType<5){
						CarSprite newCar = new CarSprite(iX, iY, iType, iTempID, mHandler, act,GameCanvas.this);
						arrCar1.add(newCar);
						iTempID++;
						
					}else{
						if(bFisrt){
						// For every barrier met at map index j, each help item whose id is greater
						// than j is counted once. resetId then consumes those counts.
						for(HelpItem help:arrHelp){
							if(help.getId()>j)
							help.incCount();
						}
						}
					}
					j++;
				}
				if(bFisrt){
				for(HelpItem help:arrHelp){
					help.resetId();
				}
				}
				return;
			}

			for(String str:arrType){
				int iType = Integer.valueOf(str);
				int iPosition = Integer.valueOf(arrPosition[j])-1;
				
				iX = iPosition%7;
				iY = iPosition/7;
				arrStop.add(iPosition);
				if(iType<5){
					CarSprite newCar = new CarSprite(iX, iY, iType, iTempID, mHandler, act,GameCanvas.this);
					arrCar.add(newCar);
					// Type 0 is recorded as the target car. It also marks the cell to its left, as
					// type 1 does, because it falls outside the else-if chain below.
					if(iType == 0){
						iTargetCar = iTempID;
						arrStop.add(iPosition-1);
					}
					if(iType == 1){
						arrStop.add(iPosition-1);
					}else if(iType == 2){
						arrStop.add(iPosition-1);
						arrStop.add(iPosition-2);
					}else if(iType == 3){
						arrStop.add(iPosition+7);
					}else if(iType == 4){
						arrStop.add(iPosition+7);
						arrStop.add(iPosition+14);
					}
					iTempID++;
				}else{
					// Barrier types 6 to 9 mark extra cells with the same offsets as car types 1
					// to 4. Type 5 marks only its own cell.
					BarrierSprite mBarrier = new BarrierSprite(iX, iY, iType, iTempID, act);
					arrBarrier.add(mBarrier);
					if(iType == 6){
						arrStop.add(iPosition-1);
					}else if(iType == 7){
						arrStop.add(iPosition-1);
						arrStop.add(iPosition-2);
					}else if(iType == 8){
						arrStop.add(iPosition+7);
					}else if(iType == 9){
						arrStop.add(iPosition+7);
						arrStop.add(iPosition+14);
					}
				}
				j++;
			}
		}
    }
    
    /**
     * Resets the undo stack and arrCar1 before parsing, so the help replay starts again from the
     * map's initial layout at step 0.
     */
    public void help(boolean bFirst){
    	iGameStatus = Constant.GAME_STATUS_HELP;

    	arrUndo = new ArrayList<UndoItem>();
    	arrCar1 = new CopyOnWriteArrayList<CarSprite>();
    	iHelpStep = 0;
    	parseMap(true,bFirst);
    	
    	mHandler.sendEmptyMessage(Constant.MSG_REFRESH_HELP_STEP);
    }
    
    public void playHelp(boolean bFront){
    	if(bFront){
			// Once every help step has been played, the status returns to GAME_STATUS_HELP and the
			// step counter stays where it is.
			if(arrHelp.size()>iHelpStep){
				HelpItem help = arrHelp.get(iHelpStep);
				final CarSprite helpCar = arrCar1.get(help.getId());
				helpCar.help(help.getIndex());
				
				iHelpStep++;
		    	mHandler.sendEmptyMessage(Constant.MSG_REFRESH_HELP_STEP);
			}else{
				iGameStatus = Constant.GAME_STATUS_HELP;
			}
		}else{
			// Stepping back restores the car's stored grid coordinate and animates it to the
			// stored destination. Unlike undo, it leaves arrStop untouched, since help mode does
			// not use it.
			if(arrUndo!=null&&arrUndo.size()>0){
			UndoItem undo = arrUndo.get(arrUndo.size()-1);
			final CarSprite undoCar = arrCar1.get(undo.getId());
			undoCar._iAnimation = CarSprite.CAR_ANIM_TRANSLATE;
			undoCar._fDestination = undo.getDestination();
			if(undoCar._iDirection == CarSprite.CAR_DIRECTION_X){
				undoCar._iX = undo.getPosition(); 
			}else{
				undoCar._iY = undo.getPosition();
			}
			arrUndo.remove(undo);
			iHelpStep--;
	    	mHandler.sendEmptyMessage(Constant.MSG_REFRESH_HELP_STEP);
			}
		}
    }
    
    /**
     * Moves the most recent car back. It first removes that car's cells from arrStop at its
     * current coordinate, then re-adds them at the restored one. The Integer cast makes remove
     * delete by value rather than by index. Example: a horizontal car of length 2 at y 1, x 3
     * frees cells 10 and 11. If the restored x is 1, it then occupies cells 8 and 9.
     */
    public void undo(){
		if(arrUndo!=null&&arrUndo.size()>0){
			UndoItem undo = arrUndo.get(arrUndo.size()-1);
			final CarSprite undoCar = arrCar.get(undo.getId());
			undoCar._iAnimation = CarSprite.CAR_ANIM_TRANSLATE;
			undoCar._fDestination = undo.getDestination();
			if(undoCar._iDirection == CarSprite.CAR_DIRECTION_X){
				for(int i=0;i<undoCar._iLength;i++){
					arrStop.remove((Integer)(undoCar._iY*7+undoCar._iX+i));
				}
				undoCar._iX = undo.getPosition(); 
				for(int i=0;i<undoCar._iLength;i++){
					arrStop.add(undoCar._iY*7+undoCar._iX+i);
				}
			}else{
				for(int i=0;i<undoCar._iLength;i++){
					arrStop.remove((Integer)((undoCar._iY+i)*7+undoCar._iX));
				}
				undoCar._iY = undo.getPosition();
				for(int i=0;i<undoCar._iLength;i++){
					arrStop.add((undoCar._iY+i)*7+undoCar._iX);
				}
			}
			arrUndo.remove(undo);
			iHelpStep--;
			mHandler.sendEmptyMessage(Constant.MSG_FRESH_TVSTEP);
		}
	}
    
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new GameThread(holder, this);
		mThread.start();
	}

	/**
	 * The thread is only told to stop through its flag. Nothing here waits for it to finish.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread!=null){
		mThread.setFlag(false);
		}
	}
	
	/**
	 * iDuration counts calls since the last spawn, and a car is added when the count reaches
	 * iDistance. Both start at 0, so the first call spawns at once. Later gaps are 20 to 110 calls
	 * in steps of 10; for example, nextInt returning 3 gives 50. Each car starts at the bottom
	 * edge, at y equal to SCREEN_HEIGHT.
	 */
	private void generateCar(){
		if(iDuration==iDistance){
			OtherCarSprite otherCar = new OtherCarSprite(act,random.nextInt(5),Constant.SCREEN_HEIGHT);
			arrOtherCar.add(otherCar);
			iDuration = 0;
			iDistance = (20 + random.nextInt(10)*10);
		}
		iDuration ++;
	}
    
    /**
     * Draw order sets the layering: background first, then cars, then barriers, then traffic, then
     * the explosion on top. Help statuses draw arrCar1, while all other statuses draw bdUnder,
     * arrCar and, during bombing, the cover.
     */
    protected void onDraw(Canvas canvas) {
    	canvas.drawBitmap(act.bmpBG, null, rectBG, null);
    	if(iGameStatus != Constant.GAME_STATUS_PASS){
    		generateCar();
    	}
		
		if (iGameStatus == Constant.GAME_STATUS_HELP||iGameStatus == Constant.GAME_STATUS_HELP_PLAYING) {
			for (CarSprite carsprite : arrCar1) {
				canvas.drawBitmap(carsprite.getSprite(), carsprite._matrix,
						null);
			}
		} else {
			bdUnder.draw(canvas);
			for (CarSprite carsprite : arrCar) {
				canvas.drawBitmap(carsprite.getSprite(), carsprite._matrix,
						null);
			}
			if(act.bBombing){
				bdCover.draw(canvas);
			} 
		}
		
		for (BarrierSprite barriersprite : arrBarrier) {
			barriersprite.draw(canvas);
		}
		
		// Removing elements inside this loop is allowed because a CopyOnWriteArrayList iterator
		// walks a snapshot. A car is dropped once its y is above minus 72 density-scaled pixels.
		for (OtherCarSprite carsprite : arrOtherCar) {
			carsprite.draw(canvas);
			if(carsprite._fY<-72*Constant.DENSITY_DEFAULT*Constant.SCALE_Y){
				arrOtherCar.remove(carsprite);
			}
		}
		mEpSprite.drawFrame(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
    	// Until surfaceCreated has started the thread, touches are consumed and ignored.
    	return mThread == null?true:mThread.doOnTouch(event);
    }
}
