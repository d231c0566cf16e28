package com.quanotra.skxwy.framework.httpclient;

/**
 * If a raw value should be output into JSON, implement this interface.
 * 如果原始值需要在json串中输出，则使用该接口
 */
public interface JsonValueInterface {
    /**
     * The returned bytes must already be escaped JSON text.
     */
    public byte[] getEscapedJsonValue();

}
