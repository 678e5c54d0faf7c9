/*
 * Keeps product pool records in step with product data. addNoProtocolProdPool splits the products:
 * those with protocol rows update the pool that the first row points to, and the rest each get a
 * new pool record built from the product's fields. The new records then go through auditProdPool,
 * which runs save, submit and audit in that order, feeding each step only the ids that succeeded
 * in the step before. It throws a KDBizException carrying the error details at the first step that
 * fails. deleteProdPoolRelate clears the goods link on pool records that reference the given
 * product ids, then saves them.
 */
package kd.scm.ent.business.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.ent.business.service.EntProdPoolCommandService;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * 商品池命令服务实现
 *
 */
public class EntProdPoolCommandServiceImpl implements EntProdPoolCommandService {

    /**
     * Existing pools are updated before new ones are created, and the returned ids cover only the
     * newly created pools, never the updated ones.
     */
    @Override
    public List<Object> addNoProtocolProdPool(final DynamicObject[] prodDynArray) {
        // 1. 需要插入商品池的数据
        List<DynamicObject> newProdPoolDynList = new ArrayList<>(prodDynArray.length);
        // 2. 需要更新的商品池的数据
        Map<Long, DynamicObject> updateProdPoolDynMap = new HashMap<>(prodDynArray.length);

        for (DynamicObject prodDyn : prodDynArray) {
            // 这里面说明协议还存在，直接更新商品池
            DynamicObjectCollection protocolentry = prodDyn.getDynamicObjectCollection("protocolentry");
            if (!protocolentry.isEmpty()) {
                // Only the first protocol row's pool is used, and the map is keyed by pool id, so
                // if two products point to pool 7, the later product in the array is the one
                // applied to it.
                updateProdPoolDynMap.put(
                        protocolentry.get(0).getDynamicObject("prodpool").getLong("id"), prodDyn);
            } else {
                // 插入商品池
                DynamicObject newProdPoolDyn = createNewProdPoolDyn(prodDyn);
                newProdPoolDynList.add(newProdPoolDyn);
            }
        }
        updateProdPoolByProd(updateProdPoolDynMap);
        return auditProdPool(newProdPoolDynList);
    }

