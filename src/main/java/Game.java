/*
 * Owns the frame loop, the key state and the flow between screens. run asks for a repaint each
 * frame and waits, so all game logic runs inside paint, which dispatches on state and clears the
 * pressed keys at its end; key events only set bits. newGame builds a player and loads level 0,
 * startLevel shows the story in state 51, state 3 updates the stage and the pickup pool and draws
 * them, and nextLevel moves on once the stage's steps are used up. Static fields let the stage and
 * actors reach the player, keys and effects.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. Its thread asks for a frame every FRAME_TIME ms, and paint reads the
 * keys, updates and draws the current state: 0 splash, 10 sound prompt, 50 new game, 51 story
 * text, 3 play, 52 exit screen, 53 confirm, 4 quit.
 */
public final class Game extends Canvas implements Runnable {
    private static final int FRAME_TIME = 60;
    // The last level with enemies: the last group of Enemy.resourceGroups is empty
    private static final int LAST_LEVEL = 8;
    // Key bits: the digit keys 0 to 9 are bits 0 to 9
    static final int KEY_UP = 1 << 12;
    static final int KEY_LEFT = 1 << 14;
    static final int KEY_RIGHT = 1 << 15;
    static final int KEY_FIRE = 1 << 16;
    /**
     * The soft keys take the two bits after KEY_FIRE, 1 << 17 and 1 << 18.
     */
    static final int KEY_RIGHT_SOFT = 131072;
    static final int KEY_LEFT_SOFT = 262144;
    /**
     * Movement takes the direction key or digit 4 for left and 6 for right; fire also takes 5 and
     * up takes 2.
     */
    static final int MOVE_LEFT = KEY_LEFT | 1 << 4;
    static final int MOVE_RIGHT = KEY_RIGHT | 1 << 6;

    public static Game instance;
    public static int screenWidth;
    public static int screenHeight;
    public static int drawCalls;
    public static int imageDraws;
    public static EnemyInfo player;
    public static GameEngine stage;
    // True while the stage holds a hero
    public static boolean playing;
    public static EffectBank effectBank;
    public static int difficulty;
    public static boolean debugOneHit;
    public static boolean autoAggro;
    // Digit strips of the damage numbers
    public static Image damageImage;
    public static Image altDamageImage;
    // Keys held down, and keys pressed since the last frame
    static int keys;
    private static int pressedKeys;
    /**
     * One pool of sixteen pickups shared by every actor; spawnEffect drops whatever does not fit.
     */
    private static Missile[] effects = new Missile[16];
    private static SpriteAnimator dust;
    private static int dustX;
    private static int dustY;

    // Set when the splash hands over: it has dropped its images, so it never runs again
    public boolean stateLocked;
    byte state;
    /**
     * volatile so that run sees the null that pause writes.
     */
    private volatile Thread thread;
    private int level;
    // Line of the story text that shows; the one after the dialogue is the hint
    private int line;

    /**
     * The two effect cartoons that every enemy draws: sparkData the hit spark, deathData the death.
     */
    public static final class EffectBank {
        public CartoonData sparkData;
        public CartoonData deathData;
    }

