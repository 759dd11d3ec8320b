/*
 * Bridges a Unity game to the ElbeLor Android SDK: Unity calls the public methods on the shared
 * gInstance, and many of them post the matching ElbeLor call to the UI thread of
 * UnityPlayer.currentActivity, so from another thread their effect happens after they return. SDK
 * callbacks come back through the listener and handler interfaces registered in init. They are
 * turned into JSON strings carrying a handlerKey and sent to the HandleNativeEvent method of the
 * Unity object ElbeLorManager. A back press is held until Unity calls continueOnBackPressed, and
 * video opening and closing handlers wait in fields until a main-looper task resumes or cancels
 * them. Start and stop may come from Unity or from the Android activity, and whichever reports
 * first fixes the source from then on.
 */
package com.elbelor.sdk.unity.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.VPVideoActivity;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VideoActivityClosingHandler;
import com.elbelor.sdk.VideoActivityOpeningHandler;
import com.elbelor.sdk.VideoAdListener;
import com.elbelor.sdk.offerwall.GetPointListener;
import com.elbelor.sdk.offerwall.OnOfferwallClosedListener;
import com.elbelor.sdk.offerwall.UsePointListener;
import com.elbelor.sdk.push.PushManager;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the four SDK callback interfaces so that init can register this single instance for
 * all of them.
 */
public class VPUnityBinder implements ElbeLor.ElbeLorListener, VideoAdListener, VideoActivityOpeningHandler, VideoActivityClosingHandler {
	// Log tag
	private static final String TAG = "VPUnityBinder";

	/**
	 * Manifest meta-data keys read by the ending interstitial handler built in
	 * continueOnBackPressed; each value is returned to the SDK, false when the key is absent.
	 */
	private static final String CONFIG_KEY_MANUAL_CLOSE_AFTER_ENDING_INTERSTITIAL_NOT_FOUND = "com.elbelor.sdk.ad.manual_close_after_ending_interstitial_not_found";
	private static final String CONFIG_KEY_MANUAL_CLOSE_AFTER_SEEING_ENDING_INTERSTITIAL = "com.elbelor.sdk.ad.manual_close_after_seeing_ending_interstitial";

	/**
	 * Boolean manifest meta-data key read by isOverridingOnBackPressed; when it is absent, the
	 * older use_ending_interstitial key supplies the default.
	 */
	public static final String CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED = "com.elbelor.sdk.ad.override_on_back_pressed";

	/**
	 * Still read as the fallback default for CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED, so dropping it
	 * changes that default for manifests that set only this key.
	 */
	@Deprecated
	public static final String CONFIG_KEY_USE_ENDING_INTERSTITIAL = "com.elbelor.sdk.ad.use_ending_interstitial";

	// singleton instance
	public static VPUnityBinder gInstance = new VPUnityBinder();

	/**
	 * Values of lifecycle: UNKNOWN until the first start or stop call, then ANDROID if onStart or
	 * onStop came first, or UNITY if unityOnStart or unityOnStop came first.
	 */
	private final int LIFECYCLE_UNKNOWN = -1;
	private final int LIFECYCLE_ANDROID = 0;
	private final int LIFECYCLE_UNITY = 1;

	/**
	 * Volatile so the unlocked checks in the start and stop methods see the value fixed inside
	 * setLifecycle.
	 */
	private volatile int lifecycle = LIFECYCLE_UNKNOWN;

	/**
	 * Replaced on the UI thread by init; calls that use it before that task runs reach the
	 * instance from ElbeLor.getInstance.
	 */
	private ElbeLor vp;

	/**
	 * Activity from the latest onBackPressed, held until continueOnBackPressed uses it once and
	 * clears it.
	 */
	private Activity activityBackPressed = null;

