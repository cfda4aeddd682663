/*
 * A channel or a category as the catalogue lists it: its panel id, its name and, for a channel,
 * the resolved logo URL ("" when it has none).
 */
package app.live;

public final class ChannelItem {
    public final String id;
    public final String name;
    public final String logoUrl;

    public ChannelItem(String id, String name, String logoUrl) {
        this.id = id;
        this.name = name;
        this.logoUrl = logoUrl;
    }
}
