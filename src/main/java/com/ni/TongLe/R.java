package com.ni.TongLe;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int assets_androidadaptiveicon = 2131230898;

    public static int assets_apple = 2131230899;

    public static int assets_cards_master = 2131230900;

    public static int assets_cards_normal = 2131230901;

    public static int assets_cards_visa = 2131230902;

    public static int assets_images_bg1 = 2131230903;

    public static int assets_images_bg2 = 2131230904;

    public static int assets_images_bg3 = 2131230905;

    public static int assets_images_birds = 2131230906;

    public static int assets_images_boy = 2131230907;

    public static int assets_images_earth = 2131230908;

    public static int assets_images_girl1 = 2131230909;

    public static int assets_images_girl2 = 2131230910;

    public static int assets_images_gradbgimg = 2131230911;

    public static int assets_images_image1 = 2131230912;

    public static int assets_images_smallgirl = 2131230913;

    public static int assets_tonglesplash = 2131230914;

    public static int image_angry = 2131231077;

    public static int image_dislike = 2131231078;

    public static int image_downicon = 2131231079;

    public static int image_funny = 2131231080;

    public static int image_healthicon_healthbackgroundcalendar = 2131231081;

    public static int image_healthicon_healthbackgroundgradient = 2131231082;

    public static int image_healthicon_healthbackgroundgradientheader = 2131231083;

    public static int image_healthicon_healthbloodpressure = 2131231084;

    public static int image_healthicon_healthbuttonblack = 2131231085;

    public static int image_healthicon_healthdownloadpdf = 2131231086;

    public static int image_healthicon_healthheartrate = 2131231087;

    public static int image_healthicon_healthhrv = 2131231088;

    public static int image_healthicon_healthkcal = 2131231089;

    public static int image_healthicon_healthoxygen = 2131231090;

    public static int image_healthicon_healthplusbutton = 2131231091;

    public static int image_healthicon_healthrightfoot = 2131231092;

    public static int image_healthicon_healthringicon = 2131231093;

    public static int image_healthicon_healthrunicon = 2131231094;

    public static int image_healthicon_healthsleep = 2131231095;

    public static int image_healthicon_healthstartmeasuringbackground = 2131231096;

    public static int image_healthicon_healthtemp = 2131231097;

    public static int image_healthicon_healthtempicon = 2131231098;

    public static int image_healthicon_healthtexture = 2131231099;

    public static int image_healthicon_healthwhitebutton = 2131231100;

    public static int image_healthicon_heartbeat_static = 2131231101;

    public static int image_like = 2131231102;

    public static int image_listener = 2131231103;

    public static int image_loadingbuffering = 2131231104;

    public static int image_loadingplaceholderios = 2131231105;

    public static int image_love = 2131231106;

    public static int image_moon = 2131231107;

    public static int image_morning = 2131231108;

    public static int image_night = 2131231109;

    public static int image_professional = 2131231110;

    public static int image_profilecover = 2131231111;

    public static int image_royal = 2131231112;

    public static int image_sad = 2131231113;

    public static int image_sun = 2131231114;

    public static int image_thumbheight = 2131231115;

    public static int image_thumbwidth = 2131231116;

    public static int image_welcome1 = 2131231117;

    public static int image_welcome2 = 2131231118;

    public static int image_welcome3 = 2131231119;

    public static int image_wow = 2131231120;

    public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231189;

    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231190;

    public static int node_modules_reactnativecalendars_src_img_down = 2131231191;

    public static int node_modules_reactnativecalendars_src_img_up = 2131231192;

    public static int node_modules_reactnativeelementdropdown_src_assets_close = 2131231193;

    public static int node_modules_reactnativeelementdropdown_src_assets_down = 2131231194;

    public static int node_modules_reactnativepellricheditor_img_blockquote = 2131231195;

    public static int node_modules_reactnativepellricheditor_img_bold = 2131231196;

    public static int node_modules_reactnativepellricheditor_img_checkbox = 2131231197;

    public static int node_modules_reactnativepellricheditor_img_code = 2131231198;

    public static int node_modules_reactnativepellricheditor_img_fontsize = 2131231199;

    public static int node_modules_reactnativepellricheditor_img_image = 2131231200;

    public static int node_modules_reactnativepellricheditor_img_indent = 2131231201;

    public static int node_modules_reactnativepellricheditor_img_italic = 2131231202;

    public static int node_modules_reactnativepellricheditor_img_justify_center = 2131231203;

    public static int node_modules_reactnativepellricheditor_img_justify_full = 2131231204;

    public static int node_modules_reactnativepellricheditor_img_justify_left = 2131231205;

    public static int node_modules_reactnativepellricheditor_img_justify_right = 2131231206;

    public static int node_modules_reactnativepellricheditor_img_keyboard = 2131231207;

    public static int node_modules_reactnativepellricheditor_img_line = 2131231208;

    public static int node_modules_reactnativepellricheditor_img_link = 2131231209;

    public static int node_modules_reactnativepellricheditor_img_ol = 2131231210;

    public static int node_modules_reactnativepellricheditor_img_outdent = 2131231211;

    public static int node_modules_reactnativepellricheditor_img_redo = 2131231212;

    public static int node_modules_reactnativepellricheditor_img_remove_format = 2131231213;

    public static int node_modules_reactnativepellricheditor_img_strikethrough = 2131231214;

    public static int node_modules_reactnativepellricheditor_img_subscript = 2131231215;

    public static int node_modules_reactnativepellricheditor_img_superscript = 2131231216;

    public static int node_modules_reactnativepellricheditor_img_table = 2131231217;

    public static int node_modules_reactnativepellricheditor_img_ul = 2131231218;

    public static int node_modules_reactnativepellricheditor_img_underline = 2131231219;

    public static int node_modules_reactnativepellricheditor_img_undo = 2131231220;

    public static int node_modules_reactnativepellricheditor_img_video = 2131231221;

    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 2131231222;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231223;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231224;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_invitation_resources_button_call_video_accept = 2131231225;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_resources_icon_minimize = 2131231226;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_resources_white_bottom_button_chat = 2131231227;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_resources_white_button_arrow = 2131231228;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_resources_white_button_back = 2131231229;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_resources_white_button_members = 2131231230;

    public static int node_modules_zegocloud_zegouikitprebuiltcallrn_lib_commonjs_call_resources_white_button_more = 2131231231;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_gray_icon_video_camera_off = 2131231232;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_gray_icon_video_camera_on = 2131231233;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_gray_icon_video_mic_off = 2131231234;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_gray_icon_video_mic_on = 2131231235;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_gray_icon_video_mic_speaking = 2131231236;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_bluetooth_off = 2131231237;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_camera_off = 2131231238;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_camera_on = 2131231239;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_flip_camera = 2131231240;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_hang_up = 2131231241;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_mic_off = 2131231242;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_mic_on = 2131231243;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_send_in_room_message_disable = 2131231244;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_send_in_room_message_enable = 2131231245;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_speaker_off = 2131231246;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_button_speaker_on = 2131231247;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_icon_video_camera_off = 2131231248;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_icon_video_camera_on = 2131231249;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_icon_video_mic_off = 2131231250;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_icon_video_mic_on = 2131231251;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_components_internal_resources_white_icon_video_mic_speaking = 2131231252;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_plugins_invitation_resources_blue_button_audio_call = 2131231253;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_plugins_invitation_resources_blue_button_video_call = 2131231254;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_plugins_invitation_resources_button_call_audio_accept = 2131231255;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_plugins_invitation_resources_button_call_cancel = 2131231256;

    public static int node_modules_zegocloud_zegouikitrn_lib_commonjs_plugins_invitation_resources_button_call_reject = 2131231257;

    public static int rn_edit_text_material = 2131231274;

    public static int splashscreen = 2131231276;

    public static int splashscreen_image = 2131231277;
  }

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099717;

    public static int colorPrimaryDark = 2131099718;

    public static int iconBackground = 2131099850;

    public static int splashscreen_background = 2131100563;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427396;

    public static int react_native_inspector_proxy_port = 2131427397;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_foreground = 2131689473;

    public static int ic_launcher_round = 2131689474;
  }

  public static final class raw {
    private raw() {}

    public static int assets_fonts_futur = 2131820544;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131820546;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131820547;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131820548;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131820549;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131820550;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131820551;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131820552;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131820553;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131820554;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131820555;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131820556;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131820557;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131820558;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131820559;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131820560;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131820561;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131820562;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131820563;

    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131820564;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886110;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886156;

    public static int default_web_client_id = 2131886203;

    public static int expo_splash_screen_resize_mode = 2131886266;

    public static int expo_splash_screen_status_bar_translucent = 2131886267;

    public static int facebook_app_id = 2131886271;

    public static int facebook_client_token = 2131886272;

    public static int fb_login_protocol_scheme = 2131886276;

    public static int gcm_defaultSenderId = 2131886278;

    public static int google_api_key = 2131886279;

    public static int google_app_id = 2131886280;

    public static int google_crash_reporting_api_key = 2131886281;

    public static int google_storage_bucket = 2131886282;

    public static int project_id = 2131886405;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951627;

    public static int ResetEditText = 2131951989;

    public static int Theme_App_SplashScreen = 2131952194;
  }
}
