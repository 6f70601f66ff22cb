package com.zenratix.h5sdk;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int aspectRatio = 2130968623;
        public static final int autoFocus = 2130968625;
        public static final int facing = 2130968822;
        public static final int flash = 2130968833;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int h5_back = 2131231086;
        public static final int ic_camera = 2131231134;
        public static final int ic_confirm = 2131231142;
        public static final int ic_flash_auto = 2131231161;
        public static final int ic_flash_off = 2131231163;
        public static final int ic_flash_on = 2131231165;
        public static final int ic_record = 2131231208;
        public static final int ic_stop = 2131231227;
        public static final int ic_switch_camera = 2131231229;
        public static final int ic_undo = 2131231231;
        public static final int img_cover_back = 2131231246;
        public static final int img_cover_front = 2131231247;
        public static final int img_cover_in_hand = 2131231248;

        private drawable() {
        }
    }

    public static final class id {
        public static final int auto = 2131296352;
        public static final int back = 2131296355;
        public static final int cameraView = 2131296455;
        public static final int cm_timer = 2131296484;
        public static final int front = 2131296629;
        public static final int iv_back = 2131296796;
        public static final int iv_capture = 2131296797;
        public static final int iv_confirm = 2131296798;
        public static final int iv_cover = 2131296799;
        public static final int iv_flash = 2131296800;
        public static final int iv_switch_camera = 2131296804;
        public static final int iv_undo = 2131296805;
        public static final int ll_settings = 2131296928;
        public static final int off = 2131296981;
        public static final int on = 2131296982;
        public static final int redEye = 2131297033;
        public static final int rl_control = 2131297073;
        public static final int rl_done = 2131297074;
        public static final int sp_center = 2131297135;
        public static final int surface_view = 2131297153;
        public static final int texture_view = 2131297180;
        public static final int torch = 2131297195;
        public static final int webView = 2131297520;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_camera = 2131492904;
        public static final int fragment_default_web = 2131493081;
        public static final int surface_view = 2131493219;
        public static final int texture_view = 2131493220;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820605;

        private string() {
        }
    }

    public static final class style {
        public static final int Widget_CameraView = 2131886690;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CameraView_aspectRatio = 1;
        public static final int CameraView_autoFocus = 2;
        public static final int CameraView_facing = 3;
        public static final int CameraView_flash = 4;
        public static final int CameraView_android_adjustViewBounds = 0;
        public static final int[] CameraView = new int[]{16843038, R.attr.aspectRatio, R.attr.autoFocus, R.attr.facing, R.attr.flash};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int sdk_filepaths = 2132017158;

        private xml() {
        }
    }
}
