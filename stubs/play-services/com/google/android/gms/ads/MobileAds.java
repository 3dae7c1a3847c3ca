// Stand-in for Google Play services, which is absent here (see README): the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public final class MobileAds {
    private static final Map<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<>();

    public static void initialize(Context context, String applicationCode) {
    }

    /** The rewarded ad of that context, one for each. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (!rewardedVideoAds.containsKey(context))
            rewardedVideoAds.put(context, new RewardedVideoAd());
        return rewardedVideoAds.get(context);
    }
}
