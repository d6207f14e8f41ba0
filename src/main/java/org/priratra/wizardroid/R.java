package org.priratra.wizardroid;

public final class R {

    public static final class id {
        public static final int horizontal_line = 2131755113;
        public static final int step_container = 2131755016;
        public static final int wizard_button_bar = 2131755106;
        public static final int wizard_next_button = 2131755018;
        public static final int wizard_previous_button = 2131755019;
    }

    public static final class layout {
        public static final int wizardroid_basic_wizard = 2130968613;
    }

    public static final class string {
        public static final int action_finish = 2131296303;
        public static final int action_next = 2131296304;
        public static final int action_previous = 2131296305;
    }
}
