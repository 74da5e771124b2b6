/*
 * Runs the puzzle one stage at a time. While ALIVE, it retries each frame to build a random board
 * of 2*amount blocks joined in pairs by one hidden mapping. Once READY, the player clicks blocks
 * to select one half of that pairing. Board building writes the answer into answerField as two
 * disjoint halves, which clicks then flip. field, used, nowField and pointList are scratch shared
 * across methods, and the order of pointList drives both the board search and the hints.
 */
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;

import obpro.gui.BCanvas;
import obpro.sound.BSound;

public class Problem extends Drawable {
    boolean[][] field = new boolean[Const.FIELD_SIZE][Const.FIELD_SIZE];   //盤面の問題

    /**
     * Halves 0 and 1 of the answer; each click flips the cell in both, so a half that is all false
     * means the selection equals it.
     */
    boolean[][][] answerField = new boolean[2][Const.FIELD_SIZE][Const.FIELD_SIZE];  //回答の盤面

    Block[][] blocks;   //ブロックの盤面

    /**
     * difference[i] always equals the number of true cells in answerField[i]: it starts at amount,
     * toggle moves it with each flip, and either one reaching 0 solves the stage.
     */
    private int[] difference = new int[2];   // 正解とこちらの差分

    private int time = 0;           //クリアタイム

    private int startTime = 0;      //始めた時刻

    private final int penalty = 90;          //ペナルティ [* 1s]

    private int stage = 1;          //ステージ

    private int amount = 0;          //盤面と直線の個数

    private final int solveWait = 30;   //クリア後の処理時間

    private int waitCount = 0;      //クリア後の処理のカウント

    private boolean pushingEscape = false;  //Escが押され続けているか

    private int hintCount = 0;          //次にヒントで点灯させるランプ

    /**
     * Four unit directions; for each of the eight vec values, vx and vy choose where calcPoint
     * sends the x offset and the y offset.
     */
    private final int dx[] = {-1, 0, 1, 0};
    private final int dy[] = {0, -1, 0, 1};
    private final int vx[] = {0, 1, 1, 2, 2, 3, 3, 0};
    private final int vy[] = {1, 2, 0, 3, 1, 2, 0, 3};

    /**
     * All 64 cells, in row-major order at first and reshuffled at the end of each preparation.
     */
    private Point pointList[] = new Point[Const.FIELD_SIZE * Const.FIELD_SIZE];

    /**
     * Scratch for check and dfs: used marks paired blocks, and nowField marks one block of each
     * pair.
     */
    boolean nowField[][] = new boolean[Const.FIELD_SIZE][Const.FIELD_SIZE];
    boolean used[][] = new boolean[Const.FIELD_SIZE][Const.FIELD_SIZE];

    //Problemクラスを生成
    public Problem() {
        setState(Const.DEAD);
        for (int i = 0; i < Const.FIELD_SIZE; i++) {
            for (int j = 0; j < Const.FIELD_SIZE; j++) {
                pointList[i * Const.FIELD_SIZE + j] = new Point(i, j);
            }
        }
    }

    //ステージ数を設定
    public void setStage(int stage){
        this.stage = stage;
        // amount changes only for stages 1 to 8; time restarts only at stage 1, so later stages
        // add to it.
        if(stage>=1&&stage<=Const.FIELD_SIZE){
            amount = Const.AMOUNTS[stage-1];
        }
        if(stage == 1){
            time = 0;
        }
    }

    //時間を返す
    public int getTime(){
        return time;
    }

    //準備完了か
    public boolean isReady(){
        if(getState()==Const.READY){
            return true;
        }
        return false;
    }

    //各ステップの処理
    public void processOneStep(BCanvas canvas){
        if(isReady()){
            modeProblem(canvas);       //問題を解いている状態
        }else if(isAlive()){
            modePrepare();
        }else{
            modeSolved();   //クリアして処理をしている状態
        }
    }

