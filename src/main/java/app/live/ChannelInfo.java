/*
 * Immutable host record holding a provider's name, its base URL and its priority, lower first.
 */
package app.live;

public final class ChannelInfo {
    public final String name;
    public final String url;
    public final int priority;
    public ChannelInfo(int priority, String name, String url) {
        this.name = name;
        this.url = url;
        this.priority = priority;
    }
}
