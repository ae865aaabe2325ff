package com.android.volley;

public final class R {
	public static final class dimen {

		public static final int photo_preview_size = 2131034217;

		public static final int photo_crop_stroke_width = 2131034215;
		public static final int photo_crop_width = 2131034216;
	}

	public static final class string {
		public static final int generic_error = 2131492946;
		public static final int generic_server_down = 2131492947;
		public static final int generic_server_timeout = 2131492948;
		public static final int no_internet = 2131492951;
		public static final int no_network_connection = 2131492952;
		public static final int parsing_failed = 2131492953;

		public static final int auth_failed = 2131492898;
	}
	
	public static final class color {
		public static final int solid_black = 2130968672;
		
		public static final int photo_crop_dim_color = 2130968656;
		public static final int photo_crop_highlight_color = 2130968657;
	}
}
