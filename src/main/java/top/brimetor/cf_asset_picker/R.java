package top.brimetor.cf_asset_picker;

public final class R {
  private R() {}

  public static final class anim {
    public static int ps_anim_album_dismiss = 2130772030;

    public static int ps_anim_album_show = 2130772031;

    public static int ps_anim_alpha_enter = 2130772032;

    public static int ps_anim_alpha_exit = 2130772033;

    public static int ps_anim_anticipate_interpolator = 2130772034;

    public static int ps_anim_down_out = 2130772035;

    public static int ps_anim_enter = 2130772036;

    public static int ps_anim_exit = 2130772037;

    public static int ps_anim_fade_in = 2130772038;

    public static int ps_anim_fade_out = 2130772039;

    public static int ps_anim_fall_enter = 2130772040;

    public static int ps_anim_layout_fall_enter = 2130772041;

    public static int ps_anim_modal_in = 2130772042;

    public static int ps_anim_modal_out = 2130772043;

    public static int ps_anim_overshoot_interpolator = 2130772044;

    public static int ps_anim_up_in = 2130772045;

    public static int slide_in_bottom = 2130772048;

    public static int slide_out_bottom = 2130772049;

    private anim() {
    }
  }

  public static final class attr {
    public static int assetName = 2130903113;

    public static int color_checked = 2130903228;

    public static int color_tick = 2130903229;

    public static int color_unchecked = 2130903230;

    public static int color_unchecked_stroke = 2130903231;

    public static int duration = 2130903307;

    public static int panEnabled = 2130903605;

    public static int psBottomNormal = 2130903640;

    public static int psCorners = 2130903641;

    public static int psTopNormal = 2130903642;

    public static int quickScaleEnabled = 2130903649;

    public static int src = 2130903732;

    public static int stroke_Width = 2130903738;

    public static int stroke_width = 2130903739;

    public static int tileBackgroundColor = 2130903798;

    public static int zoomEnabled = 2130903883;

    private attr() {
    }
  }

  public static final class color {
    public static int ps_color_00000000 = 2131034314;

    public static int ps_color_0077F6 = 2131034315;

    public static int ps_color_20 = 2131034316;

    public static int ps_color_20c064 = 2131034317;

    public static int ps_color_33 = 2131034318;

    public static int ps_color_394a3e = 2131034319;

    public static int ps_color_444444 = 2131034320;

    public static int ps_color_4d = 2131034321;

    public static int ps_color_4e4d4e = 2131034322;

    public static int ps_color_529BeA = 2131034323;

    public static int ps_color_53575e = 2131034324;

    public static int ps_color_575757 = 2131034325;

    public static int ps_color_66 = 2131034326;

    public static int ps_color_70 = 2131034327;

    public static int ps_color_80 = 2131034328;

    public static int ps_color_8D57FC = 2131034329;

    public static int ps_color_99_black = 2131034330;

    public static int ps_color_9b = 2131034331;

    public static int ps_color_E4E4E4 = 2131034332;

    public static int ps_color_a83 = 2131034333;

    public static int ps_color_aab2bd = 2131034334;

    public static int ps_color_b4b4b4 = 2131034335;

    public static int ps_color_ba3 = 2131034336;

    public static int ps_color_bd = 2131034337;

    public static int ps_color_bfe85d = 2131034338;

    public static int ps_color_black = 2131034339;

    public static int ps_color_blue = 2131034340;

    public static int ps_color_e = 2131034341;

    public static int ps_color_e0ff6100 = 2131034342;

    public static int ps_color_eb = 2131034343;

    public static int ps_color_ec = 2131034344;

    public static int ps_color_f0 = 2131034345;

    public static int ps_color_f2 = 2131034346;

    public static int ps_color_f6cb89 = 2131034347;

    public static int ps_color_fa = 2131034348;

    public static int ps_color_ff572e = 2131034349;

    public static int ps_color_ffd042 = 2131034350;

    public static int ps_color_ffe85d = 2131034351;

    public static int ps_color_ffffba59 = 2131034352;

    public static int ps_color_grey = 2131034353;

    public static int ps_color_grey_3e = 2131034354;

    public static int ps_color_half_grey = 2131034355;

    public static int ps_color_half_white = 2131034356;

    public static int ps_color_light_grey = 2131034357;

    public static int ps_color_transparent = 2131034358;

    public static int ps_color_transparent_e0db = 2131034359;

    public static int ps_color_transparent_white = 2131034360;

    public static int ps_color_white = 2131034361;

    private color() {
    }
  }

  public static final class drawable {
    public static int ps_album_bg = 2131165832;

    public static int ps_anim_progress = 2131165833;

    public static int ps_audio_placeholder = 2131165834;

    public static int ps_btn_left_bottom_selector = 2131165835;

