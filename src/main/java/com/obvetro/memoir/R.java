package com.obvetro.memoir;

public final class R {

	private R() {
	}

	public static final class anim {

		public static final int anim_dialog_enter = 2130771980;

		public static final int anim_dialog_exit = 2130771981;

		public static final int bot_out = 2130771983;

		public static final int filter_bottom_in = 2130771996;

		public static final int filter_bottom_out = 2130771997;

		public static final int middlemenudialog_in = 2130771999;

		public static final int middlemenudialog_out = 2130772000;

		public static final int toast_scale_in = 2130772001;

		public static final int toast_scale_out = 2130772002;

		private anim() {
		}
	}

	public static final class array {

		public static final int colors = 2130903040;

		private array() {
		}
	}

	public static final class attr {

		public static final int aspectRatioX = 2130968621;

		public static final int aspectRatioY = 2130968622;

		public static final int attr_clip_background = 2130968623;

		public static final int attr_round_corner = 2130968624;

		public static final int attr_round_corner_bottom_left = 2130968625;

		public static final int attr_round_corner_bottom_right = 2130968626;

		public static final int attr_round_corner_top_left = 2130968627;

		public static final int attr_round_corner_top_right = 2130968628;

		public static final int attr_stroke_color = 2130968629;

		public static final int attr_stroke_width = 2130968630;

		public static final int fixAspectRatio = 2130968746;

		public static final int guidelines = 2130968761;

		public static final int hasExtraType = 2130968762;

		public static final int image_color = 2130968772;

		public static final int image_stroke_color = 2130968773;

		public static final int maxHeight = 2130968858;

		public static final int selectColor = 2130968898;

		private attr() {
		}
	}

	public static final class color {

		public static final int black = 2131099681;

		public static final int blue = 2131099682;

		public static final int border = 2131099683;

		public static final int corner = 2131099702;

		public static final int dark_gray = 2131099703;

		public static final int gray = 2131099713;

		public static final int green = 2131099714;

		public static final int guideline = 2131099715;

		public static final int light_gray = 2131099718;

		public static final int orange = 2131099734;

		public static final int purple = 2131099745;

		public static final int purple_200 = 2131099746;

		public static final int purple_500 = 2131099747;

		public static final int purple_700 = 2131099748;

		public static final int red = 2131099749;

		public static final int surrounding_area = 2131099763;

		public static final int teal_200 = 2131099770;

		public static final int teal_700 = 2131099771;

		public static final int theme = 2131099772;

		public static final int white = 2131099778;

		private color() {
		}
	}

	public static final class dimen {

		public static final int border_thickness = 2131165265;

		public static final int corner_radius = 2131165276;

		public static final int guideline_thickness = 2131165282;

		public static final int handle_radius = 2131165283;

		public static final int snap_radius = 2131165310;

		private dimen() {
		}
	}

	public static final class drawable {

		public static final int album_handle = 2131230802;

		public static final int aliauth_btn_normal = 2131230803;

		public static final int aliauth_btn_press = 2131230804;

		public static final int aliauth_btn_unable = 2131230805;

		public static final int aliauth_login_btn_bg = 2131230806;

		public static final int article_export = 2131230807;

		public static final int articleedit_broken = 2131230808;

		public static final int articleedit_error_image = 2131230809;

		public static final int articleedit_no_image = 2131230810;

		public static final int articleedit_no_video = 2131230811;

		public static final int articlepreview_broken = 2131230812;

		public static final int articlepreview_permission = 2131230813;

		public static final int audioedit_insert_audio = 2131230814;

		public static final int audioedit_override_audio = 2131230815;

		public static final int audioedit_pause_audio = 2131230816;

		public static final int audioedit_play_audio = 2131230817;

		public static final int audiorecord_mic = 2131230818;

		public static final int bg_add_button = 2131230832;

		public static final int bg_content_audio = 2131230833;

		public static final int bg_content_image = 2131230834;

		public static final int bg_content_video = 2131230835;

		public static final int bg_guide_arrow = 2131230836;

		public static final int bg_guide_bubble = 2131230837;

		public static final int bg_play_button = 2131230838;

		public static final int bg_save_button = 2131230839;

		public static final int bg_status_failed = 2131230840;

		public static final int bg_status_success = 2131230841;

		public static final int bg_video_duration = 2131230842;

		public static final int bottom_menu_background = 2131230843;

		public static final int btn_clip_selector = 2131230848;

		public static final int btn_mode_selector = 2131230849;

		public static final int btn_primary_selector = 2131230850;

		public static final int btn_secondary_selector = 2131230855;

		public static final int crop_leftbtn_normalbg = 2131230856;

		public static final int crop_leftbtn_pressbg = 2131230857;

		public static final int crop_leftbtn_selector = 2131230858;

		public static final int crop_rightbtn_normalbg = 2131230859;

		public static final int crop_rightbtn_pressbg = 2131230860;

		public static final int crop_rightbtn_selector = 2131230861;

		public static final int dcomment_keyboard = 2131230862;

		public static final int dcomment_smile_face = 2131230863;

		public static final int fast_scroller_handle_bg = 2131230864;

		public static final int genarticle_ic_copy = 2131230865;

		public static final int genarticle_ic_refresh = 2131230866;

		public static final int genarticle_ic_report = 2131230867;

		public static final int home_add = 2131230868;

		public static final int home_delete = 2131230869;

		public static final int home_fold = 2131230870;

		public static final int home_input = 2131230871;

		public static final int home_invite = 2131230872;

		public static final int home_invite_accept = 2131230873;

		public static final int home_main = 2131230874;

		public static final int home_merge_chapter = 2131230875;

		public static final int home_read = 2131230876;

		public static final int home_rename = 2131230877;

		public static final int home_scan = 2131230878;

		public static final int home_scan_new = 2131230879;

		public static final int home_select = 2131230880;

		public static final int home_select_none = 2131230881;

		public static final int home_self = 2131230882;

		public static final int home_tutorial = 2131230883;

		public static final int home_unfold = 2131230884;

		public static final int ic_add_circle_outline = 2131230885;

		public static final int ic_ai_guide = 2131230886;

		public static final int ic_ai_interview = 2131230887;

		public static final int ic_ai_polish = 2131230888;

		public static final int ic_cancel_audio = 2131230889;

		public static final int ic_check_circle = 2131230890;

		public static final int ic_check_circle_outline = 2131230891;

		public static final int ic_clip_audio = 2131230892;

		public static final int ic_cloud_storage = 2131230893;

		public static final int ic_collaborate = 2131230894;

		public static final int ic_complete_audio = 2131230895;

		public static final int ic_continue_record = 2131230896;

		public static final int ic_delete = 2131230897;

		public static final int ic_edit = 2131230898;

		public static final int ic_help = 2131230899;

		public static final int ic_launcher_background = 2131230900;

		public static final int ic_launcher_foreground = 2131230901;

		public static final int ic_more_unlocked = 2131230902;

		public static final int ic_overwrite_audio = 2131230903;

		public static final int ic_phone = 2131230904;

		public static final int ic_theme_color = 2131230905;

		public static final int ic_voice_to_text = 2131230906;

		public static final int icon = 2131230907;

		public static final int icon_next = 2131230908;

		public static final int invite_accepted = 2131230909;

		public static final int invite_inviting = 2131230910;

		public static final int invite_refused = 2131230911;

		public static final int launcher_bg_l = 2131230912;

		public static final int launcher_bg_r = 2131230913;

		public static final int launcher_privacy = 2131230914;

		public static final int load_error = 2131230915;

		public static final int menu_item_background = 2131230917;

		public static final int outline_add = 2131230930;

		public static final int outline_arrow_left = 2131230931;

		public static final int outline_arrow_up_right = 2131230932;

		public static final int outline_empty_outline = 2131230933;

		public static final int outline_swipe_left = 2131230934;

		public static final int pdfexport_audio_note = 2131230935;

		public static final int pdfexport_video_note = 2131230936;

		public static final int profile_cloud = 2131230937;

		public static final int profile_copy = 2131230938;

		public static final int profile_in_progress = 2131230939;

		public static final int profile_set = 2131230940;

		public static final int profile_status_completed = 2131230941;

		public static final int profile_status_not_started = 2131230942;

		public static final int profile_status_progress = 2131230943;

		public static final int profile_syn_fail = 2131230944;

		public static final int profile_syn_fail1 = 2131230945;

		public static final int profile_syn_suc = 2131230946;

		public static final int profile_syn_suc1 = 2131230947;

		public static final int profile_syning = 2131230948;

		public static final int scrollbar = 2131230964;

		public static final int seekbar_background = 2131230965;

		public static final int seekbar_background_profile = 2131230966;

		public static final int seekbar_horizontal = 2131230968;

		public static final int seekbar_horizontal_profile = 2131230969;

		public static final int seekbar_thumb = 2131230971;

		public static final int selector_agreement_checkbox = 2131230972;

		public static final int set_contact_us = 2131230973;

		public static final int set_customer_service_new = 2131230974;

		public static final int set_email = 2131230975;

		public static final int set_error_log = 2131230976;

		public static final int set_privacy_policy = 2131230977;

		public static final int set_put_on_file = 2131230978;

		public static final int set_user_agreement = 2131230979;

		public static final int set_user_feedback = 2131230980;

		public static final int set_user_feedback_new = 2131230981;

		public static final int textinput_ai_assistant = 2131230983;

		private drawable() {
		}
	}

	public static final class id {

		public static final int audio_wave = 2131296325;

		public static final int barrier_payment = 2131296348;

		public static final int book_page_view = 2131296351;

		public static final int bottom_controls = 2131296353;

		public static final int btn_cancel = 2131296355;

		public static final int btn_clear = 2131296356;

		public static final int btn_confirm = 2131296357;

		public static final int btn_generate_article = 2131296358;

		public static final int btn_login = 2131296359;

		public static final int btn_next = 2131296360;

		public static final int btn_ok = 2131296361;

		public static final int btn_start_audio = 2131296362;

		public static final int btn_use_immediately = 2131296363;

		public static final int bubble_container = 2131296364;

		public static final int capture_frame = 2131296367;

		public static final int capture_preview_view = 2131296368;

		public static final int capture_top_hint = 2131296369;

