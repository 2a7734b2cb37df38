/*
 * Android fragment that shows a car diagnosis screen: OBD trouble codes as badges placed over a
 * car image, coolant temperature and voltage readouts, tyre pressure and temperature labels, and a
 * button that starts clearing the codes. All readings arrive as Messages on dataHandler. When
 * Bluetooth is connected, MenuActivity's shared ObdMessageHand is pointed at that handler; without
 * a connection the fragment posts a few sample messages to it so the screen still settles.
 * onWindowFocusChanged runs the setup once for each time onActivityCreated or onResume clears
 * CarDiagnosisAdjusted, and message handling relies on the progress mask and obdMessageHand that
 * it assigns. car_now_state drives the status text, the background colour and the clear-result
 * dialogs. Tapping a badge hides the badges and fetches that code's details from a server in an
 * AsyncTask, then hands the reply to the ErrorContent panel.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FragmentCarDiagnosis extends Fragment {
	/**
	 * The server lookup started by loadingProgressDialog, kept in a field so that the progress
	 * dialog's cancel listener can call cancel(true) on it.
	 */
	AsyncTask<String, Void, String> task;
	/**
	 * Progress dialog shown while task runs; the task callbacks and onDestroyView check it for
	 * null before dismissing it.
	 */
	private ProgressDialog progressD;

	private View view;
	private Context context;

	/**
	 * Scale factor taken from GlobalVariable for the current orientation; it multiplies the list
	 * size, padding and text size, and is passed to each ErrorCode badge.
	 */
	float screenInches;
	/**
	 * Display size in pixels; width also sets the badge size and is handed to each ErrorCode.
	 */
	int width, height;

	/**
	 * Detail panel for one trouble code. It is added to cardiagnosis_rrlayout once per view, and
	 * onWindowFocusChanged checks its parent to tell whether the view has already been laid out.
	 */
	public ErrorContent econtent;
	/**
	 * Badges currently on screen, in the same order as hasShowedList: position i of one list
	 * belongs to position i of the other, and dataHandler relies on this when it deletes codes
	 * that have gone.
	 */
	public ArrayList<ErrorCode> ErrCodeArray = new ArrayList<ErrorCode>();
	public int index = 0;
	/**
	 * Badge width and height in pixels, set in onWindowFocusChanged; CheckColision also uses them
	 * as its horizontal and vertical steps when spreading badges apart.
	 */
	int ErrorCodeScale;
	int ErrorCodeHeight;
	/**
	 * Guards the one-time setup in onWindowFocusChanged; onActivityCreated and onResume set it to
	 * false just before calling that method so that the setup runs again.
	 */
	boolean CarDiagnosisAdjusted = false;
	/**
	 * Flags read by dataHandler: the water temperature message sets index 0 and the voltage
	 * message sets index 2, and in STATE_WORK any true flag switches the status to the abnormal
	 * text.
	 */
	boolean carAbnormal[] = new boolean[3];
	boolean carErrorNotClearShowed = false;
	/* fragment state */
	public static final int STATE_DIAGOING = 0;
	public static final int STATE_WORK = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_ERROR_CLEARING = 3;
	/**
	 * One of the constants above, or -1 when no dongle is connected; setCardiagnosis_list_state
	 * reads the old value before overwriting it, which is how it knows a clear has finished.
	 */
	public int car_now_state = STATE_DIAGOING;

	/* progress bar */
	RelativeLayout cardiagnosis_progressBar_mask;

	/**
	 * The activity's shared OBD handler, assigned only during a setup run while Bluetooth is
	 * connected; every use is behind a bluetoothConnected check.
	 */
	ObdMessageHand obdMessageHand;

	MenuActivity menuActivity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to an activity that is not a MenuActivity fails here with a
		// ClassCastException.
		menuActivity = (MenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only inflates the layout; lookups and listeners wait for onActivityCreated, when
		// getView() returns this tree.
		return inflater.inflate(R.layout.frg_cardiagnosis, container, false);
	}

	/**
	 * Both branches reset the same state and run the setup. The disconnected branch then also
	 * posts the all-clear status message itself, since no OBD link will send one.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menuActivity.setTopCircle(4);
		context = getActivity();

		view = getView();

		if (MenuActivity.bluetoothConnected) {
			// 初始化
			ErrorLocated = 0;
			car_now_state = STATE_DIAGOING;
			carErrorNotClearShowed = false;
			index = 0;
			// Fresh lists keep ErrCodeArray and hasShowedList empty and aligned before any code
			// message arrives.
			ErrCodeArray = new ArrayList<ErrorCode>();
			hasShowedList = new ArrayList<String>();
			setUI();
			CarDiagnosisAdjusted = false;
			// Called directly rather than on a window focus event; CarDiagnosisAdjusted was
			// cleared just above so the setup is not skipped.
			onWindowFocusChanged();
		} else {
			// 初始化
			ErrorLocated = 0;
			car_now_state = STATE_DIAGOING;
			carErrorNotClearShowed = false;
			index = 0;
			ErrCodeArray = new ArrayList<ErrorCode>();
			hasShowedList = new ArrayList<String>();
			setUI();
			CarDiagnosisAdjusted = false;
			onWindowFocusChanged();
			/* 模拟接收資料 */
			Message db_msg = Message.obtain();
			db_msg.obj = "狀況良好";
			db_msg.what = 0;
			dataHandler.sendMessage(db_msg);
		}
		
	}

	/**
	 * Fills the tyre labels from GlobalVariable and makes a tap on each tyre panel open an ID
	 * entry dialog. Index 0 is right-top, 1 left-top, 2 right-bottom and 3 left-bottom, the same
	 * order as message codes 110 to 113 and 114 to 117 in dataHandler.
	 */
	private void setUI() {

		GlobalVariable globalVariable = (GlobalVariable) context
				.getApplicationContext();
		// 先設定胎壓、胎溫
		TextView rightTop_tyres_psi = (TextView) view
				.findViewById(R.id.rightTop_tyres_psi);
		// A pressure is written only when it is 0 or more; otherwise the label keeps its layout
		// text.
		if (globalVariable.tirePressureData[0] >= 0f) {
			rightTop_tyres_psi.setText(""
					+ globalVariable.tirePressureData[0] + " psi");
		}
		TextView leftTop_tyres_psi = (TextView) view
				.findViewById(R.id.leftTop_tyres_psi);
		if (globalVariable.tirePressureData[1] >= 0f) {
			leftTop_tyres_psi.setText(""
					+ globalVariable.tirePressureData[1] + " psi");
		}
		TextView rightBottom_tyres_psi = (TextView) view
				.findViewById(R.id.rightBottom_tyres_psi);
		if (globalVariable.tirePressureData[2] >= 0f) {
			rightBottom_tyres_psi.setText(""
					+ globalVariable.tirePressureData[2] + " psi");
		}
		TextView leftBottom_tyres_psi = (TextView) view
				.findViewById(R.id.leftBottom_tyres_psi);
		if (globalVariable.tirePressureData[3] >= 0f) {
			leftBottom_tyres_psi.setText(""
					+ globalVariable.tirePressureData[3] + " psi");
		}

		TextView rightTop_tyres_temp = (TextView) view
				.findViewById(R.id.rightTop_tyres_temp);
		// A temperature below -40 is left unwritten, just as a pressure below 0 is.
		if (globalVariable.tireTempureData[0] >= -40f) {
			rightTop_tyres_temp
					.setText(String
							.valueOf(globalVariable.tireTempureData[0])
							+ " °C");
		}
		TextView leftTop_tyres_temp = (TextView) view
				.findViewById(R.id.leftTop_tyres_temp);
		if (globalVariable.tireTempureData[1] >= -40f) {
			leftTop_tyres_temp
					.setText(String
							.valueOf(globalVariable.tireTempureData[1])
							+ " °C");
		}
		TextView rightBottom_tyres_temp = (TextView) view
				.findViewById(R.id.rightBottom_tyres_temp);
		if (globalVariable.tireTempureData[2] >= -40f) {
			rightBottom_tyres_temp
					.setText(String
							.valueOf(globalVariable.tireTempureData[2])
							+ " °C");
		}
		TextView leftBottom_tyres_temp = (TextView) view
				.findViewById(R.id.leftBottom_tyres_temp);
		if (globalVariable.tireTempureData[3] >= -40f) {
			leftBottom_tyres_temp
					.setText(String
							.valueOf(globalVariable.tireTempureData[3])
							+ " °C");
		}

		// Resolved once here and captured by all four click listeners.
		final String ok = getResources().getString(R.string.ok);
		final String cancel = getResources().getString(R.string.cancel);
		final String title = getResources().getString(R.string.setupTPMSId);
		final String message = getResources()
				.getString(R.string.idErrorMessage);

		final LinearLayout rightTop_layout = (LinearLayout) view
				.findViewById(R.id.rightTop_TPMS);
		rightTop_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must run before the buttons are set, because it replaces the shared alert and
				// input fields that the lines below and the OK listener read.
				inputTPMSDiaglog(
						getResources().getString(R.string.rightTopTire),
						SharedPreferencesManage.loadTPMS_RightTop());
				alert.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String id = input.getText().toString();
								// An ID is saved only when it has exactly five characters;
								// anything else, including an empty field, shows the ID error
								// dialog and keeps the stored value.
								if (id != null && !id.equals("")
										&& id.length() == 5) {
									SharedPreferencesManage
											.saveTPMS_RightTop(id);
								} else {
									showMessage(title, message);
								}
							}
						});
				alert.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				AlertDialog dialog = alert.create();
				// Opens the soft keyboard together with the dialog so the ID can be typed at once.
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
			}
		});

		final LinearLayout rightBottom_layout = (LinearLayout) view
				.findViewById(R.id.rightBottom_TPMS);
		rightBottom_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTPMSDiaglog(
						getResources().getString(R.string.rightBottomTire),
						SharedPreferencesManage.loadTPMS_RightBottom());
				alert.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String id = input.getText().toString();
								if (id != null && !id.equals("")
										&& id.length() == 5) {
									SharedPreferencesManage
											.saveTPMS_RightBottom(id);
								} else {
									showMessage(title, message);
								}
							}
						});
				alert.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				AlertDialog dialog = alert.create();
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
			}
		});

		final LinearLayout leftTop_layout = (LinearLayout) view
				.findViewById(R.id.leftTop_TPMS);
		leftTop_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTPMSDiaglog(
						getResources().getString(R.string.leftTopTire),
						SharedPreferencesManage.loadTPMS_LeftTop());
				alert.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String id = input.getText().toString();
								if (id != null && !id.equals("")
										&& id.length() == 5) {
									SharedPreferencesManage.saveTPMS_LeftTop(id);
								} else {
									showMessage(title, message);
								}
							}
						});
				alert.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				AlertDialog dialog = alert.create();
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
			}
		});

		final LinearLayout leftBottom_layout = (LinearLayout) view
				.findViewById(R.id.leftBottom_TPMS);
		leftBottom_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputTPMSDiaglog(
						getResources().getString(R.string.leftBottomTire),
						SharedPreferencesManage.loadTPMS_LeftBottom());
				alert.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String id = input.getText().toString();
								if (id != null && !id.equals("")
										&& id.length() == 5) {
									SharedPreferencesManage
											.saveTPMS_LeftBottom(id);
								} else {
									showMessage(title, message);
								}
							}
						});
				alert.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				AlertDialog dialog = alert.create();
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
			}
		});
		// All four tyre panels start invisible, so their click listeners only work once something
		// makes a panel visible.
		rightTop_layout.setVisibility(View.INVISIBLE);
		rightBottom_layout.setVisibility(View.INVISIBLE);
		leftTop_layout.setVisibility(View.INVISIBLE);
		leftBottom_layout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows a plain dialog with a single OK button; used when a TPMS ID is rejected.
	 */
	private void showMessage(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	/**
	 * Builder and text field of the latest TPMS dialog, shared with the tyre click listeners; each
	 * call to inputTPMSDiaglog replaces both.
	 */
	private AlertDialog.Builder alert;
	private EditText input;

	/**
	 * Prepares, without showing, a non-cancelable dialog whose message is the inputMessage string
	 * followed by the tyre position. The field starts with the stored id, and the AllCaps filter
	 * upper-cases typed letters, so saved IDs are upper case.
	 */
	public void inputTPMSDiaglog(String position, String id) {
		alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setTitle("TPMS");
		alert.setMessage(getResources().getString(R.string.inputMessage)
				+ position + "ID：");
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		input.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		input.setText(id);
		alert.setView(input);
	}

	/**
	 * Wires the reset button that starts code clearing. A tap does anything only while the
	 * progress mask is GONE, so taps during a clear are ignored; setCardiagnosis_list_state hides
	 * the mask again once a new state arrives.
	 */
	public void buttonEventInit() {

		final ImageView car = (ImageView) view
				.findViewById(R.id.cardiagnosis_button_list_reset);
		car.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (cardiagnosis_progressBar_mask.getVisibility() == View.GONE) {
					// Set directly instead of through setCardiagnosis_list_state, so no transition
					// animation plays here; the next state change sees STATE_ERROR_CLEARING and
					// shows either the cleared or the not-cleared dialog.
					car_now_state = STATE_ERROR_CLEARING;


					TextView cardiagnosis_list_state = (TextView) view
							.findViewById(R.id.cardiagnosis_list_state);
					cardiagnosis_list_state.setText(getResources().getString(
							R.string.carChecking));

					// Show cover for progress bar
					cardiagnosis_progressBar_mask.setVisibility(View.VISIBLE);
					// ---------------------------------

					// 清除汽車故障碼
					if (MenuActivity.bluetoothConnected) {
						// Registers command "04" with the OBD handler and then rebuilds its queue,
						// the same pair of calls this class uses wherever it changes commands.
						obdMessageHand.checkAndUpdateCommand("04", false, true,
								1);
						obdMessageHand.updateCommandsToQueue();
					}

					// Progress bar動畫
					AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
					alphaAnim.setDuration(500);
					alphaAnim.setFillAfter(true);
					alphaAnim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationStart(Animation arg0) {
						}
					});
					cardiagnosis_progressBar_mask.startAnimation(alphaAnim);
					// ---------------------------------------------------

					/* 模拟接收資料 */
					if (!MenuActivity.bluetoothConnected) {
						Message db_msg = Message.obtain();
						db_msg.obj = "狀況良好";
						db_msg.what = 0;
						dataHandler.sendMessage(db_msg);
					}
				}
			}
		});

	}

	/**
	 * Starts an endless pulse on the status text, growing it from 1.0 to 1.1 times its size around
	 * its centre and back, 600 ms each way. Starting another animation on the view replaces it,
	 * and setCardiagnosis_list_state restarts this pulse when its own animation ends.
	 */
	public void cardiagnosis_list_state_Animation() {
		final TextView cardiagnosis_list_state = (TextView) view
				.findViewById(R.id.cardiagnosis_list_state);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(600);
		sa.setRepeatCount(Animation.INFINITE);
		sa.setRepeatMode(Animation.REVERSE);
		cardiagnosis_list_state.startAnimation(sa);
	}

	/**
	 * Called directly from onActivityCreated and onResume. It runs only while CarDiagnosisAdjusted
	 * is false; it then scales the list, builds the detail panel, sizes the badges, finds the
	 * progress mask, either subscribes to OBD data or posts sample readings, and wires the reset
	 * button.
	 */
	public void onWindowFocusChanged() {

		if (!CarDiagnosisAdjusted) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			width = dm.widthPixels;
			height = dm.heightPixels;
			GlobalVariable globalVariable = (GlobalVariable) context
					.getApplicationContext();
			// The screen counts as portrait when it is taller than it is wide; the matching
			// GlobalVariable inch value becomes the scale factor.
			if (height > width) {
				screenInches = globalVariable.screenInches_h;
			} else {
				screenInches = globalVariable.screenInches_w;
			}

			/* Adjust CarDiago list */
			LinearLayout cardiagnosis_list = (LinearLayout) view
					.findViewById(R.id.cardiagnosis_list);
			// Width and height are multiplied in place, so they are scaled on a view's first run of
			// this block only: a view laid out before (onResume brings the screen back) holds its
			// content panel already.
			boolean viewAdjusted = econtent != null
					&& econtent.getParent() == view.findViewById(R.id.cardiagnosis_rrlayout);
			if (!viewAdjusted) {
				cardiagnosis_list.getLayoutParams().width *= screenInches;
				cardiagnosis_list.getLayoutParams().height *= screenInches;
			}
			cardiagnosis_list.setVisibility(View.VISIBLE);

			// Padding and text size grow with screenInches: at 1.5 the padding is 15 px and the
			// text 42 sp.
			int paddingSet = (int) (10 * screenInches);
			TextView cardiagnosis_list_txt = (TextView) view
					.findViewById(R.id.cardiagnosis_list_txt);
			float tSize = 28;
			cardiagnosis_list_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					tSize * screenInches);
			cardiagnosis_list_txt.setPadding(0, paddingSet, 0, 0);
			TextView cardiagnosis_list_state = (TextView) view
					.findViewById(R.id.cardiagnosis_list_state);
			tSize = 28;
			cardiagnosis_list_state.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					tSize * screenInches);
			cardiagnosis_list_state.setPadding(0, paddingSet, 0, 0);

			/* Error code */
			if (!viewAdjusted) {
				// The panel's close button brings back the badges that a badge tap hid.
				econtent = new ErrorContent(context, (float) 1.0);
				econtent.findViewById(R.id.cardiagnosis_content_close)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								econtent.closeErrorContent();
								toggleErrorCode(true);
							}
						});
				econtent.setVisibility(View.GONE);
				RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
						.findViewById(R.id.cardiagnosis_rrlayout);
				// The error content panel is added on the view's first run of this block.
				cardiagnosis_rrlayout.addView(econtent);
			}

			// Badge width follows the screen width: a 720 px portrait screen gives 720 / 2.5 =
			// 288, and a 1280 px landscape screen gives 213.
			if (height > width) {
				ErrorCodeScale = (int) (width / 2.5f);
			} else {
				ErrorCodeScale = (int) (width / 6.0f);
			}

			// Height keeps a 26 : 4.52 ratio to width: 288 gives 288 / 26 × 4.52 ≈ 50.07,
			// truncated to 50.
			ErrorCodeHeight = (int) (((float) ErrorCodeScale / 26) * 4.52f);

			CarDiagnosisAdjusted = true;

			// Animation for cardiagnosis_list_state
			cardiagnosis_list_state_Animation();

			// Must be found before any message is handled or the reset button is tapped, since
			// both read the mask's visibility.
			cardiagnosis_progressBar_mask = (RelativeLayout) view
					.findViewById(R.id.cardiagnosis_progressBar_mask);

			// 要顯示的obd資訊list
			final boolean DataEnable[] = new boolean[117];
			final int DataEnableLevel[] = new int[117];
			for (int i = 0; i < 117; i++) {
				DataEnable[i] = false;
				DataEnableLevel[i] = 1;
			}
			DataEnable[0] = true;
			DataEnable[1] = true;
			DataEnable[2] = true;
			DataEnableLevel[2] = 5;
			DataEnable[3] = true;
			DataEnableLevel[3] = 5;
			DataEnable[6] = true;
			DataEnable[108] = true;
			DataEnable[12] = true;
			// -------------------------

			if (MenuActivity.bluetoothConnected) {
				// Points the shared OBD handler's output at this fragment's dataHandler and marks
				// this class as its owner; onResume reads p_classtype to tell whether the owner
				// has changed since.
				obdMessageHand = MenuActivity.obdMessageHand;
				obdMessageHand.p_dataHandler = dataHandler;
				obdMessageHand.parent_CarDiagnosis = this;
				obdMessageHand.p_classtype = ObdMessageHand.CLASS_CarDiagnosis;
				obdMessageHand.setDataEnable(DataEnable, true,
						DataEnableLevel);
				obdMessageHand.updateCommandsToQueue();
			} else {

				/* 模拟接收資料 */
				/* 控制模組電壓 */
				Message db_msg = Message.obtain();
				db_msg.obj = 0f;
				db_msg.what = 109;
				dataHandler.sendMessage(db_msg);
				/* 引擎冷卻液溫度 */
				db_msg = Message.obtain();
				db_msg.obj = 0;
				db_msg.what = 2;
				dataHandler.sendMessage(db_msg);
				// --------------------------------------------------
			}

			// 設定button事件監聽
			buttonEventInit();

			globalVariable.startAnimationEnable = true;
			SharedPreferencesManage.saveObdGoingCarDiagnosis("0");
		}
	}

	/**
	 * Removes the badge at index from the layout and from ErrCodeArray; callers keep hasShowedList
	 * aligned by removing the same index. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void deleteErrorCode(int index) {
		RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
				.findViewById(R.id.cardiagnosis_rrlayout);
		cardiagnosis_rrlayout.removeView(ErrCodeArray.get(index));
		ErrCodeArray.remove(index);
	}

	/**
	 * Number of badges created since the last reset; its parity picks the badge's anchor, so
	 * anchors alternate between two positions.
	 */
	int ErrorLocated = 0;

	public void generateErrorCode(String ErrorCode1, int errorW, int errorH,
			int ltType) {
		int errorX = 0;
		int errorY = 0;
		ImageView car = (ImageView) view.findViewById(R.id.cardiagnosis_imageCar);

		// Even counts anchor at the car image's left edge, one fifth of the way down; odd counts
		// anchor three fifths across and half way down. For a 500 × 300 image at (0, 0) that gives
		// (0, 60) and (300, 150).
		int locateType = (ErrorLocated++) % 2;
		if (locateType == 0) {
			errorX = car.getLeft();
			errorY = car.getTop() + car.getHeight() / 5;
		} else if (locateType == 1) {
			errorX = car.getLeft() + (car.getWidth() / 5 * 3);
			errorY = car.getTop() + car.getHeight() / 2;
		}
		ErrorCode ec1 = new ErrorCode(context, errorX, errorY, errorW, errorH,
				screenInches, ErrorCode1, locateType, width);
		// A badge tap opens the detail panel only when it is not already open: the badges are
		// hidden, the panel gets the title and is raised above them, and the code is looked up on
		// the server.
		ec1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!econtent.ErrorContentOn) {
					toggleErrorCode(false);
					econtent.setTitleAndStart(ErrorCode1);
					econtent.bringToFront();
					loadingProgressDialog(ErrorCode1);
				}
			}
		});

		RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
				.findViewById(R.id.cardiagnosis_rrlayout);
		cardiagnosis_rrlayout.addView(ec1);
		ErrCodeArray.add(ec1);
	}

	/**
	 * Codes that currently have a badge, index-aligned with ErrCodeArray; each new code list is
	 * compared with it to decide which badges to add and remove.
	 */
	private ArrayList<String> hasShowedList = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	public Handler dataHandler = new Handler() {
		// Chooses by msg.what: 0 carries the trouble-code status as a string, 2 and 109 carry
		// coolant temperature and voltage, and 110 to 117 carry tyre readings. Any what 0 text
		// other than the two fixed status strings is treated as a comma-separated list of codes.
		public void handleMessage(Message msg) {
			if (msg.what == 0
					&& msg.obj.toString().equals("狀況良好")) {
				// The all-clear string switches to STATE_WORK and removes every badge, emptying
				// both aligned lists together.
				setCardiagnosis_list_state(STATE_WORK);
				RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
						.findViewById(R.id.cardiagnosis_rrlayout);
				for (int i = 0; i < ErrCodeArray.size(); i++) {
					cardiagnosis_rrlayout.removeView(ErrCodeArray.get(i));
				}
				ErrCodeArray.clear();
				hasShowedList.clear();

				carErrorNotClearShowed = false;
				// Without a dongle the screen is then left in state -1 with blank status text and
				// a gray background; -1 matches no colour branch, so later temperature or voltage
				// messages leave the background alone.
				if (!MenuActivity.bluetoothConnected) {
					TextView cardiagnosis_list_txt = (TextView) view
							.findViewById(R.id.cardiagnosis_list_txt);
					cardiagnosis_list_txt.setText("未與Dongle連結");
					setCardiagnosis_list_state(-1);
					TextView cardiagnosis_list_state = (TextView) view
							.findViewById(R.id.cardiagnosis_list_state);
					cardiagnosis_list_state.setText("");
					cardiagnosis_rrlayout.setBackgroundColor(Color.GRAY);
				}
				return;
			} else if (msg.what == 0
					&& msg.obj.toString().equals("無法讀取故障")) {
				// The other fixed status string switches to STATE_ERROR without touching the
				// badges.
				setCardiagnosis_list_state(STATE_ERROR);
			} else { // 發現故障碼
				if (msg.what == 0) {
					// get data
					String pcodes = msg.obj.toString();
					ArrayList<String> checkedList = new ArrayList<String>();
					pcodes.toUpperCase(Locale.getDefault());
					// Codes are compared exactly as they come out of the comma split; surrounding
					// spaces are not trimmed.
					String[] pcodeArray = pcodes.split(",");
					String uploadingStr = "";

					// filter compared pcode
					boolean checkedHasShowedList[] = new boolean[hasShowedList
							.size()];
					for (int i = 0; i < checkedHasShowedList.length; i++) {
						checkedHasShowedList[i] = false;
					}
					// Example with hasShowedList [P0100, P0200] and the message "P0200,P0300":
					// P0200 marks index 1 as still present; P0300 is new, so its badge becomes
					// ErrCodeArray index 2 and the state becomes STATE_ERROR. The backward loop
					// then deletes index 0 from both lists, leaving hasShowedList [P0200, P0300]
					// in line with the badges.
					for (String pcode : pcodeArray) {
						if (hasShowedList.contains(pcode)) {
							checkedHasShowedList[hasShowedList.indexOf(pcode)] = true;
							// Already showed
							checkedList.add(pcode);
						} else if (!hasShowedList.contains(pcode)
								&& !pcode.equals("P0000")) { // new errorcode
							// showing
							uploadingStr = pcodes;
							checkedList.add(pcode);
							generateErrorCode(pcode, ErrorCodeScale,
									ErrorCodeHeight, 1);
							setCardiagnosis_list_state(STATE_ERROR);
						}
					}
					// 若已有之故障碼被清除則刪除 (from the back, so earlier indices stay valid)
					for (int i = checkedHasShowedList.length - 1; i >= 0; i--) {
						if (!checkedHasShowedList[i]) {
							// Index i of hasShowedList is used as the index into ErrCodeArray,
							// so both lists keep the badges' order.
							deleteErrorCode(i);
							hasShowedList.remove(i);
						}
					}
					// The next message is compared against the codes present in this one: the
					// kept codes in their badges' order, then the new ones as their badges came.
					checkedList.removeAll(hasShowedList);
					hasShowedList.addAll(checkedList);

					// Badges are repositioned only when this message added at least one new code.
					if (uploadingStr.length() != 0) {
						// Collision check
						CheckColision();
					}

					return;
				} else if (msg.what == 110) {
					TextView rightTop_tyres_psi = (TextView) view
							.findViewById(R.id.rightTop_tyres_psi);
					// obj must be a floating-point number for %.1f; the value is shown with one
					// decimal in the default locale, so 31.04 becomes 31.0 psi.
					rightTop_tyres_psi.setText(String.format("%.1f", msg.obj)
							+ " psi");
				} else if (msg.what == 111) {

					TextView leftTop_tyres_psi = (TextView) view
							.findViewById(R.id.leftTop_tyres_psi);
					leftTop_tyres_psi.setText(String.format("%.1f", msg.obj)
							+ " psi");
				} else if (msg.what == 112) {

					TextView rightBottom_tyres_psi = (TextView) view
							.findViewById(R.id.rightBottom_tyres_psi);
					rightBottom_tyres_psi.setText(String.format("%.1f",
							msg.obj) + " psi");
				} else if (msg.what == 113) {

					TextView leftBottom_tyres_psi = (TextView) view
							.findViewById(R.id.leftBottom_tyres_psi);
					leftBottom_tyres_psi.setText(String.format("%.1f", msg.obj)
							+ " psi");
				} else if (msg.what == 114) {

					TextView rightTop_tyres_temp = (TextView) view
							.findViewById(R.id.rightTop_tyres_temp);
					rightTop_tyres_temp.setText(msg.obj + " °C");
				} else if (msg.what == 115) {

					TextView leftTop_tyres_temp = (TextView) view
							.findViewById(R.id.leftTop_tyres_temp);
					leftTop_tyres_temp.setText(msg.obj + " °C");
				} else if (msg.what == 116) {

					TextView rightBottom_tyres_temp = (TextView) view
							.findViewById(R.id.rightBottom_tyres_temp);
					rightBottom_tyres_temp.setText(msg.obj + " °C");
				} else if (msg.what == 117) {

					TextView leftBottom_tyres_temp = (TextView) view
							.findViewById(R.id.leftBottom_tyres_temp);
					leftBottom_tyres_temp.setText(msg.obj + " °C");
				} else if (msg.what == 2) { // OBD Water Temp
					TextView water_state = (TextView) view
							.findViewById(R.id.cardiagnosis_water_state);
					water_state.setText(msg.obj + " °C");
					// obj must be an Integer or the cast throws; readings below 115 show green and
					// clear flag 0, while 115 and above show red and set it.
					if ((Integer) msg.obj < 115) {
						water_state.setTextColor(Color.parseColor("#00ff00"));
						carAbnormal[0] = false;
					} else {
						water_state.setTextColor(Color.parseColor("#ff0000"));
						carAbnormal[0] = true;
					}
					// The status text and background follow the flags only in STATE_WORK, so a
					// reading never overwrites the error, checking or clearing display.
					if (car_now_state == STATE_WORK) {
						TextView cardiagnosis_list_state = (TextView) view
								.findViewById(R.id.cardiagnosis_list_state);
						RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
								.findViewById(R.id.cardiagnosis_rrlayout);
						if (!carAbnormal[0] && !carAbnormal[1]
								&& !carAbnormal[2]) { // 無異狀
							cardiagnosis_list_state
									.setText(getResources().getString(
											R.string.carHealth));
							cardiagnosis_rrlayout.setBackgroundColor(Color.rgb(
									15, 155, 75));
						} else { // 車子出現異狀
							cardiagnosis_list_state
									.setText(getResources().getString(
											R.string.carAbnormal));
							cardiagnosis_rrlayout.setBackgroundColor(Color
									.rgb(255, 136, 17));
						}
					}
				} else if (msg.what == 109) { // OBD Voltage
					TextView volt_state = (TextView) view
							.findViewById(R.id.cardiagnosis_volt_state);
					volt_state.setText(msg.obj + " V");
					// obj must be a Float; only readings above 12 show green, so exactly 12 V
					// counts as abnormal.
					if ((Float) msg.obj > 12f) {
						volt_state.setTextColor(Color.parseColor("#00ff00"));
						carAbnormal[2] = false;
					} else {
						volt_state.setTextColor(Color.parseColor("#ff0000"));
						carAbnormal[2] = true;
					}
					if (car_now_state == STATE_WORK) {
						TextView cardiagnosis_list_state = (TextView) view
								.findViewById(R.id.cardiagnosis_list_state);
						RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
								.findViewById(R.id.cardiagnosis_rrlayout);
						if (!carAbnormal[0] && !carAbnormal[1]
								&& !carAbnormal[2]) { // 無異狀
							cardiagnosis_list_state
									.setText(getResources().getString(
											R.string.carHealth));
							cardiagnosis_rrlayout.setBackgroundColor(Color.rgb(
									15, 155, 75));
						} else { // 車子出現異狀
							cardiagnosis_list_state
									.setText(getResources().getString(
											R.string.carAbnormal));
							cardiagnosis_rrlayout.setBackgroundColor(Color
									.rgb(255, 136, 17));
						}
					}
				}
			}
		}
	};

	/**
	 * Spreads out badges that share an anchor. For anchor type 0 or 1, the k-th badge of that type
	 * in ErrCodeArray order moves down for odd k and up for even k. The vertical offset is
	 * ErrorCodeHeight × floor(k / 2 + 0.5) × 1.1, and the left shift is the integer ErrorCodeScale
	 * / 12 times the same step. Badges already marked TranslateAdjusted are skipped but still
	 * counted, so a new badge takes the next free slot.
	 */
	public void CheckColision() {
		int CheckLcType[] = new int[3];

		for (int i = 0; i < ErrCodeArray.size(); i++) {
			for (int j = 0; j < 2; j++) {
				if (ErrCodeArray.get(i).locateType == j) {

					if (!ErrCodeArray.get(i).TranslateAdjusted) {
						// With ErrorCodeHeight 50 and ErrorCodeScale 288: k = 0 gives (0, 0), k =
						// 1 gives (-24, 55), k = 2 gives (-24, -55), and k = 3 gives (-48, 110).
						int ErrorCodeDY = (int) (ErrorCodeHeight
								* Math.floor(CheckLcType[j] / 2.0 + 0.5) * 1.1 * ((CheckLcType[j] % 2) * 2 - 1)); // 先算高低，再判斷正負
						int ErrorCodeDX = (int) (ErrorCodeScale * -1 / 12 * Math
								.floor(CheckLcType[j] / 2.0 + 0.5));
						// A shift that would put the badge left of 0 is cut so that it lands
						// exactly at 0.
						if (ErrCodeArray.get(i).positionX + ErrorCodeDX < 0) {
							ErrorCodeDX = ErrCodeArray.get(i).positionX * -1;
						}
						ErrCodeArray.get(i).AnimationAndTranslate(ErrorCodeDX,
								ErrorCodeDY);
					}
					CheckLcType[j]++;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler unconnectedDialog = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);

				dialog.setTitle(getResources()
						.getString(R.string.loadDateError));
				dialog.setMessage(getResources().getString(
						R.string.checkInternet));
				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}

						});
				dialog.show();
			} else if (msg.what == 1) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);

				dialog.setTitle(getResources()
						.getString(R.string.loadDateError));
				dialog.setMessage(getResources().getString(
						R.string.noPcodeData));
				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}

						});
				dialog.show();
			}
		}
	};

	/**
	 * Looks up one trouble code on the server in the background while a progress dialog that the
	 * back key cannot close is shown. The reply goes to the detail panel; on any failure the
	 * badges that the badge tap hid are shown again.
	 */
	public void loadingProgressDialog(String title) {
		task = new AsyncTask<String, Void, String>() {

			// Cleared by both cancel paths, so that onCancelled does not bring the badges back a
			// second time and a reply arriving after a cancel is not kept.
			private boolean running = true;

			@Override
			protected void onPreExecute() {
				progressD = new ProgressDialog(context);
				progressD.setTitle(getResources().getString(R.string.loading));
				progressD.setMessage(getResources().getString(
						R.string.waiting));
				progressD.setCancelable(false);
				// The Cancel button brings back the badges and cancels the dialog, which also runs
				// the cancel listener below and so cancels the task.
				progressD.setButton(ProgressDialog.BUTTON_NEGATIVE,
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								running = false;
								toggleErrorCode(true);
								dialog.cancel();
								if (progressD != null)
									progressD.dismiss();
							}
						});

				progressD.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						running = false;
						toggleErrorCode(true);
						task.cancel(true);
						if (progressD != null)
							progressD.dismiss();
					}
				});

				progressD.setIndeterminate(true);
				progressD.show();
			}

			@Override
			protected void onCancelled() {
				if (running) {
					running = false;
					toggleErrorCode(true);
				}
				if (progressD != null)
					progressD.dismiss();
			}

			@Override
			protected String doInBackground(String... params) {
				// Returns null for a non-200 status, for any exception (an empty body included,
				// since charAt(0) throws) and for a cancel made before the body is kept. Returns
				// "noPcode" when the body starts with anything other than '[', and otherwise
				// returns the body itself.
				String s = null;
				if (running) {
					String url = GlobalVariable.serverUrl
							+ ":8080/DecisionOBDWeb/obd.jsp";
					try {
						HttpPost httpPost = new HttpPost(url);

						List<NameValuePair> postParams = new ArrayList<NameValuePair>();
						// The code is sent as the form field "code", URL-encoded as UTF-8.
						postParams.add(new BasicNameValuePair("code", ""
								+ params[0]));
						httpPost.setEntity(new UrlEncodedFormEntity(postParams,
								"UTF-8"));

						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse code_res = httpClient.execute(httpPost);

						if (code_res.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							String result = EntityUtils.toString(
									code_res.getEntity(), "utf-8");

							if (result.charAt(0) == '0') { // Error message
								s = "noPcode";
							} else if (result.charAt(0) != '[') {
								s = "noPcode";
							} else if (running) {
								s = result;
							}
						}
					} catch (Exception e) {
					}
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				if (progressD != null)
					progressD.dismiss();
				if (result == null) { // 網路狀況不佳
					toggleErrorCode(true);
					unconnectedDialog.sendEmptyMessage(0);
				} else if (result == "noPcode") {
					toggleErrorCode(true);
					unconnectedDialog.sendEmptyMessage(1);
				} else {
					// Hands the body under the key "result" to the panel, which the badge tap has
					// already titled and raised.
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("result", result);
					msg.setData(data);
					econtent.code_exc_Handler_send(msg);
				}

			}

		};

		task.execute(title);

	}

	/**
	 * Runs the enter or exit animation on every badge; they are hidden while the detail panel or a
	 * lookup is open and brought back afterwards.
	 */
	public void toggleErrorCode(boolean visible) {
		if (visible) {
			for (int i = 0; i < ErrCodeArray.size(); i++) {
				ErrCodeArray.get(i).AnimationEnter();
			}
		} else {
			for (int i = 0; i < ErrCodeArray.size(); i++) {
				ErrCodeArray.get(i).AnimationExit();
			}
		}
	}

	/* 修改 Car Diago Content 狀態 */
	public void setCardiagnosis_list_state(int state) {
		// Acts only when state differs from car_now_state, so a repeated state replays no
		// animation and no dialog.
		if (state != car_now_state) {
			// When STATE_WORK arrives while the OBD handler reports a clear in progress, command
			// "04" is registered again with other flags and the queue is rebuilt.
			if(MenuActivity.bluetoothConnected
					&& obdMessageHand.clearingTroubleCode
					&& state == STATE_WORK) { // 掃描最新狀況
				obdMessageHand.checkAndUpdateCommand("04", true, false, 1);
				obdMessageHand.updateCommandsToQueue();
			}
			
			// Fades the mask out only if it is showing; it becomes GONE when the 500 ms fade ends,
			// which makes the reset button respond again.
			if (cardiagnosis_progressBar_mask.getVisibility() != View.GONE) {
				// Progress bar動畫
				AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim.setDuration(500);
				alphaAnim.setFillAfter(true);
				alphaAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						// 隱藏cover for progress bar
						cardiagnosis_progressBar_mask.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}
				});
				cardiagnosis_progressBar_mask.startAnimation(alphaAnim);
			}
			// --------------------------

			// 文字動畫
			final TextView cardiagnosis_list_state = (TextView) view
					.findViewById(R.id.cardiagnosis_list_state);
			// Grows the status text to 1.8 times its size and back, 1000 ms each way on an
			// anticipate-overshoot curve, then restarts the endless pulse.
			ScaleAnimation sa = new ScaleAnimation(1.0f, 1.8f, 1.0f, 1.8f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(1000);
			sa.setRepeatCount(1);
			sa.setRepeatMode(Animation.REVERSE);
			sa.setInterpolator(context, android.R.interpolator.anticipate_overshoot);
			sa.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					cardiagnosis_list_state_Animation();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});
			cardiagnosis_list_state.startAnimation(sa);
			// ---------------------------

			RelativeLayout cardiagnosis_rrlayout = (RelativeLayout) view
					.findViewById(R.id.cardiagnosis_rrlayout);
			// STATE_ERROR_CLEARING and -1 keep the current text and background.
			if (state == STATE_DIAGOING) {
				cardiagnosis_list_state.setText(getResources().getString(
						R.string.carChecking));
				cardiagnosis_rrlayout.setBackgroundColor(Color.rgb(136, 136,
						136));

			} else if (state == STATE_WORK) {
				cardiagnosis_list_state.setText(getResources().getString(
						R.string.carHealth));
				cardiagnosis_rrlayout.setBackgroundColor(Color.rgb(15, 155, 75));

			} else if (state == STATE_ERROR) {
				cardiagnosis_list_state.setText(getResources().getString(
						R.string.carError));
				cardiagnosis_rrlayout
						.setBackgroundColor(Color.rgb(170, 17, 17));

			}
			// Reads the old state before it is overwritten at the end: going from
			// STATE_ERROR_CLEARING to STATE_WORK reports the codes as cleared, and going to
			// STATE_ERROR reports that they could not be cleared.
			if (car_now_state == STATE_ERROR_CLEARING && state == STATE_WORK) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(getResources().getString(
						R.string.carErrorClear));
				dialog.setMessage(getResources().getString(
						R.string.carErrorClearMessage));
				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}

						});
				dialog.show();
			} else if (car_now_state == STATE_ERROR_CLEARING
					&& state == STATE_ERROR) { // 故障無法清除，請聯絡維修廠。
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(getResources().getString(R.string.carErrorNotClear));
				dialog.setMessage("故障無法清除，請聯絡維修廠。");
				dialog.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}

						});
				dialog.show();

			}

			car_now_state = state;
		}
	}

	// For Bluetooth Connection
	public void onResume() {
		// Rebuilds the UI and reruns the layout block only while Bluetooth is connected and
		// MenuActivity has taken the OBD handler back.
		super.onResume();
		// This is skipped on first display, because onWindowFocusChanged has just set p_classtype
		// to CLASS_CarDiagnosis; it runs only after p_classtype has been changed elsewhere.
		if (MenuActivity.bluetoothConnected && MenuActivity.obdMessageHand.p_classtype != ObdMessageHand.CLASS_CarDiagnosis) {
			setUI();
			CarDiagnosisAdjusted = false;
			onWindowFocusChanged();

		}
	}

	public void onDestroyView() {
		// Cancelling an open lookup dialog also runs its cancel listener, which cancels the task
		// and brings back the badges before the view goes away.
		if (progressD != null) {
			progressD.cancel();
			progressD.dismiss();
		}
		menuActivity.Resume();
		super.onDestroy();
	}
}