    public static int ps_btn_left_normal = 2131165836;

    public static int ps_btn_left_select = 2131165837;

    public static int ps_btn_right_bottom_selector = 2131165838;

    public static int ps_btn_right_normal = 2131165839;

    public static int ps_btn_right_select = 2131165840;

    public static int ps_btn_selector = 2131165841;

    public static int ps_cancel_default_bg = 2131165842;

    public static int ps_checkbox_selector = 2131165843;

    public static int ps_confim_rectangle_575757 = 2131165844;

    public static int ps_confim_rectangle_f6cb89 = 2131165845;

    public static int ps_default_num_oval_normal = 2131165846;

    public static int ps_default_num_oval_selected = 2131165847;

    public static int ps_default_num_selector = 2131165848;

    public static int ps_dialog_loading_bg = 2131165849;

    public static int ps_dialog_shadow = 2131165850;

    public static int ps_gif_tag = 2131165851;

    public static int ps_ic_audio = 2131165852;

    public static int ps_ic_audio_placeholder = 2131165853;

    public static int ps_ic_audio_play = 2131165854;

    public static int ps_ic_audio_play_cover = 2131165855;

    public static int ps_ic_audio_stop = 2131165856;

    public static int ps_ic_back = 2131165857;

    public static int ps_ic_black_back = 2131165858;

    public static int ps_ic_camera = 2131165859;

    public static int ps_ic_default_arrow = 2131165860;

    public static int ps_ic_delete = 2131165861;

    public static int ps_ic_editor = 2131165862;

    public static int ps_ic_fast_play = 2131165863;

    public static int ps_ic_grey_arrow = 2131165864;

    public static int ps_ic_no_data = 2131165865;

    public static int ps_ic_normal = 2131165866;

    public static int ps_ic_normal_back = 2131165867;

    public static int ps_ic_placeholder = 2131165868;

    public static int ps_ic_preview_selected = 2131165869;

    public static int ps_ic_progress = 2131165870;

    public static int ps_ic_seek_bar_thumb = 2131165871;

    public static int ps_ic_selected = 2131165872;

    public static int ps_ic_shadow_bg = 2131165873;

    public static int ps_ic_slow_audio = 2131165874;

    public static int ps_ic_trans_1px = 2131165875;

    public static int ps_ic_video = 2131165876;

    public static int ps_ic_video_play = 2131165877;

    public static int ps_image_placeholder = 2131165878;

    public static int ps_item_select_bg = 2131165879;

    public static int ps_layer_progress = 2131165880;

    public static int ps_orange_oval = 2131165881;

    public static int ps_original_checkbox = 2131165882;

    public static int ps_original_wechat_normal = 2131165883;

    public static int ps_original_wechat_selected = 2131165884;

    public static int ps_preview_checkbox_selector = 2131165885;

    public static int ps_preview_gallery_bg = 2131165886;

    public static int ps_preview_gallery_frame = 2131165887;

    public static int ps_seek_bar_thumb_normal = 2131165888;

    public static int ps_seek_bar_thumb_pressed = 2131165889;

    public static int ps_select_complete_bg = 2131165890;

    public static int ps_select_complete_normal_bg = 2131165891;

    public static int ps_transparent_space = 2131165892;

    public static int ps_view_normal = 2131165893;

    public static int ps_view_press = 2131165894;

    public static int zp_liveoff_s_icon = 2131166273;

    public static int zp_liveon_s_icon = 2131166274;

    private drawable() {
    }
  }

  public static final class id {
    public static int bottom_line = 2131231194;

    public static int bottom_nar_bar = 2131231195;

    public static int btnCheck = 2131231205;

    public static int btnOk = 2131231207;

    public static int btn_cancel = 2131231209;

    public static int btn_commit = 2131231210;

    public static int first_image = 2131231505;

    public static int folder_list = 2131231525;

    public static int fragment_container = 2131231527;

    public static int ivEditor = 2131231583;

    public static int ivImage = 2131231584;

    public static int ivMotionPhoto = 2131231587;

    public static int ivPicture = 2131231588;

    public static int ivPlay = 2131231589;

    public static int iv_play_back = 2131231620;

    public static int iv_play_fast = 2131231621;

    public static int iv_play_video = 2131231622;

    public static int ll_play_menu = 2131231714;

    public static int loading = 2131231715;

    public static int magical = 2131231735;

    public static int music_seek_bar = 2131232017;

    public static int preview_image = 2131232089;

    public static int progress = 2131232091;

    public static int ps_complete_select = 2131232097;

    public static int ps_iv_arrow = 2131232098;

    public static int ps_iv_delete = 2131232099;

    public static int ps_iv_left_back = 2131232100;

    public static int ps_ll_complete = 2131232101;

    public static int ps_ll_original = 2131232102;

    public static int ps_rl_album_bg = 2131232103;

