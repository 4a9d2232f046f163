package com.dalratro.surfaceui;

public final class R {
    private R() {
    }

    public static final class anim {
        // Type 0x02, not 0x01: aapt gives type 0x01 to attr and to nothing else.
        public static final int progrss_bar_infinite_rotation = 2130837535;

        private anim() {
        }
    }

    public static final class attr {
        // Type 0x01, not 0x03: aapt requires attr to be the first type ("First type is not attr!").
        public static final int fontType = 2130772268;

        private attr() {
        }
    }

    public static final class color {
        public static final int Black = 2131034112;
        public static final int Red = 2131034113;
        public static final int beige = 2131034144;
        public static final int black = 2131034145;
        public static final int black_20 = 2131034146;
        public static final int black_60 = 2131034147;
        public static final int black_70 = 2131034148;
        public static final int black_80 = 2131034149;
        public static final int colorAccent = 2131034163;
        public static final int colorPrimary = 2131034164;
        public static final int colorPrimaryDark = 2131034165;
        public static final int dark_sky_blue = 2131034166;
        public static final int mango = 2131034219;
        public static final int twilight_blue = 2131034327;
        public static final int twilight_blue_two = 2131034328;
        public static final int warmPink = 2131034329;
        public static final int white = 2131034331;

        private color() {
        }
    }

    public static final class drawable {
        public static final int back_icon = 2131165279;
        public static final int grey_rect = 2131165294;
        public static final int hadar_taxi_icon = 2131165295;
        public static final int iphone_temp = 2131165317;
        public static final int loader = 2131165318;
        public static final int loading_slide = 2131165319;
        public static final int on_back_calibtare = 2131165342;
        public static final int on_bottom_calibrate = 2131165343;
        public static final int on_front_calibrate = 2131165344;
        public static final int on_left_calibrate = 2131165345;
        public static final int on_right_calibrate = 2131165346;
        public static final int on_top_calibrate = 2131165347;
        public static final int red_circle = 2131165348;
        public static final int red_rect = 2131165349;
        public static final int round_rect_sky_blue_normal = 2131165350;
        public static final int x_adress = 2131165354;

        private drawable() {
        }
    }

    public static final class font {
        public static final int montserrat_bold = 2131230720;
        public static final int montserrat_light = 2131230721;
        public static final int montserrat_medium = 2131230722;
        public static final int montserrat_regular = 2131230723;

        private font() {
        }
    }

    public static final class id {
        public static final int GOTHAM_RND_BOLD = 2131296261;
        public static final int GOTHAM_RND_LIGHT = 2131296262;
        public static final int GOTHAM_RND_MEDIUM = 2131296263;
        public static final int YANONE_REG = 2131296269;
        public static final int activity_sensor_details = 2131296323;
        public static final int calibrationActivityDoneText = 2131296339;
        public static final int close_btn = 2131296357;
        public static final int dialogMessageText = 2131296376;
        public static final int dialogTitleText = 2131296377;
        public static final int initializationActivityProgressBar = 2131296415;
        public static final int measureActivityBackButton = 2131296430;
        public static final int measureActivityLoaderContainer = 2131296431;
        public static final int measureActivityMeasureAgainButton = 2131296432;
        public static final int measureActivityMeasureDetailsText = 2131296433;
        public static final int measureActivityMeasureLoader = 2131296434;
        public static final int measureActivitySaveButton = 2131296435;
        public static final int measureActivityStartMeasureButton = 2131296436;
        public static final int measureActivityTwoShotDepthResultText = 2131296437;
        public static final int measureActivityTwoShotHeightResultText = 2131296438;
        public static final int measureActivityTwoShotWidthResultText = 2131296439;
        public static final int measureActivityVersionNumber = 2131296440;
        public static final int on_calibration_finished = 2131296489;
        public static final int x_down = 2131296605;
        public static final int x_down_x = 2131296606;
        public static final int x_down_x_layout = 2131296607;
        public static final int x_down_x_text = 2131296608;
        public static final int x_up = 2131296609;
        public static final int x_up_x = 2131296610;
        public static final int x_up_x_layout = 2131296611;
        public static final int x_up_x_text = 2131296612;
        public static final int y_down = 2131296613;
        public static final int y_down_x = 2131296614;
        public static final int y_down_x_layout = 2131296615;
        public static final int y_down_x_text = 2131296616;
        public static final int y_up = 2131296617;
        public static final int y_up_x = 2131296618;
        public static final int y_up_x_layout = 2131296619;
        public static final int y_up_x_text = 2131296620;
        public static final int z_down = 2131296621;
        public static final int z_down_x = 2131296622;
        public static final int z_down_x_layout = 2131296623;
        public static final int z_down_x_text = 2131296624;
        public static final int z_up = 2131296625;
        public static final int z_up_x = 2131296626;
        public static final int z_up_x_layout = 2131296627;
        public static final int z_up_x_text = 2131296628;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_initialization = 2131492892;
        public static final int activity_measure = 2131492893;
        public static final int activity_sensor_details = 2131492895;
        public static final int layout_popup_regular = 2131492917;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int measure_beep = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static final int alert_bad_measurement_error_title = 2131820571;
        public static final int alert_cancel_button_title = 2131820572;
        public static final int alert_device_is_not_supported_message = 2131820573;
        public static final int alert_error_occurred_error_message = 2131820574;
        public static final int alert_error_title = 2131820575;
        public static final int alert_measure_error_occurred_error_message = 2131820576;
        public static final int alert_move_in_straight_line_error_message = 2131820577;
        public static final int alert_move_slightly_faster_error_message = 2131820578;
        public static final int alert_no_internet_error_message = 2131820579;
        public static final int alert_ok_button_title = 2131820580;
        public static final int alert_oops_title = 2131820581;
        public static final int alert_pause_between_tapping_error_message = 2131820582;
        public static final int alert_place_gently_on_surface_error_message = 2131820583;
        public static final int alert_repeat_measurement_smoothly_error_message = 2131820584;
        public static final int alert_something_went_wrong_message = 2131820585;
        public static final int app_name = 2131820586;
        public static final int calibration_before_discarding_calibration_values = 2131820590;
        public static final int calibration_device_toast = 2131820591;
        public static final int calibration_done = 2131820592;
        public static final int calibration_done_screen_headline = 2131820593;
        public static final int calibration_done_screen_text = 2131820594;
        public static final int calibration_headline = 2131820595;
        public static final int calibration_text = 2131820596;
        public static final int measure_activity_end_details = 2131820609;
        public static final int measure_activity_measure_again_button_text = 2131820610;
        public static final int measure_activity_result_cm = 2131820611;
        public static final int measure_activity_result_inch = 2131820612;
        public static final int measure_activity_save_button_text = 2131820613;
        public static final int measure_activity_start_btn_calculating_measure_text = 2131820614;
        public static final int measure_activity_start_btn_start_measure_text = 2131820615;
        public static final int measure_move_details = 2131820616;
        public static final int measure_next_step_two_shots_details = 2131820617;
        public static final int measure_start_btn_move_measure_text = 2131820618;
        public static final int measure_start_btn_place_measure_text = 2131820619;
        public static final int measure_start_details = 2131820620;
        public static final int measure_start_two_shots_details = 2131820621;
        public static final int measure_stop_details = 2131820622;
        public static final int measure_stop_two_shots_details = 2131820623;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886088;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontableView_fontType = 0;
        public static final int[] FontableView = {R.attr.fontType};

        private styleable() {
        }
    }
}
