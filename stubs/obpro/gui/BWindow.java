// obpro ライブラリの BWindow の代わり (Swing で書いた小さな置き換え)
package obpro.gui;

import java.awt.Dimension;

import javax.swing.JFrame;

public class BWindow {

    private JFrame frame = new JFrame();       //ウィンドウ
    private BCanvas canvas = new BCanvas();    //ウィンドウの中のキャンバス

    public BWindow() {
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);   //閉じるとプログラムを終える
        frame.setResizable(false);
        frame.add(canvas);
    }

    public void setLocation(int x, int y) {
        frame.setLocation(x, y);
    }

    //キャンバスの大きさを設定
    public void setSize(int width, int height) {
        canvas.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    //ウィンドウを開く
    public void show() {
        frame.setVisible(true);
        canvas.requestFocusInWindow();
    }

    public BCanvas getCanvas() {
        return canvas;
    }
}
