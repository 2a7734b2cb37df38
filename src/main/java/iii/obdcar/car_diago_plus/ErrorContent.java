/*
 * Shows the details of one diagnostic error as an overlay view. A caller passes a Message to
 * code_exc_Handler_send whose "result" string is a JSON array. setContent merges that array into
 * one Bundle and posts it to code_han, which fills the definition, background and solution views.
 * Lines in the solution text that start with "$img" become ImageViews, and ReadImageTask downloads
 * their pictures and hands the bytes back to img_show by view id. A button switches between the
 * detail and solution panes, and closeErrorContent clears the content and hides the overlay.
 */
package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class ErrorContent extends RelativeLayout{
	// Set to true once content arrives through code_exc, and set back to false by
	// closeErrorContent, so callers can check whether the overlay is showing.
	public boolean ErrorContentOn = false;
	// True while the detail pane is shown; a button click passes its negation to
	// toggleErrorContentButton.
	boolean toggleSolution = true;
	LinearLayout cardiagnosis_content_solutionlayout,cardiagnosis_content_detaillayout;
	View view;
	final Context g_context;
	String g_title;
	
	// Expects the data bundle to hold a "result" JSON string, and parses it through setContent
	// before making the overlay visible.
	@SuppressLint("HandlerLeak") 
	Handler code_exc = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			setContent(data.getString("result"));
			view.setVisibility(View.VISIBLE);
			ErrorContentOn = true;
		}
	};
	
	Handler code_han = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			Bundle data_new = new Bundle();
			data_new = msg.getData();

			// If the locale country is "CN", the simple_chinese_* keys replace the chinese_*
			// values read just above; for any other country the chinese_* values stay.
			String country = g_context.getResources().getConfiguration().locale.getCountry();
			try {
				String def;
				String background;
				String solution;
				def = data_new.getString("chinese_def");
				background = data_new.getString("chinese_background");
				solution = data_new.getString("chinese_solution");
				if(country.equals("CN"))
				{
					def = data_new.getString("simple_chinese_def");
					background = data_new.getString("simple_chinese_background");
					solution = data_new.getString("simple_chinese_solution");
				}
				
				TextView cardiagnosis_content_defined = (TextView) findViewById(R.id.cardiagnosis_content_defined);
				
				
				cardiagnosis_content_defined.setText(def);
				
				TextView cardiagnosis_content_detail = (TextView) findViewById(R.id.cardiagnosis_content_detail);

				cardiagnosis_content_detail.setText(background);

////////////////////換行&分圖片//////////////////////////
				BufferedReader reader = new BufferedReader(new StringReader(solution));
			 
				// nextLineStr collects plain text lines until an image marker or the end of the
				// text flushes them into their own TextView. imageViewNum gives each ImageView an
				// id counting up from 0 for each solution. For example, the lines A, B, an image
				// marker and C give the TextView "A\nB\n", then the ImageView with id 0, then the
				// TextView "C\n".
				String nextLineStr = "";
				String lineStr = "";
				int imageViewNum = 0;
				while ((lineStr = reader.readLine()) != null){
				
					if (lineStr.startsWith("$img")){
						// An image marker with no text waiting still adds a TextView holding one
						// newline, so two images in a row get a gap between them.
						if (nextLineStr.equalsIgnoreCase(""))
							nextLineStr = "\n";
						TextView solutiontxt = new TextView(g_context);
						solutiontxt.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						solutiontxt.setTextColor(Color.WHITE);
						solutiontxt.setText(nextLineStr);
						cardiagnosis_content_solutionlayout.addView(solutiontxt);
					
						nextLineStr = "";
						ImageView imgView = new ImageView(g_context);
						imgView.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						imgView.setId(imageViewNum);
						cardiagnosis_content_solutionlayout.addView(imgView);
						
						// Drops the first five characters, "$img" and one separator, leaving the
						// URL.
						String url = lineStr.substring(5);
						ReadImageTask readThread = new ReadImageTask();
						
						// Task parameters are all Strings, so the id travels as text and
						// doInBackground turns it back into an int.
						readThread.execute(url,imageViewNum+"");
						
						imageViewNum++;
					}
					else
					{
						// Lines starting with "$next" are not added to the pending text.
						if (lineStr.startsWith("$next"))
						{
							
						
						}
						else
						{
							
							nextLineStr = nextLineStr + lineStr + "\n";
						}
					}
					
				}
				// Flushes the text after the last image, or the whole solution when it had no
				// image marker.
				if (!nextLineStr.equalsIgnoreCase("")){
					TextView solutiontxt = new TextView(g_context);
					solutiontxt.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					solutiontxt.setTextColor(Color.WHITE);
					solutiontxt.setText(nextLineStr);
					cardiagnosis_content_solutionlayout.addView(solutiontxt);
				}

			} catch (Exception e) {
			}
		}
	};
	// Runs when a download finishes and finds the target ImageView by the "id" in the bundle. If
	// closeErrorContent has already removed the generated views, findViewById returns null; the
	// exception that follows is caught and logged under "OBD2".
	Handler img_show = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			try {
				Bundle imageBundle = new Bundle();
				imageBundle = msg.getData();
				byte[] data = imageBundle.getByteArray("imageByte");

				ImageView imageView = (ImageView) findViewById(imageBundle
						.getInt("id"));
				Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
				imageView.setImageBitmap(image);
				

			} catch (Exception e) {
				Log.e("OBD2", e.toString());
			}
			super.handleMessage(msg);
		}
	};
	
	// Inflates R.layout.errorcontent into this layout, keeps references to the two pane layouts
	// that the handlers and the toggle use, then wires the button.
	public ErrorContent(Context context, float screenInches) {
		super(context);

		this.g_context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.errorcontent, this);
		
		cardiagnosis_content_solutionlayout = (LinearLayout) findViewById(R.id.cardiagnosis_content_solutionlayout);
		cardiagnosis_content_detaillayout = (LinearLayout) findViewById(R.id.cardiagnosis_content_detaillayout);

		buttonEventInit();
	}
	
	public void buttonEventInit()
	{
		Button cardiagnosis_content_solution_on = (Button) findViewById(R.id.cardiagnosis_content_solution_on);
		cardiagnosis_content_solution_on.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				toggleErrorContentButton(!toggleSolution);
			}
		});
	}
	// setBackground(Drawable) needs API level 16, hence the suppression. A toggle of false shows
	// the solution pane with the detail-button image, and true shows the detail pane with the
	// solution-button image.
	@SuppressLint("NewApi")
	public void toggleErrorContentButton(boolean toggle)
	{
		Button cardiagnosis_content_solution_on = (Button) findViewById(R.id.cardiagnosis_content_solution_on);
		Resources res = g_context.getResources();
		Drawable cardiagnosis_button_solution = res.getDrawable(R.drawable.cardiagnosis_button_solution);
		Drawable cardiagnosis_button_detail = res.getDrawable(R.drawable.cardiagnosis_button_detail);		

		if (toggle == false)
		{
			cardiagnosis_content_detaillayout.setVisibility(View.GONE);
			cardiagnosis_content_solutionlayout.setVisibility(View.VISIBLE);
			cardiagnosis_content_solution_on.setBackground(cardiagnosis_button_detail);
		}
		else
		{
			cardiagnosis_content_detaillayout.setVisibility(View.VISIBLE);
			cardiagnosis_content_solutionlayout.setVisibility(View.GONE);
			cardiagnosis_content_solution_on.setBackground(cardiagnosis_button_solution);
		}
		toggleSolution = toggle;
	}
	
	
	// Only sets the title text and stores it in g_title; the content is loaded separately through
	// code_exc_Handler_send.
	public void setTitleAndStart(String title)
	{
		TextView cardiagnosis_content_title = (TextView) findViewById(R.id.cardiagnosis_content_title);
		cardiagnosis_content_title.setText(title);

		g_title = title;
	}
	
	public void closeErrorContent()
	{
		// The generated solution views must be removed here, or the next error's text and images
		// would be appended after the old ones.
		cardiagnosis_content_solutionlayout.removeAllViews();
		toggleErrorContentButton(true);
		TextView cardiagnosis_content_defined = (TextView) findViewById(R.id.cardiagnosis_content_defined);		
		TextView cardiagnosis_content_detail = (TextView) findViewById(R.id.cardiagnosis_content_detail);		

		cardiagnosis_content_defined.setText("");
		cardiagnosis_content_detail.setText("");

		
		this.view.setVisibility(View.GONE);
		ErrorContentOn = false;
	}
		
	// Copies every key of every object in the array into one Bundle, so a later object overwrites
	// an earlier one with the same key. For example, [{"chinese_def":"a"},{"chinese_def":"b"}]
	// leaves "b". If parsing fails, the message holds whatever keys were copied so far plus
	// "errorMsg".
	private void setContent(String data)
	{
		
		String result = data;
		Message msg = new Message();

		Bundle data_new = new Bundle();
		try {
			JSONArray jsonarray = new JSONArray(result);		
			int len = jsonarray.length();

		
			for(int j=0;j<len;j++)
			{
				JSONObject detailobj = new JSONObject(jsonarray.getString(j));

				Iterator<String> iter = detailobj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = detailobj.getString(key);
					data_new.putString(key, value);
				}
				
			}
		} catch (Exception e) {
			data_new.putString("errorMsg", e.toString());
		}
		

		msg.setData(data_new);
		// The Bundle is posted rather than applied directly, so the views are filled on code_han's
		// message queue.
		code_han.sendMessage(msg);
	}	
	
	// The message's data bundle must carry the JSON string under "result".
	public void code_exc_Handler_send(Message msg)
	{
		code_exc.sendMessage(msg);
	}

