/*
 * Forwards the given objects unchanged to SaveServiceHelper.save in one call; the private
 * constructor leaves only the static method.
 */
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 单据数据保存
 */
public class SRMStoreDataTraceHelper {
    private SRMStoreDataTraceHelper() {
    }

    public static void saveStoreData(DynamicObject[] dynamicObjects) {
        SaveServiceHelper.save(dynamicObjects);
    }
}
