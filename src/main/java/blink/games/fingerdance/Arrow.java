package blink.games.fingerdance;

/**
 * The four lanes, side by side across a 320 px wide screen. x is the lane's centre, shared by its
 * reference arrow and the arrows rising in it; blank is no lane.
 */
public enum Arrow {
    left(40), down(120), up(200), right(280), blank(0);

    public final int x;

    private Arrow(int x) {
        this.x = x;
    }
}
