/*
 * Envelope for every GuichuService reply: the endpoint-specific payload in data, plus meta. Gson
 * fills T from the declared return type.
 */
package com.aldebex.app.data.remote.response;

public class BaseResponse<T> {
    private T data;
    private MetaResponse meta;

    public T getData() {
        return data;
    }

    public MetaResponse getMeta() {
        return meta;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMeta(MetaResponse meta) {
        this.meta = meta;
    }
}
