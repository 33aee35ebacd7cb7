/*
 * Drives the startup and exit screens through one lazily created shared instance whose draw
 * methods each do one frame's work per call. drawSplash walks a step counter through a timed
 * sequence, playing MIDI music once and flashing images over a background, then hands over to game
 * state 10 and frees its images and player. drawLogo waits 20 calls, then reads soft keys to
 * choose sound on or off and move to state 50. drawExit and drawConfirm form a two-screen exit
 * prompt ending in state 3, 53 or 4. Timing uses one millisecond slot, armed by startTimer and
 * tested by timerElapsed.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SplashScreen {
    private Image[] frames;
    private byte stage;
    private long[] timers;
    private Image exitImage1;
    private Image exitImage2;

    private static Player music;
    private static boolean soundOn = true;
    private static SplashScreen instance = null;
    private int step;
    private static byte logoTick = 0;
    private Image logo;

    public final void drawSplash(Graphics graphics) {
        // Any frame still null, including one that failed to load, is tried again on every call.
        for(int i = 0; i < 5; i++) {
            if(frames[i] == null) {
                frames[i] = loadImage("/G/splashImage" + i + ".png");
            }
        }

        // The white fill clears the screen before each step draws, so step 0 shows only white.
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        switch(step) {
            case 0: 
                // With sound on, the shared player is made on first use and started unless already
                // playing; setLoopCount(1) plays it a single time.
                if(soundOn) {
                    if(music == null) {
                        music = createPlayer("/G/sound1.mid");
                    }
                    try {
                        if(music.getState() != Player.STARTED) {
                            music.setLoopCount(1);
                            music.start();
                        }
                    } catch(MediaException mex) {
                        mex.printStackTrace();
                    }
                }   
                // timers[0] starts at 0, so this check passes on the first call: step 0 lasts one
                // frame and arms the clock for step 1.
                if(timerElapsed(3000, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 1: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                if(timerElapsed(1000, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 2: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                // Steps 2 to 7 flash frames 1, 2, 3, 1, 2, 3 at the screen centre moved 1 left and
                // 6 up, 80 ms each, about 480 ms in all.
                graphics.drawImage(frames[1], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                if(timerElapsed(80, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 3: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[2], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                if(timerElapsed(80, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 4: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[3], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                if(timerElapsed(80, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 5: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[1], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                if(timerElapsed(80, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 6: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[2], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                if(timerElapsed(80, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 7: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[3], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                if(timerElapsed(80, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 8: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[4], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                // The final frame holds for 2000 ms before step 9.
                if(timerElapsed(2000, (byte)0)) {
                    startTimer((byte)0);
                    step++;
                }
                break;
            case 9: 
                graphics.drawImage(frames[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(frames[4], (Game.screenWidth >> 1) - 1, 
                (Game.screenHeight >> 1) - 6, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                // The state is locked before the switch to state 10, then the images are dropped
                // and the player is closed so they can be freed.
                Game.instance.stateLocked = true;                
                Game.instance.setState((byte)10);
                frames = null;
                logo = null;
                if(music != null) {
                    music.close();
                }
                music = null; 
                Game.refresh();

                break;
        }
    }

    /**
     * Returns null when the image cannot be read, after printing the trace.
     */
    private static Image loadImage(String resourcePath) {
        Image image = null;
        try {
            image = Image.createImage(resourcePath);
        } catch(IOException ioex) {
            ioex.printStackTrace();
        }
        return image;
    }


    /**
     * Returns false until interval ms have passed since the slot was armed, then clears the slot;
     * armed at 10000 with interval 80, it is false at 10050 and true from 10080 on.
     */
    private boolean timerElapsed(int interval, byte index) {
        if(timers[index] + interval > System.currentTimeMillis()) {
            return false;
        }
        timers[index] = 0L;
        return true;
    }

    public SplashScreen() {
        frames = new Image[5];
        stage = 0;
        timers = new long[1];
        step = 0;
    }

    private void startTimer(byte index) {
        timers[index] = System.currentTimeMillis();
    }

    public final void drawLogo(Graphics graphics) {
        if(logo == null) {
            logo = loadImage("/G/mainlogo.png");
        }
        logoTick++;
        graphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        // For the first 19 calls a black block covers the area from y 240 down; after that
        // logoTick is pinned at 30, so keys are read on every later call.
        if(logoTick < 20) {
            graphics.fillRect(0, 240, 240, 320);
        } else {
            logoTick = 30;
            // Both key checks run in the same call; if the left and right soft keys are both
            // pressed, the right soft check runs last and leaves sound off.
            if(Game.isKeyPressed(Game.KEY_LEFT_SOFT) || Game.isFirePressed()) {
                soundOn = true;
                // enable music player
                SoundPlayer.paused = false;
                Game.instance.setState((byte)50);
                Game.refresh();
            }
            if(Game.isKeyPressed(Game.KEY_RIGHT_SOFT)) {
                soundOn = false;
                SoundPlayer.paused = true;
                Game.instance.setState((byte)50);
                Game.refresh();
            }
        }
        if(logoTick > 100)
            logoTick = 0;
    }

    /**
     * Creates the shared instance on first call and returns that same one afterwards.
     */
    public static SplashScreen getInstance() {
        if(instance == null) {
            instance = new SplashScreen();
        }
        return instance;
    }

    public final void drawExit(Graphics graphics) {
        // Both exit images load here, so drawConfirm, which draws exitImage2 without loading it,
        // must follow a call to drawExit.
        if(exitImage1 == null) {
            exitImage1 = loadImage("/G/exit1.png");
            exitImage2 = loadImage("/G/exit2.png");
        }
        graphics.drawImage(exitImage1, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Right soft goes to state 3 and returns, skipping the left soft check in that frame; left
        // soft goes to state 53.
        if(Game.isKeyPressed(Game.KEY_RIGHT_SOFT)) {
            Game.instance.setState((byte)3);
            Game.refresh();
            return;
        }
        if(Game.isKeyPressed(Game.KEY_LEFT_SOFT))
        {
            Game.instance.setState((byte)53);
            Game.refresh();
        }
    }

    public final void drawConfirm(Graphics graphics) {
        graphics.drawImage(exitImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Both keys end in state 4; the right soft key first asks the platform to open a web page.
        if(Game.isKeyPressed(Game.KEY_RIGHT_SOFT)) {
            openBrowser();
            Game.instance.setState((byte)4);
            Game.refresh();
            return;
        }
        if(Game.isKeyPressed(Game.KEY_LEFT_SOFT))
        {
            Game.instance.setState((byte)4);
            Game.refresh();
        }
    }

    /**
     * A ConnectionNotFoundException from the platform request is swallowed, so the caller goes on
     * unaffected.
     */
    static void openBrowser() {
        try {
            GameMidlet.midlet
            .platformRequest("http://go.channel.example/gcomm1/portal/spchannel.do?url=" + 
                                                             "http://wap.channel.example/wap/s.do?j=3channel");
        } catch(ConnectionNotFoundException e) {
        }
    }

    /**
     * Realizes and prefetches the MIDI player up front so a later start has less to do; on any
     * failure it prints the trace and returns null.
     */
    private static Player createPlayer(String name) {
        Player player = null;
        try {
            player = Manager.createPlayer("".getClass().getResourceAsStream(name), 
                                          "audio/midi");
            player.realize();
            player.prefetch();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }
}
