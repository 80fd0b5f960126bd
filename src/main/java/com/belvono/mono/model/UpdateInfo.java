/*
 * Serializable update details: version, platform, update suggestion and suggestion text.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable {


    // 版本号
    public String version;

    // 平台
    public String platform;

    // 更新建议
    public String update_suggest;

    // 更新信息
    public String suggest_text;

}
