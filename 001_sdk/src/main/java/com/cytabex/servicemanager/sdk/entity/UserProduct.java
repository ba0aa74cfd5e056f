package com.cytabex.servicemanager.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 用户产品信息
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProduct {
}
