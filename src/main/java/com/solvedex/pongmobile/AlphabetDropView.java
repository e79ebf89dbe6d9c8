package com.solvedex.pongmobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.solvedex.pongmobile.model.Reward;

import java.util.Random;

/**
 * 퐁모바일의 알파벳 드롭 애니메이션을 구현한 View 클래스이다.
 * 화면 상단에서부터 화면 하단 방향으로 애니메이션이 진행되며,
 * 알파벳 이미지를 보여준다.
 *
 */
public class AlphabetDropView extends View implements Runnable{

    private Context context;
    private Reward dropData;
    private int column;
    private Drawable dropDrawable;
    private int dropX;
    private int dropY;
    private int parentWidth;
    private int parentHeight;
    private int dropWidth;
    private int dropHeight;
    private volatile boolean running = true;
    public int speed = 7;
    private int cellSize;
    private int maxY;


    /**
     * The drop thread starts at the end of this constructor, before the view has a size, so dropX
     * is set later in onSizeChanged.
     */
    public AlphabetDropView(Context context, int column, Reward dropData,int maxY) {
        super(context);
        this.context = context;
        this.column = column;
        this.dropData = dropData;
        // The image is looked up by the name "alphabet_" plus the title, so every title needs a
        // drawable with that name.
        this.dropDrawable = getResources().getDrawable(getResources().getIdentifier("alphabet_"+dropData.getTitle(), "drawable", context.getPackageName()));
        // Integer division by 3, e.g. an amount of 100 gives a width of 33.
        this.dropWidth = dropData.getAmount()/3;
        this.dropHeight = dropData.getCost()/3;
        this.maxY = maxY;

        cellSize = dpToPx(context, 37);

        // With equal bounds randomInRange returns its argument, so speed stays 7.
        speed = AlphabetDropView.randomInRange(speed,speed);

        //AlphabetDropView View 스레드 시작
        Thread thread = new Thread(this);
        thread.start();

    }

    /**
     * Returns a value in the inclusive range [min, max], e.g. (3, 5) gives 3, 4 or 5. Gives 0 when
     * min > max, and min when they are equal.
     */
    public static int randomInRange(int min, int max) {
        Random random = new Random();

        if ( min > max ) {
            min = 0;
        } else if ( min != max ){
            int offset = Math.abs(random.nextInt()) % (max - min + 1);
            min +=offset;
        }

        return min;


    }

    public int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 알파벳 드롭 이미지 스레드 종료
     */
    public void stop(){
        System.out.println("-----close");
        this.running = false;
    }

    /**
     * 드롭 데이터 알파벳 텍스트 얻기
     * @return 드롭 데이터 알파벳
     */
    public String getAlphabet(){
        return this.dropData.getTitle();
    }

    /**
     * 드롭 이미지 파일의 높이 얻기
     * @return 드롭 이미지 파일의 높이
     */
    public int getDropHeight() {
        return dropHeight;
    }

    /**
     * 드롭 이미지 파일의 넓이 얻기
     * @return 드롭 이미지 파일의 넓이
     */
    public int getDropWidth() {
        return dropWidth;
    }

    /**
     * 드롭 이미지의 x 좌표 얻기
     * @return 드롭 이미지의 x 좌표
     */
    public int getDropX() {
        return dropX;
    }

    /**
     * 드롭 이미지의 y 좌표 얻기
     * @return 드롭 이미지의 y 좌표
     */
    public int getDropY() {
        return dropY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dropDrawable.setBounds(dropX, dropY, dropX + dropWidth, dropY + dropHeight);
        dropDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        parentWidth = this.getWidth(); // 너비 구하기
        parentHeight = this.getHeight(); // 높이 구하기
        Log.e("-----dropImageSize", dropWidth + " ");
        Log.e("-----dropImageSize", dropHeight + " ");
        System.out.println("-----parentWidth : "+parentWidth);
        System.out.println("-----parentHeight : " + parentHeight);

        // The column picks a 37dp cell, e.g. column 2 starts at 74dp. dropY goes back to 0, so a
        // resize restarts the drop from the top.
        dropX = cellSize*column;
        dropY = 0;

    }


    @Override
    public void run() {
        // Each pass sleeps speed ms and moves 2px, e.g. speed 7 gives roughly 285px a second. The
        // loop ends once dropY passes maxY or stop() clears running.
        while(running){
            try {
                Thread.sleep(speed);
                dropY +=2; // Y축 이동
                postInvalidate();  // 화면 갱신

                if(dropY != 0) {
                    if (dropY > maxY){
                        System.out.println("-----y : "+dropY);
                        System.out.println("-----alphabet : "+getAlphabet());
                        stop();
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        stop();
    }
}
