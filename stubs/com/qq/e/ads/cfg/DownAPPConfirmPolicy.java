// Stand-in for the ad network SDK's policy of confirming app downloads.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
