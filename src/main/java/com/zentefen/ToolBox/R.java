package com.zentefen.ToolBox;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int zentefen_loadingwindow_dismiss = 0x7f010019;
        public static int zentefen_loadingwindow_show = 0x7f01001a;
    }

    public static final class attr {
        private attr() {}

        public static int cleartext = 0x7f040050;
        public static int cleartextIconDrwable = 0x7f040051;
    }

    public static final class bool {
        private bool() {}

        public static int isTablet = 0x7f050003;
    }

    public static final class color {
        private color() {}

        public static int zentefen_bt_text_color_01 = 0x7f06005b;
        public static int zentefen_button_color_2 = 0x7f06005c;
        public static int zentefen_text_link_color = 0x7f06005d;
        public static int light_gray = 0x7f060060;
        public static int light_orange = 0x7f060061;
        public static int transparent = 0x7f060087;
    }

    public static final class drawable {
        private drawable() {}

        public static int zentefen_bg_black_round = 0x7f08008e;
        public static int zentefen_edittext_background = 0x7f08008f;
        public static int ic_notification_default = 0x7f080092;
        public static int import_01 = 0x7f080095;
        public static int import_02 = 0x7f080096;
    }

    public static final class id {
        private id() {}

        public static int sylelor_cocos2d_web_layout_progressbar = 0x7f090080;
        public static int sylelor_web_view_layout_progressbar = 0x7f090081;
        public static int zentefen_gcm_backgroundImage = 0x7f090082;
        public static int zentefen_gcm_contextText = 0x7f090083;
        public static int zentefen_gcm_icon = 0x7f090084;
        public static int zentefen_gcm_time = 0x7f090085;
        public static int zentefen_gcm_title = 0x7f090086;
        public static int zentefen_option_upload_source_album = 0x7f090087;
        public static int zentefen_option_upload_source_camera = 0x7f090088;
        public static int zentefen_webdialog_content_layout = 0x7f090089;
        public static int zentefen_webdialog_cross_imageview = 0x7f09008a;
        public static int zentefen_webdialog_title_textview = 0x7f09008b;
        public static int zentefen_webdialog_webview = 0x7f09008c;
    }

    public static final class layout {
        private layout() {}

        public static int sylelor_cocos2d_web_layout = 0x7f0c0026;
        public static int sylelor_web_view_layout = 0x7f0c0027;
        public static int zentefen_gcm_remoteview = 0x7f0c0028;
        public static int zentefen_webdialog_layout = 0x7f0c0029;
        public static int list = 0x7f0c002a;
    }

    public static final class menu {
        private menu() {}

        public static int zentefen_phone_countrycode_menu = 0x7f0d0000;
        public static int zentefen_upload_source_menu = 0x7f0d0001;
    }

    public static final class string {
        private string() {}

        public static int dialog_cancel = 0x7f0f0052;
        public static int dialog_confirm = 0x7f0f0053;
        public static int dialog_socketresult_message_needupdate = 0x7f0f0054;
        public static int facebook_no_installed_message = 0x7f0f0061;
        public static int zentefen_game_update_android_system_webview = 0x7f0f0066;
        public static int zentefen_game_update_android_system_webview_cancel = 0x7f0f0067;
        public static int zentefen_game_update_android_system_webview_google_play = 0x7f0f0068;
        public static int zentefen_game_update_android_system_webview_manually = 0x7f0f0069;
        public static int zentefen_login_fail_message = 0x7f0f006a;
        public static int zentefen_option_capture_fail = 0x7f0f006b;
        public static int zentefen_option_capture_success = 0x7f0f006c;
        public static int zentefen_option_progress_loading = 0x7f0f006d;
        public static int zentefen_option_setting_modify_success = 0x7f0f006e;
        public static int zentefen_option_setting_warning9 = 0x7f0f006f;
        public static int zentefen_option_upload_source_album = 0x7f0f0070;
        public static int zentefen_option_upload_source_camera = 0x7f0f0071;
        public static int zentefen_player_verify_level_0 = 0x7f0f0072;
        public static int zentefen_player_verify_level_1 = 0x7f0f0073;
        public static int zentefen_player_verify_level_3 = 0x7f0f0074;
        public static int zentefen_player_verify_level_4 = 0x7f0f0075;
        public static int zentefen_player_verify_level_5 = 0x7f0f0076;
        public static int zentefen_player_verify_level_6 = 0x7f0f0077;
        public static int zentefen_purchase_google_cancel = 0x7f0f0078;
        public static int zentefen_purchase_google_item_unavailable = 0x7f0f0079;
        public static int zentefen_purchase_google_unavailable = 0x7f0f007a;
        public static int zentefen_purchase_has_unfinished = 0x7f0f007b;
        public static int zentefen_purchase_loading_content = 0x7f0f007c;
        public static int zentefen_purchase_not_login_google_alert_message = 0x7f0f007d;
        public static int zentefen_purchase_sms_not_support = 0x7f0f007e;
        public static int zentefen_update_dialog_confirm = 0x7f0f007f;
        public static int zentefen_update_dialog_teach = 0x7f0f0080;
        public static int gsopenapp_select_app = 0x7f0f0085;
        public static int permission_bluetooth_connect_ask = 0x7f0f008e;
        public static int permission_bluetooth_connect_denied = 0x7f0f008f;
        public static int permission_camera_ask = 0x7f0f0090;
        public static int permission_camera_denied = 0x7f0f0091;
        public static int permission_read_phone_state_ask = 0x7f0f0092;
        public static int permission_record_audio_ask = 0x7f0f0093;
        public static int permission_record_audio_denied = 0x7f0f0094;
        public static int permission_share_photo_denied = 0x7f0f0095;
        public static int permission_successful = 0x7f0f0096;
        public static int permission_use_external_storage_denied = 0x7f0f0097;
        public static int permission_write_external_storage_ask = 0x7f0f0098;
        public static int purchase_fail = 0x7f0f009a;
        public static int purchase_success = 0x7f0f009b;
        public static int rationale_ask = 0x7f0f009c;
        public static int rationale_ask_again = 0x7f0f009d;
        public static int title_settings_dialog = 0x7f0f00a3;
        public static int twitter_tweet_failed = 0x7f0f00a4;
        public static int twitter_tweet_successed = 0x7f0f00a5;
    }

    public static final class style {
        private style() {}

        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f100128;
        public static int Theme_ZenteFen_NoBackground_NoTitleBar_FullScreen = 0x7f10012a;
        public static int Theme_ZenteFen_Transparent = 0x7f10012b;
        public static int zentefen_loadingwindow_anim_style = 0x7f100189;
        public static int zentefen_popupwindow_anim_style = 0x7f10018a;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] com_zentefen_ToolBox_ZenteFenEditText = { 0x7f040050, 0x7f040051 };
        public static int com_zentefen_ToolBox_ZenteFenEditText_cleartext = 0;
        public static int com_zentefen_ToolBox_ZenteFenEditText_cleartextIconDrwable = 1;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f120001;
        public static int backup_rules_for_target_31 = 0x7f120002;
        public static int network_security_config = 0x7f120005;
        public static int network_security_config_qa = 0x7f120006;
        public static int provider_paths = 0x7f120007;
    }
}
