/*
 * A single board cell: clicking flips its state between ALIVE and SELECTED, optionally playing a
 * sound, and draw turns its grid position into canvas pixels to pick an image.
 */
import obpro.gui.BCanvas;
import obpro.sound.BSound;

public class Block extends Drawable {

    private Point pos;    //Blockの位置

    //Block 生成
    public Block(int x,int y) {
        pos = new Point(x,y);
    }

    //Blockの位置を返す
    public Point getPos() { return pos; }

    //Blockの位置をセット
    public void setPos(Point newPos) { pos = newPos; }

    /**
     * Any state other than ALIVE goes back to ALIVE; Problem passes false for sound when it
     * toggles blocks for hints and resets.
     */
    public void toggle(boolean sound){
        //選択する or しない
        if(isAlive()){
            setState(Const.SELECTED);
            if(sound){
                BSound.play("sound/on.mp3");
            }
        }else{
            setState(Const.ALIVE);
            if(sound){
                BSound.play("sound/off.mp3");
            }
        }
    }

    //Blockを描画
    public void draw(BCanvas canvas) {
        // Pixels are cell*BLOCK_SIZE plus the field offset, so cell (2,3) is drawn at (220,200).
        int x = pos.getX();
        int y = pos.getY();
        if(getState()==Const.SELECTED){
            canvas.drawImage("img/selected.png",x * Const.BLOCK_SIZE+Const.FIELD_X, y * Const.BLOCK_SIZE+Const.FIELD_Y);
        }else{
            canvas.drawImage("img/block.png",x * Const.BLOCK_SIZE+Const.FIELD_X, y * Const.BLOCK_SIZE+Const.FIELD_Y);
        }
    }
}
