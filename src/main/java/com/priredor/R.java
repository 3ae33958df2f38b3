package com.priredor;

public final class R {

	public static final class anim {
		public static final int				fade_in							= 0x7f040000;

		public static final int				fade_out						= 0x7f040001;
	}

	public static final class array {
		public static final int				playlists_name_array			= 0x7f060000;

		public static final int				vault_radio_id_array			= 0x7f060002;

		public static final int				vault_radio_name_array			= 0x7f060001;
	}

	public static final class color {
		public static final int				black							= 0x7f070000;

		public static final int				concert_vault_text				= 0x7f070007;

		public static final int				daytrotter_background_day		= 0x7f070006;

		public static final int				daytrotter_background_month		= 0x7f070005;

		public static final int				daytrotter_bg					= 0x7f070003;

		public static final int				divider							= 0x7f070004;

		public static final int				featured_blue					= 0x7f070001;

		public static final int				featured_blue_highlighted		= 0x7f070002;
	}

	public static final class drawable {
		public static final int				aaa								= 0x7f020000;

		public static final int				artist_search_button			= 0x7f020002;

		public static final int				artist_search_button_highlighted	= 0x7f020003;

		public static final int				artist_search_button_list_item	= 0x7f020004;

		public static final int				black_gradient					= 0x7f020005;

		public static final int				browse							= 0x7f020006;

		public static final int				browse_highlighted				= 0x7f020007;

		public static final int				browse_list_item				= 0x7f020008;

		public static final int				cancel							= 0x7f020009;

		public static final int				dark_transparent				= 0x7f02000a;

		public static final int				daytrotter						= 0x7f02000b;

		public static final int				daytrotter_default_album_art	= 0x7f02000c;

		public static final int				daytrotter_divider				= 0x7f02000d;

		public static final int				daytrotter_info					= 0x7f02000e;

		public static final int				daytrotter_info_button			= 0x7f02000f;

		public static final int				daytrotter_info_pressed			= 0x7f020010;

		public static final int				default_album_art				= 0x7f020011;

		public static final int				empty_channel_image				= 0x7f020013;

		public static final int				featured						= 0x7f020014;

		public static final int				featured_blue_set				= 0x7f020015;

		public static final int				featured_highlighted			= 0x7f020016;

		public static final int				featured_list_item				= 0x7f020017;

		public static final int				featured_placeholder			= 0x7f020018;

		public static final int				glow_left						= 0x7f020019;

		public static final int				glow_right						= 0x7f02001a;

		public static final int				heart							= 0x7f02001b;

		public static final int				heart_pressed					= 0x7f02001c;

		public static final int				heart_unselected				= 0x7f02001d;

		public static final int				info							= 0x7f02001f;

		public static final int				logo							= 0x7f020020;

		public static final int				magnifying_deck					= 0x7f020021;

		public static final int				most_played						= 0x7f020022;

		public static final int				most_played_highlighted			= 0x7f020023;

		public static final int				most_played_list_item			= 0x7f020024;

		public static final int				my_favorites					= 0x7f020025;

		public static final int				my_favorites_highlighted		= 0x7f020026;

		public static final int				my_favorites_list_item			= 0x7f020027;

		public static final int				next_track						= 0x7f020028;

		public static final int				next_track_pressed				= 0x7f020029;

		public static final int				next_track_unselected			= 0x7f02002a;

		public static final int				notes_55_grey					= 0x7f02002b;

		public static final int				pause							= 0x7f02002c;

		public static final int				pause_pressed					= 0x7f02002d;

		public static final int				pause_unselected				= 0x7f02002e;

		public static final int				play							= 0x7f02002f;

		public static final int				play_pressed					= 0x7f020030;

		public static final int				play_unselected					= 0x7f020031;

		public static final int				playlists						= 0x7f020032;

		public static final int				playlists_highlighted			= 0x7f020033;

		public static final int				playlists_list_item				= 0x7f020034;

		public static final int				prev_track						= 0x7f020035;

