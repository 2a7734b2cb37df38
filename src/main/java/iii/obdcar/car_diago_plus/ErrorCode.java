/*
 * A RelativeLayout holding one diagnostic error label with a pointer icon. The label is placed
 * horizontally centered, then animated to its target spot. AnimationAndTranslate records the final
 * spot in truepositionX/Y and plays a pop-in, a horizontal move and a vertical move in sequence,
 * then swings the pointer. AnimationEnter and AnimationExit reuse truepositionX to fade the label
 * in at that spot or out beside it. The screen width and label width set every horizontal offset,
 * because translation is measured from the centered layout position.
 */
package iii.obdcar.car_diago_plus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class ErrorCode extends RelativeLayout
{
    View view;
    /**
     * Pixel widths of the screen and the label, used for all centering math.
     */
    int g_ScreenW,g_errorW;
    
    public int locateType =0;
    public int positionX,positionY;
    /**
     * The final spot after translation; both stay 0 until AnimationAndTranslate runs.
     */
    public int truepositionX,truepositionY;
    public boolean TranslateAdjusted = false;
    public ErrorCode(Context context,int errorX ,int errorY ,int errorW ,int errorH,float screenInches,String errorTxt,int ltType,int ScreenW) 
    {
        super(context);
        this.positionX = errorX;
        this.positionY = errorY;
        this.locateType = ltType;
        this.g_ScreenW = ScreenW;
        this.g_errorW = errorW;
        

        
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view =li.inflate(R.layout.errorcode, this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(errorW,errorH);//否則寬度會貼齊畫面寬
        // Example: a 1080 px screen and a 400 px label give a left margin of 540 - 200 = 340.
        layoutParams.leftMargin = g_ScreenW/2-g_errorW/2;//置中
        layoutParams.topMargin = errorY;

        view.setLayoutParams(layoutParams);
                
        TextView errorcode_txt = (TextView) findViewById(R.id.errorcode_txt);
        errorcode_txt.setText(errorTxt+" "+ getResources().getString(R.string.occurProblem));    
        // Padding and text size are both multiplied by screenInches, so the label grows with that
        // factor.
        errorcode_txt.setPadding((int)(10*screenInches),0,0,0); 
        errorcode_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorcode_txt.getTextSize()*screenInches);
        
        //下方Pointer
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(errorH/4*3,errorH/4*3);
        // The pointer is a square three quarters of the label height, at the bottom-right. For
        // example, errorH 80 gives 80/4*3 = 60 px.
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ImageView errorcode_pointer = (ImageView) findViewById(R.id.errorcode_pointer);
        errorcode_pointer.setLayoutParams(param);

    }
    
    public void AnimationExit()
    {
        int dX;
        // The label exits toward its nearer side. If its right edge is left of screen center, it
        // drifts a quarter of its width further left; otherwise it drifts a quarter to the right.
        if(truepositionX + this.g_errorW < this.g_ScreenW/2)//偏左
        {
        	dX=truepositionX-this.positionX+this.g_errorW/4*-1;
        }
        else//偏右
        {
        	dX=truepositionX-this.positionX+this.g_errorW/4;
        }
        AnimatorSet bouncer = new AnimatorSet();
        // This works out to truepositionX - margin + drift. Example: screen 1080, label 400,
        // margin 340, truepositionX 100: 500 < 540 picks left, and the label ends at 100 - 340 -
        // 100 = -340, which is x = 0.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", (this.g_ScreenW/2-this.g_errorW/2-this.positionX)*-1+dX);//起始點為他原本的positionX! 而setX(this.positionX)是在他change為visibility後才會設值給他，所以不用標註起始點
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1f, 0f); //alpha(透明度) 全亮 -> 完全透明
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(view,pvhX,pvhA); //所有pvh弄完才一起做anim1 用bouncer來製造async

        anim1.setDuration(1000);  
        
        bouncer.playSequentially(anim1);
        bouncer.start();
    }
    
    public void AnimationEnter()
    {
        AnimatorSet bouncer = new AnimatorSet();
        // Simplifies to truepositionX - margin. With only an end value, the move starts from the
        // current translation; for truepositionX 100 and margin 340 it ends at -240.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", (this.truepositionX-this.positionX)+ (this.g_ScreenW/2-this.g_errorW/2-this.positionX)*-1);//起始點為他原本的positionX! 而setX(this.positionX)是在他change為visibility後才會設值給他，所以不用標註起始點
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0f, 1f); //alpha(透明度) 完全透明 -> 全亮
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(view,pvhX,pvhA); //所有pvh弄完才一起做anim1 用bouncer來製造async

        anim1.setDuration(1000);  

        bouncer.playSequentially(anim1);
        bouncer.start();
    }
    
    public void AnimationAndTranslate(int dX,int dY)
    {
        // Stored so that AnimationEnter and AnimationExit can place the label here later.
        this.truepositionX=this.positionX+dX;
        this.truepositionY=this.positionY+dY;
        TranslateAdjusted=true;
        AnimatorSet bouncer = new AnimatorSet();
        // The label pops in from 20% scale while fading in.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f); //剛起始時的大小(縮成幾分之)
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0f, 1f); //alpha(透明度) 完全透明 -> 全亮
        // Moves from the centered layout position to positionX + dX.
        PropertyValuesHolder tvhX = PropertyValuesHolder.ofFloat("translationX", (this.g_ScreenW/2-this.g_errorW/2-this.positionX)*-1+dX); //水平移到目標位置
        PropertyValuesHolder tvhY = PropertyValuesHolder.ofFloat("translationY", dY); //垂直移到目標位置
        
        
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(view,pvhX,pvhY,pvhA); //所有pvh弄完才一起做anim1 用bouncer來製造async
        // A tension of 13 gives a strong pull-back before growing and a large bounce past full
        // size.
        anim1.setInterpolator(new AnticipateOvershootInterpolator(13f));//加到最高點再落下，而且有overshoot回彈

        anim1.setDuration(3000);  
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(view,tvhX);
        anim2.setDuration(1000);
        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(view,tvhY);
        anim3.setDuration(1000);

        // Pop-in, horizontal move and vertical move run one after another, 3000 + 1000 + 1000 =
        // 5000 ms in total.
        bouncer.playSequentially(anim1,anim2,anim3);
        bouncer.start();
        
        /* Pointer閃動部分 */
        ImageView errorcode_pointer = (ImageView) findViewById(R.id.errorcode_pointer);
        //出現後一直抖
        final AnimatorSet pointerBouncer = new AnimatorSet();

        // Rotates to -15 degrees. Three reversed repeats make four 300 ms passes that end back at
        // 0.
        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("rotation", -15f);//來回旋轉擺動
        ObjectAnimator pointerAnim = ObjectAnimator.ofPropertyValuesHolder(errorcode_pointer,pvhX2);
        pointerAnim.setDuration(300);
        pointerAnim.setRepeatCount(3);
        pointerAnim.setRepeatMode(ValueAnimator.REVERSE);
        pointerBouncer.playSequentially(pointerAnim);
        // 4000 ms equals pop-in plus horizontal move, so the swing begins together with the
        // vertical move.
        pointerBouncer.setStartDelay(3000+1000);//等前面的動畫播完
        pointerBouncer.start();
        
        // Restarting the set at each end keeps the pointer swinging while the view exists, with
        // the start delay before every burst.
        pointerBouncer.addListener(new AnimatorListenerAdapter() 
        {    
           @Override    
           public void onAnimationEnd(Animator animation) 
           {     
               super.onAnimationEnd(animation);   
               pointerBouncer.start();
           }
        });
        pointerBouncer.start();
        
    }
}