	/**
	 * Registered in init; when the SDK reports an interstitial about to be ready, this resumes
	 * opening at once through continueOpeningInterstitial instead of waiting for Unity.
	 */
	private ElbeLor.BeforeOnReadyHandler beforeOnReadyHandler = new ElbeLor.BeforeOnReadyHandler() {

		@Override
		public void beforeOnReady(Activity activity, String placement) {
			// Exceptions are logged and swallowed so they do not propagate back into the SDK
			// caller.
			try {
				continueOpeningInterstitial();
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}

		@Override
		public boolean allowInvokingAfterOpening() {
			return false;
		}
	};

	/**
	 * Pending decisions from the video activity, set in handleOpening and handleClosing and
	 * cleared by the main-looper task that resumes or cancels them.
	 */
	private VPVideoActivity.BeforeOpeningHandler videoOpeningHandler = null;
	private VPVideoActivity.BeforeClosingHandler videoClosingHandler = null;

	/**
	 * The instance is fetched here so the static setters and queries have a target before init
	 * runs. init later replaces it with the instance returned by ElbeLor.init.
	 */
	private VPUnityBinder() {
		VPLog.d(TAG, "new VPUnityBinder()");
		vp = ElbeLor.getInstance();
	}

	public static boolean isTest() {
		return ElbeLor.isTest();
	}

	public static void setTest(boolean is_test) {
		ElbeLor.setTest(is_test);
	}

	/**
	 * args is a flat list of key and value pairs after the callback name. Only Integer, Double and
	 * String values are written, so a null or Boolean value leaves its key out; for example
	 * ("OnGetPoint", "point", 5, "msg", null) gives an object with handlerKey OnGetPoint and point
	 * 5 only.
	 */
	private String makeEventString(String callbackName, Object... args) throws JSONException {
		// Callback 을 Unity 에게 넘겨줄 때, json 형태로 내려줌
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("handlerKey", callbackName);

		// With no pair at all, the payload holds only handlerKey.
		if (args.length < 2) {
			return jsonObj.toString();
		}

		for (int i = 0; i < args.length; i += 2) {
			String key = (String) args[i];
			Object val = args[i + 1];
			// An Integer passes only this test, since the next branch checks Double and then
			// String, so each value is put at most once.
			if (val instanceof Integer) {
				jsonObj.put(key, val);
			}
			if (val instanceof Double) {
				jsonObj.put(key, val);
			} else if (val instanceof String) {
				jsonObj.put(key, val);
			}
		}
		return jsonObj.toString();
	}

	/**
	 * Builds the OnRequestRewards payload: one object of name, quantity and campaignId per reward
	 * in a rewards array, plus the placement; an empty list gives an empty array.
	 */
	private String makeRewardString(String callbackName, String placement, ArrayList<VPReward> rewards) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("handlerKey", callbackName);

		JSONArray jsonArray = new JSONArray();

		for (VPReward reward : rewards) {
			JSONObject obj = new JSONObject();
			obj.put("name", reward.getName());
			obj.put("quantity", reward.getQuantity());
			obj.put("campaignId", reward.getCampaignId());
			jsonArray.put(obj);
		}

		jsonObj.put("rewards", jsonArray);
		jsonObj.put("placement", placement);
		return jsonObj.toString();
	}

	/**
	 * Only the first call under this lock fixes the state; later calls leave it.
	 */
	private synchronized void setLifecycle(int lifecycle) {
		// The check is repeated inside the lock because two callers can both pass the unlocked
		// UNKNOWN check in the start and stop methods.
		if (this.lifecycle == LIFECYCLE_UNKNOWN) this.lifecycle = lifecycle;
	}

	/**
	 * Takes effect only if a Unity-side call was the first to fix lifecycle; otherwise onStart and
	 * onStop from the activity own the SDK start and stop.
	 */
	public void unityOnStart() {
		if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_UNITY);

