/**
 * Holds a mutable board cell position that callers shift in place with add, check against the
 * FIELD_SIZE square with inFieldRange, and compare or measure against other points.
 */
public class Point {

    private int x;    //盤面のx座標
    private int y;    //盤面のy座標

    //Point 生成
    public Point(int x,int y) {
        setPoint(x,y);
    }

    //座標を返す
    public int getX() { return x; }

    public int getY() { return y; }

    //座標をセット
    public void setPoint(int x,int y) {
        this.x = x;
        this.y = y;
    }

    //同じ座標か
    public boolean equals(Point p) {
        return x == p.getX() && y == p.getY();
    }

    //盤面の中にあるか
    public boolean inFieldRange() {
        return x >= 0 && x < Const.FIELD_SIZE && y >= 0 && y < Const.FIELD_SIZE;
    }

    //座標を足す
    public void add(Point p) {
        x += p.getX();
        y += p.getY();
    }

    //2点間の距離
    public double dist(Point p) {
        // Euclidean distance: from (0,0) to (3,4) it gives 5.0.
        return Math.hypot(x - p.getX(), y - p.getY());
    }
}
