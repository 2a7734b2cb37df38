/*
 * Shows a road statistics screen backed by a WebView map. onCreate writes three GPS point strings
 * to storage under the keys "1" to "3". On first window focus, onWindowFocusChanged saves a JSON
 * road list under "RoadMaps", reads it back into RoadDataView rows and wires three touch controls.
 * A SelectTextView message carrying one road's fields makes roadMapHandler split them into
 * per-direction and per-time-slot arrays and call updateRightContent. That method fills in the
 * averages and, when the direction changes, rebuilds MapPathArray from the direction's stored GPS
 * string for DrawRoadGpsFunc.
 */
package iii.obdcar.roadmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;
import iii.obdcar.threads.CarLogBackupThread;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadMapMenu extends Activity
{
	/**
	 * Message code for roadMapHandler; its msg.obj must be a String[] of nine road fields in the
	 * order the handler reads them.
	 */
	public final static int SelectTextView = 0;
	/**
	 * Message code for roadMapHandler that redraws whatever MapPathArray currently holds; it is
	 * sent once the map page finishes loading.
	 */
	public final static int DrawRoadGps = 1;
	
	Context context;
	
	/**
	 * Guards onWindowFocusChanged so the layout setup and listener wiring run only on the first
	 * focus change, not every time focus returns.
	 */
	boolean RoadMapMenuCreated = false;
	int height;// 螢幕高度
	int width;// 螢幕寬度
	
	/**
	 * Map view whose page functions are called through javascript: URLs; it is set in
	 * onWindowFocusChanged, so DrawRoadGpsFunc must not run before then.
	 */
	WebView webview;
	/**
	 * One row per road parsed from the stored list, kept so the handler can reset the text colour
	 * of every row except the selected one.
	 */
	ArrayList<RoadDataView> RoadDataArrayList = new ArrayList<RoadDataView>();
	/**
	 * Which right-hand panel is showing: 0 for the options panel, 1 for the averages panel,
	 * toggled by the change control.
	 */
	int roadmap_menu_right_content_change_index = 0;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Requests a fullscreen window before setContentView inflates the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.roadmap_menu);
		// The road files below go into CarDataPlus/RoadMaps, which MenuActivity.Init also creates.
		new File(Environment.getExternalStorageDirectory()+"/CarDataPlus/RoadMaps").mkdirs();
	
        // Stores a GPS point string under key "1"; the same key appears in the sample RID list,
        // and updateRightContent loads it back with the same -2 argument.
        CarLogBackupThread.saveSdCard("1",
        "0250512600012157069000025051440001215709300002505151000121571040000250517000012157140000025053430001215746400002505356000121574950000250536800012157517000025054370001215764700002505469000121577060000250563400012158015000025058900001215848400002505969000121586290000250601000012158708000025060870001215884300002506123000121589000000250614100012158933000025061490001215896000002506152000121589930000250615100012159013000025061450001215904600002506137000121590680000250611700012159098000025060980001215911700002506051000121591510000250603000012159171000025060190001215918300002506004000121592070000250594000012159337000025059170001215939000002505911000121594130000250590900012159432000025059080001215950100002505905000121595530000250589900012159590000025058920001215961800002505858000121597140000250584500012159758000025058360001215981300002505833000121598450000250583200012159930000025058440001216020000002505860000121603710000250587300012160474000025058930001216059900002505907000121606720000250591600012160706000025059720001216088500002505988000121609410000250600500012160976000025060510001216104600002506090000121610970000250613200012161140000025061990001216119900002506231000121612280000250623800012161236000",false,-2);
        // Key "2" is the second entry of the first sample road's RID list "1,2", so this string is
        // drawn when that road's second direction is chosen.
        CarLogBackupThread.saveSdCard("2",
        "02505715000121622510000250574300012162247000025057870001216223800002505832000121622120000250588500012162172000025059820001216210300002506026000121620670000250610200012161989000025061600001216192100002506215000121618440000250625100012161781000025062750001216172800002506304000121616440000250634500012161508000025063520001216147400002506356000121614420000250635400012161400000025063430001216135700002506327000121613220000250629800012161286000025062490001216123700002506113000121611170000250609700012161100000025060600001216105300002506021000121609970000250600300012160967000025059930001216094400002505982000121609080000250597200012160879000025059100001216067000002505897000121606050000250589200012160554000025058830001216050400002505852000121602390000250584700012160180000025058350001215989200002505835000121598540000250583900012159817000025058430001215978400002505857000121597260000250588900012159635000025058990001215960200002505907000121595630000250591100012159515000025059110001215944600002505913000121594180000250592100012159387000025059590001215930700002505992000121592410000250601100012159203000025060280001215917800002506052000121591550000250609100012159129000025061170001215910500002506126000121590950000250614400012159062000025061500001215904600002506155000121590190000250615600012158982000025061520001215895200002506146000121589310000250612600012158896000025060930001215883900002506062000121587850000250597700012158626000025058960001215847300002505513000121577530000250546100012157659000025054220001215759000002505384000121575170000250535200012157462000025053100001215738300002505175000121571310000250513000012157060000025051140001215704400002505089000121570220000250505900012157005000",false,-2);
        // Key "3" is loaded for the first direction of the second sample road, whose RID list is
        // "3,4,5"; keys 4 and 5 are not written here.
        CarLogBackupThread.saveSdCard("3",
    	"02509970000121536780000251001600012153709000025100810001215375800002510104000121537750000251011300012153776000025101920001215376400002510216000121537560000251026900012153725000025103180001215370700002510382000121536860000251042300012153675000025104620001215367100002510491000121536670000251052800012153646000025106120001215359500002510636000121535740000251067900012153524000025106850001215352300002510693000121535140000251072800012153468000025107370001215345900002510747000121534530000251076400012153448000025107770001215344900002510789000121534520000251079800012153459000025108070001215346900002510847000121535570000251085400012153573000025108590001215359200002510858000121536170000251085500012153626000025108480001215363900002510840000121536490000251082500012153661000025107750001215369600002510762000121537030000251075300012153704000025107390001215370300002510653000121536910000251063900012153693000025106280001215369800002510604000121537190000251058300012153737000025105320001215376400002510495000121537790000251047000012153791000025104310001215381500002510383000121538390000251036500012153849000025103340001215387300002510298000121539010000251023700012153930000025102070001215394700002510199000121539560000251019500012153961000025101910001215397200002510191000121539820000251019200012153991000025101940001215399700002510198000121540100000251020300012154020000025102070001215402600002510212000121540300000251026700012154128000025102760001215414000002510287000121541480000251032700012154167000025103360001215417300002510361000121542000000251039400012154248000025104380001215429700002510485000121543510000251051400012154392000025105400001215443000002510561000121544550000251057500012154471000025105860001215448000002510630000121545080000251065600012154519000025107080001215453600002510746000121545520000251076400012154561000025107750001215456800002510812000121546010000251083700012154623000025108720001215464800002510888000121546610000251095300012154723000025109690001215474400002510992000121547800000251102800012154830000025110890001215490600002511106000121549230000251111600012154932000025111540001215495200002511235000121549820000251131500012155006000025113680001215502400002511429000121550490000251147300012155070000025115190001215509000002511535000121550950000251155800012155097000025115950001215509400002511629000121550930000251164100012155096000025116680001215511400002511747000121551770000251177200012155199000025117900001215520900002511804000121552170000251182400012155231000025118760001215527000002511897000121552830000251192200012155294000025119470001215530000002512029000121553030000251205600012155301000025120720001215529500002512126000121552680000251220500012155223000025122320001215520300002512259000121551810000251228900012155154000025123370001215511600002512419000121550600000251246500012155031000025125630001215498000002512629000121549370000251264800012154927000025127080001215490100002512742000121548820000251286100012154811000025128930001215479300002512919000121547810000251294600012154771000025129950001215474700002513037000121547260000251310800012154696000025131160001215469200002513215000121546520000251328100012154628000025133910001215458800002513414000121545850000251346300012154588000025135130001215459900002513596000121546200000251369800012154641000025137470001215464900002513775000121546540000251382000012154655000025138970001215464500002513946000121546330000251396600012154637000025139780001215464600002513984000121546590000251398900012154683000025139960001215474200002514004000121547660000251401000012154776000025140360001215480300002514046000121548180000251406900012154940000025140750001215496300002514082000121549740000251409100012154984000025141030001215499400002514110000121549980000251411700012154996000025141300001215499200002514171000121549730000251424000012154945000025143610001215489800002514389000121548890000251440100012154889000025144130001215489300002514436000121549110000251447000012154951000025144800001215496500002514492000121549750000251450700012154980000025145270001215498000002514548000121549760000251458400012154962000025146630001215492500002514690000121549140000251470700012154911000025147310001215491100002514761000121549130000251479000012154918000025148240001215493000002514868000121549380000251490800012154942000025149490001215494600002514966000121549520000251498100012154962000025149870001215497300002514996000121549840000251500100012154988000025150140001215499700002515027000121549990000251508800012154999000025151110001215500400002515124000121550090000251513100012154977000025151460001215493600002515156000121549270000251519800012154904000025152180001215489100002515230000121548730000251523600012154859000025152440001215483100002515248000121547910000251524600012154767000025152340001215471100002515226000121546750000251522200012154608000025152220001215459800002515215000121545670000251521400012154549000025152180001215453200002515227000121545070000251523000012154492000025152320001215445500002515237000121544100000251524700012154373000025152550001215436700002515263000121543630000251527000012154364000025152810001215437200002515283000121543800000251528000012154416000025152840001215447300002515306000121545570000251535500012154663000025153670001215468500002515394000121547100000251540000012154723000025154030001215473700002515407000121547660000251541100012154777000025154150001215478300002515422000121547870000251543100012154789000025154360001215478900002515446000121547840000251547700012154761000025154930001215474900002515499000121547390000251550100012154725000025154860001215466100002515489000121546490000251552100012154616000025155400001215459500002515547000121545900000251555700012154591000025155690001215459400002515587000121546000000251562500012154619000025156630001215464200002515708000121546650000251573800012154677000025157480001215468000002515774000121546820000251579600012154683000025158170001215468100002515891000121546650000251590900012154658000025159250001215464100002515938000121546300000251599800012154596000025160360001215457100002516046000121545620000251605000012154556000025160540001215454600002516062000121545190000251606900012154476000025160710001215445300002516072000121544420000251607800012154434000025160820001215443100002516091000121544290000251615900012154429000025161680001215442800002516182000121544190000251620000012154407000025162100001215440300002516223000121544040000251623100012154409000025162440001215442200002516256000121544380000251627300012154457000025162930001215447300002516301000121544770000251632100012154480000025163340001215447800002516344000121544740000251635300012154467000025163590001215445700002516367000121544400000251637200012154434000025163800001215443000002516407000121544270000251642300012154423000025165530001215434000002516567000121543270000251658000012154311000025165890001215429300002516610000121542120000251663000012154158000025166540001215411000002516669000121540850000251670200012154049000025167210001215403200002516751000121540080000251681800012154017000025168300001215401900002516853000121540280000251688300012154046000025169070001215407000002516917000121540760000251692500012154078000025169480001215407700002517016000121540650000251712600012154058000025171980001215404900002517240000121540410000251725900012154040000025172700001215404100002517331000121540640000251735400012154066000025174090001215406000002517427000121540600000251744100012154062000025174530001215406600002517481000121540880000251750900012154113000025175630001215416300002517578000121541850000251758200012154193000025175830001215419500002517585000121542040000251758600012154225000025175840001215423700002517569000121542700000251756700012154275000025175610001215429300002517561000121543060000251755900012154352000025175610001215437600002517569000121543930000251757600012154406000025175840001215441700002517597000121544290000251761200012154437000025176310001215444000002517644000121544390000251766700012154434000025176790001215442800002517691000121544230000251769900012154422000",false,-2);
	}
	
	/**
	 * Setup is done here rather than in onCreate so that it runs after the window has focus and
	 * the display metrics can be read.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (!RoadMapMenuCreated)
		{
			// 螢幕尺寸
			RoadMapMenuCreated = true;
			// Reads the pixel size of the default display to decide the orientation.
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        height = dm.heightPixels;
	        width = dm.widthPixels;
	        GlobalVariable globalVariable = (GlobalVariable) context.getApplicationContext();
	        // A taller-than-wide screen counts as portrait and takes the height-based size from
	        // GlobalVariable; otherwise the width-based one is used. The value goes to every
	        // RoadDataView.
	        if(height > width)
	        {
	        	screenInches = globalVariable.screenInches_h;
	        }
	        else
	        {
	        	screenInches = globalVariable.screenInches_w;
	        }
	        
	        //webview
	        webview = (WebView) findViewById(R.id.roadmap_webView);
			// The map page is driven only through javascript: URLs in DrawRoadGpsFunc, so
			// JavaScript must be enabled or those calls do nothing.
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.loadUrl("file:///android_asset/roadmap.html");	
			webview.setWebChromeClient(new WebChromeClient());
			// Drawing is deferred to onPageFinished through the handler, because javascript: calls
			// made before the page's functions exist would be lost.
			webview.setWebViewClient(new WebViewClient() {
			    public void onPageFinished(WebView wv, String url) 
			    {
			        super.onPageFinished(wv, url);
			        // At first load MapPathArray may still be empty, in which case DrawRoadGpsFunc
			        // only clears the path.
			        roadMapHandler.sendEmptyMessage(DrawRoadGps);
			    }
			});	
			
			// Builds sample road data with the keys that the loading loop below reads. Each comma
			// list in RDir, RDis and RID has one entry per direction, and the four average lists
			// hold four time slots for each direction.
			JSONArray tempArray = new JSONArray();
			try
			{
				JSONObject tempObject = new JSONObject();
				tempObject.put("RN", "環東大道");
				// Direction codes 0 to 3 map to the four direction labels set in the touch
				// listener and the handler.
				tempObject.put("RDir", "0,2");
				tempObject.put("RDis", "12,3");
				tempObject.put("RC", "台北市");
				tempObject.put("RID", "1,2");
				// Eight values for two directions times four slots; "-1" is shown as no data by
				// updateRightContent.
				tempObject.put("RASP", "133.5,123.5,-1,-1,-1,16.2,55,123");
				// Completion times are whole seconds, because updateRightContent parses them with
				// Integer.parseInt and a decimal here would throw.
				tempObject.put("RAFT", "80,150,-1,30,3,-1,2,7");
				tempObject.put("RAIT", "20,70,10,1,-1,-1,-1,-1");
				tempObject.put("RATF", "121.53,183.1,-1,-1,-1,-1,-1,-1");
				tempArray.put(tempObject);
				tempObject = new JSONObject();
				tempObject.put("RN", "陽明山大道");
				tempObject.put("RDir", "0,1,2");
				tempObject.put("RDis", "18,12,11");
				tempObject.put("RC", "新北市");
				tempObject.put("RID", "3,4,5");
				// Twelve values for three directions times four slots, indexed as
				// direction*4+slot.
				tempObject.put("RASP", "-1,2,13.5,101.2,1,-1,-1,-1,-1,-1,-1,-1");
				tempObject.put("RAFT", "3,80,240,20,5,2,6,8,9,2,1,3");
				tempObject.put("RAIT", "30,10,3,13,20,-1,-1,-1,20,32,33,13");
				tempObject.put("RATF", "12.53,83.1,6,11,32,-1,-1,-1,-1,32,21,2,6");
				tempArray.put(tempObject);
			}catch(JSONException e)
			{
				// On a JSON failure, tempArray keeps only the objects added before the exception,
				// and that partial list is still saved.
				e.printStackTrace();
			}
			
			// The list is saved and then loaded back below, so the rows are always built from what
			// storage returns, not from tempArray directly.
			CarLogBackupThread.saveSdCard("RoadMaps", tempArray.toString(), false, -1);
			//Load RoadList
			LinearLayout roadmap_roads_scrollview_layout = (LinearLayout) findViewById(R.id.roadmap_roads_scrollview_layout);
			// An empty string skips row creation and leaves RoadDataArrayList empty, so no road is
			// selected and the arrays used by updateRightContent stay null.
			String RoadMapsString = CarLogBackupThread.loadSdCard("RoadMaps", -1);
			if(RoadMapsString.length() > 0)
			{
				try
				{
					// Each element must have all nine keys; getString throws on a missing key, and
					// the catch stops the loop, leaving only the rows built so far.
					JSONArray RoadsArray = new JSONArray(RoadMapsString);
					for(int i=0; i<RoadsArray.length(); i++)
					{
						JSONObject RoadsObject = RoadsArray.getJSONObject(i);
						String RoadName = RoadsObject.getString("RN");
						String RoadID = RoadsObject.getString("RID");
						String RoadDirection = RoadsObject.getString("RDir");
						String RoadDistance = RoadsObject.getString("RDis");
						String RoadCity = RoadsObject.getString("RC");
						String RoadAvgSpeed = RoadsObject.getString("RASP");
						String RoadAvgFinishedTime = RoadsObject.getString("RAFT");
						String RoadAvgIdleTime = RoadsObject.getString("RAIT");
						String RoadAvgTotalFuel = RoadsObject.getString("RATF");
						
						// Each row gets roadMapHandler so it can post messages to this activity;
						// the handler's SelectTextView case expects index 0 to be the RID list,
						// then name, directions, distances, city, speed, finish time, idle time
						// and fuel.
						RoadDataView RoadData = new RoadDataView(RoadMapMenu.this, RoadID, RoadName, RoadDirection, RoadDistance, RoadCity, screenInches, roadMapHandler, RoadAvgSpeed, RoadAvgFinishedTime, RoadAvgIdleTime, RoadAvgTotalFuel);
						
						if(i == 0)
						{
							// Only the first road gets selectOne, which is meant to give the
							// screen an initial selection.
							RoadData.selectOne();
						}
						
						RoadDataArrayList.add(RoadData);
						// Rows are added in JSON order, so the list on screen matches
						// RoadDataArrayList.
						roadmap_roads_scrollview_layout.addView(RoadData);
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
					Log.i("123",e.toString());
				}
			}
			
			TextView roadmap_menu_right_content_direction = (TextView) findViewById(R.id.roadmap_menu_right_content_direction);
			// While pressed the label is shown inverted; on release it steps to the next direction
			// and refreshes. Returning true claims the gesture, so ACTION_UP arrives after
			// ACTION_DOWN.
			roadmap_menu_right_content_direction.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
		    	{
					if(event.getAction() == MotionEvent.ACTION_DOWN)  
		            {
		                ((TextView) v).setTextColor(0xff000000);
		                ((TextView) v).setBackgroundColor(0xffffffff); 
		            }
					
					else if(event.getAction() == MotionEvent.ACTION_UP)  
		            {
						((TextView) v).setTextColor(0xffffffff);
		                ((TextView) v).setBackgroundColor(0x00000000);
		                
		                // Cycles the direction with wrap-around; for the directions "0,2", index 1
		                // becomes 2, which exceeds length-1, so it goes back to 0.
		                DirectionsArrayIndex ++;
		                if(DirectionsArrayIndex > DirectionsArray.length-1)
		                {
		                	DirectionsArrayIndex = 0;
		                }
		                String Next = "";
		                // The " >" hint appears only when there is another direction to step to.
		                if(DirectionsArray.length >1)
		                {
		                	Next = " >";
		                }
		                if(DirectionsArray[DirectionsArrayIndex].equals("0"))
		                {
		                	((TextView) v).setText("西向東"+Next);
		                }
		                else if(DirectionsArray[DirectionsArrayIndex].equals("1"))
		                {
		                	((TextView) v).setText("東向西"+Next);
		                }
		                else if(DirectionsArray[DirectionsArrayIndex].equals("2"))
		                {
		                	((TextView) v).setText("南向北"+Next);
		                }
		                else if(DirectionsArray[DirectionsArrayIndex].equals("3"))
		                {
		                	((TextView) v).setText("北向南"+Next);
		                }
		                
		                // true because the direction changed: the distance and map must be
		                // redrawn, not just the averages.
		                updateRightContent(true);
		            } 
		    		return true; 
		        }  
			});
			
			TextView roadmap_menu_right_content_duration = (TextView) findViewById(R.id.roadmap_menu_right_content_duration);
			roadmap_menu_right_content_duration.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
		    	{
					if(event.getAction() == MotionEvent.ACTION_DOWN)  
		            {
		                ((TextView) v).setTextColor(0xff000000);
		                ((TextView) v).setBackgroundColor(0xffffffff); 
		            }
					
					else if(event.getAction() == MotionEvent.ACTION_UP)  
		            {
						((TextView) v).setTextColor(0xffffffff);
		                ((TextView) v).setBackgroundColor(0x00000000);
		                
		                DurationArrayIndex ++;
		                // Four fixed time slots, 0 to 3, independent of the road; the index wraps
		                // after 3 regardless of the data length.
		                if(DurationArrayIndex > 3)
		                {
		                	DurationArrayIndex = 0;
		                }
		                
		                if(DurationArrayIndex == 0)
		                {
		                	((TextView) v).setText("早上 >");
		                }
		                else if(DurationArrayIndex == 1)
		                {
		                	((TextView) v).setText("下午 >");
		                }
		                else if(DurationArrayIndex == 2)
		                {
		                	((TextView) v).setText("晚上 >");
		                }
		                else if(DurationArrayIndex == 3)
		                {
		                	((TextView) v).setText("凌晨 >");
		                }
		                
		                // false because a time-slot change keeps the same direction, so the
		                // distance and map path stay as they are.
		                updateRightContent(false);
		            } 
		    		return true; 
		        }  
			});
			
			// Toggles between the options panel and the averages panel, inverting the colours
			// while pressed like the other controls.
			RelativeLayout roadmap_menu_right_content_change = (RelativeLayout) findViewById(R.id.roadmap_menu_right_content_change);
			roadmap_menu_right_content_change.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
		    	{
					// The title views are looked up on every touch event because both the press
					// and the release branches recolour them.
					TextView roadmap_menu_right_content_change_left_title = (TextView) findViewById(R.id.roadmap_menu_right_content_change_left_title);
					TextView roadmap_menu_right_content_change_right_title = (TextView) findViewById(R.id.roadmap_menu_right_content_change_right_title);
					if(event.getAction() == MotionEvent.ACTION_DOWN)  
		            {
		                ((RelativeLayout) v).setBackgroundColor(0xffffffff);
		                roadmap_menu_right_content_change_left_title.setTextColor(0xff000000);
		                roadmap_menu_right_content_change_right_title.setTextColor(0xff000000);
		            }
					
					else if(event.getAction() == MotionEvent.ACTION_UP)  
		            {
						((RelativeLayout) v).setBackgroundColor(Color.argb(255, 80, 80, 80));
						roadmap_menu_right_content_change_left_title.setTextColor(0xffffffff);
						roadmap_menu_right_content_change_right_title.setTextColor(0xffffffff);
		                
		                roadmap_menu_right_content_change_index++;
			            // Only two states exist, so the index alternates 0, 1, 0.
			            if(roadmap_menu_right_content_change_index > 1)
			            {
			            	roadmap_menu_right_content_change_index = 0;
			            }
			            
			            LinearLayout roadmap_menu_right_content_option = (LinearLayout) findViewById(R.id.roadmap_menu_right_content_option);
			            LinearLayout roadmap_menu_right_content_avgvalue = (LinearLayout) findViewById(R.id.roadmap_menu_right_content_avgvalue);
			            
			            // Exactly one of the two panels is visible at a time; GONE also removes
			            // the hidden panel from layout.
			            if(roadmap_menu_right_content_change_index == 0)
			            {
			            	roadmap_menu_right_content_change_left_title.setText("選項");
			            	roadmap_menu_right_content_change_right_title.setText(">");
			            	roadmap_menu_right_content_option.setVisibility(View.VISIBLE);
			            	roadmap_menu_right_content_avgvalue.setVisibility(View.GONE);
			            	
			            }
			            else if(roadmap_menu_right_content_change_index == 1)
			            {
			            	roadmap_menu_right_content_change_left_title.setText("<");
			            	roadmap_menu_right_content_change_right_title.setText("平均資訊");
			            	roadmap_menu_right_content_option.setVisibility(View.GONE);
			            	roadmap_menu_right_content_avgvalue.setVisibility(View.VISIBLE);
			            }
		            } 
		    		return true; 
		        }  
			});
			
		}
	}

	
	/**
	 * These arrays are filled by the SelectTextView handler; updateRightContent requires them to
	 * be non-null, so a selection must arrive before any control is tapped.
	 */
	String[] RoadIDArray;
	String[] DistanceArray;
	String[] AvgSpeedArray;
	String[] AvgFinishedTimeArray;
	String[] AvgIdleTimeArray;
	String[] AvgTotalFuelArray;
	String[] DirectionsArray;
	/**
	 * Index into DirectionsArray, DistanceArray and RoadIDArray, reset to 0 on each new selection.
	 */
	int DirectionsArrayIndex = 0;
	/**
	 * Time slot 0 to 3; it is combined with the direction as direction*4+slot to index the four
	 * average arrays.
	 */
	int DurationArrayIndex = 0;
	/**
	 * Fills the four average fields for the current direction and slot and, when DrawDirections is
	 * true, also the distance and the map path for the direction.
	 */
	void updateRightContent(boolean DrawDirections)
	{
		TextView roadmap_menu_right_content_avg_speed = (TextView) findViewById(R.id.roadmap_menu_right_content_avg_speed);
		// Example: first sample road, direction index 1 and slot 2 give 1*4+2 = 6, so speed shows
		// "55km/h". The string "-1" shows no data.
		if(AvgSpeedArray[DirectionsArrayIndex*4+DurationArrayIndex].equals("-1"))
		{
			roadmap_menu_right_content_avg_speed.setText("平均速度:"+"無資料");
		}
		else
		{
			roadmap_menu_right_content_avg_speed.setText("平均速度:"+AvgSpeedArray[DirectionsArrayIndex*4+DurationArrayIndex]+"km/h");
		}
		
		TextView roadmap_menu_right_content_avg_finishedtime = (TextView) findViewById(R.id.roadmap_menu_right_content_avg_finishedtime);
		if(AvgFinishedTimeArray[DirectionsArrayIndex*4+DurationArrayIndex].equals("-1"))
		{
			roadmap_menu_right_content_avg_finishedtime.setText("完成時間:"+"無資料");
		}
		else
		{
			// Seconds are split into hours, minutes and seconds, each padded to at least two
			// digits; 150 gives 150/60/60 = 0, 150/60%60 = 2 and 150%60 = 30, shown as "00:02:30".
			int interverTime = Integer.parseInt(AvgFinishedTimeArray[DirectionsArrayIndex*4+DurationArrayIndex]);
			String TimeTitle = new DecimalFormat(("#,##00")).format(interverTime/60/60)+":"+new DecimalFormat(("#,##00")).format(interverTime/60%60)+":"+new DecimalFormat(("#,##00")).format(interverTime%60);
			roadmap_menu_right_content_avg_finishedtime.setText("完成時間:"+TimeTitle);
		}
		
		TextView roadmap_menu_right_content_avg_idletime = (TextView) findViewById(R.id.roadmap_menu_right_content_avg_idletime);
		// Idle time uses the same slot index and the same seconds-to-h:m:s formatting as
		// completion time.
		if(AvgIdleTimeArray[DirectionsArrayIndex*4+DurationArrayIndex].equals("-1"))
		{
			roadmap_menu_right_content_avg_idletime.setText("怠速時間:"+"無資料");
		}
		else
		{
			int interverTime = Integer.parseInt(AvgIdleTimeArray[DirectionsArrayIndex*4+DurationArrayIndex]);
			String TimeTitle = new DecimalFormat(("#,##00")).format(interverTime/60/60)+":"+new DecimalFormat(("#,##00")).format(interverTime/60%60)+":"+new DecimalFormat(("#,##00")).format(interverTime%60);
			roadmap_menu_right_content_avg_idletime.setText("怠速時間:"+TimeTitle);
		}
		
		TextView roadmap_menu_right_content_avg_totalfuel = (TextView) findViewById(R.id.roadmap_menu_right_content_avg_totalfuel);
		if(AvgTotalFuelArray[DirectionsArrayIndex*4+DurationArrayIndex].equals("-1"))
		{
			roadmap_menu_right_content_avg_totalfuel.setText("總油耗:"+"無資料");
		}
		else
		{
			// The fuel value is shown as stored, with "L" appended; only the exact string "-1"
			// counts as missing.
			roadmap_menu_right_content_avg_totalfuel.setText("總油耗:"+AvgTotalFuelArray[DirectionsArrayIndex*4+DurationArrayIndex]+"L");
		}
		
		if(DrawDirections)
		{
			//選定路線改變時
			//====距離更新====
			TextView roadmap_menu_right_content_distance = (TextView) findViewById(R.id.roadmap_menu_right_content_distance);
			// Distance is per direction only, not per time slot, which is why it is refreshed only
			// when DrawDirections is true.
			if(DistanceArray[DirectionsArrayIndex].equals("-1"))
			{
				
				roadmap_menu_right_content_distance.setText("無資料");
			}
			else
			{
				roadmap_menu_right_content_distance.setText(DistanceArray[DirectionsArrayIndex]+"公里");
			}			
			
			//====地圖路線
			String gps = CarLogBackupThread.loadSdCard(RoadIDArray[DirectionsArrayIndex],-2);
			// The previous direction's points are dropped first, so the map never mixes two paths.
			MapPathArray.clear();
			// 每點22字元: 緯度(3位整數+8位小數), 經度(3位整數+8位小數)
			for(int i=0;i <gps.length() /22 && i*22+22 <= gps.length(); i++)
			{
				// Integer.parseInt strips leading zeros from the three-digit whole part, so "007"
				// plus eight digits becomes "7.", followed by those eight digits, while the
				// fractional digits keep their zeros.
				String[] pathPoint = {Integer.parseInt(gps.substring(i*22, i*22+3))+"."+gps.substring(i*22+3,i*22+11),Integer.parseInt(gps.substring(i*22+11, i*22+14))+"."+gps.substring(i*22+14,i*22+22),"0"};
				MapPathArray.add(pathPoint);
			}
			// Redraws right away from the rebuilt MapPathArray; an empty or short GPS string
			// leaves the list empty, so only clearPath runs.
			DrawRoadGpsFunc();
		}
	}
	
	/**
	 * Each entry holds latitude, longitude and a path type as strings; DrawRoadGpsFunc parses the
	 * type with Integer.parseInt.
	 */
	ArrayList<String[]> MapPathArray = new ArrayList<String[]>(); // {Lat,Lon,type}
	@SuppressLint("HandlerLeak")
	Handler roadMapHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages are handled on the thread that owns this handler, so both cases can touch
			// views and the WebView directly.
			switch(msg.what)
			{
			case DrawRoadGps:
				DrawRoadGpsFunc();
				break;
			case SelectTextView:
				// Indexes 0 to 8 of this array are read, so a shorter array throws
				// ArrayIndexOutOfBoundsException.
				String[] dataString = (String[]) msg.obj;
				for(int i=0; i<RoadDataArrayList.size(); i++)
				{
					// Rows are matched on the whole RID string, such as "1,2", and every row that
					// differs loses its highlight, including any row with the same list.
					if(!RoadDataArrayList.get(i).RoadMapID.equals(dataString[0]))
					{
						RoadDataArrayList.get(i).clearTextColor();
					}
				}
				
				//====道路名稱更新
				TextView road_name_select_title = (TextView) findViewById(R.id.road_name_select_title);
				road_name_select_title.setText(dataString[1]);
				
				//====所屬縣市
				TextView roadmap_menu_right_content_city = (TextView) findViewById(R.id.roadmap_menu_right_content_city);
				roadmap_menu_right_content_city.setText(dataString[4]);
				
				// DirectionsArray is assigned before the labels are set, because the " >" hint
				// depends on its length.
				DirectionsArray = dataString[2].split(",");
				//====道路行動方向更新
				TextView roadmap_menu_right_content_direction = (TextView) findViewById(R.id.roadmap_menu_right_content_direction);
				String Next = "";
                if(DirectionsArray.length >1)
                {
                	Next = " >";
                }
				// Both indexes go back to the first direction and the first slot, so stale indexes
				// from the previous road cannot point past the new arrays.
				DirectionsArrayIndex = 0;
				DurationArrayIndex = 0;
				if(DirectionsArray.length >0)
				{
					if(DirectionsArray[0].equals("0"))
					{
						roadmap_menu_right_content_direction.setText("西向東"+Next);
					}
					else if(DirectionsArray[0].equals("1"))
					{
						roadmap_menu_right_content_direction.setText("東向西"+Next);
					}
					else if(DirectionsArray[0].equals("2"))
					{
						roadmap_menu_right_content_direction.setText("南向北"+Next);
					}
					else if(DirectionsArray[0].equals("3"))
					{
						roadmap_menu_right_content_direction.setText("北向南"+Next);
					}
				}
				//====時段更新
                TextView roadmap_menu_right_content_duration = (TextView) findViewById(R.id.roadmap_menu_right_content_duration);
                // The slot label is reset to match DurationArrayIndex = 0 above.
                roadmap_menu_right_content_duration.setText("早上"+" >");
                
				// All arrays must be assigned before updateRightContent runs, since it indexes
				// every one of them.
				RoadIDArray = dataString[0].split(",");
				DistanceArray = dataString[3].split(",");
				AvgSpeedArray = dataString[5].split(",");
				AvgFinishedTimeArray = dataString[6].split(",");
				AvgIdleTimeArray = dataString[7].split(",");
				AvgTotalFuelArray = dataString[8].split(",");
				updateRightContent(true);
				break;
			}
		}
	};
	
	/**
	 * Sends a fresh JSON-like array of [lat,lon] pairs to the page, with start and end markers.
	 * Each loadUrl call runs one script in the page in order: clearPath, markers, initPath, then
	 * drawPath.
	 */
	void DrawRoadGpsFunc()
	{
		// Clearing comes first so an empty MapPathArray still removes the old path from the map.
		webview.loadUrl("javascript:clearPath()");
		String out = "[";
		if(MapPathArray != null && MapPathArray.size()>0)
		{
			boolean ini = false;
			// Ends as the type of the last point; every point built in updateRightContent carries
			// type 0, so initPath is reached whenever there is at least one point.
			int type = -1;
			for(int i=0; i<MapPathArray.size(); i++)
			{
				int nowtype = Integer.parseInt(MapPathArray.get(i)[2]);
				type = nowtype;
				// A comma goes before every pair except the first, giving for example
				// "[[1.5,2.5],[1.6,2.6]".
				if(ini){out += ",";}
				out += "["+MapPathArray.get(i)[0]+","+MapPathArray.get(i)[1]+"]";
				ini = true;
				// A single point gets only the start marker, because the else-if for the last
				// index is never tested when i is 0.
				if(i == 0)
				{
					webview.loadUrl("javascript:CreateStart(\"開始\","+MapPathArray.get(i)[0]+","+MapPathArray.get(i)[1]+")");
				}
				else if(i == MapPathArray.size()-1)
				{
					webview.loadUrl("javascript:CreateEnd(\"結束\","+MapPathArray.get(i)[0]+","+MapPathArray.get(i)[1]+")");
				}
			}
			if(type != -1)
			{
				// The closing bracket is added only here, so the array string is completed just
				// before it is passed to initPath.
				out += "]";
				Log.i("123","javascript:initPath("+out+","+type+")");
				webview.loadUrl("javascript:initPath("+out+","+type+")");
			}
			// drawPath is called only when there was at least one point; otherwise the map stays
			// cleared.
			webview.loadUrl("javascript:drawPath()");
		}
	}
	
	/******   螢幕尺寸  *********/
	float screenInches;//螢幕尺寸	
}
