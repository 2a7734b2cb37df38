/*
 * Builds and publishes a Facebook post for a trip. The setters only store the post's parts.
 * ShareMap checks every 500 ms on showView's thread until no photo upload is running, then post
 * assembles the text with text(), stacks the map and photo with image(), and sends one Graph API
 * request. A post with an image goes to me/photos with the PNG as source, and one without goes to
 * me/feed; either carries the tags and the caller's postKey as ref.
 */
package iii.obdcar.fb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import iii.obdcar.car_diago_plus.R;
import iii.obdcar.car_trip.CarTripShow;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Shares a trip of CarTripShow to Facebook. The setters keep the post's parts; ShareMap posts them:
 * the text (remark, friend ranking, road and weather) and, when drawn, the trip's map and photo as
 * one image to me/photos, else the text to me/feed, tagged with the chosen friends. It reports to
 * CarTripShow's handler: 7 while posting, then 6 when shared or 8 when it failed. While the trip's
 * photo is being uploaded (setUploadImageing(true)) the post waits for it, at most UPLOAD_WAIT_MS.
 */
public class ShareToFB {
	/**
	 * Indexed by rankLevel; a rankLevel outside 0..5 leaves the ranking out of the text.
	 */
	private static final String[] RANK_TITLES = { "今日CarDiago油耗排名", "CarDiago油耗總排名", "今日0-60加速排名",
			"0-60加速總排名", "今日60-0減速排名", "60-0減速總排名" };
	/**
	 * Index 0 of ROADS and WEATHERS is empty and means none was chosen: text() adds a line only
	 * for 1 and up.
	 */
	private static final String[] ROADS = { "", "順暢", "車多", "壅塞" };
	private static final String[] WEATHERS = { "", "晴", "晴時多雲", "多雲", "雷雨", "陣雨", "大雨", "小雨" };
	/**
	 * With the 500 ms polling in ShareMap this allows about 60 checks.
	 */
	private static final long UPLOAD_WAIT_MS = 30000;

	private final Activity activity;
	private final Handler showView;
	private String message = "";
	private ArrayList<String[]> friendList = new ArrayList<String[]>();
	private ArrayList<String> tags = new ArrayList<String>();
	/**
	 * drawGPS starts true, so the map is included unless it is turned off; the photo needs both
	 * picture and drawPicture set.
	 */
	private boolean picture, drawPicture, drawGPS = true;
	private int rankLevel, road, weather;
	/**
	 * volatile because worker threads set it while ShareMap's runnable reads it on the handler's
	 * thread.
	 */
	private volatile boolean uploadImageing;

	public ShareToFB(Activity activity, Context context, Handler showView) {
		this.activity = activity;
		this.showView = showView;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** Rows {name, rank, value with unit, Facebook id}. */
	public void setFriendList(ArrayList<String[]> friendList) {
		this.friendList = friendList;
	}

	public void setPicture(boolean picture) {
		this.picture = picture;
	}

	public boolean isHasPicture() {
		return picture;
	}

	public void setDrawPicture(boolean drawPicture) {
		this.drawPicture = drawPicture;
	}

	public void setDrawGPS(boolean drawGPS) {
		this.drawGPS = drawGPS;
	}

	public void SetRankLevel(int rankLevel) {
		this.rankLevel = rankLevel;
	}

	public void SetRoad(int road) {
		this.road = road;
	}

	public void SetWeather(int weather) {
		this.weather = weather;
	}

	public void setTagsList(ArrayList<String> tags) {
		this.tags = tags;
	}

	/** Called from worker threads. */
	public void setUploadImageing(boolean uploadImageing) {
		this.uploadImageing = uploadImageing;
	}

	public void ShareMap(final String postKey) {
		showView.sendEmptyMessage(CarTripShow.FBSharingBar);
		// The deadline is fixed once per call rather than per check, and the first check runs at
		// once.
		final long giveUp = System.currentTimeMillis() + UPLOAD_WAIT_MS;
		showView.post(new Runnable() {
			public void run() {
				if (uploadImageing && System.currentTimeMillis() < giveUp) {
					showView.postDelayed(this, 500);
				} else if (uploadImageing) {
					showView.sendEmptyMessage(CarTripShow.FBSharingBarDone);
				} else {
					post(postKey);
				}
			}
		});
	}

	private void post(String postKey) {
		Bundle params = new Bundle();
		params.putString("message", text());
		params.putString("ref", postKey);
		if (!tags.isEmpty()) {
			// Friend ids are joined into one parameter, as "a,b".
			params.putString("tags", TextUtils.join(",", tags));
		}
		Bitmap image = image();
		if (image != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, png);
			params.putByteArray("source", png.toByteArray());
		}
		new GraphRequest(AccessToken.getCurrentAccessToken(), image != null ? "me/photos" : "me/feed", params,
				HttpMethod.POST, new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						// Only a reply object with an "id" counts as shared; an error reply or a
						// missing JSON reports failure.
						boolean shared = response.getJSONObject() != null && response.getJSONObject().has("id");
						showView.sendEmptyMessage(shared ? CarTripShow.FBSharedSet : CarTripShow.FBSharingBarDone);
					}
				}).executeAsync();
	}

	private String text() {
		StringBuilder text = new StringBuilder(message);
		// Each ranking row becomes "rank. name value"; for example, {"Amy","1","5.2km/L",id} gives
		// "1. Amy 5.2km/L" under the title.
		if (!friendList.isEmpty() && rankLevel >= 0 && rankLevel < RANK_TITLES.length) {
			text.append("\n").append(RANK_TITLES[rankLevel]);
			for (String[] row : friendList) {
				text.append("\n").append(row[1]).append(". ").append(row[0]).append(" ").append(row[2]);
			}
		}
		if (road > 0 && road < ROADS.length) {
			text.append("\n路況：").append(ROADS[road]);
		}
		if (weather > 0 && weather < WEATHERS.length) {
			text.append("\n天氣：").append(WEATHERS[weather]);
		}
		// trim drops the leading newline when message is empty.
		return text.toString().trim();
	}

	/** The map over the photo, as chosen; null when neither is drawn. */
	private Bitmap image() {
		ArrayList<Bitmap> parts = new ArrayList<Bitmap>();
		View map = activity.findViewById(R.id.webViewLayout);
		// The map view is drawn only once it is laid out, because a zero size would make
		// createBitmap throw.
		if (drawGPS && map.getWidth() > 0 && map.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
			map.draw(new Canvas(b));
			parts.add(b);
		}
		Drawable photo = ((ImageView) activity.findViewById(R.id.imagePhoto)).getDrawable();
		if (picture && drawPicture && photo instanceof BitmapDrawable) {
			parts.add(((BitmapDrawable) photo).getBitmap());
		}
		// Parts are stacked top to bottom at x 0: a 720x400 map over a 600x800 photo makes a
		// 720x1200 image, with the photo at y 400.
		int w = 0, h = 0;
		for (Bitmap b : parts) {
			w = Math.max(w, b.getWidth());
			h += b.getHeight();
		}
		if (parts.isEmpty()) {
			return null;
		}
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		int y = 0;
		for (Bitmap b : parts) {
			canvas.drawBitmap(b, 0, y, null);
			y += b.getHeight();
		}
		return image;
	}
}
