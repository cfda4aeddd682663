/*
 * Stand-in for the media player library (no registry serves it): the bandwidth meter's type.
 */
package H;

public interface d_2 {
}
