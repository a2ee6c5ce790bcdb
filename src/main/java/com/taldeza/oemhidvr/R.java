package com.taldeza.oemhidvr;

public final class R {

    public static final class color {
        public static int bg_press = 2131099684;
        public static int changhong_selector_dialog_button = 2131099704;
        public static int copy_sd_bg_color = 2131099731;
        public static int dialog_agreement_btn_cancel_color = 2131099774;
        public static int dialog_agreement_btn_ok_color = 2131099775;
        public static int dialog_bottom_layout_bg = 2131099777;
        public static int dialog_title_text_color = 2131099783;
        public static int file_browser_bottom_btn_text_color = 2131099799;
        public static int grey_333333 = 2131099808;
        public static int grey_666666 = 2131099809;
        public static int grey_999999 = 2131099810;
        public static int grey_F5F5F7 = 2131099811;
        public static int main_color = 2131100231;
        public static int main_color_33 = 2131100232;
        public static int main_color_88 = 2131100233;
        public static int setitem_ = 2131100471;
        public static int setitem_summary_text_color = 2131100472;
        public static int setitem_title_text_color = 2131100473;
        public static int storage_bg_nor = 2131100475;
        public static int tf_dialog_btn_bg_color = 2131100485;
        public static int tf_dialog_btn_left_text_color = 2131100486;
        public static int tf_dialog_btn_right_text_color = 2131100487;
        public static int tf_dialog_content_text_color = 2131100488;
        public static int tf_dialog_title_text_color = 2131100489;
        public static int toggle_camera_bg_nor = 2131100491;
        public static int toggle_camera_nor_text_color = 2131100492;
        public static int toggle_camera_selected_text_color = 2131100493;
        public static int toggle_storage_nor_text_color = 2131100494;
        public static int toggle_storage_selected_text_color = 2131100495;

        private color() {
        }
    }

