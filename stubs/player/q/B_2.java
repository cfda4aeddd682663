/*
 * Stand-in for the media player library (no registry serves it): the registry of the library's module names, b the names joined, for the release log line.
 */
package q;

public final class B_2 {
    public static String b = "player.stand-in";
}