		public static final int				prev_track_pressed				= 0x7f020036;

		public static final int				prev_track_unselected			= 0x7f020037;

		public static final int				recently_added_highlighted		= 0x7f020038;

		public static final int				share							= 0x7f02003a;

		public static final int				share_pressed					= 0x7f02003b;

		public static final int				share_unselected				= 0x7f02003c;

		public static final int				stat_notify_musicplayer			= 0x7f02003d;

		public static final int				tab_focus						= 0x7f02003e;

		public static final int				tab_indicator					= 0x7f02003f;

		public static final int				tab_press						= 0x7f020040;

		public static final int				tab_selected					= 0x7f020041;

		public static final int				tab_unselected					= 0x7f020042;

		public static final int				text_daytrotter_white			= 0x7f02004f;

		public static final int				title_bar						= 0x7f02005b;

		public static final int				title_bar_button				= 0x7f02005c;

		public static final int				title_bar_new					= 0x7f02005d;

		public static final int				title_bar_repeating				= 0x7f02005e;

		public static final int				title_bar_reversed				= 0x7f02005f;

		public static final int				title_bar_reversed_repeating	= 0x7f020060;

		public static final int				vault_radio						= 0x7f020061;

		public static final int				vault_radio_highlighted			= 0x7f020062;

		public static final int				vault_radio_list_item			= 0x7f020063;

		public static final int				video							= 0x7f020064;

		public static final int				video_highlighted				= 0x7f020065;

		public static final int				video_list_item					= 0x7f020066;

		public static final int				video_pause						= 0x7f020067;

		public static final int				video_pause_button				= 0x7f020068;

		public static final int				video_pause_pressed				= 0x7f020069;

		public static final int				video_play						= 0x7f02006a;

		public static final int				video_play_button				= 0x7f02006b;

		public static final int				video_play_pressed				= 0x7f02006c;

		public static final int				wg_banner						= 0x7f02006d;
	}

	public static final class id {

		public static final int				about_text						= 0x7f0a001b;

		public static final int				adwhirl_layout					= 0x7f0a0029;

		public static final int				anonymous						= 0x7f0a003f;

		public static final int				anonymous_checkbox				= 0x7f0a0040;

		public static final int				art								= 0x7f0a0028;

		public static final int				art_layout						= 0x7f0a0027;

		public static final int				artist							= 0x7f0a0008;

		public static final int				artist_name						= 0x7f0a0015;

		public static final int				birth_year						= 0x7f0a003e;

		public static final int				button							= 0x7f0a0047;

		public static final int				button_layout					= 0x7f0a0031;

		public static final int				cancel							= 0x7f0a0020;

		public static final int				calendar_box					= 0x7f0a0012;

		public static final int				controls						= 0x7f0a004a;

		public static final int				date							= 0x7f0a0009;

		public static final int				day								= 0x7f0a0014;

		public static final int				daytrotter_info					= 0x7f0a0037;

		public static final int				dialog							= 0x7f0a001e;

		public static final int				divider							= 0x7f0a0007;

		public static final int				email							= 0x7f0a0018;

		public static final int				emptyProgress					= 0x7f0a000e;

		public static final int				emptyText						= 0x7f0a000f;

		public static final int				favorite						= 0x7f0a0036;

		public static final int				female							= 0x7f0a0044;

		public static final int				first							= 0x7f0a0039;

		public static final int				footer_text						= 0x7f0a0045;

		public static final int				gender_group					= 0x7f0a0042;

		public static final int				gender_text						= 0x7f0a0041;

		public static final int				icon							= 0x7f0a0021;

		public static final int				image							= 0x7f0a0001;

		public static final int				imageLayout						= 0x7f0a0000;

		public static final int				image_layout					= 0x7f0a0016;

		public static final int				info							= 0x7f0a002e;

		public static final int				info_button						= 0x7f0a002f;

		public static final int				info_date						= 0x7f0a002d;

		public static final int				info_location					= 0x7f0a002c;

