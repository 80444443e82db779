/*
 * Holds resource constants in two nested holders: b_2 pairs two six-element int arrays with index
 * constants that point into them, and a_3 lists named int IDs. Each index constant only makes
 * sense against its own array: the FontFamilyFont_ indices 0 to 5 select positions in
 * FontFamilyFont, and the FontFamily_ indices 0 to 5 select positions in FontFamily. Values
 * assigned in the static blocks are not compile-time constants, so code using them reads them at
 * class initialisation instead of having them inlined.
 */
package android.support.a;

public final class a_2 {

    public static final class b_2 {
        public static final int[] FontFamily;
        /**
         * The android_ indices are not in name order: font is 0, fontWeight is 1 and fontStyle is
         * 2, so elements must be looked up through these constants, not by assumed position.
         */
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;

        static {
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_font = 3;
            FontFamilyFont_fontStyle = 4;
            FontFamilyFont_fontWeight = 5;
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            // Six entries, one per FontFamily_ index; FontFamily_fontProviderQuery = 5 reads the
            // last element, so adding or reordering entries means renumbering those indices.
            FontFamily = new int[]{2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903193};
            // The FontFamilyFont_ indices rely on this entry order; for example
            // FontFamilyFont_font = 3 picks the fourth value.
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903186, 2130903194, 2130903195};
        }
    }

    /**
     * Plain int ID constants; all but tag_transition_group are inlined where used, because they
     * are initialised in their declarations.
     */
    public static final class a_3 {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230755;
        public static final int blocking = 2131230759;
        public static final int chronometer = 2131230768;
        public static final int forever = 2131230808;
        public static final int icon = 2131230814;
        public static final int icon_group = 2131230815;
        public static final int info = 2131230823;
        public static final int italic = 2131230824;
        public static final int line1 = 2131230828;
        public static final int line3 = 2131230829;
        public static final int normal = 2131230860;
        public static final int notification_background = 2131230861;
        public static final int notification_main_column = 2131230862;
        public static final int notification_main_column_container = 2131230863;
        public static final int right_icon = 2131230874;
        public static final int right_side = 2131230875;
        public static final int tag_transition_group;
        public static final int text = 2131230925;
        public static final int text2 = 2131230926;
        public static final int time = 2131230947;
        public static final int title = 2131230948;

        static {
            tag_transition_group = 2131230924;
        }
    }
}
