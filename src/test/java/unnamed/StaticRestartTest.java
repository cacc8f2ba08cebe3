package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starting over puts every registered class's statics back to their defaults. It runs on a fresh
 * copy of the program's classes, so the game running in this JVM keeps its own.
 */
public class StaticRestartTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // GameConfig's defaults measure the device font.
        Emulator.start();
    }

    @Test
    public void restartBringsAChangedStaticBackToItsDefault() throws Exception {
        URL classes = Static.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader fresh = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("unnamed.") && !name.startsWith("lib.")) {
                    return super.loadClass(name, resolve);
                }
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        };
        Class<?> config = Class.forName("unnamed.GameConfig", true, fresh);
        config.getField("connectionType").setInt(null, 1);
        config.getField("appName").set(null, "changed");
        Object stack = fresh.loadClass("unnamed.Static").newInstance();
        stack.getClass().getMethod("restart").invoke(stack);
        assertEquals(2, config.getField("connectionType").getInt(null));
        assertEquals("DemoStudio", config.getField("appName").get(null));
    }
}