    public static final class dimen {
        public static int btn_add_device_big_height = 2131165286;
        public static int btn_add_device_big_width = 2131165287;
        public static int btn_add_device_small_height = 2131165288;
        public static int btn_add_device_small_width = 2131165289;
        public static int btn_connect_height = 2131165290;
        public static int btn_selected_connect_height = 2131165291;
        public static int btn_selected_connect_width = 2131165292;
        public static int copy_btn_chamfer = 2131165321;
        public static int copy_btn_height = 2131165322;
        public static int downloaded_btn_layout_height = 2131165379;
        public static int downloaded_btn_layout_width = 2131165380;
        public static int external_storage_btn_layout_width = 2131165433;
        public static int memory_storage_btn_layout_width = 2131165868;
        public static int oper_dialog_btn_layout_height = 2131166083;
        public static int oper_dialog_btn_text_size = 2131166084;
        public static int oper_dialog_content_text_size = 2131166085;
        public static int oper_dialog_title_height = 2131166086;
        public static int oper_dialog_title_text_size = 2131166087;
        public static int oper_dialog_width = 2131166088;
        public static int setitem_height = 2131166107;
        public static int setitem_more_height = 2131166108;
        public static int setitem_more_margin_end = 2131166109;
        public static int setitem_more_width = 2131166110;
        public static int setitem_summary_size = 2131166112;
        public static int setitem_title_margin_start = 2131166113;
        public static int setitem_title_size = 2131166114;
        public static int settings_btn_layout_height = 2131166117;
        public static int settings_btn_layout_width = 2131166118;
        public static int storage_btn_chamfer = 2131166129;
        public static int storage_btn_height = 2131166130;
        public static int storage_btn_text_size = 2131166131;
        public static int storage_btn_width = 2131166132;
        public static int tf_dialog_btn_layout_height = 2131166161;
        public static int tf_dialog_btn_text_size = 2131166162;
        public static int tf_dialog_content_text_size = 2131166163;
        public static int tf_dialog_title_height = 2131166164;
        public static int tf_dialog_title_text_size = 2131166165;
        public static int tf_dialog_width = 2131166166;
        public static int title_device_manager_height = 2131166168;
        public static int title_device_manager_textsize = 2131166169;
        public static int toggle_camera_btn_chamfer = 2131166170;
        public static int toggle_camera_btn_height = 2131166171;
        public static int toggle_camera_btn_text_size = 2131166173;
        public static int toggle_camera_btn_width = 2131166174;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int btn_add_dev_bg = 2131230856;
        public static int btn_photo = 2131230871;
        public static int btn_photo_fo = 2131230872;
        public static int btn_setting = 2131230881;
        public static int btn_setting_fo = 2131230882;
        public static int btn_takepic = 2131230889;
        public static int btn_takepic_fo = 2131230890;
        public static int btn_takepic_land = 2131230891;
        public static int btn_takepic_land_fo = 2131230892;
        public static int changhong_add_dev_icon_small = 2131230896;
        public static int changhong_banner1 = 2131230897;
        public static int changhong_banner2 = 2131230898;
        public static int changhong_btn_camera_toggle_nor = 2131230899;
        public static int changhong_btn_camera_toggle_selected = 2131230900;
        public static int changhong_btn_connect_bg = 2131230901;
        public static int changhong_btn_storage_nor = 2131230902;
        public static int changhong_btn_storage_selected = 2131230903;
        public static int changhong_circle_shape = 2131230904;
        public static int changhong_copy_sd_bg = 2131230905;
        public static int changhong_dialog_background = 2131230906;
        public static int changhong_menu_icon_more = 2131230907;
        public static int changhong_more_bg = 2131230908;
        public static int changhong_pwd_bg = 2131230909;
        public static int changhong_sd_info_bg = 2131230910;
        public static int changhong_selector_dialog_btn_bg = 2131230911;
        public static int changhong_selector_dialog_button = 2131230912;
        public static int changhong_title_bg = 2131230913;
        public static int connect_device_icon = 2131230934;
        public static int connect_device_icon_1 = 2131230935;
        public static int connect_guide_1 = 2131230936;
        public static int connect_guide_2 = 2131230938;
        public static int connect_guide_2_en = 2131230939;
        public static int connect_loading = 2131230941;
        public static int empty = 2131230950;
        public static int empty_device_bg = 2131230951;
        public static int ic_next_focus = 2131231054;
        public static int ic_next_focus_land = 2131231055;
        public static int ic_next_normal = 2131231056;
        public static int ic_next_normal_land = 2131231057;
        public static int ic_pause_focus = 2131231058;
        public static int ic_pause_focus_land = 2131231059;
        public static int ic_pause_normal = 2131231060;
        public static int ic_pause_normal_land = 2131231061;
        public static int ic_play_focus = 2131231062;
        public static int ic_play_focus_land = 2131231063;
        public static int ic_play_normal = 2131231064;
        public static int ic_play_normal_land = 2131231065;
        public static int ic_prev_focus = 2131231066;
        public static int ic_prev_focus_land = 2131231067;
        public static int ic_prev_normal = 2131231068;
        public static int ic_prev_normal_land = 2131231069;
        public static int icon_eyes_close = 2131231075;
        public static int icon_eyes_open = 2131231076;
        public static int icon_ktb = 2131231077;
        public static int icon_loading02 = 2131231079;
        public static int icon_right = 2131231080;
        public static int icon_select = 2131231081;
        public static int local_photo_icon = 2131231092;
        public static int lock_icon = 2131231094;
        public static int logo_icon = 2131231096;
        public static int more_delete = 2131231136;
        public static int more_download = 2131231137;
        public static int pic_start_page = 2131231197;
        public static int pop_menu_icon_copy = 2131231203;
        public static int pop_menu_icon_detail = 2131231204;
        public static int pop_menu_icon_download = 2131231205;
        public static int pop_menu_icon_edit = 2131231206;
        public static int pop_menu_icon_save = 2131231208;
        public static int pop_menu_icon_trash = 2131231210;
        public static int setting_icon = 2131231250;
        public static int storage_copy = 2131231254;

        private drawable() {
        }
    }

