// obpro ライブラリの BCanvas の代わり (Swing で書いた小さな置き換え)
package obpro.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class BCanvas extends JPanel {

    private Map<String, Image> images = new HashMap<>();   //読み込んだ画像
    private BufferedImage picture;            //描いている絵
    private volatile BufferedImage shown;     //画面に出している絵
    private Set<Integer> keys = ConcurrentHashMap.newKeySet();   //押されているキー
    private volatile boolean pressed = false; //前のupdateの後にマウスが押されたか
    private volatile int pressX, pressY;
    private boolean click = false;            //このステップのクリック
    private int mouseX, mouseY;

    public BCanvas() {
        setFocusable(true);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) { keys.add(e.getKeyCode()); }
            public void keyReleased(KeyEvent e) { keys.remove(e.getKeyCode()); }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pressX = e.getX();
                pressY = e.getY();
                pressed = true;
                requestFocusInWindow();
            }
        });
        clear();
    }

    //絵を空にする
    public void clear() {
        picture = new BufferedImage(getPreferredSize().width, getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
    }

    //画像ファイルを左上が(x, y)になるように描く
    public void drawImage(String file, double x, double y) {
        Image image = images.get(file);
        if (image == null) {
            try {
                image = ImageIO.read(new File(file));
            } catch (IOException e) {
                throw new UncheckedIOException(file, e);
            }
            images.put(file, image);
        }
        Graphics g = picture.getGraphics();
        g.drawImage(image, (int) x, (int) y, null);
        g.dispose();
    }

    //描いた絵を画面に出し、次のステップのクリックを決める
    public void update() {
        shown = picture;
        repaint();
        click = pressed;
        pressed = false;
        mouseX = pressX;
        mouseY = pressY;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(shown, 0, 0, null);
    }

    public void sleep(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isKeyPressing(int keyCode) {
        return keys.contains(keyCode);
    }

    public boolean isClick() {
        return click;
    }

    public int getMouseX() {
        return mouseX;
    }

    public int getMouseY() {
        return mouseY;
    }
}
