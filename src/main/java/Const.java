/**
 * Shared state codes and layout numbers; board, block and screen codes use distinct values because
 * Drawable.state holds board and block codes alike.
 */
public class Const {

    //盤面の状態
    public static final int ALIVE = 0;
    public static final int DEAD = 1;
    public static final int READY = 2;
    public static final int SOLVED = 4;

    //ブロックの状態
    public static final int SELECTED = 5;

    //画面の状態
    public static final int TITLE = 100;
    public static final int PROBLEM = 101;
    public static final int PREPARE = 102;
    public static final int RESULT = 103;

    //盤面のマスの辺の長さ
    public static final int BLOCK_SIZE = 50;

    //盤面の横幅
    public static final int FIELD_SIZE = 8;

    //盤面の座標
    public static final int FIELD_X = 120;
    public static final int FIELD_Y = 50;

    //盤面と直線の個数
    public static final int[] AMOUNTS = {2,2,3,3,3,3,3,4};
}
