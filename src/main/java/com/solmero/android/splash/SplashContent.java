package com.solmero.android.splash;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端的开机广告资料：广告列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashContent implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private List<Ad> list;

    public List<Ad> getList() {
        return list;
    }

    /**
     * 一条广告：图片地址、点击打开的链接和标题、展示设置
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ad implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty
        private String icon;
        @JsonProperty
        private String url;
        @JsonProperty
        private String title;
        @JsonProperty("customFieldJson")
        private CustomFieldJson customField;

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public CustomFieldJson getCustomField() {
            return customField;
        }

        /**
         * 展示设置：是否全屏、是否标明"广告"、展示秒数
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class CustomFieldJson implements Serializable {
            private static final long serialVersionUID = 1L;

            @JsonProperty("fullScreen")
            private boolean fullScreen;
            @JsonProperty("isAD")
            private boolean ad;
            @JsonProperty("duration")
            private int duration;

            public boolean isFullScreen() {
                return fullScreen;
            }

            public boolean isAD() {
                return ad;
            }

            public int getDuration() {
                return duration;
            }
        }
    }
}