		public static final int capture_viewfinder_view = 2131296370;

		public static final int child1 = 2131296377;

		public static final int child2 = 2131296378;

		public static final int child3 = 2131296379;

		public static final int circle_progress = 2131296381;

		public static final int circularRecordButton = 2131296382;

		public static final int cl_top_section = 2131296383;

		public static final int cropImageView = 2131296389;

		public static final int csl_clipContainer = 2131296390;

		public static final int csl_content = 2131296391;

		public static final int csl_discount = 2131296392;

		public static final int csl_normal = 2131296393;

		public static final int csl_parent = 2131296394;

		public static final int csl_top = 2131296395;

		public static final int customColorGroup = 2131296398;

		public static final int customColorGroupMark = 2131296399;

		public static final int customProgress = 2131296401;

		public static final int custom_edit = 2131296402;

		public static final int dialog_root = 2131296409;

		public static final int et_comment = 2131296418;

		public static final int et_input = 2131296419;

		public static final int et_pdf_height = 2131296420;

		public static final int et_pdf_width = 2131296421;

		public static final int et_put_identify = 2131296422;

		public static final int et_report = 2131296423;

		public static final int et_search = 2131296424;

		public static final int et_text = 2131296425;

		public static final int et_write_phone = 2131296426;

		public static final int fast_scroller = 2131296429;

		public static final int fl_page_container = 2131296433;

		public static final int fontSizeSeekBar = 2131296434;

		public static final int gv_platforms = 2131296442;

		public static final int hsv_bottom_menu = 2131296445;

		public static final int img_app_logo = 2131296450;

		public static final int img_title = 2131296451;

		public static final int iv = 2131296457;

		public static final int ivProgressBar = 2131296458;

		public static final int iv_add = 2131296459;

		public static final int iv_add_first_content = 2131296460;

		public static final int iv_add_rb = 2131296461;

		public static final int iv_add_rt = 2131296462;

		public static final int iv_agree = 2131296463;

		public static final int iv_ai_assistant = 2131296464;

		public static final int iv_alipay_check = 2131296465;

		public static final int iv_alipay_icon = 2131296466;

		public static final int iv_arrow = 2131296467;

		public static final int iv_article = 2131296468;

		public static final int iv_audio_edit = 2131296469;

		public static final int iv_audio_play_pause = 2131296470;

		public static final int iv_avatar = 2131296471;

		public static final int iv_back = 2131296472;

		public static final int iv_cancel = 2131296473;

		public static final int iv_check = 2131296474;

		public static final int iv_clear = 2131296475;

		public static final int iv_clearCode = 2131296476;

		public static final int iv_clip = 2131296477;

		public static final int iv_clip_reset = 2131296478;

		public static final int iv_clip_rotate = 2131296479;

		public static final int iv_close = 2131296480;

		public static final int iv_collaborate = 2131296481;

		public static final int iv_comment = 2131296482;

		public static final int iv_complete = 2131296483;

		public static final int iv_content_preview = 2131296484;

		public static final int iv_copy = 2131296485;

		public static final int iv_del = 2131296486;

		public static final int iv_delete = 2131296487;

		public static final int iv_dirPic = 2131296488;

		public static final int iv_doodle = 2131296489;

		public static final int iv_draft = 2131296490;

		public static final int iv_drag_handle = 2131296491;

		public static final int iv_edit = 2131296492;

		public static final int iv_emoji = 2131296493;

		public static final int iv_empty_add = 2131296494;

		public static final int iv_empty_icon = 2131296495;

		public static final int iv_enable_bg = 2131296496;

		public static final int iv_erase = 2131296497;

		public static final int iv_expand = 2131296498;

		public static final int iv_export_pdf = 2131296499;

		public static final int iv_eye = 2131296500;

		public static final int iv_feature_icon = 2131296501;

		public static final int iv_finish = 2131296502;

		public static final int iv_foldOrUnFold = 2131296503;

		public static final int iv_gallery = 2131296504;

		public static final int iv_gou = 2131296505;

		public static final int iv_hand = 2131296506;

		public static final int iv_hide_topics = 2131296507;

		public static final int iv_hint = 2131296508;

		public static final int iv_home = 2131296509;

		public static final int iv_icon = 2131296510;

		public static final int iv_image = 2131296511;

		public static final int iv_insert = 2131296512;

		public static final int iv_invite = 2131296513;

		public static final int iv_inviteAccept = 2131296514;

		public static final int iv_invite_status = 2131296515;

		public static final int iv_label = 2131296516;

		public static final int iv_like = 2131296517;

		public static final int iv_like_button = 2131296518;

		public static final int iv_line = 2131296519;

		public static final int iv_logo = 2131296520;

		public static final int iv_merge = 2131296521;

		public static final int iv_milestone_icon = 2131296522;

		public static final int iv_more = 2131296523;

		public static final int iv_ok = 2131296524;

		public static final int iv_permission = 2131296525;

		public static final int iv_pic = 2131296526;

		public static final int iv_play = 2131296527;

		public static final int iv_play_button = 2131296528;

		public static final int iv_preview = 2131296529;

		public static final int iv_progress = 2131296530;

		public static final int iv_progress1 = 2131296531;

		public static final int iv_progress2 = 2131296532;

		public static final int iv_rec = 2131296533;

		public static final int iv_record = 2131296534;

		public static final int iv_refresh = 2131296535;

		public static final int iv_rename = 2131296536;

		public static final int iv_rerecord = 2131296537;

		public static final int iv_return = 2131296538;

		public static final int iv_right = 2131296539;

		public static final int iv_round = 2131296540;

		public static final int iv_scan = 2131296541;

		public static final int iv_select = 2131296542;

		public static final int iv_settings = 2131296543;

		public static final int iv_status_icon = 2131296544;

		public static final int iv_sync = 2131296545;

		public static final int iv_syncStatus = 2131296546;

		public static final int iv_sync_close = 2131296547;

		public static final int iv_text_icon = 2131296548;

		public static final int iv_thumb = 2131296549;

		public static final int iv_tutorial = 2131296550;

		public static final int iv_txt = 2131296551;

		public static final int iv_undo = 2131296552;

		public static final int iv_video_play_overlay = 2131296553;

		public static final int iv_video_thumbnail = 2131296554;

		public static final int iv_wechat_check = 2131296555;

		public static final int iv_wechat_icon = 2131296556;

		public static final int iv_wo = 2131296557;

		public static final int layout_empty_state = 2131296560;

		public static final int layout_load_fail = 2131296561;

		public static final int llBubble = 2131296568;

		public static final int llShadow = 2131296569;

		public static final int ll_action_copy = 2131296570;

		public static final int ll_action_menu = 2131296571;

		public static final int ll_action_refresh = 2131296572;

		public static final int ll_action_report = 2131296573;

		public static final int ll_agree = 2131296574;

		public static final int ll_agreement = 2131296575;

		public static final int ll_alipay = 2131296576;

		public static final int ll_article = 2131296577;

		public static final int ll_article_title = 2131296578;

		public static final int ll_back = 2131296579;

		public static final int ll_bg = 2131296580;

		public static final int ll_botMenu = 2131296581;

		public static final int ll_bottom_menu = 2131296582;

		public static final int ll_bottom_section = 2131296583;

		public static final int ll_btns = 2131296584;

		public static final int ll_buttons = 2131296585;

		public static final int ll_cancel = 2131296586;

		public static final int ll_card_details = 2131296587;

		public static final int ll_chapter_progress = 2131296588;

		public static final int ll_clip = 2131296589;

		public static final int ll_code = 2131296590;

		public static final int ll_collaborate = 2131296591;

		public static final int ll_colors = 2131296592;

		public static final int ll_comment = 2131296593;

		public static final int ll_complete = 2131296594;

		public static final int ll_container = 2131296595;

		public static final int ll_content = 2131296596;

		public static final int ll_content_preview = 2131296597;

		public static final int ll_continue = 2131296598;

		public static final int ll_control_buttons = 2131296599;

		public static final int ll_countryInfo = 2131296600;

		public static final int ll_delete = 2131296601;

		public static final int ll_delete_chapter = 2131296602;

		public static final int ll_dot = 2131296603;

		public static final int ll_draft = 2131296604;

		public static final int ll_edit = 2131296605;

		public static final int ll_empty_state = 2131296606;

		public static final int ll_eye = 2131296607;

		public static final int ll_feedback = 2131296608;

		public static final int ll_guide_add = 2131296609;

		public static final int ll_guide_reference = 2131296610;

		public static final int ll_hide_topics = 2131296611;

		public static final int ll_home = 2131296612;

		public static final int ll_hot_topics = 2131296613;

		public static final int ll_inProgress = 2131296614;

		public static final int ll_indicators = 2131296615;

		public static final int ll_insert = 2131296616;

		public static final int ll_interaction = 2131296617;

		public static final int ll_latest = 2131296618;

		public static final int ll_left = 2131296619;

		public static final int ll_like = 2131296620;

		public static final int ll_list1 = 2131296621;

		public static final int ll_list2 = 2131296622;

		public static final int ll_list3 = 2131296623;

		public static final int ll_member_info = 2131296624;

		public static final int ll_menu = 2131296625;

		public static final int ll_menu_ai = 2131296626;

		public static final int ll_menu_audio = 2131296627;

		public static final int ll_menu_image = 2131296628;

		public static final int ll_menu_text = 2131296629;

		public static final int ll_menu_video = 2131296630;

		public static final int ll_merge_chapter = 2131296631;

		public static final int ll_message_container = 2131296632;

		public static final int ll_milestones = 2131296633;

		public static final int ll_not_logged_in = 2131296634;

		public static final int ll_number = 2131296635;

		public static final int ll_parent = 2131296636;

		public static final int ll_payment_methods = 2131296637;

		public static final int ll_permission = 2131296638;

		public static final int ll_phone_invite = 2131296639;

		public static final int ll_pics = 2131296640;

		public static final int ll_play = 2131296641;

		public static final int ll_progress = 2131296642;

		public static final int ll_progress_chart = 2131296643;

		public static final int ll_qq_invite = 2131296644;

		public static final int ll_recent_articles = 2131296645;

		public static final int ll_record = 2131296646;

		public static final int ll_rename_chapter = 2131296647;

