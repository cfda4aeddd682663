/*
 * Resolves a panel's stream_icon value into the URL that LogoLoader fetches and keys on. An empty
 * value gives "", an http or https URL stays as it is, and a relative value is joined to the base;
 * with no base, a relative value gives "".
 */
package app.live;

public final class LogoUrl {
    public static String resolve(String url, String base) {
        String value = url == null ? "" : url.trim();
        if (value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        if (base == null || base.isEmpty()) {
            return "";
        }
        String root = base.replaceAll("/+$", "");
        return value.startsWith("/") ? root + value : root + "/" + value;
    }
}
