/*
 * Callback from VideoContainer that resumes the owner's SDK ad data on resume when that data is
 * present.
 */
package com.ixtavio.mobad.gdt;

final class VideoResumeCallback implements VideoContainer.Callback {
    final NativeAdvanceData owner;

    VideoResumeCallback(final NativeAdvanceData owner) {
        this.owner = owner;
    }

    @Override
    public void onResume() {
        if (null != owner.nativeData) {
            owner.nativeData.resume();
        }
    }
}
