/*
 * Wraps one private SharedPreferences file named "CarDiago" in static save and load pairs, so
 * callers can persist trip distances, fuel and speed readings, OBD flags, user and department
 * details, TPMS serial numbers and dashboard layout arrays without handling an editor. The file is
 * opened once during class initialization, and every method reads or writes that single shared
 * instance. Scalars sit under fixed key strings. Arrays are flattened into one key per element
 * plus a "_size" key, and the loaders rebuild them from that size with per-element defaults.
 * Several OBD keys are built as "Obd_" plus a name picked from Obd_Detail by an index constant,
 * and each save commits synchronously before returning.
 */
package iii.obdcar.car_diago_plus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only static members and no per-instance state, so callers use the class name directly.
 */
public class SharedPreferencesManage {
	//TPMS檔名
	final static public String TPMS_RightTop 		= "TPMS_RightTop";	
	final static public String TPMS_RightBottom 	= "TPMS_RightBottom";	
	final static public String TPMS_LeftTop 		= "TPMS_LeftTop";	
	final static public String TPMS_LeftBottom 		= "TPMS_LeftBottom";	
	
	
	
	
	final static public String CarInfo = "CarInfo";	
	final static public String Setting = "Setting";
	final static public String User = "User";
	final static public String Department = "Department";
	final static public String Trip_Update_Time = "Trip_Update_Time";
	final static public String Now_Fuel = "Now_Fuel";
	final static public String Now_Speed = "Now_Speed";
	final static public String Now_IdleTime = "Now_IdleTime";
	final static public String Recode_FuelTotal = "Recode_FuelTotal";
	final static public String Recode_FuelCount = "Recode_FuelCount";
	final static public String Recode_SpeedSum= "Recode_SpeedSum";
	final static public String Recode_AirflowSum= "Recode_AirflowSum";
	final static public String Recode_Distance = "Recode_Distance";
	final static public String Real_Distance = "Real_Distance";
	final static public String Use_Distance_OBD = "Use_Distance_OBD";
	final static public String Use_Distance_GPS = "Use_Distance_GPS";	
	/**
	 * The stored key is the string value, not the field name, so this entry lives under
	 * "Use_UseDistance".
	 */
	final static public String Use_Distance = "Use_UseDistance";
	final static public String Unupload_Distance_OBD = "Unupload_Distance_OBD";
	final static public String Unupload_Distance_GPS = "Unupload_Distance_GPS";
	final static public String Unupload_Distance = "Unupload_Distance";
	final static public String Fuel_State = "Fuel_State";
	final static public String Setting_Email = "Setting_Email";
	
	final static public String Menu_Destroy = "Menu_Destroy";
	final static public String Service_Destroy = "Service_Destroy";
	final static public String ReadingMode = "ReadingMode";
	

	final static public String EngineReady = "EngineReady";
	final static public String Obd = "Obd";
	final static public String Now_BluetoothErrorShowCount = "Now_BluetoothErrorShowCount";
	final static public String Now_NetWorkErrorShow = "Now_NetWorkErrorShow";
	/**
	 * The key written is "NowGPSErrorShow", without the underscore the field name suggests.
	 */
	final static public String Now_GPSErrorShow = "NowGPSErrorShow";
	/**
	 * The PDPA methods below write the literal key "PDPA_agree", not this constant's value "PDPA".
	 */
	final static public String PDPA_agree = "PDPA";
	
	/**
	 * Each index constant must equal the position of its name in Obd_Detail. A key such as Obd +
	 * "_" + Obd_Detail[Obd_Water] becomes "Obd_Water" only because index 7 holds "Water", so
	 * reordering either side silently moves data to other keys.
	 */
	final static public int Obd_Oil = 9;
	final static public int Obd_OilShowed = 10;
	final static public int Obd_Water = 7;
	final static public int Obd_WaterShowed = 8;
	final static public int Obd_Rank = 5;
	final static public int Obd_RankShowed = 6;
	final static public int Obd_State = 3;
	final static public int Obd_StateShowed = 4;
	final static public int Obd_Code = 2;
	final static public int Obd_GoingCarDiagnosis = 0;
	final static public int Obd_NowClass = 1;
	final static public int Obd_DateShowed = 11;
	final static public int Obd_StateSpeeched = 12;
	final static public int Obd_SpeechRecognizerRunning = 13;
	/**
	 * Index 14 of Obd_Detail holds "MinuteSpeech", so the minute-report flag is stored under
	 * "Obd_MinuteSpeech".
	 */
	final static public int Obd_MinuteReport = 14;
	
