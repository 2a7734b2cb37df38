package iii.obdcar.car_diago_plus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.DecimalFormat;

/**
 * One round gauge of the real-time screen: the label, the value and the unit over an arc for the
 * Minimum..Maximum range, in a cell of cellW x cellH. It is placed by translation and sized by
 * its scale, so left + translation and scaleX are what RealTimeCarInfo saves. While editing it
 * is dragged to move and pinched to scale, and the × at its top right posts its index to
 * toggleHandler, which hides it.
 */
@SuppressLint({ "ViewConstructor", "ClickableViewAccessibility" })
public class CircleBall extends View {
	public boolean DataEnable;
	public float Minimum;
	public float Maximum;
	public View view;

	private String name;
	private String unit;
	private float value;
	private int cellW, cellH;
	private float screenInches;
	private int index;
	private Handler toggleHandler;
	private boolean editing = false;
	private boolean dragging = false;
	private float downX, downY, startX, startY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;

	// value is the reading shown until setVal; the seventh argument (always 0) is not used.
	public CircleBall(Context context, boolean dataEnable, float minimum, float maximum, String name, float value, float unused,
			String unit, int x, int y, int cellW, int cellH, float screenInches, int index, Handler toggleHandler) {
		super(context);
		DataEnable = dataEnable;
		Minimum = minimum;
		Maximum = maximum;
		this.name = name;
		this.value = value;
		this.unit = unit;
		this.cellW = cellW;
		this.cellH = cellH;
		this.screenInches = screenInches;
		this.index = index;
		this.toggleHandler = toggleHandler;
		view = this;
		setTranslationX(x);
		setTranslationY(y);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(0.3f, Math.min(3f, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	public void setVal(float value) {
		this.value = value;
		invalidate();
	}

	public void toggleView(boolean enable) {
		DataEnable = enable;
		invalidate();
	}

	public void setEditOnOff(boolean on) {
		editing = on;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(cellW, cellH);
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(48, 48, 48));
		canvas.drawCircle(cx, cy, r, paint);

		// range arc, then the part up to the value
		RectF arc = new RectF(cx - r * 0.85f, cy - r * 0.85f, cx + r * 0.85f, cy + r * 0.85f);
		float part = Maximum > Minimum ? Math.max(0f, Math.min(1f, (value - Minimum) / (Maximum - Minimum))) : 0f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8 * screenInches);
		paint.setColor(Color.rgb(80, 80, 80));
		canvas.drawArc(arc, 135, 270, false, paint);
		paint.setColor(Color.parseColor("#FFE500"));
		canvas.drawArc(arc, 135, 270 * part, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setTextSize(r * 0.17f);
		String[] lines = name.split("\n");
		for (int i = 0; i < lines.length; i++)
			canvas.drawText(lines[i], cx, cy - r * 0.3f - (lines.length - 1 - i) * r * 0.2f, paint);
		paint.setColor(Color.parseColor("#FFE500"));
		paint.setTextSize(r * 0.4f);
		canvas.drawText(new DecimalFormat("0.##").format(value), cx, cy + r * 0.15f, paint);
		paint.setColor(Color.LTGRAY);
		paint.setTextSize(r * 0.17f);
		canvas.drawText(unit, cx, cy + r * 0.5f, paint);

		if (editing) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3 * screenInches);
			paint.setColor(Color.parseColor("#EEF500"));
			canvas.drawCircle(cx, cy, r, paint);
			// close control
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#9D1E21"));
			canvas.drawCircle(cx + r * 0.7f, cy - r * 0.7f, r * 0.2f, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(r * 0.3f);
			canvas.drawText("×", cx + r * 0.7f, cy - r * 0.6f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editing)
			return false;
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float r = radius();
			// a finger's width around the close control
			if (Math.hypot(event.getX() - (getWidth() / 2f + r * 0.7f), event.getY() - (getHeight() / 2f - r * 0.7f)) < r * 0.3f) {
				toggleHandler.sendEmptyMessage(index);
				return false;
			}
			dragging = true;
			downX = event.getRawX();
			downY = event.getRawY();
			startX = getTranslationX();
			startY = getTranslationY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// a pinch scales; the drag ends with it
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				setTranslationX(startX + event.getRawX() - downX);
				setTranslationY(startY + event.getRawY() - downY);
			}
			break;
		}
		return true;
	}
}
