/*
 * Drives the game by hand in place of its thread. game() stops the thread once and makes an
 * off-screen image of screen size. frame() calls the game's paint on that image, which runs one
 * game frame. The key helpers press and release keys around frames. play() sets state 50 and fires
 * through the story state 51 until play starts. Every other helper needs game() to have run first,
 * since that is what sets g.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the game that the emulator started a frame at a time, as its thread does, with the
 * thread stopped.
 */
final class Play {
    /**
     * Key codes as the game receives them; digit keys are passed by the tests as chars.
     */
    static final int FIRE = -5;
    static final int UP = -1;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * Kept open so tests can read the pixels of the last frame.
     */
    static Image screen;
    private static Graphics g;

    /**
     * The first call stops the game's thread, which the emulator started.
     */
    static Game game() throws InterruptedException {
        if(g == null) {
            Game.instance.pause();
            // The wait gives the paused thread time to stop before frames are driven from here.
            Thread.sleep(200);
            screen = Image.createImage(Game.screenWidth, Game.screenHeight);
            g = screen.getGraphics();
        }
        return Game.instance;
    }

    static void frame() {
        Game.instance.paint(g);
    }

    static void frames(int count) {
        for(int i = 0; i < count; i++) {
            frame();
        }
    }

    /**
     * Holds the key down for the frames.
     */
    static void hold(int keyCode, int count) {
        Game.instance.keyPressed(keyCode);
        frames(count);
        // The release comes after the frames, so the key is down for every one of them.
        Game.instance.keyReleased(keyCode);
    }

    /**
     * Presses and releases the key, then runs a frame.
     */
    static void key(int keyCode) {
        Game.instance.keyPressed(keyCode);
        // Both events arrive before the frame, so the frame sees a press that has already ended.
        Game.instance.keyReleased(keyCode);
        frame();
    }

    /**
     * Starts a new game and reads its story through to play.
     */
    static Game play() throws InterruptedException {
        Game game = game();
        game.setState((byte)50);
        frame();
        while(game.state == 51) {
            key(FIRE);
        }
        return game;
    }
}