    /**
     * An empty list skips every operation and returns an empty list. The same option variables are
     * passed to all three operations.
     */
    public List<Object> auditProdPool(final List<DynamicObject> newProdPoolDynList) {
        List<Object> successPkIds = new ArrayList<>();
        // 3. 新增并审核商品池
        if (!newProdPoolDynList.isEmpty()) {
            OperateOption option = OperateOption.create();
            // 不校验单据数据权限
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict", String.valueOf(false));
            // 保存
            OperationResult saveOpRes =
                OperationServiceHelper.executeOperate("save", "ent_prodpool",
                    newProdPoolDynList.toArray(new DynamicObject[0]), option);
            if (!saveOpRes.isSuccess()) {
                String msg = ResManager.loadKDString("商品池保存失败，原因：", "EntProdManageSaveOp_0",
                    "scm-ent-opplugin");
                throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(saveOpRes.getAllErrorOrValidateInfo()));
            }
            // 提交
            OperationResult submitOpRes =
                OperationServiceHelper.executeOperate("submit", "ent_prodpool", saveOpRes.getSuccessPkIds().toArray(),
                    option);
            if (!submitOpRes.isSuccess()) {
                String msg = ResManager.loadKDString("商品池提交失败，原因：", "EntProdManageSaveOp_1",
                    "scm-ent-opplugin");
                throw new KDBizException(
                        msg + ExceptionUtil.getErrorInfoDetails(submitOpRes.getAllErrorOrValidateInfo()));
            }
            // 审核
            OperationResult auditOpRes = OperationServiceHelper.executeOperate("audit", "ent_prodpool",
                submitOpRes.getSuccessPkIds().toArray(), option);
            if (!auditOpRes.isSuccess()) {
                String msg = ResManager.loadKDString("商品池审核失败，原因：", "EntProdManageSaveOp_2",
                    "scm-ent-opplugin");
                throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(auditOpRes.getAllErrorOrValidateInfo()));
            }
            // The audit result's successful ids are returned. A failing step throws, so the method
            // returns only when all three steps report success.
            successPkIds = auditOpRes.getSuccessPkIds();
        }

        return successPkIds;
    }

    @Override
    public void addProdEntry(List<Object> prodPoolIdList, final DynamicObject[] prodDynArray) {
    }

    @Override
    public void deleteProdPoolRelate(final Set<Long> saveStatusProdIds) {
        // 4.保存状态解除商品关联
        if (saveStatusProdIds.isEmpty()) {
            return;
        }
        DynamicObject[] prodPools = BusinessDataServiceHelper.load("pmm_prodpool", "id,goods",
            new QFilter[] {new QFilter("goods", "in", saveStatusProdIds)});
        for (DynamicObject prodPool : prodPools) {
            prodPool.set("goods", null);
        }
        // Every loaded record is saved with goods set to null, so after this call no loaded pool
        // keeps its link to these products.
        SaveServiceHelper.save(prodPools);
    }

    /**
     * 创建商品池默认的内容
     *
     * @param prodDyn
     * @return
     */
    private DynamicObject createNewProdPoolDyn(final DynamicObject prodDyn) {
        // Only the listed fields are copied from the product. auditorg is filled from the
        // product's createorg, not from a separate field.
        DynamicObject newProdPoolDyn = CommonUtil.createDefaultDyn("ent_prodpool");
        newProdPoolDyn.set("name", prodDyn.getString("name"));
        newProdPoolDyn.set("goods", prodDyn);
        newProdPoolDyn.set("taxprice", prodDyn.get("taxprice"));
        newProdPoolDyn.set("taxrateid", prodDyn.get("taxrateid"));
        newProdPoolDyn.set("taxrate", prodDyn.get("taxrate"));
        newProdPoolDyn.set("price", prodDyn.get("price"));
        newProdPoolDyn.set("createorg", prodDyn.get("createorg"));
        newProdPoolDyn.set("auditorg", prodDyn.get("createorg"));
        newProdPoolDyn.set("unit", prodDyn.get("unit"));
        newProdPoolDyn.set("curr", prodDyn.get("curr"));
        return newProdPoolDyn;
    }

    /**
     * 按照商品来设置商品池
     *
     * @param updateProdPoolDynMap
     */
    private void updateProdPoolByProd(final Map<Long, DynamicObject> updateProdPoolDynMap) {
        // Pools whose mallstatus is SOLD or UNSOLD are excluded by the filter, so they keep their
        // old prices even when a product in the map points to them.
        DynamicObject[] prodPoolArray = BusinessDataServiceHelper.load("ent_prodpool",
                "id,name,goods,taxprice,taxrateid,taxrate,price,unit,createorg,auditorg",
            new QFilter[] {new QFilter("id", "in", updateProdPoolDynMap.keySet()).and("mallstatus",
                "not in", Arrays.asList(MallStatusEnum.SOLD.getVal(), MallStatusEnum.UNSOLD.getVal()))});
        for (DynamicObject prodPoolDyn : prodPoolArray) {
            // The result cannot be null, because the loaded ids come only from the map's key set.
            DynamicObject prodDyn = updateProdPoolDynMap.get(prodPoolDyn.getLong("id"));
            prodPoolDyn.set("taxprice", prodDyn.get("taxprice"));
            prodPoolDyn.set("taxrateid", prodDyn.get("taxrateid"));
            prodPoolDyn.set("taxrate", prodDyn.get("taxrate"));
            prodPoolDyn.set("price", prodDyn.get("price"));
            prodPoolDyn.set("unit", prodDyn.get("unit"));

            // name and goods are loaded but left unchanged, and createorg is copied into both
            // createorg and auditorg, matching how new pools are built.
            prodPoolDyn.set("createorg", prodDyn.get("createorg"));
            prodPoolDyn.set("auditorg", prodDyn.get("createorg"));
        }

        SaveServiceHelper.save(prodPoolArray);
    }
}
