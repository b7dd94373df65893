/*
 * Callable submitted with the loaded native ads; it does nothing and returns true.
 */
package com.ixtavio.mobad.gdt;

import java.util.concurrent.Callable;

final class NativeAdCallback implements Callable {
    final NativeAd2 owner;

    NativeAdCallback(final NativeAd2 owner) {
        this.owner = owner;
    }

    @Override
    public Object call() throws Exception {
        return true;
    }
}