		public static final int ll_rerecord = 2131296648;

		public static final int ll_right = 2131296649;

		public static final int ll_search = 2131296650;

		public static final int ll_select = 2131296651;

		public static final int ll_self = 2131296652;

		public static final int ll_send = 2131296653;

		public static final int ll_shapeMenu = 2131296654;

		public static final int ll_shapes = 2131296655;

		public static final int ll_showSelectedLetter = 2131296656;

		public static final int ll_social_buttons = 2131296657;

		public static final int ll_sticky_chapter = 2131296658;

		public static final int ll_suggestions = 2131296659;

		public static final int ll_sync_status_floating = 2131296660;

		public static final int ll_title = 2131296661;

		public static final int ll_top = 2131296662;

		public static final int ll_wechat = 2131296663;

		public static final int ll_wechat_invite = 2131296664;

		public static final int ll_wo = 2131296665;

		public static final int ll_word_chart = 2131296666;

		public static final int lv_directories = 2131296669;

		public static final int lv_menu = 2131296670;

		public static final int lv_searchResult = 2131296671;

		public static final int nestedScrollView = 2131296676;

		public static final int off = 2131296683;

		public static final int on = 2131296684;

		public static final int onTouch = 2131296685;

		public static final int pageRecyclerViewH = 2131296687;

		public static final int pager_slider = 2131296688;

		public static final int pb_loading = 2131296691;

		public static final int pdfView = 2131296692;

		public static final int photoView = 2131296694;

		public static final int pictureEditView = 2131296695;

		public static final int progress_bar = 2131296703;

		public static final int progress_packages = 2131296706;

		public static final int progress_ring_view = 2131296707;

		public static final int progress_sync = 2131296708;

		public static final int rcv = 2131296711;

		public static final int rcv_content = 2131296712;

		public static final int rcv_hot_topics = 2131296713;

		public static final int rcv_notice = 2131296714;

		public static final int recycler_view = 2131296715;

		public static final int recycler_voice_list = 2131296716;

		public static final int rlRoundCorner = 2131296722;

		public static final int rl_audio = 2131296723;

		public static final int rl_audio_container = 2131296724;

		public static final int rl_back = 2131296725;

		public static final int rl_bg = 2131296726;

		public static final int rl_bottom = 2131296727;

		public static final int rl_cancel = 2131296728;

		public static final int rl_close = 2131296729;

		public static final int rl_comment_container = 2131296730;

		public static final int rl_delete = 2131296731;

		public static final int rl_emoji_container = 2131296732;

		public static final int rl_height_container = 2131296733;

		public static final int rl_imgContainer = 2131296734;

		public static final int rl_input_container = 2131296735;

		public static final int rl_media = 2131296736;

		public static final int rl_parent = 2131296737;

		public static final int rl_pdf = 2131296738;

		public static final int rl_searchResult = 2131296739;

		public static final int rl_select = 2131296740;

		public static final int rl_title = 2131296741;

		public static final int rl_video_container = 2131296742;

		public static final int rl_width_container = 2131296743;

		public static final int root_dialog = 2131296744;

		public static final int root_view = 2131296745;

		public static final int roundProgress = 2131296746;

		public static final int rv_articles = 2131296747;

		public static final int rv_chapter_progress = 2131296748;

		public static final int rv_chapters = 2131296749;

		public static final int rv_chat = 2131296750;

		public static final int rv_data_cards = 2131296751;

		public static final int rv_features = 2131296752;

		public static final int rv_invitation_list = 2131296753;

		public static final int rv_menu = 2131296754;

		public static final int rv_milestones = 2131296755;

		public static final int rv_packages = 2131296756;

		public static final int rv_recent_articles = 2131296757;

		public static final int rv_suggestions = 2131296758;

		public static final int search_icon = 2131296771;

		public static final int seek_bar = 2131296776;

		public static final int separator_ai = 2131296778;

		public static final int separator_bottom = 2131296779;

		public static final int slider = 2131296784;

		public static final int space_refer1 = 2131296787;

		public static final int space_refer2 = 2131296788;

		public static final int space_refer3 = 2131296789;

		public static final int standardGSYVideoPlayer = 2131296799;

		public static final int sv = 2131296805;

		public static final int swipe_refresh = 2131296806;

		public static final int switcher_view = 2131296807;

		public static final int tv_accept = 2131296834;

		public static final int tv_achieve = 2131296835;

		public static final int tv_achieveCode = 2131296836;

		public static final int tv_action_refresh_text = 2131296837;

		public static final int tv_album_hint = 2131296838;

		public static final int tv_alipay = 2131296839;

		public static final int tv_article = 2131296840;

		public static final int tv_article_name = 2131296841;

		public static final int tv_article_title = 2131296842;

		public static final int tv_audio_time = 2131296843;

		public static final int tv_back = 2131296844;

		public static final int tv_book_title = 2131296845;

		public static final int tv_bot = 2131296846;

		public static final int tv_btn = 2131296847;

		public static final int tv_cancel = 2131296848;

		public static final int tv_cancel_invite = 2131296849;

		public static final int tv_card_title = 2131296850;

		public static final int tv_chapter_name = 2131296851;

		public static final int tv_chapter_progress = 2131296852;

		public static final int tv_chapter_title = 2131296853;

		public static final int tv_chart_completed = 2131296854;

		public static final int tv_chart_inprogress = 2131296855;

		public static final int tv_chart_notstarted = 2131296856;

		public static final int tv_clip = 2131296857;

		public static final int tv_clip_cancel = 2131296858;

		public static final int tv_clip_done = 2131296859;

		public static final int tv_close = 2131296860;

		public static final int tv_code = 2131296861;

		public static final int tv_collaborate = 2131296862;

		public static final int tv_coming_soon = 2131296863;

		public static final int tv_comment = 2131296864;

		public static final int tv_comment1 = 2131296865;

		public static final int tv_comment_count = 2131296866;

		public static final int tv_complete = 2131296867;

		public static final int tv_completed_articles = 2131296868;

		public static final int tv_completed_count = 2131296869;

		public static final int tv_condition = 2131296870;

		public static final int tv_content = 2131296871;

		public static final int tv_content_text = 2131296872;

		public static final int tv_continue = 2131296873;

		public static final int tv_copy = 2131296874;

		public static final int tv_country_num = 2131296875;

		public static final int tv_crop = 2131296876;

		public static final int tv_currentAlpha = 2131296878;

		public static final int tv_current_time = 2131296879;

		public static final int tv_date_indicator = 2131296880;

		public static final int tv_delete = 2131296881;

		public static final int tv_description = 2131296882;

		public static final int tv_detail = 2131296883;

		public static final int tv_dialog_title = 2131296884;

		public static final int tv_dirName = 2131296885;

		public static final int tv_dirNums = 2131296886;

		public static final int tv_discount = 2131296887;

		public static final int tv_dot = 2131296888;

		public static final int tv_draft = 2131296889;

		public static final int tv_dur = 2131296890;

		public static final int tv_edit = 2131296892;

		public static final int tv_edit_time = 2131296893;

		public static final int tv_email = 2131296894;

		public static final int tv_emoji = 2131296895;

		public static final int tv_empty = 2131296896;

		public static final int tv_empty_content = 2131296897;

		public static final int tv_empty_hint = 2131296898;

		public static final int tv_empty_state = 2131296899;

		public static final int tv_empty_title = 2131296900;

		public static final int tv_exit = 2131296901;

		public static final int tv_eye = 2131296902;

		public static final int tv_feature_name = 2131296903;

		public static final int tv_feedback = 2131296904;

		public static final int tv_firNum = 2131296905;

		public static final int tv_gongzhonghao = 2131296906;

		public static final int tv_height_label = 2131296907;

		public static final int tv_height_unit = 2131296908;

		public static final int tv_hide = 2131296909;

		public static final int tv_hint = 2131296910;

		public static final int tv_hint1 = 2131296911;

		public static final int tv_hint2 = 2131296912;

		public static final int tv_hint3 = 2131296913;

		public static final int tv_home = 2131296914;

		public static final int tv_hotTitle = 2131296915;

		public static final int tv_inprogress_articles = 2131296916;

		public static final int tv_inprogress_count = 2131296917;

		public static final int tv_insert = 2131296918;

		public static final int tv_invitation_status = 2131296919;

		public static final int tv_inviteTitle = 2131296920;

		public static final int tv_item_number = 2131296921;

		public static final int tv_last_edit = 2131296922;

		public static final int tv_last_edit_time = 2131296923;

		public static final int tv_left = 2131296924;

		public static final int tv_like = 2131296925;

		public static final int tv_like_count = 2131296926;

		public static final int tv_loginPhone = 2131296927;

		public static final int tv_loginWX = 2131296928;

		public static final int tv_logout = 2131296929;

		public static final int tv_main_title = 2131296930;

		public static final int tv_member_status = 2131296931;

		public static final int tv_menu = 2131296932;

		public static final int tv_menu_ai = 2131296933;

		public static final int tv_menu_audio = 2131296934;

		public static final int tv_menu_image = 2131296935;

		public static final int tv_menu_item = 2131296936;

		public static final int tv_menu_text = 2131296937;

		public static final int tv_menu_video = 2131296938;

		public static final int tv_merge = 2131296939;

		public static final int tv_message = 2131296940;

		public static final int tv_milestone_desc = 2131296941;

		public static final int tv_milestone_progress = 2131296942;

		public static final int tv_milestone_title = 2131296943;

		public static final int tv_name = 2131296944;

		public static final int tv_next = 2131296945;

		public static final int tv_ok = 2131296946;

		public static final int tv_option_text = 2131296947;

		public static final int tv_packages_title = 2131296948;

		public static final int tv_pay = 2131296949;

		public static final int tv_payAmount = 2131296950;

		public static final int tv_payment_title = 2131296951;

		public static final int tv_permission = 2131296952;

		public static final int tv_phone = 2131296953;

		public static final int tv_phone_invite = 2131296954;

		public static final int tv_phone_number = 2131296955;

		public static final int tv_play = 2131296956;

		public static final int tv_popup_title = 2131296957;

		public static final int tv_preview = 2131296958;

		public static final int tv_privacy_policy = 2131296959;

		public static final int tv_progress = 2131296960;

