/*
 * Runnable with three roles picked by kind. POPULATE_CHANNELS makes blocking player API calls and
 * posts either a PopulateChannelsTask or, on any error, a LOAD_FAILED task to the activity's
 * mainHandler. LOAD_FAILED replaces the screen with a retry layout. Any other kind treats
 * requestId as an AudioManager focus-change code and drives the focus object reached through
 * target.
 */
package app.live;

import C.C_2;

import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonex.xtream.LiveActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import x.z_2;

public final class LoadTask implements Runnable {
	public static final int POPULATE_CHANNELS = 0;
	public static final int LOAD_FAILED = 1;

	public final int kind;
	public final Object target;
	/**
	 * A load generation for the catalogue roles, or a focus-change code for the default branch.
	 */
	public final int requestId;

	public LoadTask(int requestId, int kind, Object target) {
		this.kind = kind;
		this.target = target;
		this.requestId = requestId;
	}

	@Override public final void run() {
		switch (kind) {
					case POPULATE_CHANNELS:
							LiveActivity activity = (LiveActivity) target;
							try {
								ArrayList<ChannelItem> categories = activity.parseChannels(
										activity.callPlayerApi("get_live_categories"),
										"category_id");
								String streamJson = activity.callPlayerApi("get_live_streams");
								ArrayList<ChannelItem> streams = activity.parseChannels(streamJson, "stream_id");
								// The stream JSON is parsed again as a raw array to map each
								// stream_id to its category_id. Null entries are skipped, and a
								// duplicate id keeps the last category seen.
								JSONArray streamArray = new JSONArray(streamJson);
								HashMap<String, String> mapping = new HashMap<>();
								for (int i = 0; i < streamArray.length(); i++) {
									JSONObject in = streamArray.optJSONObject(i);
									if (in != null) mapping.put(in.optString("stream_id"),
											in.optString("category_id"));
								}
									activity.mainHandler.post(new PopulateChannelsTask(activity, requestId,
											categories, streams, mapping));
							} catch (Exception e) {
									activity.mainHandler.post(new LoadTask(requestId, LOAD_FAILED, activity));
							}
						return;
					case LOAD_FAILED:
							activity = (LiveActivity) target;
								// A newer load has begun since this one, so this failure is stale
								// and ignored.
								if (requestId != activity.loadGeneration) return;
							if (activity.isFinishing() || activity.isDestroyed()) return;
							LinearLayout fail = new LinearLayout(activity);
							fail.setOrientation(LinearLayout.VERTICAL);
							fail.setBackground(new GradientDrawable(
									GradientDrawable.Orientation.TL_BR,
									new int[] { 0xFF096AC8, 0xFF04337E, 0xFF020C23 }));
							TextView message = activity.makeLabel(
									"Unable to load live TV. Check connection.",
									20, 0xFFFFFFFF);
							message.setGravity(Gravity.CENTER);
							Button retry = new Button(activity);
							retry.setText("RETRY");
							fail.addView(message, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
							fail.addView(retry);
							activity.setContentView(fail);
								// Retry restarts the whole catalogue load.
								retry.setOnClickListener(v -> ((LiveActivity) target).loadCatalogue());
							retry.requestFocus();
						return;
					default:
							x.d_2 focus = ((x.c_2) target).b;
							// Each loss case notifies the optional listener in focus.c through O
							// with the player's x() value, then records a new value with b.
							// Permanent loss also calls a() first.
							switch (requestId) {
								case AudioManager.AUDIOFOCUS_LOSS:
									z_2 pauseOnLoss = focus.c;
									if (pauseOnLoss != null) {
										x.C_2 p = pauseOnLoss.a;
										p.O(-1, 2, p.x());
									}
									focus.a();
									focus.b(1);
									break;
								case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
									z_2 pauseOnTransient = focus.c;
									if (pauseOnTransient != null) {
										x.C_2 p = pauseOnTransient.a;
										p.O(0, 1, p.x());
									}
									focus.b(3);
									break;
								case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
									focus.b(4);
									break;
								// On regain the value is recorded before the listener is notified,
								// the reverse of the loss cases.
								case AudioManager.AUDIOFOCUS_GAIN:
									focus.b(2);
									z_2 resumeOnGain = focus.c;
									if (resumeOnGain != null) {
										x.C_2 p = resumeOnGain.a;
										p.O(1, 1, p.x());
									}
									break;
								// Unknown codes are only logged.
								default:
										C_2.c(requestId, "Unknown focus change type: ", "AudioFocusManager");
							}
						return;
			}
	}
}