	final static public int Obd_Voltage = 15;
	final static public int Obd_VoltageShowed = 16;
	
	/**
	 * Positions in the boolean array handled by saveSettingArray and loadSettingArray, in the same
	 * order as Setting_Detail.
	 */
	final static public int Setting_SpeechFuel = 0;
	final static public int Setting_CarLog = 1;
	final static public int Setting_GPSOpen = 2;			
	
	/**
	 * Positions in the array handled by saveUserArray and loadUserArray; index 0 is also written
	 * alone by saveUserLoginID.
	 */
	final static public int User_LoginID = 0;
	final static public int User_BluetoothAddress = 1;
	final static public int User_CarBrand = 2;
	final static public int User_CarType = 3;
	final static public int User_Email = 4;	
	
	/**
	 * Positions in the department array, matching the order of Department_Detail.
	 */
	final static public int Department_Brand = 0;
	final static public int Department_Manager = 1;
	final static public int Department_Address = 2;
	final static public int Department_Tel = 3;
	final static public int Department_Phone = 4;	
	
	
	//全部資料
	final static public int realDataSum = 117;
	
	
	
	/**
	 * Element i of the settings array is stored as "Setting_" plus entry i. This array therefore
	 * fixes both the key names and the largest array saveSettingArray can take.
	 */
	public static final String[] Setting_Detail = new String[]{
		"SpeechFuel",
		"CarLog",
		"GPSOpen"
	};
	public static final String[] Department_Detail = new String[]{
		"Brand",
		"Manager",
		"Address",
		"Tel",
		"Phone"
	};
	public static final String[] User_Detail = new String[]{
		"LoginID",
		"BluetoothAddress",
		"CarBrand",
		"CarType",
		"Setting_Email"
	};
	/**
	 * Position in this array gives each Obd_ index constant its meaning. Appending a name keeps
	 * existing keys, but inserting one shifts every later key.
	 */
	public static final String[] Obd_Detail = new String[]{
		"GoingCarDiagnosis"
		,"NowClass"
		,"Code"
		,"State"
		,"StateShowed"
		,"Rank"
		,"RankShowed"
		,"Water"
		,"WaterShowed"
		,"Oil"
		,"OilShowed"
		,"DateShowed"
		,"StateSpeeched"
		,"SpeechRecognizerRunning"
		,"MinuteSpeech"
		,"Voltage"
		,"VoltageShowed"
	};

	final static public String CarInfo_Detail[] = new String[]{
	};
	
	
	/**
	 * Resolved once when the class is first used; if it is null at that moment, the next line
	 * throws and the class cannot be initialized.
	 */
	private static Context context = GlobalVariable.getAppContext();
	/**
	 * The one private preference file shared by every method, held for the process lifetime, so a
	 * save from any method is visible to every later load.
	 */
	private static SharedPreferences prefs = context.getSharedPreferences("CarDiago", Context.MODE_PRIVATE);
	
	// Clears all stored preferences once, then marks the clear as done
	public static void clearAllSetting(){
		String new20140717 = "new_20140717";
		// The flag reads as true when it is missing, so the first call on a fresh or cleared store
		// wipes everything.
		if(prefs.getBoolean(new20140717, true)){
			// Two commits in this order: the clear must finish before the flag is written, or the
			// clear would erase the flag and the wipe would repeat on every call.
			prefs.edit().clear().commit();
			prefs.edit().putBoolean(new20140717, false).commit();
		}
	}
	
	
	/**
	 * Each TPMS setter overwrites one position's serial number with its own commit.
	 */
	public static void saveTPMS_RightTop(String serialNumber) {
		prefs.edit().putString(TPMS_RightTop, serialNumber).commit();
	}
	
