package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import iii.obdcar.bluetooth_pair.BluetoothService;
import iii.obdcar.realtime_info.RealTimeCarInfo;
import iii.obdcar.speech.Speech;
import iii.obdcar.speech.SpeechMPG;
import iii.obdcar.threads.CarLogBackupThread;
import iii.obdcar.threads.CarStateUploadThread;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

// Class for processing OBD messages
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class ObdMessageHand {

	// Message types sent from the Other handlers
	 public static final int MESSAGE_STATE_CHANGE = 1;
	 // MESSAGE_READ is the only type mHandler acts on: its obj carries the received bytes and arg1
	 // their count. MESSAGE_STATE_CHANGE reaches an empty inner switch here, and it is also the
	 // type the watchdog posts to the menu's handler together with STATE_LOST.
	 public static final int MESSAGE_READ = 2;
	 public static final int MESSAGE_WRITE = 3;
	 public static final int MESSAGE_DEVICE_NAME = 4;
	 public static final int MESSAGE_Toast = 5;
	
	public static final String DEVICE_NAME = "device_name";
	
	public static final int SERVICE_ObdService = 4;
	public static final int SERVICE_ObdService_BluetoothDisconnted = 5;
	public static final int SERVICE_ObdService_BluetoothDisconnting = 6;
	
	public static final String TireUUID = "B54ADC00-67F9-11D9-9669-0800200C9A66";
	public static String RightFowardTireID = "3043";
	public static String LeftFowardTireID = "309A";
	public static String RightBackwardTireID = "353C";
	public static String LeftBackwardTireID = "39A8";
	
	// Feature switches
	public int bluetoothConnected=0;
	// Each start… flag gates one side effect in the reply handler. The *Log flags decide whether a
	// decoded value goes to addValueTimeToArray. startSpeedUp and startSlowDown gate the
	// acceleration and braking timers, and startFuel gates the speed and air-flow integrals. The
	// *Temp flags gate the over-limit flags saved to preferences. Of these, only the accelerator
	// pedal log starts switched off.
	public boolean startSpeedLog=true;
	public boolean startRpmLog=true;
	public boolean startAirFlowLog=true;
	public boolean startEnginTempLog=true;
	public boolean startEnginLoadLog=true;
	public boolean startAcceleratorPedalLog=false;
	public boolean startVoltageLog=true;
	public boolean startSpeedUp=true;
	public boolean startSlowDown=true;
	public boolean startFuel=true;
	public boolean startWaterTemp=true;
	public boolean startOilTemp=true;
	public boolean startVoltageTemp=true;
	public boolean startIntakePressureLog=true;
	
	// Slot indices into valueLog, preUploadTime and the two upload buffers; Log_DataSum is the
	// slot count used to size them. This class writes only the Speed, Rpm, AirFlow, EnginTemp,
	// EnginLoad, AcceleratorPedal, Voltage and IntakePressure slots, and each of these has its own
	// number width and thinning threshold in addValueTimeToArray.
	public static final int Log_Speed = 0; //km/hr
	public static final int Log_Rpm = 1;	//轉每分鐘 rpm
	public static final int Log_AirFlow = 2;	//空氣進氣量  g/s
	public static final int Log_EnginTemp = 3;	//冷卻液溫度   Celsius
	public static final int Log_GPS = 4;
	public static final int Log_AltitudeGPS = 5;
	public static final int Log_Orientation = 6;
	public static final int Log_Acceleration = 7;
	public static final int Log_EnginLoad = 8; //計算負載值	% 
	public static final int Log_AcceleratorPedal = 9; //絕對油門位置 %
	public static final int Log_Voltage = 10;  //模組電壓	V
	public static final int Log_IntakePressure = 11;  //進氣歧管壓力    kPa
	public static final int Log_DataSum = 12;
	
	public boolean firstSpeech = true; //Speech
	
	// Which host built this instance, as one of the CLASS_ values. It decides the first command
	// showInfo sends, whether setform queues the adapter setup commands, how the watchdog closes
	// the screen, and whether fault-state saves reset the shown flag.
	public int p_classtype;
	
	 // Set to true by checkAndUpdateCommand when the "04" command is added.
	 boolean clearingTroubleCode = false;
	 // The command most recently taken from commandQueue and sent, or "-1" before the first poll.
	 // When a reply arrives it is the command being answered, which is why the handler copies it
	 // to OldSend before polling the next one.
	 String SendObj = "-1";
	
	// Assigned in setform from the static MenuActivity.carBluetoothService. sendMessage, showInfo
	// and the watchdog all dereference it, so setform has to run before any of them.
	private BluetoothService mChatService = null;
	BluetoothAdapter mBluetoothAdapter;

	// Lookup tables filled by setform. They turn the top two bits and the next two bits of a fault
	// code's first hex digit into its letter and its first digit.
	private HashMap< String, String> firstCode;
	private HashMap< String, String> secondCode;

	// Commands waiting to go out, one per received reply. The handler polls it on every complete
	// reply and refills it from commands; addAllCommandstoQueue, addAllSpecialCmdQueue and
	// updateCommandsToQueue replace its contents.
	private Queue<String> commandQueue; //儲存準備送出的OBD命令
	// Filled by SendMessageThread and drained, one entry per wake-up, by the delayed sender
	// thread.
	private Queue<String> sendQueue; //儲存準備送出的字串
	
	//OBD命令庫
	ArrayList<String> commands;
	// tempCommands and commandsLevel are parallel lists: index i holds a configured command and
	// its repeat level. updateCommandsToQueue expands them into commands, the round-robin list
	// that the reply handler cycles through with count. The two lists must change together, which
	// checkAndUpdateCommand does.
	ArrayList<String> tempCommands;
	ArrayList<Integer> commandsLevel;
	int nowCommandsLevel = 0;

	// Only the parent that matches the constructor's ClassType is assigned, except
	// parent_MenuActivity, which is always set; the other parents stay null.
	public MenuActivity parent_MenuActivity;
	public RealTimeCarInfo parent_RealTimeCarInfo;
	public FragmentCarDiagnosis parent_CarDiagnosis;
	public HudActivity parent_HudActivity;
	private Context context;
	// The host's handler that receives every decoded value. The what code identifies the reading,
	// for example 0 for fault-code text, 1 for engine speed, 3 for vehicle speed and 109 for
	// adapter voltage.
	public Handler p_dataHandler;
	// Static, so each construction starts a new thread and overwrites this one shared reference;
	// onDestroy reaches only the thread it refers to at that moment.
	public static SpeechMPG speechMPGThread;
	
	// Values for ClassType and p_classtype; the constructor uses them to pick the parent, context
	// and data handler.
	public static final int CLASS_MenuActivity = 0;
	public static final int CLASS_RealTimeCarInfo = 1;
	public static final int CLASS_CarDiagnosis = 2;
	public static final int CLASS_HudActivity = 3;
	
	// The first entry of the saved user array, passed to every upload and backup thread this class
	// starts.
	private String idsn = "";
	// for disconnect
	long update_timestamp = 0;
	// liveThread is the watchdog from CheckConnectLive and Sendthread is the delayed sender; both
	// loop until onDestroy interrupts them. update_timestamp starts at 0, so a watchdog check that
	// runs before any reply arrives sees a gap far above ten seconds.
	Thread liveThread;
	Thread Sendthread;
		// Constructor
	public ObdMessageHand(RealTimeCarInfo realTimeP, FragmentCarDiagnosis carDiaP, HudActivity hudP,MenuActivity menuP, int ClassType) {
		// The collections are created first because setform and showInfo below write to them.
		firstCode = new HashMap<String, String>();
		secondCode = new HashMap<String, String>();
		commandQueue = new LinkedList<String>();
		sendQueue = new LinkedList<String>();
		commands = new ArrayList<String>();
		tempCommands = new ArrayList<String>();
		commandsLevel = new ArrayList<Integer>();
		
		if(commandQueue!=null) {
			commandQueue.clear();
		}
		if(commands!=null) {
			commands.clear();
		}
		if(tempCommands!=null) {
			tempCommands.clear();
		}
		if(commandsLevel!=null) {
			commandsLevel.clear();
		}
		nowCommandsLevel = 0;


		// The menu is kept for every type: the watchdog reports a lost link to it.
		parent_MenuActivity = menuP;
		// ClassType must be one of the four CLASS_ values and the matching parent must be
		// non-null, since its dataHandler field is read straight away.
		if(ClassType==CLASS_MenuActivity) {//MenuActivity
			context=parent_MenuActivity;
			p_dataHandler = parent_MenuActivity.dataHandler;
		} else if(ClassType==CLASS_RealTimeCarInfo) { //RealTimeCarInfo 
			parent_RealTimeCarInfo = realTimeP;
			context=parent_RealTimeCarInfo;
			p_dataHandler = parent_RealTimeCarInfo.dataHandler;
		} else if(ClassType==CLASS_CarDiagnosis) { //CarDiagnosis 
			parent_CarDiagnosis = carDiaP;
			// A fragment is not a Context, so the fragment's activity is used instead.
			context=parent_CarDiagnosis.getActivity();
			p_dataHandler = parent_CarDiagnosis.dataHandler;
		} else if(ClassType==CLASS_HudActivity) { //HudActivity 
			parent_HudActivity = hudP;
			context=parent_HudActivity;
			p_dataHandler = parent_HudActivity.dataHandler;
		}
		
		// Each instance starts its own SpeechMPG thread with the host context and stores it in the
		// static field.
		speechMPGThread = new SpeechMPG(context);
		speechMPGThread.start();
		
		idsn = SharedPreferencesManage.loadUserArray()[0];
		
		// p_classtype must be set before setform and showInfo, because both branch on it. setform
		// also assigns mChatService, which showInfo uses, so these calls must stay in this order.
		// mHandler already exists at this point because Java runs field initializers before the
		// constructor body.
		p_classtype = ClassType;
		setform();
		showInfo();

     	// formattedDate (day-month-year at construction) is compared with the saved shown date. A
     	// fault state is therefore saved again once per new day even when it has not changed. The
     	// date is fixed here, so a session that runs past midnight keeps the old date.
     	Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
	    formattedDate = df.format(c.getTime());

	}
	
	 // Rebuilds tempCommands and commandsLevel from the settings. dataEnable[k] and Level[k]
	 // belong to the k-th command below, so whenever dataEnable is non-null both arrays need at
	 // least 109 entries (indexes 0 to 108). When dataEnable is null, Level is not read, and only
	 // "01 01" is considered. The queue is not touched here: updateCommandsToQueue has to be
	 // called afterwards for the change to reach the adapter.
	 public void setDataEnable(boolean[] dataEnable,boolean errorcode_on,int[] Level) {
	    	tempCommands.clear();
	    	commandsLevel.clear();
	    	
	    	if(dataEnable!=null) {
	    		int Levels=0;
	    		// Passing !enabled as Del and enabled as Add keeps a command's presence equal to
	    		// its switch. The lists were just cleared, so only the add path can fire, and
	    		// entries come out in this fixed order.
	    		checkAndUpdateCommand("01 0C", !dataEnable[0],dataEnable[0], Level[Levels++]);
	    		checkAndUpdateCommand("01 05", !dataEnable[1],dataEnable[1], Level[Levels++]);
	    		checkAndUpdateCommand("01 0D", !dataEnable[2],dataEnable[2], Level[Levels++]);
	    		checkAndUpdateCommand("01 10", !dataEnable[3],dataEnable[3], Level[Levels++]);
	    		checkAndUpdateCommand("01 0F", !dataEnable[4],dataEnable[4], Level[Levels++]);
	    		checkAndUpdateCommand("01 11", !dataEnable[5],dataEnable[5], Level[Levels++]);
	    		checkAndUpdateCommand("01 04", !dataEnable[6],dataEnable[6], Level[Levels++]);
	    		checkAndUpdateCommand("01 06", !dataEnable[7],dataEnable[7], Level[Levels++]);
	    		checkAndUpdateCommand("01 07", !dataEnable[8],dataEnable[8], Level[Levels++]);
	    		checkAndUpdateCommand("01 08", !dataEnable[9],dataEnable[9], Level[Levels++]);
	    		checkAndUpdateCommand("01 09", !dataEnable[10],dataEnable[10], Level[Levels++]);
	    		checkAndUpdateCommand("01 0A", !dataEnable[11],dataEnable[11], Level[Levels++]);
	    		checkAndUpdateCommand("01 0B", !dataEnable[12],dataEnable[12], Level[Levels++]);
	    		checkAndUpdateCommand("01 0E", !dataEnable[13],dataEnable[13], Level[Levels++]);
	    		checkAndUpdateCommand("01 1F", !dataEnable[14],dataEnable[14], Level[Levels++]);
	    		checkAndUpdateCommand("01 21", !dataEnable[15],dataEnable[15], Level[Levels++]);
	    		checkAndUpdateCommand("01 22", !dataEnable[16],dataEnable[16], Level[Levels++]);
	    		checkAndUpdateCommand("01 23", !dataEnable[17],dataEnable[17], Level[Levels++]);
	    		checkAndUpdateCommand("01 2C", !dataEnable[18],dataEnable[18], Level[Levels++]);
	    		checkAndUpdateCommand("01 2D", !dataEnable[19],dataEnable[19], Level[Levels++]);
	    		checkAndUpdateCommand("01 2E", !dataEnable[20],dataEnable[20], Level[Levels++]);
	    		checkAndUpdateCommand("01 2F", !dataEnable[21],dataEnable[21], Level[Levels++]);
	    		checkAndUpdateCommand("01 31", !dataEnable[22],dataEnable[22], Level[Levels++]);
	    		checkAndUpdateCommand("01 32", !dataEnable[23],dataEnable[23], Level[Levels++]);
	    		checkAndUpdateCommand("01 33", !dataEnable[24],dataEnable[24], Level[Levels++]);
	    		checkAndUpdateCommand("01 3C", !dataEnable[25],dataEnable[25], Level[Levels++]);
	    		checkAndUpdateCommand("01 3D", !dataEnable[26],dataEnable[26], Level[Levels++]);
	    		checkAndUpdateCommand("01 3E", !dataEnable[27],dataEnable[27], Level[Levels++]);
	    		checkAndUpdateCommand("01 3F", !dataEnable[28],dataEnable[28], Level[Levels++]);
	    		checkAndUpdateCommand("01 42", !dataEnable[29],dataEnable[29], Level[Levels++]);
	    		checkAndUpdateCommand("01 43", !dataEnable[30],dataEnable[30], Level[Levels++]);
	    		checkAndUpdateCommand("01 45", !dataEnable[31],dataEnable[31], Level[Levels++]);
	    		checkAndUpdateCommand("01 46", !dataEnable[32],dataEnable[32], Level[Levels++]);
	    		checkAndUpdateCommand("01 47", !dataEnable[33],dataEnable[33], Level[Levels++]);
	    		checkAndUpdateCommand("01 48", !dataEnable[34],dataEnable[34], Level[Levels++]);
	    		checkAndUpdateCommand("01 49", !dataEnable[35],dataEnable[35], Level[Levels++]);
	    		checkAndUpdateCommand("01 4A", !dataEnable[36],dataEnable[36], Level[Levels++]);
	    		checkAndUpdateCommand("01 4B", !dataEnable[37],dataEnable[37], Level[Levels++]);
	    		checkAndUpdateCommand("01 4D", !dataEnable[38],dataEnable[38], Level[Levels++]);
	    		checkAndUpdateCommand("01 4E", !dataEnable[39],dataEnable[39], Level[Levels++]);
	    		checkAndUpdateCommand("01 52", !dataEnable[40],dataEnable[40], Level[Levels++]);
	    		checkAndUpdateCommand("01 53", !dataEnable[41],dataEnable[41], Level[Levels++]);
	    		checkAndUpdateCommand("01 54", !dataEnable[42],dataEnable[42], Level[Levels++]);
	    		checkAndUpdateCommand("01 59", !dataEnable[43],dataEnable[43], Level[Levels++]);
	    		checkAndUpdateCommand("01 5A", !dataEnable[44],dataEnable[44], Level[Levels++]);
	    		checkAndUpdateCommand("01 5B", !dataEnable[45],dataEnable[45], Level[Levels++]);
	    		checkAndUpdateCommand("01 5C", !dataEnable[46],dataEnable[46], Level[Levels++]);
	    		checkAndUpdateCommand("01 5D", !dataEnable[47],dataEnable[47], Level[Levels++]);
	    		checkAndUpdateCommand("01 5E", !dataEnable[48],dataEnable[48], Level[Levels++]);
	    		checkAndUpdateCommand("01 63", !dataEnable[49],dataEnable[49], Level[Levels++]);
	    		
	    		// Each of these PIDs appears two times (or four times, further down) with a letter
	    		// prefix, one entry per setting index. The letter stays part of the stored command
	    		// text.
	    		checkAndUpdateCommand("A01 14", !dataEnable[50],dataEnable[50], Level[Levels++]);
	    		checkAndUpdateCommand("B01 14", !dataEnable[51],dataEnable[51], Level[Levels++]);
	    		checkAndUpdateCommand("A01 15", !dataEnable[52],dataEnable[52], Level[Levels++]);
	    		checkAndUpdateCommand("B01 15", !dataEnable[53],dataEnable[53], Level[Levels++]);
	    		checkAndUpdateCommand("A01 16", !dataEnable[54],dataEnable[54], Level[Levels++]);
	    		checkAndUpdateCommand("B01 16", !dataEnable[55],dataEnable[55], Level[Levels++]);
	    		checkAndUpdateCommand("A01 17", !dataEnable[56],dataEnable[56], Level[Levels++]);
	    		checkAndUpdateCommand("B01 17", !dataEnable[57],dataEnable[57], Level[Levels++]);
	    		checkAndUpdateCommand("A01 18", !dataEnable[58],dataEnable[58], Level[Levels++]);
	    		checkAndUpdateCommand("B01 18", !dataEnable[59],dataEnable[59], Level[Levels++]);
	    		checkAndUpdateCommand("A01 19", !dataEnable[60],dataEnable[60], Level[Levels++]);
	    		checkAndUpdateCommand("B01 19", !dataEnable[61],dataEnable[61], Level[Levels++]);
	    		checkAndUpdateCommand("A01 1A", !dataEnable[62],dataEnable[62], Level[Levels++]);
	    		checkAndUpdateCommand("B01 1A", !dataEnable[63],dataEnable[63], Level[Levels++]);
	    		checkAndUpdateCommand("A01 1B", !dataEnable[64],dataEnable[64], Level[Levels++]);
	    		checkAndUpdateCommand("B01 1B", !dataEnable[65],dataEnable[65], Level[Levels++]);
	    		checkAndUpdateCommand("A01 24", !dataEnable[66],dataEnable[66], Level[Levels++]);
	    		checkAndUpdateCommand("B01 24", !dataEnable[67],dataEnable[67], Level[Levels++]);
	    		checkAndUpdateCommand("A01 25", !dataEnable[68],dataEnable[68], Level[Levels++]);
	    		checkAndUpdateCommand("B01 25", !dataEnable[69],dataEnable[69], Level[Levels++]);
	    		checkAndUpdateCommand("A01 26", !dataEnable[70],dataEnable[70], Level[Levels++]);
	    		checkAndUpdateCommand("B01 26", !dataEnable[71],dataEnable[71], Level[Levels++]);
	    		checkAndUpdateCommand("A01 27", !dataEnable[72],dataEnable[72], Level[Levels++]);
	    		checkAndUpdateCommand("B01 27", !dataEnable[73],dataEnable[73], Level[Levels++]);
	    		checkAndUpdateCommand("A01 28", !dataEnable[74],dataEnable[74], Level[Levels++]);
	    		checkAndUpdateCommand("B01 28", !dataEnable[75],dataEnable[75], Level[Levels++]);
	    		checkAndUpdateCommand("A01 29", !dataEnable[76],dataEnable[76], Level[Levels++]);
	    		checkAndUpdateCommand("B01 29", !dataEnable[77],dataEnable[77], Level[Levels++]);
	    		checkAndUpdateCommand("A01 2A", !dataEnable[78],dataEnable[78], Level[Levels++]);
	    		checkAndUpdateCommand("B01 2A", !dataEnable[79],dataEnable[79], Level[Levels++]);
	    		checkAndUpdateCommand("A01 2B", !dataEnable[80],dataEnable[80], Level[Levels++]);
	    		checkAndUpdateCommand("B01 2B", !dataEnable[81],dataEnable[81], Level[Levels++]);
	    		
	    		checkAndUpdateCommand("01 34", !dataEnable[82],dataEnable[82], Level[Levels++]);
	    		checkAndUpdateCommand("01 35", !dataEnable[83],dataEnable[83], Level[Levels++]);
	    		checkAndUpdateCommand("01 36", !dataEnable[84],dataEnable[84], Level[Levels++]);
	    		checkAndUpdateCommand("01 37", !dataEnable[85],dataEnable[85], Level[Levels++]);
	    		checkAndUpdateCommand("01 38", !dataEnable[86],dataEnable[86], Level[Levels++]);
	    		checkAndUpdateCommand("01 39", !dataEnable[87],dataEnable[87], Level[Levels++]);
	    		checkAndUpdateCommand("01 3A", !dataEnable[88],dataEnable[88], Level[Levels++]);
	    		checkAndUpdateCommand("01 3B", !dataEnable[89],dataEnable[89], Level[Levels++]);
	    		
	    		checkAndUpdateCommand("A01 55", !dataEnable[90],dataEnable[90], Level[Levels++]);
	    		checkAndUpdateCommand("B01 55", !dataEnable[91],dataEnable[91], Level[Levels++]);
	    		checkAndUpdateCommand("A01 56", !dataEnable[92],dataEnable[92], Level[Levels++]);
	    		checkAndUpdateCommand("B01 56", !dataEnable[93],dataEnable[93], Level[Levels++]);
	    		checkAndUpdateCommand("A01 57", !dataEnable[94],dataEnable[94], Level[Levels++]);
	    		checkAndUpdateCommand("B01 57", !dataEnable[95],dataEnable[95], Level[Levels++]);
	    		checkAndUpdateCommand("A01 58", !dataEnable[96],dataEnable[96], Level[Levels++]);
	    		checkAndUpdateCommand("B01 58", !dataEnable[97],dataEnable[97], Level[Levels++]);

	    		checkAndUpdateCommand("01 61", !dataEnable[98],dataEnable[98], Level[Levels++]);
	    		checkAndUpdateCommand("01 62", !dataEnable[99],dataEnable[99], Level[Levels++]);
	    		
	    		checkAndUpdateCommand("A01 78", !dataEnable[100],dataEnable[100], Level[Levels++]);
	    		checkAndUpdateCommand("B01 78", !dataEnable[101],dataEnable[101], Level[Levels++]);
	    		checkAndUpdateCommand("C01 78", !dataEnable[102],dataEnable[102], Level[Levels++]);
	    		checkAndUpdateCommand("D01 78", !dataEnable[103],dataEnable[103], Level[Levels++]);
	    		checkAndUpdateCommand("A01 79", !dataEnable[104],dataEnable[104], Level[Levels++]);
	    		checkAndUpdateCommand("B01 79", !dataEnable[105],dataEnable[105], Level[Levels++]);
	    		checkAndUpdateCommand("C01 79", !dataEnable[106],dataEnable[106], Level[Levels++]);
	    		checkAndUpdateCommand("D01 79", !dataEnable[107],dataEnable[107], Level[Levels++]);
	    		
	    		// AT RV asks the adapter for its supply voltage; a reply such as "12.3V" is
	    		// handled by the voltage branch of the reply handler.
	    		checkAndUpdateCommand("AT RV", !dataEnable[108],dataEnable[108], Level[Levels++]);
	    		// "01 01" reports the stored fault count. It gets a fixed level of 1 and is added
	    		// only when errorcode_on is set.
	    		checkAndUpdateCommand("01 01", !errorcode_on,errorcode_on, 1);

				Log.d("0101", "checkAndUpdateCommand not null");
	    	}else{
	    		checkAndUpdateCommand("01 01", !errorcode_on,errorcode_on, 1);
				Log.d("0101", "checkAndUpdateCommand null");
	    	}
	    	
	    }
	 
	 // update if necessary
		public boolean checkAndUpdateCommand (String Command, boolean Del, boolean Add,int Level) {
			// Finds Command in tempCommands by linear search and returns whether it was already
			// there before any change. If it is present and Del is set, both the entry and the
			// level at the same index are removed. If it is absent and Add is set, both are
			// appended. With Del and Add both false it is a pure lookup, which is how the
			// fault-code branch uses it. Adding "01 01" also clears haveDTC, so the next 4101
			// reply that shows codes schedules a fresh "03" read.
			boolean existed = false;
			int i=0;
			while ( i < tempCommands.size( ) &&!tempCommands.get(i).equals(Command) ) i++;
			if (i < tempCommands.size( )) {
				existed = true;
				if (Del) {
					tempCommands.remove(i);
					commandsLevel.remove(i);
				}
			} else {
				if (Add) {
					if (Command.equals("04")) clearingTroubleCode = true;
					if (Command.equals("01 01")) haveDTC = false;
					tempCommands.add(Command);
					commandsLevel.add(Level);
				}
			}
			return existed;
		}
	 
	    // Expands tempCommands into commands. Pass j adds, in list order, every command whose
	    // level is at least j, and the passes stop at the first j that adds nothing, or after j =
	    // 99. A level-n command therefore appears n times per cycle, and a level of 0 or less
	    // never appears. Example: "01 0C" at level 3 and "01 0D" at level 1 give 0C, 0D, 0C, 0C.
	    // Both commands and commandQueue are rebuilt, so entries added to them elsewhere, such as
	    // the "03" from the fault branch, are dropped.
	    public void updateCommandsToQueue() {
	    	commandQueue.clear();
	    	commands.clear();
	    	for(int j=1;j<100;j++) {
	    		boolean find=false;
	    		for(int i=0;i<tempCommands.size();i++) {
	    			if(commandsLevel.get(i)>=j) {
	    				find = true;
	    				commands.add(tempCommands.get(i));
	    			}
	    		}
	    		if(!find) {
	    			break;
	    		}
	    	}
	    	for(int i=0;i<commands.size();i++) {
	    		commandQueue.add(commands.get(i));
	    	}
	    }
	 
	    
	    //設定會傳送的OBD命令
		public void addAllCommandstoQueue() {
			// Replaces only the pending queue with one pass over a fixed list of mode 01 PIDs plus
			// AT RV. commands is left as it was, so once this batch drains the handler goes back
			// to cycling through commands.
			commandQueue.clear();
			commandQueue.add("01 0C"); //引擎轉速
			commandQueue.add("01 0D"); //速度
			commandQueue.add("01 05"); //冷卻液溫度
			commandQueue.add("01 11"); //絕對油門位置
			commandQueue.add("01 10"); //空氣進氣量 MAF = (256 * A + B) / 100  [g/s]
			commandQueue.add("01 0F"); //進氣溫度	  result = A-40 
			commandQueue.add("01 01"); //監視狀態

			commandQueue.add("01 04"); //計算負載值	
			commandQueue.add("01 06"); //短期燃料部分- Bank 1
			commandQueue.add("01 07"); //長期燃料部分 - Bank 1
			commandQueue.add("01 08"); //短期燃料部分- Bank 2
			commandQueue.add("01 09"); //長期燃料部分 - Bank 2
			commandQueue.add("01 0A"); //燃油壓力
			commandQueue.add("01 0B"); //進氣歧管壓力	
			commandQueue.add("01 0E"); //引擎時間	
			commandQueue.add("01 14"); //氧氣感測器  電壓及短期燃油調整
			commandQueue.add("01 15");
			commandQueue.add("01 16");
			commandQueue.add("01 17");
			commandQueue.add("01 18");
			commandQueue.add("01 19");
			commandQueue.add("01 1A");
			commandQueue.add("01 1B");
			commandQueue.add("01 1F"); //上次引擎啟動後的時間		
			commandQueue.add("01 21"); //故障燈（MIL ON) 從最後一刻清除故障代碼
			commandQueue.add("01 22"); //相對燃料導軌壓力(相對於歧管真空)
			commandQueue.add("01 23"); //燃油軌（漢壓力直接注入）
			commandQueue.add("01 2C"); //EGR 廢氣再循環流量	
			commandQueue.add("01 2D"); //EGR 錯誤	
			commandQueue.add("01 2E"); //Evaporative Purge
			commandQueue.add("01 2F"); //燃料輸入水平
			commandQueue.add("01 31"); //自清除代碼後的行駛距離
			commandQueue.add("01 32"); //蒸汽壓力
			commandQueue.add("01 33"); //大氣壓
			commandQueue.add("01 34");
			commandQueue.add("01 35");
			commandQueue.add("01 36");
			commandQueue.add("01 37");
			commandQueue.add("01 38");
			commandQueue.add("01 39");
			commandQueue.add("01 3A");
			commandQueue.add("01 3B");
			commandQueue.add("01 3C"); //催化化溫度	
			commandQueue.add("01 3D"); //催化化溫度	
			commandQueue.add("01 3E"); //催化化溫度	
			commandQueue.add("01 3F"); //催化化溫度	
			commandQueue.add("01 42"); //模組電壓	
			commandQueue.add("01 43"); //絕對負載值
			commandQueue.add("01 45"); //相對節流閥位置
			commandQueue.add("01 46"); //環境空氣溫度
			commandQueue.add("01 47"); //絕對節流閥位置 B
			commandQueue.add("01 48"); //絕對節流閥位置 C
			commandQueue.add("01 49"); //絕對加速油門位置 D
			commandQueue.add("01 4A"); //絕對加速油門位置 E
			commandQueue.add("01 4B"); //絕對加速油門位置 F
			commandQueue.add("01 4D"); //發動機故障  
			commandQueue.add("01 4E"); //上次清除故障代碼後的時間
			commandQueue.add("01 52"); //燃料醇濃度
			commandQueue.add("01 53"); //蒸發系統絕對壓力
			commandQueue.add("01 54"); //蒸發系統的廢氣壓力（靈敏）
			commandQueue.add("01 55"); 
			commandQueue.add("01 56"); 
			commandQueue.add("01 57"); 
			commandQueue.add("01 58");
			commandQueue.add("01 59");
			commandQueue.add("01 5A"); //油門
			commandQueue.add("01 5B"); //混合電池組
			commandQueue.add("01 5C"); //油溫
			commandQueue.add("01 5D"); //燃油注入計時油
			commandQueue.add("01 5E"); //發動機燃料率
			commandQueue.add("01 61"); //Driver's Demand 
			commandQueue.add("01 62"); //實際引擎峰值
			
			commandQueue.add("01 63"); //引擎做工
			commandQueue.add("01 78"); //濾清床溫度
			commandQueue.add("01 79"); //過濾床溫度
			commandQueue.add("AT RV"); //外部供電方式
	    }
	    // Replaces the queue with "ATH1" followed by scan commands, and empties commands so the
	    // reply handler stops topping the queue up; after this batch it falls back to the delayed
	    // "01 0c". With txt null it queues "20 05" through "2F 05", 16 commands. With an ID it
	    // queues txt followed by every byte from 80 to F7 whose low digit is 0 to 7, and it queues
	    // that 64-command block twice, 128 commands in all. Example: i = 10 and j = 3 give "A3",
	    // so the command is txt + " A3".
	    public void addAllSpecialCmdQueue(String txt){
	    	commandQueue.clear();
	    	commandQueue.add("ATH1");
	    	// 記錄跟隨 ID
	    	if(txt == null){ // txt = null 識別TPMS ID
	    		
		        String tmp;
	    		for (int i=0; i<16; i++){
	    			tmp = ("2"+Integer.toHexString(i));
	    			tmp = tmp.toUpperCase();
	    			commandQueue.add(tmp+" 05");
		        }	    		
	    	} 
	    	
	     	if(txt !=null){ // 當收到ID 開始記錄
		    	String tmp;
	    		for (int i=8; i<16; i++)
			        for (int j=0; j<8; j++){
			    		tmp = (Integer.toHexString(i)+Integer.toHexString(j));
			    		tmp = tmp.toUpperCase();
			    		commandQueue.add(txt+" "+tmp);
			        }
	    		for (int i=8; i<16; i++)
			        for (int j=0; j<8; j++){
			    		tmp = (Integer.toHexString(i)+Integer.toHexString(j));
			    		tmp = tmp.toUpperCase();
			    		commandQueue.add(txt+" "+tmp);
			        }
	     	}
	    	commands.clear();
			
	    }
	    // Queues sendString and, on the first call only, starts one sender thread that wakes every
	    // delayTime ms and sends at most one queued command per wake-up. Later calls only enqueue,
	    // so the first call's delay applies for the thread's whole life; every call in this class
	    // passes 2000. After onDestroy interrupts the thread, Sendthread still refers to it, so
	    // later calls only add to sendQueue.
	    public void SendMessageThread(long delayTime,String sendString) {
	    	if(Sendthread == null) {
	    		sendQueue.add(sendString);
	    		
	    		Sendthread= new Thread(new Runnable() {
	    			public void run() {
	    				try {
	    					do{
	    						Thread.sleep(delayTime);
	    						if(sendQueue.size()>0)
	    							sendMessage(sendQueue.poll());
	    					} while(true);
	    				}catch (InterruptedException e) {
	    					e.printStackTrace();
	    				}
	    			}
	    		});
	    		Sendthread.start();
	    	} else {
	    		sendQueue.add(sendString);
	    	}
	    	
	    }
	    // Starts the watchdog. Every 10 s it checks the Bluetooth state and the age of
	    // update_timestamp. On a lost link it reports STATE_LOST to the menu's handler, first
	    // finishing the real-time or HUD screen if that is the host, and then calls
	    // onDestroy(true). That call interrupts this same thread, so its next sleep throws and the
	    // loop ends. Each call starts another thread and overwrites liveThread, so only the latest
	    // one can be interrupted.
	    public void CheckConnectLive() {
	    	liveThread= new Thread(new Runnable() {
    			public void run() {
    				try {
    					do{
    						// The sleep and the threshold are both 10 s, so a link counts as lost
    						// between 10 and 20 s after its last received chunk.
    						Thread.sleep(10000);
    				    	long timestamp = (new Date()).getTime();
    				    	// not connected, or no data received for 10 seconds
    				    	if(mChatService.getState() != BluetoothService.STATE_CONNECTED || (timestamp - update_timestamp) >= 10000){
    					    	// 先把旁邊關掉
    					    	if(p_classtype==CLASS_MenuActivity) {
    					    		parent_MenuActivity.mHandler.obtainMessage(MESSAGE_STATE_CHANGE, BluetoothService.STATE_LOST, -1).sendToTarget();
    					    	} else if(p_classtype==CLASS_RealTimeCarInfo) {
    			     				parent_RealTimeCarInfo.finish();
    			     	    		parent_MenuActivity.mHandler.obtainMessage(MESSAGE_STATE_CHANGE, BluetoothService.STATE_LOST, -1).sendToTarget();    	
    			     	    	} else if(p_classtype==CLASS_CarDiagnosis) {
    			     	    		parent_MenuActivity.mHandler.obtainMessage(MESSAGE_STATE_CHANGE, BluetoothService.STATE_LOST, -1).sendToTarget();
    			     	    	} else if(p_classtype==CLASS_HudActivity) {
    			     				parent_HudActivity.finish();
    			     	    		parent_MenuActivity.mHandler.obtainMessage(MESSAGE_STATE_CHANGE, BluetoothService.STATE_LOST, -1).sendToTarget();
    			     	    	}
							  Log.d("outputLog", "Bluetooth Service STATE DISCONNECTED");
							  onDestroy(true);
    				    	}	
    					} while(true);
    				}catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
    		});
    		liveThread.start();
	    }
	    
		// Arms the service flag and sends the first command. Nothing else starts the exchange,
		// because every later command is sent by the reply handler in answer to a reply. The menu
		// starts with "AT E0" and the other hosts with "01 01"; the commands setform queued go out
		// on the replies that follow.
		private void showInfo(){
 			mChatService.setFlag(true);
		if(p_classtype==CLASS_MenuActivity) {
			sendMessage("AT E0");
		} else {
			sendMessage("01 01");
		}
 		}
		 
		

	 // Fills the fault-code lookup tables, seeds the queue and takes over the shared Bluetooth
	 // service. Only the menu host queues the adapter setup commands; every host queues three "01
	 // 0c" requests. commands starts with just "01 01", so until setDataEnable and
	 // updateCommandsToQueue run, the round robin asks only for fault status. Passing mHandler to
	 // setmHandler is what routes the service's replies to this instance.
	 private void setform(){
		firstCode.put("00", "P");
	    firstCode.put("01", "C");
	    firstCode.put("10", "B");
	    firstCode.put("11", "U");
	    secondCode.put("00", "0");
	    secondCode.put("01", "1");
	    secondCode.put("10", "2");
	    secondCode.put("11", "3");
	     
		if(p_classtype==CLASS_MenuActivity) {
			// AT L0 turns line feeds off on the adapter. The handler parses only the text before
			// the first line feed, and this keeps a multi-line reply inside that first piece, with
			// its lines joined once the filter drops the carriage returns.
			commandQueue.add("AT L0");
			commandQueue.add("AT ST 3e");
			commandQueue.add("AT SP 0");
		} 
		commandQueue.add("01 0c");
		commandQueue.add("01 0c");
		commandQueue.add("01 0c");

		commands.add("01 01");
		
		mChatService = MenuActivity.carBluetoothService;
		MenuActivity.carBluetoothService.setmHandler(mHandler);
	}
	 
	 // Appends a carriage return, which ends a command for the adapter, and writes the bytes in
	 // the platform default charset. An empty string writes nothing. It is called from the reply
	 // handler, from the delayed sender thread and from showInfo and wakeUp.
	 public void sendMessage(String message) {
			// Check that we're actually connected before trying anything
			  if (mChatService.getState() != BluetoothService.STATE_CONNECTED) {
			        // In any other state the command is dropped, with no retry and no queueing.
			        return;
			       }
		
			  // Check that there's actually something to send
			  if (message.length() > 0) {
				  // Get the message bytes and tell the BluetoothService to write
				  byte[] send = (message+"\r").getBytes();	
				  mChatService.write(send);
			   }
		 	}
	 
	 // Starts a new CarStateUploadThread on each call. The fault branches call it only when the
	 // saved state text or date has changed, which limits uploads to changes and to the first
	 // report of each day.
	 public void uploadCarState() {
		 CarStateUploadThread CarStateUp = new CarStateUploadThread(idsn, context);
			CarStateUp.start();
	 }
		
	
	 String formattedDate;
	 // mHandler
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		boolean firstSetup = true;
		
		long time = 0;			
		
		@Override
		public void handleMessage(Message msg) {


			// The no-argument Handler binds to the Looper of the thread that constructs this
			// object, so replies are parsed there one at a time. timestamp is read once per chunk
			// and reused below as the sample time for the speed and air-flow integrals.
			long timestamp;
			switch (msg.what) {
			
			//from BluetoothService BluetoothState:
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				
								
				}
				break;
				
			//from BluetoothService:  Message received from the Bluetooth Service
			case MESSAGE_READ:
					//获取系统时间 单位（毫秒）
				timestamp = (new Date()).getTime();
				// Refreshed on every received chunk, even an incomplete one; this is the value the
				// watchdog compares against.
				update_timestamp = timestamp;
								
					// Gather the message bytes 					
				byte[] readBuf = (byte[]) msg.obj;
					// Construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);
				String OldSend = "-1";
						
				// One reply can arrive split across several messages. Chunks therefore build up in
				// myMessage until one ends with the adapter's '>' prompt, and only then is the
				// buffer parsed and emptied.
				myMessage += readMessage;
						
						
				if (myMessage.substring(myMessage.length()-1).equals(">")) {	
							
					// Only tokens[0], the text before the first line feed, is used from here on.
					String[] tokens = myMessage.split("\n");
					myMessage = "";									

					String[] returnTemp = tokens[0].split(">");

					// The filter keeps capital letters, digits and dots and drops spaces, carriage
					// returns and colons. So "41 0C 1A F8\r" becomes "410C1AF8", and "12.3V" keeps
					// its dot. Every check below matches against this squeezed text.
					String returnCode = "";
					try {
						returnCode = returnTemp[0].replaceAll("[^A-Z0-9.]","");
					} catch (ArrayIndexOutOfBoundsException e) {
						// nothing before the prompt: keep the empty code
					}
					// Records, on every reply, which host currently owns the exchange.
					SharedPreferencesManage.saveObdNowClass(String.valueOf(p_classtype));
						
					if(returnTemp.length > 0 && returnTemp[0] != null)
					{
						if(returnCode.contains("OK")) Log.d("outputLog", "recive = "+returnCode);
					}
						// Exactly one command goes out per complete reply, so the adapter always
						// has one request outstanding. OldSend takes the command this reply
						// answers before SendObj moves on to the next command.
						if (commandQueue.size() > 0) {
							
							OldSend = SendObj;
							SendObj = commandQueue.poll();
							if(SendObj.contains("AT L0")||SendObj.contains("AT ST")||SendObj.contains("AT SP"))
								Log.d("outputLog", "send = "+SendObj);
							// When a reply contains STOPPED, the next command goes through the
							// delayed sender about 2 s later instead of being sent at once.
							if(returnCode.contains("STOPPED"))
								SendMessageThread(2000, SendObj);
							else
								ObdMessageHand.this.sendMessage(SendObj);
						} else {
							// With nothing queued, the exchange would stall. An engine-speed
							// request is handed to the delayed sender instead, and its reply
							// restarts the cycle.
							SendMessageThread(2000, "01 0c");
							
						}
						
						// Top-up: while commandQueue is shorter than commands, one entry of
						// commands is appended per reply, with count cycling through the list.
						// Example: with commands of size 4 and count at 4, count wraps to 0,
						// commands[0] is appended and count becomes 1. With commands empty,
						// nothing is appended.
						if (count >= commands.size() ) count = 0;
						if (commands.size() > 0 && commandQueue.size() < commands.size()) {
							commandQueue.add(commands.get(count));
									
						} 
						count++;
						
						// A "NO DATA" reply squeezes to "NODATA". The command that produced it
						// (OldSend) is then removed from tempCommands, which takes effect the next
						// time updateCommandsToQueue runs. If the queue was empty, OldSend is
						// still "-1" and matches nothing.
						if(returnCode.contains("DATA")) {
							checkAndUpdateCommand(OldSend,true, false,0);
						}
						
						// The SEARCHING and STOPPED status words were already used above to choose
						// the send path, and are now removed from the code before the prefix
						// checks below.
						returnCode = returnCode.replace("SEARCHING","");
						returnCode = returnCode.replace("STOPPED","");
						
						// bluetoothConnected goes from 0 to 1 on the first reply that is exactly
						// "OK", and from 1 to 2 on the first engine-speed reply after that. A
						// value of 2 therefore means a setup command and then a live-data request
						// were both answered.
						if(returnCode.equals("OK") && bluetoothConnected==0)	{
							bluetoothConnected = 1;
						}
						
						// Any code containing a V is read as an AT RV voltage. The text before the
						// first V is parsed, 0.8 is added, and the result is rounded to one
						// decimal through "##.0". Example: "12.3V" becomes 12.3 + 0.8 = 13.1,
						// which is posted as a Float with what 109 and logged as 131.
						if (returnCode.contains("V")) {
							int voltInt = returnCode.indexOf('V');										
				        	float volt = Float.parseFloat(returnCode.substring(0, voltInt))+0.8f;   // AD PIN 電壓修正
				        	DecimalFormat df = new DecimalFormat("##.0");
				            volt = Float.parseFloat(df.format(volt));
							//返回狀態
							db_msg = Message.obtain();
							db_msg.obj = volt;
							db_msg.what = 109;
							p_dataHandler.sendMessage(db_msg);	
	
						    // The low-voltage flag is saved once when the voltage first drops
						    // below 12. Each reading at 12 or above clears it; voltageTempShowed
						    // stops repeated saves while the voltage stays low.
						    if(startVoltageTemp) {
								if(volt<12&&!voltageTempShowed) {
									SharedPreferencesManage.saveObdVoltageShowed(true);	
									voltageTempShowed=true;
								} else if(volt>=12) {
									SharedPreferencesManage.saveObdVoltageShowed(false);
									voltageTempShowed=false;
								}
			    			}
						    
							if(startVoltageLog) {
								addValueTimeToArray(Log_Voltage,(int)(volt*10));
							}
						}
						
						// Every branch below reads fixed character positions. After the
						// four-character prefix, byte A is at characters 4–5, B at 6–7, C at 8–9
						// and D at 10–11. The branches are independent ifs, not else-ifs, so each
						// reply is compared against every prefix.
						if (returnCode.length() >= 4) {
							
							//DTC
							if (returnCode.substring(0, 4).equals("4101")) {
								// 4101 returns the monitor status. The top bit of byte A is
								// dropped and the remaining seven bits give the stored fault
								// count, which codeNumber keeps for the 43 parser. Example: A =
								// 0x83 is 10000011, which leaves 0000011, so 3 codes.
								String codeString = returnCode.substring(4, 6);
						        String codeBin = Integer.toBinaryString(Integer.parseInt(codeString, 16));
						        while (codeBin.length() < 8) codeBin = "0" + codeBin;                 
						        codeNumber = Integer.parseInt(codeBin.substring(1), 2);
	
						        // Four cases follow. In the first, the count is above zero and no
						        // read is pending: codes are requested with "03", and a 5 s timer
						        // is started that reports the unable-to-read text unless a 43
						        // reply cancels it first.
						        if (codeNumber > 0 && !haveDTC) {
						        	// "03" is appended to the round-robin list, so it is requested
						        	// once per cycle until a zero count removes it or commands is
						        	// rebuilt.
						        	commands.add("03");
						        
						        	haveDTC = true;
						        	//DISPLAYS STATUS INFO AFTER X MILLISECONDS.
									DTCRunnable = new Runnable(){
										 public void run() {
											//返回狀態
											 String output = "無法讀取故障";

											String info = SharedPreferencesManage.loadObdState();				
											String showDate = SharedPreferencesManage.loadObdDateShowed();
											// The state is saved only when the text or the day
											// differs, so the stored state is not rewritten on
											// every reply. The shown flag is reset to "0" unless
											// the diagnosis screen is the host.
											if(!info.equals(output)||!showDate.equals(formattedDate)) {
		
												SharedPreferencesManage.saveObdState(output);
												SharedPreferencesManage.saveObdDateShowed(formattedDate);
										    	
										    	if(p_classtype!=CLASS_CarDiagnosis)
										    		SharedPreferencesManage.saveObdStateShowed("0");
											}
											
											db_msg = Message.obtain();
											db_msg.obj = output;
											db_msg.what = 0;
											p_dataHandler.sendMessage(db_msg);
		
										  }  };   
										  p_dataHandler.postDelayed(DTCRunnable, 5000); //Calls run after X milliseconds
						        } else if (codeNumber == 0 && haveDTC) {
						        	// Removes the "03" appended above, if no rebuild of commands
						        	// has dropped it since.
						        	commands.remove("03");
						        	haveDTC = false;
						        	
									// The count is back to zero. The pending return-to-error check
									// is cancelled, and the good-condition text "狀況良好" is saved
									// and uploaded if it differs from the stored state or date; it
									// is posted with what 0 either way.
									if (CleanDTCRunnable != null) p_dataHandler.removeCallbacks(CleanDTCRunnable);
										String info = SharedPreferencesManage.loadObdState();				
										String showDate = SharedPreferencesManage.loadObdDateShowed();
										if(!info.equals("狀況良好")||!showDate.equals(formattedDate)) {
		
											SharedPreferencesManage.saveObdState("狀況良好");
											SharedPreferencesManage.saveObdDateShowed(formattedDate);
									    							    	
									    	if(p_classtype!=CLASS_CarDiagnosis)
									    		SharedPreferencesManage.saveObdStateShowed("0");
									    	
									    	uploadCarState();
										}
										
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = "狀況良好";
										db_msg.what = 0;
										p_dataHandler.sendMessage(db_msg);
								} else if (codeNumber == 0 && !haveDTC) {
									
										// The count is zero and nothing was pending: this gives
										// the same good-condition report, posted on every such
										// reply.
										String info = SharedPreferencesManage.loadObdState();				
										String showDate = SharedPreferencesManage.loadObdDateShowed();
										if(!info.equals("狀況良好")||!showDate.equals(formattedDate)) {
		
											SharedPreferencesManage.saveObdState("狀況良好");
											SharedPreferencesManage.saveObdDateShowed(formattedDate);
									    							    	
									    	if(p_classtype!=CLASS_CarDiagnosis)
									    		SharedPreferencesManage.saveObdStateShowed("0");
											uploadCarState();
										}
										
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = "狀況良好";
										db_msg.what = 0;
										p_dataHandler.sendMessage(db_msg);
								} else if (codeNumber > 0 && haveDTC && p_classtype == CLASS_CarDiagnosis && parent_CarDiagnosis.car_now_state ==FragmentCarDiagnosis.STATE_ERROR_CLEARING) {
									// 5秒後更新診斷列表狀態
									 CleanDTCRunnable = new Runnable(){
										 public void run() {
											 parent_CarDiagnosis.setCardiagnosis_list_state(FragmentCarDiagnosis.STATE_ERROR);
										  }  };   
									 p_dataHandler.postDelayed(CleanDTCRunnable, 5000);
								}
							}
							
							// Stored-code replies are frames starting with "43", "014043" or
							// "00E043". They are parsed only while haveDTC is set, that is after a
							// 4101 reply reported codes.
							if (haveDTC && (returnCode.length() >= 2 && returnCode.substring(0, 2).equals("43")
								|| (returnCode.length() >= 6 && returnCode.substring(0, 6).equals("014043")) || (returnCode.length() >= 6 && returnCode.substring(0, 6).equals("00E043")))) {
								// A code reply has arrived, so the 5 s unable-to-read fallback is
								// cancelled.
								if (DTCRunnable != null) p_dataHandler.removeCallbacks(DTCRunnable);
								// If the settings do not include "01 01", "03" is removed from
								// tempCommands and the lists are rebuilt. This also drops the "03"
								// that was added to commands, so the round robin goes back to the
								// configured commands.
								if(!checkAndUpdateCommand("01 01",false, false,1)) {
									checkAndUpdateCommand("03",true, false,1);
									updateCommandsToQueue();
								}

								// The code string is built from 14-character chunks: the first two
								// characters of each chunk ("43") are dropped and the rest are
								// joined. Example: the chunk "43013304200000" gives
								// "013304200000", which holds the codes 0133, 0420 and 0000.
								int code_length = returnCode.length();
								String codes = "";
								for (int i = 0; i< code_length; i=i+14) {
									int sublen = 14;
									if( i+14> code_length ) sublen = code_length-i;
									codes += returnCode.substring(i+2, i+sublen);
								}
								// For the two prefixed forms, the code string is instead
								// everything after the first six characters.
								if (returnCode.substring(0, 6).equals("014043")
								|| (returnCode.substring(0, 6).equals("00E043"))) {
									codes = returnCode.substring(6);									
								}
								try {

									String output = "";
									// Exactly codeNumber codes are read, four hex digits each, so
									// zero padding beyond that count is ignored. If the string is
									// too short, substring throws, and the catch below breaks out
									// of the switch, which skips every remaining prefix check for
									// this reply.
									for (int i = 0; i < codeNumber; i++) {
										String code = codes.substring(i*4, 4+(i*4));
										// The four bits of the first hex digit choose the letter
										// (top two bits) and the first digit (lower two bits); the
										// other three hex digits are copied as they are. Examples:
										// "0133" is 0000, so P and 0, giving P0133; "4123" is
										// 0100, giving C0123; "C141" is 1100, giving U0141.
										String codeBin = Integer.toBinaryString(Integer.parseInt(code.substring(0,1), 16));
										while (codeBin.length() < 4) codeBin = "0" + codeBin;
										String pCode = firstCode.get(codeBin.substring(0,2)) + secondCode.get(codeBin.substring(2,4)) + code.substring(1);
										if (i == codeNumber-1) output += pCode;
										else output += pCode+",";
									}
									
									String info = SharedPreferencesManage.loadObdState();				
									String showDate = SharedPreferencesManage.loadObdDateShowed();
									// The code list is stored and uploaded only when it or the day
									// has changed.
									if(!info.equals(output)||!showDate.equals(formattedDate)) {

										SharedPreferencesManage.saveObdState(output);
										SharedPreferencesManage.saveObdDateShowed(formattedDate);
								    	
								    	if(p_classtype!=CLASS_CarDiagnosis)
								    		SharedPreferencesManage.saveObdStateShowed("0");
								    	uploadCarState();
									}
									
									 // If any code in this list appears as a substring of the
									 // output, the wheel-module alarm resource is played once for
									 // this reply.
									 String[] wheel_error = new String[] { "C0030", "C0031", "C0032", "C0033"
									,"C0034", "C0035", "C0036",  "C0037"
									,"C0038", "C0039", "C003A",  "C003B"
									,"C003C", "C003D", "C003E",  "C0238"

									,"C0077", "C1155", "C0205",  "C0215"
									,"C1223", "C1141", "C1142",  "C1143" 	
									
									,"C1144", "C1145", "C1155", "C1165"
									,"C1175", "C1233", "C1234", "C1235"
									,"C1236"	
									};
									boolean have_wheel_error=false;
									for(String s_w_e : wheel_error) {
										if(output.indexOf(s_w_e)!=-1) {
											have_wheel_error=true;
										}
									}
									
									if(have_wheel_error) { //　車輪模組有故障
										//語音:車輪模組有故障
										Speech.speechRes(R.raw.wheel_error_alarm);
									}

									//移除重複的Error
									ArrayList<String> arr = new ArrayList<String>();
									// Duplicates are removed, keeping first-seen order, before the
									// result is posted with what 0. The saved state and the wheel
									// check use the list that still has duplicates. Example:
									// "P0133,P0133,C0035" becomes "P0133,C0035".
									String[] Temp = output.split(",");
									String outputfinal = "";
								    for(String s : Temp)
								    	if(arr.contains(s)==false)
								    		arr.add(s);
								    for(String s : arr)
								    	outputfinal += s+",";
								    if (outputfinal.length() >=0)
								    	outputfinal = outputfinal.substring(0,outputfinal.length()-1);
								    
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = outputfinal;
									db_msg.what = 0;
									p_dataHandler.sendMessage(db_msg);
									

								} 
								catch(IndexOutOfBoundsException e) {
									e.printStackTrace();
									break;
								}
								catch (Exception e) {
									e.printStackTrace();
									break;
								}
							} 
							
							// Checking if there are pending codes
							if (returnCode.substring(0, 2).equals("47")) {
								int peddingCodeNumber = Integer.parseInt(returnCode.substring(2, 4), 16);
								String peddingCode = returnCode.substring(4);
								// A non-CAN reply has no count byte, so its first code byte is read as
								// the count: only the codes present are read.
								for (int i = 0; i < peddingCodeNumber && 4+(i*4) <= peddingCode.length(); i++) {
									String code = peddingCode.substring(i*4, 4+(i*4));
									String codeBin = Integer.toBinaryString(Integer.parseInt(code.substring(0,1), 16));
									while (codeBin.length() < 4) codeBin = "0" + codeBin;
								}
							}
							
							// get engine rpm
							if (returnCode.substring(0, 4).equals("410C")) {
								if(bluetoothConnected==1) {
									bluetoothConnected = 2;
								}
								// Engine speed = (256A + B) / 4 rpm. Example: 1A F8 gives 26·256 +
								// 248 = 6904, which is 1726 rpm, posted with what 1.
								String rpms = returnCode.substring(4, 8);
								int a = Integer.parseInt(rpms.substring(0, 2), 16);
								int b = Integer.parseInt(rpms.substring(2, 4), 16);
								int rpm = (256 * a + b) / 4;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = rpm;
								db_msg.what = 1;
								p_dataHandler.sendMessage(db_msg);
								if(startRpmLog) {
									addValueTimeToArray(Log_Rpm, rpm);
								}
							}
							
							// get water temperature
							if (returnCode.substring(0, 4).equals("4105")) {
								// Coolant temperature = A − 40 °C; example 0x7B = 123 gives 83.
								// The raw value is posted first, so it can be 0 or below, while
								// the saved and logged value is raised to 1 when it is at or below
								// 0.
								String temperature_s = returnCode.substring(4, 6);
				        		int a = Integer.parseInt(temperature_s.substring(0, 2), 16);
					        	int temperature= a - 40;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = temperature;
								db_msg.what = 2;
								p_dataHandler.sendMessage(db_msg);	
								
								//當水溫低於0度時 設置為1度供傳到手機端 偵測
								if(temperature<=0) {
									temperature = 1;
								}
								SharedPreferencesManage.saveObdWater(temperature);

							    if(startWaterTemp) {
									// Above 115 °C the warning flag is saved once; any reading at
									// or below 115 clears it.
									if(temperature>115&&!waterTempShowed) {
										SharedPreferencesManage.saveObdWaterShowed(true);	
										waterTempShowed=true;
									} else if(temperature<=115) {
										SharedPreferencesManage.saveObdWaterShowed(false);
										waterTempShowed=false;
									}
				    			}
							    
							    // The first reading from 80 to 95 °C inclusive, while the saved
							    // engine-ready flag is false, sets that flag and plays the ready
							    // sound. Nothing here clears the flag.
							    if(!SharedPreferencesManage.loadEngineReady()&& temperature>=80&&temperature<=95) {
							    	// Engine is ready
							    	SharedPreferencesManage.saveEngineReady(true);
									Speech.speechRes(R.raw.info4);
								}
							    
							    if(startEnginTempLog) {
							    		addValueTimeToArray(Log_EnginTemp,temperature);
								}
								
							}
							
							// get vehicle speed
				        	if (returnCode.substring(0, 4).equals("410D")) {
				        		// Speed = A km/h, posted with what 3.
				        		String speed_s = returnCode.substring(4, 6);
				        		int a = Integer.parseInt(speed_s.substring(0, 2), 16);
					        	int speed= a;
					        	
								//返回狀態
								db_msg = Message.obtain();
								db_msg = Message.obtain();
								db_msg.obj = speed;
								db_msg.what = 3;
								p_dataHandler.sendMessage(db_msg);	
								
								if(startFuel) { //油耗
					            	GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
									// Trapezoid integral of speed over time: (v + previous v) ×
									// Δms / 2000 gives the mean km/h multiplied by seconds.
									// Example: 60 and then 60, one second apart, gives 120 × 1000
									// / 2000 = 60. oneMinuteSpeedSum gets the unscaled product.
									// prevSpeedTime starts at 0, so the first sample only seeds
									// the previous values.
									if(prevSpeedTime>0) {
										float tempSpeedSum = (speed+prevSpeedValue)*(timestamp-prevSpeedTime);
										globalVariable.recodeSpeedSum+=tempSpeedSum/2000f;
										globalVariable.oneMinuteSpeedSum+=tempSpeedSum;
										SharedPreferencesManage.saveRecodeSpeedSum(globalVariable.recodeSpeedSum);
									}
									prevSpeedTime = timestamp;
									prevSpeedValue = speed;
								} 
								
	
								Calendar c = Calendar.getInstance(); // 创建日历
								
								if(startSpeedUp) {
									// Acceleration timer. While the car is stopped, the start time
									// is reset on every zero reading, so it marks the last zero
									// sample; at least one zero reading is needed before any
									// result. The first reading of 60 km/h or more turns it into
									// elapsed seconds and sends them through CarLogBackupThread.
									// Example: last zero at 10 000 ms and first reading of 60 or
									// more at 18 400 ms gives 8.4 s. speedUp_complete then blocks
									// further results until the speed is 0 again.
									if(speed==0&&!speedUp_complete) {
										speedUp_time = c.getTimeInMillis();
									} 
						
									if(speed>=60&&!speedUp_complete&&speedUp_time!=0) {
										speedUp_time =  c.getTimeInMillis()-speedUp_time;
										float speedup = (float)speedUp_time/1000f;
										
										carLogBackupThread =
												new CarLogBackupThread(p_dataHandler,context, idsn, null, speedup,0f,false);
										carLogBackupThread.start();
										
										speedUp_complete=true;
									} 
									
									if(speed==0&&speedUp_complete) {
										speedUp_complete=false;
									}
								}
								
								if(startSlowDown) {
									// Braking timer. Each reading from 60 to 65 km/h restarts the
									// clock, so it measures from the last such reading to the
									// first stop. Example: last 62 km/h at 5 000 ms and 0 at 9 500
									// ms gives 4.5 s. slowDown_complete is cleared at the next
									// reading of 60 or more.
									if(speed>=60&&speed<=65&&!slowDown_complete) {
										slowDown_time = c.getTimeInMillis();
									} 
						
									if(speed==0&&!slowDown_complete&&slowDown_time!=0) {
										slowDown_time =  c.getTimeInMillis()-slowDown_time;
										float slowdown = (float)slowDown_time/1000f;
										
										carLogBackupThread =
												new CarLogBackupThread(p_dataHandler,context, idsn, null, 0f,slowdown,false);
										carLogBackupThread.start();
		
										slowDown_complete=true;
									} 
									
									if(speed>=60&&slowDown_complete) {
										slowDown_complete=false;
									}
								}
								
								//send_speed_log
								if(startSpeedLog) {
									addValueTimeToArray(Log_Speed,speed);
								} 
								
								Calendar calendar = Calendar.getInstance();
								// Distance in km by the trapezoid rule: (v + previous v) km/h ×
								// Δms / 7.2e6, because halving the sum and dividing milliseconds
								// by 3.6e6 gives hours. Example: 60 and 60, one second apart,
								// gives 120 × 1000 / 7.2e6 ≈ 0.0167 km. timeDuration starts at −1,
								// so the first sample only records its time and speed.
								if (timeDuration >= 0) {
									long time = calendar.getTimeInMillis();
									float speedSum = ((float)speed+speedRecode)*(time - timeDuration);
									double integral = speedSum/7.2e6f;
									GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
									globalVariable.realDistance += integral;
									globalVariable.useDistance += integral;
									globalVariable.useDistance_OBD += integral;
									globalVariable.oneMinuteTripDistance+=speedSum;
									// The unuploaded totals are read from preferences, increased
									// and written back on every sample.
									SharedPreferencesManage.saveUnuploadDistance(Double.toString(Double.parseDouble(SharedPreferencesManage.loadUnuploadDistance())+integral));
									
									globalVariable.recodeDistance+=integral;
									SharedPreferencesManage.saveUnuploadDistanceOBD(Double.toString(Double.parseDouble(SharedPreferencesManage.loadUnuploadDistanceOBD())+integral));
	
									// The running totals are written to preferences only after
									// realDistance has grown by more than 0.1 km since the last
									// write.
									if ((globalVariable.realDistance-distance_pref)>0.1f) {
										distance_pref = globalVariable.realDistance;
										SharedPreferencesManage.saveRealDistance(Double
												.toString(globalVariable.realDistance));
										SharedPreferencesManage.saveUseDistance(Double
												.toString(globalVariable.useDistance));
										SharedPreferencesManage.saveUseDistanceOBD(Double
												.toString(globalVariable.useDistance_OBD));
										
										SharedPreferencesManage.saveRecodeDistance(Double
												.toString(globalVariable.recodeDistance));
									}
									
									
								}
								speedRecode = speed;
								timeDuration = calendar.getTimeInMillis();
				        	}
				        	// get air flow
				        	if (returnCode.substring(0, 4).equals("4110")) {
				        		// Air flow = (256A + B) / 100 g/s in integer arithmetic, so
				        		// fractions are dropped. Example: 01 F4 = 500 gives 5 g/s, posted
				        		// with what 4.
				        		String massAirFlow = returnCode.substring(4, 8);
				        		
				        		int a = Integer.parseInt(massAirFlow.substring(0, 2), 16);
					        	int b = Integer.parseInt(massAirFlow.substring(2, 4), 16);
					        	int airflow = (256 * a + b) / 100; //g/s
					        	
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = airflow;
								db_msg.what = 4;
								p_dataHandler.sendMessage(db_msg);	
							
								if(startFuel) {
					            	GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
									// The same trapezoid integral as for speed, applied to air
									// flow with its own previous time and value.
									if(prevAirFlowTime>0) {
										globalVariable.recodeAirflowSum+=((airflow+prevAirFlowValue)*(timestamp-prevAirFlowTime))/2000f;
										globalVariable.oneMinuteAirflowSum+=((airflow+prevAirFlowValue)*(timestamp-prevAirFlowTime));
										SharedPreferencesManage.saveRecodeAirflowSum(globalVariable.recodeAirflowSum);
									}
									prevAirFlowTime = timestamp;
									prevAirFlowValue = airflow;
								} 
					        	
					        	
					        	if(startAirFlowLog) {
					        		addValueTimeToArray(Log_AirFlow,airflow);
								}
				        	}
				        	// get intake air temperature
				        	if (returnCode.substring(0, 4).equals("410F")) {
				        		 // Intake air temperature = A − 40 °C, posted with what 5.
				        		 String temperature_s = returnCode.substring(4, 6);
				        		 int a = Integer.parseInt(temperature_s.substring(0, 2), 16);
					        	 int temperature= a - 40;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = temperature;
								db_msg.what = 5;
								p_dataHandler.sendMessage(db_msg);	
				        	}

				        	// get throttle position and engine load
				        	if(returnCode.substring(0,4).equals("4111")) {
				            	// Percent readings scale byte A by 100/255 with integer division.
				            	// Example: 0x80 = 128 gives 50 %.
				            	String throttlePositionP = returnCode.substring(4,6);
				            	int throttlePosition = (Integer.parseInt(throttlePositionP.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = throttlePosition;
								db_msg.what = 6;
								p_dataHandler.sendMessage(db_msg);	
				            } 
				        	if(returnCode.substring(0,4).equals("4104")) {
				            	String engine_load_s = returnCode.substring(4,6);
				            	int engine_load = (Integer.parseInt(engine_load_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = engine_load;
								db_msg.what = 7;
								p_dataHandler.sendMessage(db_msg);	
								if(startEnginLoadLog) {
									addValueTimeToArray(Log_EnginLoad,engine_load);
								}
				            } 
				        	if (returnCode.substring(0,4).equals("4106")) {
				            	String shortFuelBank1_s = returnCode.substring(4,6);
				            	// Fuel trims centre byte A on 128 and scale it to ±100 %: (A −
				            	// 128) × 100 / 128. Example: 0x90 = 144 gives 12 %, and 0x70 = 112
				            	// gives −12 % after truncation toward zero.
				            	int shortFuelBank1 = (Integer.parseInt(shortFuelBank1_s.substring(0,2),16)-128)*100/128;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = shortFuelBank1;
								db_msg.what = 8;
								p_dataHandler.sendMessage(db_msg);	
				            } 
				        	if (returnCode.substring(0,4).equals("4107")) {
				            	String longFuelBank1_s = returnCode.substring(4,6);
				            	int longFuelBank1 = (Integer.parseInt(longFuelBank1_s.substring(0,2),16)-128)*100/128;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = longFuelBank1;
								db_msg.what = 9;
								p_dataHandler.sendMessage(db_msg);	
				            } 
				        	if (returnCode.substring(0,4).equals("4108")) {
				            	String shortFuelBank2_s = returnCode.substring(4,6);
				            	int shortFuelBank2 = (Integer.parseInt(shortFuelBank2_s.substring(0,2),16)-128)*100/128;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = shortFuelBank2;
								db_msg.what = 10;
								p_dataHandler.sendMessage(db_msg);	
				            } 
				        	if (returnCode.substring(0,4).equals("4109")) {
				            	String longFuelBank2_s = returnCode.substring(4,6);
				            	int longFuelBank2 = (Integer.parseInt(longFuelBank2_s.substring(0,2),16)-128)*100/128;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = longFuelBank2;
								db_msg.what = 11;
								p_dataHandler.sendMessage(db_msg);	
				            }
                            if (returnCode.substring(0,4).equals("410A")) {
				            	String fuelPressure_s =  returnCode.substring(4,6);
				            	// Fuel pressure is 3 × A.
				            	int fuelPressure = Integer.parseInt(fuelPressure_s.substring(0,2),16)*3;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = fuelPressure;
								db_msg.what = 12;
								p_dataHandler.sendMessage(db_msg);	
				            }
                            if (returnCode.substring(0,4).equals("410B")) {
				            	String intakePressure_s =  returnCode.substring(4,6);
				            	// Intake manifold pressure is A in kPa. The UI receives a Float,
				            	// A/100 − 1 (100 gives 0.0, 150 gives 0.5). The log gets A − 100,
				            	// and a negative difference is stored as its magnitude plus 1000
				            	// so the value stays non-negative. Example: A = 70 gives −30,
				            	// stored as 1030; A = 130 gives 30.
				            	int intakePressure = Integer.parseInt(intakePressure_s.substring(0,2),16);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = intakePressure/100f-1;
								db_msg.what = 13;
								p_dataHandler.sendMessage(db_msg);	
								int temp = intakePressure-100;
								if(intakePressure-100<0) {
									temp = (-1)*temp+1000;
								}
								if(startIntakePressureLog) {
									addValueTimeToArray(Log_IntakePressure, temp);
								}
				            } 
                            if (returnCode.substring(0,4).equals("410E")) {
				            	String timingAdvance_s =  returnCode.substring(4,6);
				            	// Timing advance = (A − 128) / 2, truncated toward zero.
				            	int timingAdvance = ((Integer.parseInt(timingAdvance_s.substring(0,2),16))-128)/2;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = timingAdvance;
								db_msg.what = 14;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if (returnCode.substring(0,4).equals("411F")) {
				            	String runTime_s =  returnCode.substring(4,8);
				            	// Run time: 256A + B seconds, shown in minutes to one decimal.
				            	// Example: 0E 10 = 3600 s gives "60". It is posted as a String,
				            	// unlike most readings, which post an Integer.
				            	float runTime_f = ((256*Integer.parseInt(runTime_s.substring(0,2),16))+(Integer.parseInt(runTime_s.substring(2,4),16)))/60f;
				            	DecimalFormat df = new DecimalFormat("#.#");
				                String runTime = df.format(runTime_f);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = runTime;
								db_msg.what = 15;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if (returnCode.substring(0,4).equals("4121")) {
				            	String onMIL_s =  returnCode.substring(4,8);
				            	// 256A + B, posted as it is with what 16.
				            	int onMIL = 256 * Integer.parseInt(onMIL_s.substring(0,2),16) + Integer.parseInt(onMIL_s.substring(2,4),16);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = onMIL;
								db_msg.what = 16;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if (returnCode.substring(0,4).equals("4122")) {
				            	String fuelRailPressureRelative_s =  returnCode.substring(4,8);
				            	// Relative rail pressure = (256A + B) × 0.079, formatted to one
				            	// decimal and posted as a String.
				            	float fuelRailPressureRelative_f = (256 * Integer.parseInt(fuelRailPressureRelative_s.substring(0,2),16) + Integer.parseInt(fuelRailPressureRelative_s.substring(2,4),16)) * 0.079f;
				            	DecimalFormat df = new DecimalFormat("#.#");
				                String fuelRailPressureRelative = df.format(fuelRailPressureRelative_f);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = fuelRailPressureRelative;
								db_msg.what = 17;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if (returnCode.substring(0,4).equals("4123")) {
				            	String fuelRailPressureDirect_s =  returnCode.substring(4,8);
				            	// Direct rail pressure = (256A + B) × 10.
				            	int fuelRailPressureDirect = (256 * Integer.parseInt(fuelRailPressureDirect_s.substring(0,2),16) + Integer.parseInt(fuelRailPressureDirect_s.substring(2,4),16)) * 10 ;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = fuelRailPressureDirect;
								db_msg.what = 18;
								p_dataHandler.sendMessage(db_msg);	
				            } 
				        	if(returnCode.substring(0,4).equals("412C")) {
				            	String EGR_s = returnCode.substring(4,6);
				            	int EGR = (Integer.parseInt(EGR_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = EGR;
								db_msg.what = 19;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("412D")) {
				            	String errorEGR_s = returnCode.substring(4,6);
				            	int errorEGR = (Integer.parseInt(errorEGR_s.substring(0,2),16)-128)*100/128;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = errorEGR;
								db_msg.what = 20;
								p_dataHandler.sendMessage(db_msg);	
				            }
                            if(returnCode.substring(0,4).equals("412E")) {
				            	String evaporativePurge_s = returnCode.substring(4,6);
				            	int evaporativePurge = (Integer.parseInt(evaporativePurge_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = evaporativePurge;
								db_msg.what = 21;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("412F")) {
				            	String fuelInput_s = returnCode.substring(4,6);
				            	int fuelInput = (Integer.parseInt(fuelInput_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = fuelInput;
								db_msg.what = 22;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4131")) {
				            	String codesCleared_s = returnCode.substring(4,8);
				            	int codesCleared = 256 * Integer.parseInt(codesCleared_s.substring(0,2),16) + Integer.parseInt(codesCleared_s.substring(2,4),16);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = codesCleared;
								db_msg.what = 23;
								p_dataHandler.sendMessage(db_msg);
				            } 
                            if(returnCode.substring(0,4).equals("4132")) {
				            	String vaporPressure_s = returnCode.substring(4,8);
				            	// Vapor pressure = (256A + B) / 4, truncated.
				            	int vaporPressure = (256 * Integer.parseInt(vaporPressure_s.substring(0,2),16) + Integer.parseInt(vaporPressure_s.substring(2,4),16)) / 4;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = vaporPressure;
								db_msg.what = 24;
								p_dataHandler.sendMessage(db_msg);	
							
				            } 
                            if(returnCode.substring(0,4).equals("4133")) {
				            	String barometricPressure_s = returnCode.substring(4,6);
				            	int barometricPressure = Integer.parseInt(barometricPressure_s.substring(0,2),16);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = barometricPressure;
								db_msg.what = 25;
								p_dataHandler.sendMessage(db_msg);								
				            } 
                            if(returnCode.substring(0,4).equals("413C")) {
				            	String catalystTemperatureB1S1_s = returnCode.substring(4,8);
				            	// Catalyst temperature = (256A + B) / 10 − 40 °C. Example: 13 24 =
				            	// 4900 gives 450. The next three PIDs repeat this with what 27 to
				            	// 29.
				            	int catalystTemperatureB1S1 = (256 * Integer.parseInt(catalystTemperatureB1S1_s.substring(0,2),16) + Integer.parseInt(catalystTemperatureB1S1_s.substring(2,4),16)) / 10 - 40;
				            	//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = catalystTemperatureB1S1;
								db_msg.what = 26;
								p_dataHandler.sendMessage(db_msg);	
				            }
                            if(returnCode.substring(0,4).equals("413D")) {
				            	String catalystTemperatureB2S1_s = returnCode.substring(4,8);
				            	int catalystTemperatureB2S1 = (256 * Integer.parseInt(catalystTemperatureB2S1_s.substring(0,2),16) + Integer.parseInt(catalystTemperatureB2S1_s.substring(2,4),16)) / 10 - 40;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = catalystTemperatureB2S1;
								db_msg.what = 27;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("413E")) {
				            	String catalystTemperatureB1S2_s = returnCode.substring(4,8);
				            	int catalystTemperatureB1S2 = (256 * Integer.parseInt(catalystTemperatureB1S2_s.substring(0,2),16) + Integer.parseInt(catalystTemperatureB1S2_s.substring(2,4),16)) / 10 - 40;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = catalystTemperatureB1S2;
								db_msg.what = 28;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("413F")) {
				            	String catalystTemperatureB2S2_s = returnCode.substring(4,8);
				            	int catalystTemperatureB2S2 = (256 * Integer.parseInt(catalystTemperatureB2S2_s.substring(0,2),16) + Integer.parseInt(catalystTemperatureB2S2_s.substring(2,4),16)) / 10 - 40; 
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = catalystTemperatureB2S2;
								db_msg.what = 29;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4142")) {
				            	String controlModuleVol_s = returnCode.substring(4,8);
				            	// Module voltage: millivolts divided by 1000 in integer
				            	// arithmetic, so 13 800 mV posts 13.
				            	int controlModuleVol =  (256 * Integer.parseInt(controlModuleVol_s.substring(0,2),16) + Integer.parseInt(controlModuleVol_s.substring(2,4),16)) /1000;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = controlModuleVol;
								db_msg.what = 30;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4143")) {
				            	String absoluteLoad_s = returnCode.substring(4,8);
				            	// Absolute load = (256A + B) × 100 / 255, which can go well above
				            	// 100.
				            	int absoluteLoad = (256 * Integer.parseInt(absoluteLoad_s.substring(0,2),16) + Integer.parseInt(absoluteLoad_s.substring(2,4),16)) * 100 / 255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = absoluteLoad;
								db_msg.what = 31;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4145")) {
				            	String relativeTP_s = returnCode.substring(4,6);
				            	int relativeTP = (Integer.parseInt(relativeTP_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = relativeTP;
								db_msg.what = 32;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4146")) {
				            	String ambientAirTemp_s = returnCode.substring(4,6);
				            	// Ambient air temperature = A − 40 °C.
				            	int ambientAirTemp = (Integer.parseInt(ambientAirTemp_s.substring(0,2),16)) - 40;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = ambientAirTemp;
								db_msg.what = 33;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4147")) {
				            	String absoluteTP_B_s = returnCode.substring(4,6);
				            	int absoluteTP_B = (Integer.parseInt(absoluteTP_B_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = absoluteTP_B;
								db_msg.what = 34;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4148")) {
				            	String absoluteTP_C_s = returnCode.substring(4,6);
				            	int absoluteTP_C = (Integer.parseInt(absoluteTP_C_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = absoluteTP_C;
								db_msg.what = 35;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4149")) {
				            	String acceleratorPP_D_s = returnCode.substring(4,6);
				            	int acceleratorPP_D = (Integer.parseInt(acceleratorPP_D_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = acceleratorPP_D;
								db_msg.what = 36;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("414A")) {
				            	String acceleratorPP_E_s = returnCode.substring(4,6);
				            	int acceleratorPP_E = (Integer.parseInt(acceleratorPP_E_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = acceleratorPP_E;
								db_msg.what = 37;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("414B")) {
				            	String acceleratorPP_F_s = returnCode.substring(4,6);
				            	int acceleratorPP_F = (Integer.parseInt(acceleratorPP_F_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = acceleratorPP_F;
								db_msg.what = 38;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("414D")) {
				            	String runTimeOnMIL_s = returnCode.substring(4,8);
				            	int runTimeOnMIL = 256 * Integer.parseInt(runTimeOnMIL_s.substring(0,2),16) + Integer.parseInt(runTimeOnMIL_s.substring(2,4),16);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = runTimeOnMIL;
								db_msg.what = 39;
								p_dataHandler.sendMessage(db_msg);
                            }								
                            if(returnCode.substring(0,4).equals("414E")) {
				            	String runTimeClearCode_s = returnCode.substring(4,8);
				            	int runTimeClearCode = 256 * Integer.parseInt(runTimeClearCode_s.substring(0,2),16) + Integer.parseInt(runTimeClearCode_s.substring(2,4),16);
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = runTimeClearCode;
								db_msg.what = 40;
								p_dataHandler.sendMessage(db_msg);
                            }
                            if(returnCode.substring(0,4).equals("4152")) {
				            	String ethanolFuel_s = returnCode.substring(4,6);
				            	int ethanolFuel = (Integer.parseInt(ethanolFuel_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = ethanolFuel;
								db_msg.what = 41;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4153")) {
				            	String absoluteEVAP_s = returnCode.substring(4,8);
				            	// Evaporative system pressure = (256A + B) / 200, truncated.
				            	int absoluteEVAP = (256 * Integer.parseInt(absoluteEVAP_s.substring(0,2),16) + Integer.parseInt(absoluteEVAP_s.substring(2,4),16)) / 200;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = absoluteEVAP;
								db_msg.what = 42;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4154")) {
				            	String EVAP_s = returnCode.substring(4,8);
				            	// (256A + B) − 32767, so the result is signed and centred on zero.
				            	int EVAP = 256 * Integer.parseInt(EVAP_s.substring(0,2),16) + Integer.parseInt(EVAP_s.substring(2,4),16) - 32767;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = EVAP;
								db_msg.what = 43;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4159")) {
				            	String fuelRailPressure_s = returnCode.substring(4,8);
				            	int fuelRailPressure = (256 * Integer.parseInt(fuelRailPressure_s.substring(0,2),16) + Integer.parseInt(fuelRailPressure_s.substring(2,4),16)) * 10;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = fuelRailPressure;
								db_msg.what = 44;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("415A")) {
				            	String relativePedal_s = returnCode.substring(4,6);
				            	int relativePedal = (Integer.parseInt(relativePedal_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = relativePedal;
								db_msg.what = 45;
								p_dataHandler.sendMessage(db_msg);	
								// This is the only percent reading that feeds the log, and only
								// when startAcceleratorPedalLog is set, which starts false.
								if(startAcceleratorPedalLog) {
									addValueTimeToArray(Log_AcceleratorPedal,relativePedal);
									}
				            } 
                            if(returnCode.substring(0,4).equals("415B")) {
				            	String hybridBattery_s = returnCode.substring(4,6);
				            	int hybridBattery = (Integer.parseInt(hybridBattery_s.substring(0,2),16))*100/255;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = hybridBattery;
								db_msg.what = 46;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("415C")) {
				            	String oilTemp_s = returnCode.substring(4,6);
				            	// Oil temperature = A − 40 °C. It is saved, and its warning flag
				            	// follows the same once-per-crossing rule as coolant, with a limit
				            	// of 100 instead of 115.
				            	int oilTemp = (Integer.parseInt(oilTemp_s.substring(0,2),16))-40;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = oilTemp;
								db_msg.what = 47;
								p_dataHandler.sendMessage(db_msg);	
								
								SharedPreferencesManage.saveObdOil(oilTemp);
								
								if(startOilTemp) {
									if(oilTemp>100&&!oilTempShowed) {
										SharedPreferencesManage.saveObdOilShowed(true);	
										oilTempShowed=true;
									} else if(oilTemp<=100) {
										SharedPreferencesManage.saveObdOilShowed(false);
										oilTempShowed=false;
									}
				    			}
								
						        	haveOilTmp=true;
				            } 
                            if(returnCode.substring(0,4).equals("415D")) {
				            	String fuelInjectionTiming_s = returnCode.substring(4,8);
				            	// Injection timing = (256A + B − 26880) / 128. Example: 69 00 =
				            	// 26880 gives 0.
				            	int fuelInjectionTiming = (256 * Integer.parseInt(fuelInjectionTiming_s.substring(0,2),16) + Integer.parseInt(fuelInjectionTiming_s.substring(2,4),16) -26880) / 128;
				            	//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = fuelInjectionTiming;
								db_msg.what = 48;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("415E")) {
				            	String engineFuelRate_s = returnCode.substring(4,8);
				            	// (256A + B) / 20 L/h. Example: 0x00F0 = 240 → 12 L/h.
				            	int engineFuelRate = (256 * Integer.parseInt(engineFuelRate_s.substring(0,2),16) + Integer.parseInt(engineFuelRate_s.substring(2,4),16)) / 20;
								//返回狀態
								db_msg = Message.obtain();
								db_msg.obj = engineFuelRate;
								db_msg.what = 49;
								p_dataHandler.sendMessage(db_msg);	
				            } 
                            if(returnCode.substring(0,4).equals("4163")) {
				            	String engineTorque_s = returnCode.substring(4,8);
				            	// Engine reference torque, 256A + B, posted as it is.
				            	int engineTorque = 256 * Integer.parseInt(engineTorque_s.substring(0,2),16) + Integer.parseInt(engineTorque_s.substring(2,4),16);
								db_msg = Message.obtain();
								db_msg.obj = engineTorque;
								db_msg.what = 50;
								p_dataHandler.sendMessage(db_msg);								
				            } 
				        	if (returnCode.substring(0,4).equals("4114")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);
					        		// Oxygen sensor voltage = A / 200 in integer arithmetic, so it
					        		// posts 0 for A below 200 and 1 from 200 up. When B is
					        		// present, its trim (B − 128) × 100 / 128 is posted as a
					        		// separate message; a reply without B posts only the voltage.
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 51;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									// B = 0xFF (99) marks a sensor that is not used for the trim.
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 52;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 51;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	// Sensors 2 to 8 (4115 to 411B) repeat the 4114 decoding, with what
				        	// codes in pairs: 53/54, 55/56 and so on up to 65/66.
				        	if (returnCode.substring(0,4).equals("4115")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 53;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 54;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 53;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	if (returnCode.substring(0,4).equals("4116")) {   
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 55;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 56;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 55;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	if (returnCode.substring(0,4).equals("4117")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 57;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 58;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 57;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	if (returnCode.substring(0,4).equals("4118")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 59;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 60;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 59;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	if (returnCode.substring(0,4).equals("4119")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 61;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 62;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 61;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	if (returnCode.substring(0,4).equals("411A")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 63;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 64;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 63;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
				        	if (returnCode.substring(0,4).equals("411B")) {
				        		if (returnCode.length() >= 8) {
					        		String o2_s = returnCode.substring(4,8);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 65;
									p_dataHandler.sendMessage(db_msg);	
									
									int o2_fuel = (Integer.parseInt(o2_s.substring(2,4),16)-128)*100/128;	
									if (o2_fuel<99) {
										//返回狀態
										db_msg = Message.obtain();
										db_msg.obj = o2_fuel;
										db_msg.what = 66;
										p_dataHandler.sendMessage(db_msg);	
									}
				        		} else {
					        		String o2_s = returnCode.substring(4,6);		        		
					        		int o2_vol = (Integer.parseInt(o2_s.substring(0,2),16))/200;
									//返回狀態
									db_msg = Message.obtain();
									db_msg.obj = o2_vol;
									db_msg.what = 65;
									p_dataHandler.sendMessage(db_msg);	
				        		}
				        	}
                            if (returnCode.substring(0,4).equals("4124")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	// Equivalence ratio = (256A + B) × 2 / 65535 in integer
	                            	// arithmetic, which gives only 0, 1 or 2. Example: 80 00 =
	                            	// 32768 gives 65536 / 65535 = 1. A reply of twelve characters
	                            	// also gives a voltage from C and D, (256C + D) × 8 / 65535,
	                            	// in the range 0 to 8.
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 67;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 68;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 67;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            // 4125 to 412B follow 4124, with ratio and voltage what codes 69/70
                            // through 81/82.
                            if (returnCode.substring(0,4).equals("4125")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 69;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 70;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 69;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            if (returnCode.substring(0,4).equals("4126")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 71;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 72;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 71;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            if (returnCode.substring(0,4).equals("4127")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 73;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 74;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 73;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            if (returnCode.substring(0,4).equals("4128")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 75;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 76;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
		                            	String eqRatio_s = returnCode.substring(4,8);
		                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
		    							db_msg = Message.obtain();
										db_msg.obj = eqRatio;
										db_msg.what = 75;
										p_dataHandler.sendMessage(db_msg);	
									}
				            } 
                            if (returnCode.substring(0,4).equals("4129")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 77;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 78;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 77;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            if (returnCode.substring(0,4).equals("412A")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 79;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 80;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 79;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            if (returnCode.substring(0,4).equals("412B")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 81;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int vol = (256 * c + d) * 8  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = vol;
									db_msg.what = 82;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 81;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            // 4134 to 413B use the same ratio formula and share the ratio what
                            // codes 67, 69 … 81 with 4124 to 412B. Their second value is a
                            // current, (256C + D) / 256 − 128, which is C − 128 after truncation,
                            // posted with what 83 to 90. Example: C = 0x90 gives 16.
                            if (returnCode.substring(0,4).equals("4134")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 67;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 83;
									p_dataHandler.sendMessage(db_msg);		
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 67;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("4135")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 69;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 84;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 69;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("4136")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 71;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 85;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 71;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("4137")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 73;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 86;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 73;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("4138")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 75;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 87;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 75;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("4139")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 77;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 88;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 77;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            } 
                            if (returnCode.substring(0,4).equals("413A")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 79;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 89;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 79;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("413B")) {
				            	if (returnCode.length() >= 12) {
	                            	String eqRatio_s = returnCode.substring(4,12);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 81;
									p_dataHandler.sendMessage(db_msg);	
									
									int c = Integer.parseInt(eqRatio_s.substring(4,6),16);
									int d = Integer.parseInt(eqRatio_s.substring(6,8),16);
									int mA = (256 * c + d) / 256 -128;
	    							db_msg = Message.obtain();
									db_msg.obj = mA;
									db_msg.what = 90;
									p_dataHandler.sendMessage(db_msg);	
				            	} else {
	                            	String eqRatio_s = returnCode.substring(4,8);
	                            	int eqRatio = (256 * Integer.parseInt(eqRatio_s.substring(0,2),16) + Integer.parseInt(eqRatio_s.substring(2,4),16)) * 2  / 65535;									
	    							db_msg = Message.obtain();
									db_msg.obj = eqRatio;
									db_msg.what = 81;
									p_dataHandler.sendMessage(db_msg);	
				            	}
				            }
                            if (returnCode.substring(0,4).equals("4155")) {
                            	if (returnCode.length() >= 8) {
	                            	String termO2_s = returnCode.substring(4,8);
	                            	// Secondary oxygen trims: bytes A and B hold two separate
	                            	// banks, each decoded as (X − 128) × 100 / 128. 4155 to 4158
	                            	// post what 91 to 98 in pairs, and a reply without B posts
	                            	// only the first of the pair.
	                            	int shortTermO2b1 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = shortTermO2b1;
									db_msg.what = 91;
									p_dataHandler.sendMessage(db_msg);	
									
									int shortTermO2b3 = (Integer.parseInt(termO2_s.substring(2,4),16)-128)*100/128;
									db_msg = Message.obtain();
									db_msg.obj = shortTermO2b3;
									db_msg.what = 92;
									p_dataHandler.sendMessage(db_msg);	
                            	} else {
	                            	String termO2_s = returnCode.substring(4,6);
	                            	int shortTermO2b1 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = shortTermO2b1;
									db_msg.what = 91;
									p_dataHandler.sendMessage(db_msg);	
                            	}
				            }
                            if (returnCode.substring(0,4).equals("4156")) {
                            	if (returnCode.length() >= 8) {
	                            	String termO2_s = returnCode.substring(4,8);
	                            	int longTermO2b1 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = longTermO2b1;
									db_msg.what = 93;
									p_dataHandler.sendMessage(db_msg);	
									
									int longTermO2b3 = (Integer.parseInt(termO2_s.substring(2,4),16)-128)*100/128;
									db_msg = Message.obtain();
									db_msg.obj = longTermO2b3;
									db_msg.what = 94;
									p_dataHandler.sendMessage(db_msg);	
                            	} else {
	                            	String termO2_s = returnCode.substring(4,6);
	                            	int longTermO2b1 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = longTermO2b1;
									db_msg.what = 93;
									p_dataHandler.sendMessage(db_msg);	
                            	}
				            }
                            if (returnCode.substring(0,4).equals("4157")) {
                            	if (returnCode.length() >= 8) {
	                            	String termO2_s = returnCode.substring(4,8);
	                            	int shortTermO2b2 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = shortTermO2b2;
									db_msg.what = 95;
									p_dataHandler.sendMessage(db_msg);	
									
									int shortTermO2b4 = (Integer.parseInt(termO2_s.substring(2,4),16)-128)*100/128;
									db_msg = Message.obtain();
									db_msg.obj = shortTermO2b4;
									db_msg.what = 96;
									p_dataHandler.sendMessage(db_msg);	
                            	} else {
		                            	String termO2_s = returnCode.substring(4,6);
		                            	int shortTermO2b2 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
		                            	db_msg = Message.obtain();
										db_msg.obj = shortTermO2b2;
										db_msg.what = 95;
										p_dataHandler.sendMessage(db_msg);
								}
				            }
                            if (returnCode.substring(0,4).equals("4158")) {
                            	if (returnCode.length() >= 8) {
	                            	String termO2_s = returnCode.substring(4,8);
	                            	int longTermO2b2 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = longTermO2b2;
									db_msg.what = 97;
									p_dataHandler.sendMessage(db_msg);	
									
									int longTermO2b4 = (Integer.parseInt(termO2_s.substring(2,4),16)-128)*100/128;
									db_msg = Message.obtain();
									db_msg.obj = longTermO2b4;
									db_msg.what = 98;
									p_dataHandler.sendMessage(db_msg);	
                            	} else {
	                            	String termO2_s = returnCode.substring(4,6);
	                            	int longTermO2b2 = (Integer.parseInt(termO2_s.substring(0,2),16)-128)*100/128;
	                            	db_msg = Message.obtain();
									db_msg.obj = longTermO2b2;
									db_msg.what = 97;
									p_dataHandler.sendMessage(db_msg);	
                            	}
				            }
                            if (returnCode.substring(0,4).equals("4161")) {
	                            String driverTorque_s = returnCode.substring(4,6);
	                            // Torque percent = A − 125. Example: 0xAF = 175 gives 50 %. 4162
	                            // uses the same formula with what 100.
	                            int driverTorque = Integer.parseInt(driverTorque_s.substring(0,2),16)-125;
	                            db_msg = Message.obtain();
								db_msg.obj = driverTorque;
								db_msg.what = 99;
								p_dataHandler.sendMessage(db_msg);								
				            } 
                            if (returnCode.substring(0,4).equals("4162")) {
	                            String actualTorque_s = returnCode.substring(4,6);
	                            int actualTorque = Integer.parseInt(actualTorque_s.substring(0,2),16)-125;
	                            db_msg = Message.obtain();
								db_msg.obj = actualTorque;
								db_msg.what = 100;
								p_dataHandler.sendMessage(db_msg);	
				            }
                            if (returnCode.substring(0,4).equals("4178")) {
                            	// Byte A after the PID holds the sensor-support bits in its low hex
                            	// digit, and egt_s is the text after it: two bytes per sensor.
                            	String supported_s = returnCode.substring(5,6);
                            	String egt_s = returnCode.substring(6);
                            	
                            	// Example: digit 5 gives "101", padded to "0101", so only sensors
                            	// 3 and 1 are read, posted with what 103 and 101.
                            	int supported_temp = Integer.parseInt(supported_s,16);
                            	// four supported-sensor bits, zero padded
                            	String supported = Integer.toString(supported_temp, 2);
                            	while (supported.length() < 4) supported = "0" + supported;
                            	
                            	if(supported.substring(0,1).equals("1")){
                                	// Each sensor value is built from two bytes at fixed
                                	// offsets: sensor 4 at 12–15, sensor 3 at 8–11, sensor 2 at
                                	// 4–7 and sensor 1 at 0–3. Example: 0x1324 = 4900 → 450 °C.
                                	int a = Integer.parseInt(egt_s.substring(12,14),16);
                                	int b = Integer.parseInt(egt_s.substring(14,16),16);
    	                            int egt4 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt4;
									db_msg.what = 104;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
                            	if(supported.substring(1,2).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(8,10),16);
                                	int b = Integer.parseInt(egt_s.substring(10,12),16);
    	                            int egt3 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt3;
									db_msg.what = 103;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
                            	if(supported.substring(2,3).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(4,6),16);
                                	int b = Integer.parseInt(egt_s.substring(6,8),16);
    	                            int egt2 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt2;
									db_msg.what = 102;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
                            	if(supported.substring(3,4).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(0,2),16);
                                	int b = Integer.parseInt(egt_s.substring(2,4),16);
    	                            int egt1 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt1;
									db_msg.what = 101;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
				            } 
                            if (returnCode.substring(0,4).equals("4179")) {
                            	// 4179 decodes the same layout as 4178 and posts sensors 1 to 4
                            	// with what 105 to 108.
                            	String supported_s = returnCode.substring(5,6);
                            	String egt_s = returnCode.substring(6);
                            	
                            	int supported_temp = Integer.parseInt(supported_s,16);
                            	// four supported-sensor bits, zero padded
                            	String supported = Integer.toString(supported_temp, 2);
                            	while (supported.length() < 4) supported = "0" + supported;
                            	                            	
                            	if(supported.substring(0,1).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(12,14),16);
                                	int b = Integer.parseInt(egt_s.substring(14,16),16);
    	                            int egt4 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt4;
									db_msg.what = 108;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
                            	if(supported.substring(1,2).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(8,10),16);
                                	int b = Integer.parseInt(egt_s.substring(10,12),16);
    	                            int egt3 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt3;
									db_msg.what = 107;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
                            	if(supported.substring(2,3).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(4,6),16);
                                	int b = Integer.parseInt(egt_s.substring(6,8),16);
    	                            int egt2 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt2;
									db_msg.what = 106;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
                            	if(supported.substring(3,4).equals("1")){
                                	int a = Integer.parseInt(egt_s.substring(0,2),16);
                                	int b = Integer.parseInt(egt_s.substring(2,4),16);
    	                            int egt1 = (a * 256 + b) / 10 - 40;
	    							db_msg = Message.obtain();
									db_msg.obj = egt1;
									db_msg.what = 105;
									p_dataHandler.sendMessage(db_msg);	                            		
                            	}
                            	
				            }
				        }
					
				}

				break;
			}
		}
	};	
	
	// Restarts the exchange after it has gone quiet. It arms the service and sends "01 01"; when
	// that reply reaches mHandler, the send-one-command-per-reply loop runs again. Only the menu
	// host takes the service's callbacks back here.
	public void wakeUp() {
		if(mChatService!=null) {
			mChatService.setFlag(true);
			sendMessage("01 01");
		}
		if(p_classtype==CLASS_MenuActivity) {
			MenuActivity.carBluetoothService.setmHandler(mHandler);
		}
	}
	
	public Handler getmHandler() {
		return mHandler;
	}
	
// Index into commands for the round-robin top-up; it is wrapped to 0 before use once it reaches
// commands.size().
int count = 0;
// The fault count from the last 4101 reply, which is the number of codes the 43 parser reads.
int codeNumber = 0;
// −1 until the first speed sample; after that, the time in ms of the last one, for the distance
// integral. speedRecode holds that sample's speed.
long timeDuration = -1;
int speedRecode = -1;
// 0 means no zero-speed start has been seen since construction. Otherwise it holds the start time,
// and after a result it holds the elapsed ms.
long speedUp_time = 0;
boolean speedUp_complete = false;

	// True from a 4101 reply that reports codes until one that reports none, or until "01 01" is
	// added through checkAndUpdateCommand. It gates the "03" request and the parsing of 43
	// replies.
	boolean haveDTC = false;
	// Receive buffer that holds chunks until the '>' prompt arrives.
	String myMessage = "";
	// Every post calls Message.obtain() again before filling this reference, so this first message
	// is replaced before anything is sent.
	Message db_msg = Message.obtain();
	// DTCRunnable is the 5 s unable-to-read fallback and CleanDTCRunnable is the 5 s
	// return-to-error check; they are kept in fields so the handler can cancel them.
	Runnable DTCRunnable;
	Runnable CleanDTCRunnable;

	// for speedup , slow down
	long	slowDown_time			=	0;
	// slowDown_time marks the last reading from 60 to 65 km/h; slowDown_complete blocks repeated
	// results until the speed reaches 60 again.
	boolean	slowDown_complete		=	false;		

	// for fule
	long prevAirFlowTime = 0;
	// The previous sample time (ms, 0 meaning none yet) and value for each trapezoid integral.
	float prevAirFlowValue = 0;
	long prevSpeedTime = 0;
	float prevSpeedValue = 0;
	// realDistance at the last preferences write.
	double distance_pref = 0;
	// Each flag records that its warning has been saved as true, so the save happens once per
	// crossing of the limit rather than on every reading.
	boolean waterTempShowed=false;
	boolean oilTempShowed=false;
	boolean voltageTempShowed=false;
	boolean haveOilTmp=false;
	private Queue<Integer> nearOilTmpQueue = new LinkedList<Integer>();
	
	// For each slot, the second of the day of its last accepted sample; −1 until the first one.
	private int[] preUploadTime=null;
	// Creates empty log strings in the shared GlobalVariable, marks every slot as never sampled
	// (−1), and appends one value list and one time list per slot to the outer buffers.
	// addValueTimeToArray calls it when the buffers, preUploadTime or the shared log are not set
	// up.
	private void initValueTimeArray() {
		GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
		globalVariable.valueLog = new String[Log_DataSum];
		preUploadTime = new int[Log_DataSum];
		for(int i=0;i<Log_DataSum;i++) {
			globalVariable.valueLog[i]="";
			preUploadTime[i]=-1;
			upload_ValueArray.add( new ArrayList<Integer>() );
			upload_TimeArray.add( new ArrayList<String>() );
		}
	}
	// Per-slot buffers of samples not yet flushed into valueLog: the value, and its time as a
	// five-digit second-of-day string.
	ArrayList< ArrayList<Integer> > upload_ValueArray = new ArrayList< ArrayList<Integer> >();
	ArrayList< ArrayList<String> > upload_TimeArray = new ArrayList< ArrayList<String> >();
	// Set to 1 once this minute's backup has started; cleared by any sample that falls in seconds
	// 0 to 4.
	int readyUploadTimes=0;
	// The most recently started backup thread; each start replaces this reference.
	private CarLogBackupThread carLogBackupThread;

    // Buffers at most one sample per slot per second and thins the buffer by dropping points that
    // lie near a straight line. At each new minute it appends the buffer to the slot's valueLog
    // string. It does nothing unless the second entry of the saved settings array is true. Once a
    // minute, after second 5, it also queues fault requests and starts a CarLogBackupThread with
    // the log.
    private void addValueTimeToArray(int pos,int value) {
    	
    	//record sensor value and occur time
		GlobalVariable globalVariable = (GlobalVariable)context.getApplicationContext();
		if ( upload_ValueArray==null ||upload_ValueArray.size()==0 ||preUploadTime==null||globalVariable.valueLog==null) initValueTimeArray();

		if(SharedPreferencesManage.loadSettingArray()[1] ) {
		
			Calendar c = Calendar.getInstance();
			// Second of the day, from 0 to 86399. Example: 10:01:02 gives 36062.
			int nowTime = c.get(Calendar.HOUR_OF_DAY)*3600 + c.get(Calendar.MINUTE)*60 + c.get(Calendar.SECOND);
			// Later samples in the same second for the same slot are ignored.
			if(preUploadTime[pos]!=nowTime) {
				int drpmCross=0;
				String percentSize = "";
				// Each slot logged by this class has a branch here that sets a zero-padded width
				// for its value and a slope-change threshold for thinning; rpm gets five digits
				// and a threshold of 300.
				if(pos==Log_Speed||pos==Log_AirFlow) {
					percentSize = "%03d";
					drpmCross=3;
				} else if(pos==Log_Rpm) {
					percentSize = "%05d";
					drpmCross=300;
				} else if(pos==Log_EnginLoad) {
					percentSize = "%03d";
					drpmCross=3;
				} else if(pos==Log_EnginTemp) {
					percentSize = "%03d";
					drpmCross=3;
				} else if(pos==Log_AcceleratorPedal) {
					percentSize = "%03d";
					drpmCross=3;
				} else if(pos==Log_Voltage) {
					percentSize = "%03d";
					drpmCross=5;
				} else if(pos==Log_IntakePressure) {
					percentSize = "%04d";
					drpmCross=5;
				}

				int sec = nowTime%60;
				// The time is stored as five digits: 36062 gives "36062" and 500 gives "00500".
				String nowTime_s = String.format("%05d", nowTime);
				upload_ValueArray.get(pos).add(value);
				upload_TimeArray.get(pos).add(nowTime_s);
				//	get peak
				if(upload_TimeArray.get(pos).size()>2) {
					int i = upload_ValueArray.get(pos).size()-3;
					int first_v 	= upload_ValueArray.get(pos).get(i);
					int second_v 	= upload_ValueArray.get(pos).get(i+1);
					int first_sit 	= Integer.parseInt( upload_TimeArray.get(pos).get(i) );
					int second_sit 	= Integer.parseInt( upload_TimeArray.get(pos).get(i+1) );
					float first_drpm 	= (float)(second_v-first_v)/(second_sit-first_sit);
					float second_drpm 	= (float)(upload_ValueArray.get(pos).get(i+2)-second_v)/ (Integer.parseInt( upload_TimeArray.get(pos).get(i+2) )-second_sit );
					float drpm =Math.abs(second_drpm-first_drpm);
					if( drpm<drpmCross && 
						!(pos==Log_Speed && upload_ValueArray.get(pos).get(i)>0 && upload_ValueArray.get(pos).get(i+1)==0) &&
						!(pos==Log_Speed && upload_ValueArray.get(pos).get(i+1)==0 && upload_ValueArray.get(pos).get(i+2)!=0)
					) {
						upload_ValueArray.get(pos).remove(i+1);
						upload_TimeArray.get(pos).remove(i+1);
					} 
				}
				// A new minute is detected when the second-of-minute is lower than at the slot's
				// previous sample, for example 59 and then 2. A first sample never triggers it,
				// because −1 % 60 is −1 in Java.
				if(sec<preUploadTime[pos]%60&&upload_ValueArray.get(pos).size()>0) { 	// a new minute began: flush buffered values into valueLog
					// The newest point's time is moved back to the start of the minute. Example:
					// 36062 with sec 2 becomes 36060.
					if(sec!=0) {
						int adjust = Integer.parseInt( upload_TimeArray.get(pos).get(upload_TimeArray.get(pos).size()-1) );
						adjust-=sec;
						upload_TimeArray.get(pos).remove(upload_TimeArray.get(pos).get( upload_TimeArray.get(pos).size()-1 ) );
						upload_TimeArray.get(pos).add(String.format("%05d", adjust));
					}
					// The same array object is handed to CarLogBackupThread below, and both blocks
					// here synchronize on it. Each entry is the padded value followed by its
					// five-digit time. Example: rpm 1726 at 36060 gives "0172636060".
					synchronized(globalVariable.valueLog) {
						for (int i=0;i<upload_ValueArray.get(pos).size();i++) {
							globalVariable.valueLog[pos] += String.format(percentSize, upload_ValueArray.get(pos).get(i)) + upload_TimeArray.get(pos).get(i);
						}
					}
					upload_ValueArray.get(pos).clear();
					upload_TimeArray.get(pos).clear();
				}
				
				// readyUploadTimes is shared by all slots. One backup therefore starts at the
				// first sample, from any slot, after second 5, and the flag clears at any sample
				// in seconds 0 to 4. A minute in which no sample falls in seconds 0 to 4 starts no
				// new backup.
				if(sec>5&&readyUploadTimes==0) {
					readyUploadTimes=1;
					synchronized(globalVariable.valueLog) {
						// back up the value log
						Log.d("0101", "上傳");
						// These are appended to the pending queue, so monitor status and pending
						// codes ("07") are requested once per backup.
						commandQueue.add("01 01");
						commandQueue.add("07"); //Show pending DTCs
						carLogBackupThread =
								new CarLogBackupThread(p_dataHandler, context, idsn, globalVariable.valueLog,0f,0f,false);
			    		carLogBackupThread.start();			
					}
				}
				
				if(sec<5) {
					readyUploadTimes=0;
				}
				
				// Stamps the slot even when nothing was flushed, so the next sample in this second
				// is skipped and the minute check has a reference point.
				preUploadTime[pos]=nowTime;
			}
		}
    }

	// Stops the delayed sender and the watchdog by interrupting them. Only with mainThread true
	// does it also switch the service flag off and destroy the Bluetooth service, so a caller that
	// passes false leaves the link open. The speech thread in the static field is stopped either
	// way. The watchdog calls this with true after it reports a lost link.
	public void onDestroy(boolean mainThread) {
		if(Sendthread!=null) {
			Sendthread.interrupt();
		}
		if(liveThread!=null) {
			liveThread.interrupt();
		}
	   
	    if (mChatService != null&&mainThread) {
	    	mChatService.setFlag(false);
	    	mChatService.onDestroy(mainThread);
	    }
	    if(speechMPGThread!=null) {
	    	speechMPGThread.setStartSpeech(false);
	    	speechMPGThread.interrupt();
	    }
	}
}
