/*
 * Stand-in for the media player library (no registry serves it): an immutable map; the app only uses the empty one, z0.G_2.g.
 */
package z0;

public final class E_2 {
}
