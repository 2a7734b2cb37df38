/*
 * Draws a self-refreshing dashboard: a grid, two side-by-side number panels that slide
 * horizontally, and five animated line graphs built from sampled readings. Callers push readings
 * through addLine, which stores each one as a six-int array in LineList. It first appends until
 * the stamps span the view width, then overwrites entries in place as a wrapping sweep. iniData
 * sets only the panel numbers. onDraw reads the shared list together with drawIndex, max and
 * index, grows the newest segment a little each frame while retracting the oldest one, and calls
 * invalidate so the next frame follows. setScreen and scrollView change the geometry and the slide
 * state used by the next frame.
 */
package iii.obdcar.realtime_info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class RealTimeDrawView extends View {
    /**
     * One Paint is reused for every element, so each block sets colour, size, alignment and shader
     * before drawing; a leftover gradient shader would also paint the following lines, which is
     * why it is cleared after each pulse dot.
     */
    Paint paint = new Paint();
    /**
     * Entry layout is [speed, rpm, air flow, engine temp, derived fuel value, time stamp]; the
     * stamp is fixed at append time and never rewritten, so it sets the entry's x position for
     * good.
     */
    public ArrayList<int[]> LineList = new ArrayList<>();
    /**
     * Frames drawn into the current segment animation, counting from 0 up to max.
     */
    int index = 0;//測試
    /**
     * Number of frames one new segment takes to grow fully; addLine adapts it and never sets it to
     * 0, since it is a divisor in onDraw.
     */
    int max = 12;//測試
    /**
     * Frames drawn since the last addLine call, handed to max on the next sample.
     */
    int indexSum = 0;//測試
    /**
     * Stamp span mapped onto the full view width: with 500 per sample this is 10 sample intervals
     * per width.
     */
    int timeInv = 5000;
    int xInv = 0;//測試
    /**
     * Offset of the middle gradient stop of the pulse dots, bounced every frame by cycleRadd.
     */
    float cycleR = 0;
    float cycleRadd = 0.05f;
    float screenInches = 1;
    int[] speedColor = {255, 120, 113};//速度
    int[] rpmColor = {145, 255, 125};//轉速
    int[] airFlowColor = {142, 243, 255};//進氣量
    int[] enginTempColor = {255, 201, 243};//水溫
    int[] fuelColor = {255, 255, 57};//油量
    /**
     * Number of settled segments kept visible in the trail behind the newest point.
     */
    int LineLength = 9;//線長
    /**
     * -1 while the list is still growing; afterwards it is the entry last overwritten, cycling
     * through 2..12.
     */
    int drawIndex = -1;//顯示段的索引

    float distance = 0;
    float trip_distance = 0;
    int trip_fuel = 0;

    /**
     * The number panels are drawn only when this is 1; the graphs are drawn regardless.
     */
    int onDrawType = 1;
    int d_width, d_height;
    /**
     * dpx is the slide position, which starts negative so the first panel holds for a while;
     * dpxdex is the per-frame step added in onDraw.
     */
    int dpx = -1000, dpxdex = 4;
    /**
     * Counts -1, 0, 1 as the list fills; at 1 addLine stops appending and starts overwriting.
     */
    int addLine = -1;
    //==============================
    float adjustTextSize = 1;
    boolean redusted = false;

    //==============================
    public RealTimeDrawView(Context context, int width, int height, float screenInches) {
        super(context);
        d_width = width;
        d_height = height;
        this.screenInches = screenInches;

        // Measures one "0" at the base size, then picks the scale that fits it into both a 7/60
        // width slot and a 7/11 height slot, treating 1.8 times its width as its height; the
        // smaller factor wins so both limits hold. Example: width 1200, height 660 and a measured
        // width of 100 give adx = 140/100 = 1.4 and ady = 420/180 ≈ 2.33, so 1.4 is kept and a
        // digit drawn at the base size times 1.4 is 140 px wide.
        paint.setTextSize(200 * screenInches);
        float strWidth = paint.measureText("0");
        float adx = d_width / 60 * 7 / strWidth;
        float ady = d_height / 11 * 7 / (strWidth * 1.8f);
        if (adx > ady)
            adjustTextSize = ady;
        else
            adjustTextSize = adx;
    }

    /**
     * Only the geometry changes; adjustTextSize keeps the value computed in the constructor.
     */
    public void setScreen(int width, int height, float screenInches) {
        d_width = width;
        d_height = height;
        this.screenInches = screenInches;
    }

    /**
     * Clamping dpx into [0, width] first makes the slide start from whichever panel is showing
     * instead of waiting out a hold phase. The step is then set to 36 px per frame in the chosen
     * direction; any other argument keeps the current step, and onDraw turns it back to ±4 at the
     * bounce limits.
     */
    public void scrollView(int leftOrRight) {
        if (dpx >= d_width) {
            dpx = d_width;
        }
        if (dpx < 0) {
            dpx = 0;
        }
        if (leftOrRight == 1) dpxdex = 36;
        else if (leftOrRight == -1) dpxdex = -36;

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Resets stroke and shader, then draws 59 vertical grid lines at 1/60 steps and 10
        // horizontal ones at 1/10 steps, the last of which lies on the bottom edge.
        paint.setStrokeWidth(1);
        paint.setShader(null);
        paint.setColor(Color.rgb(98, 98, 198));
        for (int i = 1; i < 60; i++)//直線條
            canvas.drawLine(d_width * i / 60, 0, d_width * i / 60, d_height, paint);
        for (int i = 1; i < 11; i++)//横線條
            canvas.drawLine(0, d_height * i / 10, d_width, d_height * i / 10, paint);
        int ddpx = 0;
        // dpx moves every frame and bounces between -3 and 4 view widths, while ddpx, the real
        // panel offset, is dpx clamped to [0, width]. The first panel therefore holds while dpx is
        // negative, slides during 0..width, and the second panel holds beyond that. Example with
        // width 1000 and step 4 from -1000: a 250-frame hold, a 250-frame slide, a 750-frame hold,
        // then the step turns to -4.
        dpx += dpxdex;
        if (dpx >= 0) ddpx = dpx;
        if (dpx >= d_width * 4) dpxdex = -4;
        if (dpx < d_width * -3) dpxdex = 4;
        if (ddpx >= d_width) ddpx = d_width;
        if (ddpx < 0) ddpx = 0;
        if (onDrawType == 1) {
//=============================================累積里程======================================
            paint.setColor(Color.rgb(255, 255, 255));
            paint.setStrokeWidth(3);
            // Separators sit at 3, 12, ..., 57 sixtieths, leaving 9/60 per digit; the first two
            // start lower, at 3/10, to leave room for the title.
            for (int i = 3; i < 58; i += 9) {
                if (i > 12)
                    canvas.drawLine((d_width * i / 60) - ddpx, d_height * 1 / 10, (d_width * i / 60) - ddpx, d_height * 8 / 10, paint);
                else
                    canvas.drawLine((d_width * i / 60) - ddpx, d_height * 3 / 10, (d_width * i / 60) - ddpx, d_height * 8 / 10, paint);
            }
            //======================累計里程最低底線

            canvas.drawLine((d_width * 3 / 60) - ddpx, d_height * 8 / 10, (d_width * 57 / 60) - ddpx, d_height * 8 / 10, paint);
            // The top rule starts at 17/60 so that it does not cross the title text.
            canvas.drawLine((d_width * 17 / 60) - ddpx, d_height * 1 / 10, (d_width * 57 / 60) - ddpx, d_height * 1 / 10, paint);
            paint.setAntiAlias(true);
            paint.setTextSize(30 * screenInches * adjustTextSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("km", (d_width * 56 / 60) - ddpx, (d_height * 14 / 15), paint);
            //----------------------------------------
            paint.setTextSize(60 * screenInches * adjustTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("累積里程", (d_width * 1 / 60) - ddpx, (d_height * 3 / 15), paint);

            paint.setColor(Color.rgb(255, 231, 140));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(200 * screenInches * adjustTextSize);
            // Pads to five integer digits and three decimals, e.g. 1234.5 gives "01234.500"; the
            // grouping size of seven means no separator appears below 10,000,000, so the character
            // indices used below line up for values from 0 to 99999.999.
            String af = new DecimalFormat("#,##00000.000").format(distance);
            for (int i = 7; i < 58; i += 9) {
                // The sixth column (i = 52) would land on the '.' at index 5, so it shows the
                // first decimal large and all three decimals small underneath: for "01234.500"
                // that is "5" above "500".
                if (i == 52) {
                    paint.setColor(Color.rgb(255, 255, 255));
                    paint.setTextSize(150 * screenInches * adjustTextSize);
                    canvas.drawText(af.substring(6, 7), (d_width * i / 60) + 8 - ddpx, (d_height - 2) / 9 * 5, paint);
                    paint.setTextSize(50 * screenInches * adjustTextSize);
                    canvas.drawText(af.substring(6, 9), (d_width * i / 60) + 4 - ddpx, (d_height / 9) * 7, paint);
                } else {
                    // (i - 7) / 9 maps columns 7, 16, 25, 34 and 43 to characters 0..4.
                    canvas.drawText(af.substring((i - 7) / 9, ((i - 7) / 9) + 1), (d_width * i / 60) + 8 - ddpx, ((d_height - 20) / 9) * 7, paint);
                }
            }
//=============================================油耗里程======================================
            paint.setColor(Color.rgb(255, 255, 255));
            paint.setStrokeWidth(3);
            // The second panel is shifted right by one view width; the tall separators at 39 and
            // 57 frame the fuel figure on the right.
            for (int i = 3; i < 58; i += 9) {
                if (i == 39 || i == 57)
                    canvas.drawLine((d_width * i / 60) + d_width - ddpx, d_height * 1 / 10, (d_width * i / 60) + d_width - ddpx, d_height * 8 / 10, paint);
                else
                    canvas.drawLine((d_width * i / 60) + d_width - ddpx, d_height * 3 / 10, (d_width * i / 60) + d_width - ddpx, d_height * 8 / 10, paint);
            }
            canvas.drawLine((d_width * 3 / 60) + d_width - ddpx, d_height * 8 / 10, (d_width * 57 / 60) + d_width - ddpx, d_height * 8 / 10, paint);
            canvas.drawLine((d_width * 17 / 60) + d_width - ddpx, d_height * 1 / 10, (d_width * 39 / 60) + d_width - ddpx, d_height * 1 / 10, paint);
            canvas.drawLine((d_width * 55 / 60) + d_width - ddpx, d_height * 1 / 10, (d_width * 57 / 60) + d_width - ddpx, d_height * 1 / 10, paint);
            paint.setAntiAlias(true);

            paint.setTextSize(30 * screenInches * adjustTextSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("km", (d_width * 38 / 60) + d_width - ddpx, (d_height * 14 / 15), paint);
            canvas.drawText("fuel", (d_width * 56 / 60) + d_width - ddpx, (d_height * 14 / 15), paint);
            //----------------------------------------
            paint.setTextSize(60 * screenInches * adjustTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("油耗里程", (d_width * 1 / 60) + d_width - ddpx, (d_height * 3 / 15), paint);
            canvas.drawText("平均油耗", (d_width * 40 / 60) + d_width - ddpx, (d_height * 3 / 15), paint);

            paint.setColor(Color.rgb(255, 231, 140));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(200 * screenInches * adjustTextSize);
            // Flooring writes back into the field, so the digits are never rounded up and later
            // frames see the whole number. Example: 123.9 becomes 123, formatted as "0123".
            trip_distance = (float) Math.floor(trip_distance);
            af = new DecimalFormat("#,##0000").format(trip_distance);
            //--------------
            for (int i = 7; i < 43; i += 9) {
                canvas.drawText(af.substring((i - 7) / 9, ((i - 7) / 9) + 1), (d_width * i / 60) + 8 + d_width - ddpx, ((d_height - 20) / 9) * 7, paint);
            }

            paint.setColor(Color.rgb(222, 129, 129));
            // Two digits at least, e.g. 7 gives "07", shown in columns 43 and 52.
            af = new DecimalFormat("#,##00").format(trip_fuel);
            for (int i = 43; i < 61; i += 9) {
                canvas.drawText(af.substring((i - 43) / 9, ((i - 43) / 9) + 1), (d_width * i / 60) + 8 + d_width - ddpx, ((d_height - 20) / 9) * 7, paint);
            }
        }
//--------------------------------------------------------------------------------------------------------
        paint.setStrokeWidth(3);
        // Draws the settled segments (i-1, i) for i from 2 to size-2; the newest segment and the
        // retracting oldest one are drawn separately below. While appending, only i >= size-10
        // passes, the last nine. With the 13-entry ring, size - LineLength - 3 is 1, so the
        // segments behind the write point (drawIndex-9 < i < drawIndex) pass, plus those beyond
        // drawIndex+1, the older part of the trail still shown on the right. Example: drawIndex 3
        // draws i = 2 and 5..11.
        for (int i = 2, k = LineList.size() - 1; i < k; i++) {
            //---------------------
            int prex = d_width * (LineList.get(i - 1)[5] - xInv) / timeInv;
            int nowx = d_width * (LineList.get(i)[5] - xInv) / timeInv;
            //---------------------

            if ((drawIndex < 0 && i >= k - LineLength) ||
                    (drawIndex >= 0 && (i > drawIndex + (LineList.size() - LineLength - 3) || i < drawIndex && i > drawIndex - LineLength))) {
                paint.setColor(Color.rgb(speedColor[0], speedColor[1], speedColor[2]));
                // Speed uses a 0..150 scale from bottom to top; 75 on an 800 px view gives y = 800
                // - 400 = 400.
                int prey = (int) (d_height - (LineList.get(i - 1)[0] * d_height / 150f));
                int nowy = (int) (d_height - (LineList.get(i)[0] * d_height / 150f));
                //==========================
                canvas.drawLine(prex, prey, nowx, nowy, paint);
                //================================紀錄線
                paint.setColor(Color.rgb(rpmColor[0], rpmColor[1], rpmColor[2]));
                // Rpm uses a 0..6000 full scale.
                prey = (int) (d_height - (LineList.get(i - 1)[1] * d_height / 6000f));
                nowy = (int) (d_height - (LineList.get(i)[1] * d_height / 6000f));
                //==========================
                canvas.drawLine(prex, prey, nowx, nowy, paint);
                //================================紀錄線
                paint.setColor(Color.rgb(airFlowColor[0], airFlowColor[1], airFlowColor[2]));
                // Air flow uses a 0..660 full scale.
                prey = (int) (d_height - (LineList.get(i - 1)[2] * d_height / 660f));
                nowy = (int) (d_height - (LineList.get(i)[2] * d_height / 660f));
                //==========================
                canvas.drawLine(prex, prey, nowx, nowy, paint);
                //================================紀錄線
                paint.setColor(Color.rgb(enginTempColor[0], enginTempColor[1], enginTempColor[2]));
                // Temperature is shifted by 30, so -30 sits on the bottom edge and 180 on the top;
                // 90 on a 700 px view gives 700 - 120*700/210 = 300.
                prey = (int) (d_height - ((LineList.get(i - 1)[3] + 30) * d_height / 210f));
                nowy = (int) (d_height - ((LineList.get(i)[3] + 30) * d_height / 210f));
                //==========================
                canvas.drawLine(prex, prey, nowx, nowy, paint);
                //================================紀錄線
                paint.setColor(Color.rgb(fuelColor[0], fuelColor[1], fuelColor[2]));
                // The derived fuel value uses a 0..40 full scale.
                prey = (int) (d_height - (LineList.get(i - 1)[4] * d_height / 40f));
                nowy = (int) (d_height - (LineList.get(i)[4] * d_height / 40f));
                //==========================
                canvas.drawLine(prex, prey, nowx, nowy, paint);
                //================================紀錄線
            }
        }
        int tIndex = 0;
        // Head and tail animation need at least three entries, which also keeps the size-2 lookups
        // in range.
        if (LineList.size() > 2) {
            // The tail coordinates stay -1 unless the list holds more than 12 entries.
            int prey, nowy, prex2 = -1, nowx2 = -1, prey2 = -1, nowy2 = -1;
            paint.setColor(Color.rgb(rpmColor[0], rpmColor[1], rpmColor[2]));

            // While appending, the growing head runs from the second-to-last entry to the last
            // one.
            int prex = d_width * (LineList.get(LineList.size() - 2)[5] - xInv) / timeInv;
            prey = (int) (d_height - (LineList.get(LineList.size() - 2)[1] * d_height / 6000f));
            int nowx = d_width * (LineList.get(LineList.size() - 1)[5] - xInv) / timeInv;
            nowy = (int) (d_height - (LineList.get(LineList.size() - 1)[1] * d_height / 6000f));

            // In ring mode the head instead runs from the entry before the write point to the
            // write point.
            if (drawIndex > 0) {
                prex = d_width * (LineList.get(drawIndex - 1)[5] - xInv) / timeInv;
                nowx = d_width * (LineList.get(drawIndex)[5] - xInv) / timeInv;
                prey = (int) (d_height - (LineList.get(drawIndex - 1)[1] * d_height / 6000f));
                nowy = (int) (d_height - (LineList.get(drawIndex)[1] * d_height / 6000f));
            }
            // The tail is the segment at the old end of the trail. In ring mode with drawIndex up
            // to 10 it goes from entry drawIndex+1 (old) toward drawIndex, since tIndex is 13 - 12
            // = 1. While appending it runs from entry size-11 toward size-12. Further along in
            // ring mode it runs from drawIndex-9 toward drawIndex-10. The x values found here are
            // reused by the other series.
            if (LineList.size() > LineLength + 3) {
                if (drawIndex > 0 && (drawIndex - LineLength - 2) < 0) {
                    tIndex = LineList.size() - LineLength - 3;
                    prex2 = d_width * (LineList.get(drawIndex + tIndex)[5] - xInv) / timeInv;//舊
                    nowx2 = d_width * (LineList.get(drawIndex + tIndex - 1)[5] - xInv) / timeInv;//新
                    prey2 = (int) (d_height - (LineList.get(drawIndex + tIndex)[1] * d_height / 6000f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex + tIndex - 1)[1] * d_height / 6000f));//新

                } else if (drawIndex < 0) {
                    prex2 = d_width * (LineList.get(LineList.size() - LineLength - 2)[5] - xInv) / timeInv;//舊
                    nowx2 = d_width * (LineList.get(LineList.size() - LineLength - 3)[5] - xInv) / timeInv;//新
                    prey2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 2)[1] * d_height / 6000f));//舊
                    nowy2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 3)[1] * d_height / 6000f));//新
                } else if (drawIndex > 8) {
                    prex2 = d_width * (LineList.get(drawIndex - LineLength)[5] - xInv) / timeInv;//舊
                    nowx2 = d_width * (LineList.get(drawIndex - LineLength - 1)[5] - xInv) / timeInv;//新
                    prey2 = (int) (d_height - (LineList.get(drawIndex - LineLength)[1] * d_height / 6000f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex - LineLength - 1)[1] * d_height / 6000f));//新
                }
                // Starts at the old point and spans (max - index)/max of the segment, so it
                // shrinks toward the trail as the head grows. Example: max 20 and index 5 leave
                // 15/20 = 75% visible; at index == max it has length zero.
                canvas.drawLine(prex2, prey2, ((nowx2 - prex2) * (max - index) / max + prex2), ((nowy2 - prey2) * (max - index) / max + prey2), paint);
            }

            // The head grows by index/max. Example: prex 200, nowx 300, index 5 and max 20 put the
            // tip at (100*5)/20 + 200 = 225.
            canvas.drawLine(prex, prey, ((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), paint);
            // The pulse dot is a radius-15 radial gradient centred on the head tip, solid from the
            // centre to the stop at 0.4 - cycleR and then fading to transparent; as cycleR
            // bounces, the solid core grows and shrinks.
            paint.setShader(new RadialGradient(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, new int[]{Color.argb(255, rpmColor[0], rpmColor[1], rpmColor[2]), Color.argb(255, rpmColor[0], rpmColor[1], rpmColor[2]), Color.argb(0, rpmColor[0], rpmColor[1], rpmColor[2])}, new float[]{0, (float) 0.4 - cycleR, 1}, Shader.TileMode.MIRROR));
            canvas.drawCircle(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, paint);
            //================================紀錄線
            paint.setColor(Color.rgb(speedColor[0], speedColor[1], speedColor[2]));
            // The shader is cleared so that the next series' lines are drawn in plain colour.
            paint.setShader(null);

            // The speed series reuses prex, nowx, prex2 and nowx2 from the rpm block, since all
            // series share the same stamps; only the y values are recomputed.
            prey = (int) (d_height - (LineList.get(LineList.size() - 2)[0] * d_height / 150f));
            nowy = (int) (d_height - (LineList.get(LineList.size() - 1)[0] * d_height / 150f));

            if (drawIndex > 0) {
                prey = (int) (d_height - (LineList.get(drawIndex - 1)[0] * d_height / 150f));
                nowy = (int) (d_height - (LineList.get(drawIndex)[0] * d_height / 150f));
            }
            if (LineList.size() > LineLength + 3) {
                if (drawIndex > 0 && (drawIndex - LineLength - 3) < 0) {
                    tIndex = LineList.size() - LineLength - 3;
                    prey2 = (int) (d_height - (LineList.get(drawIndex + tIndex)[0] * d_height / 150f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex + tIndex - 1)[0] * d_height / 150f));//新

                } else if (drawIndex < 0) {
                    prey2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 2)[0] * d_height / 150f));//舊
                    nowy2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 3)[0] * d_height / 150f));//新
                } else if (drawIndex > 8) {
                    prey2 = (int) (d_height - (LineList.get(drawIndex - LineLength)[0] * d_height / 150f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex - LineLength - 1)[0] * d_height / 150f));//新
                }
                canvas.drawLine(prex2, prey2, ((nowx2 - prex2) * (max - index) / max + prex2), ((nowy2 - prey2) * (max - index) / max + prey2), paint);
            }

            canvas.drawLine(prex, prey, ((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), paint);
            paint.setShader(new RadialGradient(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, new int[]{Color.argb(255, speedColor[0], speedColor[1], speedColor[2]), Color.argb(255, speedColor[0], speedColor[1], speedColor[2]), Color.argb(0, speedColor[0], speedColor[1], speedColor[2])}, new float[]{0, (float) 0.4 - cycleR, 1}, Shader.TileMode.MIRROR));
            canvas.drawCircle(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, paint);
            //================================紀錄線
            paint.setColor(Color.rgb(airFlowColor[0], airFlowColor[1], airFlowColor[2]));
            paint.setShader(null);

            // Same head and tail steps for air flow, on its 660 scale.
            prey = (int) (d_height - (LineList.get(LineList.size() - 2)[2] * d_height / 660f));
            nowy = (int) (d_height - (LineList.get(LineList.size() - 1)[2] * d_height / 660f));

            if (drawIndex > 0) {
                prey = (int) (d_height - (LineList.get(drawIndex - 1)[2] * d_height / 660f));
                nowy = (int) (d_height - (LineList.get(drawIndex)[2] * d_height / 660f));
            }
            if (LineList.size() > LineLength + 3) {
                if (drawIndex > 0 && (drawIndex - LineLength - 3) < 0) {
                    tIndex = LineList.size() - LineLength - 3;
                    prey2 = (int) (d_height - (LineList.get(drawIndex + tIndex)[2] * d_height / 660f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex + tIndex - 1)[2] * d_height / 660f));//新
                } else if (drawIndex < 0) {
                    prey2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 2)[2] * d_height / 660f));//舊
                    nowy2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 3)[2] * d_height / 660f));//新
                } else if (drawIndex > 8) {
                    prey2 = (int) (d_height - (LineList.get(drawIndex - LineLength)[2] * d_height / 660f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex - LineLength - 1)[2] * d_height / 660f));//新
                }
                canvas.drawLine(prex2, prey2, ((nowx2 - prex2) * (max - index) / max + prex2), ((nowy2 - prey2) * (max - index) / max + prey2), paint);
            }

            canvas.drawLine(prex, prey, ((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), paint);
            paint.setShader(new RadialGradient(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, new int[]{Color.argb(255, airFlowColor[0], airFlowColor[1], airFlowColor[2]), Color.argb(255, airFlowColor[0], airFlowColor[1], airFlowColor[2]), Color.argb(0, airFlowColor[0], airFlowColor[1], airFlowColor[2])}, new float[]{0, (float) 0.4 - cycleR, 1}, Shader.TileMode.MIRROR));
            canvas.drawCircle(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, paint);
            //================================紀錄線
            paint.setColor(Color.rgb(enginTempColor[0], enginTempColor[1], enginTempColor[2]));
            paint.setShader(null);
            // Same steps for temperature, with the +30 shift.
            prey = (int) (d_height - ((LineList.get(LineList.size() - 2)[3] + 30) * d_height / 210f));
            nowy = (int) (d_height - ((LineList.get(LineList.size() - 1)[3] + 30) * d_height / 210f));

            if (drawIndex > 0) {
                prey = (int) (d_height - ((LineList.get(drawIndex - 1)[3] + 30) * d_height / 210f));
                nowy = (int) (d_height - ((LineList.get(drawIndex)[3] + 30) * d_height / 210f));
            }
            if (LineList.size() > LineLength + 3) {
                if (drawIndex > 0 && (drawIndex - LineLength - 3) < 0) {
                    tIndex = LineList.size() - LineLength - 3;
                    prey2 = (int) (d_height - ((LineList.get(drawIndex + tIndex)[3] + 30) * d_height / 210f));//舊
                    nowy2 = (int) (d_height - ((LineList.get(drawIndex + tIndex - 1)[3] + 30) * d_height / 210f));//新
                } else if (drawIndex < 0) {
                    prey2 = (int) (d_height - ((LineList.get(LineList.size() - LineLength - 2)[3] + 30) * d_height / 210f));//舊
                    nowy2 = (int) (d_height - ((LineList.get(LineList.size() - LineLength - 3)[3] + 30) * d_height / 210f));//新
                } else if (drawIndex > LineLength + 1) {
                    prey2 = (int) (d_height - ((LineList.get(drawIndex - LineLength)[3] + 30) * d_height / 210f));//舊
                    nowy2 = (int) (d_height - ((LineList.get(drawIndex - LineLength - 1)[3] + 30) * d_height / 210f));//新
                }
                canvas.drawLine(prex2, prey2, ((nowx2 - prex2) * (max - index) / max + prex2), ((nowy2 - prey2) * (max - index) / max + prey2), paint);

            }

            canvas.drawLine(prex, prey, ((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), paint);
            paint.setShader(new RadialGradient(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, new int[]{Color.argb(255, enginTempColor[0], enginTempColor[1], enginTempColor[2]), Color.argb(255, enginTempColor[0], enginTempColor[1], enginTempColor[2]), Color.argb(0, enginTempColor[0], enginTempColor[1], enginTempColor[2])}, new float[]{0, (float) 0.4 - cycleR, 1}, Shader.TileMode.MIRROR));
            canvas.drawCircle(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, paint);
            //================================紀錄線
            paint.setColor(Color.rgb(fuelColor[0], fuelColor[1], fuelColor[2]));
            paint.setShader(null);

            // Same steps for the derived fuel value, on its 40 scale.
            prey = (int) (d_height - (LineList.get(LineList.size() - 2)[4] * d_height / 40f));
            nowy = (int) (d_height - (LineList.get(LineList.size() - 1)[4] * d_height / 40f));

            if (drawIndex > 0) {
                prey = (int) (d_height - (LineList.get(drawIndex - 1)[4] * d_height / 40f));
                nowy = (int) (d_height - (LineList.get(drawIndex)[4] * d_height / 40f));
            }
            if (LineList.size() > LineLength + 3) {
                if (drawIndex > 0 && (drawIndex - LineLength - 3) < 0) {
                    tIndex = LineList.size() - LineLength - 3;
                    prey2 = (int) (d_height - (LineList.get(drawIndex + tIndex)[4] * d_height / 40f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex + tIndex - 1)[4] * d_height / 40f));//新
                } else if (drawIndex < 0) {
                    prey2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 2)[4] * d_height / 40f));//舊
                    nowy2 = (int) (d_height - (LineList.get(LineList.size() - LineLength - 3)[4] * d_height / 40f));//新
                } else if (drawIndex > 8) {
                    prey2 = (int) (d_height - (LineList.get(drawIndex - LineLength)[4] * d_height / 40f));//舊
                    nowy2 = (int) (d_height - (LineList.get(drawIndex - LineLength - 1)[4] * d_height / 40f));//新
                }
                canvas.drawLine(prex2, prey2, ((nowx2 - prex2) * (max - index) / max + prex2), ((nowy2 - prey2) * (max - index) / max + prey2), paint);
            }

            canvas.drawLine(prex, prey, ((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), paint);
            paint.setShader(new RadialGradient(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, new int[]{Color.argb(255, fuelColor[0], fuelColor[1], fuelColor[2]), Color.argb(255, fuelColor[0], fuelColor[1], fuelColor[2]), Color.argb(0, fuelColor[0], fuelColor[1], fuelColor[2])}, new float[]{0, (float) 0.4 - cycleR, 1}, Shader.TileMode.MIRROR));
            canvas.drawCircle(((nowx - prex) * index / max + prex), ((nowy - prey) * index / max + prey), 15, paint);

            // index stops at max, so the head rests on the new point until addLine resets it.
            if (index < max) {
                index++;
            }
            // This frame count becomes the next max, so the growth speed follows the frame rate
            // actually achieved.
            indexSum++;
            // cycleR steps by 0.05 and reverses once it leaves [0, 0.4], overshooting by at most
            // one step, so the middle gradient stop swings between about -0.05 and 0.45.
            if (cycleR > 0.4f || cycleR < 0.0f) cycleRadd *= -1;
            cycleR += cycleRadd;
        }//紀錄線

        // Requesting a redraw every frame keeps index, indexSum, dpx and cycleR advancing even
        // when no new samples arrive.
        invalidate();
    }

    /**
     * Updates only the panel numbers; no sample is added and the animation state is untouched.
     */
    public void iniData(float distance, float trip_distance, int trip_fuel) {
        this.distance = distance;
        this.trip_distance = trip_distance;
        this.trip_fuel = trip_fuel;
    }

    /**
     * Stores one sample and restarts the head animation: index returns to 0 and max takes the
     * number of frames drawn since the previous sample.
     */
    public void addLine(int value_Speed, int value_Rpm, int value_AirFlow, int value_EnginTemp, float distance, float trip_distance, int trip_fuel) {
        this.distance = distance;
        this.trip_distance = trip_distance;
        this.trip_fuel = trip_fuel;
        // An empty list, including one cleared from outside, returns to append mode with the
        // default of 12 frames per segment.
        if (LineList.size() == 0) {
            drawIndex = -1;
            addLine = -1;
            max = 12;
        }
        // When 30 frames were drawn since the previous sample, max becomes 30, so the next segment
        // grows over about the same time span. If no frame was drawn, the old max is kept, which
        // avoids a zero divisor.
        if (indexSum != 0) {//如果有重新繪圖
            max = indexSum;//速度因繪圖速度調整
        }
        indexSum = 0;
        index = 0;
        int[] tvalue = new int[6];
        tvalue[0] = value_Speed;
        tvalue[1] = value_Rpm;
        tvalue[2] = value_AirFlow;
        tvalue[3] = value_EnginTemp;
        // Falls back to 3 when air flow is zero or negative. Example: speed 60 and air flow 10
        // give 60 / (36000/10878 ≈ 3.31) ≈ 18.1, truncated to 18.
        int value_fuel = 3;
        if (value_AirFlow > 0)
            value_fuel = (int) (value_Speed / ((value_AirFlow * 3600f / 10878f)));
        tvalue[4] = value_fuel;
        // Stamp = 500 * (size before adding - 1): -500 for the first entry, 0 for the second, 5000
        // for the twelfth.
        tvalue[5] = LineList.size() * 500 - 500;//測試
        if (addLine < 1) {
            LineList.add(tvalue);
        } else {
            // On the first overwrite, entries 0 and 1 take the new value and drawIndex goes from 1
            // to 2, so the sweep starts flat from the left edge.
            if (drawIndex < 0) {
                drawIndex = 1;
                LineList.get(0)[0] = value_Speed;
                LineList.get(0)[1] = value_Rpm;
                LineList.get(0)[2] = value_AirFlow;
                LineList.get(0)[3] = value_EnginTemp;
                LineList.get(0)[4] = value_fuel;
                LineList.get(1)[0] = value_Speed;
                LineList.get(1)[1] = value_Rpm;
                LineList.get(1)[2] = value_AirFlow;
                LineList.get(1)[3] = value_EnginTemp;
                LineList.get(1)[4] = value_fuel;
            }
            // Moves the write point one entry to the right, clamped to the last index.
            drawIndex++;
            if (drawIndex > LineList.size() - 1) {
                drawIndex = LineList.size() - 1;
            }
            LineList.get(drawIndex)[0] = value_Speed;
            LineList.get(drawIndex)[1] = value_Rpm;
            LineList.get(drawIndex)[2] = value_AirFlow;
            LineList.get(drawIndex)[3] = value_EnginTemp;
            LineList.get(drawIndex)[4] = value_fuel;

            // After writing the last entry (12, just off-screen right), the sweep wraps to entry 2
            // and also fills entries 0 and 1. Entries 0, 1, 2 and 12 then hold the same value, so
            // both edges join without a jump.
            if (drawIndex >= LineList.size() - 1) {//如果剛好回到最末指標
                drawIndex = 2;
                LineList.get(drawIndex)[0] = value_Speed;
                LineList.get(drawIndex)[1] = value_Rpm;
                LineList.get(drawIndex)[2] = value_AirFlow;
                LineList.get(drawIndex)[3] = value_EnginTemp;
                LineList.get(drawIndex)[4] = value_fuel;
                LineList.get(0)[0] = value_Speed;
                LineList.get(0)[1] = value_Rpm;
                LineList.get(0)[2] = value_AirFlow;
                LineList.get(0)[3] = value_EnginTemp;
                LineList.get(0)[4] = value_fuel;
                LineList.get(1)[0] = value_Speed;
                LineList.get(1)[1] = value_Rpm;
                LineList.get(1)[2] = value_AirFlow;
                LineList.get(1)[3] = value_EnginTemp;
                LineList.get(1)[4] = value_fuel;
            }
        }
        // Trace: the twelfth append (stamp 5000, 5000/5000 = 1) moves the counter from -1 to 0,
        // and the thirteenth (stamp 5500) moves it to 1. From then on the list stays at 13 entries
        // and is overwritten in place.
        if (LineList.get(LineList.size() - 1)[5] / timeInv >= 1 && addLine < 1) {
            addLine++;//去掉無效線
        }
    }
}
