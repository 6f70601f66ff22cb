/*
 * Wraps the task info returned when a bank authorization runs: a task id, a status string and a
 * progress message.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BankExeAuthEntity implements Entity {
    @JsonProperty
    private BankTaskInfoEntity taskInfo;

    public BankTaskInfoEntity getTaskInfo() {
        return taskInfo;
    }

    public static class BankTaskInfoEntity implements Entity {
        @JsonProperty
        private String taskId;
        /**
         * Kept as an unchecked string, so values other than the two listed are stored unchanged.
         */
        @JsonProperty//RUNNING-刷新 FINISHED-完成
        private String status;
        /**
         * Null when the response sends no message.
         */
        @JsonProperty
        private String progressMessage;

        public String getTaskId() {
            return taskId;
        }

        public String getStatus() {
            return status;
        }

        public String getProgressMessage() {
            return progressMessage;
        }
    }
}
