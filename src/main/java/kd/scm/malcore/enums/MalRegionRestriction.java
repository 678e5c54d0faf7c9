/*
 * Codes for where goods may be sold: A all regions, B only listed regions, C all but listed
 * regions.
 */
package kd.scm.malcore.enums;

/**
 * <p>
 * 区域限制枚举
 * </p>
 */
public enum MalRegionRestriction {

    /**
     * 全部区域可售、指定区域可售、指定区域不可售
     */
    ALL_REGIONS("A"),
    ALLOW_REGIONS("B"),
    DISALLOW_REGIONS("C");

    private final String val;

    MalRegionRestriction(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
