// Stand-in for the ad network SDK's ad file (a picture's url).
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
