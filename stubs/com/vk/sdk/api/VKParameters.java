package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Stand-in for the social network's SDK: the parameters of an API request. Called members only.
 */
public class VKParameters extends HashMap<String, Object> {

    /**
     * Pairs the arguments as name, value, name, value...; an odd last argument is dropped.
     */
    public static VKParameters from(Object... args) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            parameters.put(String.valueOf(args[i]), args[i + 1]);
        }
        return parameters;
    }
}