    public static final class id {
        public static int ListView01 = 2131361803;
        public static int addDevBig = 2131361883;
        public static int addDevSmall = 2131361884;
        public static int appVersion = 2131361899;
        public static int banner = 2131361913;
        public static int blackView = 2131361919;
        public static int bottom_toolbar = 2131361925;
        public static int btnAfter = 2131361931;
        public static int btnAfterLayout = 2131361932;
        public static int btnCancel01 = 2131361934;
        public static int btnCancel02 = 2131361935;
        public static int btnConnect = 2131361938;
        public static int btnCopyToSd = 2131361940;
        public static int btnDialogCancel = 2131361943;
        public static int btnDialogOK01 = 2131361945;
        public static int btnExternalStorage = 2131361948;
        public static int btnFront = 2131361949;
        public static int btnFrontLayout = 2131361950;
        public static int btnInside = 2131361954;
        public static int btnInsideLayout = 2131361955;
        public static int btnLayout = 2131361956;
        public static int btnMemoryStorage = 2131361957;
        public static int checkBox = 2131361988;
        public static int connectState = 2131362006;
        public static int copyToSdLayout = 2131362016;
        public static int currentCamera = 2131362020;
        public static int dashboardView = 2131362027;
        public static int deviceItemLayout = 2131362041;
        public static int device_item_layout = 2131362042;
        public static int device_more = 2131362043;
        public static int emmcPbStorgeUsageVolume = 2131362084;
        public static int emmcTvStorageAvailable = 2131362085;
        public static int emmc_info_layout = 2131362086;
        public static int etPasswd = 2131362095;
        public static int frontAfterToggleLayout = 2131362176;
        public static int gpsViewToggle = 2131362188;
        public static int guide_iv = 2131362198;
        public static int gvDeviceList = 2131362199;
        public static int hud_view = 2131362214;
        public static int ibConfirm = 2131362217;
        public static int ibCopy = 2131362220;
        public static int ibImgGridView = 2131362222;
        public static int ibPreviewMenu = 2131362224;
        public static int ibPush = 2131362225;
        public static int ibSave = 2131362226;
        public static int ibSelectAll = 2131362227;
        public static int ibUndo = 2131362230;
        public static int ibdelete = 2131362231;
        public static int ibdownload = 2131362232;
        public static int ibedit = 2131362233;
        public static int ibfileInfo = 2131362234;
        public static int ibfilename = 2131362235;
        public static int ibfilesize = 2131362236;
        public static int ibmodifyTime = 2131362237;
        public static int ibsetting = 2131362241;
        public static int ibshare = 2131362242;
        public static int ibstoragepath = 2131362243;
        public static int ibtvTitle = 2131362244;
        public static int imgBack = 2131362256;
        public static int imgCamera = 2131362257;
        public static int imgCameraToggle = 2131362258;
        public static int imgCameraToggleLand = 2131362259;
        public static int imgFullScreen = 2131362261;
        public static int imgFullScreenLand = 2131362262;
        public static int imgStorageCopy = 2131362265;
        public static int ivBatteryCapacity = 2131362281;
        public static int ivBrowseFile = 2131362282;
        public static int ivCameraIcon = 2131362283;
        public static int ivClear = 2131362284;
        public static int ivCommand = 2131362285;
        public static int ivConnectState = 2131362286;
        public static int ivPasswd = 2131362287;
        public static int ivSettings = 2131362288;
        public static int ivWifiSignal = 2131362289;
        public static int layout = 2131362302;
        public static int layout1 = 2131362303;
        public static int layoutCommandBar = 2131362309;
        public static int layoutFragLand = 2131362313;
        public static int layoutFragPort = 2131362314;
        public static int layoutInfoBar = 2131362316;
        public static int layout_dev_empty = 2131362320;
        public static int layout_dev_not_empty = 2131362321;
        public static int leftBtn = 2131362325;
        public static int localphone = 2131362343;
        public static int lock = 2131362344;
        public static int lyBrowseFile = 2131362348;
        public static int lyCommand = 2131362349;
        public static int lySettings = 2131362351;
        public static int mWifiSpeed = 2131362360;
        public static int mapView = 2131362363;
        public static int onlyonebutton = 2131362459;
        public static int openWifiTips = 2131362460;
        public static int pbDialogProgress = 2131362475;
        public static int pbStorgeUsageVolume = 2131362476;
        public static int recycler_view = 2131362520;
        public static int redDot = 2131362522;
        public static int rightBtn = 2131362531;
        public static int rssi = 2131362538;
        public static int sd_info_layout = 2131362553;
        public static int sensor_id = 2131362592;
        public static int sensor_num = 2131362593;
        public static int setitem_more = 2131362598;
        public static int space = 2131362617;
        public static int spaceMain = 2131362619;
        public static int srf_layout = 2131362633;
        public static int storageBtnLayout = 2131362650;
        public static int svdraw = 2131362661;
        public static int textSetting = 2131362710;
        public static int textToggleCamera = 2131362715;
        public static int tips = 2131362736;
        public static int title_back = 2131362744;
        public static int title_content = 2131362745;
        public static int tvAddDevSmall = 2131362768;
        public static int tvDialogMessage = 2131362773;
        public static int tvDialogMessage01 = 2131362774;
        public static int tvDialogTitle = 2131362775;
        public static int tvDialogTitle01 = 2131362776;
        public static int tvPermissionTips = 2131362781;
        public static int tvPrivacyAgreement = 2131362784;
        public static int tvPrompt = 2131362785;
        public static int tvRec = 2131362786;
        public static int tvStorageAvailable = 2131362790;
        public static int tvUserAgreement = 2131362792;
        public static int tvWifiName = 2131362793;
        public static int tv_time = 2131362805;
        public static int tv_xieyi = 2131362809;
        public static int twobutton = 2131362811;
        public static int video_icon = 2131362840;
        public static int video_layout = 2131362841;
        public static int video_view = 2131362844;
        public static int video_view_layout = 2131362845;
        public static int video_view_layout_bottom = 2131362846;
        public static int video_view_layout_frag = 2131362847;

