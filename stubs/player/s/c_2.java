/*
 * Stand-in for the media player library (no registry serves it): a group of subtitle cues; b is the empty group the player shows after release.
 */
package s;

public final class c_2 {
    public static final c_2 b = new c_2();
}