	public static void saveTPMS_RightBottom(String serialNumber) {
		prefs.edit().putString(TPMS_RightBottom, serialNumber).commit();
	}
	
	public static void saveTPMS_LeftTop(String serialNumber) {
		prefs.edit().putString(TPMS_LeftTop, serialNumber).commit();
	}
	
	public static void saveTPMS_LeftBottom(String serialNumber) {
		prefs.edit().putString(TPMS_LeftBottom, serialNumber).commit();
	}
	
	/**
	 * Each TPMS loader returns an empty string for a position that was never saved.
	 */
	public static String loadTPMS_RightTop() {
		String serialNumber = prefs.getString(TPMS_RightTop, "");
		return serialNumber;
	}
	
	public static String loadTPMS_RightBottom() {
		String serialNumber = prefs.getString(TPMS_RightBottom, "");
		return serialNumber;
	}
	
	public static String loadTPMS_LeftTop() {
		String serialNumber = prefs.getString(TPMS_LeftTop, "");
		return serialNumber;
	}
	
	public static String loadTPMS_LeftBottom() {
		String serialNumber = prefs.getString(TPMS_LeftBottom, "");
		return serialNumber;
	}	
	
	/**
	 * Writes the length and one boolean per element in a single commit, so the array may hold at
	 * most three entries. Example: {true,false,true} stores Setting_size=3,
	 * Setting_SpeechFuel=true, Setting_CarLog=false, Setting_GPSOpen=true.
	 */
	public static void saveSettingArray(boolean[] Setting){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Setting_size", Setting.length);
		for (int i = 0; i < Setting.length; i++){
			editor.putBoolean("Setting_" + Setting_Detail[i], Setting[i]);
		}
		editor.commit();	
	}
	public static boolean[] loadSettingArray() {
		// With no saved size it falls back to three. A saved size may not exceed
		// Setting_Detail.length, because it indexes that array.
		int size = prefs.getInt("Setting_size", Setting_Detail.length);	
		boolean[] SettingArray =  new boolean[size];		
		for (int i = 0; i < size; i++){
			// A missing entry reads as true, so a fresh store returns {true,true,true}.
			SettingArray[i] = prefs.getBoolean("Setting_" + Setting_Detail[i], true);
		}
		return SettingArray;
	}	
	/**
	 * Stored as a string; the matching loader removes a value stored under any other type before
	 * reading.
	 */
	public static void saveRealDistance(String distanceTrip) {
		prefs.edit().putString(Real_Distance, distanceTrip).commit();
	}
	// A value stored under another type is removed before reading
	public static String loadRealDistance() {
		try{
			// This read only probes the type, and its result is discarded; getString throws
			// ClassCastException when the key holds a non-string value.
			prefs.getString(Real_Distance, "0");	
		}catch (ClassCastException e){
			// Removing the wrongly typed entry lets the final read fall back to "0".
			prefs.edit().remove(Real_Distance).commit();
			prefs.getString(Real_Distance, "0");	
		}
		// Returns the stored string, or "0" when the key is absent.
		return prefs.getString(Real_Distance, "0");
	}
	
	public static void saveUseDistance(String distanceTrip) {
		prefs.edit().putString(Use_Distance, distanceTrip).commit();
	}
	/**
	 * Same probe, remove and read sequence as loadRealDistance, applied to the "Use_UseDistance"
	 * key.
	 */
	public static String loadUseDistance() {
		try{
			prefs.getString(Use_Distance, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Use_Distance).commit();
			prefs.getString(Use_Distance, "0");	
		}
		return prefs.getString(Use_Distance, "0");
	}
	
	
	public static void saveUnuploadDistance(String Distance) {
		prefs.edit().putString(Unupload_Distance, Distance).commit();
	}
	/**
	 * Same type guard as loadRealDistance, for the "Unupload_Distance" key, with "0" as the
	 * default.
	 */
	public static String loadUnuploadDistance() {
		try{
			prefs.getString(Unupload_Distance, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Unupload_Distance).commit();
			prefs.getString(Unupload_Distance, "0");	
		}
		return prefs.getString(Unupload_Distance, "0");
	}
	
	
	/**
	 * Uses the plain "Setting_Email" key, which is separate from the "User_Setting_Email" entry
	 * that saveUserArray writes at index 4.
	 */
	public static void saveSettingEmail(String Email) {
		prefs.edit().putString(Setting_Email, Email).commit();
	}
	public static String loadSettingEmail() {
		return prefs.getString(Setting_Email, "");
	}
	
