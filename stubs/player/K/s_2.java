/*
 * Stand-in for the media player library (no registry serves it): a builder holding one long value a (LiveActivity also keeps its back-press time in it).
 */
package K;

public final class s_2 {
    public long a;

    public s_2() {
    }

    public s_2(int value) {
        a = value;
    }
}
