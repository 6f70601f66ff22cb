/*
 * Holds face detection settings and carries them through an Intent as a Parcelable: minimum action
 * count, per-action timeout in milliseconds, allowed failed actions, and package name, business
 * token and language strings. Instances come from Builder.build, from fastBuild for the defaults,
 * or from CREATOR when unparcelled. Only the constructors assign fields, so an instance does not
 * change after it is created.
 */
package com.solmero.android.ocr.facedetect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 选项：
 * 1. 共检测动作数；
 * 2. 最少检测动作数；
 * 3. 每个动作的最长时间（毫秒）；
 * 4. 定制动作；
 * 5. 备选动作
 * 6. 系统要求的一些参数需要的信息（如：packageName，bizToken，language）
 * 0. 检测失败次数。
 *
 */

public class FaceDetectOptions implements Parcelable {
    private String pkgName;
    private String bizToken;
    private String language;

    private int minActions;
    /**
     * Built instances carry the Builder's 10000 ms value, since the Builder passes its own
     * timeoutsMs into the constructor.
     */
    private int timeoutsMs;
    private int maxFailedActions;

    public final static String TOTAL_ACTIONS = "total_actions";
    public final static String MIN_ACTIONS = "min_actions";
    public final static String TIMEOUTS_MILLISECOND = "timeouts_ms";
    public final static String FIXED_ACTIONS = "fixed_actions";
    public final static String CANDIDATE_ACTION_LIST = "candidate_action_list";
    public final static String MAX_FAIL = "max_fail";

    public static Builder builder() {
        return new Builder();
    }

    public static FaceDetectOptions fastBuild() {
        return builder().build();
    }

    /**
     * The parameter order (minActions, maxFailedActions, timeoutsMs, then the strings) differs
     * from the field order; build passes its arguments in this same order.
     */
    private FaceDetectOptions(int minActions, int maxFailedActions, int timeoutsMs, String pkgName, String bizToken, String language) {
        this.minActions = minActions;
        this.maxFailedActions = maxFailedActions;
        this.timeoutsMs = timeoutsMs;
        this.pkgName = pkgName;
        this.bizToken = bizToken;
        this.language = language;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is maxFailedActions, minActions, timeoutsMs, pkgName, bizToken,
        // language. The Parcel constructor reads the same sequence, and reordering only one side
        // would silently swap the int values.
        dest.writeInt(this.maxFailedActions);
        dest.writeInt(this.minActions);
        dest.writeInt(this.timeoutsMs);
        dest.writeString(this.pkgName);
        dest.writeString(this.bizToken);
        dest.writeString(this.language);
    }

    protected FaceDetectOptions(Parcel in) {
        this.maxFailedActions = in.readInt();
        this.minActions = in.readInt();
        this.timeoutsMs = in.readInt();
        this.pkgName = in.readString();
        this.bizToken = in.readString();
        this.language = in.readString();
    }

    /**
     * Used when FaceDetectHelper.parseOptionsFromIntent calls getParcelableExtra.
     */
    public static final Creator<FaceDetectOptions> CREATOR = new Creator<FaceDetectOptions>() {
        @Override
        public FaceDetectOptions createFromParcel(Parcel source) {
            return new FaceDetectOptions(source);
        }

        @Override
        public FaceDetectOptions[] newArray(int size) {
            return new FaceDetectOptions[size];
        }
    };

    public String getPkgName() {
        return pkgName;
    }

    public int getMinActions() {
        return minActions;
    }

    public int getTimeoutsMs() {
        return timeoutsMs;
    }

    public int getMaxFailedActions() {
        return maxFailedActions;
    }

    public String getBizToken() {
        return bizToken;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        // FaceDetectHelper.start logs this text, so every field, bizToken included, appears in the
        // log.
        return "options : { minActions: " + minActions
                + ", timeoutMs: " + timeoutsMs
                + ", maxFailedActions: " + maxFailedActions
                + ", pkgName: " + pkgName
                + ", bizToken: " + bizToken
                + ", language: " + language + " }";
    }

    public static class Builder {
        private String pkgName;
        private String bizToken;
        private String language;

        /**
         * Defaults used whenever a setter is not called: at least 3 actions, 10000 ms per action,
         * and 0 failed actions.
         */
        private int minActions = 3;
        private int timeoutsMs = 10000;
        private int maxFailedActions = 0;


        public Builder setMinActions(int minActions) {
            this.minActions = minActions;
            return this;
        }

        public Builder setMaxFailedActions(int maxFailedActions) {
            this.maxFailedActions = maxFailedActions;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setBizToken(String bizToken) {
            this.bizToken = bizToken;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so changing the
         * builder afterwards does not alter options that were already built.
         */
        public FaceDetectOptions build() {
            return new FaceDetectOptions(minActions, maxFailedActions, timeoutsMs,  pkgName, bizToken, language);
        }
    }

}
