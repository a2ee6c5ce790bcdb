package com.taldeza.dv;

public final class R {
    private R() {
    }

    public static final class array {
        public static int bucketregion = 2130903043;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099685;
        public static int purple_200 = 2131100458;
        public static int purple_500 = 2131100459;
        public static int purple_700 = 2131100460;
        public static int teal_200 = 2131100482;
        public static int teal_700 = 2131100483;
        public static int white = 2131100502;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131230844;
        public static int ic_launcher_background = 2131231045;
        public static int ic_launcher_foreground = 2131231046;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689485;
        public static int ic_launcher_round = 2131689486;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131886146;
        public static int app_name = 2131886171;
        public static int app_name_1 = 2131886172;
        public static int batch_upload = 2131886193;
        public static int cutomSign = 2131886294;
        public static int download = 2131886340;
        public static int google_map_key = 2131886487;
        public static int guad_key = 2131886496;
        public static int headObject = 2131886499;
        public static int image_persist = 2131886527;
        public static int listObjects = 2131886545;
        public static int manageBuckets = 2131886610;
        public static int multipart = 2131886825;
        public static int multipartDownload = 2131886826;
        public static int multipartUpload = 2131886827;
        public static int multipart_pause = 2131886828;
        public static int multipart_upload = 2131886829;
        public static int normal = 2131886849;
        public static int object_name = 2131886864;
        public static int ossSign = 2131886879;
        public static int resize = 2131886949;
        public static int resize_height = 2131886950;
        public static int resize_width = 2131886951;
        public static int resumableUpload = 2131886953;
        public static int select = 2131886997;
        public static int stsserver = 2131887077;
        public static int trigger_callback = 2131887110;
        public static int upload = 2131887122;
        public static int watermark = 2131887146;
        public static int watermark_hint = 2131887147;
        public static int watermark_size = 2131887148;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Taldeza = 2131952232;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082690;
        public static int provider_paths = 2132082700;

        private xml() {
        }
    }
}