/////////////////////// img start/////////////////////
	
	class ReadImageTask extends AsyncTask <String,String,String>{

		@Override
		protected String doInBackground(String ... param) {

			try {
				URL url = new URL(param[0]);

				InputStream ins = (InputStream) url.getContent();

			
				byte[] imageBytes = readInputStream(ins);
				Bundle imageBundle = new Bundle();

				Message msg = new Message();
				
				imageBundle.putInt("id", Integer.valueOf(param[1]));
				imageBundle.putByteArray("imageByte", imageBytes);
				msg.setData(imageBundle);
				
				img_show.sendMessage(msg);

			} catch (Exception e) {
				Log.e("OBD2", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

	}
	
	// Reads the stream to its end in 1024-byte chunks and returns all of it as one array, so the
	// whole image is held in memory before it is decoded.
	public static byte[] readInputStream (InputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		//創建一個Buffer字符串
		byte[] buffer = new byte[1024];
		//每次讀取的字符串長度，如果為-1，代表全部讀取完畢
		int len = 0;
		//使用一個輸入流從buffer裡把資料讀取出來
		while( (len=inStream.read(buffer)) != -1 ){
		//用輸出流往buffer裡寫入資料，中間引數代表從buffer那個位置開始讀，len代表讀取的長度
			outStream.write(buffer, 0, len);
		}
		//關閉輸入流
		inStream.close();
		//把outStream裡的資料寫入記憶體
		return outStream.toByteArray();
	}
/////////////////////// img end/////////////////////
}
