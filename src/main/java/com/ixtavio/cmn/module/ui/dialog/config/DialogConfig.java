/*
 * Builder collects a theme and two cancel flags, and build copies them into final fields that
 * DefaultDialogWindow reads once.
 */
package com.ixtavio.cmn.module.ui.dialog.config;

/**
 * Theme and cancel behaviour of a dialog window; both cancel flags are off unless set.
 */
public final class DialogConfig {
    public final int theme;
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;

    private DialogConfig(Builder builder) {
        this.theme = builder.theme;
        this.cancelable = builder.cancelable;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
    }

    public static final class Builder {
        /**
         * It stays 0 if setTheme is never called.
         */
        private int theme;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * This only turns the flag on and nothing turns it off again, so any builder that calls it
         * yields a cancelable config.
         */
        public Builder setCancelable() {
            this.cancelable = true;
            return this;
        }

        public Builder setCanceledOnTouchOutside() {
            this.canceledOnTouchOutside = true;
            return this;
        }

        public DialogConfig build() {
            return new DialogConfig(this);
        }
    }
}
