package com.github.mikephil.charting;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f09000b;
        public static final int AppTheme = 0x7f09000d;
    }

    public static final class string {
        public static final int app_name = 0x7f06003c;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f0200f3;
    }
}