		if (lifecycle == LIFECYCLE_UNITY) {
			UnityPlayer.currentActivity.runOnUiThread(
					new Runnable() {
						public void run() {
							vp.onStart(UnityPlayer.currentActivity);
						}
					});
		}
	}

	public void unityOnStop() {
		if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_UNITY);

		if (lifecycle == LIFECYCLE_UNITY) {
			UnityPlayer.currentActivity.runOnUiThread(
					new Runnable() {
						public void run() {
							vp.onStop(UnityPlayer.currentActivity);
						}
					});
		}
	}

	/**
	 * Android-side counterpart of unityOnStart; any exception is passed to VPExceptionHandler
	 * instead of reaching the activity.
	 */
	public void onStart() {
		try {
			if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_ANDROID);

			if (lifecycle == LIFECYCLE_ANDROID) {
				UnityPlayer.currentActivity.runOnUiThread(
						new Runnable() {
							public void run() {
								vp.onStart(UnityPlayer.currentActivity);
							}
						});
			}
		} catch (Exception e) {
			VPExceptionHandler.report(e);
		}
	}

	/**
	 * Empty; the new intent is not forwarded to the SDK.
	 */
	public void onNewIntent(Intent newIntent) {
	}

	public void onStop() {
		try {
			if (lifecycle == LIFECYCLE_UNKNOWN) setLifecycle(LIFECYCLE_ANDROID);

			if (lifecycle == LIFECYCLE_ANDROID) {
				UnityPlayer.currentActivity.runOnUiThread(
						new Runnable() {
							public void run() {
								vp.onStop(UnityPlayer.currentActivity);
							}
						});
			}
		} catch (Exception e) {
			VPExceptionHandler.report(e);
		}
	}

	/**
	 * The activity argument is ignored; UnityPlayer.currentActivity is used instead.
	 */
	@Deprecated
	public void onStart(Activity activity) {
		onStart();
	}

	@Deprecated
	public void onStop(Activity activity) {
		onStop();
	}

	/**
	 * Always reports the result as not handled.
	 */
	@Deprecated
	public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
		return false;
	}

	/**
	 * Runs ElbeLor.init on the UI thread and registers this instance as the general, video ad,
	 * video opening and closing listener, plus beforeOnReadyHandler. SDK callbacks can reach Unity
	 * only after this task has run.
	 */
	protected void init(final String appId, final String appSecret) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp = ElbeLor.init(UnityPlayer.currentActivity, appId, appSecret);
						vp.setListener(VPUnityBinder.this);
						vp.setVideoAdListener(VPUnityBinder.this);
						vp.setVideoActivityOpeningHandler(VPUnityBinder.this);
						vp.setVideoActivityClosingHandler(VPUnityBinder.this);
						vp.setBeforeOnReadyHandler(beforeOnReadyHandler);
					}
				});
	}

	/**
	 * SDK_TYPE and SDK_VERSION are set before init is queued, so they are already in place when
	 * ElbeLor.init runs.
	 */
	public void init(final String appId, final String appSecret, final String type, final String version) {
		ElbeLor.SDK_TYPE = "Android " + type;
		ElbeLor.SDK_VERSION = version;
		init(appId, appSecret);
	}

	/**
	 * Loads VPBaiduPush by reflection, so this class builds and runs without it; if the class or
	 * its init(Context, String) method is missing, the exception is printed and nothing else
	 * happens.
	 */
	public void initBaiduPush(final String apiKey) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						try {
							Class<?> baiduPushClass = Class.forName("com.elbelor.sdk.push.VPBaiduPush");
							Method initMethod = baiduPushClass.getDeclaredMethod("init", Context.class, String.class);
							// The null target works because init is invoked as a static method.
							initMethod.invoke(null, UnityPlayer.currentActivity, apiKey);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The listener is set before ElbeLor.initGCM so registration results reach Unity; these events
	 * go to the GCMReceiver object rather than ElbeLorManager, and the deleted-messages and error
	 * events always carry the string 0.
	 */
	public void initGCM(final String senderId) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						try {
							PushManager.setListener(new PushManager.OnHandleListener() {

								@Override
								public void OnRegistered() {
									UnityPlayer.UnitySendMessage("GCMReceiver", "OnRegistered", "");
								}

								@Override
								public void OnUnregistered() {
									UnityPlayer.UnitySendMessage("GCMReceiver", "OnUnregistered", "");
								}

								@Override
								public void OnDeletedMessages() {
									UnityPlayer.UnitySendMessage("GCMReceiver", "OnDeleteMessages", "0");
								}

								@Override
								public void OnSendError() {
									UnityPlayer.UnitySendMessage("GCMReceiver", "OnError", "0");
								}

								@Override
								public void OnMessage(String msg) {
									UnityPlayer.UnitySendMessage("GCMReceiver", "OnMessage", msg);
								}
							});
							ElbeLor.initGCM(UnityPlayer.currentActivity.getApplicationContext(), senderId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Not posted to the UI thread; the call runs on the caller's thread.
	 */
	public void showNotification(final int icon, final String title, final String text, final boolean isSound) {
		ElbeLor.showNotification(UnityPlayer.currentActivity, icon, title, text, isSound);
	}

	/**
	 * Lifecycle state and the registered listeners are left unchanged; only the session is
	 * stopped.
	 */
	public void destroy() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.stopSessionNow();
					}
				});
	}

	/**
	 * Static and needs only the given context, not UnityPlayer.currentActivity; the result comes
	 * straight from ElbeLor.treatPushMessage.
	 */
	public static boolean treatPushMessage(Context context, Bundle bundle) {
		return ElbeLor.treatPushMessage(context, bundle);
	}

	public void registerPushToken(final String pushToken) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.registerPushToken(pushToken);
					}
				});
	}

	public void unregisterPushToken() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.unregisterPushToken();
					}
				});
	}

	public void openInterstitial(final String placement) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.openInterstitial(UnityPlayer.currentActivity, placement);
					}
				});
	}

	/**
	 * Resumes an interstitial the SDK is holding before display; beforeOnReadyHandler calls this,
	 * and the method is also public.
	 */
	public void continueOpeningInterstitial() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						try {
							beforeOnReadyHandler.continueInvokingInterstitial();
						} catch (Exception e) {
							Log.e(TAG, e.getLocalizedMessage(), e);
						}
					}
				});
	}

	public void cacheInterstitial(final String placement) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.cacheInterstitial(UnityPlayer.currentActivity, placement);
					}
				});
	}

	/**
	 * Answered on the caller's thread, so a cache task still queued by cacheInterstitial may not
	 * be reflected yet.
	 */
	public boolean hasCachedInterstitial(String placement) {
		return vp.hasCachedInterstitial(placement);
	}

	/**
	 * Input that SdkUtils does not accept as serialized data is ignored without notice; the raw
	 * string is logged at verbose level first.
	 */
	public void setUserInfo(String serializedData) {
		VPLog.v(TAG, "setUserInfo(" + serializedData + ")");
		if (SdkUtils.isSerializedData(serializedData)) {
			ElbeLor.setUserInfo(SdkUtils.parseSerializedData(serializedData));
		}
	}

	public void setUserLevel(double level) {
		ElbeLor.setUserLevel(level);
	}

	public void setUserFriends(double friends) {
		ElbeLor.setUserFriends(friends);
	}

	public void setUserId(String userId) {
		ElbeLor.setUserId(userId);
	}

	public void setUserServerId(String serverId) {
		ElbeLor.setUserServerId(serverId);
	}

	public void setUserGender(String gender) {
		ElbeLor.setUserGender(gender);
	}

	public void setUserBirth(String bday) {
		ElbeLor.setUserBirth(bday);
	}

	public void setUserAccountType(String accountType) {
		ElbeLor.setUserAccountType(accountType);
	}

	public void trackEvent(String event_name) {
		vp.trackEvent(event_name);
	}

	public void trackEventDouble(String event_name, double revenue) {
		vp.trackEvent(event_name, revenue);
	}

	/**
	 * Unlike setUserInfo, the string is parsed without the isSerializedData check.
	 */
	@Deprecated
	public void trackEventDict(String event_name, String valueDict) {
		VPLog.v(TAG, "trackEventDict(" + event_name + "," + valueDict + ")");
		Map<String, String> data = SdkUtils.parseSerializedData(valueDict);
		vp.trackEvent(event_name, data);
	}

	/**
	 * Category, action, label and numeric value are passed straight to vp.trackEvent on the
	 * caller's thread.
	 */
	public void trackEventDouble(String eventCategory, String eventAction, String eventLabel, double value) {
		vp.trackEvent(eventCategory, eventAction, eventLabel, value);
	}

	/**
	 * Values are captured and applied on the UI thread with the current activity.
	 */
	public void setNotificationLights(final int ledARGB, final int ledOnMS, final int ledOffMS) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						ElbeLor.setNotificationLights(UnityPlayer.currentActivity, ledARGB, ledOnMS, ledOffMS);
					}
				});
	}

	/**
	 * The pattern array is captured by reference, so changing it before the task runs changes what
	 * is applied.
	 */
	public void setNotificationVibrate(final long[] pattern) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						ElbeLor.setNotificationVibrate(UnityPlayer.currentActivity, pattern);
					}
				});
	}

	public void trackPurchaseEvent(String category,
								   String action,
								   String label,
								   double revenueAmount,
								   String currency,
								   String orderId,
								   String productId,
								   String campaignId,
								   String contentId) {
		vp.trackPurchaseEvent(category, action, label, revenueAmount, currency, orderId, productId, campaignId, contentId);
	}

	/**
	 * Forwards the purchase fields as OnRequestPurchase; any field whose value is null or not an
	 * Integer, Double or String is left out by makeEventString.
	 */
	@Override
	public void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase data) {
		sendUnityMessage("OnRequestPurchase", "placement", placement,
						"name", data.getName(),
						"productId", data.getProductId(),
						"quantity", data.getQuantity(),
						"campaignId", data.getCampaignId(),
						"contentId", data.getContentId());
	}

	/**
	 * Rewards need a nested array, which makeEventString cannot build, so makeRewardString output
	 * is sent directly; on a JSON failure only the method name is logged and Unity gets nothing.
	 */
	@Override
	public void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards) {
		try {
			String jsondata = makeRewardString("OnRequestRewards", placement, rewards);
			UnityPlayer.UnitySendMessage(
					"ElbeLorManager", "HandleNativeEvent", jsondata);
			VPLog.d(TAG, "onRequestedReward " + jsondata);
		} catch (JSONException e) {
			VPLog.v(TAG, "onRequestedReward");
		}
	}

	@Override
	public void onCachedInterstitial(ElbeLor vp, String placement) {
		sendUnityMessage("OnCacheInterstitial", "placement", placement);
	}

	@Override
	public void onFailedToCacheInterstitial(ElbeLor vp, String placement, String msg) {
		sendUnityMessage("OnFailToCacheInterstitial", "placement", placement, "error", msg);
	}

	@Override
	public void onFailedToOpenInterstitial(ElbeLor vp, String placement, String msg) {
		sendUnityMessage("OnFailToOpenInterstitial", "placement", placement, "error", msg);
	}

	@Override
	public void onClosedInterstitial(ElbeLor vp, String placement) {
		sendUnityMessage("OnCloseInterstitial", "placement", placement);
	}

	/**
	 * A null url is sent as an empty string so the url key is always present.
	 */
	@Override
	public void onRequestedOpen(ElbeLor vp, String placement, String url) {
		sendUnityMessage("OnRequestOpenUrl", "placement", placement, "url", (url == null) ? "" : url);
	}

	@Override
	public void onReadyToOpenInterstitial(ElbeLor vp, String placement) {
		sendUnityMessage("OnOpenInterstitial", "placement", placement);
	}

	@Override
	public void onCompleteConversion(ElbeLor vp, String campaignId) {
		sendUnityMessage("OnCompleteConversion", "placement", campaignId);
	}

	public void setPushEnable(boolean is_enable) {
		ElbeLor.setPushEnable(UnityPlayer.currentActivity, is_enable);
	}

	public boolean isPushEnabled() {
		return ElbeLor.isPushEnabled(UnityPlayer.currentActivity);
	}

	/**
	 * Both outcomes of offerwall initialisation reach Unity as events with no fields besides
	 * handlerKey.
	 */
	public void initOfferwall(final String userId) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.initOfferwall(UnityPlayer.currentActivity, userId, new ElbeLor.OfferwallInitListener() {
							@Override
							public void inited() {
								sendUnityMessage("OnOfferwallInited");
							}

							@Override
							public void failedToInit() {
								sendUnityMessage("OnFailedToInitOfferwall");
							}
						});
					}
				});
	}

	/**
	 * need_update is sent as 1 or 0 because makeEventString drops Boolean values.
	 */
	public void openOfferwall() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.openOfferwall(UnityPlayer.currentActivity, new OnOfferwallClosedListener() {
							@Override
							public void closed(boolean need_update) {
								sendUnityMessage("OnOfferwallClosed", "val", need_update ? 1 : 0);
							}
						});
					}
				});
	}

	/**
	 * Every event goes to the "ElbeLorManager" object's HandleNativeEvent method. A JSON
	 * failure is only logged, so Unity gets no event in that case.
	 */
	private void sendUnityMessage(String callback, Object... params) {
		try {
			String jsondata = makeEventString(callback, params);
			UnityPlayer.UnitySendMessage(
					"ElbeLorManager", "HandleNativeEvent", jsondata);
			VPLog.d(TAG, callback + " " + jsondata);
		} catch (JSONException e) {
			VPLog.v(TAG, callback + " " + e.getLocalizedMessage());
		}
	}

	/**
	 * The listener's own point parameter shadows the requested one, so OnUsePoint carries the
	 * value reported by the SDK; a null errorMsg drops the msg key.
	 */
	public void usePoint(final int point) {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.usePoint(UnityPlayer.currentActivity, point, new UsePointListener() {
							@Override
							public void used(int point, String errorMsg) {
								sendUnityMessage("OnUsePoint", "point", point, "msg", errorMsg);
							}

							@Override
							public void failedToUse(String errorMsg) {
								sendUnityMessage("OnFailedToUsePoint", "msg", errorMsg);

							}
						});
					}
				}
		);
	}

	/**
	 * Same pattern as usePoint: OnGetPoint with point and msg on success, OnFailedToGetPoint with
	 * msg only on failure.
	 */
	public void getPoint() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.getPoint(UnityPlayer.currentActivity, new GetPointListener() {
							@Override
							public void got(int point, String errorMsg) {
								sendUnityMessage("OnGetPoint", "point", point, "msg", errorMsg);
							}

							@Override
							public void failedToGet(String errorMsg) {
								sendUnityMessage("OnFailedToGetPoint", "msg", errorMsg);
							}
						});
					}
				}
		);
	}

	/**
	 * appExecute, joinComplete and missionComplete each forward a call with the current activity
	 * on the UI thread and send no event back to Unity.
	 */
	public void appExecute() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.appExecute(UnityPlayer.currentActivity);
					}
				}
		);
	}

	public void joinComplete() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.joinComplete(UnityPlayer.currentActivity);
					}
				}
		);
	}

	public void missionComplete() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					public void run() {
						vp.missionComplete(UnityPlayer.currentActivity);
					}
				}
		);
	}

	public void setLogLevel(int log_level) {
		VPLog.setLevel(log_level);
	}

	public void cacheEndingInterstitial() {
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						vp.cacheEndingInterstitial(UnityPlayer.currentActivity);
					}
				}
		);
	}

	/**
	 * Defaults to false when the key, the meta-data bundle or the package info is missing.
	 */
	@Deprecated
	public boolean useEndingInterstitial(Activity currentActivity) {
		return getMetaValueFromAndroidManifest(currentActivity, CONFIG_KEY_USE_ENDING_INTERSTITIAL, false);
	}

	/**
	 * Example: a manifest that sets only use_ending_interstitial to true yields true, while one
	 * that sets override_on_back_pressed to false yields false regardless of the older key.
	 */
	public boolean isOverridingOnBackPressed(Activity currentActivity) {
		return getMetaValueFromAndroidManifest(currentActivity, CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED, useEndingInterstitial(currentActivity));
	}

	/**
	 * Reads a boolean meta-data entry of the app's own package and returns def when package info
	 * is not found, there is no meta-data bundle or the key is absent; a present value that is not
	 * a boolean also yields def through Bundle.getBoolean.
	 */
	private boolean getMetaValueFromAndroidManifest(Activity activity, String key, boolean def) {
		ApplicationInfo applicationInfo;

		try {
			applicationInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
											PackageManager.GET_META_DATA);

			if (applicationInfo == null) {
				return def;
			}

		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}

		Bundle metaData = applicationInfo.metaData;
		if (metaData != null && metaData.containsKey(key)) {
			def = metaData.getBoolean(key, def);
		}
		return def;
	}

	/**
	 * Second half of the back-press handshake begun by onBackPressed. Does nothing unless a press
	 * is pending, and clears it afterwards so a repeated call cannot replay it. The ending
	 * interstitial handler is installed just before the SDK handles the press, so its answers
	 * reflect the manifest flags at that moment.
	 */
	public void continueOnBackPressed() {
		if (activityBackPressed != null) {
			vp.setEndingInterstitialHandler(new ElbeLor.EndingInterstitialHandler() {
				@Override
				public boolean adNotFound() {
					VPLog.v(TAG, "OnEndingInterstitialNotFound");
					sendUnityMessage("OnEndingInterstitialNotFound");
					// Tells Unity no ending ad was found, then returns the manual-close manifest
					// flag, false by default.
					return getMetaValueFromAndroidManifest(UnityPlayer.currentActivity, CONFIG_KEY_MANUAL_CLOSE_AFTER_ENDING_INTERSTITIAL_NOT_FOUND, false);
				}

				@Override
				public boolean appClose() {
					VPLog.v(TAG, "OnAppClosingAfterEndingInterstitial");
					sendUnityMessage("OnAppClosingAfterEndingInterstitial");
					// Notifies Unity before the app closes after the ending ad, then returns the
					// matching manual-close flag, false by default.
					return getMetaValueFromAndroidManifest(UnityPlayer.currentActivity, CONFIG_KEY_MANUAL_CLOSE_AFTER_SEEING_ENDING_INTERSTITIAL, false);
				}
			});
			ElbeLor.getInstance().onBackPressed(activityBackPressed);
			activityBackPressed = null;
		}
	}

	/**
	 * Only records the activity and notifies Unity; nothing reaches the SDK until Unity answers
	 * with continueOnBackPressed. A second press before that replaces the stored activity.
	 */
	public void onBackPressed(Activity activity) {
		VPLog.v(TAG, "onBackPressed : " + activity.toString());
		activityBackPressed = activity;
		sendUnityMessage("OnBackPressed");
	}

	/**
	 * reason is sent as an Integer under the key reason, alongside placement.
	 */
	@Override
	public void onCanceled(String placement, Activity activity, int reason) {
		VPLog.v(TAG, "onCanceled(" + reason + ")");
		sendUnityMessage("OnVideoCanceled", "placement", placement, "reason", reason);

	}

	@Override
	public void onCompletedWatching(String placement, String contentSeq) {
		VPLog.v(TAG, "onCompletedWatching(" + placement + ")");
		sendUnityMessage("OnVideoCompletedWatching", "placement", placement, "contentSeq", contentSeq);
	}

	/**
	 * watch_position and watch_time go to Unity under the keys position and duration.
	 */
	@Override
	public void onAborted(String placement, int watch_position, int watch_time) {
		VPLog.v(TAG, "onAborted(" + watch_position + ", " + watch_time + ")");
		sendUnityMessage("OnVideoAborted", "placement", placement,
				"position", watch_position, "duration", watch_time);
	}

	/**
	 * Stores the SDK handler and resumes opening at once rather than waiting for Unity.
	 */
	@Override
	public void handleOpening(String placement, VPVideoActivity.BeforeOpeningHandler handler) {
		VPLog.v(TAG, "handleOpening(" + placement + ")");
		videoOpeningHandler = handler;
		continueOpeningVideo();
	}

	/**
	 * Posted to the main looper; the field is cleared after use, so a handler is resumed at most
	 * once and a call with nothing stored does nothing.
	 */
	public void continueOpeningVideo() {
		Handler mainHandle = new Handler(Looper.getMainLooper());
		mainHandle.post(new Runnable() {
			@Override
			public void run() {
				if (videoOpeningHandler != null)
					videoOpeningHandler.continueOpeningVideo();
				videoOpeningHandler = null;
			}
		});
	}

	/**
	 * Whichever of continueOpeningVideo or cancelOpeningVideo runs first on the main looper
	 * consumes the stored handler; the other then finds null and does nothing.
	 */
	public void cancelOpeningVideo() {
		Handler mainHandle = new Handler(Looper.getMainLooper());
		mainHandle.post(new Runnable() {
			@Override
			public void run() {
				if (videoOpeningHandler != null)
					videoOpeningHandler.cancelOpeningVideo();
				videoOpeningHandler = null;
			}
		});
	}

	/**
	 * Same store-then-continue pattern as handleOpening: closing is resumed immediately through
	 * continueClosingVideo.
	 */
	@Override
	public void handleClosing(String placement, String contentSeq, int mode, VPVideoActivity.BeforeClosingHandler handler) {
		VPLog.v(TAG, "handleClosing(" + placement + ")");
		videoClosingHandler = handler;
		continueClosingVideo();
	}

	public void continueClosingVideo() {
		Handler mainHandle = new Handler(Looper.getMainLooper());
		mainHandle.post(new Runnable() {
			@Override
			public void run() {
				if (videoClosingHandler != null)
					videoClosingHandler.continueClosing();
				videoClosingHandler = null;
			}
		});
	}

	/**
	 * The application context is fetched inside the UI task, and no toast is shown if it is null.
	 */
	public void showToast(final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = UnityPlayer.currentActivity.getApplicationContext();
				if (context != null) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and cancels every notification this app has posted, not only
	 * those from the SDK.
	 */
	public void clearAllNotifications() {
		NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.
				getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public void setNotificationsEnabled(boolean enabled) {
		PushManager.setShowingNotificationEnabled(enabled);
	}

	/**
	 * Null or empty links are skipped before Uri.parse, so this method never passes the SDK an
	 * empty Uri.
	 */
	public void trackAttributedFacebookDeepLink(String deepLink) {
		if (StringUtils.isNotEmpty(deepLink)) {
			vp.trackAttributedFacebookDeepLink(Uri.parse(deepLink));
		}
	}

}
