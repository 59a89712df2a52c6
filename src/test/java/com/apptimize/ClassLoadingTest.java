/*
 * Loads and initialises every class file found beside Apptimize.class, collecting each failure as
 * the class name and its throwable so that a single assertion reports them all.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every class of the package loads, static initialisers included, inside a Robolectric application. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {

    @Test
    public void everyClassInitialises() throws Exception {
        // The package directory comes from the class resource's URL, which works only while
        // classes are plain files rather than jar entries.
        File dir = new File(getClass().getClassLoader().getResource("com/apptimize/Apptimize.class").toURI()).getParentFile();
        List<String> failed = new ArrayList<>();
        String[] names = dir.list();
        for (String name : names) {
            if (!name.endsWith(".class")) {
                continue;
            }
            // Drops the six-character .class suffix, so Foo.class gives com.apptimize.Foo.
            String className = "com.apptimize." + name.substring(0, name.length() - 6);
            try {
                Class.forName(className, true, getClass().getClassLoader());
            } catch (Throwable t) {
                failed.add(className + ": " + t);
            }
        }
        // Requires more than 170 directory entries, non-class files included, so a nearly empty
        // directory cannot pass.
        assertTrue(names.length > 170);
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
