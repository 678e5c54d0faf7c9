/*
 * Mall listing states stored as codes: A for listed, B for delisted.
 */
package kd.scm.malcore.enums;

/**
 * <p>
 * 商城货源状态枚举
 * </p>
 */
public enum MallStatusEnum {

    /**
     * 已上架、已下架
     */
    SOLD("A"),
    UNSOLD("B");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
