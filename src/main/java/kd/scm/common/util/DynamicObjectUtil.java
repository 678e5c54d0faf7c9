/*
 * Builds the comma-separated field list for a load by making a throwaway default object of the
 * entity and reading its property names.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 动态对象工具
 */
public class DynamicObjectUtil {
    private DynamicObjectUtil() {
    }

    /**
     * @param entityName 实体标识
     * @param onlyHeadFields 为 true 时只取单据头字段，否则分录一并取出
     * @return 以逗号分隔的字段名，供 BusinessDataServiceHelper.load 使用
     */
    public static String getSelectfields(String entityName, boolean onlyHeadFields) {
        DynamicObject dynamicObject = CommonUtil.createDefaultDyn(entityName);
        List<String> fields = new ArrayList<>();
        for (String field : dynamicObject.getDynamicObjectType().getProperties().keySet()) {
            // A property is treated as an entry when its default value is a
            // DynamicObjectCollection; with onlyHeadFields false the first test short-circuits and
            // every name is kept.
            if (!onlyHeadFields || !(dynamicObject.get(field) instanceof DynamicObjectCollection)) {
                fields.add(field);
            }
        }
        return String.join(",", fields);
    }
}
