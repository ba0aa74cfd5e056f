/*
 * Builds a link to the server's drawing comparison page for two drawing ids, after checking the
 * session with TokenUtil.
 */
package com.cytabex.servicemanager.sdk.util;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.cytabex.servicemanager.sdk.exception.AuthException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DrawingComparisonUtil {

    private static final Log log = LogFactory.get();

    private String session;
    private String authorization;
    private String url;

    /**
     * Reads the base URL from tps-sdk.url in config.properties on the classpath; an IOException is
     * only printed, which leaves url null. The session id is kept raw for the link, and with a
     * "Basic " prefix for the token check.
     */
    public DrawingComparisonUtil(String sessionId) {
        Properties properties = new Properties();
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("config.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.url = properties.getProperty("tps-sdk.url");
        this.authorization = "Basic " + sessionId;
        this.session = sessionId;
    }

    public DrawingComparisonUtil(String sessionId, String url) {
        this.url = url;
        this.authorization = "Basic " + sessionId;
        this.session = sessionId;
    }

    /**
     * Throws AuthException before building anything when the token is rejected. The raw session id
     * goes into the query as the token, so the returned link carries the session.
     */
    public String drawingComparison(String aDrawingId, String bDrawingId){
        TokenUtil tokenUtil = new TokenUtil(url);
        if (!tokenUtil.tokenValidity(authorization)) {
            throw new AuthException("Token invalid, please log in again...");
        }
        return url + "/drawing/comparison/sdk?drawing=" + aDrawingId
                + "&compare=" + bDrawingId
                + "&token=" + session;
    }
}
