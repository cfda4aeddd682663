/*
 * Stand-in for the media player library (no registry serves it): an immutable list: j the empty one, i its size, get an element.
 */
package z0;

public final class Y_2 {
    public static final Y_2 j = new Y_2(new Object[0]);

    public final int i;
    final Object[] elements;

    public Y_2(Object[] elements) {
        this.elements = elements;
        i = elements.length;
    }

    public Object get(int index) {
        return elements[index];
    }
}
