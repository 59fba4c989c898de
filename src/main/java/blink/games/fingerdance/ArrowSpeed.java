package blink.games.fingerdance;

/**
 * Velocity of an arrow in px per update; yDirection -1 moves it up the screen.
 */
public class ArrowSpeed {
    private float xv = 0;
    private float yv = 0;
    private int yDirection = 0;

    public void setXv(float xv) {
        this.xv = xv;
    }

    public float getYv() {
        return yv;
    }

    public void setYv(float yv) {
        this.yv = yv;
    }

    public int getyDirection() {
        return yDirection;
    }

    public void setyDirection(int yDirection) {
        this.yDirection = yDirection;
    }
}
