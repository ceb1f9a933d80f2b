/*
 * Shares one Jackson ObjectMapper, taken once from the common holder when the instance is built;
 * get returns that same mapper on every call.
 */
package ru.yandex.searchlib.json;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import ru.yandex.common.json.JacksonObjectMapperHolder;

public class JacksonObjectMapperHolderFlavor {

    @NonNull
    public static final JacksonObjectMapperHolderFlavor INSTANCE = new JacksonObjectMapperHolderFlavor();

    @NonNull
    private final ObjectMapper mObjectMapper;

    public JacksonObjectMapperHolderFlavor() {
        mObjectMapper = JacksonObjectMapperHolder.INSTANCE.get();
    }

    public ObjectMapper get() {
        return mObjectMapper;
    }
}
