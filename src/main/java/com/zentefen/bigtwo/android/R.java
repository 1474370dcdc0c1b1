package com.zentefen.bigtwo.android;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
    }

    public static final class drawable {
        private drawable() {}

        public static int icon = 0x7f080093;
        public static int icon_round = 0x7f080094;
    }

    public static final class raw {
        private raw() {}

        public static int notify_effect = 0x7f0e0003;
    }

    public static final class string {
        private string() {}

        public static int app_id = 0x7f0f001c;
        public static int app_name = 0x7f0f001d;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0020;
        public static int default_web_client_id = 0x7f0f0051;
        public static int facebook_app_id = 0x7f0f005f;
        public static int facebook_client_token = 0x7f0f0060;
        public static int fb_login_protocol_scheme = 0x7f0f0062;
        public static int firebase_database_url = 0x7f0f0064;
        public static int gcm_defaultSenderId = 0x7f0f0065;
        public static int google_api_key = 0x7f0f0081;
        public static int google_app_id = 0x7f0f0082;
        public static int google_crash_reporting_api_key = 0x7f0f0083;
        public static int google_storage_bucket = 0x7f0f0084;
        public static int project_id = 0x7f0f0099;
    }
}
