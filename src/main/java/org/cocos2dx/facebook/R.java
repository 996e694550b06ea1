package org.cocos2dx.facebook;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130772007;
        public static final int cardCornerRadius = 2130772008;
        public static final int cardElevation = 2130772009;
        public static final int cardMaxElevation = 2130772010;
        public static final int cardPreventCornerOverlap = 2130772012;
        public static final int cardUseCompatPadding = 2130772011;
        public static final int com_facebook_auxiliary_view_position = 2130772022;
        public static final int com_facebook_confirm_logout = 2130772024;
        public static final int com_facebook_foreground_color = 2130772018;
        public static final int com_facebook_horizontal_alignment = 2130772023;
        public static final int com_facebook_is_cropped = 2130772029;
        public static final int com_facebook_login_text = 2130772025;
        public static final int com_facebook_logout_text = 2130772026;
        public static final int com_facebook_object_id = 2130772019;
        public static final int com_facebook_object_type = 2130772020;
        public static final int com_facebook_preset_size = 2130772028;
        public static final int com_facebook_style = 2130772021;
        public static final int com_facebook_tooltip_mode = 2130772027;
        public static final int contentPadding = 2130772013;
        public static final int contentPaddingBottom = 2130772017;
        public static final int contentPaddingLeft = 2130772014;
        public static final int contentPaddingRight = 2130772015;
        public static final int contentPaddingTop = 2130772016;
    }

    public static final class color {
        public static final int cardview_dark_background = 2131230744;
        public static final int cardview_light_background = 2131230743;
        public static final int cardview_shadow_end_color = 2131230746;
        public static final int cardview_shadow_start_color = 2131230745;
        public static final int com_facebook_blue = 2131230747;
        public static final int com_facebook_button_background_color = 2131230748;
        public static final int com_facebook_button_background_color_disabled = 2131230749;
        public static final int com_facebook_button_background_color_focused = 2131230750;
        public static final int com_facebook_button_background_color_focused_disabled = 2131230751;
        public static final int com_facebook_button_background_color_pressed = 2131230752;
        public static final int com_facebook_button_background_color_selected = 2131230753;
        public static final int com_facebook_button_border_color_focused = 2131230754;
        public static final int com_facebook_button_login_silver_background_color = 2131230755;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131230756;
        public static final int com_facebook_button_send_background_color = 2131230757;
        public static final int com_facebook_button_send_background_color_pressed = 2131230758;
        public static final int com_facebook_button_text_color = 2131230765;
        public static final int com_facebook_device_auth_text = 2131230759;
        public static final int com_facebook_likeboxcountview_border_color = 2131230760;
        public static final int com_facebook_likeboxcountview_text_color = 2131230761;
        public static final int com_facebook_likeview_text_color = 2131230762;
        public static final int com_facebook_messenger_blue = 2131230763;
        public static final int com_facebook_send_button_text_color = 2131230766;
        public static final int com_facebook_share_button_text_color = 2131230764;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131361794;
        public static final int cardview_default_elevation = 2131361793;
        public static final int cardview_default_radius = 2131361792;
        public static final int com_facebook_auth_dialog_corner_radius = 2131361795;
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131361796;
        public static final int com_facebook_button_corner_radius = 2131361797;
        public static final int com_facebook_likeboxcountview_border_radius = 2131361798;
        public static final int com_facebook_likeboxcountview_border_width = 2131361799;
        public static final int com_facebook_likeboxcountview_caret_height = 2131361800;
        public static final int com_facebook_likeboxcountview_caret_width = 2131361801;
        public static final int com_facebook_likeboxcountview_text_padding = 2131361802;
        public static final int com_facebook_likeboxcountview_text_size = 2131361803;
        public static final int com_facebook_likeview_edge_padding = 2131361804;
        public static final int com_facebook_likeview_internal_padding = 2131361805;
        public static final int com_facebook_likeview_text_size = 2131361806;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361807;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361808;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361809;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131361810;
        public static final int com_facebook_share_button_padding_bottom = 2131361811;
        public static final int com_facebook_share_button_padding_left = 2131361812;
        public static final int com_facebook_share_button_padding_right = 2131361813;
        public static final int com_facebook_share_button_padding_top = 2131361814;
        public static final int com_facebook_share_button_text_size = 2131361815;
        public static final int com_facebook_tooltip_horizontal_padding = 2131361816;
    }

    public static final class drawable {
        public static final int com_facebook_auth_dialog_background = 2130837509;
        public static final int com_facebook_auth_dialog_cancel_background = 2130837510;
        public static final int com_facebook_auth_dialog_header_background = 2130837511;
        public static final int com_facebook_button_background = 2130837512;
        public static final int com_facebook_button_icon = 2130837513;
        public static final int com_facebook_button_icon_blue = 2130837514;
        public static final int com_facebook_button_icon_white = 2130837515;
        public static final int com_facebook_button_like_background = 2130837516;
        public static final int com_facebook_button_like_icon_selected = 2130837517;
        public static final int com_facebook_button_login_silver_background = 2130837518;
        public static final int com_facebook_button_send_background = 2130837519;
        public static final int com_facebook_button_send_icon_blue = 2130837520;
        public static final int com_facebook_button_send_icon_white = 2130837521;
        public static final int com_facebook_close = 2130837522;
        public static final int com_facebook_favicon_white = 2130837523;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837524;
        public static final int com_facebook_profile_picture_blank_square = 2130837525;
        public static final int com_facebook_send_button_icon = 2130837526;
        public static final int com_facebook_tooltip_black_background = 2130837527;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837528;
        public static final int com_facebook_tooltip_black_topnub = 2130837529;
        public static final int com_facebook_tooltip_black_xout = 2130837530;
        public static final int com_facebook_tooltip_blue_background = 2130837531;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837532;
        public static final int com_facebook_tooltip_blue_topnub = 2130837533;
        public static final int com_facebook_tooltip_blue_xout = 2130837534;
        public static final int messenger_bubble_large_blue = 2130837566;
        public static final int messenger_bubble_large_white = 2130837567;
        public static final int messenger_bubble_small_blue = 2130837568;
        public static final int messenger_bubble_small_white = 2130837569;
        public static final int messenger_button_blue_bg_round = 2130837570;
        public static final int messenger_button_blue_bg_selector = 2130837571;
        public static final int messenger_button_send_round_shadow = 2130837572;
        public static final int messenger_button_white_bg_round = 2130837573;
        public static final int messenger_button_white_bg_selector = 2130837574;
    }

    public static final class id {
        public static final int automatic = 2131165228;
        public static final int bottom = 2131165222;
        public static final int box_count = 2131165221;
        public static final int button = 2131165220;
        public static final int cancel_button = 2131165240;
        public static final int center = 2131165225;
        public static final int com_facebook_body_frame = 2131165242;
        public static final int com_facebook_button_xout = 2131165244;
        public static final int com_facebook_device_auth_instructions = 2131165237;
        public static final int com_facebook_fragment_container = 2131165235;
        public static final int com_facebook_login_activity_progress_bar = 2131165241;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131165246;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131165245;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131165243;
        public static final int confirmation_code = 2131165238;
        public static final int display_always = 2131165229;
        public static final int inline = 2131165223;
        public static final int large = 2131165232;
        public static final int left = 2131165226;
        public static final int messenger_send_button = 2131165247;
        public static final int never_display = 2131165230;
        public static final int normal = 2131165188;
        public static final int open_graph = 2131165217;
        public static final int page = 2131165218;
        public static final int progress_bar = 2131165239;
        public static final int right = 2131165227;
        public static final int small = 2131165231;
        public static final int standard = 2131165219;
        public static final int textView = 2131165236;
        public static final int top = 2131165224;
        public static final int unknown = 2131165216;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2130903041;
        public static final int com_facebook_device_auth_dialog_fragment = 2130903042;
        public static final int com_facebook_login_fragment = 2130903043;
        public static final int com_facebook_tooltip_bubble = 2130903044;
        public static final int messenger_button_send_blue_large = 2130903045;
        public static final int messenger_button_send_blue_round = 2130903046;
        public static final int messenger_button_send_blue_small = 2130903047;
        public static final int messenger_button_send_white_large = 2130903048;
        public static final int messenger_button_send_white_round = 2130903049;
        public static final int messenger_button_send_white_small = 2130903050;
    }

    public static final class string {
        public static final int com_facebook_device_auth_instructions = 2131099692;
        public static final int com_facebook_image_download_unknown_error = 2131099693;
        public static final int com_facebook_internet_permission_error_message = 2131099694;
        public static final int com_facebook_internet_permission_error_title = 2131099695;
        public static final int com_facebook_like_button_liked = 2131099696;
        public static final int com_facebook_like_button_not_liked = 2131099697;
        public static final int com_facebook_loading = 2131099698;
        public static final int com_facebook_loginview_cancel_action = 2131099699;
        public static final int com_facebook_loginview_log_in_button = 2131099700;
        public static final int com_facebook_loginview_log_in_button_long = 2131099701;
        public static final int com_facebook_loginview_log_out_action = 2131099702;
        public static final int com_facebook_loginview_log_out_button = 2131099703;
        public static final int com_facebook_loginview_logged_in_as = 2131099704;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099705;
        public static final int com_facebook_send_button_text = 2131099706;
        public static final int com_facebook_share_button_text = 2131099707;
        public static final int com_facebook_tooltip_default = 2131099708;
        public static final int messenger_send_button_text = 2131099709;
    }

    public static final class style {
        public static final int Base_CardView = 2131034117;
        public static final int CardView = 2131034118;
        public static final int CardView_Dark = 2131034120;
        public static final int CardView_Light = 2131034119;
        public static final int MessengerButton = 2131034121;
        public static final int MessengerButtonText = 2131034128;
        public static final int MessengerButtonText_Blue = 2131034129;
        public static final int MessengerButtonText_Blue_Large = 2131034130;
        public static final int MessengerButtonText_Blue_Small = 2131034131;
        public static final int MessengerButtonText_White = 2131034132;
        public static final int MessengerButtonText_White_Large = 2131034133;
        public static final int MessengerButtonText_White_Small = 2131034134;
        public static final int MessengerButton_Blue = 2131034122;
        public static final int MessengerButton_Blue_Large = 2131034123;
        public static final int MessengerButton_Blue_Small = 2131034124;
        public static final int MessengerButton_White = 2131034125;
        public static final int MessengerButton_White_Large = 2131034126;
        public static final int MessengerButton_White_Small = 2131034127;
        public static final int com_facebook_auth_dialog = 2131034135;
        public static final int com_facebook_button = 2131034136;
        public static final int com_facebook_button_like = 2131034137;
        public static final int com_facebook_button_send = 2131034138;
        public static final int com_facebook_button_share = 2131034139;
        public static final int com_facebook_loginview_default_style = 2131034140;
        public static final int com_facebook_loginview_silver_style = 2131034141;
        public static final int tooltip_bubble_text = 2131034142;
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int[] CardView = {16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardUseCompatPadding, R.attr.cardPreventCornerOverlap, R.attr.contentPadding, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop, R.attr.contentPaddingBottom};
        public static final int[] com_facebook_like_view = {R.attr.com_facebook_foreground_color, R.attr.com_facebook_object_id, R.attr.com_facebook_object_type, R.attr.com_facebook_style, R.attr.com_facebook_auxiliary_view_position, R.attr.com_facebook_horizontal_alignment};
        public static final int[] com_facebook_login_view = {R.attr.com_facebook_confirm_logout, R.attr.com_facebook_login_text, R.attr.com_facebook_logout_text, R.attr.com_facebook_tooltip_mode};
        public static final int[] com_facebook_profile_picture_view = {R.attr.com_facebook_preset_size, R.attr.com_facebook_is_cropped};
    }
}
