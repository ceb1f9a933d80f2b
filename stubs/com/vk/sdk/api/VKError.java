package com.vk.sdk.api;

/**
 * Stand-in for the social network's SDK: an error of a sign-in or an API request. Called members
 * only.
 */
public class VKError {
    public static final int VK_API_CANCELED = -102;
    public static final int VK_API_REQUEST_HTTP_FAILED = -105;

    public int errorCode;
    public String errorMessage;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
