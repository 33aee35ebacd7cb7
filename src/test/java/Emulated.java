/*
 * Hands JUnit the copy of each test class that the emulated MIDlet's loader defines, booting
 * MicroEmulator when the first one is asked for.
 */
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator. The game starts once, as the host starts it, and the
 * test class is loaded by the MIDlet's class loader, so that it shares the game's classes and
 * their resources; the JUnit classes that it names stay with this runner.
 */
public class Emulated extends BlockJUnit4ClassRunner {
    /**
     * Set on the first load and reused by every later test class.
     */
    private static MIDletClassLoader loader;

    public Emulated(Class test) throws Exception {
        super(load(test));
    }

    private static synchronized Class load(Class test) throws Exception {
        if(loader == null) {
            Headless.main(new String[] {"--quiet", "GameMidlet"});
            loader = (MIDletClassLoader)MIDletResourceLoader.classLoader;
            // If the MIDlet loader defined these classes again, @Test would be a different class
            // from the runner's, and no test method would be found.
            String[] shared = {"Emulated", "org.junit.Test", "org.junit.Assert", "org.junit.runner.RunWith", "org.microemu.MIDletBridge"};
            for(int i = 0; i < shared.length; i++) {
                loader.disableClassPreporcessing(shared[i]);
            }
        }
        return loader.loadClass(test.getName());
    }
}
