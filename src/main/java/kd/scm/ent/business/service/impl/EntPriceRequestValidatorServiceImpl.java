/*
 * Rejects price-request bills that contain products not yet linked to a product pool, and saves
 * the change. For each bill it walks the "entryentity" rows, skips rows with no goods or with a
 * prodpool set, and collects the product numbers of the rest. Any bill with at least one such row
 * adds a line to the result, gets cfmstatus "D" and a suggestion text. The returned builder stays
 * empty when no bill was changed.
 */
package kd.scm.ent.business.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.ent.business.service.EntPriceRequestValidatorService;

/**
 * 商品价格申请校验
 *
 */
public class EntPriceRequestValidatorServiceImpl implements EntPriceRequestValidatorService {

    @Override
    public StringBuilder checkGoodsProtocol(final DynamicObject[] dynamicObjects) {

        StringBuilder sb = new StringBuilder();

        for (final DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            boolean hasChange = false;
            // The prefix holds the bill number and the product-code label, but it reaches the
            // result only when hasChange is set, so unchanged bills add nothing.
            StringBuilder numbers = new StringBuilder(ResManager.loadKDString("单据编号：", "EntPriceRequestValidatorServiceImpl_0",
                        "scm-ent-business")).append(dynamicObject.getString("billno")).append(" ")
                        .append(ResManager.loadKDString("商品编码：", "EntPriceRequestValidatorServiceImpl_2",
                            "scm-ent-business"));
            for (DynamicObject entry : entryentity) {
                // 有商品但未关联商品池时，状态改为D，打回重新申请
                if (entry.get("goods") == null) {
                    continue;
                }
                if (entry.getDynamicObject("prodpool") != null) {
                    continue;
                }
                hasChange = true;
                // Each number is followed by a comma, so two matching rows with numbers A1 and B2
                // give "A1,B2," before the newline.
                numbers.append(entry.getString("goods.number")).append(",");
            }
            if (hasChange) {
                sb.append(numbers).append("\n");
                dynamicObject.set("cfmstatus", "D");
                dynamicObject
                    .set("suggestion", ResManager.loadKDString("因部分商品已关联协议，数据变化，打回重新申请。",
                        "EntPriceRequestValidatorServiceImpl_1", "scm-ent-business"));
            }
        }

        if (sb.length() > 0) {
            // The whole input array is passed, so unchanged bills are saved along with the changed
            // ones, but only when at least one line was written.
            SRMStoreDataTraceHelper.saveStoreData(dynamicObjects);
        }

        return sb;
    }
}
