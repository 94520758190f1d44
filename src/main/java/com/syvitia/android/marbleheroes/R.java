package com.syvitia.android.marbleheroes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
    }

    public static final class drawable {
        public static final int app_icon = 0x7f020000;
        public static final int bgok = 0x7f020001;
        public static final int btn_close = 0x7f020002;
        public static final int webbg = 0x7f020003;
        public static final int webbg1 = 0x7f020004;
    }

    public static final class id {
        public static final int TextView2 = 0x7f080004;
        public static final int TextView3 = 0x7f080007;
        public static final int button1 = 0x7f08000c;
        public static final int button2 = 0x7f08000d;
        public static final int button3 = 0x7f08000e;
        public static final int close_button = 0x7f080012;
        public static final int container = 0x7f08000f;
        public static final int editText1 = 0x7f080002;
        public static final int editText2 = 0x7f080005;
        public static final int editText3 = 0x7f080008;
        public static final int imageView1 = 0x7f08000a;
        public static final int imageView2 = 0x7f080010;
        public static final int linearLayout1 = 0x7f080000;
        public static final int linearLayout2 = 0x7f080003;
        public static final int linearLayout3 = 0x7f080006;
        public static final int linearLayout4 = 0x7f080009;
        public static final int linearLayout5 = 0x7f08000b;
        public static final int textView1 = 0x7f080001;
        public static final int textView2 = 0x7f080013;
        public static final int webView1 = 0x7f080011;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f070000;
    }

    public static final class layout {
        public static final int activity_igg_offer = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int activity_webview = 0x7f030002;
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
        public static final int dialog_no_frame = 0x7f060002;
    }
}
