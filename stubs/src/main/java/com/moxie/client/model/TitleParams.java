// A stand-in for the Moxie SDK: the title bar settings of its screen.
package com.moxie.client.model;

public class TitleParams {
    int backgroundColor;
    int titleColor;
    boolean immersedEnable;

    public static class Builder {
        private final TitleParams params = new TitleParams();

        public Builder backgroundColor(int color) {
            params.backgroundColor = color;
            return this;
        }

        public Builder titleColor(int color) {
            params.titleColor = color;
            return this;
        }

        public Builder immersedEnable(boolean enable) {
            params.immersedEnable = enable;
            return this;
        }

        public TitleParams build() {
            return params;
        }
    }
}