    public static int ps_rl_album_click = 2131232104;

    public static int ps_sc_original = 2131232105;

    public static int ps_tv_cancel = 2131232106;

    public static int ps_tv_complete = 2131232107;

    public static int ps_tv_editor = 2131232108;

    public static int ps_tv_original = 2131232109;

    public static int ps_tv_original_bytes = 2131232110;

    public static int ps_tv_photo = 2131232111;

    public static int ps_tv_preview = 2131232112;

    public static int ps_tv_select_num = 2131232113;

    public static int ps_tv_selected = 2131232114;

    public static int ps_tv_selected_word = 2131232115;

    public static int ps_tv_title = 2131232116;

    public static int ps_tv_video = 2131232117;

    public static int recycler = 2131232220;

    public static int rl_title_bar = 2131232261;

    public static int rootView = 2131232264;

    public static int rootViewBg = 2131232265;

    public static int round_group = 2131232268;

    public static int select_click_area = 2131232563;

    public static int support_container = 2131232615;

    public static int title_bar = 2131232647;

    public static int title_bar_line = 2131232648;

    public static int top_line = 2131232674;

    public static int top_status_bar = 2131232675;

    public static int tvCamera = 2131232710;

    public static int tvCheck = 2131232711;

    public static int tvTitle = 2131232714;

    public static int tv_audio_name = 2131232732;

    public static int tv_content = 2131232744;

    public static int tv_current_data_time = 2131232747;

    public static int tv_current_time = 2131232748;

    public static int tv_data_empty = 2131232749;

    public static int tv_duration = 2131232762;

    public static int tv_folder_name = 2131232764;

    public static int tv_media_tag = 2131232771;

    public static int tv_select_tag = 2131232795;

    public static int tv_total_duration = 2131232811;

    public static int video_line = 2131232836;

    public static int viewBorder = 2131232837;

    private id() {
    }
  }

  public static final class layout {
    public static int ps_activity_container = 2131427713;

    public static int ps_album_folder_item = 2131427714;

    public static int ps_alert_dialog = 2131427715;

    public static int ps_bottom_nav_bar = 2131427716;

    public static int ps_common_dialog = 2131427717;

    public static int ps_complete_selected_layout = 2131427718;

    public static int ps_custom_preview_image = 2131427719;

    public static int ps_dialog_camera_selected = 2131427720;

    public static int ps_empty = 2131427721;

    public static int ps_fragment_preview = 2131427722;

    public static int ps_fragment_selector = 2131427723;

    public static int ps_item_grid_audio = 2131427724;

    public static int ps_item_grid_camera = 2131427725;

    public static int ps_item_grid_image = 2131427726;

    public static int ps_item_grid_video = 2131427727;

    public static int ps_preview_audio = 2131427728;

    public static int ps_preview_gallery_item = 2131427729;

    public static int ps_preview_image = 2131427730;

    public static int ps_preview_video = 2131427731;

    public static int ps_remind_dialog = 2131427732;

    public static int ps_title_bar = 2131427733;

    public static int ps_window_folder = 2131427734;

    private layout() {
    }
  }

  public static final class raw {
    public static int ps_click_music = 2131623979;

    private raw() {
    }
  }

  public static final class string {
    public static int ps_all_audio = 2131689990;

    public static int ps_audio = 2131689991;

    public static int ps_audio_empty = 2131689992;

    public static int ps_audio_error = 2131689993;

    public static int ps_camera = 2131689994;

    public static int ps_camera_roll = 2131689995;

    public static int ps_camera_roll_num = 2131689996;

    public static int ps_cancel = 2131689997;

    public static int ps_choose_limit_seconds = 2131689998;

    public static int ps_choose_max_seconds = 2131689999;

    public static int ps_choose_min_seconds = 2131690000;

    public static int ps_completed = 2131690001;

    public static int ps_confirm = 2131690002;

    public static int ps_current_month = 2131690003;

    public static int ps_current_week = 2131690004;

    public static int ps_data_exception = 2131690005;

    public static int ps_data_null = 2131690006;

    public static int ps_default_original_bytes = 2131690007;

    public static int ps_default_original_image = 2131690008;

    public static int ps_done = 2131690009;

    public static int ps_done_front_num = 2131690010;

    public static int ps_editor = 2131690011;

    public static int ps_empty = 2131690012;

    public static int ps_empty_audio_title = 2131690013;

    public static int ps_empty_title = 2131690014;

    public static int ps_error = 2131690015;

    public static int ps_gif_tag = 2131690016;

    public static int ps_go_setting = 2131690017;

    public static int ps_jurisdiction = 2131690018;

    public static int ps_know = 2131690019;

    public static int ps_long_chart = 2131690020;

    public static int ps_message_audio_max_num = 2131690021;

    public static int ps_message_max_num = 2131690022;