    private void modeProblem(BCanvas canvas){
        if(canvas.isKeyPressing(KeyEvent.VK_ESCAPE)){   //ESCが押されているか
            // A hint fires only on the frame ESC goes down, so holding the key costs one penalty,
            // not one per frame.
            if(!pushingEscape){
                hint();     //ヒントを出す
            }
            pushingEscape = true;
        }else{
            pushingEscape = false;
        }
        if(canvas.isClick()){   //マウスクリック
            // floorDiv rounds down, so a click at x=100 gives floorDiv(-20,50)=-1, not 0, and is
            // not taken as column 0.
            clicked(new Point(Math.floorDiv(canvas.getMouseX()-Const.FIELD_X,Const.BLOCK_SIZE),Math.floorDiv(canvas.getMouseY()-Const.FIELD_Y,Const.BLOCK_SIZE)));
        }
    }

    //ブロックが選択された
    private void clicked(Point p){
        //ブロックが選択されているか
        if(!p.inFieldRange()||!field[p.getX()][p.getY()]){
            return;
        }
        // Once solved sets SOLVED, processOneStep stops calling modeProblem, so further clicks no
        // longer count.
        for(int i=0;i<2;i++) {
            toggle(i,p.getX(), p.getY());
            if(difference[i]==0){
                solved();
            }
        }
        blocks[p.getX()][p.getY()].toggle(true);
    }

    //ヒントを出す
    private void hint(){
        // hintCount starts at 1, so the first hint lights 2 lamps. With amount 2 no hint is
        // allowed, and with amount 3 only one, showing 2 of 3 cells, so hints never complete the
        // answer.
        if(hintCount < amount-1) {
            hintCount++;
            time += penalty;
            // Clearing first makes the shown selection exactly the hinted cells and restores
            // answerField, so flip reads the original half 0.
            reset();
            flip(hintCount);
            BSound.play("sound/hint.mp3");
        }
    }

    //選択をすべてなくす
    private void reset(){
        for(int i=0;i<Const.FIELD_SIZE;i++){
            for(int j=0;j<Const.FIELD_SIZE;j++){
                if(field[i][j]&&blocks[i][j].getState()==Const.SELECTED){
                    toggle(0,i,j);
                    toggle(1,i,j);
                    blocks[i][j].toggle(false);
                }
            }
        }
    }

    //n個のランプを点灯させる
    private void flip(int n){
        // Takes the first n half-0 cells in pointList order, which stays fixed within a stage, so
        // each hint repeats the earlier lamps plus one more.
        for(Point p : pointList){
            if(n>0&&answerField[0][p.getX()][p.getY()]){
                toggle(0,p.getX(),p.getY());
                toggle(1,p.getX(),p.getY());
                blocks[p.getX()][p.getY()].toggle(false);
                n--;
            }
        }
    }

    //正解の盤面をトグルし、difference[]の値を変える
    private void toggle(int i,int x,int y){
        if(answerField[i][x][y]){   //ランプが点いているかどうか
            answerField[i][x][y] = false;
            difference[i]--;
        }else{
            answerField[i][x][y] = true;
            difference[i]++;
        }
    }

    //問題の準備
    private void modePrepare(){
        // Called every frame while ALIVE; a failed attempt keeps the state ALIVE, so the next
        // frame tries a fresh random board.
        for(Point p : pointList){
            field[p.getX()][p.getY()] = false;  //盤面をリセット
        }
        if(putBlocks()&&validate(searchPoint())&&goodAnswer()){   //問題を条件通りにランダムで配置
            setBlocks();        //blocksを作成
            difference[0] = difference[1] = amount;   //差分を初期化
            setState(Const.READY);    //準備完了
            hintCount = 1;
            startTime = getNowTime();
            BSound.play("sound/sya.mp3");
            shufflePoints();
        }
    }

    //pointListをランダムで並び替える
    private void shufflePoints(){
        for(int i=Const.FIELD_SIZE*Const.FIELD_SIZE;i>=2;i--){
            int r = getRand(i);
            Point p = pointList[i-1];
            pointList[i-1] = pointList[r];
            pointList[r] = p;
        }
    }

