package iii.obdcar.car_trip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One friend's row in the trip's ranking: rank, name and value with its unit; the user's own row
 * is yellow. A row of the shown list (inList) that is not the user's sends 9 with its friend id
 * (that friend leaves the shown ids) and 10 with its 1-based position (open the picker there); a
 * row of the picker sends 11 with {fb_id, name, me, value, rank, unit} (put it at that position).
 */
public class PersonalRank extends LinearLayout {
	public String PersonName;
	public int rank;
	public String PersonData;
	public String PersonDataTxt;
	public String fb_id;

	public PersonalRank(Context context, int rank, String name, String value, float screenInches, int width,
			final boolean isMe, String fbId, String unit, final Handler showView, boolean inList, final int index) {
		super(context);
		this.rank = rank;
		PersonName = name;
		PersonData = value;
		PersonDataTxt = unit;
		fb_id = fbId;

		setOrientation(HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setBackgroundColor(isMe ? Color.rgb(255, 214, 0) : Color.argb(200, 40, 40, 40));
		int pad = (int) (6 * screenInches);
		setPadding(pad, pad, pad, pad);
		String[] texts = { String.valueOf(rank), name, value + unit };
		float[] weights = { 1, 3, 3 };
		for (int i = 0; i < texts.length; i++) {
			TextView tv = new TextView(context);
			tv.setText(texts[i]);
			tv.setTextSize(14 * screenInches);
			tv.setTextColor(isMe ? Color.BLACK : Color.WHITE);
			tv.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weights[i]));
			addView(tv);
		}

		if (inList && !isMe) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showView.obtainMessage(CarTripShow.DeleteFBUser, fb_id).sendToTarget();
					showView.obtainMessage(CarTripShow.SelectFBUserContent, index).sendToTarget();
				}
			});
		} else if (!inList) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showView.obtainMessage(CarTripShow.SelectToInsertFBUserList, new String[] { fb_id, PersonName, String.valueOf(isMe), PersonData,
							String.valueOf(PersonalRank.this.rank), PersonDataTxt }).sendToTarget();
				}
			});
		}
	}
}
