/*
 * Stand-in for the media player library (no registry serves it): the audio focus manager's link back to the player a.
 */
package x;

public final class z_2 {
    public final C_2 a;

    public z_2(C_2 player) {
        a = player;
    }
}