		public static final int tv_progress_detail = 2131296961;

		public static final int tv_progress_text = 2131296962;

		public static final int tv_qq = 2131296963;

		public static final int tv_qqGroup = 2131296964;

		public static final int tv_qq_invite = 2131296965;

		public static final int tv_readAndAgree = 2131296966;

		public static final int tv_record = 2131296967;

		public static final int tv_rename = 2131296968;

		public static final int tv_rerecord = 2131296969;

		public static final int tv_result = 2131296970;

		public static final int tv_role = 2131296971;

		public static final int tv_save = 2131296972;

		public static final int tv_save_time = 2131296973;

		public static final int tv_select = 2131296974;

		public static final int tv_selectCount = 2131296975;

		public static final int tv_selectNo = 2131296976;

		public static final int tv_send = 2131296977;

		public static final int tv_share = 2131296978;

		public static final int tv_showSelectedLetter = 2131296979;

		public static final int tv_skip = 2131296980;

		public static final int tv_slogan = 2131296981;

		public static final int tv_status = 2131296982;

		public static final int tv_sticky_chapter_title = 2131296983;

		public static final int tv_subTitle = 2131296984;

		public static final int tv_sub_title = 2131296985;

		public static final int tv_submit = 2131296986;

		public static final int tv_suggestion = 2131296987;

		public static final int tv_sync_hint = 2131296988;

		public static final int tv_sync_status = 2131296989;

		public static final int tv_time = 2131296990;

		public static final int tv_time_range = 2131296991;

		public static final int tv_timer = 2131296992;

		public static final int tv_title = 2131296993;

		public static final int tv_title1 = 2131296994;

		public static final int tv_title2 = 2131296995;

		public static final int tv_title3 = 2131296996;

		public static final int tv_titleArticle = 2131296997;

		public static final int tv_top = 2131296998;

		public static final int tv_total = 2131296999;

		public static final int tv_total_time = 2131297000;

		public static final int tv_total_words = 2131297001;

		public static final int tv_transcript = 2131297002;

		public static final int tv_upgrade_member = 2131297003;

		public static final int tv_user_agreement = 2131297004;

		public static final int tv_user_name = 2131297005;

		public static final int tv_user_status = 2131297006;

		public static final int tv_value = 2131297007;

		public static final int tv_version = 2131297008;

		public static final int tv_view_more_chapter = 2131297009;

		public static final int tv_view_more_recent = 2131297010;

		public static final int tv_voice_time = 2131297011;

		public static final int tv_voice_title = 2131297012;

		public static final int tv_wechat = 2131297013;

		public static final int tv_wechat_invite = 2131297014;

		public static final int tv_width_label = 2131297015;

		public static final int tv_width_unit = 2131297016;

		public static final int tv_wo = 2131297017;

		public static final int tv_word_count = 2131297018;

		public static final int tv_worktime = 2131297019;

		public static final int v = 2131297024;

		public static final int vMultiSelect = 2131297025;

		public static final int v_a = 2131297026;

		public static final int v_ao_little = 2131297027;

		public static final int v_auBig = 2131297028;

		public static final int v_b = 2131297029;

		public static final int v_bg = 2131297030;

		public static final int v_bgRec = 2131297031;

		public static final int v_c = 2131297032;

		public static final int v_card_dot = 2131297033;

		public static final int v_d = 2131297034;

		public static final int v_divider = 2131297035;

		public static final int v_divider1 = 2131297036;

		public static final int v_divider2 = 2131297037;

		public static final int v_divider3 = 2131297038;

		public static final int v_dot = 2131297039;

		public static final int v_dot_completed = 2131297040;

		public static final int v_dot_inprogress = 2131297041;

		public static final int v_dot_notstarted = 2131297042;

		public static final int v_e = 2131297043;

		public static final int v_edge = 2131297044;

		public static final int v_f = 2131297045;

		public static final int v_fast_scroller_handle = 2131297046;

		public static final int v_g = 2131297047;

		public static final int v_h = 2131297048;

		public static final int v_i = 2131297049;

		public static final int v_j = 2131297050;

		public static final int v_k = 2131297051;

		public static final int v_l = 2131297052;

		public static final int v_left_spacer = 2131297053;

		public static final int v_m = 2131297054;

		public static final int v_n = 2131297055;

		public static final int v_o = 2131297056;

		public static final int v_p = 2131297057;

		public static final int v_pound = 2131297058;

		public static final int v_q = 2131297059;

		public static final int v_r = 2131297060;

		public static final int v_right_spacer = 2131297061;

		public static final int v_s = 2131297062;

		public static final int v_status = 2131297063;

		public static final int v_t = 2131297064;

		public static final int v_title_bg = 2131297065;

		public static final int v_u = 2131297066;

		public static final int v_v = 2131297067;

		public static final int v_vertical = 2131297068;

		public static final int v_w = 2131297069;

		public static final int v_x = 2131297070;

		public static final int v_y = 2131297071;

		public static final int v_z = 2131297072;

		public static final int video_view = 2131297073;

		public static final int view_divider = 2131297074;

		public static final int view_divider1 = 2131297075;

		public static final int view_divider2 = 2131297076;

		public static final int view_divider3 = 2131297077;

		public static final int view_divider4 = 2131297078;

		public static final int view_pager = 2131297079;

		public static final int vp_emoji = 2131297086;

		public static final int vp_images = 2131297087;

		public static final int word_chart_view = 2131297089;

		public static final int wv_help = 2131297092;

		private id() {
		}
	}

	public static final class layout {

		public static final int activity_agreement = 2131492892;

		public static final int activity_album = 2131492893;

		public static final int activity_album_preview = 2131492894;

		public static final int activity_article_edit = 2131492895;

		public static final int activity_article_preview = 2131492896;

		public static final int activity_audio_edit = 2131492897;

		public static final int activity_audio_record = 2131492898;

		public static final int activity_chapter_progress = 2131492899;

		public static final int activity_crop = 2131492900;

		public static final int activity_font_size = 2131492901;

		public static final int activity_gen_article = 2131492902;

		public static final int activity_home = 2131492903;

		public static final int activity_image_preview = 2131492904;

		public static final int activity_input_code = 2131492905;

		public static final int activity_invite = 2131492906;

		public static final int activity_launcher = 2131492907;

		public static final int activity_login = 2131492908;

		public static final int activity_main = 2131492909;

		public static final int activity_more = 2131492910;

		public static final int activity_notice = 2131492911;

		public static final int activity_pdf_viewer = 2131492912;

		public static final int activity_pic_preview = 2131492913;

		public static final int activity_picture_edit = 2131492914;

		public static final int activity_playvid = 2131492915;

		public static final int activity_put_on_file = 2131492916;

		public static final int activity_qrscan_res = 2131492917;

		public static final int activity_recent_article = 2131492918;

		public static final int activity_report = 2131492919;

		public static final int activity_search = 2131492920;

		public static final int activity_set = 2131492921;

		public static final int activity_test_audio = 2131492923;

		public static final int activity_text_input = 2131492924;

		public static final int activity_video_player = 2131492925;

		public static final int activity_welcome = 2131492926;

		public static final int activity_wxlogin = 2131492927;

		public static final int aliauth_custom_layout = 2131492928;

		public static final int capture = 2131492931;

		public static final int dialog_article_list = 2131492933;

		public static final int dialog_comment = 2131492934;

		public static final int dialog_confirm_save_images = 2131492935;

		public static final int dialog_contact = 2131492936;

		public static final int dialog_coupon_uid_three = 2131492937;

		public static final int dialog_export_pdf = 2131492938;

		public static final int dialog_guide = 2131492939;

		public static final int dialog_input = 2131492940;

		public static final int dialog_like_users = 2131492941;

		public static final int dialog_middle_menu = 2131492942;

		public static final int dialog_multiselect = 2131492943;

		public static final int dialog_payment = 2131492944;

		public static final int dialog_permission_overlay = 2131492945;

		public static final int dialog_phone_invite = 2131492946;

		public static final int dialog_phone_permit = 2131492947;

		public static final int dialog_privacy_agreement = 2131492948;

		public static final int dialog_privacy_menu = 2131492949;

		public static final int dialog_progress = 2131492950;

		public static final int dialog_rename_chapter = 2131492951;

		public static final int dialog_search = 2131492952;

		public static final int dialog_select_article = 2131492953;

		public static final int dialog_select_color = 2131492954;

		public static final int dialog_selectoutline = 2131492955;

		public static final int dialog_share_mix = 2131492956;

		public static final int dialog_share_sys = 2131492957;

		public static final int dialog_spinning_circle = 2131492958;

		public static final int dialog_warning = 2131492959;

		public static final int edit_text_dialog = 2131492960;

		public static final int fragment_article = 2131492961;

		public static final int fragment_home = 2131492962;

		public static final int fragment_home_slider = 2131492963;

		public static final int fragment_home_switcher = 2131492964;

		public static final int fragment_outline_content = 2131492965;

		public static final int fragment_outline_refer_content = 2131492966;

		public static final int fragment_profile = 2131492967;

		public static final int gridview_album_item = 2131492968;

		public static final int gridview_platforms = 2131492969;

		public static final int item_emoji = 2131492970;

		public static final int item_image_pager = 2131492971;

		public static final int item_like_user = 2131492972;

		public static final int item_voice_record = 2131492973;

		public static final int item_welcome_page = 2131492974;

		public static final int layout_load_fail = 2131492975;

		public static final int layout_outline_empty_state = 2131492976;

		public static final int listview_album_dir = 2131492977;

		public static final int listview_country = 2131492978;

		public static final int listview_middle_menu = 2131492979;

		public static final int listview_outline_select = 2131492980;

		public static final int listview_search_item = 2131492981;

		public static final int popup_content_menu = 2131492997;

		public static final int popup_text_menu_grid = 2131492998;

		public static final int recycler_albumpreview_activity = 2131492999;

		public static final int recycler_albumpreview_select = 2131493000;

		public static final int recycler_articleedit_footer_spacer = 2131493001;

		public static final int recycler_articleedit_item = 2131493002;

		public static final int recycler_articlepreview_audio = 2131493003;

		public static final int recycler_articlepreview_comment = 2131493004;