		public static final int				info_scroller					= 0x7f0a002a;

		public static final int				info_title						= 0x7f0a002b;

		public static final int				information_holder_layout		= 0x7f0a0002;

		public static final int				label							= 0x7f0a0005;

		public static final int				layout							= 0x7f0a000d;

		public static final int				loading_layout					= 0x7f0a0030;

		public static final int				logged_out_footer				= 0x7f0a0010;

		public static final int				login							= 0x7f0a0011;

		public static final int				login_button					= 0x7f0a001a;

		public static final int				logo							= 0x7f0a0004;

		public static final int				male							= 0x7f0a0043;

		public static final int				month							= 0x7f0a0013;

		public static final int				next_track						= 0x7f0a0035;

		public static final int				now_playing						= 0x7f0a0006;

		public static final int				password						= 0x7f0a0019;

		public static final int				password_confirmation			= 0x7f0a003d;

		public static final int				play_pause						= 0x7f0a0034;

		public static final int				prev_track						= 0x7f0a0033;

		public static final int				progress						= 0x7f0a0025;

		public static final int				progress_completed				= 0x7f0a0024;

		public static final int				progress_layout					= 0x7f0a0023;

		public static final int				progress_left					= 0x7f0a0026;

		public static final int				register						= 0x7f0a001f;

		public static final int				register_button					= 0x7f0a001c;

		public static final int				root_layout						= 0x7f0a0022;

		public static final int				screen_name						= 0x7f0a003c;

		public static final int				second							= 0x7f0a003a;

		public static final int				share							= 0x7f0a0032;

		public static final int				subtitle						= 0x7f0a0038;

		public static final int				third							= 0x7f0a003b;

		public static final int				third_right						= 0x7f0a004c;

		public static final int				time							= 0x7f0a000c;

		public static final int				title							= 0x7f0a0003;

		public static final int				top_bar							= 0x7f0a0049;

		public static final int				tracks							= 0x7f0a000b;

		public static final int				venue							= 0x7f0a000a;

		public static final int				video							= 0x7f0a0048;

		public static final int				webview							= 0x7f0a004b;

		public static final int				wolfgang_link					= 0x7f0a001d;
	}

	public static final class layout {
		public static final int				channel_list_item				= 0x7f030000;

		public static final int				channel_list_item_fire			= 0x7f030001;

		public static final int				concert_vault_title				= 0x7f030002;

		public static final int				daytrotter_list_item			= 0x7f030003;

		public static final int				daytrotter_title				= 0x7f030004;

		public static final int				dialog							= 0x7f030005;

		public static final int				featured_concert_list_item		= 0x7f030006;

		public static final int				list							= 0x7f030007;

		public static final int				live_session_footer				= 0x7f030008;

		public static final int				live_session_list_item			= 0x7f030009;

		public static final int				logged_out_footer				= 0x7f03000a;

		public static final int				login							= 0x7f03000b;

		public static final int				login_dialog					= 0x7f03000c;

		public static final int				main_activity_list_item			= 0x7f03000d;

		public static final int				player							= 0x7f03000f;

		public static final int				player_fire						= 0x7f030010;

		public static final int				player_small					= 0x7f030011;

		public static final int				player_title					= 0x7f030012;

		public static final int				playlist_list_item				= 0x7f030013;

		public static final int				register						= 0x7f030014;

		public static final int				simple_list_item_1				= 0x7f030015;

		public static final int				verify							= 0x7f030017;

		public static final int				video_list_item					= 0x7f030018;

		public static final int				video_player					= 0x7f030019;

		public static final int				web								= 0x7f03001a;
	}

	public static final class string {

		public static final int				about							= 0x7f080022;

		public static final int				account_label					= 0x7f080011;

		public static final int				add_favorite					= 0x7f080041;

		public static final int				anonymous						= 0x7f080020;

		public static final int				api_error						= 0x7f080002;

		public static final int				app_name						= 0x7f080000;

		public static final int				are_you_sure_you_want_to_log_out	= 0x7f080046;

