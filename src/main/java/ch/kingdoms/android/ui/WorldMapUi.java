/*
 * Shows a world map popup where the player taps grid cells to pick an area, taps the same cell
 * again to open that area's map, and uses the back button to step back out. WorldMapUi builds the
 * layout and handles the back button. Its inner MapView holds the map state, turns touch positions
 * into cells, and asks NdkUiEventManager for selection results, names and marker cells. MapView
 * also draws the highlight, hero and quest flag. MapView fills the shared MAP_NAME label and the
 * back button clears it.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.IChView;
import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.R;

import java.io.UnsupportedEncodingException;

public class WorldMapUi implements View.OnClickListener {
	
	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final ChLinearLayout LAYOUT;
	private final TextView MAP_NAME;
	private final GameMenuUi GAME_MENU_UI;
	private final MapView MAP_VIEW;
	
	/**
	 * Set once the back button has asked the game menu to close this popup, so repeated taps in
	 * world-map state close it only once.
	 */
	boolean isClosed = false;
	public WorldMapUi(Activity _activity,DisplayInfo _di,GameMenuUi _gameMenuUi){
		ACTIVITY = _activity;
		DI = _di;
		GAME_MENU_UI = _gameMenuUi;
		final Context appContext = ACTIVITY.getApplicationContext();
		LAYOUT = new ChLinearLayout(appContext);
		LAYOUT.setBackgroundResource(R.drawable.worldmap_bg);
		final ChRelativeLayout rlayout = new ChRelativeLayout(appContext);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// MapView sits 42 by 41 dp into the background, and its touch coordinates are measured
		// from that corner.
		rlp.leftMargin = (int)(42*DI.density);
		rlp.topMargin = (int)(41*DI.density);
		MAP_VIEW = new MapView(appContext);
		rlayout.addView(MAP_VIEW,rlp);
		
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.leftMargin = (int)(320*DI.density);
		final ChBackAnimationButton backBtn = new ChBackAnimationButton(appContext);
		backBtn.setId(10052);
		backBtn.setOnClickListener(this);
		rlayout.addView(backBtn,rlp);
		final Handler handler = new Handler();
		// Posting runs the animation start later on this thread's message loop, after the
		// constructor has returned and the button is in the layout.
		handler.post(new Runnable(){

			public void run() {
				backBtn.startAnimation();
			}//end run
		
		});
		
		rlp = new RelativeLayout.LayoutParams((int)( 372 * DI.density ),RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.topMargin = (int)( 236 * DI.density );
		MAP_NAME = new TextView(appContext);
		MAP_NAME.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		MAP_NAME.setTextColor(Color.WHITE);
		MAP_NAME.setTypeface(TextPaints.TYPE_FACE_BOLD);
		rlayout.addView(MAP_NAME,rlp);
		
		LAYOUT.addView(rlayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}//end WorldMapUi
	
	public void onClick(View v) {
		
		switch( v.getId() ){
		case 10052:{
			// Back works in two steps: from an area map it returns to the world map, and only from
			// the world map does it close the popup.
			switch( MAP_VIEW.getState() ){
			case MapView.STATE_AREA:{
				MAP_VIEW.setToWorldMap();
				MAP_NAME.setText("");
			}break;
			
			case MapView.STATE_WORLDMAP:{
				if (!isClosed) {
					isClosed = true;
					GAME_MENU_UI.closeViewInCenter(LAYOUT);
				}//end if 
			}break;
			}//end switch
		}break;
		
		}//end switch
		
	}//end onClick
	
	/**
	 * Map image over a 10 by 8 grid of cells numbered row * 10 + col, in either world-map or area
	 * state. One tap highlights a cell, and in world-map state a second tap on the same cell opens
	 * that area's map.
	 */
	private class MapView extends ImageView implements IChView {

		public static final int STATE_WORLDMAP = 0;
		public static final int STATE_AREA = 1;

		/**
		 * Tile sizes are cut to whole pixels and then stored as floats. At density 1.5, 28 and 23
		 * dp give 42 and 34 pixels, and the margins give 3 and 5.
		 */
		private final float TILE_W = (int) (28 * DI.density);
		private final float TILE_H = (int) (23 * DI.density);
		private final int LEFT_MARGIN = (int) (2 * DI.density);
		private final int TOP_MARGIN = (int) (3.5 * DI.density);

		private int m_state = STATE_WORLDMAP;
		/**
		 * 0 hides the highlight and 1 shows it. In world-map state it reaches 2 only on a repeat
		 * tap, which resets it at once and opens the area.
		 */
		private int m_touchCount = 0;
		private int m_selectX;
		private int m_selectY;
		private final Bitmap SELECT_BMP = BitmapFactory.decodeResource(getResources(), R.drawable.worldmap_select);
		private final Bitmap HERO_BMP = BitmapFactory.decodeResource(getResources(), R.drawable.worldmap_hero);
		private final Bitmap QUEST_FLAG_BMP = BitmapFactory.decodeResource(getResources(), R.drawable.worldmap_flag);
		private Point m_heroPos = new Point();
		private Point m_questPos = new Point();

		public MapView(Context context) {
			super(context);
			setToWorldMap();
			setOnTouchListener(new OnTouchListener() {
				// Cell of the last tap inside the grid, or -1 after a tap outside it, so the world
				// map can tell a repeat tap from a new one.
				private int m_previousPos = -1;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (Consts.DEBUG) {
						Log.d("KD", "onTouch...");
					}//end if
					if(event.getAction()==MotionEvent.ACTION_UP){
						final int col = (int) (event.getX() / TILE_W);
						final int row = (int) (event.getY() / TILE_H);
						// Taps right of or below the grid only clear the selection. At density
						// 1.5, a lift at (100, 80) gives col 2, row 2, cell 22 and a highlight at
						// (87, 73).
						if (col < 10 && row < 8) {
							switch (m_state) {
							case STATE_WORLDMAP: {
								m_selectX = (int) (col * TILE_W) + LEFT_MARGIN;
								m_selectY = (int) (row * TILE_H) + TOP_MARGIN;
								final int currentPos = row * 10 + col;
								if (currentPos == m_previousPos) {
									m_touchCount++;
									if (m_touchCount == 2) {
										m_touchCount = 0;
										setToAreaMap(currentPos);
									}//end if
								} else {
									// A new cell becomes selected. When the native layer returns
									// -1 or less the cell is not a selectable area and the label
									// is emptied.
									m_touchCount = 1;
									String mapName = "";
									final int ret = NdkUiEventManager.selectArea(currentPos);
									if(ret>-1){
										try {
											final short[] shorts = NdkUiEventManager.getAreaName(currentPos);
											if (shorts != null) {
												// The name arrives as UTF-16 code units, which are
												// turned into bytes and decoded as UTF-16.
												mapName = new String(NdkTextLoader.shortArrayToByteArray(shorts), "UTF-16");
											} else if (Consts.DEBUG) {
												Log.d("KD", "NdkTextLoader...shorts is null");
											}//end else if
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}//end catch
									}//end if
									MAP_NAME.setText(mapName);
								}//end else
								if (Consts.DEBUG) {
									Log.d("KD", "row:" + row + ",col:" + col + ",count:" + m_touchCount);
								}//end if
								invalidate();
								m_previousPos = currentPos;
							}//case STATE_WORLDMAP:
							break;

							case STATE_AREA: {
								// In an area map every tap selects a sub-area and there is no
								// deeper map, so the count stays 1 and the highlight always shows.
								m_touchCount = 1;
								m_selectX = (int) (col * TILE_W) + LEFT_MARGIN;
								m_selectY = (int) (row * TILE_H) + TOP_MARGIN;
								final int currentPos = row * 10 + col;
								String mapName = "";
								final int ret = NdkUiEventManager.selectSubArea(currentPos);
								if (ret > -1) {
									try {
										final short[] shorts = NdkUiEventManager.getSubAreaName(currentPos);
										if (shorts != null) {
											mapName = new String(NdkTextLoader.shortArrayToByteArray(shorts), "UTF-16");
										} else if (Consts.DEBUG) {
											Log.d("KD", "NdkTextLoader...shorts is null");
										}//end else if

									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}//end catch
								}//end if
								MAP_NAME.setText(mapName);
								invalidate();
								m_previousPos = currentPos;

							}// case STATE_AREA:
							break;
							
							}// end switch;
						}// end if
						else {
							m_touchCount = 0;
							m_previousPos = -1;
						}//end else
					}//end if
					return true;
				}
			});
		}//end MapView

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (m_touchCount == 1) {
				canvas.drawBitmap(SELECT_BMP, m_selectX, m_selectY, null);
			}//end if
			canvas.drawBitmap(HERO_BMP,m_heroPos.x,m_heroPos.y,null);
			canvas.drawBitmap(QUEST_FLAG_BMP,m_questPos.x,m_questPos.y,null);
		}

		/**
		 * Asks the native layer again for the area's map number and loads the drawable named area
		 * plus that number. On -1 or less nothing changes, so the view stays in world-map state
		 * with the highlight hidden.
		 */
		private void setToAreaMap(int _index) {
			final int mapNum = NdkUiEventManager.selectArea(_index);
			if (mapNum > -1) {
				final String name = "area" + mapNum;
				final int id = getResources().getIdentifier(name, "drawable", "ch.kingdoms.market");
				super.setBackgroundResource(id);
				m_state = STATE_AREA;
				short index = NdkUiEventManager.getHeroPosInArea();
				m_heroPos.x = getXinView(index);
				m_heroPos.y = getYinView(index);
				index = NdkUiEventManager.getQuestFlagPosInArea();
				m_questPos.x = getXinView(index);
				m_questPos.y = getYinView(index);
			}// end if
		}
		
		/**
		 * Resets the tap count so no highlight is drawn, then loads the world-map background and
		 * marker cells. The constructor calls it, so a new view starts in this state.
		 */
		public void setToWorldMap(){
			m_touchCount = 0;
			super.setBackgroundResource(R.drawable.worldmap);
			m_state = STATE_WORLDMAP;
			short index = NdkUiEventManager.getHeroPosInWorldMap();
			m_heroPos.x = getXinView(index);
			m_heroPos.y = getYinView(index);
			index = NdkUiEventManager.getQuestFlagPosInWorldMap();
			m_questPos.x = getXinView(index);
			m_questPos.y = getYinView(index);
		}

		private int getXinView(int _index) {
			if( Consts.DEBUG ){
				Log.d("KD","getXinView:"+_index);
			}//end if
			// Column is index mod 10, so cell 23 with 42-pixel tiles gives 3 * 42 + 3 = 129.
			return (int) (_index % 10 * TILE_W) + LEFT_MARGIN;
		}

		private int getYinView(int _index) {
			if( Consts.DEBUG ){
				Log.d("KD","getYinView:"+_index);
			}//end if
			// Row is index / 10 in integer division, so cell 23 with 34-pixel tiles gives 2 * 34 +
			// 5 = 73.
			return (int) (_index / 10 * TILE_H) + TOP_MARGIN;
		}

		public int getState() {
			return m_state;
		}

		public void releaseRsources() {
			if (!SELECT_BMP.isRecycled()) {
				SELECT_BMP.recycle();
			}//end if
		}//end releaseRsources

	}// end MapView

	public View getView() {
		return LAYOUT;
	}

}// end WorldMapUi