		public static final int recycler_articlepreview_image = 2131493005;

		public static final int recycler_articlepreview_statistics = 2131493006;

		public static final int recycler_articlepreview_text = 2131493007;

		public static final int recycler_articlepreview_title = 2131493008;

		public static final int recycler_articlepreview_video = 2131493009;

		public static final int recycler_dialog_article_item = 2131493010;

		public static final int recycler_dialog_select_color = 2131493011;

		public static final int recycler_genarticle_item_chat_message = 2131493012;

		public static final int recycler_hot_topic_item = 2131493013;

		public static final int recycler_invite_item = 2131493014;

		public static final int recycler_item_feature = 2131493015;

		public static final int recycler_item_package = 2131493016;

		public static final int recycler_item_privacy_option = 2131493017;

		public static final int recycler_item_text_menu = 2131493018;

		public static final int recycler_notice_item = 2131493019;

		public static final int recycler_outline_chapter_item = 2131493020;

		public static final int recycler_outline_refer_chapter_item = 2131493021;

		public static final int recycler_profile_chapter_progress = 2131493022;

		public static final int recycler_profile_data_card = 2131493023;

		public static final int recycler_profile_item = 2131493024;

		public static final int recycler_profile_login_item = 2131493025;

		public static final int recycler_profile_logout_item = 2131493026;

		public static final int recycler_profile_milestone = 2131493027;

		public static final int recycler_profile_normal_item = 2131493028;

		public static final int recycler_profile_recent_article = 2131493029;

		public static final int recycler_profile_suggestion = 2131493030;

		public static final int recycler_put_on_file_link = 2131493031;

		public static final int recycler_put_on_file_normal = 2131493032;

		public static final int recycler_report = 2131493033;

		public static final int recycler_set_item = 2131493034;

		public static final int toast_custom = 2131493039;

		public static final int widget_guideview_bubble = 2131493044;

		public static final int widget_pagerslider_tv = 2131493045;

		public static final int widget_pagerslider_tv_arrow = 2131493046;

		private layout() {
		}
	}

	public static final class mipmap {

		public static final int addsign_add = 2131558400;

		public static final int adjust_saturation = 2131558401;

		public static final int agree = 2131558402;

		public static final int agree_not = 2131558403;

		public static final int album_more = 2131558404;

		public static final int aliauth_agree = 2131558405;

		public static final int aliauth_agree_not = 2131558406;

		public static final int app_icon = 2131558407;

		public static final int article_bg = 2131558408;

		public static final int article_photo = 2131558409;

		public static final int articleedit_add_audio = 2131558410;

		public static final int articleedit_add_img = 2131558411;

		public static final int articleedit_add_txt = 2131558412;

		public static final int articleedit_add_video = 2131558413;

		public static final int articleedit_complete = 2131558414;

		public static final int articleedit_drag = 2131558415;

		public static final int articleedit_edit = 2131558416;

		public static final int articleedit_eye = 2131558417;

		public static final int articleedit_play = 2131558418;

		public static final int articleedit_save = 2131558419;

		public static final int articlepreview_comment = 2131558420;

		public static final int articlepreview_zan = 2131558421;

		public static final int articlepreviiew_edit = 2131558422;

		public static final int audioedit_record = 2131558423;

		public static final int audioedit_redo = 2131558424;

		public static final int audiorecord_continue = 2131558425;

		public static final int audiorecord_finish = 2131558426;

		public static final int audiorecord_portrait = 2131558427;

		public static final int audiorecord_rerecord = 2131558428;

		public static final int back = 2131558429;

		public static final int camera_gallery = 2131558430;

		public static final int close = 2131558431;

		public static final int dcoupon_zero_ao_big = 2131558432;

		public static final int dcoupon_zero_ao_little = 2131558433;

		public static final int dcoupon_zero_btn_bg = 2131558434;

		public static final int dcoupon_zero_pck = 2131558435;

		public static final int dcoupon_zero_star_left = 2131558436;

		public static final int dcoupon_zero_star_right = 2131558437;

		public static final int eraser = 2131558438;

		public static final int gou = 2131558439;

		public static final int home_add = 2131558440;

		public static final int home_bg = 2131558441;

		public static final int home_fold = 2131558442;

		public static final int home_hide = 2131558443;

		public static final int home_hot_childhood_ = 2131558444;

		public static final int home_hot_interest = 2131558445;

		public static final int home_hot_marriage = 2131558446;

		public static final int home_hot_unforgetable = 2131558447;

		public static final int home_hot_wisdom = 2131558448;

		public static final int home_hot_work = 2131558449;

		public static final int home_page = 2131558450;

		public static final int home_scan = 2131558451;

		public static final int home_select = 2131558452;

		public static final int home_select_none = 2131558453;

		public static final int home_wo = 2131558454;

		public static final int ic_launcher = 2131558455;

		public static final int ic_launcher_round = 2131558456;

		public static final int invite_share = 2131558457;

		public static final int launcher_logo = 2131558458;

		public static final int launcher_logo_white = 2131558459;

		public static final int launcher_txt = 2131558460;

		public static final int launcher_txt_jilu = 2131558461;

		public static final int launcher_txt_jiyi = 2131558462;

		public static final int launcher_txt_white = 2131558463;

		public static final int loading_01 = 2131558464;

		public static final int loading_02 = 2131558465;

		public static final int loading_03 = 2131558466;

		public static final int loading_04 = 2131558467;

		public static final int loading_05 = 2131558468;

		public static final int loading_06 = 2131558469;

		public static final int loading_07 = 2131558470;

		public static final int loading_08 = 2131558471;

		public static final int loading_09 = 2131558472;

		public static final int loading_10 = 2131558473;

		public static final int loading_11 = 2131558474;

		public static final int loading_12 = 2131558475;

		public static final int logo_notify = 2131558476;

		public static final int multiselect_hand = 2131558477;

		public static final int multiselect_txt = 2131558478;

		public static final int next = 2131558479;

		public static final int pause = 2131558480;

		public static final int payment_ai_guide = 2131558481;

		public static final int payment_ai_interview = 2131558482;

		public static final int payment_ai_polish = 2131558483;

		public static final int payment_alipay = 2131558484;

		public static final int payment_cloud_storage = 2131558485;

		public static final int payment_more_unlocked = 2131558486;

		public static final int payment_pdf_export = 2131558487;

		public static final int payment_voice_to_text = 2131558488;

		public static final int payment_wechat = 2131558489;

		public static final int phonepermit_icon = 2131558490;

		public static final int phonepermit_privacy = 2131558491;

		public static final int picedit_clip = 2131558492;

		public static final int picedit_del = 2131558493;

		public static final int picedit_doodle = 2131558494;

		public static final int picedit_label = 2131558495;

		public static final int picedit_line = 2131558496;

		public static final int picedit_ok = 2131558497;

		public static final int picedit_rec = 2131558498;

		public static final int picedit_redo = 2131558499;

		public static final int picedit_reset = 2131558500;

		public static final int picedit_return = 2131558501;

		public static final int picedit_rotate = 2131558502;

		public static final int picedit_round = 2131558503;

		public static final int picedit_txt = 2131558504;

		public static final int picedit_undo = 2131558505;

		public static final int play = 2131558506;

		public static final int profile_advice = 2131558507;

		public static final int profile_avator_default = 2131558508;

		public static final int profile_bg_bot = 2131558509;

		public static final int profile_bg_tl = 2131558510;

		public static final int profile_bg_tr = 2131558511;

		public static final int profile_default_portrait = 2131558512;

		public static final int profile_fontsize = 2131558513;

		public static final int profile_help = 2131558514;

		public static final int profile_invite = 2131558515;

		public static final int profile_msg = 2131558516;

		public static final int profile_personal_info = 2131558517;

		public static final int profile_privacy = 2131558518;

		public static final int profile_recommend = 2131558519;

		public static final int profile_tan = 2131558520;

		public static final int profile_theme = 2131558521;

		public static final int quickalphabeticbar_pressed_letter_bg = 2131558522;

		public static final int search = 2131558523;

		public static final int share = 2131558524;

		public static final int ssdk_oks_classic_qq = 2131558525;

		public static final int ssdk_oks_classic_qzone = 2131558526;

		public static final int ssdk_oks_classic_wechat = 2131558527;

		public static final int ssdk_oks_classic_wechatmoments = 2131558528;

		public static final int warning_close = 2131558529;

		public static final int welcome_inviter = 2131558530;

		public static final int welcome_outline = 2131558531;

		public static final int welcome_privacy = 2131558532;

		public static final int welcome_voice = 2131558533;

		public static final int widget_sticker_delete = 2131558534;

		public static final int widget_sticker_rotate = 2131558535;

		public static final int widget_sticker_spin = 2131558536;

		private mipmap() {
		}
	}

	public static final class string {

		public static final int afghanistan = 2131689499;

		public static final int agree_title_agree = 2131689500;

		public static final int agree_title_privacy = 2131689501;

		public static final int ai_assistant = 2131689502;

		public static final int albania = 2131689503;

		public static final int album_cannot_bot_sel = 2131689504;

		public static final int album_empty_hint = 2131689505;

		public static final int album_finish = 2131689506;

		public static final int album_max_num = 2131689507;

		public static final int album_max_pic_num = 2131689508;

		public static final int album_max_video_dur = 2131689509;

		public static final int album_max_video_num = 2131689510;

		public static final int album_only_one_video = 2131689511;

		public static final int album_pic_not_found = 2131689512;

		public static final int album_select_sth = 2131689513;

		public static final int album_title = 2131689514;

		public static final int album_vid_not_found = 2131689515;

		public static final int album_video = 2131689516;

		public static final int albumpreview_crop = 2131689517;

		public static final int albumpreview_select = 2131689518;

		public static final int algeria = 2131689519;

		public static final int aliauth_agreement = 2131689520;

		public static final int aliauth_cmcc = 2131689521;

		public static final int aliauth_ctc = 2131689522;

		public static final int aliauth_cucc = 2131689523;

		public static final int aliauth_dianxin = 2131689524;

		public static final int aliauth_hint_agree = 2131689525;

		public static final int aliauth_liantong = 2131689526;

		public static final int aliauth_privacy = 2131689527;

		public static final int aliauth_slogan = 2131689528;

