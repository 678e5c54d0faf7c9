/*
 * Declares the product audit operations: build an audit from a product pool or from a framework
 * protocol, turn it into a DynamicObject, load audits by ids, by a QFilter list or from loaded
 * rows, and keep the product pool in step when audits are saved or deleted. Pool entries are
 * identified by EntProdPoolUniqueKey, which getUniqueKey computes for each audit item.
 */
package kd.scm.ent.business.prodrequest.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolUniqueKey;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProdPoolParam;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProtocolParam;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditEntity;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditItemEntity;
import kd.scm.ent.business.prodrequest.entity.EntQuickCreateGoodsResult;

public interface EntProdAuditService {
    EntProdAuditEntity createProdAuditByProdPool(EntCreateProdAuditByProdPoolParam entCreateProdAuditByProdPoolParam);

    EntProdAuditEntity createProdAuditByProtocol(EntCreateProdAuditByProtocolParam entCreateProdAuditByProtocolParam);

    DynamicObject createProdAuditDyn(EntProdAuditEntity entProdAuditEntity);

    Map<EntProdPoolUniqueKey, EntProdPool> getCandidateUpsertProdPools(List<EntProdAuditEntity> entProdAuditEntities);

    List<EntProdAuditEntity> getPmmProdAuditEntityListByIds(List<Long> ids);

    List<EntProdAuditEntity> getPmmProdAuditEntityListByFilters(List<QFilter> qFilters);

    List<EntProdAuditEntity> getPmmProdAuditEntityListByDyns(List<DynamicObject> dynamicObjects);

    EntProdPoolUniqueKey getUniqueKey(EntProdAuditItemEntity entProdAuditItemEntity);

    /**
     * One categoryId is passed for the whole item list, and the outcome comes back as a single
     * EntQuickCreateGoodsResult.
     */
    EntQuickCreateGoodsResult quickCreateGoods(List<EntProdAuditItemEntity> pmmProdAuditItemEntities, Long categoryId);

    void updateProdPoolBySaveProdAudit(List<EntProdAuditEntity> entProdAuditEntities);

    void updateProdPoolByDeleteProdAudit(List<EntProdAuditEntity> entProdAuditEntities);
}
