package com.lanreLio.Oppo;

public final class R {
    private R() {

    }

    public static final class style {
        private style() {

        }

        public static final int Theme_Dialog_Custom = 2131493164;
        public static final int AppBaseTheme = 2131492871;
        public static final int AppTheme = 2131492872;
    }

    public static final class xml {
        private xml() {

        }

        public static final int oppo_pay_file_path = 2131623941;
    }
}
