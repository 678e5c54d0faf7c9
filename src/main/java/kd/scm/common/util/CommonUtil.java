/*
 * Gives callers one entry point to build a new object of a named entity through
 * BusinessDataServiceHelper.newDynamicObject; storing it is left to a later save call.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 通用工具
 */
public class CommonUtil {
    private CommonUtil() {
    }

    /**
     * @param entityName 实体标识
     * @return 带默认值的新对象，未保存
     */
    public static DynamicObject createDefaultDyn(String entityName) {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }
}
