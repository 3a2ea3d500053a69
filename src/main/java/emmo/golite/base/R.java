package emmo.golite.base;

public final class R {
    private R() {}

    public static final class attr {
        public static int darkModeEnabled = 2130903419;
        public static int is24HourViewEnabled = 2130903651;
        public static int offset = 2130903964;
        public static int pickerMode = 2130904000;
        public static int textSize = 2130904260;

        private attr() {}
    }

    public static final class color {
        public static int backgroundColor = 2131034141;
        public static int blue = 2131034147;
        public static int colorAccent = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int color_grey = 2131034165;
        public static int color_grey1 = 2131034166;
        public static int color_grey2 = 2131034167;
        public static int color_text = 2131034168;

        private color() {}
    }

    public static final class id {
        public static int dayFirst = 2131296418;
        public static int monthFirst = 2131296653;
        public static int popup_container = 2131296741;
        public static int text_cancel = 2131296864;
        public static int text_confirm = 2131296865;

        private id() {}
    }

    public static final class layout {
        public static int picker_popup_layout = 2131492992;

        private layout() {}
    }

    public static final class styleable {
        public static int Picker_darkModeEnabled;
        public static int Picker_is24HourViewEnabled = 1;
        public static int Picker_offset = 2;
        public static int Picker_pickerMode = 3;
        public static int Picker_textSize = 4;
        public static int[] Picker = {2130903419, 2130903651, 2130903964, 2130904000, 2130904260};

        private styleable() {}
    }
}
