package com.google.android.gms.appindexing;

public final class R {
    public static final class style {
        public static final int Theme_IAPTheme = 2131296267;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.liteMode, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop, R.attr.uiMapToolbar, R.attr.ambientEnabled};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
    }

    public static final class id {
        public static final int adjust_height = 2131492865;
        public static final int adjust_width = 2131492866;
        public static final int hybrid = 2131492868;
        public static final int none = 2131492867;
        public static final int normal = 2131492869;
        public static final int satellite = 2131492870;
        public static final int terrain = 2131492871;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837548;
        public static final int common_ic_googleplayservices = 2130837549;
        public static final int common_signin_btn_icon_dark = 2130837550;
        public static final int common_signin_btn_icon_disabled_dark = 2130837551;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837552;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837553;
        public static final int common_signin_btn_icon_disabled_light = 2130837554;
        public static final int common_signin_btn_icon_focus_dark = 2130837555;
        public static final int common_signin_btn_icon_focus_light = 2130837556;
        public static final int common_signin_btn_icon_light = 2130837557;
        public static final int common_signin_btn_icon_normal_dark = 2130837558;
        public static final int common_signin_btn_icon_normal_light = 2130837559;
        public static final int common_signin_btn_icon_pressed_dark = 2130837560;
        public static final int common_signin_btn_icon_pressed_light = 2130837561;
        public static final int common_signin_btn_text_dark = 2130837562;
        public static final int common_signin_btn_text_disabled_dark = 2130837563;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837564;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837565;
        public static final int common_signin_btn_text_disabled_light = 2130837566;
        public static final int common_signin_btn_text_focus_dark = 2130837567;
        public static final int common_signin_btn_text_focus_light = 2130837568;
        public static final int common_signin_btn_text_light = 2130837569;
        public static final int common_signin_btn_text_normal_dark = 2130837570;
        public static final int common_signin_btn_text_normal_light = 2130837571;
        public static final int common_signin_btn_text_pressed_dark = 2130837572;
        public static final int common_signin_btn_text_pressed_light = 2130837573;
        public static final int powered_by_google_dark = 2130837645;
        public static final int powered_by_google_light = 2130837646;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558400;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131361794;
        public static final int common_signin_btn_dark_text_default = 2131361795;
        public static final int common_signin_btn_dark_text_disabled = 2131361796;
        public static final int common_signin_btn_dark_text_focused = 2131361797;
        public static final int common_signin_btn_dark_text_pressed = 2131361798;
        public static final int common_signin_btn_default_background = 2131361799;
        public static final int common_signin_btn_light_text_default = 2131361800;
        public static final int common_signin_btn_light_text_disabled = 2131361801;
        public static final int common_signin_btn_light_text_focused = 2131361802;
        public static final int common_signin_btn_light_text_pressed = 2131361803;
        public static final int common_signin_btn_text_dark = 2131361827;
        public static final int common_signin_btn_text_light = 2131361828;
    }

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int ambientEnabled = 2130771998;
        public static final int cameraBearing = 2130771983;
        public static final int cameraTargetLat = 2130771984;
        public static final int cameraTargetLng = 2130771985;
        public static final int cameraTilt = 2130771986;
        public static final int cameraZoom = 2130771987;
        public static final int circleCrop = 2130771981;
        public static final int imageAspectRatio = 2130771980;
        public static final int imageAspectRatioAdjust = 2130771979;
        public static final int liteMode = 2130771988;
        public static final int mapType = 2130771982;
        public static final int uiCompass = 2130771989;
        public static final int uiMapToolbar = 2130771997;
        public static final int uiRotateGestures = 2130771990;
        public static final int uiScrollGestures = 2130771991;
        public static final int uiTiltGestures = 2130771992;
        public static final int uiZoomControls = 2130771993;
        public static final int uiZoomGestures = 2130771994;
        public static final int useViewLifecycle = 2130771995;
        public static final int zOrderOnTop = 2130771996;
    }

    public static final class string {
        public static final int accept = 2131165218;
        public static final int auth_google_play_services_client_facebook_display_name = 2131165528;
        public static final int auth_google_play_services_client_google_display_name = 2131165529;
        public static final int common_android_wear_notification_needs_update_text = 2131165184;
        public static final int common_android_wear_update_text = 2131165185;
        public static final int common_android_wear_update_title = 2131165186;
        public static final int common_google_play_services_api_unavailable_text = 2131165187;
        public static final int common_google_play_services_enable_button = 2131165188;
        public static final int common_google_play_services_enable_text = 2131165189;
        public static final int common_google_play_services_enable_title = 2131165190;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165191;
        public static final int common_google_play_services_install_button = 2131165192;
        public static final int common_google_play_services_install_text_phone = 2131165193;
        public static final int common_google_play_services_install_text_tablet = 2131165194;
        public static final int common_google_play_services_install_title = 2131165195;
        public static final int common_google_play_services_invalid_account_text = 2131165196;
        public static final int common_google_play_services_invalid_account_title = 2131165197;
        public static final int common_google_play_services_needs_enabling_title = 2131165198;
        public static final int common_google_play_services_network_error_text = 2131165199;
        public static final int common_google_play_services_network_error_title = 2131165200;
        public static final int common_google_play_services_notification_needs_update_title = 2131165201;
        public static final int common_google_play_services_notification_ticker = 2131165202;
        public static final int common_google_play_services_sign_in_failed_text = 2131165203;
        public static final int common_google_play_services_sign_in_failed_title = 2131165204;
        public static final int common_google_play_services_unknown_issue = 2131165205;
        public static final int common_google_play_services_unsupported_text = 2131165206;
        public static final int common_google_play_services_unsupported_title = 2131165207;
        public static final int common_google_play_services_update_button = 2131165208;
        public static final int common_google_play_services_update_text = 2131165209;
        public static final int common_google_play_services_update_title = 2131165210;
        public static final int common_google_play_services_updating_text = 2131165211;
        public static final int common_google_play_services_updating_title = 2131165212;
        public static final int common_open_on_phone = 2131165213;
        public static final int common_signin_button_text = 2131165530;
        public static final int common_signin_button_text_long = 2131165531;
        public static final int create_calendar_message = 2131165533;
        public static final int create_calendar_title = 2131165534;
        public static final int decline = 2131165260;
        public static final int store_picture_message = 2131165593;
        public static final int store_picture_title = 2131165594;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099658;
    }
}
