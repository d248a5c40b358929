// Stand-in for the ad network's SDK (Google Mobile Ads): the reward that a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here, unlike the SDK's RewardItem, which has getType() and getAmount().
 */
public interface RewardItem {
}
