package com.dalratro.surfacesdk;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131820586;
        public static final int calibration_before_discarding_calibration_values = 2131820590;
        public static final int calibration_device_toast = 2131820591;
        public static final int calibration_done = 2131820592;
        public static final int calibration_done_screen_headline = 2131820593;
        public static final int calibration_done_screen_text = 2131820594;
        public static final int calibration_headline = 2131820595;
        public static final int calibration_text = 2131820596;
    }
    public static final class id {
        private id() {}

        public static final int close_btn = 2131296357;
        public static final int x_up_x_layout = 2131296611;
        public static final int x_up_x_text = 2131296612;
        public static final int x_up_x = 2131296610;
        public static final int x_down_x_layout = 2131296607;
        public static final int x_down_x_text = 2131296608;
        public static final int x_up = 2131296609;
        public static final int x_down_x = 2131296606;
        public static final int x_down = 2131296605;
        public static final int y_up_x_layout = 2131296619;
        public static final int y_up_x_text = 2131296620;
        public static final int y_up_x = 2131296618;
        public static final int y_down_x_layout = 2131296615;
        public static final int y_down_x_text = 2131296616;
        public static final int y_up = 2131296617;
        public static final int y_down_x = 2131296614;
        public static final int y_down = 2131296613;
        public static final int z_down_x_layout = 2131296623;
        public static final int z_down_x_text = 2131296624;
        public static final int z_up = 2131296625;
        public static final int z_up_x_layout = 2131296627;
        public static final int z_up_x_text = 2131296628;
        public static final int z_up_x = 2131296626;
        public static final int z_down_x = 2131296622;
        public static final int z_down = 2131296621;
        public static final int on_calibration_finished = 2131296489;
        public static final int calibrationActivityDoneText = 2131296339;
        public static final int activity_sensor_details = 2131296323;
    }
    public static final class drawable {
        private drawable() {}

        public static final int grey_rect = 2131165294;
        public static final int hadar_taxi_icon = 2131165295;
        public static final int iphone_temp = 2131165317;
        public static final int on_back_calibtare = 2131165342;
        public static final int on_bottom_calibrate = 2131165343;
        public static final int on_front_calibrate = 2131165344;
        public static final int on_left_calibrate = 2131165345;
        public static final int on_right_calibrate = 2131165346;
        public static final int on_top_calibrate = 2131165347;
        public static final int red_circle = 2131165348;
        public static final int red_rect = 2131165349;
        public static final int x_adress = 2131165354;
    }
    public static final class color {
        private color() {}

        public static final int Black = 2131034112;
        public static final int Red = 2131034113;
        public static final int black_20 = 2131034146;
        public static final int black_60 = 2131034147;
        public static final int black_70 = 2131034148;
        public static final int black_80 = 2131034149;
        public static final int colorAccent = 2131034163;
        public static final int colorPrimary = 2131034164;
        public static final int colorPrimaryDark = 2131034165;
        public static final int warmPink = 2131034329;
        public static final int white = 2131034331;
    }
    public static final class font {
        private font() {}

        public static final int montserrat_bold = 2131230720;
        public static final int montserrat_light = 2131230721;
        public static final int montserrat_medium = 2131230722;
        public static final int montserrat_regular = 2131230723;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_sensor_details = 2131492895;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;
    }
}