		public static final int aliauth_title = 2131689529;

		public static final int aliauth_yidong = 2131689530;

		public static final int andorra = 2131689531;

		public static final int angola = 2131689533;

		public static final int anguilla = 2131689534;

		public static final int antigua_and_barbuda = 2131689535;

		public static final int apiutil_cannot_open_app_detail = 2131689536;

		public static final int app_is_not_installed = 2131689537;

		public static final int app_name = 2131689538;

		public static final int argentina = 2131689539;

		public static final int armenia = 2131689540;

		public static final int articleedit_audio = 2131689541;

		public static final int articleedit_click_to_input = 2131689542;

		public static final int articleedit_click_to_stt = 2131689543;

		public static final int articleedit_content = 2131689544;

		public static final int articleedit_del_hint = 2131689545;

		public static final int articleedit_delete_image = 2131689546;

		public static final int articleedit_delete_video = 2131689547;

		public static final int articleedit_draft = 2131689548;

		public static final int articleedit_empty_article = 2131689549;

		public static final int articleedit_finish = 2131689550;

		public static final int articleedit_not_complete_hint = 2131689551;

		public static final int articleedit_pic = 2131689552;

		public static final int articleedit_preview = 2131689553;

		public static final int articleedit_private = 2131689554;

		public static final int articleedit_public = 2131689555;

		public static final int articleedit_replace_image = 2131689556;

		public static final int articleedit_replace_video = 2131689557;

		public static final int articleedit_save_draft_suc = 2131689558;

		public static final int articleedit_save_fail = 2131689559;

		public static final int articleedit_save_suc = 2131689560;

		public static final int articleedit_save_time = 2131689561;

		public static final int articleedit_select_hint = 2131689562;

		public static final int articleedit_title = 2131689563;

		public static final int articleedit_txt = 2131689564;

		public static final int articleedit_video = 2131689565;

		public static final int articleedit_view_image = 2131689566;

		public static final int articleedit_view_video = 2131689567;

		public static final int articlepreview_back = 2131689568;

		public static final int articlepreview_collaborate = 2131689569;

		public static final int articlepreview_del_fail = 2131689570;

		public static final int articlepreview_del_suc = 2131689571;

		public static final int articlepreview_delete = 2131689572;

		public static final int articlepreview_delete_hint = 2131689573;

		public static final int articlepreview_delete_hint_title = 2131689574;

		public static final int articlepreview_edit = 2131689575;

		public static final int articlepreview_permission = 2131689576;

		public static final int articlepreview_share = 2131689577;

		public static final int articlepreview_title = 2131689578;

		public static final int aruba = 2131689579;

		public static final int ascension = 2131689580;

		public static final int audio_edit_no_record_hint = 2131689581;

		public static final int audioedit_cancel = 2131689582;

		public static final int audioedit_continue_record = 2131689583;

		public static final int audioedit_cut = 2131689584;

		public static final int audioedit_cut_one = 2131689585;

		public static final int audioedit_finish = 2131689586;

		public static final int audioedit_insert = 2131689587;

		public static final int audioedit_insert_audio = 2131689588;

		public static final int audioedit_override = 2131689589;

		public static final int audioedit_override_audio = 2131689590;

		public static final int audioedit_pause = 2131689591;

		public static final int audioedit_play = 2131689592;

		public static final int audioedit_record = 2131689593;

		public static final int audioedit_rerecord = 2131689594;

		public static final int audioedit_stop_record = 2131689595;

		public static final int audioedit_title = 2131689596;

		public static final int audiorecord_click_to_pause_play = 2131689597;

		public static final int audiorecord_click_to_pause_record = 2131689598;

		public static final int audiorecord_click_to_play = 2131689599;

		public static final int audiorecord_click_to_record = 2131689600;

		public static final int audiorecord_continue = 2131689601;

		public static final int audiorecord_finish = 2131689602;

		public static final int audiorecord_hint_permission = 2131689603;

		public static final int audiorecord_mergefail = 2131689604;

		public static final int audiorecord_record_hint = 2131689605;

		public static final int audiorecord_rerecord = 2131689606;

		public static final int audiorecord_skip = 2131689607;

		public static final int audiorecord_title = 2131689608;

		public static final int australia = 2131689609;

		public static final int austria = 2131689610;

		public static final int azerbaijan = 2131689612;

		public static final int bahamas = 2131689613;

		public static final int bahrain = 2131689614;

		public static final int bangladesh = 2131689615;

		public static final int barbados = 2131689616;

		public static final int baseservice_update_clickhint = 2131689617;

		public static final int baseservice_update_content = 2131689618;

		public static final int baseservice_update_fail = 2131689619;

		public static final int baseservice_update_fail_hint = 2131689620;

		public static final int baseservice_update_fail_other = 2131689621;

		public static final int baseservice_update_kidnapped_title = 2131689622;

		public static final int baseservice_update_ticker = 2131689623;

		public static final int baseservice_update_title = 2131689624;

		public static final int baseservice_update_tts_content = 2131689625;

		public static final int belarus = 2131689626;

		public static final int belgium = 2131689627;

		public static final int belize = 2131689628;

		public static final int benin = 2131689629;

		public static final int bermuda = 2131689630;

		public static final int bhutan = 2131689631;

		public static final int bolivia = 2131689632;

		public static final int bosnia_and_herzegovina = 2131689633;

		public static final int botswana = 2131689634;

		public static final int brazil = 2131689636;

		public static final int brunei = 2131689637;

		public static final int bulgaria = 2131689638;

		public static final int burkina_faso = 2131689639;

		public static final int burma = 2131689640;

		public static final int burundi = 2131689641;

		public static final int cameroon = 2131689643;

		public static final int canada = 2131689644;

		public static final int canada_usa = 2131689645;

		public static final int cape_verde = 2131689647;

		public static final int capture_scan_qr_hint = 2131689648;

		public static final int capture_select_qr_from_album = 2131689649;

		public static final int cayman = 2131689650;

		public static final int central_african_republic = 2131689651;

		public static final int chad = 2131689652;

		public static final int chile = 2131689653;

		public static final int china = 2131689654;

		public static final int colombia = 2131689655;

		public static final int comoros = 2131689656;

		public static final int congo = 2131689657;

		public static final int cook = 2131689658;

		public static final int costa_rica = 2131689659;

		public static final int croatia = 2131689661;

		public static final int cuba = 2131689662;

		public static final int cyprus = 2131689663;

		public static final int czech_republic = 2131689664;

		public static final int dateutil_qiantian = 2131689665;

		public static final int dateutil_yestoday = 2131689666;

		public static final int dcontact_copied_user_service_email = 2131689667;

		public static final int dcontact_copied_user_service_qq = 2131689668;

		public static final int dcontact_copied_user_service_qqqun = 2131689669;

		public static final int dcontact_copied_user_service_wechat = 2131689670;

		public static final int dcontact_email = 2131689671;

		public static final int dcontact_phone = 2131689672;

		public static final int dcontact_qq = 2131689673;

		public static final int dcontact_qqun = 2131689674;

		public static final int dcontact_request_phone = 2131689675;

		public static final int dcontact_title = 2131689676;

		public static final int dcontact_vip_consumer_service = 2131689677;

		public static final int dcontact_wechat = 2131689678;

		public static final int dcontact_work_time = 2131689679;

		public static final int dcontact_working_time = 2131689680;

		public static final int dcouponthree_title_two = 2131689681;

		public static final int dcouponzero_title = 2131689682;

		public static final int dcouponzero_title_one = 2131689683;

		public static final int denmark = 2131689684;

		public static final int djibouti = 2131689685;

		public static final int dominica_federation = 2131689686;

		public static final int dominica_rep = 2131689687;

		public static final int dprivacymenu_title = 2131689688;

		public static final int drenamechapter_create_article_title = 2131689689;

		public static final int drenamechapter_create_section_title = 2131689690;

		public static final int drenamechapter_create_title = 2131689691;

		public static final int drenamechapter_hint = 2131689692;

		public static final int drenamechapter_pls_input_article_name = 2131689693;

		public static final int drenamechapter_pls_input_chapter_name = 2131689694;

		public static final int drenamechapter_pls_input_section_name = 2131689695;

		public static final int drenamechapter_title = 2131689696;

		public static final int dsearch_title = 2131689697;

		public static final int east_timor = 2131689698;

		public static final int ecuador = 2131689699;

		public static final int egypt = 2131689700;

		public static final int equatorial_guinea = 2131689701;

		public static final int estonia = 2131689702;

		public static final int ethiopia = 2131689703;

		public static final int faroe_islands = 2131689704;

		public static final int fiji = 2131689705;

		public static final int finland = 2131689706;

		public static final int fontsize_cancel = 2131689707;

		public static final int fontsize_hint1 = 2131689708;

		public static final int fontsize_hint2 = 2131689709;

		public static final int fontsize_hint3 = 2131689710;

		public static final int fontsize_huge = 2131689711;

		public static final int fontsize_large = 2131689712;

		public static final int fontsize_middle = 2131689713;

		public static final int fontsize_ok = 2131689714;

		public static final int fontsize_small = 2131689715;

		public static final int fontsize_standard = 2131689716;

		public static final int fontsize_super = 2131689717;

		public static final int fontsize_title = 2131689718;

		public static final int fontsize_title1 = 2131689719;

		public static final int fontsize_title2 = 2131689720;

		public static final int fontsize_title3 = 2131689721;

		public static final int france = 2131689722;

		public static final int french_guiana = 2131689723;

		public static final int french_polynesia = 2131689724;

		public static final int gabon = 2131689725;

		public static final int gambia = 2131689726;

		public static final int genarticle_clear_records_hint = 2131689727;

		public static final int genarticle_continue_del = 2131689728;

		public static final int genarticle_next = 2131689729;

		public static final int genarticle_next_hint = 2131689730;

		public static final int genarticle_too_small_hint = 2131689731;

		public static final int georgia = 2131689732;

		public static final int germany = 2131689733;

		public static final int ghana = 2131689734;

		public static final int gibraltar = 2131689735;

		public static final int greece = 2131689736;

		public static final int greenland = 2131689737;

		public static final int grenada = 2131689738;

		public static final int guadeloupe = 2131689739;

		public static final int guam = 2131689740;

