// Stand-in for RootBeer's package-private Const (com.scottyab.rootbeer.Const): its su directories and unwritable paths.
package app.data;

import java.lang.reflect.Field;

/**
 * RootBeer 0.1.0 keeps these arrays in a class outside its public API; they are read from the library's own
 * class, so the lists stay the ones the library checks with.
 */
public final class RootBeerConst {
    /** Const.suPaths: the directories an su binary is looked for in. */
    public static final String[] suPaths = read("suPaths");
    /** Const.pathsThatShouldNotBeWritable: mount points that must not be mounted read-write. */
    public static final String[] pathsThatShouldNotBeWritable = read("pathsThatShouldNotBeWritable");

    private RootBeerConst() {
    }

    private static String[] read(String name) {
        try {
            Field field = Class.forName("com.scottyab.rootbeer.Const").getDeclaredField(name);
            field.setAccessible(true);
            return ((String[]) field.get(null)).clone();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("RootBeer Const." + name + " not readable", e);
        }
    }
}
