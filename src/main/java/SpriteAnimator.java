/*
 * Plays one sequence at a time from CartoonData: each draw call draws the current frame and then
 * advances one tick. setSequence must run before the first draw, since sequence starts at -1;
 * setData does this, the constructors do not.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {
    public boolean finished;
    public boolean mirrored;
    private int elapsed;
    public int sequence = -1;
    private CartoonData data;
    private int frameTick;
    private int currentFrame;
    private int frameIndex;
    private int frameCount;
    
    public SpriteAnimator() {
    }

    public SpriteAnimator(CartoonData data) {
        this.data = data;
    }

    public final void setData(CartoonData cartoonData, int flag) {
        this.data = cartoonData;
        setSequence(0, true);
    }

    public SpriteAnimator(String resourcePath) {
        data = CartoonData.loadCartoon(resourcePath);
    }

    public final void draw(Graphics graphics, int x, int y, boolean flag) {
        CartoonData.drawGroup(graphics, data.frameImages, data, currentFrame, x, y, mirrored, false);
        advance();
    }

    public final void drawAt(Graphics graphics, int sequenceIndex, int x, int y, boolean flag) {
        setSequence(sequenceIndex, false);
        CartoonData.drawGroup(graphics, data.frameImages, data, currentFrame, x, y, mirrored, false);
        advance();
    }

    private void advance() {
        frameTick++;
        elapsed++;
        finished = false;
        // A cell stays for its cellFlags value plus one ticks: with value 2 it holds through ticks
        // 1 and 2 and moves on tick 3; finished is true only on the tick that wraps to cell 0.
        if(frameTick <= data.cellFlags[sequence][frameIndex]) {
            return;
        }
        frameIndex++;
        if(frameIndex >= frameCount) {
            frameIndex = 0;
            elapsed = 0;
            finished = true;
        }
        currentFrame = frameAt(sequence, frameIndex);
        frameTick = 0;
    }

    private int frameAt(int sequence, int index) {
        return data.cellFrames[sequence][index];
    }

    public final void setSequence(int sequence, boolean force) {
        // Asking for the running sequence without force keeps its progress, so drawAt can be
        // called every frame; an empty sequence leaves currentFrame at -1.
        if(force || sequence != this.sequence) {
            this.sequence = sequence;
            elapsed = 0;
            frameTick = 0;
            frameIndex = 0;
            frameCount = data.cellFrames[this.sequence].length;
            currentFrame = frameCount == 0 ? -1 : frameAt(this.sequence, frameIndex);
            finished = false;
        }
    }
}
