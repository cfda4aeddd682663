/*
 * Stand-in for the media player library (no registry serves it): a playlist entry as the player keeps it: its unique id and its media source.
 */
package x;

import E.a_2;

public final class B_2 {
    public final Object uid;
    public final a_2 source;

    public B_2(Object uid, a_2 source) {
        this.uid = uid;
        this.source = source;
    }
}
