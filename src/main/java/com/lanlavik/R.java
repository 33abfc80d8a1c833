package com.lanlavik;

/** Wrapper for application resources. */
public final class R {

  /** Declarations of attributes used by the application. */
  public static final class styleable {
    /** Attribute declarations for MapView and MapFragment. */
    public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing,
        R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom,
        R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures,
        R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};

    public static final int MapAttrs_mapType = 0;

    public static final int MapAttrs_cameraTargetLat = 2;

    public static final int MapAttrs_cameraTargetLng = 3;

    public static final int MapAttrs_cameraZoom = 5;

    public static final int MapAttrs_uiCompass = 6;

    public static final int MapAttrs_uiZoomControls = 10;

    public static final int MapAttrs_uiScrollGestures = 8;

    public static final int MapAttrs_uiZoomGestures = 11;

    public static final int MapAttrs_uiRotateGestures = 7;

    public static final int MapAttrs_uiTiltGestures = 9;

    public static final int MapAttrs_useViewLifecycle = 12;

    public static final int MapAttrs_zOrderOnTop = 13;

    public static final int MapAttrs_cameraBearing = 1;

    public static final int MapAttrs_cameraTilt = 4;
  }

  /** Declarations of various IDs used by the application. */
  public static final class id {
    public static final int action_settings = 2131492870;

    public static final int hybrid = 2131492864;

    public static final int none = 2131492865;

    public static final int normal = 2131492866;

    public static final int satellite = 2131492867;

    public static final int terrain = 2131492868;

    public static final int container = 2131492869;

    public static final int timestamp = 2131492871;

    public static final int bpm = 2131492872;
  }

  /** Declarations of various drawables used by the application. */
  public static final class drawable {
    public static final int common_full_open_on_phone = 2130837504;

    public static final int common_ic_googleplayservices = 2130837505;

    public static final int common_signin_btn_icon_dark = 2130837506;

    public static final int common_signin_btn_icon_disabled_dark = 2130837507;

    public static final int common_signin_btn_icon_disabled_focus_dark = 2130837508;

    public static final int common_signin_btn_icon_disabled_focus_light = 2130837509;

    public static final int common_signin_btn_icon_disabled_light = 2130837510;

    public static final int common_signin_btn_icon_focus_dark = 2130837511;

    public static final int common_signin_btn_icon_focus_light = 2130837512;

    public static final int common_signin_btn_icon_light = 2130837513;

    public static final int common_signin_btn_icon_normal_dark = 2130837514;

    public static final int common_signin_btn_icon_normal_light = 2130837515;

    public static final int common_signin_btn_icon_pressed_dark = 2130837516;

    public static final int common_signin_btn_icon_pressed_light = 2130837517;

    public static final int common_signin_btn_text_dark = 2130837518;

    public static final int common_signin_btn_text_disabled_dark = 2130837519;

    public static final int common_signin_btn_text_disabled_focus_dark = 2130837520;

    public static final int common_signin_btn_text_disabled_focus_light = 2130837521;

    public static final int common_signin_btn_text_disabled_light = 2130837522;

    public static final int common_signin_btn_text_focus_dark = 2130837523;

    public static final int common_signin_btn_text_focus_light = 2130837524;

    public static final int common_signin_btn_text_light = 2130837525;

    public static final int common_signin_btn_text_normal_dark = 2130837526;

    public static final int common_signin_btn_text_normal_light = 2130837527;

    public static final int common_signin_btn_text_pressed_dark = 2130837528;

    public static final int common_signin_btn_text_pressed_light = 2130837529;

    public static final int heart_ai = 2130837530;

    public static final int ic_launcher = 2130837531;

    public static final int ic_plusone_medium_off_client = 2130837532;

    public static final int ic_plusone_small_off_client = 2130837533;

    public static final int ic_plusone_standard_off_client = 2130837534;

    public static final int ic_plusone_tall_off_client = 2130837535;

    public static final int powered_by_google_dark = 2130837536;

    public static final int powered_by_google_light = 2130837537;

    public static final int background = 2130837538;
  }

  /** Declarations of the dimensions used by the application. */
  public static final class dimen {
    public static final int activity_horizontal_margin = 2131165184;

    public static final int activity_vertical_margin = 2131165185;
  }

  /** Declarations of the colors used by the application. */
  public static final class color {
    public static final int common_action_bar_splitter = 2131099648;

    public static final int common_signin_btn_dark_text_default = 2131099649;

    public static final int common_signin_btn_dark_text_disabled = 2131099650;

    public static final int common_signin_btn_dark_text_focused = 2131099651;

    public static final int common_signin_btn_dark_text_pressed = 2131099652;

    public static final int common_signin_btn_default_background = 2131099653;

    public static final int common_signin_btn_light_text_default = 2131099654;

    public static final int common_signin_btn_light_text_disabled = 2131099655;

    public static final int common_signin_btn_light_text_focused = 2131099656;

    public static final int common_signin_btn_light_text_pressed = 2131099657;

    public static final int common_signin_btn_text_dark = 2131099658;

    public static final int common_signin_btn_text_light = 2131099659;
  }

  /** Declarations of layouts in the application. */
  public static final class layout {
    public static final int activity_heart = 2130903040;

    public static final int notification_card = 2130903041;
  }

  /** Declarations of strings used by the application. */
  public static final class string {
    public static final int action_settings = 2131296256;

    public static final int app_name = 2131296257;

    public static final int common_android_wear_notification_needs_update_text = 2131296258;

    public static final int common_android_wear_update_text = 2131296259;

    public static final int common_android_wear_update_title = 2131296260;

    public static final int common_google_play_services_enable_button = 2131296261;

    public static final int common_google_play_services_enable_text = 2131296262;

    public static final int common_google_play_services_enable_title = 2131296263;

    public static final int common_google_play_services_error_notification_requested_by_msg = 2131296264;

    public static final int common_google_play_services_install_button = 2131296265;

    public static final int common_google_play_services_install_text_phone = 2131296266;

    public static final int common_google_play_services_install_text_tablet = 2131296267;

    public static final int common_google_play_services_install_title = 2131296268;

    public static final int common_google_play_services_invalid_account_text = 2131296269;

    public static final int common_google_play_services_invalid_account_title = 2131296270;

    public static final int common_google_play_services_needs_enabling_title = 2131296271;

    public static final int common_google_play_services_network_error_text = 2131296272;

    public static final int common_google_play_services_network_error_title = 2131296273;

    public static final int common_google_play_services_notification_needs_installation_title = 2131296274;

    public static final int common_google_play_services_notification_needs_update_title = 2131296275;

    public static final int common_google_play_services_notification_ticker = 2131296276;

    public static final int common_google_play_services_unknown_issue = 2131296277;

    public static final int common_google_play_services_unsupported_text = 2131296278;

    public static final int common_google_play_services_unsupported_title = 2131296279;

    public static final int common_google_play_services_update_button = 2131296280;

    public static final int common_google_play_services_update_text = 2131296281;

    public static final int common_google_play_services_update_title = 2131296282;

    public static final int common_open_on_phone = 2131296283;

    public static final int common_signin_button_text = 2131296284;

    public static final int common_signin_button_text_long = 2131296285;

    public static final int developer_url = 2131296286;
  }

  /** Integers declared by the application. */
  public static final class integer {
    public static final int google_play_services_version = 2131230720;
  }

  /** Menus used by the application. */
  public static final class menu {
    public static final int heart = 2131427328;

    public static final int heart_mobile = 2131427329;
  }

  /** Raw resources. */
  public static final class raw {
    public static final int android_wear_micro_apk = 2131034112;
  }

  /** Style resources. */
  public static final class style {
    public static final int AppTheme = 2131361792;
  }

  /** XML resources. */
  public static final class xml {
    public static final int android_wear_micro_apk = 2130968576;

    public static final int settings = 2130968577;
  }

  /** Attribute resources. */
  public static final class attr {
    public static final int cameraBearing = 2130771969;

    public static final int cameraTargetLat = 2130771970;

    public static final int cameraTargetLng = 2130771971;

    public static final int cameraTilt = 2130771972;

    public static final int cameraZoom = 2130771973;

    public static final int mapType = 2130771968;

    public static final int uiCompass = 2130771974;

    public static final int uiRotateGestures = 2130771975;

    public static final int uiScrollGestures = 2130771976;

    public static final int uiTiltGestures = 2130771977;

    public static final int uiZoomControls = 2130771978;

    public static final int uiZoomGestures = 2130771979;

    public static final int useViewLifecycle = 2130771980;

    public static final int zOrderOnTop = 2130771981;
  }
}
