package com.pelnenor.licensing.gui;

public final class R {
	public static final class id {
		public static final int button_activate=0x7f090024;
		public static final int button_deactivate=0x7f090029;
		public static final int layout_license_list_item=0x7f090093;
		public static final int list_item_license_check_box=0x7f0900a4;
		public static final int list_item_license_image=0x7f0900a5;
		public static final int list_item_license_text=0x7f0900a6;
		public static final int list_view_serial_numbers=0x7f0900a9;
	}
	public static final class layout {
		public static final int activation_view=0x7f0b0019;
		public static final int license_list_item=0x7f0b0030;
	}
	public static final class string {
		public static final int action_settings=0x7f0d0013;
		public static final int msg_activate=0x7f0d0021;
		public static final int msg_activating=0x7f0d0023;
		public static final int msg_activation=0x7f0d0024;
		public static final int msg_activation_succeeded=0x7f0d0025;
		public static final int msg_configuration=0x7f0d002e;
		public static final int msg_connected=0x7f0d002f;
		public static final int msg_deactivate=0x7f0d0032;
		public static final int msg_deactivating=0x7f0d0033;
		public static final int msg_deactivation_succeeded=0x7f0d0034;
		public static final int msg_format_configuration=0x7f0d003f;
		public static final int msg_format_log=0x7f0d0041;
		public static final int msg_format_status=0x7f0d0042;
		public static final int msg_format_trial=0x7f0d0043;
		public static final int msg_generate_report=0x7f0d0044;
		public static final int msg_licenses_not_obtained=0x7f0d004c;
		public static final int msg_licenses_obtained=0x7f0d004d;
		public static final int msg_licensing_server=0x7f0d004f;
		public static final int msg_licensing_server_address=0x7f0d0050;
		public static final int msg_licensing_server_port=0x7f0d0051;
		public static final int msg_log=0x7f0d0056;
		public static final int msg_no=0x7f0d0057;
		public static final int msg_no_internet_connection=0x7f0d005a;
		public static final int msg_no_internet_connection_still_proceed=0x7f0d005b;
		public static final int msg_no_licenses=0x7f0d005c;
		public static final int msg_not_connected=0x7f0d0062;
		public static final int msg_obtaining_licenses=0x7f0d0064;
		public static final int msg_ok=0x7f0d0065;
		public static final int msg_proceed_activation_online=0x7f0d0067;
		public static final int msg_proceed_deactivation_online=0x7f0d0068;
		public static final int msg_reset_to_defaults=0x7f0d006a;
		public static final int msg_reset_to_defaults_summary=0x7f0d006b;
		public static final int msg_sdcard_not_ready_for_reading=0x7f0d006d;
		public static final int msg_service=0x7f0d006e;
		public static final int msg_status=0x7f0d006f;
		public static final int msg_trial=0x7f0d0073;
		public static final int msg_unknown=0x7f0d0074;
		public static final int msg_yes=0x7f0d0078;
	}
	public static final class xml {
		public static final int licensing_service_preferences=0x7f100003;
	}
}
