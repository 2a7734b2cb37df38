/*
 * Shows a repair suggestion for a vehicle symptom picked on an earlier screen. It also offers
 * service options that open the system browser or place a phone call. onCreate reads the chosen
 * item from the launching intent and the user name from the shared application object. It turns
 * the item into display text through getSolutionContent and shows both in the layout's text views.
 * A click anywhere routed to this activity opens ServiceAlert, whose first button chains into
 * DongleAlert.
 */
package iii.obdcar.vehicle_trouble_recall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import iii.obdcar.car_diago_plus.GlobalVariable;
import iii.obdcar.car_diago_plus.R;

/**
 * Acts as its own click listener, so onClick does not look at which view was clicked. The
 * globalVariable field is assigned once in onCreate and is only read there.
 */
public class SolutionActivity extends Activity implements View.OnClickListener {
	/* declare global variable */
	GlobalVariable globalVariable;

	/**
	 * The layout must be set before any findViewById call, or the lookups below return null. The
	 * intent must carry a String extra under "component", because it becomes the lookup key for
	 * getSolutionContent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lite_activity_solution);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		/* Get content item from intent page */
		String solution = getIntent().getExtras().getString("component");
		// get the variable.
		globalVariable = (GlobalVariable) getApplicationContext();
		// The cast above succeeds only when the application object is a GlobalVariable; otherwise
		// it throws ClassCastException. usr_name is shared state held on that application object
		// across activities.
		String usr_name = globalVariable.usr_name;
		TextView usrname = (TextView) findViewById(R.id.user_name);
		usrname.setText(usr_name);
		// An item that matches none of the known keys gives an empty string, so the output view is
		// left blank rather than showing an error.
		String content = getSolutionContent(solution);
		TextView sol_output = (TextView) findViewById(R.id.solution_output);
		sol_output.setText(content);
		// Lets the long text scroll inside the view's fixed bounds. Without it, text past the
		// bottom edge could not be reached.
		sol_output.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	/**
	 * Every click handled here opens the same dialog, whatever the source view is.
	 */
	@Override
	public void onClick(View v) {
		ServiceAlert();

	}

