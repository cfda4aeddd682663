/*
 * Immutable channel record holding a name, a stream URL and a number, which the constructor takes
 * from its index argument.
 */
package app.live;

public final class ChannelInfo {
    public final String name;
    public final String url;
    public final int number;
    public ChannelInfo(int index, String name, String url) {
        this.name = name;
        this.url = url;
        this.number = index;
    }
}