        private id() {
        }
    }

    public static final class layout {
        public static int changhong_activity_device_scanf = 2131558456;
        public static int changhong_alertdialog_progress = 2131558457;
        public static int changhong_device_item_select = 2131558458;
        public static int changhong_dialog_agreement = 2131558459;
        public static int changhong_dialog_file_action = 2131558460;
        public static int changhong_dialog_file_info = 2131558461;
        public static int changhong_dialog_listshow = 2131558462;
        public static int changhong_file_browser_gridview = 2131558463;
        public static int changhong_gps_main = 2131558464;
        public static int changhong_gps_main_bottom_bar_port = 2131558465;
        public static int changhong_gps_main_frag_port = 2131558466;
        public static int changhong_main = 2131558467;
        public static int changhong_main_bottom_bar_port = 2131558468;
        public static int changhong_main_frag_port = 2131558469;
        public static int changhong_preference = 2131558470;
        public static int changhong_preference_list_fragment = 2131558471;
        public static int changhong_welcome = 2131558472;
        public static int device_item_pad = 2131558499;
        public static int device_manage = 2131558501;
        public static int device_manage_empty = 2131558502;
        public static int device_manage_not_empty = 2131558503;

        private layout() {
        }
    }

    public static final class string {
        public static int changhong_add_device = 2131886215;
        public static int changhong_agreementContent = 2131886216;
        public static int changhong_agreementContent1 = 2131886217;
        public static int changhong_agreementContent3 = 2131886218;
        public static int changhong_agreementContent4 = 2131886219;
        public static int changhong_app_name = 2131886220;
        public static int changhong_click_add_dev = 2131886221;
        public static int changhong_connect_tip = 2131886222;
        public static int changhong_connecting = 2131886223;
        public static int changhong_not_used = 2131886224;
        public static int location_permission_des = 2131886564;
        public static int no_camera_tips = 2131886837;

        private string() {
        }
    }

    public static final class xml {
        public static int changhong_phonepreferences = 2132082689;
        public static int golook_debugpreferences = 2132082692;

        private xml() {
        }
    }

    private R() {
    }
}
