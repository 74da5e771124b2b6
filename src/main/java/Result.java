/*
 * Shows the final total time as hh:mm:ss using digit images and bobs a text image along a sine
 * curve; holding SPACE sets DEAD, so Main returns to the title.
 */
import java.awt.event.KeyEvent;

import obpro.gui.BCanvas;

public class Result extends Drawable {

    private double textDegree = 0;  //テキストの座標変動
    private int time = 0;

    public void setTime(int time){
        this.time = time;
    }

    //ステップの処理
    public void processOneStep(BCanvas canvas) {
        if (canvas.isKeyPressing(KeyEvent.VK_SPACE)) {
            setState(Const.DEAD);
        }
    }

    //Itemを描く
    public void draw(BCanvas canvas) {
        canvas.drawImage("img/result.png", 0, 0);
        canvas.drawImage("img/resulttext.png",160,Math.sin(textDegree)*20+340);//変数をsinとして座標変動
        textDegree -= 0.025;
        // time is in seconds, so 3725 gives 1 hour, 2 minutes and 5 seconds.
        int hour = time/3600;
        int minute = (time%3600)/60;
        int second = time%60;
        drawNums(hour,236,canvas);
        drawNums(minute,350,canvas);
        drawNums(second,440,canvas);
    }

    private void drawNums(int n,int x,BCanvas canvas){
        // Draws the tens digit, then the ones digit 16 px to the right, so values must be 0 to 99.
        canvas.drawImage("img/"+(n/10) + ".png" ,x ,177);
        canvas.drawImage("img/"+(n%10) + ".png" ,x+16,177);
    }
}
