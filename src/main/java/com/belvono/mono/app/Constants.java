/*
 * Holds app-wide settings: a developer switch, image format suffixes, the share image size, the
 * two daily push hours with the gaps between them, and the three codes for the push preference
 * that SettingPushActivity stores.
 */
package com.belvono.mono.app;

public interface Constants {

    public class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    public static final String QINIU_JPG_FORMAT = "format/jpg";

    public static final String QINIU_WEBP_FORMAT = "format/webp";

    public static final int SHARE_IMAGE_WIDTH = 50;

    public static final int SHARE_IMAGE_HEIGHT = 50;

    public static final int MORNING_PACKAGE_HOUR = 9;
    public static final int AFTERNOON_PACKAGE_HOUR = 17;
    /**
     * (17 - 9) hours = 8 h = 28,800,000 ms, which fits in an int before widening to long; the
     * hours are written as literals, so changing the hour constants alone leaves this value
     * unchanged.
     */
    public static final long MORING_TO_AFTERNOON_INTERVAL = (17 - 9) * 60 * 60 * 1000;  //早上和晚上地推间隔8小时
    /**
     * (9 + 24 - 17) hours = 16 h = 57,600,000 ms, the wrap from the afternoon hour to the next
     * morning.
     */
    public static final long AFTERNOON_TO_MORING_INTERVAL = (9 + 24 - 17) * 60 * 60 * 1000; //下午到第二天早上间隔16小时

    public static final int ALWAYS_ASK_PUSH = 1; //始终询问
    public static final int AUTO_OPEN_PUSH = 2;  //自动打开
    public static final int AUTO_CLOSE_PUSH = 3; //自动关闭

}
