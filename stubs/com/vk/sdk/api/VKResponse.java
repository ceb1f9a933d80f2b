package com.vk.sdk.api;

/**
 * Stand-in for the social network's SDK: the answer of an API request. The callers read none of
 * its members, and the stand-in never produces one (requests need the network service).
 */
public class VKResponse {
}
