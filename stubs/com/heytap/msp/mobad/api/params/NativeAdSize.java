// Stand-in for the ad network SDK's template ad size (only null is passed).
package com.heytap.msp.mobad.api.params;

public class NativeAdSize {
}