    public static int ps_message_max_num_add_video = 2131690023;

    public static int ps_message_video_max_num = 2131690024;

    public static int ps_min_audio_num = 2131690025;

    public static int ps_min_img_num = 2131690026;

    public static int ps_min_video_num = 2131690027;

    public static int ps_not_crop_data = 2131690028;

    public static int ps_original_image = 2131690029;

    public static int ps_pause_audio = 2131690030;

    public static int ps_photograph = 2131690031;

    public static int ps_play_audio = 2131690032;

    public static int ps_please = 2131690033;

    public static int ps_please_select = 2131690034;

    public static int ps_preview = 2131690035;

    public static int ps_preview_image_num = 2131690036;

    public static int ps_preview_num = 2131690037;

    public static int ps_prompt = 2131690038;

    public static int ps_prompt_audio_content = 2131690039;

    public static int ps_prompt_image_content = 2131690040;

    public static int ps_prompt_video_content = 2131690041;

    public static int ps_quit_audio = 2131690042;

    public static int ps_record_video = 2131690043;

    public static int ps_rule = 2131690044;

    public static int ps_save_audio_error = 2131690045;

    public static int ps_save_image_error = 2131690046;

    public static int ps_save_success = 2131690047;

    public static int ps_save_video_error = 2131690048;

    public static int ps_select = 2131690049;

    public static int ps_select_audio_max_second = 2131690050;

    public static int ps_select_audio_min_second = 2131690051;

    public static int ps_select_max_image_size = 2131690052;

    public static int ps_select_max_size = 2131690053;

    public static int ps_select_max_video_size = 2131690054;

    public static int ps_select_min_size = 2131690055;

    public static int ps_select_no_support = 2131690056;

    public static int ps_select_video_max_second = 2131690057;

    public static int ps_select_video_min_second = 2131690058;

    public static int ps_send = 2131690059;

    public static int ps_send_num = 2131690060;

    public static int ps_stop_audio = 2131690061;

    public static int ps_take_picture = 2131690062;

    public static int ps_tape = 2131690063;

    public static int ps_use_camera = 2131690064;

    public static int ps_use_sound = 2131690065;

    public static int ps_video_error = 2131690066;

    public static int ps_video_toast = 2131690067;

    public static int ps_warning = 2131690068;

    public static int ps_webp_tag = 2131690069;

    private string() {
    }
  }

  public static final class style {
    public static int Base_Theme_NoActionBar = 2131755092;

    public static int BottomDialogTheme = 2131755197;

    public static int BottomSlideAnimation = 2131755198;

    public static int PictureThemeDialogFragmentAnim = 2131755240;

    public static int PictureThemeDialogWindowStyle = 2131755241;

    public static int PictureThemeWindowStyle = 2131755242;

    public static int Picture_Theme_AlertDialog = 2131755236;

    public static int Picture_Theme_Dialog = 2131755237;

    public static int Picture_Theme_Dialog_AudioStyle = 2131755238;

    public static int Picture_Theme_Translucent = 2131755239;

    private style() {
    }
  }

  public static final class styleable {
    public static int PictureLongScaleImageView_assetName = 0;

    public static int PictureLongScaleImageView_panEnabled = 1;

    public static int PictureLongScaleImageView_quickScaleEnabled = 2;

    public static int PictureLongScaleImageView_src = 3;

    public static int PictureLongScaleImageView_tileBackgroundColor = 4;

    public static int PictureLongScaleImageView_zoomEnabled = 5;

    public static int PictureMediumBoldTextView_stroke_Width = 0;

    public static int PictureRoundCornerRelativeLayout_psBottomNormal = 0;

    public static int PictureRoundCornerRelativeLayout_psCorners = 1;

    public static int PictureRoundCornerRelativeLayout_psTopNormal = 2;

    public static int SmoothCheckBox_color_checked = 0;

    public static int SmoothCheckBox_color_tick = 1;

    public static int SmoothCheckBox_color_unchecked = 2;

    public static int SmoothCheckBox_color_unchecked_stroke = 3;

    public static int SmoothCheckBox_duration = 4;

    public static int SmoothCheckBox_stroke_width = 5;

    public static int[] PictureLongScaleImageView = {
      2130903113, 2130903605, 2130903649, 2130903732, 2130903798,
      2130903883
    };

    public static int[] PictureMediumBoldTextView = {
      2130903738
    };

    public static int[] PictureRoundCornerRelativeLayout = {
      2130903640, 2130903641, 2130903642
    };

    public static int[] SmoothCheckBox = {
      2130903228, 2130903229, 2130903230, 2130903231, 2130903307, 2130903739
    };

    private styleable() {
    }
  }

  public static final class xml {
    public static int ps_file_paths = 2131886112;

    private xml() {
    }
  }
}
