/*
 * Shows live vehicle readings as up to 117 draggable round gauges on one layout, with a parallel
 * table of rows where the user picks which gauges appear. Index i means the same reading in every
 * per-reading array: the gauges, the table rows, the enable flags and the saved X, Y and scale
 * values. The gauges and rows are built once, on the first window-focus callback, after the layout
 * has been measured. Readings arrive as messages on dataHandler, either from the shared
 * ObdMessageHand when Bluetooth is connected or from DemoData otherwise. The enable flags,
 * positions and scales are loaded from SharedPreferencesManage in onCreate and written back when
 * the user saves or restores a layout in edit mode.
 */
package iii.obdcar.realtime_info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import iii.obdcar.car_diago_plus.CircleBall;
import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.MenuActivity;
import iii.obdcar.car_diago_plus.ObdMessageHand;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_diago_plus.SharedPreferencesManage;

/**
 * Field initialisers run before onCreate, so both Handler fields are created on the main thread
 * and bound to its looper. Everything they do therefore runs on the UI thread, even when the
 * sender is a background thread.
 */
public class RealTimeCarInfo extends Activity
{
	/**
	 * Kept so the anonymous listeners and dialog callbacks can reach the Activity and its
	 * GlobalVariable application object without writing RealTimeCarInfo.this.
	 */
	final Context context = this;
	/**
	 * Size of every per-reading array. Valid indices are 0..116, but dataHandler messages use the
	 * 1-based range 1..117.
	 */
	public static final int realDataSum = 117;
	
	/**
	 * Filled by CircleballInit in the same index order as array_rde. Slots stay null until the
	 * first focus callback, and dataHandler skips null slots.
	 */
	public CircleBall array_cb[] = new CircleBall[realDataSum];
	/**
	 * This initial array is replaced in onCreate by the one SharedPreferencesManage returns.
	 * setBluetoothServiceSent keeps it in step with each gauge's own DataEnable flag.
	 */
	boolean DataEnable[] = new boolean[realDataSum];
	/**
	 * Saved left edge of each gauge in layout pixels, including any drag offset; CircleballInit
	 * passes it to each CircleBall.
	 */
	public int circleX[] = new int[realDataSum];
	/**
	 * Saved top edge of each gauge, paired index by index with circleX.
	 */
	public int circleY[] = new int[realDataSum];
	/**
	 * Per-gauge zoom factor; CircleballInit applies it to both axes of the gauge view, so 1 means
	 * unscaled.
	 */
	public float circleScale[] = new float[realDataSum];
	
	/**
	 * Table rows for the list and selection screens, one per gauge index. toggleHandler and
	 * updateTableLayoutGearEdit assume array_rde[i] and array_cb[i] describe the same reading.
	 */
	public RealTimeDataEdit array_rde[] = new RealTimeDataEdit[realDataSum];
	
	@SuppressLint({ "NewApi", "HandlerLeak" })
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Views are inflated here, but nothing is sized or built yet. Widths and heights are still
		// zero at this point, so gauge creation waits for onWindowFocusChanged.
		super.onCreate(savedInstanceState);
		
		// Hides the status bar, so the display metrics read later cover the full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.realtimecarinfo);
		
		((GlobalVariable)context.getApplicationContext()).startAnimationEnable = true;
		
