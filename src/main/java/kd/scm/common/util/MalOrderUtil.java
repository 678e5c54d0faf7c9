/*
 * Reads the default currency id from a JVM system property, trimmed, so " 42 " gives "42" and a
 * blank value gives "".
 */
package kd.scm.common.util;

/**
 * 商城参数
 */
public class MalOrderUtil {
    /**
     * 商城默认币种的设置项（系统属性），值为币种 id
     */
    public static final String DEFAULT_CURRENCY_SETTING = "mal.defaultcurrency";

    private MalOrderUtil() {
    }

    /**
     * @return 商城默认币种 id；未设置时为空串
     */
    public static String getDefaultCurrency() {
        return System.getProperty(DEFAULT_CURRENCY_SETTING, "").trim();
    }
}
