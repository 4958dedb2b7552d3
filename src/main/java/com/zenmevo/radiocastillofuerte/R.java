package com.zenmevo.radiocastillofuerte;

public final class R {

    private R() {}

    public static final class color {

        private color() {}

        /** The color black */
        public static int black = 2131099681;

        public static int purple_200 = 2131100412;

        public static int purple_500 = 2131100413;

        public static int purple_700 = 2131100414;

        public static int teal_200 = 2131100427;

        public static int teal_700 = 2131100428;

        /** The color white */
        public static int white = 2131100431;
    }

    public static final class drawable {

        private drawable() {}

        public static int background_boton = 2131230842;

        public static int baseline_play_circle_filled_24 = 2131230843;

        public static int castillonoti = 2131230852;

        public static int fondoradio = 2131230937;

        public static int ic_launcher_background = 2131230942;

        public static int ic_launcher_foreground = 2131230943;

        public static int intento1 = 2131230952;

        public static int intento10 = 2131230953;

        public static int intento11 = 2131230954;

        public static int intento12 = 2131230955;

        public static int intento2 = 2131230956;

        public static int intento3 = 2131230957;

        public static int intento4 = 2131230958;

        public static int intento5 = 2131230959;

        public static int intento6 = 2131230960;

        public static int intento7 = 2131230961;

        public static int intento8 = 2131230962;

        public static int intento9 = 2131230963;

        public static int logo = 2131230964;

        public static int logocompleto = 2131230965;

        public static int logorcf = 2131230966;

        public static int pausa = 2131231038;

        public static int radiocastillofuertelogo = 2131231039;
    }

    public static final class id {

        private id() {}

        public static int notificationArtist = 2131362163;

        public static int notificationIcon = 2131362164;

        public static int notificationTitle = 2131362165;

        public static int playButton = 2131362202;

        public static int playerView = 2131362203;

        public static int tituloHimno = 2131362320;
    }

    public static final class layout {

        private layout() {}

        public static int activity_main = 2131558428;

        public static int notification_tv = 2131558522;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 2131689472;

        public static int ic_launcher_round = 2131689473;
    }

    public static final class string {

        private string() {}

        public static int app_name = 2131820572;
    }

    public static final class style {

        private style() {}

        public static int Theme_RadioCastilloFuerte = 2131886742;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 2132017152;

        public static int data_extraction_rules = 2132017153;
    }
}