	/**
	 * Builds a two-button dialog. The positive button leads to a second dialog of installer
	 * contacts, and the negative button opens an app listing page.
	 */
	public void ServiceAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("下載或安裝資訊");
		dialog.setPositiveButton("加裝微型車機",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first dialog is dismissed by the button press, and a new dialog is
						// built and shown. The two dialogs are never on screen together.
						DongleAlert();

					}
				});
		dialog.setNegativeButton("下載 CarDiago Pro",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW on an https URI lets the system choose a handler, such as a
						// store app or a browser. If no app can handle it, startActivity throws
						// ActivityNotFoundException.
						Uri uri = Uri
								.parse("https://play.google.com/store/apps/details?id=iii.obdcar.car_diago_plus&hl=zh_TW");
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});

		// show() returns at once. The button handlers run later on the UI thread, when the user
		// taps one.
		dialog.show();
	}

	/**
	 * Offers two installer contact lines. Each button starts a call straight away instead of only
	 * filling in the dialer.
	 */
	public void DongleAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("電洽安裝單位");
		dialog.setPositiveButton("安裝服務窗口一",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// to trigger the phone call
						Intent intent_repair = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:0212345678"));
						// ACTION_CALL dials without any further confirmation, so the app needs the
						// CALL_PHONE permission. Without it, startActivity throws
						// SecurityException.
						startActivity(intent_repair);

					}
				});

		dialog.setNegativeButton("安裝服務窗口二",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// to trigger the phone call
						Intent intent_repair = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:0287654321"));
						// Same flow as the first button, but with the second number, so the two
						// buttons differ only in the number dialled.
						startActivity(intent_repair);

					}
				});

		dialog.show();

	}

	/*
	 * ===================================================================
	 * method: getSolutionContent
	 * parameter: trouble item passed from the previous page
	 * Maps the item string to the sentences for solution output
	 * ===================================================================
	 */
	public String getSolutionContent(String item) {
		// Starts empty, and stays empty when no branch matches. Callers therefore never receive
		// null from this method. The item itself must not be null, because calling compareTo on a
		// null reference throws NullPointerException.
		String solution = "";
		/* Solution of the symptom: 引擎無法啟動. */
		if (item.compareTo("引擎無法啟動") == 0) {
			// Each branch is a separate if rather than an else-if, so every comparison runs on
			// every call. compareTo returns 0 only for identical character sequences, so the keys
			// must match exactly. No two keys are equal, so at most one assignment happens. For
			// example, passing "引擎過熱" matches the third branch, sets the overheating text, and the
			// remaining comparisons all fail, leaving that text as the result.
			solution = "1.電瓶沒電: 與其他救援車跨接發動\n\n"
					+ "2.啟動馬達故障: 更換啟動馬達\n\n"
					+ "3.引擎缺油:\n阻風門，讓它把化油器進氣口堵住，製造高度真空，才有助於引擎吸入大量油氣，順利發動\n\n"
					+ "4.火星塞不點火:\n" + "拆下火星塞，檢查點火電極部份是否積碳過於嚴重、還是燒熔以致無法點火，"
					+ "接著看看火星塞陶瓷部份有無龜裂破損，有的話則應予更換。" + "\n\n" + "5.空氣無法進入:\n"
					+ "將空氣濾芯清潔乾淨" + "\n";
		}
		/* Solution of the symptom: 引擎抖動. */
		if (item.compareTo("引擎抖動") == 0) {
			solution = "1.更換火星塞\n"
					+ "連接火星塞的導線(老舊的車型)、高壓線圈、或接頭有問題，需立即到維修廠"
					+ "\n\n"
					+ "2.冷車怠速問題: 可自行清潔節氣門、怠速控制馬達或送維修廠清潔"
					+ "\n\n"
					+ "3.燃油泵供油異常"
					+ "\n\n"
					+ "4.少數時候供油泵因內部機件損耗，造成件冷車狀態時無法提供正常油壓或供油量，以致車輛在冷車時，引擎會抖動且運轉不順，"
					+ "此一狀況等汽油泵內部機件因為運轉熱度產生的熱脹效應發生後，油壓趨於穩定後，問題便慢慢消除"
					+ "\n\n"
					+ "5.更換引擎腳與變速箱可改善震動與車身共鳴的問題，不過需注意，引擎腳與變速箱的老化是全面性的，只更換其中之一的改善效果不但不明顯，且新更換品的壽命會因負荷加重而變短，所以一次全部更換的效益最好";
		}
		/* Solution of the symptom: 引擎過熱. */
		if (item.compareTo("引擎過熱") == 0) {
			solution = "1.可以停車的狀態\n" + "靠邊停車，打開引擎蓋，加快熱量散失\n" + "檢查冷卻劑儲存罐，需要時填滿它\n"
					+ "向儲存器添加冷卻劑（或水，如果沒有冷卻劑的話），使其達到滿線\n" + "檢查冷卻系統是否有洩露"
					+ "\n\n"
					+ "2.無法停車的狀態\n"
					+ "將空調關上\n"
					+ "使用加熱器來分散引擎的熱量\n"
					+ "保持穩定速度";

		}
		/* Solution of the symptom: 引擎異音. */
		if (item.compareTo("引擎異音") == 0) {
			solution = "1.來自氣缸周圍的「喀嚓喀嚓」聲："
					+ "立刻進行氣門遊隙的調整"
					+ "\n\n"
					+ "2.空轉時，氣缸蓋周圍發出：「喀嗒、喀嗒」的聲音: 調整氣門遊隙，如果調整氣門遊隙卻仍然沒有任何變化，則必須進行凸輪軸周圍的分解與檢查"
					+ "\n\n"
					+ "3.來自引擎下方的「喀、喀」聲: 必須分解引擎。最惡劣的情況可能要進行更換曲軸軸承或軸承襯網的大手術。"
					+ "\n\n"
					+ "4.發動引擎時或空轉時、加速時，發出「咕嚕、咕嚕」的聲音: 要進行皮帶的檢查、調整。"
					+ "\n\n"
					+ "5.空轉時，發出「喀啦、喀啦」的聲音: 鬆開離合器則聲音停止這是離合器的「導向軸承」或「推力軸承」不良所發出的聲音，對於離合器的斷續會造成惡劣影響的話，必須要立刻更換。如果只是發出異音，可以放任不管，也不成問題。";
		}
		/* Solution of the symptom: 引擎吃機油. */
		if (item.compareTo("引擎吃機油") == 0) {
			solution = "1.冷車時，發動引擎排氣管冒出藍白煙，代表是汽門導管油封受損，改善方式更換汽門導管油封可完全改善。"
					+ "\n\n"
					+ "2.熱車時，發動引擎排氣管冒出藍白煙，行駛時冒出藍白煙、在熱車引擎熄火打開機油蓋冒煙，代表是汽缸壁和活塞之間間隙過大而流失機油，改善方式添加“天補補缸劑”以5000公里為基準流失機油半瓶需一瓶補缸劑，流失一瓶機油需兩瓶補缸劑，可完全修補好，以此列推，補好之後永不搪缸。";
		}
		/* Solution of the symptom: 換檔震動. */
		if (item.compareTo("換檔震動") == 0) {
			solution = "請儘速更換變速箱油與濾網。如果更換後仍無效或換檔不順已有一段時間，則有可能必須拆下閥體分解清洗。如果愛車變速箱油經短時間使用後顏色便逐漸混濁甚至參有鐵屑，表示變速箱狀況不理想，為維持最佳狀態請每48000公里更換一次變速箱油";
		}
		/* Solution of the symptom: 排檔跳檔. */
		if (item.compareTo("排檔跳檔") == 0) {
			solution = "1.排檔桿下方控制檔位撥叉的聯桿、接頭磨損\n"
					+ "2.換檔撥叉的固定機構磨損\n" + "3.變速箱結構中軸與軸的距離有問題\n"
					+ "4.齒輪的磨損\n" + "5.換檔同步器(環)耗損\n" + "需送維修廠處理";
		}
		/* Solution of the symptom: 轉向異音. */
		if (item.compareTo("轉向異音") == 0) {
			solution = "送保養廠檢查底盤機件是否損壞\n" + "檢查傳動軸\n"
					+ "一般正常情況使用下, 傳動軸就只有防塵套是可能損壞的部位\n" + "防塵套破了, 也有異音: 表示磨損嚴重, 傳動軸確實有損壞";
		}
		/* Solution of the symptom: 車身高低差. */
		if (item.compareTo("車身高低差") == 0) {
			solution = "單支彈簧疲乏造成高度不平均\n" + "輪胎.胎壓不平均\n" + "送維修廠做重新定位";
		}
		/* Solution of the symptom: 離合器打滑. */
		if (item.compareTo("離合器打滑") == 0) {
			solution = "1.檢查踏板自由行程，如不符合標準值，應予以調整\n\n"
					+ "若自由行程正常，應拆下離合器底蓋，檢查離合器蓋與飛輪接合螺栓是否鬆動，如有鬆動，應予扭緊\n\n"
					+ "2.察看離合器磨擦片的邊緣是否有油污甩出，如有油污應拆下用汽油或鹼水清洗並烘乾，然後找出油污來源並排除之\n"
					+ "如發現磨擦片嚴重磨損、鉚釘外露、老化變硬、燒損以及被油污浸透到等，應更換新片，更換的新磨擦片不得有裂紋或破損，鉚釘的深度應符合規定；\n"
					+ "檢查離合器總泵回油孔，如回油孔堵塞應予以疏通\n"
					+ "如經過上述檢查、調整修理，仍未能排除故障，則分解離合器，檢查壓盤彈簧的彈力。壓盤彈簧良好時，應長短一致，如參差不齊，應更換新品，如彈力稍有減少，長度差別不大，可在彈簧下面加減墊片調整";
		}
		/* Solution of the symptom: 冷氣不冷. */
		if (item.compareTo("冷氣不冷") == 0) {
			solution = "1.冷媒不夠(理論上，冷媒是在密閉環境中，所以不可能減少，通常冷媒不夠，最好儘早檢查冷媒洩漏處，及早處理可能會少花日後冷氣大修的錢)。"
					+ "\n\n"
					+ "2.冷氣管線內部堵塞：汽車冷氣定期保養非常重要，可以避免日後冷氣維修費用。"
					+ "\n\n"
					+ "3.相關零件故障：汽車冷氣壓縮機故障或有異音是其中常見，其他常見還有膨脹閥或冷氣乾燥瓶等，這些都屬於汽車材料消耗品，都有一定壽命的，老舊車輛的膨脹閥(調節冷媒的流量)常常是冷媒洩漏點，只要換個膨脹閥，重新注入冷媒即可。";
		}
		/* Solution of the symptom: 冷氣異味. */
		if (item.compareTo("冷氣異味") == 0) {
			solution = "1.更換空氣濾清器\n"
					+ "空氣濾清器種類有普通經濟型、含活性碳的消臭型、高價位可水洗的光觸媒型等種類繁多。\n"
					+ "空氣濾清器的使用環境和清潔次數考量建議直接更新比較適合\n\n"
					+ "2.清洗散熱器\n"
					+ "清洗散熱器是很有效的臭方法，但是必須使用專用器具，原則上還是需要委託業者處理較適宜。有些車種需要拆下來才可以處理，當然費用就不便宜了。\n\n"
					+ "3.冷氣風管簡易除臭\n"
					+ "最簡便的除臭方法，使用冷氣除臭劑朝著冷氣出風口的內側噴霧進行殺菌除臭，再將冷氣設定在內循環啟動運作，如此定期使用可以抑制發黴。\n\n"
					+ "4.車內保持清潔\n"
					+ "冷氣臭味的原因並不只是單純的發生在冷氣機，和車內維持清潔與否也有很大的關係，\n"
					+ "建議大約每季定期清理一次，車內清潔乾淨之後使用具有長效除臭作用的『車內光觸媒』，除了除臭之外還可以抑制黴菌的發生。";
		}
		/* Solution of the symptom: 冷氣異音. */
		if (item.compareTo("冷氣異音") == 0) {
			solution = "1.壓縮機老化電磁聲\n"
					+ "開啟送風(不按A/C)..無聲~但按下A/C啟動壓縮機則出現異音\n"
					+ "壓縮機壞掉，需送維修廠處理\n\n"
					+ "2.鼓風機異物造成運轉雜音\n"
					+ "只開送風就有聲音~選擇空氣對外換氣則雜音減小~選擇室內循環則雜音增大\n"
					+ "這就是由於異物掉入冷氣鼓風機葉片~導致運轉時異音\n"
					+ "冷氣系統徹底清洗一次，將系統歸零，重新加入新的冷凍油及新的冷媒";
		}
		/* Solution of the symptom: 風扇無運轉. */
		if (item.compareTo("風扇無運轉") == 0) {
			solution = "冷氣風扇不能正常運轉，或風扇的轉速不足易引起系統冷媒壓力異常升高，這會導致空調散熱不良。如果系統不能正確散熱，冷媒壓力會因為壓縮機的壓縮而過度升高系統溫度，這種高溫高壓的現象可以把冷媒壓力一直推到400Psi以上 ，高溫高壓的冷媒變成壓縮機的超載負荷，這對冷氣壓縮機有很大的傷害立即將A/C按鈕OFF，並回維修廠檢查";
		}
		/* Solution of the symptom: 風速過小. */
		if (item.compareTo("風速過小") == 0) {
			solution = "把AC關掉，僅做送風，待結冰融化，風量變正常後，再把AC按下即可\n"
					+ "鼓風機馬達碳刷磨損或接觸不良，會導致出風口風量越來越小或無風\n"
					+ "檢查冷氣繼電器是否損毀\n" + "檢查鼓風機作動";
		}
		/* Solution of the symptom: 煞車異音. */
		if (item.compareTo("煞車異音") == 0) {
			solution = "噴上異音防止膠，會暫時性改善。\n"
					+ "塞銅片或是更換原廠的煞車片\n"
					+ "把整個煞車套件更換掉\n"
					+ "主要是煞車皮快磨到穿了，煞車踩重時形成鐵磨鐵的局部接觸，而發出吱吱高頻率的尖叫聲。發現磨到0.08公分以下的薄度，就必須更換。檢查煞車皮時發現一邊已經磨了，另外一邊卻還滿厚的，還不到更換的薄度，建議你千萬不要為了省錢只更換一邊，要換一起換，否則會造成兩邊煞車力不平均，容易造成煞車單邊的危險性。";
		}
		/* Solution of the symptom: 煞車抖動. */
		if (item.compareTo("煞車抖動") == 0) {
			solution = "煞車碟板因磨損變形或者煞車鼓失圓了，形成有的部分厚，有的地方薄，所以一煞車，煞車皮就好像在凹凸不平的路面上行車一般，抖動自然就產生了。\n"
					+ "而且輪子的軸承可能鬆動了，煞車時 就會造成車輪的抖動。\n"
					+ "也可能因為換胎時以氣動工具將固定螺帽上得太緊了，造成煞車鼓失圓。\n"
					+ "此時盡快送廠，做煞車碟板的車平或煞車鼓的車圓，如狀況太差，那就得換新了，如是軸承的問題，那就更換新品。";
		}
		/* Solution of the symptom: 煞車無作用. */
		if (item.compareTo("煞車無作用") == 0) {
			solution = "把倍力煞車器上供應真空軟管拔下，用大拇指抵住開口處，在引擎運轉下，大拇指感覺有很強的吸力，表示真空的供應沒有問題，毛病是在倍力煞車器裡頭。\n"
					+ "如一點吸力都沒有，表示管線或引擎進氣歧管有漏氣的地方，可循線找破洞、龜裂、老化、折裂的地方，如有換新管子，再檢查進氣歧管的墊片，是不是沒上緊? 有無損壞? 如有，上緊或更新墊片。";
		}
		/* Solution of the symptom: 煞車踩下時，踏板緩緩下沉. */
		if (item.compareTo("煞車踩下時，踏板緩緩下沉") == 0) {
			// This key contains a full-width comma. An item written with an ASCII comma would not
			// match and would return the empty string.
			solution = "觀察停車地上的油漬，及其方位，來判是自機油還是煞車油，通常靠近輪胎或車後半部的漬痕，大都是煞車漏油。 \n"
					+ "內漏需更換煞車總泵或分泵的內部零件\n"
					+ "外漏則須找到漏油的地方，加以截肢修補或更換接頭等。這些工作有點麻煩，建議送廠 !";
		}
		/* Solution of the symptom: 煞車踏板卡住. */
		if (item.compareTo("煞車踏板卡住") == 0) {
			solution = "可以先去檢查倍力煞車器上的真空軟管有沒有破裂、漏氣、脫落或接頭沒有上緊？如果只是接頭處有裂縫，而管子還夠長，那麼可以把破裂段用剪刀剪斷，再套上倍力煞車器的接頭上緊。\n"
					+ "假如外接軟管沒有問題，也換新了，而且用大拇指抵住真空軟管開口處，在引擎運轉下，感覺有很強的吸力，那就表示真空的供應沒有問題，毛病是出在倍力煞車器裡頭。因為倍力煞車器中的膜片有破裂，或氣管有堵塞也是會使倍力煞車器失效的，那就得更換倍力煞車器了。";
		}
		/* Solution of the symptom: 行車記錄器相關問題 . */
		if (item.compareTo("行車記錄器相關問題") == 0) {

			// The compared key has no trailing space, even though the comment above shows one. An
			// item that keeps that space would fall through to the empty result.
			solution = "1.為何我的GPS都定位不到 \n"
					+ "定位的方式須至室外無遮避物擋住的狀況下方能定位，由於許多使用者有第一次購買導航機的狀況，故以為在室內就可定位; 如真的已在室外定位，就必須瞭解如是在車內定位不到的話，那可能車內有幾樣東西會影響或是干擾定位，就目前已有測試過幾個有干擾的物品，如點煙孔MP3播放機、ETC(非貼紙式)、計程車的基地台GPS聯絡器、有金屬層份的隔熱紙，因此，要比較清楚在車內有無收訊的影響，可將主機先離開車子裏，單拿GPS的主機在室外先定位 \n\n"
					+ "2.播放錄音檔時，為何雜音很大 \n"
					+ "由於行車記錄器的錄音採擴大式收音方式，範圍寬廣，因此在開車行進中錄到的聲音，在播放時也會相對的有雜音出現 \n\n"
					+ "3.為何每次錄影都兩分鐘又重新開始 \n"
					+ "行車記錄器不會設定為重頭錄影到滿而覆蓋，通常在錄到滿的這個過程中，會分段切割成很多檔，避免從頭錄到滿時，一覆蓋就會變成把前一段都一次覆蓋掉";
		}
		// This branch and the last one share the same one-line text telling the user to send the
		// device back to the manufacturer for repair. The keys still differ, so each item is still
		// matched on its own.
		if (item.compareTo("影音3C設備相關問題") == 0) {
			solution = "送原廠維修";
		}
		if (item.compareTo("座椅與安全帶相關問題") == 0) {
			// Inside each answer, "\n\n" separates numbered points and a single "\n" separates
			// lines within a point. This spacing relies on the output view showing the text as it
			// is given.
			solution = "1.安全帶卡死 \n"
					+ "有可能是安全帶轉過頭了，您可以試試用力拉安全帶在將帶子放回(鎖定SENSOR的卡勾會因此跳脫)，使他解除鎖定狀態後，應當可以再度使用，若是您安全帶可以拉出，但會產生卡拉卡拉的聲音就代表它真的壞了。 \n\n"
					+ "2.駕駛座椅座卡住 \n" + "一手將微動開關向前扳，另一手將馬達敲一敲，直到馬達作動喬到你所需要的位置就好";
		}
		if (item.compareTo("防盜系統相關問題") == 0) {
			solution = "1.遙控距離越來越短，發射信號時，遙控器的LED亮度變暗或閃爍 \n"
					+ "此現象多是電池電量不足，更換電池即可。除此以外，建議不要自己調整或更換遙控器的元件，以免造成更大的損失 \n\n"
					+ "2.車輛處於防盜狀態，用遙控器解除防盜失效 \n"
					+ "此時只能將防盜系統臨時拆除。如果對防盜器的位置不瞭解，可根據防盜系統的LED指示燈、超聲波傳感器探頭或報警喇叭等元件，找到系統主機，拔下防盜器系統主機與車輛連接的接外掛程式即可。另外，有些遙控汽車防盜報警系統主機設置了緊急解除功能，不必拆除系統主機，即可暫停防盜器的使用。\n\n"
					+ "3.汽車防盜系統工作正常，點火馬達運轉正常，但車輛不能發動 \n"
					+ "將汽車防盜器附件切斷點火繼電器（12V/30A，一般安放在汽車鑰匙門附近）的兩條粗線短接，若此時車輛能啟動，說明防盜系統有故障，且多為繼電器損壞。若短接切斷點火繼電器的兩條粗線後，車輛仍無法啟動，則說明汽車本身電路有故障。此外，車輛在行駛過程中遇到顛簸路段時，很容易熄火或瞬時熄火，應特別注意該切斷點火繼電器常閉觸點有無接觸不良、接線鬆動的情況。 \n\n"
					+ "4.車輛行駛30～40秒左右自動熄火並進入報警狀態，解除防盗功能后，行駛中重復上述情況，如此反覆 \n"
					+ "此現象是因為在車內操作遙控器，引起二次自動防盗，只要在按解除防盗功能鍵後，再開關一次車門，問題即可解決。汽車防盗系統用遙控器受體積限制，功能按键一般不超過四個，這樣每個按键常被賦予幾項功能，在某種狀態下同一功能鍵所控制的功能不一樣，或某項功能由多個按键配合完成，使用時應特別注意 \n\n"
					+ "5.遙控操作不起作用，按遙控器各功能按键時，遙控器的紅色LED指示燈不亮。  \n"
					+ "原因分析：此故障多在遙控器本身，有以下幾種情況：（1）電池電量用盡；（2）電池正、負極簧片生鏽或接觸不良；（3）遙控器被雨淋或進水、油浸等。對此，可將電路板取出，用工業酒精清洗後，用家用電吹風吹乾或待其自然乾燥後，就可以使用。";
		}
		if (item.compareTo("防撞擊設備相關問題") == 0) {
			solution = "送原廠維修";
		}
		// The value returned is the text from the one matching branch, or the empty string set at
		// the start.
		return solution;
	}

}
