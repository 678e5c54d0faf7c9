/*
 * Holds platform codes; ECPLATFORM_SELF carries "1", which ProdAuditExample stores as the goods
 * source.
 */
package kd.scm.common.ecapi.enums;

/**
 * <p>
 * 电商平台枚举
 * </p>
 */
public enum EcPlatformEnum {

    /**
     * 自营
     */
    ECPLATFORM_SELF("1");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
