// Stand-in for the ad network SDK's choice of browser for landing pages.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