    //ランダムで[0,n-1]の数を返す
    private int getRand(int n){
        return (int)(Math.random()*n);
    }

    //盤面上に通る直線を配置
    private boolean putBlocks(){
        // Needs amount pairs in all: p1 with p2 plus amount-1 more, so amount 2 gives 4 blocks.
        // Returns false if the shuffled cells run out first.
        Point p1 = new Point(0, 0);
        Point p2 = new Point(0, 0);
        randomPoints(p1, p2);
        ArrayList<Point> ps = new ArrayList<Point>();
        shuffle(ps, p1, p2);
        int count = 1;  //直線の個数
        int vec = getRand(Const.FIELD_SIZE);    //直線の傾き
        for (Point p : ps) {
            if (putBlock(p, p1, p2, vec)) {
                count++;
                if (count == amount) {  //すべて配置し終わった
                    return true;
                }
            }
        }
        return false;
    }


    //直線の基準となる2点をランダムで選ぶ(P1,P2)
    private void randomPoints(Point p1 ,Point p2){
        p1.setPoint(getRand(Const.FIELD_SIZE),getRand(Const.FIELD_SIZE));
        do{
            p2.setPoint(getRand(Const.FIELD_SIZE),getRand(Const.FIELD_SIZE));
        }while(p1.equals(p2));
        field[p1.getX()][p1.getY()]=true;   //直線を描く
        field[p2.getX()][p2.getY()]=true;
    }


    //配置するマスをランダムに並び替える(pk)
    private void shuffle(ArrayList<Point> ps, Point p1, Point p2){
        for(Point p: pointList){    // Point型の1次元配列にするとShuffle()が楽
            if(!p1.equals(p)&&!p2.equals(p)){
                ps.add(new Point(p.getX(),p.getY()));
            }
        }
        for(int i=ps.size();i>=2;i--){
            int r = getRand(i);
            Point p = ps.get(i-1);
            ps.set(i-1,ps.get(r));
            ps.set(r,p);
        }
    }

    //線対称の位置を計算する
    private Point calcPoint(Point p, Point p1,Point p2, int vec) {
        // Lays p's offset from p1 off from p2, turned by vec, so p1 maps to p2. Example with vec
        // 0, a half turn: p1=(1,1), p2=(5,4) and p=(2,3) give offset (1,2), then x=5-1=4 and
        // y=4-2=2, so the result is (4,2).
        int distx = p.getX() - p1.getX();   //基準点から配置する点までの距離
        int disty = p.getY() - p1.getY();
        int x = p2.getX();
        int y = p2.getY();
        x += dx[vx[vec]] * distx;
        y += dy[vx[vec]] * distx;
        x += dx[vy[vec]] * disty;
        y += dy[vy[vec]] * disty;
        return new Point(x, y);
    }

    //線対称の位置にブロックをおく
    private boolean putBlock(Point p, Point p1,Point p2, int vec) {
        // Rejects cells already taken, images off the board or taken, and cells that map onto
        // themselves, so success always adds two new blocks.
        if(field[p.getX()][p.getY()]){
            return false;
        }
        Point np = calcPoint(p, p1, p2,vec);
        if (!np.inFieldRange()||field[np.getX()][np.getY()]||np.equals(p)){
            return false;
        }
        field[p.getX()][p.getY()] = true;   //線対称の位置にブロックをおく
        field[np.getX()][np.getY()] = true;
        return true;
    }

    //盤面の点(h)を1箇所選ぶ
    private Point searchPoint() {
        for(Point p : pointList){
            if(field[p.getX()][p.getY()]){
                return p;
            }
        }
        return new Point(0,0);
    }