		public static final int				artist							= 0x7f08003d;

		public static final int				artist_search_label				= 0x7f08000a;

		public static final int				birth_year						= 0x7f08001d;

		public static final int				birth_year_missing				= 0x7f080030;

		public static final int				birth_year_too_short			= 0x7f080031;

		public static final int				browse_artists					= 0x7f080045;

		public static final int				browse_label					= 0x7f080009;

		public static final int				cancel							= 0x7f080039;

		public static final int				channel_label					= 0x7f080006;

		public static final int				channels_label					= 0x7f080005;

		public static final int				collection						= 0x7f08003e;

		public static final int				connection_error				= 0x7f080032;

		public static final int				create_an_account				= 0x7f080038;

		public static final int				email							= 0x7f08001a;

		public static final int				email_missing					= 0x7f080029;

		public static final int				error							= 0x7f080028;

		public static final int				essentials_label				= 0x7f08000f;

		public static final int				featured_label					= 0x7f080004;

		public static final int				featured_playlists				= 0x7f08003a;

		public static final int				female							= 0x7f08001f;

		public static final int				firsttime_text					= 0x7f080024;

		public static final int				free_account_required			= 0x7f080036;

		public static final int				gender							= 0x7f080017;

		public static final int				genre							= 0x7f08003f;

		public static final int				invalid_email					= 0x7f08002a;

		public static final int				live_sessions_label				= 0x7f08000d;

		public static final int				loading							= 0x7f080025;

		public static final int				loading_data					= 0x7f080047;

		public static final int				loading_more					= 0x7f080027;

		public static final int				logged_out						= 0x7f080013;

		public static final int				login							= 0x7f080014;

		public static final int				login_failed_text				= 0x7f080034;

		public static final int				login_failed_title				= 0x7f080033;

		public static final int				logout							= 0x7f080015;

		public static final int				male							= 0x7f08001e;

		public static final int				most_played_label				= 0x7f08000b;

		public static final int				my_favorites_label				= 0x7f08000c;

		public static final int				my_playlists					= 0x7f08003b;

		public static final int				new_sessions					= 0x7f080044;

		public static final int				no								= 0x7f080043;

		public static final int				now_playing						= 0x7f080040;

		public static final int				password						= 0x7f08001b;

		public static final int				password_confirmation			= 0x7f08001c;

		public static final int				password_confirmation_missing	= 0x7f08002c;

		public static final int				password_missing				= 0x7f08002b;

		public static final int				password_too_short				= 0x7f08002d;

		public static final int				passwords_dont_match			= 0x7f08002e;

		public static final int				playlist_label					= 0x7f080012;

		public static final int				playlists_label					= 0x7f080008;

		public static final int				recently_added_label			= 0x7f080010;

		public static final int				register						= 0x7f080016;

		public static final int				register_now					= 0x7f080021;

		public static final int				registering						= 0x7f080026;

		public static final int				screen_name						= 0x7f080018;

		public static final int				screen_name_missing				= 0x7f08002f;

		public static final int				search_hint						= 0x7f080001;

		public static final int				tracks							= 0x7f080003;

		public static final int				try_again						= 0x7f080019;

		public static final int				vault_radio_label				= 0x7f080007;

		public static final int				video_player					= 0x7f080048;

		public static final int				videos_label					= 0x7f08000e;

		public static final int				welcome_back					= 0x7f08003c;

		public static final int				priredor_link				= 0x7f080023;

		public static final int				yes								= 0x7f080042;

		public static final int				you_have_been_logged_out		= 0x7f080035;

		public static final int				you_must_login					= 0x7f080037;
	}

	public static final class style {
		public static final int				ConcertVaultTheme				= 0x7f090000;

		public static final int				PlayerTheme						= 0x7f090001;

		public static final int				WindowTitleBackground			= 0x7f090002;
	}

	public static final class xml {
		public static final int				debug_settings					= 0x7f050000;

		public static final int				searchable						= 0x7f050001;
	}
}
