/*
 * Serves Google Mobile Ads interstitials and banners through the SDK adapter interface, with
 * passback: when a load fails and PassbackItems remain, the inherited openInterstitialNext,
 * cacheInterstitialNext or requestAdNext moves on to the next item. Interstitials live in a map
 * keyed by original placement, so one cached by cacheInterstitial can later be shown by
 * openInterstitial; an entry is removed when its load fails or the ad closes. Banner requests are
 * tracked by Context in a list of weak references, so a second banner for a context that already
 * holds one is passed on instead of loaded. The three request methods re-post themselves onto the
 * main looper when called from another thread. Every ad request carries gender, birthday and a
 * child-directed flag built by getDefaultAdRequestBuilder.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleAdXAdapter extends AdAdapter {
    /**
     * Keyed by original placement, not by the ad unit id given to setAdUnitId. An entry is put
     * before loading, so its presence means a load is pending or finished. cleanUp removes it on
     * failure or close.
     */
    private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
    /**
     * Holds contexts whose banner is loading or shown. The entries are weak so the contexts are
     * not retained, and lookups compare by identity.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    public GoogleAdXAdapter() {}

    /**
     * Removing the entry lets the next open or cache call build a fresh InterstitialAd for the
     * placement.
     */
    private void cleanUp(String placement) {
        interstitialAdMap.remove(placement);
    }
    
    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final List<PassbackItem> passbackItems) {
        // Off the main thread, the same call is posted to the main looper and this invocation
        // returns, so the rest of the method runs on the main thread.
        if (SdkUtils.isMainThread() == false) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackItems);
                }
            });
        } else {
            final String placement = currentItem.getPlacement();
            final String originalPlacement = currentItem.getOriginalPlacement();

            // An existing entry is reused rather than requested again: it is shown if loaded, or
            // reported to the listener as an empty interstitial if still loading. Either way the
            // method returns without a new load.
            if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
                InterstitialAd ad = interstitialAdMap.get(originalPlacement);
                if (ad != null) {
                    if (ad.isLoaded()) {
                        ad.show();
                    } else {
                        ElbeLor.getInstance().getListener().onFailedToOpenInterstitial(ElbeLor.getInstance(), originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
                    }
                    return;
                }
            }

            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            // Registered before loadAd, so a later open or cache call for the same placement finds
            // the pending ad.
            interstitialAdMap.put(originalPlacement, interstitialAd);

            interstitialAd.setAdUnitId(placement);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    final ElbeLor vp = ElbeLor.getInstance();
                    final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                    if (vpListener != null) {
                        // NO_FILL with no passback left reports the empty-interstitial message.
                        // Any other code with no passback reports the numeric code, so code 2
                        // gives "Google AdX Error Code : 2". With items left, the next item is
                        // tried. These branches sit inside the listener null check, so with no SDK
                        // listener set no passback is attempted.
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL && passbackItems.isEmpty()) {
                            try {
                                vpListener.onFailedToOpenInterstitial(vp, originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
                            } catch (Exception e) {
                            }
                        } else if (passbackItems.isEmpty()) {
                            try {
                                vpListener.onFailedToOpenInterstitial(vp, originalPlacement, "Google AdX Error Code : " + errorCode);
                            } catch (Exception e) {
                            }
                        } else {
                            openInterstitialNext(activity, passbackItems);
                        }
                    }

                    // Runs after every branch, so the failed entry is removed even when passback
                    // continues.
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdLoaded() {
                    final ElbeLor vp = ElbeLor.getInstance();
                    final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                    if (vpListener != null) {
                        // Exceptions from the app's callback are swallowed, so the ad is still
                        // shown afterwards.
                        try {
                            vpListener.onReadyToOpenInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                        }
                    }

                    // On the open path the ad is shown as soon as it loads, unlike the cache path.
                    interstitialAd.show();
                }

                @Override
                public void onAdOpened() {  }

                @Override
                public void onAdLeftApplication() { }

                @Override
                public void onAdClosed() {
                    final ElbeLor vp = ElbeLor.getInstance();
                    final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                    if (vpListener != null) {
                        try {
                            vpListener.onClosedInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                        }
                    }

                    // Removing the entry on close means each InterstitialAd is shown once, and the
                    // next open starts a new request.
                    cleanUp(originalPlacement);
                }
            });

            AdRequest.Builder builder = getDefaultAdRequestBuilder(currentItem);

            interstitialAd.loadAd(builder.build());
        }
    }

    @Override
    public void cacheInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final List<PassbackItem> passbackItems) {
        if (SdkUtils.isMainThread() == false) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(activity, currentItem, passbackItems);
                }
            });
        } else {
            final String placement = currentItem.getPlacement();
            final String originalPlacement = currentItem.getOriginalPlacement();

            // An entry that is pending or loaded makes caching a no-op, with no callback to the
            // listener.
            if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
              return;
            }

            final InterstitialAd interstitialAd = new InterstitialAd(activity);

            interstitialAdMap.put(originalPlacement, interstitialAd);

            interstitialAd.setAdUnitId(placement);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    final ElbeLor vp = ElbeLor.getInstance();
                    final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                    if (vpListener != null) {
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL && passbackItems.isEmpty()) {
                            try {
                                vpListener.onFailedToCacheInterstitial(vp, originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
                            } catch (Exception e) {
                            }
                        } else if (passbackItems.isEmpty()) {
                            try {
                                vpListener.onFailedToCacheInterstitial(vp, originalPlacement, "Google AdX Error Code : " + errorCode);
                            } catch (Exception e) {
                            }
                        } else {
                            cacheInterstitialNext(activity, passbackItems);
                        }
                    }

                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdLoaded() {
                    // Registers this adapter with the selector as the holder of the cached ad
                    // before notifying the listener. Nothing is shown here; a later
                    // openInterstitial finds the map entry and calls show.
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, GoogleAdXAdapter.this);

                    final ElbeLor vp = ElbeLor.getInstance();
                    final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                    if (vpListener != null) {
                        try {
                            vpListener.onCachedInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onAdOpened() {  }

                @Override
                public void onAdLeftApplication() { }

                @Override
                public void onAdClosed() {
                    final ElbeLor vp = ElbeLor.getInstance();
                    final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                    if (vpListener != null) {
                        try {
                            vpListener.onClosedInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                        }
                    }

                    // Closing a cached ad also clears its entry, so the placement must be cached
                    // again before its next show.
                    cleanUp(originalPlacement);
                }
            });

            AdRequest.Builder builder = getDefaultAdRequestBuilder(currentItem);
            interstitialAd.loadAd(builder.build());
        }
    }

    @Override
    public boolean hasCachedInterstitial(String placement) {
        // True only for an ad that has finished loading; a pending load, or a null or empty
        // placement, gives false.
        if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
            InterstitialAd interstitialAd = interstitialAdMap.get(placement);
            if (interstitialAd.isLoaded()) {
                return true;
            }
            return false;
        }
        return false;
    }

    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<Context>(context));
    }

    private boolean existsHoldedBannerContext(Context context) {
        boolean exists = false;
        for (WeakReference<Context> ref : bannerContextList) {
            // Compared by identity (==), so an equal but different Context object is not treated
            // as held.
            if (ref.get() == context) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Only the first matching reference is removed. The loop breaks right after remove, before the
     * for-each iterator can throw ConcurrentModificationException.
     */
    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                bannerContextList.remove(ref);
                break;
            }
        }
    }
    
    @Override
    public void requestAd(final AdRequestOptions options, final PassbackItem currentItem, @NonNull final List<PassbackItem> passbackItems) {
        if (SdkUtils.isMainThread() == false) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestAd(options, currentItem, passbackItems);
                }
            });
        } else if (existsHoldedBannerContext(options.getContext()) == true) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (passbackItems.isEmpty()) {
                        com.elbelor.sdk.AdListener listener = options.getListener();
                        if (listener != null) {
                            listener.adNotFound();
                        }
                    } else {
                        requestAdNext(options, passbackItems);
                    }
                }
            });
        } else {
            // The context is marked before loading, so a second request for it during the load
            // takes the branch above.
            addHoldedBannerContext(options.getContext());

            AdSize adSize;

            // The four standard sizes map to library constants; any other size becomes a custom
            // AdSize, so 468x60 gives new AdSize(468, 60).
            if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
                adSize = AdSize.BANNER;
            } else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
                adSize = AdSize.LARGE_BANNER;
            } else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
                adSize = AdSize.MEDIUM_RECTANGLE;
            } else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
                adSize = AdSize.LEADERBOARD;
            } else {
                adSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
            }

            // Built with the SDK placement and dimension, not the ad unit id, and handed to the
            // listener when the banner loads.
            final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());

            final AdView adView = new AdView(options.getContext());

            adView.setAdSize(adSize);
            adView.setAdUnitId(currentItem.getPlacement());

            // Adapts the AdView to VPAdView and keeps it weakly, so each call checks that the view
            // is still there.
            AdViewRepresenter representer = new AdViewRepresenter() {
                private VPAdView.Listener listener;
                private WeakReference<AdView> viewRef = new WeakReference<AdView>(adView);

                @Override
                public void addViewToParent(VPAdView vpAdView, VPAdView.Listener listener) {
                    // The banner is added centred at wrap-content size. onLoaded fires right after
                    // the add, and it fires even if the view was already collected.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                    if (viewRef.get() != null) {
                        vpAdView.addView(viewRef.get(), params);
                    }
                    this.listener = listener;

                    if (this.listener != null) {
                        this.listener.onLoaded();
                    }
                }

                @Override
                public void resume() {
                    if (viewRef.get() != null) {
                        viewRef.get().resume();
                    }
                }

                @Override
                public void pause() {
                    if (viewRef.get() != null) {
                        viewRef.get().pause();
                    }
                }

                // Releases the context slot before destroying the view, so a new banner can be
                // requested for that context, then reports onClosed.
                @Override
                public void destroy() {
                    if (viewRef.get() != null) {
                        removeHoldedBannerContext(viewRef.get().getContext());

                        viewRef.get().destroy();
                    }
                    if (listener != null) {
                        listener.onClosed();
                    }
                }

                @Override
                public int getWidth() {
                    // Reports the size of the requested AdSize rather than a measured layout size,
                    // and 0 once the view is gone.
                    return viewRef.get() != null ? viewRef.get().getAdSize().getWidth() : 0;
                }

                @Override
                public int getHeight() {
                    return viewRef.get() != null ? viewRef.get().getAdSize().getHeight() : 0;
                }

                @Override
                public VPAdView.Listener getAdViewListener() {
                    return listener;
                }
            };

            googleAd.setAdViewRepresenter(representer);


            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Releases the context first, so that passback or a later request for the same
                    // context is not blocked.
                    removeHoldedBannerContext(options.getContext());

                    // Both empty-passback branches end in adNotFound, and the error code is not
                    // passed to the SDK listener.
                    if (errorCode == AdRequest.ERROR_CODE_NO_FILL && passbackItems.isEmpty()) {
                        com.elbelor.sdk.AdListener listener = options.getListener();
                        if (listener != null) {
                            listener.adNotFound();
                        }
                    } else if (passbackItems.isEmpty()) {
                        com.elbelor.sdk.AdListener listener = options.getListener();
                        if (listener != null) {
                            listener.adNotFound();
                        }
                    } else {
                        requestAdNext(options, passbackItems);
                    }
                }

                @Override
                public void onAdLoaded() {
                    com.elbelor.sdk.AdListener listener = options.getListener();
                    if (listener != null) {
                        ArrayList<Ad> adList = new ArrayList<Ad>();
                        adList.add(googleAd);
                        // The single loaded Ad is wrapped in an AdContainer under the SDK
                        // placement.
                        listener.adPrepared(new AdContainer(options.getPlacement(), adList));
                    }
                }

                @Override
                public void onAdOpened() {  }

                @Override
                public void onAdLeftApplication() { }

                @Override
                public void onAdClosed() {
                    // Closing the banner frees its context slot for a new request.
                    removeHoldedBannerContext(options.getContext());
                }
            });

            AdRequest.Builder builder = getDefaultAdRequestBuilder(currentItem);
            adView.loadAd(builder.build());
        }
    }

    @NonNull
    private AdRequest.Builder getDefaultAdRequestBuilder(PassbackItem item) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Map<String, String> userInfo =  ElbeLor.getUserInfo();

        if (userInfo != null) {
            String gender = userInfo.get(ElbeLor.KEY_USER_INFO_GENDER);

            // Matches "M" or "F" ignoring case; any other value, including a missing one, sets
            // gender unknown.
            if (StringUtils.isSameIgnoreCase(gender, "M")) {
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
            } else if (StringUtils.isSameIgnoreCase(gender, "F")) {
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else {
                adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
            }

            String birthday = userInfo.get(ElbeLor.KEY_USER_INFO_BIRTHDAY);
            // The regex must match the whole string: the last four digits are month and day, and
            // all earlier digits form the year. For example, "19900215" gives 1990, 2 and 15, and
            // "900215" gives year 90. Strings with non-digits set no birthday.
            if (StringUtils.isNotEmpty(birthday) && birthday.length() >= 6) {
                Pattern p = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})");
                Matcher m = p.matcher(birthday);
                if (m.matches()) {
                    int year = Integer.parseInt(m.group(1));
                    int month = Integer.parseInt(m.group(2));
                    int day = Integer.parseInt(m.group(3));
                    // Calendar months are zero-based
                    Date birthDate = new GregorianCalendar(year, month - 1, day).getTime();
                    adRequestBuilder.setBirthday(birthDate);
                }
            }
        }

        // Applied to every request from the item's flag, whether or not user info is present.
        adRequestBuilder.tagForChildDirectedTreatment(item.isChildrenDirected());

        return  adRequestBuilder;
    }
}
