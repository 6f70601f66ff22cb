package com.solmero.android.borrow.ui.auth.moxieauth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 魔蝎数据导入的结果，以 JSON 发给 H5：{"action":"BIGDATA","status":"success|fail","content":{"taskId","taskType","status"}}
 */
public class MoxieEvent {
    @JsonProperty
    private String action;
    @JsonProperty
    private String status;
    @JsonProperty
    private Content content = new Content();

    public Content getContent() {
        return content;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class Content {
        @JsonProperty
        private String taskId;
        @JsonProperty
        private String taskType;
        @JsonProperty
        private String status;

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
