package blink.games.fingerdance;

/**
 * An arrow or pad on the panel: the bitmap it shows, its centre, its lane and its size.
 */
public class ArrowImg {
    private ArrowBit bitmapId;
    private float x;
    private float y;
    private Arrow arrow;
    private ArrowSpeed speed;
    private int height;
    private int width;
    private boolean touched;

    public ArrowImg(ArrowBit bitmapId, float x, float y, Arrow arrow, ArrowSpeed speed, int height, int width) {
        this.bitmapId = bitmapId;
        this.x = x;
        this.y = y;
        this.arrow = arrow;
        this.speed = speed;
        this.height = height;
        this.width = width;
    }

    public ArrowBit getBitmapId() {
        return bitmapId;
    }

    public void setBitmapId(ArrowBit bitmapId) {
        this.bitmapId = bitmapId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Arrow getArrow() {
        return arrow;
    }

    public ArrowSpeed getSpeed() {
        return speed;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * Touched when the point lies in the box the panel draws the bitmap in, centred on x and y.
     */
    public void handleActionDown(int eventX, int eventY) {
        float left = x - (width/2);
        float top = y - (height/2);
        touched = eventX >= left && eventX < left + width && eventY >= top && eventY < top + height;
    }

    public void update() {
        y += speed.getYv() * speed.getyDirection();
    }
}
