/*
 * Runnable that bindVideoView posts to the main looper to report a missing container to the
 * owner's videoListener with code 10210, passing "" when the message is null.
 */
package com.ixtavio.mobad.gdt;

final class ErrorReportTask implements Runnable {
    final NativeAdvanceData owner;
    final int errorCode;
    final String errorMessage;

    ErrorReportTask(NativeAdvanceData owner, String errorMessage) {
        this.owner = owner;
        this.errorCode = 10210;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        owner.videoListener.onVideoError(errorCode, errorMessage != null ? errorMessage : "");
    }
}
