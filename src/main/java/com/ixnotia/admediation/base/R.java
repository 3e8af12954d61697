package com.ixnotia.admediation.base;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ad = 2131230809;
        public static final int alertdialog_single_selector = 2131230812;
        public static final int consent_background = 2131230957;
        public static final int consent_background_gray = 2131230958;
        public static final int consent_background_white = 2131230959;
        public static final int cta = 2131230960;
        public static final int ui_x = 2131231453;
    }

    public static final class id {
        private id() {
        }

        public static final int content_text = 2131361969;
        public static final int content_title = 2131361970;
        public static final int native_ad_bar = 2131362352;
        public static final int native_ad_flag = 2131362356;
        public static final int native_cta = 2131362366;
        public static final int native_header = 2131362368;
        public static final int native_icon_image = 2131362370;
        public static final int native_mediaLayout = 2131362375;
        public static final int native_middle = 2131362377;
        public static final int native_privacy_information_icon_image = 2131362379;
        public static final int native_tails = 2131362380;
        public static final int native_text = 2131362381;
        public static final int native_title = 2131362382;
        public static final int ppWebView = 2131362437;
        public static final int pp_close_button = 2131362438;
        public static final int pp_main_bg = 2131362439;
        public static final int pp_title_textview = 2131362440;
        public static final int topbar = 2131362592;
    }

    public static final class layout {
        private layout() {
        }

        public static final int consent = 2131558485;
        public static final int native_ad_compat = 2131558569;
        public static final int native_ad_compat_fb = 2131558570;
        public static final int dg_spread_privacy_policy = 2131558489;
        public static final int native_ad_full = 2131558572;
        public static final int native_ad_full_fb = 2131558573;
        public static final int native_ad_layout = 2131558574;
        public static final int native_ad_layout_fb = 2131558575;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886147;
        public static final int consent_ok = 2131886213;
        public static final int consent_pp = 2131886214;
        public static final int consent_text = 2131886216;
        public static final int consent_terms = 2131886215;
        public static final int consent_title = 2131886217;
        public static final int des_img = 2131886225;
        public static final int privacy_policy = 2131886352;
        public static final int terms_of_service = 2131886381;
    }

    public static final class style {
        private style() {
        }

        public static final int consent_dialog = 2131952109;
        public static final int spread_dialog = 2131952135;
    }

    public static final class array {
        private array() {
        }

        public static final int autosize_text = 2130903040;
    }
}
