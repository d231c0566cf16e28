package com.quanotra.skxwy.entity;

/**
 * 服务器上的版本信息
 */
public class VersionBy {
    /** 版本号，按数字与本地 versionCode 比较。 */
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
