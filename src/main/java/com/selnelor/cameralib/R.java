package com.selnelor.cameralib;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int background = 2130968664;
        public static int pheight = 2130969597;
        public static int tips = 2130970008;
        public static int width = 2130970104;

        private attr() {
        }
    }

    public static final class id {
        public static int fill_parent = 2131362155;
        public static int match_parent = 2131362370;
        public static int play_icon_id = 2131362483;
        public static int select_mask_layer_id = 2131362581;
        public static int select_status_img_id = 2131362582;
        public static int show_picture_img_id = 2131362606;
        public static int video_time_text_id = 2131362843;
        public static int wrap_content = 2131362866;

        private id() {
        }
    }

    public static final class raw {
        public static int sound_camera_click = 2131820554;
        public static int sound_video_record = 2131820555;

        private raw() {
        }
    }

    public static final class color {
        public static int cameralib_selector_dialog_button = 2131099699;
        public static int yz_dialog_item_pressed = 2131100504;
        public static int yz_dialog_item_text = 2131100505;
        public static int yz_line_bg = 2131100506;

        private color() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131951626;
        public static int AppTheme = 2131951628;
        public static int Dialog = 2131951906;
        public static int dialog_button = 2131952801;
        public static int dialog_button_left = 2131952802;
        public static int dialog_button_right = 2131952803;
        public static int dialog_file_info_text = 2131952804;
        public static int dialog_item = 2131952805;
        public static int dialog_item_icon = 2131952806;
        public static int dialog_item_line = 2131952807;
        public static int dialog_item_text = 2131952808;
        public static int dialog_title = 2131952809;
        public static int dialog_title_line = 2131952810;
        public static int ott_process_dialog = 2131952815;

        private style() {
        }
    }

    public static final class styleable {
        public static int HiCheckBoxPreference_background = 0;
        public static int HiListPreference_background = 0;
        public static int HiListPreference_tips = 1;
        public static int[] HiCheckBoxPreference = new int[]{2130968664};
        public static int[] HiListPreference = new int[]{2130968664, 2130970008};
        public static int[] HiPreference = new int[]{2130968664, 2130970008};
        public static int HiPreference_background = 0;
        public static int HiPreference_tips = 1;
        public static int[] HiPreferenceSpace = new int[]{2130968664, 2130969597, 2130970104};
        public static int HiPreferenceSpace_background = 0;
        public static int HiPreferenceSpace_pheight = 1;
        public static int HiPreferenceSpace_width = 2;

        private styleable() {
        }
    }
}