    //方針が決まったので新しく直線を作成し、解が1つか判定(p)
    private boolean validate(Point point) {
        // Tries every other block as the partner of point under each vec. The first full pairing
        // becomes the answer. Any later full pairing must give the same split, or else a second
        // solution exists and the board is rejected; any -1 from check also rejects it.
        boolean exist = false;
        for (Point p : pointList) {
            if (!field[p.getX()][p.getY()]) {
                continue;
            }
            if (point.equals(p)) {  //基準点自身はスルー
                continue;
            }
            for (int vec = 0; vec < Const.FIELD_SIZE; vec++) {
                int res = check(point, p, vec);     //基準点と調べる点を線対称の位置にブロックに設定し、問題が解けるか判定
                if (res == -1) {    //解けなさそう
                    return false;
                }else if(res==0){   //解けそう
                    if(!exist){     //初めて解けそうな2点が見つかった
                        exist = true;
                        copyAnswer();
                    }else{
                        // Matching either half accepts the same split with the halves swapped.
                        if(sameAnswers(0)||sameAnswers(1)){     //同じ解である
                        }else{      //違う解
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    //AIを適用 (0...check解けるか)
    private int check(Point p1, Point p2, int vec) {
        // Returns 0 when every block is paired (amount pairs use all 2*amount blocks) and no dfs
        // failed, -1 when all are paired but a dfs failed, and 1 otherwise.
        for(Point p:pointList){
            used[p.getX()][p.getY()] = nowField[p.getX()][p.getY()] = false;
        }
        int res = 0;
        for(Point p : pointList){
            if(field[p.getX()][p.getY()]&&!used[p.getX()][p.getY()] && !dfs(p,p1,p2,vec,p)) {
                res = -1;
            }
        }
        if (countTrues() == amount) {
            return res;
        } else {
            return 1;
        }
    }

    //線対称の位置をたどってブロックの組を作る
    private boolean dfs(Point p, Point p1, Point p2, int vec, Point sp) {
        // Walks from p to its image, then to that image's image, until the chain ends, then pairs
        // from the tail back. For a chain a→b→c ending at c, b pairs with c and a stays single, so
        // only even-length chains pair fully. Meeting the start sp again returns false.
        Point np = calcPoint(p, p1, p2,vec);
        boolean res = true;
        if (np.inFieldRange() && field[np.getX()][np.getY()] && !used[np.getX()][np.getY()]) {
            if(np.equals(sp)){
                return false;
            }
            res = dfs(np, p1, p2, vec, sp);
            // np may already be paired deeper in the chain; nowField marks the earlier block of
            // each pair.
            if(!used[np.getX()][np.getY()]) {
                used[np.getX()][np.getY()] = used[p.getX()][p.getY()] = true;
                nowField[p.getX()][p.getY()] = true;
            }
        }
        return res;
    }

    //trueの個数を数える
    private int countTrues(){
        int count = 0;
        for(int i=0;i<Const.FIELD_SIZE;i++){
            for(int j=0;j<Const.FIELD_SIZE;j++){
                if(nowField[i][j]){
                    count++;
                }
            }
        }
        return count;
    }

    //nowFieldとanswerFieldを比べる
    private boolean sameAnswers(int k){
        for(int i=0;i<Const.FIELD_SIZE;i++){
            for(int j=0;j<Const.FIELD_SIZE;j++){
                if(nowField[i][j]!=answerField[k][i][j]){
                    return false;
                }
            }
        }
        return true;
    }

    //answerFieldに回答の盤面をコピー
    private void copyAnswer(){
        // Blocks in nowField form half 0 and every other block forms half 1, so the halves are
        // disjoint and each holds amount cells.
        for(int i=0;i<Const.FIELD_SIZE;i++){
            for(int j=0;j<Const.FIELD_SIZE;j++){
                answerField[0][i][j] = answerField[1][i][j] = false;
            }
        }
        for(int i=0;i<Const.FIELD_SIZE;i++){
            for(int j=0;j<Const.FIELD_SIZE;j++){
                if(field[i][j]){
                    if(nowField[i][j]){
                        answerField[0][i][j] = true;
                    }else{
                        answerField[1][i][j] = true;
                    }
                }
            }
        }
    }


    //いい回答か判定
    private boolean goodAnswer() {
        if (goodAnswer1()&&goodAnswer2()) {
            return true;
        }
        return false;
    }

    //すべての点を覆う長方形の外部に青が点くパターンを除外
    private boolean goodAnswer1(){
        // Passes if any half-1 cell lies inside the bounding box of half 0; the box starts
        // inverted at (7,7)-(0,0), so the first half-0 cell sets it.
        Point leftup = new Point(7,7);
        Point rightdown = new Point(0,0);
        for(Point p : pointList){
            if(answerField[0][p.getX()][p.getY()]){
                leftup.setPoint(Math.min(leftup.getX(),p.getX()),Math.min(leftup.getY(),p.getY()));
                rightdown.setPoint(Math.max(rightdown.getX(),p.getX()),Math.max(rightdown.getY(),p.getY()));
            }
        }
        for(Point p : pointList){
            if(answerField[1][p.getX()][p.getY()]&&p.getX()>=leftup.getX()&&p.getX()<=rightdown.getX()&&p.getY()>=leftup.getY()&&p.getY()<=rightdown.getY()){
                return true;
            }
        }
        return false;
    }

    //各ランプの重心同士が離れすぎているパターンを除外
    private boolean goodAnswer2(){
        // Passes as soon as one half-0 cell, scaled by amount, is farther from p1 than p2 is; p1
        // and p2 gather the two halves through Point.add.
        Point p1 = new Point(0,0);
        Point p2 = new Point(0,0);
        for(Point p : pointList){
            if(answerField[0][p.getX()][p.getY()])  p1.add(p);
            if(answerField[1][p.getX()][p.getY()])  p2.add(p);
        }
        for(Point p:pointList){
            if(answerField[0][p.getX()][p.getY()]&&p1.dist(p2)<p1.dist(new Point(p.getX()*amount,p.getY()*amount))){
                return true;
            }
        }
        return false;
    }

    //Blockを生成
    private void setBlocks() {
        blocks = new Block[Const.FIELD_SIZE][Const.FIELD_SIZE];
        for (int i = 0; i < Const.FIELD_SIZE; i++) {
            for (int j = 0; j < Const.FIELD_SIZE; j++) {
                if (field[i][j]) {
                    blocks[i][j] = new Block(i,j);
                }
            }
        }
    }

    //正解数が盤面の直線の個数と一致
    private void solved(){
        setState(Const.SOLVED);
        waitCount = solveWait;  //カウントを設定
        int nowTime = getNowTime();
        // Handles a stage that spans midnight: a start of 86390 and a now of 5 give
        // (5-86390+86400)%86400 = 15 seconds.
        time += (nowTime - startTime + 86400) % 86400;
        BSound.play("sound/correct.mp3");
    }

    //クリアした後の処理
    private void modeSolved(){
        // After 30 frames the stage advances; stage 9 keeps the old amount, and DEAD sends Main to
        // the result screen.
        if(waitCount>0){
            waitCount--;
        }else{
            setStage(stage+1);
            if(stage==9){
                setState(Const.DEAD);//ResultModeに移動
            }else{
                setState(Const.ALIVE);//次階層の処理
            }
        }
    }

    //現在時刻を秒で返す
    private int getNowTime(){
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return hour*3600+minute*60+second;
    }

    //Itemを描く
    public void draw(BCanvas canvas) {
        // ALIVE means the board is still being built, so only the prepare image shows.
        if(!isAlive()){
            canvas.drawImage("img/problem.png", 0, 0);
            canvas.drawImage("img/grid.png",Const.FIELD_X-1,Const.FIELD_Y-1);
            for(int i=0;i<Const.FIELD_SIZE;i++){
                for(int j=0;j<Const.FIELD_SIZE;j++){
                    if(field[i][j]){
                        blocks[i][j].draw(canvas);
                    }
                }
            }
            canvas.drawImage("img/"+stage+".png",385,14);
            if(getState()==Const.SOLVED){
                canvas.drawImage("img/circle.png",Const.FIELD_X,Const.FIELD_Y);
            }
        }else{
            canvas.drawImage("img/prepare.png", 0, 0);
        }
    }
}
