/*
 * Base for every object the main loop drives: it holds one state code, starting ALIVE, and has
 * do-nothing processOneStep and draw methods for subclasses to override.
 */
import obpro.gui.BCanvas;

public class Drawable {

    //クラスがもつ状態
    private int state = Const.ALIVE;

    //Stateを返す
    public int getState(){
        return state;
    }

    //Stateをセットする
    public void setState(int newState){
        state = newState;
    }

    //盤面が生きている
    public boolean isAlive(){
        if(state == Const.ALIVE){
            return true;
        }
        return false;
    }

    //盤面が死んでいる
    public boolean isDEAD(){
        if(state == Const.DEAD){
            return true;
        }
        return false;
    }

    //次のステップの処理
    public void processOneStep(BCanvas canvas){}

    //キャンバスを描く
    public void draw(BCanvas canvas){}
}
