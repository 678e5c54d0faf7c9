/*
 * Stand-in for the host platform (kd.bos): the bill operations save (an empty status becomes A,
 * an audited bill is refused), submit (A to B) and audit (B to C). A bill in the wrong status is
 * refused with a message.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operation, String entityName, DynamicObject[] objects,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> accepted = new ArrayList<>();
        for (DynamicObject object : objects) {
            String status = object.getString("billstatus");
            String nextStatus = nextStatus(operation, status);
            if (nextStatus == null) {
                result.addError(operation + " refused: bill " + object.getLong("id") + " is in status " + status);
                continue;
            }
            object.set("billstatus", nextStatus);
            accepted.add(object);
        }
        SaveServiceHelper.save(accepted.toArray(new DynamicObject[0]));
        for (DynamicObject object : accepted) {
            result.getSuccessPkIds().add(object.getLong("id"));
        }
        return result;
    }

    /** The status after the operation, or null when the bill's status refuses it. */
    private static String nextStatus(String operation, String status) {
        switch (operation) {
            case "save":
                return "C".equals(status) ? null : status.isEmpty() ? "A" : status;
            case "submit":
                return "A".equals(status) ? "B" : null;
            case "audit":
                return "B".equals(status) ? "C" : null;
            default:
                throw new IllegalArgumentException("Unsupported operation: " + operation);
        }
    }

    public static OperationResult executeOperate(String operation, String entityName, Object[] pks,
                                                 OperateOption option) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Object pk : pks) {
            objects.add(BusinessDataServiceHelper.loadSingleFromCache(pk, entityName));
        }
        return executeOperate(operation, entityName, objects.toArray(new DynamicObject[0]), option);
    }
}
