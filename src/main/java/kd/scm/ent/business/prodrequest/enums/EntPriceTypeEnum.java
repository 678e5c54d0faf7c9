/*
 * Pairs each price type, fixed or ladder, with a one-letter code and a ResManager label that is
 * loaded once, when the enum initializes.
 */
package kd.scm.ent.business.prodrequest.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * <p>
 * 价格类型枚举
 * </p>
 */
public enum EntPriceTypeEnum {

    FIXED_PRICE("A", EntPriceTypeEnum.getMsgFixed()),
    LADDER_PRICE("B", EntPriceTypeEnum.getMsgLadder());

    private final String val;
    private final String name;

    EntPriceTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    /**
     * Returns "A" or "B", while getName returns the localized label, which can differ by language,
     * so matching should use this code.
     */
    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    private static String getMsgLadder() {
        return ResManager.loadKDString("阶梯价", "EntPriceTypeEnum_0", "scm-ent-business");
    }

    private static String getMsgFixed() {
        return ResManager.loadKDString("固定价", "EntPriceTypeEnum_1", "scm-ent-business");
    }
}
