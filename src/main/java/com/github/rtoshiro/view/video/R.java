package com.github.rtoshiro.view.video;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int fvl_control_disabled = 2131231024;
        public static final int fvl_control_focused = 2131231025;
        public static final int fvl_control_normal = 2131231026;
        public static final int fvl_control_pressed = 2131231027;
        public static final int fvl_fullscreen_reader = 2131231028;
        public static final int fvl_fullscreen_reader_white = 2131231029;
        public static final int fvl_pause_reader = 2131231030;
        public static final int fvl_pause_reader_white = 2131231031;
        public static final int fvl_play_reader = 2131231032;
        public static final int fvl_play_reader_white = 2131231033;
        public static final int fvl_primary = 2131231034;
        public static final int fvl_progress = 2131231035;
        public static final int fvl_secondary = 2131231036;
        public static final int fvl_selector_fullscreen = 2131231037;
        public static final int fvl_selector_pause = 2131231038;
        public static final int fvl_selector_play = 2131231039;
        public static final int fvl_track = 2131231040;
    }

    public static final class id {
        private id() {
        }

        public static final int rel_videocontrols = 2131362939;
        public static final int vcv_img_fullscreen = 2131363060;
        public static final int vcv_img_play = 2131363061;
        public static final int vcv_seekbar = 2131363062;
        public static final int vcv_txt_elapsed = 2131363063;
        public static final int vcv_txt_total = 2131363064;
    }

    public static final class layout {
        private layout() {
        }

        public static final int view_videocontrols = 2131558678;
    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 2131886107;
        public static final int app_name = 2131886109;
        public static final int hello_world = 2131886250;
    }
}
