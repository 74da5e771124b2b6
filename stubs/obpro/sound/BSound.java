// obpro ライブラリの BSound の代わり (MP3 の再生は javazoom:jlayer に任せる)
package obpro.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

public class BSound {

    private static Map<String, byte[]> files = new ConcurrentHashMap<>();   //読み込んだファイル

    private String file;
    private Thread looping;    //繰り返し鳴らしているスレッド
    private Player player;     //いま鳴らしているもの

    public BSound(String file) {
        this.file = file;
        load(file);
    }

    //ファイルを先に読み込む
    public static void load(String file) {
        files.computeIfAbsent(file, f -> {
            try {
                return Files.readAllBytes(Paths.get(f));
            } catch (IOException e) {
                throw new UncheckedIOException(f, e);
            }
        });
    }

    private static Player open(String file) throws JavaLayerException {
        load(file);
        return new Player(new ByteArrayInputStream(files.get(file)));
    }

    //一度鳴らす (待たない)
    public static void play(String file) {
        start(() -> open(file).play());
    }

    //stop()まで繰り返し鳴らす
    public synchronized void loop() {
        stop();
        looping = start(() -> {
            while (true) {
                Player p;
                synchronized (this) {
                    if (looping != Thread.currentThread()) {
                        return;
                    }
                    p = player = open(file);
                }
                p.play();
            }
        });
    }

    public synchronized void stop() {
        looping = null;
        if (player != null) {
            player.close();
        }
    }

    private interface Sound {
        void play() throws JavaLayerException;
    }

    //音の出ない環境では何も聞こえず、ゲームはそのまま続く
    private static Thread start(Sound sound) {
        Thread t = new Thread(() -> {
            try {
                sound.play();
            } catch (JavaLayerException | RuntimeException e) {
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