    public Game() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        GameEngine.viewWidth = screenWidth;
        GameEngine.viewHeight = screenHeight;
        SoundPlayer.init();
        FontLoader.load("/G/font.dat");
        effectBank = new EffectBank();
        effectBank.sparkData = CartoonData.loadCartoon("/effect/spark.ani");
        effectBank.deathData = CartoonData.loadCartoon("/effect/death.ani");
        damageImage = ImageUtil.loadImage("G/damage.img");
        altDamageImage = ImageUtil.loadImage("G/damage2.img");
        CartoonData pickup = CartoonData.loadCartoon("/effect/pickup.ani");
        for(int i = 0; i < effects.length; i++) {
            effects[i] = new Missile(pickup);
        }
        dust = new SpriteAnimator("/effect/dust.ani");
        Enemy.loadProperties();
        // This only creates the single engine; its layers stay unset until newGame loads a level.
        stage = GameEngine.getInstance();
    }

    /**
     * Starts the frame thread, or restarts it after pause in the state it stopped in.
     */
    public final void start() {
        if(thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void pause() {
        // run sees the thread changed and leaves its loop after the frame in progress; state,
        // level and player are kept, so start picks up where it stopped.
        thread = null;
        SoundPlayer.stopOthers(-1);
    }

    public final void run() {
        while(thread == Thread.currentThread()) {
            long begin = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // Example: a frame that took 45 ms sleeps 15 ms, and one that took 70 ms sleeps 1 ms,
            // still letting other threads run.
            long rest = FRAME_TIME - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch(InterruptedException e) {
            }
        }
    }

    public final void setState(byte state) {
        this.state = state;
    }

    protected final void paint(Graphics g) {
        switch(state) {
            case 0:
                if(!stateLocked) {
                    SplashScreen.getInstance().drawSplash(g);
                }
                break;
            case 10:
                SplashScreen.getInstance().drawLogo(g);
                break;
            case 50:
                // Nothing is drawn this frame; startLevel moves to the story state.
                newGame();
                break;
            case 51:
                drawStory(g);
                break;
            case 3:
                // Called every frame of play; level % 3 picks one of tracks 0 to 2.
                SoundPlayer.play(level % 3, 0, true);
                // The stage still updates and draws this frame, and the exit screen takes over
                // from the next.
                if(isKeyPressed(KEY_RIGHT_SOFT)) {
                    setState((byte)52);
                    refresh();
                }
                stage.update();
                // GameEngine.update brings in the next step as soon as one empties, so an empty
                // list here means the level has no steps left; the break skips drawing this frame.
                if(stage.targets.length == 0) {
                    nextLevel();
                    break;
                }
                for(int i = 0; i < effects.length; i++) {
                    if(effects[i].active) {
                        effects[i].update();
                    }
                }
                drawPlay(g);
                break;
            case 52:
                drawPlay(g);
                SplashScreen.getInstance().drawExit(g);
                break;
            case 53:
                drawPlay(g);
                SplashScreen.getInstance().drawConfirm(g);
                break;
            case 4:
                pause();
                GameMidlet.midlet.notifyDestroyed();
                break;
        }
        // Cleared after every state, so each press counts in one frame only.
        pressedKeys = 0;
    }

    private void newGame() {
        player = new EnemyInfo();
        startLevel(0);
    }

    /**
     * Loads the level and opens its story text.
     */
    private void startLevel(int level) {
        this.level = level;
        stage.load(level);
        line = 0;
        setState((byte)51);
    }

    /**
     * The last step of the level is cleared: the next level begins with the same player, and after
     * the last level with enemies the sound prompt returns, from which a new game starts.
     */
    private void nextLevel() {
        if(level < LAST_LEVEL) {
            startLevel(level + 1);
        } else {
            SoundPlayer.stopOthers(-1);
            setState((byte)10);
        }
        refresh();
    }

    private void drawPlay(Graphics g) {
        stage.paint(g);
        for(int i = 0; i < effects.length; i++) {
            effects[i].paint(g);
        }
        if(dust.sequence >= 0 && !dust.finished) {
            dust.draw(g, dustX - GameEngine.cameraX, dustY - GameEngine.cameraY, false);
        }
    }

    /**
     * The level's dialogue, a line at a time with its speaker, then its hint; fire shows the next
     * and leaves the last for play. The event track plays meanwhile. A level past the end of a
     * table shows what the other has, and a level past both plays at once.
     */
    private void drawStory(Graphics g) {
        String[] lines = level < GameText.dialogueLines.length ? GameText.dialogueLines[level] : new String[0];
        int count = level < GameText.hintTexts.length ? lines.length + 1 : lines.length;
        if(line < count) {
            SoundPlayer.play(3, 0, true);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(line < lines.length) {
                drawWrapped(g, GameText.characterNames[GameText.dialogueSpeakers[level][line]], screenHeight - 120);
                drawWrapped(g, lines[line], screenHeight - 96);
            } else {
                drawWrapped(g, GameText.hintTexts[level], screenHeight - 120);
            }
        }
        // && binds before ||, so play starts at once when line is already at count, as for a level
        // with no text, and otherwise only on fire; fire on the last entry makes line equal count.
        if(line >= count || isFirePressed() && ++line >= count) {
            setState((byte)3);
            refresh();
        }
    }

    /**
     * TextRenderer draws one row, so the text is cut into rows of the characters that fit.
     */
    private static void drawWrapped(Graphics g, String text, int y) {
        // Allows 12 px per character and 8 px margins. Example: a 240 px screen fits 224 / 12 = 18
        // characters a row, so 40 characters take three rows at y, y + 18 and y + 36.
        int perRow = (screenWidth - 16) / 12;
        for(int i = 0; i < text.length(); i += perRow) {
            ImageUtil.drawText(g, 0, text.substring(i, ImageUtil.min(i + perRow, text.length())), 8, y, Graphics.TOP | Graphics.LEFT);
            y += 18;
        }
    }

    /**
     * Starts count missiles in the state at the actor's middle. Pickups fly away first: their
     * negative speeds grow toward the player.
     */
    public static void spawnEffect(Actor actor, short state, int count) {
        // Only inactive slots are reused, and the loop ends when count runs out or the pool does.
        for(int i = 0; i < effects.length && count > 0; i++) {
            if(!effects[i].active) {
                effects[i].velX = -ImageUtil.randomRange(6, 16);
                effects[i].velY = -ImageUtil.randomRange(6, 16);
                effects[i].spawn(actor.x, actor.y - (actor.height >> 1), actor.facingLeft, state);
                count--;
            }
        }
    }

    public static void spawnDust(int x, int y) {
        dustX = x;
        dustY = y;
        // Forced, so a new puff restarts the sequence even while one is playing.
        dust.setSequence(0, true);
    }

    protected final void keyPressed(int keyCode) {
        // Unmapped keys give 0 and change nothing.
        int bit = keyBit(keyCode);
        keys |= bit;
        pressedKeys |= bit;
    }

    protected final void keyReleased(int keyCode) {
        // Only the held bit is cleared; a tap released before the frame still counts through
        // pressedKeys.
        keys &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        // The MIDP digit key codes are consecutive, so the code minus KEY_NUM0 is the digit's bit.
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        // The soft key codes of the MicroEmulator devices
        if(keyCode == -6) {
            return KEY_LEFT_SOFT;
        }
        if(keyCode == -7) {
            return KEY_RIGHT_SOFT;
        }
        // All other keys go through the device's game action mapping.
        switch(getGameAction(keyCode)) {
            case UP: return KEY_UP;
            case LEFT: return KEY_LEFT;
            case RIGHT: return KEY_RIGHT;
            case FIRE: return KEY_FIRE;
        }
        return 0;
    }

    /**
     * True when one of the keys was pressed since the last frame.
     */
    public static boolean isKeyPressed(int key) {
        return (pressedKeys & key) != 0;
    }

    public static boolean isFirePressed() {
        return isKeyPressed(KEY_FIRE | 1 << 5);
    }

    public static boolean isUpPressed() {
        return isKeyPressed(KEY_UP | 1 << 2);
    }

    /**
     * Forgets the keys, so that the key that changed the screen does not act on the next one.
     */
    public static void refresh() {
        keys = 0;
        pressedKeys = 0;
    }
}
