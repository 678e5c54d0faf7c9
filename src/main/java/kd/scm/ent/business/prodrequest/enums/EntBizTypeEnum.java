/*
 * Pairs each business type with a stored code and a ResManager label; labels are loaded once, when
 * the enum initializes, and are not refreshed afterwards.
 */
package kd.scm.ent.business.prodrequest.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * <p>
 * 业务类型枚举
 * </p>
 */
public enum EntBizTypeEnum {

    UPLOAD("1", EntBizTypeEnum.getMsgUpload()),
    DOWNLOAD("2", EntBizTypeEnum.getMsgDownload());

    private final String val;
    private final String name;

    EntBizTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    /**
     * The label helpers are static methods because enum constants are built before any later
     * static field would be set.
     */
    private static String getMsgDownload() {
        return ResManager.loadKDString("下架", "EntBizTypeEnum_0", "scm-ent-business");
    }

    private static String getMsgUpload() {
        return ResManager.loadKDString("上架", "EntBizTypeEnum_1", "scm-ent-business");
    }
}
