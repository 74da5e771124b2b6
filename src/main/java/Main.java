/*
 * Runs the game: opens a 640x490 window, then loops forever, stepping and drawing whichever screen
 * object is current. Title, Problem and Result are each created once and reused. After each step,
 * checkState reads their state codes. When one has finished, it changes mode, resets the next
 * screen's state and swaps the looping background track.
 */
import obpro.gui.BCanvas;
import obpro.gui.BWindow;
import obpro.sound.BSound;

public class Main {

    public static void main(String[] args) {
        Main main = new Main();
        main.main();
    }

    private int state = Const.TITLE;      //画面の状態
    BWindow window;
    Title title;
    Problem problem;
    Result result;
    Drawable screen;
    private BSound bgm1;    //BGMの定義
    private BSound bgm2;
    private BSound bgm3;

    void main() {
        openWindow();     //ウィンドウを開く
        doAnimation();    //アニメーション
    }

    //ウィンドウを開く
    void openWindow() {
        window = new BWindow();
        window.setLocation(100, 100);
        window.setSize(640, 490);
        window.show();
    }

    //アニメーション
    void doAnimation() {
        BCanvas canvas = window.getCanvas();
        initializeObjects();//ObjectをNewで定義
        initializeSounds();//サウンドを定義

        // Order per frame: the current screen steps, then checkState may swap screens, and the
        // canvas is cleared and the new screen drawn before that screen's first step.
        while (true) {
            screen.processOneStep(canvas);	//次のステップの処理
            checkState();			//ゲームのモードを判定
            canvas.clear();			//キャンバスをクリア
            screen.draw(canvas);		//画面を描く
            canvas.update();		        //キャンバスを最新状態に更新
            canvas.sleep(0.02);		        //アニメーションの間隔(秒)
        }
    }

    //サウンドを定義
    private void initializeSounds(){
        bgm1 = new BSound("sound/bgm1.mp3");
        bgm2 = new BSound("sound/bgm2.mp3");
        bgm3 = new BSound("sound/bgm3.mp3");
        BSound.load("sound/correct.mp3");
        BSound.load("sound/hint.mp3");
        BSound.load("sound/sya.mp3");
        BSound.load("sound/on.mp3");
        BSound.load("sound/off.mp3");
        // The title track starts here; every later transition stops one track before looping the
        // next.
        bgm1.loop();
    }

    //現在のモードを判定
    void checkState() {
        if (state == Const.TITLE) {	//タイトルモード
            modeTitle();
        } else if (state == Const.PREPARE) {
            modePrepare();
        } else if (state == Const.PROBLEM) {	//問題モード
            modeProblem();
        } else if (state == Const.RESULT) {	//リザルトモード
            modeResult();
        }
    }

    //タイトルモード
    void modeTitle() {
        if (title.isDEAD()) {
            state = Const.PREPARE;
            problem.setState(Const.ALIVE);
            // Stage 1 also zeroes the accumulated time and sets the line count; Problem then
            // builds a board while ALIVE and turns READY.
            problem.setStage(1);
            screen = problem;
            bgm1.stop();
            bgm2.loop();
        }
    }

    //問題準備モード
    void modePrepare(){
        if(problem.isReady()){
            state = Const.PROBLEM;
        }
    }

    //問題モード
    void modeProblem() {
        // 問題終了時の処理
        if (problem.getState() == Const.PREPARE) {
            state = Const.PREPARE;
        }
        if (problem.getState() == Const.DEAD) {
            state = Const.RESULT;
            result.setState(Const.ALIVE);
            // Keeps the total below one day, so Result shows at most 23:59:59.
            result.setTime(problem.getTime() % 86400);
            screen = result;
            bgm2.stop();
            bgm3.loop();
        }
    }

    //リザルトモード
    void modeResult(){
        if(result.isDEAD()){
            state = Const.TITLE;
            title.setState(Const.ALIVE);
            screen = title;
            bgm3.stop();
            bgm1.loop();
        }
    }

    //各クラスをインスタンス化
    void initializeObjects(){
        // screen must be set before the loop's first processOneStep call.
        title = new Title();
        screen = title;
        problem = new Problem();	//問題
        result = new Result();		//リザルト
    }

}