		public static final int guatemala = 2131689741;

		public static final int guide_help_video = 2131689742;

		public static final int guide_hint = 2131689743;

		public static final int guide_skip = 2131689744;

		public static final int guide_step1_description = 2131689745;

		public static final int guide_step1_title = 2131689746;

		public static final int guide_step2_description = 2131689747;

		public static final int guide_step2_title = 2131689748;

		public static final int guide_step3_description = 2131689749;

		public static final int guide_step3_title = 2131689750;

		public static final int guide_step4_description = 2131689751;

		public static final int guide_step4_title = 2131689752;

		public static final int guide_step5_description = 2131689753;

		public static final int guide_step5_title = 2131689754;

		public static final int guide_step6_description = 2131689755;

		public static final int guide_step6_title = 2131689756;

		public static final int guide_title = 2131689757;

		public static final int guinea = 2131689758;

		public static final int guinea_bissau = 2131689759;

		public static final int guyana = 2131689760;

		public static final int haiti = 2131689761;

		public static final int home_add_chapter = 2131689762;

		public static final int home_add_chapter_confirm_message = 2131689763;

		public static final int home_add_chapter_confirm_title = 2131689764;

		public static final int home_article = 2131689765;

		public static final int home_can_only_merge_articles = 2131689766;

		public static final int home_can_only_merge_same_parent_articles = 2131689767;

		public static final int home_can_only_rename_one = 2131689768;

		public static final int home_del_fail = 2131689769;

		public static final int home_del_suc = 2131689770;

		public static final int home_delete = 2131689771;

		public static final int home_hide = 2131689772;

		public static final int home_hot_childhood = 2131689773;

		public static final int home_hot_interest = 2131689774;

		public static final int home_hot_marriage = 2131689775;

		public static final int home_hot_topic = 2131689776;

		public static final int home_hot_unforgetable = 2131689777;

		public static final int home_hot_wisdom = 2131689778;

		public static final int home_hot_work = 2131689779;

		public static final int home_merge_chapter_title = 2131689780;

		public static final int home_merge_fail = 2131689781;

		public static final int home_merge_suc = 2131689782;

		public static final int home_merge_to_new_chapter = 2131689783;

		public static final int home_middlemenu_input = 2131689784;

		public static final int home_middlemenu_scan = 2131689785;

		public static final int home_outline_mine = 2131689786;

		public static final int home_outline_other = 2131689787;

		public static final int home_outline_other_simplify = 2131689788;

		public static final int home_outline_refer = 2131689789;

		public static final int home_page = 2131689790;

		public static final int home_pls_input_merge_chapter_name = 2131689791;

		public static final int home_pls_select_chapter_to_rename = 2131689792;

		public static final int home_pls_select_chapters_to_delete = 2131689793;

		public static final int home_pls_select_chapters_to_merge = 2131689794;

		public static final int home_rename = 2131689795;

		public static final int home_rename_fail = 2131689796;

		public static final int home_rename_suc = 2131689797;

		public static final int home_scan_qrcode = 2131689798;

		public static final int home_select_outline = 2131689799;

		public static final int home_show = 2131689800;

		public static final int home_title = 2131689801;

		public static final int home_wo = 2131689802;

		public static final int honduras = 2131689803;

		public static final int hongkong = 2131689804;

		public static final int hungary = 2131689805;

		public static final int iceland = 2131689806;

		public static final int if_connect_time_out = 2131689807;

		public static final int if_no_net = 2131689808;

		public static final int if_not_login_or_register = 2131689809;

		public static final int if_resolve_error = 2131689810;

		public static final int if_resolve_error_two = 2131689811;

		public static final int if_unknown_host = 2131689812;

		public static final int india = 2131689814;

		public static final int indonesia = 2131689815;

		public static final int invite_accept = 2131689816;

		public static final int invite_cancel = 2131689817;

		public static final int invite_cancel_ = 2131689818;

		public static final int invite_cancel_confirm = 2131689819;

		public static final int invite_canceled = 2131689820;

		public static final int invite_confirm_message = 2131689821;

		public static final int invite_confirm_title = 2131689822;

		public static final int invite_empty_state = 2131689823;

		public static final int invite_generate_code_failed = 2131689824;

		public static final int invite_phone = 2131689825;

		public static final int invite_phone_already_exists = 2131689826;

		public static final int invite_phone_format_error = 2131689827;

		public static final int invite_phone_hint = 2131689828;

		public static final int invite_phone_invite = 2131689829;

		public static final int invite_please_input_phone = 2131689830;

		public static final int invite_qq = 2131689831;

		public static final int invite_qq_not_installed = 2131689832;

		public static final int invite_send_failed = 2131689833;

		public static final int invite_sent_success = 2131689834;

		public static final int invite_share_failed = 2131689835;

		public static final int invite_share_text = 2131689836;

		public static final int invite_share_to_qq = 2131689837;

		public static final int invite_share_to_wechat = 2131689838;

		public static final int invite_sms_send_failed = 2131689839;

		public static final int invite_status_failed = 2131689840;

		public static final int invite_status_pending = 2131689841;

		public static final int invite_status_success = 2131689842;

		public static final int invite_title = 2131689843;

		public static final int invite_unknown_phone = 2131689844;

		public static final int invite_wechat = 2131689845;

		public static final int invite_wechat_not_installed = 2131689846;

		public static final int inviter_accept = 2131689847;

		public static final int inviter_inviting = 2131689848;

		public static final int inviter_refused = 2131689849;

		public static final int iran = 2131689850;

		public static final int iraq = 2131689851;

		public static final int ireland = 2131689852;

		public static final int israel = 2131689853;

		public static final int italy = 2131689854;

		public static final int ivory_coast = 2131689855;

		public static final int jamaica = 2131689856;

		public static final int japan = 2131689857;

		public static final int jordan = 2131689858;

		public static final int kampuchea = 2131689860;

		public static final int kazakstan = 2131689861;

		public static final int kenya = 2131689862;

		public static final int kiribati = 2131689863;

		public static final int korea = 2131689864;

		public static final int kuwait = 2131689865;

		public static final int kyrgyzstan = 2131689866;

		public static final int laos = 2131689867;

		public static final int latvia = 2131689868;

		public static final int launcher_agree_continue = 2131689869;

		public static final int launcher_click_equal_agree = 2131689870;

		public static final int lebanon = 2131689871;

		public static final int lesotho = 2131689872;

		public static final int liberia = 2131689873;

		public static final int libya = 2131689874;

		public static final int liechtenstein = 2131689875;

		public static final int lithuania = 2131689876;

		public static final int login_achieve_code = 2131689877;

		public static final int login_agreement = 2131689878;

		public static final int login_bound_fail = 2131689879;

		public static final int login_bound_suc = 2131689880;

		public static final int login_bounded = 2131689881;

		public static final int login_bounded_hint = 2131689882;

		public static final int login_input_code = 2131689883;

		public static final int login_input_four_code = 2131689884;

		public static final int login_ipnum_hint = 2131689885;

		public static final int login_next = 2131689886;

		public static final int login_phone_number_should_not_be_null = 2131689887;

		public static final int login_phone_number_wrong = 2131689888;

		public static final int login_privacy = 2131689889;

		public static final int login_read_and_agree_agreement_privacy = 2131689890;

		public static final int login_suc = 2131689891;

		public static final int login_switch = 2131689892;

		public static final int login_title_to_bind = 2131689893;

		public static final int login_title_to_login = 2131689894;

		public static final int login_title_to_switch = 2131689895;

		public static final int luxembourg = 2131689896;

		public static final int macao = 2131689897;

		public static final int macedonia = 2131689898;

		public static final int madagascar = 2131689899;

		public static final int malawi = 2131689900;

		public static final int malaysia = 2131689901;

		public static final int maldives = 2131689902;

		public static final int mali = 2131689903;

		public static final int malta = 2131689904;

		public static final int mariana = 2131689905;

		public static final int martinique = 2131689906;

		public static final int mauritania = 2131689907;

		public static final int mauritius = 2131689908;

		public static final int member_discount_when_pay_enough = 2131689909;

		public static final int member_pay = 2131689910;

		public static final int member_total_pay = 2131689911;

		public static final int mexico = 2131689912;

		public static final int moldova = 2131689913;

		public static final int monaco = 2131689914;

		public static final int mongolia = 2131689915;

		public static final int montenegro = 2131689916;

		public static final int montserrat = 2131689917;

		public static final int more_title = 2131689918;

		public static final int morocco = 2131689919;

		public static final int mozambique = 2131689920;

		public static final int namibia = 2131689922;

		public static final int nauru = 2131689923;

		public static final int nepal = 2131689924;

		public static final int netheriands_antilles = 2131689925;

		public static final int netherlands = 2131689926;

		public static final int new_caledonia = 2131689927;

		public static final int new_zealand = 2131689928;

		public static final int nicaragua = 2131689929;

		public static final int niger = 2131689930;

		public static final int nigeria = 2131689931;

		public static final int north_korea = 2131689934;

		public static final int norway = 2131689935;

		public static final int oman = 2131689936;

		public static final int outline_add_article_failed = 2131689937;

		public static final int outline_add_chapter_failed = 2131689938;

		public static final int outline_empty = 2131689939;

		public static final int outline_move_hint = 2131689940;

		public static final int pakistan = 2131689941;

		public static final int palau = 2131689942;

		public static final int palestinian = 2131689943;

		public static final int panama = 2131689944;

		public static final int papua_new_cuinea = 2131689945;

		public static final int paraguay = 2131689946;

		public static final int permission_audio_record = 2131689947;

		public static final int permission_call_phone = 2131689948;

		public static final int permission_callog = 2131689949;

		public static final int permission_camera = 2131689950;

		public static final int permission_contact = 2131689951;

		public static final int permission_loc = 2131689952;

		public static final int permission_read_phone_state = 2131689953;

		public static final int permission_sd = 2131689954;

		public static final int permission_sms = 2131689955;

		public static final int peru = 2131689956;

		public static final int philippines = 2131689957;

		public static final int picedit_discard = 2131689958;

		public static final int picedit_hint_save = 2131689959;

		public static final int picedit_save = 2131689960;

		public static final int pls_select_an_app = 2131689962;

