/*
 * Holds the profile of a signed-in user, including organization, contact details, roles and
 * products, as a Lombok data class with generated accessors, equals and hashCode; Jackson skips
 * unknown JSON properties, so extra fields in a server response don't fail deserialization.
 */
package com.cytabex.servicemanager.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/**
 * 登录用户信息类
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginUser {

    private String id;
    private String organization;
    private String username;
    private String displayName;
    private String actualName;
    private String identify;
    private Long createTime;
    private String organizationId;
    private String organizationLogo;
    private String version;
    private Integer messageNum;
    private Boolean isNeedResetPassword;
    private String type;
    private Long expiredTime;
    private String rememberStr;
    private String defaultProject;
    private String mobilePhone;
    private Boolean isPhone;
    private String imcDomainName;
    private String imcAccessToken;
    private String sourceId;
    private String sourceSystem;
    /**
     * Lombok's generated equals and hashCode compare this list by content, as they do every other
     * field.
     */
    private List<String> roles;
    private String weChatId;
    private String email;
    private String selectedVersion;
    private List<UserProduct> products;
}