		// The four loaded arrays replace the field arrays wholesale. On a first run,
		// onWindowFocusChanged overwrites their contents with defaults before anything uses them.
		DataEnable = SharedPreferencesManage.loadDataEnable();
		circleX = SharedPreferencesManage.loadCircleX();
		circleY = SharedPreferencesManage.loadCircleY();
		circleScale = SharedPreferencesManage.loadCircleScale();
		
		
		
	}
	
	//第一次的包
	boolean obdcreated = false;
	float scale;
	/**
	 * Does the one-time setup, guarded by obdcreated. hasFocus is not checked, so the first
	 * callback of either kind triggers the setup. By then the layouts have real sizes, which the
	 * grid and button scaling need.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		//執行一次---------------------------------------------------------------
		if(!obdcreated)
		{
			// Screen density in pixels per dp; it is stored in the field and not read again in
			// this class.
			scale = getResources().getDisplayMetrics().density;
			
			//取螢幕的長與寬
			DisplayMetrics dm = new DisplayMetrics();;
			    // Fills dm with the full display size in pixels, which only decides whether the
			    // portrait or landscape inch factor is used.
			    getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;         // 螢幕長（像素）
				int height = dm.heightPixels;       // 螢幕寬（像素）
				float screenInches = 0;
				// Taller than wide counts as portrait and uses screenInches_h; otherwise
				// screenInches_w. The result is used as a plain multiplier below and is handed to
				// every gauge.
				if(height > width)
				{
					screenInches = ((GlobalVariable)context.getApplicationContext()).screenInches_h;
				}
				else
				{	
					screenInches = ((GlobalVariable)context.getApplicationContext()).screenInches_w;
				}
				
				Point size = new Point();
			
				//調整成程式中的Size
				//左側設定選單-----------------
				Button layoutButton = (Button)findViewById(R.id.layoutButton);
				// Scaling happens only when the factor exceeds 1, so small screens keep the sizes
				// from the XML layout. For example, a 20 px label with factor 1.5 becomes 30 px.
				if(screenInches > 1)
				{
					// getTextSize returns pixels, so the new size must also be set in
					// COMPLEX_UNIT_PX; otherwise the product would be read as sp and scaled a
					// second time.
					layoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutButton.getTextSize()*screenInches);
					
					Button gearButton = (Button)findViewById(R.id.gearButton);
					gearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gearButton.getTextSize()*screenInches);
					
					Button gearListButton = (Button)findViewById(R.id.gearListButton);
					gearListButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gearListButton.getTextSize()*screenInches);
					
					Button returnButton = (Button)findViewById(R.id.returnButton);
					returnButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, returnButton.getTextSize()*screenInches);
					// getWidth and getHeight are valid only because layout has already run.
					// Changing the layout params takes effect on the next layout pass, so an 80
					// px-high button with factor 1.5 is laid out at 120 px.
					returnButton.getLayoutParams().height = (int)(returnButton.getHeight()*screenInches);
					returnButton.getLayoutParams().width = (int)(returnButton.getWidth()*screenInches);
					
					Button toggleEditButton = (Button)findViewById(R.id.toggleEditButton);
					toggleEditButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleEditButton.getTextSize()*screenInches);
					toggleEditButton.getLayoutParams().height = (int)(toggleEditButton.getHeight()*screenInches);
					toggleEditButton.getLayoutParams().width = (int)(toggleEditButton.getWidth()*screenInches);
				}
			
				size.set(width, height);
				
				
				
				
				//程式中的按鈕設定選項
					//上面的設定有那些需要顯示 紀錄(sharepreferences)
				
				  if(!SharedPreferencesManage.loadobdcreated())
				  {
					  // First-run defaults: the first six readings (indices 0..5) are shown and
					  // every other reading is hidden.
					  for(int i=0;i<6;i++)
						  DataEnable[i] = true;
					  for(int i=6;i<realDataSum;i++)
						  DataEnable[i] = false;
					  
					  
					  // The default layout is a grid of two columns and three rows. For example, a
					  // 1080 x 1500 layout gives cells of 540 x 500 at (0,0), (540,0), (0,500),
					  // (540,500), (0,1000) and (540,1000).
					  RelativeLayout RLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
					  int CircleW = RLayout.getWidth()/2;
					  int CircleH = RLayout.getHeight()/3;
					  circleX[0] = 0;
					  circleY[0] = 0;
					  circleX[1] = CircleW;
					  circleY[1] = 0;
					  circleX[2] = 0;
					  circleY[2] = CircleH;
					  circleX[3] = CircleW;
					  circleY[3] = CircleH;
					  circleX[4] = 0;
					  circleY[4] = CircleH*2;
					  circleX[5] = CircleW;
					  circleY[5] = CircleH*2;
					  // Every hidden gauge is parked at one spot: half a cell in from the left and
					  // one row down. With CircleW 540 that is (270, 500), which is where a gauge
					  // first appears when it is switched on.
					  int CenterX = CircleW-CircleW/2;
					  int CenterY = CircleH;
					  for(int i=6;i<realDataSum;i++)
					  {
						  circleX[i] = CenterX;
						  circleY[i] = CenterY;
					  }
					  
					  // Scale 1 leaves every gauge at its natural size.
					  for(int i=0;i<realDataSum;i++)
						  circleScale[i] = 1;
					  
					  // The enable flags, the positions and the created flag are written here.
					  // circleScale is written only by the save button and the restore dialog.
					  SharedPreferencesManage.saveDataEnable(DataEnable);
					  SharedPreferencesManage.saveCircleX(circleX);
					  SharedPreferencesManage.saveCircleY(circleY);
					  // Once this flag is stored, later launches skip the defaults and keep
					  // whatever onCreate loaded.
					  SharedPreferencesManage.saveobdcreated(true);
				  }
				  // Order matters: the table rows must exist before the gauges and listeners use
				  // them, because the edit handlers and dataHandler index both arrays together.
				  editTableLayoutGearEvent();
				  CircleballInit(screenInches);
				  editButtonEvent();
				  
				// Set only after the build, so a later focus change never adds a second set of
				// rows or gauges.
				obdcreated = true;
				
				// Starts in view mode: the edit bar is hidden and the normal toolbar is shown.
				LinearLayout editLayout = (LinearLayout)findViewById(R.id.editLayout);
				editLayout.setVisibility(View.INVISIBLE);
				
				RelativeLayout toolbar_inside = (RelativeLayout)findViewById(R.id.toolbar_inside);
				toolbar_inside.setVisibility(View.VISIBLE);
				

					// Builds the mask that is sent to ObdMessageHand. It is a copy of DataEnable
					// with some readings forced on: indices 0..3, 6, 12 (manifold absolute
					// pressure) and 108 (battery voltage) are always requested. Every reading gets
					// level 1.
					int DataEnableLevel[] = new int[realDataSum];
					boolean DataEnable_add_default[] = new boolean[realDataSum];
					for(int i=0;i<realDataSum;i++)
					{
						DataEnableLevel[i] = 1;
						DataEnable_add_default[i] = DataEnable[i];
					}
					DataEnable_add_default[0] = true;
					DataEnable_add_default[1] = true;
					DataEnable_add_default[2] = true;
					DataEnable_add_default[3] = true;
					DataEnable_add_default[6] = true;
					DataEnable_add_default[108] = true;
					DataEnable_add_default[12] = true;
					
						// When connected, the activity takes over the shared ObdMessageHand from
						// MenuActivity and points its handler, parent and class type here, so
						// replies reach dataHandler. It then sets the new mask before queuing
						// commands. Without a connection, DemoData puts zeros on the first six
						// gauges.
						if(MenuActivity.bluetoothConnected)
						{
							// This is the only place the field is assigned. Every later use of
							// obdMessageHand is guarded by MenuActivity.bluetoothConnected.
							obdMessageHand = MenuActivity.obdMessageHand;
							obdMessageHand.p_dataHandler = dataHandler;
							obdMessageHand.parent_RealTimeCarInfo = this;
							obdMessageHand.p_classtype = ObdMessageHand.CLASS_RealTimeCarInfo;
							
							obdMessageHand.setDataEnable(DataEnable_add_default, false, DataEnableLevel);
							obdMessageHand.updateCommandsToQueue();
						}
						else
						{
							DemoData();
						}
					}
		
	}
	
	/**
	 * Creates all 117 gauges in a fixed order that must match editTableLayoutGearEvent, the forced
	 * indices in the polling mask, and DemoData's slots 1..6. Each constructor receives a minimum
	 * and maximum, which ConnectOBDData reads back to generate random values. Existing array_cb
	 * entries are replaced, so the caller must first detach the old gauges from the layout.
	 */
	public void CircleballInit(float screenInches)
	{
		// Disabled gauges are still built, so toggling one on later only attaches an existing
		// view.
		RelativeLayout RLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
		//圖示: 
		//引擎轉速: 每分鐘引擎轉速rpm
		//水溫: 引擎適當溫度範圍約為攝氏80至90度
		//時速: 車子一小時跑多少公里
		//空氣流量:指示空氣的流量進入燃料噴射內燃機指數
		//進氣溫度:發動機控制模塊然後使用該數據來校正燃料噴射率，以確保燃料的最佳利用。
		//油門深度: 或稱油門，是一個可以調節液體壓力的構造，可調整進入引擎的空氣量，進而調整引擎的出力。
		int CircleW = RLayout.getWidth()/2;
		// Cell size is recomputed from the current layout each time. Each gauge gets the same
		// half-width and third-height box whether or not it uses a default grid position.
		int CircleH = RLayout.getHeight()/3;
		// Java evaluates arguments left to right, so DataEnable[i], circleX[i] and circleY[i] are
		// read before the trailing i++ in the same call. Each line therefore fills slot i and
		// moves i on to the next slot.
		int i=0;
		// Slot 0 is engine speed, the first of the six default gauges; slots 1..5 follow in grid
		// order: coolant temperature, vehicle speed, air flow, intake temperature and throttle.
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8600,"引擎轉速",0,0,"rpm",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,215,"水溫",0,0,"ﾟC",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,255,"時速",0,0,"km/h",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,655,"空氣流量",0,0,"g/s",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,215,"進氣溫度",0,0,"ﾟC",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"油門深度",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"引擎負載",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短期燃油補正，排1",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"長期燃油補正，排1",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短期燃油補正，排2",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"長期燃油補正，排2",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,765,"燃油壓力",0,0,"kPa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		// The maximum is a float (1.65), so the constructor's range parameters accept fractional
		// limits as well as whole numbers.
		array_cb[i] = new CircleBall(this,DataEnable[i],-1,1.65f,"進氣歧管絕對壓力",0,0,"Bar",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-64,64,"正時提前",0,0,"°",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1092,"運行時間",0,0,"分鐘",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,65535,"故障燈亮後行駛距離",0,0,"km",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,5178,"油軌壓力 真空度",0,0,"kPa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,655350,"油軌壓力 汽油直噴",0,0,"kPa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"廢氣再循環",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"廢氣再循環錯誤",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"蒸發淨化",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"燃料輸入",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,65535,"錯誤清除後\n行駛距離",0,0,"km",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-8192,8192,"蒸氣壓力",0,0,"Pa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,255,"大氣壓力",0,0,"kPa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,6514,"觸媒轉化器溫度\n排1，感知器1",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,6514,"觸媒轉化器溫度\n排2，感知器1",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,6514,"觸媒轉化器溫度\n排1，感知器2",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,6514,"觸媒轉化器溫度\n排2，感知器2",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,66,"控制模組電壓",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,25700,"絕對負載",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"相對節氣門",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,215,"周圍空氣溫度",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"絕對節氣門位置B",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"絕對節氣門位置C",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"油門踏板位置D",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"油門踏板位置E",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"油門踏板位置F",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,65535,"故障燈亮後運作時間",0,0,"分鐘",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,65535,"錯誤清除後\n運作時間",0,0,"分鐘",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"燃油乙醇含量",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,328,"油氣蒸發控制系統\n絕對蒸氣壓力",0,0,"kPa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,32768,"油氣蒸發控制系統\n蒸氣壓力",0,0,"Pa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,655350,"油軌絕對壓力",0,0,"kPa",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"相對油門踏板位置",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,100,"混合動力電池組\n剩餘壽命對負載",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-40,210,"引擎機油溫度",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-210,302,"燃油噴射正時",0,0,"°",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,3213,"引擎燃油消耗率",0,0,"L/h",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,65535,"引擎參考扭力",0,0,"Nm",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排1感1",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排1感1",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排 1感2",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排1感2",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排 1感3",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排1感3",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排 1感4",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排1感4",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排2感 1",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排2感1",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排2感2",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排2感2",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排2感3",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排2感3",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,1.275f,"含氧電壓排2感4",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"短燃油補正排2感4",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		// The ratio gauges pass an empty unit string because the value has no unit.
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排1感1",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排1感1",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排1感2",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排1感2",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排1感3",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排1感3",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排1感4",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排1感4",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排2感1",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排2感1",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排2感2",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排2感2",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排2感3",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排2感3",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,2,"空燃比排2感4",0,0,"",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],0,8,"含氧電壓排2感4",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流1感1",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流1感2",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流1感3",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流1感4",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流2感1",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流2感2",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流2感3",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-128,128,"含氧電流2感4",0,0,"mA",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧短期排1",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧短期排3",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧長期排1",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧長期排3",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧短期排2",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧短期排4",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧長期排2",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"第二含氧長期排4",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-125,125,"駕駛引擎扭力",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-125,125,"實際引擎扭力",0,0,"%",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排1感1",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);		
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排1感2",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排1感3",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排1感4",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排2感1",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排2感2",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排2感3",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		array_cb[i] = new CircleBall(this,DataEnable[i],-100,100,"排氣溫排2感4",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		// Battery voltage lands in slot 108, one of the indices forced into the polling mask.
		array_cb[i] = new CircleBall(this,DataEnable[i],0,30,"電池電壓",0,0,"V",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
  		
  		// Slots 109..116 hold the tyre readings. They are filled from values cached in the
  		// application object rather than from OBD replies.
  		GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
		// After the constructor call i has already advanced, so i-1 is the slot just created.
		array_cb[i] = new CircleBall(this,DataEnable[i],0,638,"右前輪胎壓",0,0,"psi",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		// A negative cached pressure is skipped, so that gauge keeps its constructor value of 0.
		if(globalVariable.tirePressureData[0]>=0)
			array_cb[i-1].setVal(globalVariable.tirePressureData[0]);
		
 		array_cb[i] = new CircleBall(this,DataEnable[i],0,638,"左前輪胎壓",0,0,"psi",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tirePressureData[1]>=0)
			array_cb[i-1].setVal(globalVariable.tirePressureData[1]);
 		array_cb[i] = new CircleBall(this,DataEnable[i],0,638,"右後輪胎壓",0,0,"psi",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tirePressureData[2]>=0)
			array_cb[i-1].setVal(globalVariable.tirePressureData[2]);
 		array_cb[i] = new CircleBall(this,DataEnable[i],0,638,"左後輪胎壓",0,0,"psi",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tirePressureData[3]>=0)
			array_cb[i-1].setVal(globalVariable.tirePressureData[3]);
		
 		// For tyre temperatures the cut-off is -40, the gauge minimum; anything below it leaves
 		// the gauge at its initial value.
 		array_cb[i] = new CircleBall(this,DataEnable[i],-40,85,"右前輪胎溫",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tireTempureData[0]>=-40)
			array_cb[i-1].setVal(globalVariable.tireTempureData[0]);
 		array_cb[i] = new CircleBall(this,DataEnable[i],-40,85,"左前輪胎溫",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tireTempureData[1]>=-40)
			array_cb[i-1].setVal(globalVariable.tireTempureData[1]);
 		array_cb[i] = new CircleBall(this,DataEnable[i],-40,85,"右後輪胎溫",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tireTempureData[2]>=-40)
			array_cb[i-1].setVal(globalVariable.tireTempureData[2]);
 		array_cb[i] = new CircleBall(this,DataEnable[i],-40,85,"左後輪胎溫",0,0,"°C",circleX[i],circleY[i],CircleW,CircleH,screenInches,i++,toggleHandler);
		if(globalVariable.tireTempureData[3]>=-40)
			array_cb[i-1].setVal(globalVariable.tireTempureData[3]);
 		
 		
 		
	     // Loops over all 117 slots. Scale is applied to the gauge's inner view on both axes from
	     // one saved value, and only enabled gauges are attached, so hidden gauges exist but take
	     // no space in the layout.
	     for(int j=0;j<array_cb.length;j++)
	     {
	      array_cb[j].view.setScaleX(1*circleScale[j]);
	      array_cb[j].view.setScaleY(1*circleScale[j]);
	      if(DataEnable[j])
	    	  RLayout.addView(array_cb[j]);
	     }

		
	}
	
	
	
	
	
	
	
	
	
	
	
	/*******************BLUETOOTH**********************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 ***************************************************
	 */
	
	@SuppressLint("HandlerLeak")
	public Handler dataHandler = new Handler()
	{
		// Receives one reading per message: what is the 1-based slot number and obj holds the
		// value. For example, what 3 with obj "60" sets slot 2 (vehicle speed) to 60.
		@Override
		public void handleMessage(Message msg)
		{
			// Messages outside 1..117, or those that arrive before both arrays are built, are
			// dropped. This covers replies that arrive before the first focus callback.
			if(msg.what>=1&&msg.what<=realDataSum&&array_cb[msg.what-1]!=null&&array_rde[msg.what-1]!=null)
			{
				// The value is parsed from obj's string form, so a boxed Integer, a Float or a
				// numeric String all work. A non-numeric obj throws NumberFormatException on the
				// UI thread.
				array_cb[msg.what-1].setVal(Float.parseFloat(msg.obj.toString()));
				array_rde[msg.what-1].setVal(Float.parseFloat(msg.obj.toString()));
				// Rows start hidden, so a row appears in the list only after its first value
				// arrives. This is why the list screens can show fewer than 117 rows.
				array_rde[msg.what-1].setVisibility(true);
			}
		}
	};
	
	/**
	 * The shared message handler taken over from MenuActivity; it stays null when the activity
	 * starts without a connection.
	 */
	ObdMessageHand obdMessageHand;

    /**
     * Handles a row's enable toggle. Unlike dataHandler, what here is the 0-based slot index. The
     * row's checked state and the gauge's attachment to the layout must stay in step, because
     * addView rejects a gauge that already has a parent.
     */
    @SuppressLint("HandlerLeak")
	public Handler toggleHandler = new Handler()
	{
	@Override
	public void handleMessage(Message msg)
	{              
	   // Indices outside 0..116 are ignored. The index comes from the per-row click listeners set
	   // up in editTableLayoutGearEvent.
	   if(msg.what>=0&&msg.what<realDataSum)                          
	   {
		   // The row is flipped first, and its new checked value then drives the gauge, so the two
		   // cannot diverge within this call.
		   array_rde[msg.what].toggleCheck();
		   array_cb[msg.what].toggleView(array_rde[msg.what].checked);
		   if(array_rde[msg.what].checked)
		   {
			   RelativeLayout RLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
			   RLayout.addView(array_cb[msg.what]);
		   }
		   else
		   {
			   RelativeLayout RLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
				RLayout.removeView(array_cb[msg.what]);
		   }
		   // Refreshes DataEnable from the gauges and re-sends the polling mask, so a newly shown
		   // reading starts being requested at once.
		   setBluetoothServiceSent(); 
	   }
	}
	};
	
	/**
	 * Starts a background thread that, every two seconds and with no end, posts a random value for
	 * each enabled gauge to dataHandler. It stops only if the thread is interrupted.
	 */
	public void ConnectOBDData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The loop has no exit condition; only InterruptedException from sleep ends
					// the thread.
					while (true)
					{

						// Reads array_cb from the worker thread, so every slot must already be
						// built when this starts, or array_cb[i] is null.
						for (int i =0;i<realDataSum; i++)
						{
							if (array_cb[i].DataEnable)
							{
								Message msg = Message.obtain();
								// The value is drawn uniformly from Minimum to Maximum and then
								// truncated to an int. For example, -40..215 with random 0.5 gives
								// 87.5, so 87. Negative results truncate toward zero, so -3.7
								// becomes -3.
								msg.obj = (int) (((array_cb[i].Maximum) - (array_cb[i].Minimum)) * Math.random() + array_cb[i].Minimum);
								// Converts the 0-based loop index to the 1-based what that
								// dataHandler expects.
								msg.what = i + 1;
								dataHandler.sendMessage(msg);
								
							}
						}
						// One full pass over the enabled gauges every two seconds; the messages
						// themselves are handled in order on the UI thread.
						Thread.sleep(2000);
					}

				}
				catch (InterruptedException e)
				{
					// An interrupt only prints the trace, and run then returns, ending the thread.
					e.printStackTrace();
				}
			}
		}.start();
	}

	
		
	/**
	 * Wires the view-mode and edit-mode buttons. nowMenu records the edit tab: 0 before edit is
	 * first pressed, then 1 for layout, 2 for the selection list and 3 for the compact list. The
	 * three tab buttons act only when nowMenu is above 0 and differs from their own tab. Nothing
	 * shown here sets nowMenu back to 0.
	 */
	public void editButtonEvent()
	{
		// The back arrow just closes the activity; unsaved drags and toggles are not written.
		ImageView backBtn = (ImageView)findViewById(R.id.Back);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Enters edit mode on the layout tab: it swaps the toolbars, highlights the layout button
		// and turns on editing for each enabled gauge.
		ImageView editBtn  = (ImageView)findViewById(R.id.editButton);
		editBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v)
			{
				LinearLayout editLayout = (LinearLayout)findViewById(R.id.editLayout);
				editLayout.setVisibility(View.VISIBLE);
				
				RelativeLayout toolbar_inside = (RelativeLayout)findViewById(R.id.toolbar_inside);
				toolbar_inside.setVisibility(View.INVISIBLE);
				// Setting nowMenu to 1 is what unlocks the tab handlers below, because each one
				// requires nowMenu above 0.
				nowMenu = 1;
				Button layoutButton = (Button)findViewById(R.id.layoutButton);
				// The selected tab gets a solid background and a contrasting text colour. The
				// other tabs get the fully transparent colour #00000000 with the red text, the
				// same scheme every tab handler repeats.
				layoutButton.setBackgroundColor(Color.parseColor("#9D1E21"));
				layoutButton.setTextColor(Color.parseColor("#EEF500"));
				
				Button gearButton = (Button)findViewById(R.id.gearButton);
				gearButton.setBackgroundColor(Color.parseColor("#00000000"));
				gearButton.setTextColor(Color.parseColor("#9D1E21"));
				
				Button gearListButton = (Button)findViewById(R.id.gearListButton);
				gearListButton.setBackgroundColor(Color.parseColor("#00000000"));
				gearListButton.setTextColor(Color.parseColor("#9D1E21"));

				// Only enabled gauges enter edit mode; disabled ones are not attached anyway.
				for(int i=0;i<realDataSum;i++)
				{
					if(array_cb[i].DataEnable)
					  array_cb[i].setEditOnOff(true);
				}
				RelativeLayout gearShowLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
				gearShowLayout.setVisibility(View.VISIBLE);
				ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
				gearEditLayout.setVisibility(View.GONE);
				// Brings the gauge layout in front of the table, which is also set to GONE, so
				// touches reach the gauges.
				gearShowLayout.bringToFront();
				
			}
		});
		
		// Leaves edit mode and persists the layout. The gauges hold the truth while editing, so
		// their flags, positions and scales are copied back into the arrays before saving.
		Button saveBtn = (Button)findViewById(R.id.toggleEditButton);
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v)
			{
				LinearLayout editLayout = (LinearLayout)findViewById(R.id.editLayout);
				editLayout.setVisibility(View.INVISIBLE);
				
				RelativeLayout toolbar_inside = (RelativeLayout)findViewById(R.id.toolbar_inside);
				toolbar_inside.setVisibility(View.VISIBLE);
				
				for(int i=0;i<realDataSum;i++)
				{
					if(array_cb[i].DataEnable)
					  array_cb[i].setEditOnOff(false);
				}
				// Must come before saveDataEnable, because it copies each gauge's DataEnable into
				// the array that is about to be saved.
				setBluetoothServiceSent();
				SharedPreferencesManage.saveDataEnable(DataEnable);
				
				// The visible position is the layout position plus any drag translation. For
				// example, left 270 with translationX 35.6 saves 305 after the int cast. Only the
				// X scale is read, because scale is always applied equally to both axes.
				for(int i = 0;i<realDataSum;i++)
				{
					circleX[i] = array_cb[i].view.getLeft()+(int)array_cb[i].view.getTranslationX();
					circleY[i] = array_cb[i].view.getTop()+(int)array_cb[i].view.getTranslationY();
					circleScale[i] = array_cb[i].view.getScaleX();
				}

				SharedPreferencesManage.saveCircleX(circleX);
				SharedPreferencesManage.saveCircleY(circleY);
				SharedPreferencesManage.saveCircleScale(circleScale);
				
				// Re-queues the current commands, or re-sends the demo zeros, after leaving edit
				// mode.
				if(MenuActivity.bluetoothConnected)
				{
				obdMessageHand.updateCommandsToQueue();
				}
				else
				{
					DemoData();
				}
				// Returns to the gauge layout and hides the table so the user sees the saved
				// arrangement.
				RelativeLayout gearShowLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
				gearShowLayout.setVisibility(View.VISIBLE);
				ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
				gearEditLayout.setVisibility(View.GONE);
				gearShowLayout.bringToFront();
			}
		});
		
		
		// Compact list tab. It syncs row checks from the gauges, switches rows to style 1 if
		// needed, and swaps the gauge layout for the table. Rows still appear only once
		// dataHandler has delivered a value for them.
		Button gearListButton = (Button)findViewById(R.id.gearListButton);
		gearListButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v)
			{
				// Ignored when this tab is already active, or before edit mode has been entered
				// (nowMenu 0).
				if(nowMenu!=3)
				{
				if(nowMenu>0)
				{
					nowMenu =3;
					Button tv = (Button)v;
					tv.setBackgroundColor(Color.parseColor("#9D1E21"));
					tv.setTextColor(Color.parseColor("#EEF500"));
					
					Button layoutButton = (Button)findViewById(R.id.layoutButton);
					layoutButton.setBackgroundColor(Color.parseColor("#00000000"));
					layoutButton.setTextColor(Color.parseColor("#9D1E21"));
					
					Button gearButton = (Button)findViewById(R.id.gearButton);
					gearButton.setBackgroundColor(Color.parseColor("#00000000"));
					gearButton.setTextColor(Color.parseColor("#9D1E21"));
					
					// Row checks are refreshed first, so the table reflects any toggles made on
					// the gauge layout.
					updateTableLayoutGearEdit();
					// nowGearStyle avoids reapplying the same style; values other than 0 and 1
					// never occur here.
					if(nowGearStyle==0)
						updateTableLayoutGearStyle(1);
					
					RelativeLayout gearShowLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
					gearShowLayout.setVisibility(View.GONE);
					ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
					gearEditLayout.bringToFront();
					gearEditLayout.setVisibility(View.VISIBLE);
					
					// Calls addAllCommandstoQueue on the shared handler instead of queuing only
					// the enabled set, so rows for disabled readings can receive values too.
					// Offline it falls back to the six demo zeros.
					if(MenuActivity.bluetoothConnected)
					{
						obdMessageHand.addAllCommandstoQueue();
					}
					else
					{
						DemoData();
					}
				}
				}
			}
		});
	
		
		// Selection tab. It works like the compact list, but switches rows to style 0, which shows
		// the enable toggle, description and value.
		Button gearButton = (Button)findViewById(R.id.gearButton);
		gearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v)
			{
				if(nowMenu!=2)
				{
				if(nowMenu>0)
				{
					nowMenu =2;
					Button tv = (Button)v;
					tv.setBackgroundColor(Color.parseColor("#9D1E21"));
					tv.setTextColor(Color.parseColor("#EEF500"));
					
					Button layoutButton = (Button)findViewById(R.id.layoutButton);
					layoutButton.setBackgroundColor(Color.parseColor("#00000000"));
					layoutButton.setTextColor(Color.parseColor("#9D1E21"));
					
					Button gearListButton = (Button)findViewById(R.id.gearListButton);
					gearListButton.setBackgroundColor(Color.parseColor("#00000000"));
					gearListButton.setTextColor(Color.parseColor("#9D1E21"));
					
					updateTableLayoutGearEdit();
					// Style 0 is applied only when leaving style 1. On a first visit nowGearStyle
					// is already 0, so the rows keep their inflated look.
					if(nowGearStyle==1)
						updateTableLayoutGearStyle(0);
					RelativeLayout gearShowLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
					gearShowLayout.setVisibility(View.GONE);
					ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
					gearEditLayout.bringToFront();
					gearEditLayout.setVisibility(View.VISIBLE);
					
					if(MenuActivity.bluetoothConnected)
					{
						obdMessageHand.addAllCommandstoQueue();
					}
					else
					{
						DemoData();
					}
				}
				}
			}
		});
	
		// Layout tab. It returns from either list to the draggable gauges, turns editing back on
		// for each enabled gauge, and re-sends the enabled set.
		Button layoutButton = (Button)findViewById(R.id.layoutButton);
		layoutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v)
			{
				if(nowMenu!=1)
				{
				if(nowMenu>0)
				{
					// Editing is turned back on here because the list tabs hid the gauge layout
					// but left each gauge's edit flag as it was.
					for(int i=0;i<realDataSum;i++)
					{
						if(array_cb[i].DataEnable)
						  array_cb[i].setEditOnOff(true);
					}
					nowMenu =1;
					Button tv = (Button)v;
					tv.setBackgroundColor(Color.parseColor("#9D1E21"));
					tv.setTextColor(Color.parseColor("#EEF500"));
					
					Button gearButton = (Button)findViewById(R.id.gearButton);
					gearButton.setBackgroundColor(Color.parseColor("#00000000"));
					gearButton.setTextColor(Color.parseColor("#9D1E21"));
					
					Button gearListButton = (Button)findViewById(R.id.gearListButton);
					gearListButton.setBackgroundColor(Color.parseColor("#00000000"));
					gearListButton.setTextColor(Color.parseColor("#9D1E21"));
					
					RelativeLayout gearShowLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
					gearShowLayout.bringToFront();
					gearShowLayout.setVisibility(View.VISIBLE);
					ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
					gearEditLayout.setVisibility(View.GONE);
					
					// Narrows polling back to the enabled set, plus the forced indices, after a
					// list tab may have queued every command.
					setBluetoothServiceSent();
					
					if(MenuActivity.bluetoothConnected)
					{
					obdMessageHand.updateCommandsToQueue();
					}
					else
					{
						DemoData();
					}
					
				}
				}
			}
		});
		
		// Opens a three-way restore dialog. The positive choice resets to the first-run defaults,
		// the neutral choice reloads the last saved layout, and the negative choice only closes
		// the dialog.
		Button returnButton = (Button)findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Built with the Activity context, so the dialog is tied to this window.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("Car-diago");
				dialog.setMessage("還原到？");
				// Resets to the defaults and saves them. It rebuilds every gauge, leaves edit
				// mode, and writes all four arrays, including scale.
				dialog.setPositiveButton("初始狀態", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						LinearLayout editLayout = (LinearLayout)findViewById(R.id.editLayout);
						editLayout.setVisibility(View.INVISIBLE);
						
						RelativeLayout toolbar_inside = (RelativeLayout)findViewById(R.id.toolbar_inside);
						toolbar_inside.setVisibility(View.VISIBLE);
						
						// Recomputes the inch factor exactly as onWindowFocusChanged does, because
						// CircleballInit needs it for the new gauges.
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;         // 螢幕長（像素）
						int height = dm.heightPixels;       // 螢幕寬（像素）
						float screenInches = 0;
						if(height > width)
						{
							screenInches = ((GlobalVariable)context.getApplicationContext()).screenInches_h;
						}
						else
						{	
							screenInches = ((GlobalVariable)context.getApplicationContext()).screenInches_w;
						}
						
						//重設//////////////////////////////////////////
						for(int i=0;i<6;i++)
							  DataEnable[i] = true;
						// These defaults repeat the first-run block in onWindowFocusChanged; both
						// must change together so a reset matches a fresh install.
						for(int i=6;i<realDataSum;i++)
						  DataEnable[i] = false;
						  // The same layout instance holds the gauges, so its current size defines
						  // the grid, as it did on first run.
						  RelativeLayout RLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
						  int CircleW = RLayout.getWidth()/2;
						  int CircleH = RLayout.getHeight()/3;
						  circleX[0] = 0;
						  circleY[0] = 0;
						  circleX[1] = CircleW;
						  circleY[1] = 0;
						  circleX[2] = 0;
						  circleY[2] = CircleH;
						  circleX[3] = CircleW;
						  circleY[3] = CircleH;
						  circleX[4] = 0;
						  circleY[4] = CircleH*2;
						  circleX[5] = CircleW;
						  circleY[5] = CircleH*2;
						  // With CircleW 540 this gives 540 - 270 = 270; for an odd width such as
						  // 541 it gives 541 - 270 = 271.
						  int CenterX = CircleW-CircleW/2;
						  int CenterY = CircleH;
						  for(int i=6;i<realDataSum;i++)
						  {
							  circleX[i] = CenterX;
							  circleY[i] = CenterY;
						  }
						  
						  // All scales return to 1, which undoes any pinch zoom the user applied.
						  for(int i=0;i<realDataSum;i++)
							  circleScale[i] = 1;
						//////////////////////////////////////////
						RLayout.removeAllViews();
						  
						  
						// Detaching every gauge first lets CircleballInit replace the array
						// entries without old views lingering. The table rows are not rebuilt, so
						// their checks catch up only when a list tab calls
						// updateTableLayoutGearEdit.
						CircleballInit(screenInches);
						  // Freshly built gauges are switched out of edit mode because the dialog
						  // also closes edit mode.
						  for(int i=0;i<realDataSum;i++)
							{
							  if(array_cb[i].DataEnable)
								  array_cb[i].setEditOnOff(false);
							}
						// Copies the new gauges' flags back into DataEnable and re-sends the
						// polling mask for the default set.
						setBluetoothServiceSent();
						
						RLayout.setVisibility(View.VISIBLE);
						ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
						gearEditLayout.setVisibility(View.GONE);
						RLayout.bringToFront();
						
						// Writes the reset state so a relaunch shows the defaults too.
						SharedPreferencesManage.saveDataEnable(DataEnable);
						SharedPreferencesManage.saveCircleX(circleX);
						SharedPreferencesManage.saveCircleY(circleY);
						SharedPreferencesManage.saveCircleScale(circleScale);
						
					}
				});
				// Throws away the current edits by reloading the arrays last written to
				// preferences, then rebuilds the gauges from them.
				dialog.setNeutralButton("上次修改", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						LinearLayout editLayout = (LinearLayout)findViewById(R.id.editLayout);
						editLayout.setVisibility(View.INVISIBLE);
						
						RelativeLayout toolbar_inside = (RelativeLayout)findViewById(R.id.toolbar_inside);
						toolbar_inside.setVisibility(View.VISIBLE);
						
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;         // 螢幕長（像素）
						int height = dm.heightPixels;       // 螢幕寬（像素）
						float screenInches = 0;
						if(height > width)
						{
							screenInches = ((GlobalVariable)context.getApplicationContext()).screenInches_h;
						}
						else
						{	
							screenInches = ((GlobalVariable)context.getApplicationContext()).screenInches_w;
						}
						
						///////////////////////////////////////////////////
						 RelativeLayout RLayout = (RelativeLayout)findViewById(R.id.gearShowLayout);
						 
						 
						 // Replaces the field arrays before the rebuild; CircleballInit reads
						 // these arrays, not the gauges being discarded.
						 DataEnable = SharedPreferencesManage.loadDataEnable();
							circleX = SharedPreferencesManage.loadCircleX();
							circleY = SharedPreferencesManage.loadCircleY();
							circleScale = SharedPreferencesManage.loadCircleScale();
							  
							RLayout.removeAllViews();
						//////////////////////////////////////////
						 CircleballInit(screenInches);
						 // As in the reset path, the rebuilt gauges leave edit mode together with
						 // the edit bar.
						 for(int i=0;i<realDataSum;i++)
								if(array_cb[i].DataEnable)
									array_cb[i].setEditOnOff(false);
						 // Re-syncs DataEnable from the rebuilt gauges and sends the matching
						 // polling mask.
						 setBluetoothServiceSent();			

						RLayout.setVisibility(View.VISIBLE);
						ScrollView gearEditLayout = (ScrollView)findViewById(R.id.gearEditLayout);
						gearEditLayout.setVisibility(View.GONE);
						RLayout.bringToFront();
						
						// Writes back what was just loaded; DataEnable may now come from the
						// gauges via setBluetoothServiceSent.
						SharedPreferencesManage.saveDataEnable(DataEnable);
						SharedPreferencesManage.saveCircleX(circleX);
						SharedPreferencesManage.saveCircleY(circleY);
						SharedPreferencesManage.saveCircleScale(circleScale);
						
					}
				});
				// The empty listener just lets the dialog close, leaving edit mode and all unsaved
				// changes as they were.
				dialog.setNegativeButton("繼續編輯", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				// The dialog is modal only visually; the three listeners above run on the UI
				// thread when tapped.
				dialog.show();
				
			}
		});
		

	}

	/**
	 * Builds the 117 table rows in the same slot order as CircleballInit and adds each one to the
	 * gearTBL table. Each row starts checked or unchecked from DataEnable and is then hidden, and
	 * every row's toggle is wired to toggleHandler with its slot index. Row titles can differ
	 * slightly from gauge labels, but the position in this sequence is what links a row to its
	 * gauge.
	 */
	public void editTableLayoutGearEvent()
	{
		TableLayout contact_table = (TableLayout)findViewById(R.id.gearTBL);
		
		// Post-incremented after each store, so it walks 0..116, and the last store leaves it at
		// 117.
		int i1 = 0;
		RealTimeDataEdit rd;
		// The constructor takes a title, a description and the initial checked state; the
		// description strings shown in style 0 often include the value range.
		rd = new RealTimeDataEdit(context,"引擎轉速","每分鐘引擎轉速RPM",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"水溫","引擎適當溫度範圍約為攝氏80至90度",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"時速","車子一小時跑多少公里",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"空氣流量","指示空氣的流量進入燃料噴射內燃機指數",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"進氣溫度","發動機控制模塊然後使用該數據來校正燃料噴射率，以確保燃料的最佳利用。",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"油門深度","或稱油門，是一個可以調節液體壓力的構造，可調整進入引擎的空氣量，進而調整引擎的出力。",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		// Where a description gives a range, it is display text only; the limits that matter for
		// drawing are the ones passed to the matching CircleBall.
		rd = new RealTimeDataEdit(context,"引擎負載","(0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排1","Short term fuel % trim—Bank 1  (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"長期燃油補正 排1","Long term fuel % trim—Bank 1  (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排2","Short term fuel % trim—Bank 2  (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"長期燃油補正 排1","Long term fuel % trim—Bank 2  (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"燃油壓力","燃油壓力   (0~765kPa)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"進氣歧管絕對壓力","",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"正時提前","",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"運行時間","",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"故障燈亮後行駛距離","",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"油軌壓力","油軌壓力（相對於歧管真空度）   (0~5177.265kPa)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"油軌壓力","油軌壓力（柴油或汽油直噴）   (0~655350kPa)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"廢氣再循環","廢氣再循環   (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"廢氣再循環錯誤"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"蒸發淨化"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"燃料輸入"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"錯誤清除後行駛距離"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"蒸氣壓力"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"大氣壓力"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"觸媒轉化器溫度排1，感知器1","觸媒轉化器溫度-Bank 1-Sensor 1  (-40~6513.5°C)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"觸媒轉化器溫度排2，感知器1","觸媒轉化器溫度-Bank 2-Sensor 1  (-40~6513.5°C)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"觸媒轉化器溫度排1，感知器2","觸媒轉化器溫度-Bank 1-Sensor 2  (-40~6513.5°C)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"觸媒轉化器溫度排2，感知器2","觸媒轉化器溫度-Bank 2-Sensor 2  (-40~6513.5°C)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"控制模組電壓"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"絕對負載"," ",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"相對節氣門","相對節氣門   (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"周圍空氣溫度","周圍空氣溫度   (-40~215°C)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"絕對節氣門位置 B","絕對節氣門位置 B  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"絕對節氣門位置 C","絕對節氣門位置 C  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"絕對節氣門位置 D","絕對節氣門位置 D  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"絕對節氣門位置 E","絕對節氣門位置 E  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"絕對節氣門位置 F","絕對節氣門位置 F  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"故障燈亮後運作時間","故障燈亮後運作時間   (0~65535分鐘)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"錯誤清除後運作時間","錯誤清除後運作時間   (0~65535分鐘)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"燃油乙醇含量","燃油乙醇含量  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"油氣蒸發控制系統絕對蒸氣壓力","油氣蒸發控制系統絕對蒸氣壓力   (0~327.625kPa)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"油氣蒸發控制系統蒸氣壓力","油氣蒸發控制系統蒸氣壓力   (-32767~32768Pa)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"油軌絕對壓力","油軌絕對壓力   (0~655350kPa)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"相對油門踏板位置","相對油門踏板位置  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"混合動力電池組剩餘壽命","混合動力電池組剩餘壽命  (0~100%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"引擎機油溫度","引擎機油溫度  (-40~210°C)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"燃油噴射正時","燃油噴射正時  (-210~301.992°)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"引擎燃油消耗率","引擎燃油消耗率  (0~3212.75L/h)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"引擎參考扭力","引擎參考扭力  (0~65535Nm)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感1","排 1，感知器 1  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排1感1","排 1，感知器 1 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感2","排 1，感知器 2  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排1感2","排 1，感知器 2 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感3","排 1，感知器 3  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排1感3","排 1，感知器 3 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器輸出電壓 排1感4","排 1，感知器 4  (0~1.275V),",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排1感4","排 1，感知器 4 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器輸出電壓 排2感1","排 2，感知器 1  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排2感1","排 2，感知器 1 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器輸出電壓 排2感2","排 2，感知器 2  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排2感2","排 2，感知器 2 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器輸出電壓 排2感3","排 2，感知器 3  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排2感3","排 2，感知器 3 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器輸出電壓 排2感4","排 2，感知器 4  (0~1.275V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"短期燃油補正 排2感4","排 2，感知器 4 (-100~99.2%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排1感1","排 1，感知器 1  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感1","排 1，感知器 1 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排1感2","排 1，感知器 2  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感2","排 1，感知器 2 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排1感3","排 1，感知器 3  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感3","排 1，感知器 3 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排1感4","排 1，感知器 4  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排1感4","排 1，感知器 4 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排2感1","寬帶:空燃比(當量比) 排 2，感知器 1  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排2感1","排 2，感知器 1 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排2感2","寬帶:空燃比(當量比) 排 2，感知器 2  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排2感2","排 2，感知器 2 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排2感3","寬帶:空燃比(當量比) 排 2，感知器 3  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排2感3","排 2，感知器 3 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;

		rd = new RealTimeDataEdit(context,"寬帶:空燃比 排2感4","寬帶:空燃比(當量比) 排 2，感知器 4  (0~2)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電壓 排2感4","排 2，感知器 4 (0~8V)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排1感1","排 1，感知器 1 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排1感2","排 1，感知器 2 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排1感3","排 1，感知器 3 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排1感4","排 1，感知器 4 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排2感1","排 2，感知器 1 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排2感2","排 2，感知器 2 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排2感3","排 2，感知器 3 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"含氧感知器電流 排2感4","排 2，感知器 4 (-128~128mA)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧短期燃油補正 排1","第二含氧感知器短期燃油補正 排1(-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧短期燃油補正 排3","第二含氧感知器短期燃油補正 排3 (-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧長期燃油補正 排1","第二含氧感知器長期燃油補正 排1(-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧長期燃油補正 排3","第二含氧感知器長期燃油補正 排3 (-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧短期燃油補正 排2","第二含氧感知器短期燃油補正 排2 (-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧短期燃油補正 排4","第二含氧感知器短期燃油補正 排4 (-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧長期燃油補正 排2","第二含氧感知器長期燃油補正 排2 (-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"第二含氧長期燃油補正 排4","第二含氧感知器長期燃油補正 排4 (-100~99.22%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"要求引擎扭力百分比","駕駛要求的引擎扭力百分比  (-125~125%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"實際引擎扭力百分比","實際引擎扭力百分比  (-125~125%)",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排1 感1","排氣溫度 排1，感知器1",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;

		
		rd = new RealTimeDataEdit(context,"排氣溫度 排1 感2","排氣溫度 排1，感知器2",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排1 感3","排氣溫度 排1，感知器3",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排1 感4","排氣溫度 排1，感知器4",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排2 感1","排氣溫度 排2，感知器1",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排2 感2","排氣溫度 排2，感知器2",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排2 感3","排氣溫度 排2，感知器3",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"排氣溫度 排2 感4","排氣溫度 排2，感知器4",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		// Slot 108, matching the battery voltage gauge that the polling mask always forces on.
		rd = new RealTimeDataEdit(context,"電池電壓","電池電壓",DataEnable[i1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		  
  		// The tyre rows use the same cached values and the same cut-offs as the matching gauges:
  		// pressure at 0 or above and temperature at -40 or above.
  		GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
		rd = new RealTimeDataEdit(context,"右前輪胎壓","右前輪胎壓",DataEnable[i1]);
		if(globalVariable.tirePressureData[0]>=0)
			rd.setVal(globalVariable.tirePressureData[0]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"左前輪胎壓","左前輪胎壓",DataEnable[i1]);
		if(globalVariable.tirePressureData[1]>=0)
			rd.setVal(globalVariable.tirePressureData[1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"右後輪胎壓","右後輪胎壓",DataEnable[i1]);
		if(globalVariable.tirePressureData[2]>=0)
			rd.setVal(globalVariable.tirePressureData[2]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"左後輪胎壓","左後輪胎壓",DataEnable[i1]);
		if(globalVariable.tirePressureData[3]>=0)
			rd.setVal(globalVariable.tirePressureData[3]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"右前輪胎溫","右前輪胎溫",DataEnable[i1]);
		if(globalVariable.tireTempureData[0]>=-40)
			rd.setVal(globalVariable.tireTempureData[0]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"左前輪胎溫","左前輪胎溫",DataEnable[i1]);
		if(globalVariable.tireTempureData[1]>=-40)
			rd.setVal(globalVariable.tireTempureData[1]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"右後輪胎溫","右後輪胎溫",DataEnable[i1]);
		if(globalVariable.tireTempureData[2]>=-40)
			rd.setVal(globalVariable.tireTempureData[2]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
		rd = new RealTimeDataEdit(context,"左後輪胎溫","左後輪胎溫",DataEnable[i1]);
		if(globalVariable.tireTempureData[3]>=-40)
			rd.setVal(globalVariable.tireTempureData[3]);
		contact_table.addView(rd);
		array_rde[i1++] = rd;
		
	     // Runs after all rows exist and attaches one listener per row; replacing an existing
	     // click listener on the toggle is intended here.
	     for(int i=0;i<realDataSum;i++)
	     {
	      ToggleButton GearEnable = array_rde[i].GetGearEnable();
	      // Copied into a final local so the anonymous listener captures this iteration's slot,
	      // not the loop variable.
	      final int index = i;
	      GearEnable.setOnClickListener(new View.OnClickListener()
	      {
	       @Override
	       public void onClick(View v)
	       {
		       Message msg = Message.obtain();
		       // Sends the 0-based slot, which is what toggleHandler expects; dataHandler, by
		       // contrast, uses 1-based numbers.
		       msg.what = index;
		       toggleHandler.sendMessage(msg);
	       }
	      });
	      // Every row starts hidden; dataHandler reveals a row on its first value.
	      array_rde[i].setVisibility(false);
	     } 
	}
	/**
	 * 0 until the edit button is first pressed; afterwards 1, 2 or 3 for the layout, selection and
	 * compact list tabs.
	 */
	int nowMenu = 0;
	/**
	 * Tracks which row style was last applied so tab switches restyle only on change; the rows
	 * start in their inflated style, counted as 0.
	 */
	int nowGearStyle = 0;
	/**
	 * Style 1 shows just the second name field. Style 0 shows the enable toggle, description,
	 * first name and value. The radio group is hidden in both, and any other value only records
	 * nowGearStyle.
	 */
	private void updateTableLayoutGearStyle(int style)
	{
		nowGearStyle = style;
		// Without braces each if binds only to the for loop that follows it, so exactly one loop
		// runs for style 0 or 1.
		if(style==1)
		for(int i=0;i<realDataSum;i++)
		{
			array_rde[i].findViewById(R.id.realtime_DataEnable).setVisibility(View.GONE);
			array_rde[i].findViewById(R.id.realtime_RadioGroup).setVisibility(View.GONE);
			array_rde[i].findViewById(R.id.realtime_DataDescription).setVisibility(View.GONE);
			
			array_rde[i].findViewById(R.id.realtime_RowName1).setVisibility(View.GONE);
			array_rde[i].findViewById(R.id.realtime_RowName2).setVisibility(View.VISIBLE);
			
			array_rde[i].findViewById(R.id.realtime_RealData).setVisibility(View.GONE);
		}
		else if(style ==0)
		for(int i=0;i<realDataSum;i++)
		{
			array_rde[i].findViewById(R.id.realtime_DataEnable).setVisibility(View.VISIBLE);
			array_rde[i].findViewById(R.id.realtime_RadioGroup).setVisibility(View.GONE);
			array_rde[i].findViewById(R.id.realtime_DataDescription).setVisibility(View.VISIBLE);
			
			array_rde[i].findViewById(R.id.realtime_RowName1).setVisibility(View.VISIBLE);
			array_rde[i].findViewById(R.id.realtime_RowName2).setVisibility(View.GONE);
			
			array_rde[i].findViewById(R.id.realtime_RealData).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pushes each gauge's enable flag into its row's check; the row toggle listener is not
	 * involved, so no toggle messages result.
	 */
	private void updateTableLayoutGearEdit()
	{
		for(int i=0;i<realDataSum;i++)
		{
			// Reads the flag from the gauge rather than from DataEnable, because toggles update
			// the gauges first.
			array_rde[i].setCheck(array_cb[i].DataEnable);
		}
	}
	
	/**
	 * The single path that turns the current gauge selection into OBD polling. It copies each
	 * gauge's flag into DataEnable, builds the forced-on mask, and sends it, or puts up demo zeros
	 * when offline.
	 */
	private void setBluetoothServiceSent()
	{
		for(int i=0;i<realDataSum;i++)
		{
			// Afterwards DataEnable matches the gauges, so callers that save DataEnable must call
			// this first.
			DataEnable[i] = array_cb[i].DataEnable;
		}
		
		int DataEnableLevel[] = new int[realDataSum];
		boolean DataEnable_add_default[] = new boolean[realDataSum];
		for(int i=0;i<realDataSum;i++)
		{
			DataEnableLevel[i] = 1;
			DataEnable_add_default[i] = DataEnable[i];
		}
		// The same forced indices as in onWindowFocusChanged, 0..3, 6, 12 and 108, which keep
		// those readings polled even while their gauges are hidden.
		DataEnable_add_default[0] = true;
		DataEnable_add_default[1] = true;
		DataEnable_add_default[2] = true;
		DataEnable_add_default[3] = true;
		DataEnable_add_default[6] = true;
		DataEnable_add_default[108] = true;
		DataEnable_add_default[12] = true;
		// Checks the static flag again on each call, so connection state is read fresh rather than
		// cached at startup.
		if(MenuActivity.bluetoothConnected)
		{
		obdMessageHand.setDataEnable(DataEnable_add_default, false, DataEnableLevel);
		obdMessageHand.updateCommandsToQueue();
		}
		else
		{
			DemoData();
		}
	}
	
		/**
		 * The lifecycle overrides only delegate to super; nothing here clears the handler and
		 * parent references given to obdMessageHand.
		 */
		@Override
		protected void onStop()
		{
			super.onStop();
		}
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
		}
		@Override
		protected void onRestart() 
		{
			super.onRestart();
		}

		
		
		
		public void DemoData()
		{
			// A fresh Message is obtained for each post, because a sent Message belongs to the
			// queue and must not be reused. The Integer 0 is later parsed from "0" to 0.0f.
			Message db_msg = Message.obtain();
			 db_msg.obj = 0;
			 db_msg.what = 1;
			 dataHandler.sendMessage(db_msg);
			 
			 db_msg = Message.obtain();
			 db_msg.obj = 0;
			 db_msg.what = 2;
			 dataHandler.sendMessage(db_msg);
			 
			 db_msg = Message.obtain();
			 db_msg.obj = 0;
			 db_msg.what = 3;
			 dataHandler.sendMessage(db_msg);
			 
			 db_msg = Message.obtain();
			 db_msg.obj = 0;
			 db_msg.what = 4;
			 dataHandler.sendMessage(db_msg);
			 
			 db_msg = Message.obtain();
			 db_msg.obj = 0;
			 db_msg.what = 5;
			 dataHandler.sendMessage(db_msg);
			 
			 db_msg = Message.obtain();
			 db_msg.obj = 0;
			 db_msg.what = 6;
			 dataHandler.sendMessage(db_msg);
		}
	
	
	
}
