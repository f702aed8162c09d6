package com.talvenia.voicerecordingvisualizer;

public final class R {

    public static final class styleable {

        public static final int[] visualizerView = {
                R.attr.numColumns, R.attr.renderColor, R.attr.renderRange, R.attr.renderType
        };

        public static final int visualizerView_numColumns = 0;
        public static final int visualizerView_renderColor = 1;
        public static final int visualizerView_renderRange = 2;
        public static final int visualizerView_renderType = 3;
    }
    public static final class id {

        public static final int top = 2131361832;
        public static final int bottom = 2131361831;
        public static final int both = 2131361833;

        public static final int bar = 2131361834;
        public static final int fade = 2131361835;
        public static final int pixel = 2131361836;
    }
    public static final class dimen{
        public static final int spacing_large = 2131165307;
        public static final int spacing_medium = 2131165308;
        public static final int spacing_small = 2131165309;
        public static final int spacing_xlarge = 2131165310;
        public static final int spacing_xsmall = 2131165311;
    }
    public static final class attr{
        public static final int numColumns = 2130772195;
        public static final int renderColor = 2130772196;
        public static final int renderRange = 2130772197;
        public static final int renderType = 2130772198;
    };
    public static final class anim{
        public static final int anim_wave = 2130968586;
    }
}
