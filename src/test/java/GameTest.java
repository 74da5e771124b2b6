/*
 * Drives the game's screens with a fake canvas that records each drawn image as text and feeds in
 * chosen keys and clicks. Each test then checks the states, timings and image positions that
 * result. The helpers build on one another: click turns a cell into pixel coordinates for one
 * step, ready steps a Problem until it is ready, and cells and selected list board cells. loop
 * repeats Main's per-step order, and start builds Main, including its private sound setup.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import obpro.gui.BCanvas;

class GameTest {

    //キーとクリックを渡し、描いた画像を記録するキャンバス
    static class TestCanvas extends BCanvas {
        Set<Integer> keys = new HashSet<>();
        boolean click = false;
        int x, y;
        List<String> drawn = new ArrayList<>();
        public boolean isKeyPressing(int keyCode) { return keys.contains(keyCode); }
        public boolean isClick() { return click; }
        public int getMouseX() { return x; }
        public int getMouseY() { return y; }
        public void drawImage(String file, double x, double y) { drawn.add(file + " " + (int) x + " " + (int) y); }
    }

    /**
     * Shared by every helper within a test, so keys a test adds stay pressed until it clears them.
     */
    TestCanvas canvas = new TestCanvas();

    /**
     * Clears the record first, so the returned list holds only this call's images; it is the
     * canvas's own list, so a later draw call changes it.
     */
    List<String> draw(Drawable d) {
        canvas.drawn.clear();
        d.draw(canvas);
        return canvas.drawn;
    }

    //マス(x, y)をクリックして1ステップ進める
    void click(Drawable d, int x, int y) {
        // The click lands 25 pixels right of and below the cell's top-left corner, measured from
        // the board origin FIELD_X, FIELD_Y.
        canvas.x = Const.FIELD_X + x * Const.BLOCK_SIZE + 25;
        canvas.y = Const.FIELD_Y + y * Const.BLOCK_SIZE + 25;
        canvas.click = true;
        d.processOneStep(canvas);
        // The click is reset so that it lasts exactly one step.
        canvas.click = false;
    }

    Problem ready(int stage) {
        Problem p = new Problem();
        p.setState(Const.ALIVE);
        p.setStage(stage);
        // Capped at 1000 steps so that a stage which never gets ready fails the assertion, which
        // names the stage, instead of looping forever.
        for (int n = 0; n < 1000 && !p.isReady(); n++) {
            p.processOneStep(canvas);
        }
        assertTrue(p.isReady(), "stage " + stage);
        return p;
    }

    //trueのマスを並べる
    List<Point> cells(boolean[][] f) {
        List<Point> ps = new ArrayList<>();
        for (int i = 0; i < Const.FIELD_SIZE; i++) {
            for (int j = 0; j < Const.FIELD_SIZE; j++) {
                if (f[i][j]) ps.add(new Point(i, j));
            }
        }
        return ps;
    }

    List<Point> selected(Problem p) {
        List<Point> ps = new ArrayList<>();
        // Only cells that are true in field are looked at, so blocks on empty cells are never
        // read.
        for (Point q : cells(p.field)) {
            if (p.blocks[q.getX()][q.getY()].getState() == Const.SELECTED) ps.add(q);
        }
        return ps;
    }

    //Main のアニメーションの1ステップ
    void loop(Main main) {
        main.screen.processOneStep(canvas);
        main.checkState();
        draw(main.screen);
        canvas.click = false;
    }

    Main start() throws Exception {
        Main main = new Main();
        main.initializeObjects();
        // initializeSounds is private, so it is reached by reflection with setAccessible.
        Method sounds = Main.class.getDeclaredMethod("initializeSounds");
        sounds.setAccessible(true);
        sounds.invoke(main);
        return main;
    }

    @Test
    void startShowsTitle() throws Exception {
        Main main = start();
        assertSame(main.title, main.screen);
        assertEquals(List.of("img/title.png 0 0", "img/titletext.png 160 330"), draw(main.screen));
        // Drawing a second time puts the title text one pixel higher (y 329 instead of 330).
        assertEquals("img/titletext.png 160 329", draw(main.screen).get(1));
    }

    @Test
    void everyStageGetsReadyWithPairsAndOneAnswer() {
        for (int stage = 1; stage <= 8; stage++) {
            int amount = Const.AMOUNTS[stage - 1];
            Problem p = ready(stage);
            // The board holds twice the stage's AMOUNTS entry in cells, and each answer half holds
            // exactly that many.
            assertEquals(2 * amount, cells(p.field).size());
            assertEquals(amount, cells(p.answerField[0]).size());
            assertEquals(amount, cells(p.answerField[1]).size());
            assertTrue(draw(p).containsAll(List.of("img/problem.png 0 0", "img/grid.png 119 49", "img/" + stage + ".png 385 14")));
        }
    }

    @Test
    void clickTogglesOnlyBlocks() {
        Problem p = ready(1);
        Point b = cells(p.field).get(0);
        click(p, b.getX(), b.getY());
        assertTrue(selected(p).size() == 1 && selected(p).get(0).equals(b));
        click(p, b.getX(), b.getY());
        assertTrue(selected(p).isEmpty());
        //盤面の外と空きマス
        click(p, -1, 0);
        click(p, Const.FIELD_SIZE, 0);
        for (int i = 0; i < Const.FIELD_SIZE; i++) {
            for (int j = 0; j < Const.FIELD_SIZE; j++) {
                if (!p.field[i][j]) click(p, i, j);
            }
        }
        assertTrue(selected(p).isEmpty());
        assertTrue(p.isReady());
    }

    @Test
    void selectingOneHalfSolvesAndPreparesNextStage() throws Exception {
        Problem p = ready(1);
        Point half0 = cells(p.answerField[0]).get(0);
        Point half1 = cells(p.answerField[1]).get(0);
        //両方の半分から1つずつでは解けない
        click(p, half0.getX(), half0.getY());
        click(p, half1.getX(), half1.getY());
        assertTrue(p.isReady());
        // Deselects the half1 cell, so only cells from half0 are selected after this.
        click(p, half1.getX(), half1.getY());
        // Waits more than a second, so the solve time checked below is at least 1.
        Thread.sleep(1100);
        for (Point q : cells(p.answerField[0])) click(p, q.getX(), q.getY());
        assertEquals(Const.SOLVED, p.getState());
        assertTrue(p.getTime() >= 1);
        assertTrue(draw(p).contains("img/circle.png 120 50"));
        // The problem stays SOLVED for 30 more steps and becomes alive again on the 31st, showing
        // the prepare screen.
        for (int n = 0; n < 30; n++) p.processOneStep(canvas);
        assertEquals(Const.SOLVED, p.getState());
        p.processOneStep(canvas);
        assertTrue(p.isAlive());
        assertEquals(List.of("img/prepare.png 0 0"), draw(p));
    }

    @Test
    void escapeGivesOneHintPerPressUpToAmountMinusOne() {
        Problem p = ready(8);
        List<Point> answer = cells(p.answerField[0]);
        Point wrong = cells(p.answerField[1]).get(0);
        click(p, wrong.getX(), wrong.getY());
        // Each press should add one answer cell as a hint and 90 to the time: 2 cells and 90 after
        // the first press, 3 and 180 after the second, and no change after the third. The wrongly
        // clicked cell must also be gone.
        int[] expected = {2, 3, 3};
        for (int press = 0; press < 3; press++) {
            canvas.keys.add(KeyEvent.VK_ESCAPE);
            // ESCAPE is held for five steps and then released for one step, and this counts as a
            // single press.
            for (int n = 0; n < 5; n++) p.processOneStep(canvas);
            canvas.keys.clear();
            p.processOneStep(canvas);
            assertEquals(90 * (expected[press] - 1), p.getTime());
            assertEquals(expected[press], selected(p).size());
            assertTrue(selected(p).stream().allMatch(q -> answer.stream().anyMatch(q::equals)));
        }
        //ステージ1ではヒントなし
        Problem first = ready(1);
        canvas.keys.add(KeyEvent.VK_ESCAPE);
        first.processOneStep(canvas);
        assertEquals(0, first.getTime());
        assertTrue(selected(first).isEmpty());
    }

    @Test
    void resultShowsHoursMinutesSeconds() {
        Result r = new Result();
        // 12*3600 + 34*60 + 56 = 45296 seconds, which is drawn as two digits each for hours (x
        // 236, 252), minutes (350, 366) and seconds (440, 456).
        r.setTime(12 * 3600 + 34 * 60 + 56);
        assertEquals(List.of("img/result.png 0 0", "img/resulttext.png 160 340",
                "img/1.png 236 177", "img/2.png 252 177", "img/3.png 350 177",
                "img/4.png 366 177", "img/5.png 440 177", "img/6.png 456 177"), draw(r));
        canvas.keys.add(KeyEvent.VK_SPACE);
        r.processOneStep(canvas);
        assertTrue(r.isDEAD());
    }

    @Test
    void wholeGameThenSpaceAndEnterStartAgain() throws Exception {
        Main main = start();
        // ENTER on the title screen, together with one loop, moves to the problem screen, which
        // first draws only the prepare image.
        canvas.keys.add(KeyEvent.VK_ENTER);
        loop(main);
        canvas.keys.clear();
        assertEquals(List.of("img/prepare.png 0 0"), canvas.drawn);
        for (int stage = 1; stage <= 8; stage++) {
            for (int n = 0; n < 1000 && !main.problem.isReady(); n++) loop(main);
            // At stage 3, one ESCAPE step asks for a hint.
            if (stage == 3) {
                canvas.keys.add(KeyEvent.VK_ESCAPE);
                loop(main);
                canvas.keys.clear();
            }
            for (Point q : cells(main.problem.answerField[0])) {
                click(main.problem, q.getX(), q.getY());
                // click bypasses loop, so checkState is called here to let Main react to each
                // click.
                main.checkState();
            }
            // The 31 loops match the 30 SOLVED steps plus the one that moves on to the next stage
            // or screen.
            for (int n = 0; n <= 30; n++) loop(main);
        }
        assertSame(main.result, main.screen);
        // The minute digits 0 and 1 require a total time of 60 to 119 seconds.
        assertTrue(canvas.drawn.containsAll(List.of("img/result.png 0 0", "img/0.png 350 177", "img/1.png 366 177")));
        canvas.keys.add(KeyEvent.VK_SPACE);
        loop(main);
        canvas.keys.clear();
        assertSame(main.title, main.screen);
        canvas.keys.add(KeyEvent.VK_ENTER);
        loop(main);
        assertSame(main.problem, main.screen);
        // Starting again with ENTER resets the time to 0.
        assertEquals(0, main.problem.getTime());
    }
}
