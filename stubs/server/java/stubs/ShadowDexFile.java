package stubs;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the device's dex file under Robolectric, where the app has no dex: entries() lists
 * the classes found on java.class.path, as a dex file lists the app's classes, so that
 * Taximeter.registerModels runs as on a device.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Every instance lists the whole classpath in this stub, unlike Android, where entries() lists
     * only that dex file's classes.
     */
    @Implementation
    protected Enumeration<String> entries() {
        List<String> classes = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File file = new File(path);
            if (file.isDirectory()) {
                addClasses(file, "", classes);
            }
            else if (file.isFile() && path.endsWith(".jar")) {
                try (JarFile jar = new JarFile(file)) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        addClass(entry.getName(), classes);
                    }
                } catch (IOException ignored) { }
            }
        }
        return Collections.enumeration(classes);
    }

    private static void addClasses(File dir, String prefix, List<String> classes) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) addClasses(file, prefix + file.getName() + "/", classes);
            else addClass(prefix + file.getName(), classes);
        }
    }

    private static void addClass(String name, List<String> classes) {
        if (name.endsWith(".class")) {
            classes.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
        }
    }
}
