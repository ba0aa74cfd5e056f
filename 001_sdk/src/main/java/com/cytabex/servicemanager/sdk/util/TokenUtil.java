package com.cytabex.servicemanager.sdk.util;

import com.cytabex.servicemanager.sdk.entity.TokenInfo;
import com.cytabex.servicemanager.sdk.entity.User;
import lombok.Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 登录工具类，负责登录、校验会话和退出登录
 */
@Data
public class TokenUtil {
    /**
     * Username and password must be set through the setters before getToken. They are sent exactly
     * as given.
     */
    private String username;
    private String password;
    private String url;

    /**
     * 服务地址取自 config.properties 的 tps-sdk.url
     */
    public TokenUtil() {
        this(configUrl());
    }

    /**
     * @param url 服务地址
     */
    public TokenUtil(String url) {
        this.url = url;
    }

    /**
     * Reads tps-sdk.url from config.properties as ExportUtil's constructor does; the utils' constructors
     * without a url use it.
     */
    static String configUrl() {
        // A fresh Properties is loaded on each call. A missing key returns null, and callers then
        // join that null into the request URLs.
        Properties properties = new Properties();
        try (InputStream inputStream = TokenUtil.class.getClassLoader().getResourceAsStream("config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            // A read error is only printed, and the method goes on to return null for the key.
            e.printStackTrace();
        }
        return properties.getProperty("tps-sdk.url");
    }

    /**
     * 用户名密码登录
     *
     * @return Token信息，登录失败时为null
     */
    public TokenInfo getToken() {
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        // Login sends no Authorization header. The session id comes back inside the TokenInfo.
        return RestUtil.post(url + "/api/authHub/v1.0/userManager/login", user);
    }

    /**
     * 校验会话是否有效
     *
     * @param authorization "Basic " + sessionId
     * @return 有效返回true
     */
    public boolean tokenValidity(String authorization) {
        // Any 200 reply counts as valid. The body is not inspected.
        return RestUtil.getAuth(url + "/api/authHub/v1.0/checkAuth/check-system-admin", authorization) != null;
    }

    /**
     * 退出登录
     *
     * @param logoutUrl     退出登录地址
     * @param authorization "Basic " + sessionId
     */
    public void logout(String logoutUrl, String authorization) {
        // logoutUrl is used as given, not joined to url. A failed logout is not reported.
        RestUtil.postAuth(logoutUrl, authorization);
    }
}
