package com.github.glomadrian.velocimeterlibrary;

public final class R {

    public static final class attr {
        public static final int bottom_velocimeter_color = 2130772001;
        public static final int digital_number_blur_color = 2130772006;
        public static final int digital_number_color = 2130772005;
        public static final int external_progress_color = 2130771999;
        public static final int inside_progress_color = 2130771998;
        public static final int internal_velocimeter_color = 2130772002;
        public static final int max = 2130772007;
        public static final int needle_blur_color = 2130772004;
        public static final int needle_color = 2130772003;
        public static final int progress_blur_color = 2130772000;
        public static final int show_bottom_bar = 2130772009;
        public static final int units = 2130772008;
    }

    public static final class styleable {
        public static final int VelocimeterView_bottom_velocimeter_color = 3;
        public static final int VelocimeterView_digital_number_blur_color = 8;
        public static final int VelocimeterView_digital_number_color = 7;
        public static final int VelocimeterView_external_progress_color = 1;
        public static final int VelocimeterView_inside_progress_color = 0;
        public static final int VelocimeterView_internal_velocimeter_color = 4;
        public static final int VelocimeterView_max = 9;
        public static final int VelocimeterView_needle_blur_color = 6;
        public static final int VelocimeterView_needle_color = 5;
        public static final int VelocimeterView_progress_blur_color = 2;
        public static final int VelocimeterView_show_bottom_bar = 11;
        public static final int VelocimeterView_units = 10;
        public static final int[] VelocimeterView = {2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009};
    }
}
