/*
 * Title screen: draws a background and a text image that bobs along a sine curve whose phase
 * shifts each frame. Pressing ENTER sets DEAD, which Main treats as the signal to start stage 1.
 */
import java.awt.event.KeyEvent;

import obpro.gui.BCanvas;

public class Title extends Drawable {

    private double textDegree = 0;  //テキストの座標変動

    //コンストラクタ
    public Title() {
    }
    //ステップの処理
    public void processOneStep(BCanvas canvas) {
        if (canvas.isKeyPressing(KeyEvent.VK_ENTER)) {
            setState(Const.DEAD);
        }
    }

    //Itemを描く
    public void draw(BCanvas canvas) {
        canvas.drawImage("img/title.png", 0, 0);
        canvas.drawImage("img/titletext.png",160, Math.sin(textDegree) *20+330);//変数をsinとして座標変動
        textDegree -= 0.04;
    }
}