		public static final int poland = 2131689963;

		public static final int portugal = 2131689964;

		public static final int profile_color = 2131689965;

		public static final int profile_contact = 2131689966;

		public static final int profile_delete_account = 2131689967;

		public static final int profile_feedback = 2131689968;

		public static final int profile_font = 2131689969;

		public static final int profile_help = 2131689970;

		public static final int profile_invite = 2131689971;

		public static final int profile_login = 2131689972;

		public static final int profile_logined = 2131689973;

		public static final int profile_logout = 2131689974;

		public static final int profile_max_count = 2131689975;

		public static final int profile_msg = 2131689976;

		public static final int profile_privacy_agree = 2131689977;

		public static final int profile_progress = 2131689978;

		public static final int profile_recommend = 2131689979;

		public static final int profile_richest = 2131689980;

		public static final int profile_settings = 2131689981;

		public static final int profile_title = 2131689982;

		public static final int profile_total = 2131689983;

		public static final int profile_wo = 2131689984;

		public static final int puerto_rico = 2131689985;

		public static final int qatar = 2131689986;

		public static final int qrscanres_scan_result = 2131689987;

		public static final int qrscanres_scopied = 2131689988;

		public static final int report_customtoast_sd_unmoun = 2131689989;

		public static final int report_customtoast_wrongmediaformat = 2131689990;

		public static final int report_del = 2131689991;

		public static final int report_feebback = 2131689992;

		public static final int report_feedback_hint = 2131689993;

		public static final int report_hint = 2131689994;

		public static final int report_hint_upload = 2131689995;

		public static final int report_middlemenu_cancel = 2131689996;

		public static final int report_middlemenu_del = 2131689997;

		public static final int report_middlemenu_see = 2131689998;

		public static final int report_pic_hint = 2131689999;

		public static final int report_report = 2131690000;

		public static final int report_sd_unmoun = 2131690001;

		public static final int report_see = 2131690002;

		public static final int report_submit = 2131690003;

		public static final int report_submit_suc = 2131690004;

		public static final int report_wrongmediaformat = 2131690005;

		public static final int reunion = 2131690006;

		public static final int romania = 2131690007;

		public static final int russia = 2131690008;

		public static final int russia_kazakhstan = 2131690009;

		public static final int rwanda = 2131690010;

		public static final int saint_kitts_and_nevis = 2131690011;

		public static final int saint_lueia = 2131690012;

		public static final int saint_vincent = 2131690013;

		public static final int salvador = 2131690014;

		public static final int samoa_eastern = 2131690015;

		public static final int samoa_western = 2131690016;

		public static final int san_marino = 2131690017;

		public static final int sao_tome_and_principe = 2131690018;

		public static final int saudi_arabia = 2131690019;

		public static final int sd = 2131690021;

		public static final int search_input_hint = 2131690022;

		public static final int send_log = 2131690026;

		public static final int senegal = 2131690027;

		public static final int seychelles = 2131690028;

		public static final int share_cancel = 2131690029;

		public static final int share_content = 2131690030;

		public static final int share_copy = 2131690031;

		public static final int share_email = 2131690032;

		public static final int share_facebook = 2131690033;

		public static final int share_failure = 2131690034;

		public static final int share_qq = 2131690035;

		public static final int share_qq_zone = 2131690036;

		public static final int share_short_message = 2131690037;

		public static final int share_suc = 2131690038;

		public static final int share_title = 2131690039;

		public static final int share_twitter = 2131690040;

		public static final int share_wechat = 2131690041;

		public static final int share_wechat_moment = 2131690042;

		public static final int shareutil_qq_not_installed = 2131690043;

		public static final int shareutil_wx_app_not_installed = 2131690044;

		public static final int sierra_leone = 2131690045;

		public static final int singapore = 2131690046;

		public static final int slovakia = 2131690047;

		public static final int slovenia = 2131690048;

		public static final int solomon_is = 2131690049;

		public static final int somali = 2131690050;

		public static final int south_africa = 2131690051;

		public static final int south_sudan = 2131690052;

		public static final int spain = 2131690053;

		public static final int sri_lanka = 2131690054;

		public static final int sudan = 2131690056;

		public static final int suriname = 2131690057;

		public static final int swaziland = 2131690058;

		public static final int sweden = 2131690059;

		public static final int switzerland = 2131690060;

		public static final int syria = 2131690061;

		public static final int taiwan = 2131690062;

		public static final int tajikstan = 2131690063;

		public static final int tanzania = 2131690064;

		public static final int textinput_hint = 2131690065;

		public static final int textinput_save = 2131690066;

		public static final int textinput_title = 2131690067;

		public static final int thailand = 2131690068;

		public static final int the_dominican_republic = 2131690069;

		public static final int toast_shortcut_fail = 2131690073;

		public static final int toast_shortcut_not_permit = 2131690074;

		public static final int toast_shortcut_suc = 2131690075;

		public static final int togo = 2131690076;

		public static final int tonga = 2131690077;

		public static final int trinidad_tobago = 2131690079;

		public static final int tunisia = 2131690080;

		public static final int turkey = 2131690081;

		public static final int turkmenistan = 2131690082;

		public static final int turks_and_caicos_islands = 2131690083;

		public static final int uganda = 2131690084;

		public static final int ukraine = 2131690085;

		public static final int united_arab_emirates = 2131690086;

		public static final int united_kingdom = 2131690087;

		public static final int united_states_of_america = 2131690088;

		public static final int update_already_the_newest = 2131690089;

		public static final int update_default_update_detail = 2131690090;

		public static final int update_no_updateinfo = 2131690091;

		public static final int update_redownload_hint = 2131690092;

		public static final int update_update_back = 2131690093;

		public static final int update_update_hint = 2131690094;

		public static final int update_update_kidnapped = 2131690095;

		public static final int update_update_next = 2131690096;

		public static final int update_update_now = 2131690097;

		public static final int uruguay = 2131690098;

		public static final int user_canceled = 2131690099;

		public static final int user_forever_vip = 2131690100;

		public static final int uzbekistan = 2131690101;

		public static final int vanuatu = 2131690102;

		public static final int venezuela = 2131690103;

		public static final int vietnam = 2131690104;

		public static final int virgin_islands_british = 2131690105;

		public static final int virgin_islands_us = 2131690106;

		public static final int waring_detail_open_auth_hint = 2131690107;

		public static final int warning_agree = 2131690108;

		public static final int warning_album_open = 2131690109;

		public static final int warning_cancel = 2131690110;

		public static final int warning_continue = 2131690111;

		public static final int warning_enter = 2131690112;

		public static final int warning_exit_suc = 2131690113;

		public static final int warning_hint = 2131690114;

		public static final int warning_i_know = 2131690115;

		public static final int warning_invite_accept = 2131690116;

		public static final int warning_invite_message = 2131690117;

		public static final int warning_invite_refuse = 2131690118;

		public static final int warning_invite_title = 2131690119;

		public static final int warning_not_use_now = 2131690120;

		public static final int warning_ok = 2131690121;

		public static final int warning_open = 2131690122;

		public static final int warning_other_save_to_download = 2131690123;

		public static final int warning_privacy_hint = 2131690124;

		public static final int warning_privacy_msg = 2131690125;

		public static final int warning_privacy_msg1 = 2131690126;

		public static final int warning_privacy_msg2 = 2131690127;

		public static final int warning_saved_to = 2131690128;

		public static final int warning_ssl_fail = 2131690129;

		public static final int warning_sure_to_delete_account = 2131690130;

		public static final int warning_sure_to_exit = 2131690131;

		public static final int yemen = 2131690132;

		public static final int yugoslavia = 2131690133;

		public static final int zaire = 2131690134;

		public static final int zambia = 2131690135;

		public static final int zimbabwe = 2131690136;

		private string() {
		}
	}

	public static final class style {

		public static final int AppTheme = 2131755013;

		public static final int BottomDialogAnimation = 2131755171;

		public static final int DialogAnimFromBot = 2131755175;

		public static final int DialogWindowAnim = 2131755176;

		public static final int MyDialog = 2131755177;

		public static final int TextEditDialog = 2131755266;

		public static final int ToastAnim = 2131755298;

		private style() {
		}
	}

	public static final class styleable {

		public static final int ColorRadio_image_color = 0;

		public static final int ColorRadio_image_stroke_color = 1;

		public static final int CropImageView_aspectRatioX = 0;

		public static final int CropImageView_aspectRatioY = 1;

		public static final int CropImageView_fixAspectRatio = 2;

		public static final int CropImageView_guidelines = 3;

		public static final int CustomColorGroup_hasExtraType = 0;

		public static final int FontSizeSeekBar_selectColor = 0;

		public static final int MaxHeightRecyclerView_maxHeight = 0;

		public static final int RLRoundCorner_attr_clip_background = 0;

		public static final int RLRoundCorner_attr_round_corner = 1;

		public static final int RLRoundCorner_attr_round_corner_bottom_left = 2;

		public static final int RLRoundCorner_attr_round_corner_bottom_right = 3;

		public static final int RLRoundCorner_attr_round_corner_top_left = 4;

		public static final int RLRoundCorner_attr_round_corner_top_right = 5;

		public static final int RLRoundCorner_attr_stroke_color = 6;

		public static final int RLRoundCorner_attr_stroke_width = 7;

		public static final int[] ColorRadio = new int[] {
				2130968772,
				2130968773
		};

		public static final int[] CropImageView = new int[] {
				2130968621,
				2130968622,
				2130968746,
				2130968761
		};

		public static final int[] CustomColorGroup = new int[] {
				2130968762
		};

		public static final int[] FontSizeSeekBar = new int[] {
				2130968898
		};

		public static final int[] MaxHeightRecyclerView = new int[] {
				2130968858
		};

		public static final int[] RLRoundCorner = new int[] {
				2130968623,
				2130968624,
				2130968625,
				2130968626,
				2130968627,
				2130968628,
				2130968629,
				2130968630
		};

		private styleable() {
		}
	}

	public static final class xml {

		public static final int backup_rules = 2131886080;

		public static final int data_extraction_rules = 2131886081;

		public static final int my_file_paths = 2131886082;

		public static final int shortcuts = 2131886083;

		private xml() {
		}
	}
}
