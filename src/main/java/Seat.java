/**
 * Animates an element of a page: a run of its sprite sheet's frames, stepped as time passes.
 */
public final class Seat {
    /**
     * Milliseconds that each frame of a run stays on screen.
     */
    private static final int FRAME_TIME = 100;

    private SpriteSheet sprite;
    /**
     * The run's first frame, or -1 when there is no animation.
     */
    private int animation = -1;
    /**
     * Starts at 1 so the modulo in draw never divides by zero before a run is set.
     */
    private int length = 1;
    private int time;
    private int x;
    private int y;

    public Seat() {
    }

    public void setSprite(final SpriteSheet sprite) {
        this.sprite = sprite;
    }

    /**
     * Starts a run of frames.
     * @param animation The run's first frame, -1 for none.
     * @param length The number of frames in the run; below 1 keeps the current length.
     */
    public void setAnimation(final int animation, final int length) {
        this.animation = animation;
        if (length > 0) {
            this.length = length;
        }
        // Restarts the run at its first frame.
        this.time = 0;
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void update(final int ms) {
        this.time += ms;
    }

    public void draw() {
        if (this.sprite != null && this.animation >= 0) {
            // The frame moves on every FRAME_TIME ms and wraps within the run: at time 250 with
            // length 2, 250 / 100 % 2 = 0 gives the first frame.
            this.sprite.drawFrame(Utils.currentGraphics, this.animation + this.time / Seat.FRAME_TIME % this.length, this.x, this.y);
        }
    }
}
