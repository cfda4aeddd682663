/*
 * Stand-in for the media player library (no registry serves it): the registry of the library's module names, a the set and b the names joined, for the release log line.
 */
package q;

import java.util.HashSet;

public final class B_2 {
    public static final HashSet<String> a = new HashSet<>();
    public static String b = "player.stand-in";
}
