package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/**
 * Options of how ad will be displayed
 */
public final class AdDisplayOptions {
    /**
     * Null means not forced, i.e. auto size.
     */
    private Integer width;
    private Integer height;
    private VPAdView.VideoListener videoListener;

    public boolean isWidthForced() {
        return width != null;
    }

    /**
     * Call only when isWidthForced() is true; unboxing a null width throws NullPointerException.
     */
    public int getWidth() {
        return width;
    }
    public boolean isHeightForced() {
        return height != null;
    }
    /**
     * Call only when isHeightForced() is true, for the same reason as getWidth().
     */
    public int getHeight() {
        return height;
    }
    public VPAdView.VideoListener getVideoListener() {
        return videoListener;
    }

    /**
     * The builder class for {@link com.elbelor.sdk.ad.AdDisplayOptions} object
     */
    public static class Builder {
        private Integer width = null;
        private Integer height = null;
        private VPAdView.VideoListener videoListener = null;

        /**
         * set forced width. default value is null, which means auto width
         * @param width the width
         * @return this object
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * set forced height. default value is null, which means auto height
         * @param height the height
         * @return this object
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * set the video listener
         * @param listener the video listener
         * @return this object
         */
        public Builder videoListener(VPAdView.VideoListener listener) {
            videoListener = listener;
            return this;
        }

        /**
         * Create AdDisplayOptions object
         * @return the new AdDisplayOptions object
         */
        public AdDisplayOptions build() {
            // Fields are copied at build time, so later builder calls do not change an options
            // object already built.
            AdDisplayOptions options = new AdDisplayOptions();
            options.width = width;
            options.height = height;
            options.videoListener = videoListener;
            return options;
        }
    }
}
