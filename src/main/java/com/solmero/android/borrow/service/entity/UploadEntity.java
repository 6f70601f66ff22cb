package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 上传文件的结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadEntity implements Entity {
}