	/**
	 * Same layout as the settings array: the size goes under "Department_size" and element i under
	 * "Department_" + Department_Detail[i], so at most five entries fit.
	 */
	public static void saveDepartmentArray(String[] Department) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("Department_size", Department.length);
		for (int i = 0; i < Department.length; i++){
			editor.putString("Department_" + Department_Detail[i], Department[i]);
		}
		editor.commit();
	}
	/**
	 * With no saved size the result has five entries, and each missing entry reads as an empty
	 * string.
	 */
	public static String[] loadDepartmentArray() {
		int size = prefs.getInt("Department_size", Department_Detail.length);	
		String[] DepartmentArray =  new String[size];		
		for (int i = 0; i < size; i++){
			DepartmentArray[i] = prefs.getString("Department_" + Department_Detail[i], "");
		}
		return DepartmentArray;
	}
	/**
	 * No size key is written. Entries past the passed length keep their earlier stored values, and
	 * the array may hold at most five entries.
	 */
	public static void saveUserArray(String[] User) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < User.length; i++){
			editor.putString("User_" + User_Detail[i], User[i]);
		}
		editor.commit();
		
	}
	public static String[] loadUserArray() {
		// Always returns User_Detail.length entries, regardless of how many were last saved.
		int size = User_Detail.length;
		String[] UserArray =  new String[size];		
		for (int i = 0; i < size; i++){
			UserArray[i] = prefs.getString("User_" + User_Detail[i], "");
		}
		return UserArray;
	}
	public static void saveUserLoginID(String LoginID) {
		// Writes the same "User_LoginID" key that saveUserArray uses for index 0, so a later
		// loadUserArray returns this ID in position 0.
		prefs.edit().putString("User_" + User_Detail[User_LoginID], LoginID).commit();
	}
	
	
	/**
	 * The boxed Long is unboxed for putLong, so passing null throws NullPointerException.
	 */
	public static void saveTrip_Update_Time(Long Time) {
		prefs.edit().putLong(Trip_Update_Time, Time).commit();
	}
	public static Long loadTrip_Update_Time() {
		// Returns 0 when never saved, boxed into a Long.
		return prefs.getLong(Trip_Update_Time, 0);
	}
	
	
	public static void saveNowFuel(float fuelTrip) {
		prefs.edit().putFloat(Now_Fuel, fuelTrip).commit();
	}
	/**
	 * This loader and the numeric ones down to loadRecodeAirflowSum return 0 for a missing key.
	 * They have no type guard, so a value stored under another type makes the getter throw
	 * ClassCastException.
	 */
	public static float loadNowFuel() {
		return prefs.getFloat(Now_Fuel, 0);
	}


	public static void saveNowSpeed(int speedTrip) {
		prefs.edit().putInt(Now_Speed, speedTrip).commit();
	}
	public static int loadNowSpeed() {
		return prefs.getInt(Now_Speed, 0);
	}


	public static void saveNow_BluetoothErrorShowCount(int showCount) {
		prefs.edit().putInt(Now_BluetoothErrorShowCount, showCount).commit();
	}
	public static int loadNow_BluetoothErrorShowCount() {
		return prefs.getInt(Now_BluetoothErrorShowCount, 0);
	}
	
	public static void saveNowIdleTime(int IdleTime) {
		prefs.edit().putInt(Now_IdleTime, IdleTime).commit();
	}
	public static int loadNowIdleTime() {
		return prefs.getInt(Now_IdleTime, 0);
	}
	
	
	public static void saveRecodeSpeedSum(float speedSum) {
		prefs.edit().putFloat(Recode_SpeedSum, speedSum).commit();
	}
	public static float loadRecodeSpeedSum() {
		return prefs.getFloat(Recode_SpeedSum, 0);
	}


	public static void saveRecodeAirflowSum(float recodeAirflowSum) {
		prefs.edit().putFloat(Recode_AirflowSum, recodeAirflowSum).commit();
	}
	public static float loadRecodeAirflowSum() {
		return prefs.getFloat(Recode_AirflowSum, 0);
	}

	
	public static void saveRecodeDistance(String distanceTrip) {
		prefs.edit().putString(Recode_Distance, distanceTrip).commit();
	}
	/**
	 * Same type guard as loadRealDistance, for the "Recode_Distance" key.
	 */
	public static String loadRecodeDistance() {
		try{
			prefs.getString(Recode_Distance, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Recode_Distance).commit();
			prefs.getString(Recode_Distance, "0");	
		}
		return prefs.getString(Recode_Distance, "0");
	}
	
	
	
	public static void saveFuelState(String fuelState) {
		prefs.edit().putString(Fuel_State, fuelState).commit();
	}
	public static String loadFuelState() {
			// Empty string when no fuel state was saved.
			return prefs.getString(Fuel_State, "");
	}
	
	public static void saveObdWater(int water) {
		// Key resolves to "Obd_Water" through index 7 of Obd_Detail.
		prefs.edit().putInt(Obd + "_" +Obd_Detail[Obd_Water], water).commit();
	}
	public static int loadObdWater() {
		return prefs.getInt(Obd + "_" +Obd_Detail[Obd_Water], 0);
	}
	
	

	
	public static void saveNow_NetWorkErrorShowed(boolean NetWorkErrorShowed) {
		prefs.edit().putBoolean(Now_NetWorkErrorShow, NetWorkErrorShowed).commit();
	}
	public static boolean loadNow_NetWorkErrorShowed() {
		// The error-shown, destroy and reading-mode flags in this group all read as false when
		// unset.
		return prefs.getBoolean(Now_NetWorkErrorShow, false);
	}
	
	public static void saveService_Destroy(boolean Destroy) {
		prefs.edit().putBoolean(Service_Destroy, Destroy).commit();
	}
	public static boolean loadService_Destroy() {
		return prefs.getBoolean(Service_Destroy, false);
	}
	
	public static void saveMenu_Destroy(boolean Destroy) {
		prefs.edit().putBoolean(Menu_Destroy, Destroy).commit();
	}
	public static boolean loadMenu_Destroy() {
		return prefs.getBoolean(Menu_Destroy, false);
	}
	
	public static void saveReadingMode(boolean readingMode) {
		prefs.edit().putBoolean(ReadingMode, readingMode).commit();
	}
	public static boolean loadReadingMode() {
		return prefs.getBoolean(ReadingMode, false);
	}
	
	
	
	
	
	public static void saveNow_GPSErrorShowed(boolean GPSErrorShow) {
		prefs.edit().putBoolean(Now_GPSErrorShow, GPSErrorShow).commit();
	}
	public static boolean loadNow_GPSErrorShowed() {
		return prefs.getBoolean(Now_GPSErrorShow, false);
	}

	
	public static void saveObdVoltage(int voltage) {
		// Key resolves to "Obd_Voltage", and the loader defaults to 0.
		prefs.edit().putInt(Obd + "_" +Obd_Detail[Obd_Voltage], voltage).commit();
	}
	public static int loadObdVoltage() {
		return prefs.getInt(Obd + "_" +Obd_Detail[Obd_Voltage], 0);
	}
	
	

	public static void saveObdVoltageShowed(boolean showed) {
		// Key resolves to "Obd_VoltageShowed"; like the water and oil shown flags, it reads false
		// when unset.
		prefs.edit().putBoolean(Obd + "_" +Obd_Detail[Obd_VoltageShowed], showed).commit();
	}
	public static boolean loadObdVoltageShowed() {
		return prefs.getBoolean(Obd + "_" +Obd_Detail[Obd_VoltageShowed], false);
	}
	

	
	public static void saveObdWaterShowed(boolean showed) {
		prefs.edit().putBoolean(Obd + "_" +Obd_Detail[Obd_WaterShowed], showed).commit();
	}
	public static boolean loadObdWaterShowed() {
		return prefs.getBoolean(Obd + "_" +Obd_Detail[Obd_WaterShowed], false);
	}
	

	public static void saveObdOil(int oil) {
		// Key resolves to "Obd_Oil" through index 9.
		prefs.edit().putInt(Obd + "_" +Obd_Detail[Obd_Oil], oil).commit();
	}
	public static int loadObdOil() {
		return prefs.getInt(Obd + "_" +Obd_Detail[Obd_Oil], 0);
	}
	
	

	public static void saveObdOilShowed(boolean showed) {
		prefs.edit().putBoolean(Obd + "_" +Obd_Detail[Obd_OilShowed], showed).commit();
	}
	public static boolean loadObdOilShowed() {
		return prefs.getBoolean(Obd + "_" +Obd_Detail[Obd_OilShowed], false);
	}


	public static void saveMinuteReportShowed(boolean Showed) {
		prefs.edit().putBoolean(Obd + "_" +Obd_Detail[Obd_MinuteReport], Showed).commit();
	}
	public static boolean loadMinuteReportShowed() {
		return prefs.getBoolean(Obd + "_" +Obd_Detail[Obd_MinuteReport], false);
	}
		
	public static void saveObdRank(String rank) {
		// Rank values are strings. loadObdRank defaults to "0" but loadObdRankShowed defaults to
		// "2", so on a fresh store the two loaders return different values.
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_Rank], rank).commit();
	}
	public static String loadObdRank() {
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_Rank], "0");
	}
	public static void saveObdRankShowed(String rank) {
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_RankShowed], rank).commit();
	}
	public static String loadObdRankShowed() {
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_RankShowed], "2");
	}
	
	
	
	
	public static void saveObdGoingCarDiagnosis(String GoingCarDiagnosis) {
		// The diagnosis and current-class entries both default to "-1" when unset.
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_GoingCarDiagnosis], GoingCarDiagnosis).commit();
	}
	public static String loadObdGoingCarDiagnosis() {
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_GoingCarDiagnosis], "-1");
	}
	
	
	public static void saveObdNowClass(String page) {
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_NowClass], page).commit();
	}
	public static String loadObdNowClass() {
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_NowClass], "-1");
	}
	public static void saveObdCode(String code) {
		// Stored under "Obd_Code"; the value is written as given.
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_Code], code).commit();
	}
	public static void saveObdState(String state) {
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_State], state).commit();
	}
	public static String loadObdState() {
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_State], "0");
	}
	public static void saveObdStateShowed(String showed) {
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_StateShowed], showed).commit();
	}
	public static String loadObdStateShowed() {
		// Both this and loadObdDateShowed default to "-2" when nothing was saved.
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_StateShowed], "-2");
	}
	public static void saveObdDateShowed(String date) {
		prefs.edit().putString(Obd + "_" +Obd_Detail[Obd_DateShowed], date).commit();
	}
	public static String loadObdDateShowed() {
		return prefs.getString(Obd + "_" +Obd_Detail[Obd_DateShowed], "-2");
	}
	
	

	
	public static void saveObdStateSpeeched(boolean Speeched) {
		// Speech flags under "Obd_StateSpeeched" and "Obd_SpeechRecognizerRunning", both false
		// when unset.
		prefs.edit().putBoolean(Obd + "_" +Obd_Detail[Obd_StateSpeeched],Speeched).commit();
	}
	public static boolean loadObdStateSpeeched() {
		return prefs.getBoolean(Obd + "_" +Obd_Detail[Obd_StateSpeeched], false);
	}
	
	public static void saveObdSpeechRecognizerRunning(boolean Running) {
		prefs.edit().putBoolean(Obd + "_" +Obd_Detail[Obd_SpeechRecognizerRunning], Running).commit();
	}
	public static boolean loadObdSpeechRecognizerRunning() {
		return prefs.getBoolean(Obd + "_" +Obd_Detail[Obd_SpeechRecognizerRunning], false);
	}
	
	
	
	
	
	public static void saveEngineReady(boolean EngineReady_) {
		prefs.edit().putBoolean(EngineReady, EngineReady_).commit();
	}
	public static boolean loadEngineReady() {
		return prefs.getBoolean(EngineReady, false);
	}
	

	/**
	 * Keys come from the index, so any length is accepted. Keys beyond a shorter new length stay
	 * in the file, but the loader ignores them because it stops at the saved size.
	 */
	public static void saveDataEnable(boolean[] DataEnable) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("DataEnable_size", DataEnable.length);
		for(int i=0; i<DataEnable.length; i++){
			editor.remove("DataEnable_" + i);
			editor.putBoolean("DataEnable_" + i, DataEnable[i]);
		}
		editor.commit();
	}
	// The first six entries are enabled by default, the rest disabled
	public static boolean[] loadDataEnable() {
		// With nothing saved the array has realDataSum entries. The saved size must be at least
		// six, because the first loop below always fills six slots.
		int size = prefs.getInt("DataEnable_size", realDataSum);
		boolean[] DataEnable = new boolean[size];
		for(int i=0; i<6; i++){		
			DataEnable[i] =  prefs.getBoolean("DataEnable_" + i, true);
		}
		for (int i=6; i<size; i++){
			DataEnable[i] =  prefs.getBoolean("DataEnable_" + i, false);
		}
		return DataEnable;
	}

	/**
	 * Same index-keyed layout as saveDataEnable, holding ints under "CircleX_" + i with the length
	 * under "CircleX_size".
	 */
	public static void saveCircleX(int[] CircleX) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CircleX_size", CircleX.length);
		for (int i = 0; i < CircleX.length; i++) {
			editor.remove("CircleX_" + i);
			editor.putInt("CircleX_" + i, CircleX[i]);
		}
		editor.commit();
	}
	public static int[] loadCircleX() {
		int size = prefs.getInt("CircleX_size", realDataSum);
		int[] CircleX = new int[size];
		// Both loops use default 0, so together they form one pass over every entry. A saved size
		// below six makes the first loop run past the array.
		for(int j=0; j<6; j++){
			CircleX[j] =  prefs.getInt("CircleX_" + j, 0);
		}
		for (int j=6; j<size; j++){
			CircleX[j] =  prefs.getInt("CircleX_" + j, 0);
		}
		return CircleX;
	}	
	/**
	 * Mirrors saveCircleX under the "CircleY_" keys.
	 */
	public static void saveCircleY(int[] CircleY) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CircleY_size", CircleY.length);
		for (int i = 0; i < CircleY.length; i++) {
			editor.remove("CircleY_" + i);
			editor.putInt("CircleY_" + i, CircleY[i]);
		}
		editor.commit();
	}
	/**
	 * Mirrors loadCircleX, so missing entries read 0 and the saved size must be at least six.
	 */
	public static int[] loadCircleY() {
		int size = prefs.getInt("CircleY_size", realDataSum);
		int[] CircleY = new int[size];
		for(int j=0; j<6; j++){
			CircleY[j] =  prefs.getInt("CircleY_" + j, 0);
		}
		for (int j=6; j<size; j++){
			CircleY[j] =  prefs.getInt("CircleY_" + j, 0);
		}
		return CircleY;
	}	
	/**
	 * Same layout as the other Circle arrays, stored as floats under "CircleScale_" + i.
	 */
	public static void saveCircleScale(float[] CircleScale) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("CircleScale_size", CircleScale.length);
		for (int i = 0; i < CircleScale.length; i++) {
			editor.remove("CircleScale_" + i);
			editor.putFloat("CircleScale_" + i, CircleScale[i]);
		}
		editor.commit();
	}
	public static float[] loadCircleScale() {
		// A single loop bounded by size, so any saved size, including zero, works. Missing scales
		// read as 1 rather than 0.
		int size = prefs.getInt("CircleScale_size", realDataSum);	
		float[] CircleScale = new float[size];
		for (int j=0; j<size; j++){
			CircleScale[j] =  prefs.getFloat("CircleScale_" + j, 1f);
		}
		return CircleScale;
	}
	
	
	public static void saveobdcreated(boolean created) {
		prefs.edit().putBoolean("obdcreated", created).commit();
	}
	public static boolean loadobdcreated() {
		// Reads false until saveobdcreated(true) has been called.
		return prefs.getBoolean("obdcreated", false);
	}
	
	public static void saveResGeneral(boolean resgeneral) {
		prefs.edit().putBoolean("resgeneral", resgeneral).commit();
	}
	public static boolean loadResGeneral() {
		// Unlike most flags here, resgeneral and resdanger read as true when unset.
		return prefs.getBoolean("resgeneral", true);
	}
	
	
	public static void saveResDanger(boolean resdanger) {
		prefs.edit().putBoolean("resdanger", resdanger).commit();
	}
	public static boolean loadResDanger() {
		return prefs.getBoolean("resdanger", true);
	}
	
	public static void savePDPA_agree(int agree) {
		prefs.edit().putInt("PDPA_agree", agree).commit();
	}
	public static int loadPDPA_agree() {
		// Returns 0 when no agreement value was saved.
		return prefs.getInt("PDPA_agree", 0);
	}

	public static void saveUseDistanceOBD(String distanceTrip) {
		prefs.edit().putString(Use_Distance_OBD, distanceTrip).commit();
	}
	/**
	 * Same type guard as loadRealDistance, for the "Use_Distance_OBD" key.
	 */
	public static String loadUseDistanceOBD() {
		try{
			prefs.getString(Use_Distance_OBD, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Use_Distance_OBD).commit();
			prefs.getString(Use_Distance_OBD, "0");	
		}
		return prefs.getString(Use_Distance_OBD, "0");
	}
	
	public static void saveUseDistanceGPS(String distanceTrip) {
		prefs.edit().putString(Use_Distance_GPS, distanceTrip).commit();
	}
	/**
	 * Same type guard as loadRealDistance, for the "Use_Distance_GPS" key.
	 */
	public static String loadUseDistanceGPS() {
		try{
			prefs.getString(Use_Distance_GPS, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Use_Distance_GPS).commit();
			prefs.getString(Use_Distance_GPS, "0");	
		}
		return prefs.getString(Use_Distance_GPS, "0");
	}
	
	
	public static void saveUnuploadDistanceOBD(String Distance) {
		prefs.edit().putString(Unupload_Distance_OBD, Distance).commit();
	}
	/**
	 * Same type guard as loadRealDistance, for the "Unupload_Distance_OBD" key.
	 */
	public static String loadUnuploadDistanceOBD() {
		try{
			prefs.getString(Unupload_Distance_OBD, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Unupload_Distance_OBD).commit();
			prefs.getString(Unupload_Distance_OBD, "0");	
		}
		return prefs.getString(Unupload_Distance_OBD, "0");
	}
	
	public static void saveUnuploadDistanceGPS(String Distance) {
		prefs.edit().putString(Unupload_Distance_GPS, Distance).commit();
	}
	/**
	 * Same type guard as loadRealDistance, for the "Unupload_Distance_GPS" key, returning "0" when
	 * absent.
	 */
	public static String loadUnuploadDistanceGPS() {
		try{
			prefs.getString(Unupload_Distance_GPS, "0");	
		}catch (ClassCastException e){
			prefs.edit().remove(Unupload_Distance_GPS).commit();
			prefs.getString(Unupload_Distance_GPS, "0");	
		}
		return prefs.getString(Unupload_Distance_GPS, "0");
	}

}
