/*
 * Returns the outcome of quickly creating goods: a map from protocol entry id to the goods
 * DynamicObject created for it, plus a message string that is null until set.
 */
package kd.scm.ent.business.prodrequest.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EntQuickCreateGoodsResult {
    // 协议分录Id -> 商品动态
    private Map<Long, DynamicObject> protocolEntryId2GoodsDynMap = new HashMap<>();
    // 错误信息
    private String msg;

    public Map<Long, DynamicObject> getProtocolEntryId2GoodsDynMap() {
        return protocolEntryId2GoodsDynMap;
    }

    public void setProtocolEntryId2GoodsDynMap(Map<Long, DynamicObject> protocolEntryId2GoodsDynMap) {
        this.protocolEntryId2GoodsDynMap = protocolEntryId2GoodsDynMap;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
