/*
 * Stand-in for the media player library (no registry serves it): a playlist entry as it is added: a its media source, b its unique id.
 */
package x;

import E.a_2;

public final class V_2 {
    public final a_2 a;
    public final Object b = new Object();

    public V_2(a_2 source, boolean useLazyPreparation) {
        a = source;
    }
}
