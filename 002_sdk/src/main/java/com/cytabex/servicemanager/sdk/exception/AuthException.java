/*
 * Marks authentication failures as an SdkException subtype that carries only a message.
 */
package com.cytabex.servicemanager.sdk.exception;

public class AuthException extends SdkException {
    public AuthException(String msg) {
        super(msg);
    }
}
