/*
 * Runs one activity job chosen by the action code given at construction. RESOLVE_DNS does blocking
 * fetches and hands its outcome back through runOnUiThread as new instances of this class. It
 * first obtains a provider list that passes verifySignature, falling back to alternative copies
 * and then a cached verified copy. It then tries each host until the player API reports
 * authentication, queuing LOAD_CATALOGUE on success or OFFER_RETRY when every host fails.
 * SAVE_FAILED has no case of its own and reaches the default toast.
 */
package app.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.elvonex.xtream.LiveActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
	public static final int STATUS = 0;
	public static final int FOCUS_FIRST = 1;
	public static final int HIDE_EXIT = 2;
	public static final int CHANNEL_NUMBER = 3;
	public static final int HIDE_INFO = 4;
	public static final int RESOLVE_DNS = 5;
	public static final int LOAD_CATALOGUE = 6;
	public static final int OFFER_RETRY = 7;
	public static final int SAVE_FAILED = 8;

	/**
	 * Selects the case in run; any value without its own case, including SAVE_FAILED, falls to the
	 * default toast.
	 */
	public final int action;
	public final LiveActivity activity;

	public BackgroundTask(LiveActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override public final void run() {
		switch (action) {
					case STATUS:
						// 3 is the player's ready state
						if (activity.messageView != null && activity.player != null
								&& activity.player.y() != 3)
							activity.showMessage("Unable to play this channel — press OK to choose another");
						return;
					case FOCUS_FIRST:
						// Focus goes to the tile at selectedIndex, clamped to the last tile, so an
						// index left over from a longer list still lands; for example index 12
						// with 5 tiles focuses index 4. With no tiles, focus goes to the first
						// category.
						if (!activity.channelViews.isEmpty())
							activity.channelViews.get(Math.min(activity.selectedIndex,
									activity.channelViews.size() - 1)).requestFocus();
						else if (!activity.categoryViews.isEmpty())
							activity.categoryViews.get(0).requestFocus();
						return;
					case HIDE_EXIT:
						if (activity.exitHint != null)
							activity.exitHint.setVisibility(View.GONE);
						return;
					case CHANNEL_NUMBER:
						// Typed numbers are one-based, so a buffer of "7" plays allChannels index
						// 6. The buffer and its overlay are cleared before parsing, so a bad entry
						// is discarded too. A non-numeric buffer is dropped silently, while an
						// out-of-range number shows a toast.
						String num = activity.digitBuffer;
						activity.digitBuffer = "";
						activity.numberInput.setVisibility(View.GONE);
						try {
							int index = Integer.parseInt(num) - 1;
							if (index >= 0 && index < activity.allChannels.size()) {
								activity.playChannel(activity.allChannels.get(index));
								return;
							}
							Toast.makeText(activity, "Channel number not found",
									Toast.LENGTH_SHORT).show();
						} catch (NumberFormatException ignored) {
						}
						return;
					case HIDE_INFO:
						// The info bar is hidden only while the browse overlay is closed and the
						// player is in the same state STATUS checks for, so it stays up over a
						// stream that is not playing.
						if (!activity.overlayVisible && activity.player != null
								&& activity.player.y() == 3)
							activity.infoBar.setVisibility(View.GONE);
						return;
					case RESOLVE_DNS:
						try {
							String json = "";
							try {
								json = LiveActivity.httpGet("https://raw.githubusercontent.com/example-owner/elvonex-live-dns/main/dns.json");
							} catch (Exception ignored) {
							}
							// An empty result, from either a failed fetch or an empty body,
							// switches to the contents API URL.
							if (json.isEmpty())
								json = LiveActivity.fetchBase64Content("https://api.github.com/repos/example-owner/elvonex-live-dns/contents/dns.json");

							String signature = "";
							try {
								signature = LiveActivity.httpGet("https://raw.githubusercontent.com/example-owner/elvonex-live-dns/main/dns.json.sig");
							} catch (Exception ignored) {
							}
							if (signature.isEmpty())
								signature = LiveActivity.fetchBase64Content("https://api.github.com/repos/example-owner/elvonex-live-dns/contents/dns.json.sig");

							// Fall back to the API copies, then to the last verified copy,
							// when the signature does not verify.
							if (!activity.verifySignature(json, signature)) {
								json = LiveActivity.fetchBase64Content("https://api.github.com/repos/example-owner/elvonex-live-dns/contents/dns.json");
								signature = LiveActivity.fetchBase64Content("https://api.github.com/repos/example-owner/elvonex-live-dns/contents/dns.json.sig");
							}
							// Third attempt: the list and signature last cached below after they
							// verified.
							if (!activity.verifySignature(json, signature)) {
								SharedPreferences remote = activity.getSharedPreferences("remote_dns_live_single_v1", Context.MODE_PRIVATE);
								json = remote.getString("verified_dns", "");
								signature = remote.getString("verified_dns_signature", "");
							}
							if (activity.verifySignature(json, signature)) {
								JSONObject root = new JSONObject(json);
								JSONArray providers = root.optJSONArray("providers");
								if (providers != null) {
									ArrayList<ChannelInfo> loaded = new ArrayList<>();
									for (int index = 0; index < providers.length(); index++) {
										JSONObject provider = providers.optJSONObject(index);
										if (provider == null || !provider.optBoolean("active", false)) continue;
										String url = provider.optString("host", "").trim().replaceAll("/+$", "");
										String name = provider.optString("name", "Provider " + (index + 1));
										int priority = provider.optInt("priority", 9999);
										if (url.startsWith("http://") || url.startsWith("https://"))
											loaded.add(new ChannelInfo(priority, name, url));
									}
									Collections.sort(loaded, (a, b) -> a.priority - b.priority);
									// Only a list with exactly one provider replaces the hosts and is cached.
									if (loaded.size() == 1) {
										activity.hosts = loaded;
										activity.getSharedPreferences("remote_dns_live_single_v1", Context.MODE_PRIVATE).edit()
												.putString("verified_dns", json)
												.putString("verified_dns_signature", signature)
												.apply();
									}
								}
							}
						} catch (Exception ignored) {
						}

						StringBuilder failed = new StringBuilder();
						// Whether or not the list was replaced, the current hosts are probed in
						// order by pointing baseUrl at each one. The player API is then called
						// with an empty action, and a response containing "auth":1 counts as
						// success.
						for (ChannelInfo server : activity.hosts) {
								if (failed.length() > 0)
									failed.append(", ");
								failed.append(server.name);
								try {
									activity.baseUrl = server.url;
									if (activity.callPlayerApi("").contains("\"auth\":1")) {
												activity.getSharedPreferences("remote_dns_live_single_v1", Context.MODE_PRIVATE).edit()
														.putString("last_host", activity.baseUrl).apply();
										// commit is synchronous, so a failed write is queued as
										// SAVE_FAILED before LOAD_CATALOGUE and its toast appears
										// first.
										if (!activity.getSharedPreferences("session", Context.MODE_PRIVATE)
												.edit().putString("u", activity.username)
												.putString("p", activity.password).commit()) {
											activity.runOnUiThread(new BackgroundTask(activity, SAVE_FAILED));
										}
										activity.runOnUiThread(new BackgroundTask(activity, LOAD_CATALOGUE));
										return;
									}
								} catch (Exception ignored) {
								}
							}
							// Reached only when no host authenticated or every probe threw.
							activity.runOnUiThread(new BackgroundTask(activity, OFFER_RETRY));
						return;
					case LOAD_CATALOGUE:
							// This runs after the network probe, so it stops if the activity is
							// going away. inputEnabled is set only once PopulateChannelsTask has
							// built the browser. Until then refreshCatalogue loads everything;
							// afterwards the existing browser is shown.
							if (activity.isFinishing() || activity.isDestroyed()) return;
							if (!activity.inputEnabled) {
								activity.refreshCatalogue();
							} else {
								activity.showBrowser();
							}
						return;
					case OFFER_RETRY:
							if (activity.isFinishing() || activity.isDestroyed()) return;
							// With no saved username the user is sent to login. With one, a dialog
							// that cannot be cancelled offers retry or closing, through
							// DialogClickListener codes 0 and 1.
							if (activity.getSharedPreferences("session", Context.MODE_PRIVATE)
									.getString("u", "").isEmpty()) {
								Toast.makeText(activity,
										"Unable to activate. Check login and connection.",
										Toast.LENGTH_SHORT).show();
								activity.showLogin();
								return;
							}
							new AlertDialog.Builder(activity)
									.setTitle("Unable to connect")
									.setMessage("Your saved login is kept. Check your internet connection or subscription, then retry. To replace the login, use Android Settings > Apps > Elvonex Xtream > Clear data.")
										.setPositiveButton("RETRY", new DialogClickListener(activity, 0))
										.setNegativeButton("CLOSE APP", new DialogClickListener(activity, 1))
									.setCancelable(false).show();
						return;
					// Handles SAVE_FAILED.
					default:
							Toast.makeText(activity,
									"Unable to save login. Check device storage.",
									Toast.LENGTH_SHORT).show();
						return;
			}
	}
}
