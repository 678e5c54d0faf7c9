/*
 * Builds protocol entities from purchase protocol data and maps a protocol's materials to goods
 * from its supplier. Data comes either from queries on the pmm_protocol entity or from an already
 * loaded DynamicObject. getProtocols wraps an id filter and calls getProtocolsByFilter, which runs
 * two queries: one over item entries and ladder sub-entries, one over organization entries. It
 * then gives each item every purchase org recorded under its purchase plan.
 * getUploadGoodsInfoByProtocol uses a protocol from either path, drops supplier goods that
 * excludeGoodsIds rejects, and keeps the latest goods per material.
 */
package kd.scm.ent.business.protocol.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.prodpool.entity.EntGoodsInfo;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolCheckResult;
import kd.scm.ent.business.prodpool.entity.LadderPrice;
import kd.scm.ent.business.prodpool.service.EntProdPoolService;
import kd.scm.ent.business.protocol.entity.EntProtocolEntity;
import kd.scm.ent.business.protocol.entity.EntProtocolItemEntity;
import kd.scm.ent.business.protocol.service.EntProtocolService;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * Holds no fields; every call builds its own maps and result objects.
 */
public class EntProtocolServiceImpl implements EntProtocolService {

    @Override
    public Map<Long, EntProtocolEntity> getProtocols(List<Long> protocolIds) {
        // The result map is keyed by protocol id, in the order the protocols first appear in rows
        // sorted by item entry sequence.
        QFilter filter = new QFilter("id", "in", protocolIds);
        return this.getProtocolsByFilter(Collections.singletonList(filter));
    }

    @Override
    public Map<Long, EntGoodsInfo> getUploadGoodsInfoByProtocol(EntProtocolEntity protocolEntity) {
        //物料列表
        List<Long> materialIds = new ArrayList<>(64);
        // A material that appears on several items is listed more than once, which does not change
        // the "in" match below.
        for (EntProtocolItemEntity entProtocolItemEntity : protocolEntity.getPmmProtocolItemEntityList()) {
            materialIds.add(entProtocolItemEntity.getMaterialId());
        }
        //返回的map结构为key:物料 value:商品信息
        Map<Long, EntGoodsInfo> res = new HashMap<>(protocolEntity.getPmmProtocolItemEntityList().size());
        //需要排除的商品
        Set<Long> excludeGoodsIdSet = excludeGoodsIds(protocolEntity);

        // These paths must match the names read from each row below, or the reads fail at run
        // time.
        String prodMatMappingSelectFields = "goods.id,goods.name,goods.number,material.id,goods.shopprice," +
                "goods.taxprice,goods.category.id,goods.price,goods.unit.id,goods.barcode," +
                "goods.taxrateid.id,goods.taxrateid.taxrate,goods.supplier.id";
        // Only mappings whose goods belong to the protocol's second party, come from the
        // self-operated channel and are not in the exclusion set are kept.
        QFilter prodMatMappingFilter = new QFilter("material", "in", materialIds)
                //商品供应商为协议的供应商
                .and("goods.supplier.id", "=", protocolEntity.getPartbId())
                //商品渠道为自营
                .and("goods.source", "=", EcPlatformEnum.ECPLATFORM_SELF.getVal())
                .and("goods.id", "not in", excludeGoodsIdSet);
        //商品与物料关联关系
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pmm_prodmatmapping",
                prodMatMappingSelectFields, prodMatMappingFilter.toArray(), "modifytime")
        ) {
            // Rows arrive in ascending modify time, so a later put replaces an earlier one for the
            // same material. For example, goods modified at t1 and t2 (t1 < t2) for material 5
            // leave the t2 goods in the map. Materials with no matching goods are absent from the
            // result.
            for (Row row : dataSet) {
                EntGoodsInfo entGoodsInfo = new EntGoodsInfo();
                entGoodsInfo.setGoodsId(row.getLong("goods.id"));
                entGoodsInfo.setGoodsName(row.getString("goods.name"));
                entGoodsInfo.setGoodsNumber(row.getString("goods.number"));
                entGoodsInfo.setShopPrice(row.getBigDecimal("goods.shopprice"));
                entGoodsInfo.setTaxPrice(row.getBigDecimal("goods.taxprice"));
                entGoodsInfo.setPrice(row.getBigDecimal("goods.price"));
                entGoodsInfo.setClassId(row.getLong("goods.category.id"));
                entGoodsInfo.setUnitId(row.getLong("goods.unit.id"));
                entGoodsInfo.setBarcode(row.getString("goods.barcode"));
                entGoodsInfo.setTaxRate(row.getBigDecimal("goods.taxrateid.taxrate"));
                Long taxRateId = row.getLong("goods.taxrateid.id");
                // A missing tax rate reference is stored as 0 rather than null.
                entGoodsInfo.setTaxRateId(taxRateId == null ? 0L : taxRateId);
                entGoodsInfo.setSupplierId(row.getLong("goods.supplier.id"));
                //按修改时间正序排放，取最新的商品数据
                res.put(row.getLong("material.id"), entGoodsInfo);
            }
        }
        // Keys are material ids, not goods ids.
        return res;
    }

    /**
     * 查出供应商已上传的商品,再利用校验方法,排除校验不通过的商品
     */
    private Set<Long> excludeGoodsIds(EntProtocolEntity  protocolEntity) {
        //供应商下已上传的商品
        QFilter prodPoolFilter = new QFilter("goods.supplier.id", "=", protocolEntity.getPartbId())
                .and("mallstatus", "in", Arrays.asList(MallStatusEnum.SOLD.getVal(), MallStatusEnum.UNSOLD.getVal()));

        // Resolves the standard product pool service, which supplies both the lookup and the check
        // used below.
        EntProdPoolService entProdPoolService = EntBusinessServiceFactory.getServiceThrowable(
                EntProdPoolService.class, EntBusinessServiceFactory.KEY_STANDARD);
        // Reads every pool record of the supplier whose mall status is SOLD or UNSOLD.
        List<EntProdPool> uploadedProdPools = entProdPoolService.getProdPoolsByFilters(Collections.singletonList(prodPoolFilter));

        // A set, so a product that appears in several pool records is excluded only once.
        Set<Long> excludeGoodsIds = new HashSet<>(uploadedProdPools.size());
        for (EntProdPool entProdPool : uploadedProdPools) {
            // Builds a candidate pool record from the uploaded product plus this protocol's
            // visibility, organizations and validity dates. It is checked as if the protocol were
            // uploading the product again.
            EntProdPool virtualProdPool = new EntProdPool();
            virtualProdPool.setProductId(entProdPool.getProductId());
            virtualProdPool.setGoodVisible(protocolEntity.isGoodsVisible());
            virtualProdPool.setOrgIdList(protocolEntity.getOrgIds());
            virtualProdPool.setEffectDate(protocolEntity.getEffectdate());
            virtualProdPool.setInvalidDate(protocolEntity.getInvaliddate());
            // The candidate is checked against the full uploaded list, including the record it was
            // copied from.
            EntProdPoolCheckResult checkResult = entProdPoolService.check(virtualProdPool, uploadedProdPools);
            if (!checkResult.isSuccess()) {
                // Only products whose check fails are excluded; products that pass stay eligible
                // for the mapping query.
                excludeGoodsIds.add(entProdPool.getProductId());
            }
        }

        return excludeGoodsIds;
    }

    @Override
    public Map<Long, EntProtocolEntity> getProtocolsByFilter(List<QFilter> filters) {
        //结果
        Map<Long, EntProtocolEntity> pmmProtocolEntityMap = new LinkedHashMap<>(64);
        // The query yields one row per protocol, item entry and ladder sub-entry, so header and
        // item fields repeat across rows.
        String selectFields = "id,protocolstatus,isgoodvisible,effectdate,differentarea,invaliddate,purmode,org.id," +
                "partya.id,partyb.id,remark,bizpartner.id,entryentity1.id,entryentity1.material.id,entryentity1.auxpty.id," +
                "entryentity1.priceeffectdate,entryentity1.priceinvaliddate,entryentity1.entrypricetype," +
                "entryentity1.subentryentity.qtyfrom,entryentity1.subentryentity.qtyto,entryentity1.subentryentity.ladprice," +
                "entryentity1.leadtime,entryentity1.minorderqty,entryentity1.minpackageqty," +
                "entryentity1.purplanid.id,entryentity1.purorg.id," +
                "entryentity1.price,entryentity1.taxrateid.id,entryentity1.taxrate,entryentity1.taxprice";
        // Shared across all protocols read here and keyed only by plan id, so items of different
        // protocols with the same plan id get the same merged org set.
        Map<Long, Set<Long>> purPlanId2PurOrgIdsMap = new HashMap<>(64);
        //按物品分录顺序取数
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pmm_protocol",
                selectFields, filters.toArray(new QFilter[0]), "entryentity1.seq")){
            //按物品分录id记录已添加的阶梯起始数量, 用于去重
            Map<Long, Set<BigDecimal>> entryId2QtyFromSetMap = new HashMap<>(64);
            // Header fields are set again on every row of the same protocol; the values are the
            // same each time.
            for (Row row : dataSet) {
                EntProtocolEntity entProtocolEntity = pmmProtocolEntityMap.computeIfAbsent(row.getLong("id"),
                        id -> new EntProtocolEntity());
                entProtocolEntity.setEffectdate(row.getDate("effectdate"));
                entProtocolEntity.setInvaliddate(row.getDate("invaliddate"));
                entProtocolEntity.setGoodsVisible(row.getBoolean("isgoodvisible"));
                entProtocolEntity.setPurMode(row.getString("purmode"));
                entProtocolEntity.setBizPartnerId(row.getLong("bizpartner.id"));
                entProtocolEntity.setOrgId(row.getLong("org.id"));
                entProtocolEntity.setPartaId(row.getLong("partya.id"));
                entProtocolEntity.setPartbId(row.getLong("partyb.id"));
                entProtocolEntity.setRemark(row.getString("remark"));
                entProtocolEntity.setId(row.getLong("id"));
                entProtocolEntity.setProtocolStatus(row.getString("protocolstatus"));
                entProtocolEntity.setDifferentArea(row.getBoolean("differentarea"));
                //物品分录
                long protocolEntryID = row.getLong("entryentity1.id");
                // An entry id of 0 marks a row with no item entry; such a row only fills the
                // header.
                if (protocolEntryID != 0L) {
                    EntProtocolItemEntity entProtocolItemEntity = new EntProtocolItemEntity();
                    boolean isNewEntry = true;
                    //用物品分录id作为主键, 取数是根据分录顺序去取的，如果存在重复物品分录id那么不取新的一行而是取之前的那一行
                    for (EntProtocolItemEntity entry : entProtocolEntity.getPmmProtocolItemEntityList()) {
                        if (entry.getProtocolEntryID() == protocolEntryID) {
                            entProtocolItemEntity = entry;
                            isNewEntry = false;
                        }
                    }
                    // For a reused item these writes repeat the values already set from its first
                    // row.
                    entProtocolItemEntity.setAuxptyId(row.getLong("entryentity1.auxpty.id"));
                    entProtocolItemEntity.setMaterialId(row.getLong("entryentity1.material.id"));
                    entProtocolItemEntity.setProtocolEntryID(protocolEntryID);
                    entProtocolItemEntity.setPriceType(row.getString("entryentity1.entrypricetype"));
                    entProtocolItemEntity.setPriceEffectDate(row.getDate("entryentity1.priceeffectdate"));
                    entProtocolItemEntity.setPriceInvalidDate(row.getDate("entryentity1.priceinvaliddate"));
                    entProtocolItemEntity.setLeadtime(row.getInteger("entryentity1.leadtime"));
                    entProtocolItemEntity.setMinOrderQty(row.getBigDecimal("entryentity1.minorderqty"));
                    entProtocolItemEntity.setMinPackageQty(row.getInteger("entryentity1.minpackageqty"));
                    entProtocolItemEntity.setPurPlanId(row.getLong("entryentity1.purplanid.id"));
                    entProtocolItemEntity.setPurOrgId(row.getLong("entryentity1.purorg.id"));
                    entProtocolItemEntity.setPrice(row.getBigDecimal("entryentity1.price"));
                    entProtocolItemEntity.setTaxPrice(row.getBigDecimal("entryentity1.taxprice"));
                    entProtocolItemEntity.setTaxRateId(row.getLong("entryentity1.taxrateid.id"));
                    entProtocolItemEntity.setTaxRate(row.getBigDecimal("entryentity1.taxrate"));

                    // Every item registers its plan id, even with no org, so the merge step below
                    // still finds a set for it. Org id 0 is never added.
                    Set<Long> purOrgIds = purPlanId2PurOrgIdsMap.computeIfAbsent(entProtocolItemEntity.getPurPlanId(), purPlanId -> new HashSet<>());
                    if (entProtocolItemEntity.getPurOrgId() != 0L) {
                        purOrgIds.add(entProtocolItemEntity.getPurOrgId());
                    }

                    // Null when the entry has no ladder sub-entry.
                    BigDecimal qtyFrom = row.getBigDecimal("entryentity1.subentryentity.qtyfrom");
                    //子分录后续如果有可能有阶梯价，那么需要排重后追加
                    Set<BigDecimal> qtyFromSet = entryId2QtyFromSetMap.computeIfAbsent(entProtocolItemEntity.getProtocolEntryID(), entryId -> new HashSet<>());
                    // A ladder is added only for a start quantity not yet seen for this entry. For
                    // example, rows with qtyfrom 1, 10, 1 add two ladders. BigDecimal equality
                    // depends on scale, so 1 and 1.00 count as different.
                    if (qtyFrom != null && qtyFromSet.add(qtyFrom)) {
                        LadderPrice ladderPrice = new LadderPrice();
                        ladderPrice.setQtyfrom(qtyFrom);
                        ladderPrice.setQtyto(row.getBigDecimal("entryentity1.subentryentity.qtyto"));
                        ladderPrice.setLadprice(row.getBigDecimal("entryentity1.subentryentity.ladprice"));
                        entProtocolItemEntity.getLadderPriceList().add(ladderPrice);
                    }
                    // Appended only once, after its first row has filled it.
                    if (isNewEntry) {
                        entProtocolEntity.getPmmProtocolItemEntityList().add(entProtocolItemEntity);
                    }
                }
            }
        }
        // The same filters are run again over the organization entries; no sort is requested.
        String entryOrgSelectFields = "id,isgoodvisible,entryentity.orgname.id";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pmm_protocol",
                entryOrgSelectFields, filters.toArray(new QFilter[0]), null)) {
            // The protocol is looked up from the first query's results. An org is added only if it
            // is present, nonzero and not yet listed, and only if goods are not visible, so
            // visible-goods protocols keep an empty org list on this path.
            for (Row row : dataSet) {
                //解决界面上可能存在相同的组织行的情况
                EntProtocolEntity entProtocolEntity = pmmProtocolEntityMap.get(row.getLong("id"));
                //协议组织
                Long entryOrgId = row.getLong("entryentity.orgname.id");
                //协议组织存在且不重复则往里塞
                if (entryOrgId != null && entryOrgId != 0L && !entProtocolEntity.getOrgIds().contains(entryOrgId)) {
                    //商品不可见的时候设置
                    if (!row.getBoolean("isgoodvisible")) {
                        // The duplicate check above runs first because orgIds is checked by a
                        // contains lookup, which lets repeated organization rows from the form
                        // collapse to one.
                        entProtocolEntity.getOrgIds().add(entryOrgId);
                    }
                }
            }
        }
        //同一采购计划的采购组织合并
        for (EntProtocolEntity entProtocolEntity : pmmProtocolEntityMap.values()) {
            // Each item gets every org under its plan id. For example, items on plan 3 with orgs
            // 11 and 12 each get [11, 12], in HashSet iteration order.
            for (EntProtocolItemEntity entProtocolItemEntity : entProtocolEntity.getPmmProtocolItemEntityList()) {
                Set<Long> purOrgIds = purPlanId2PurOrgIdsMap.get(entProtocolItemEntity.getPurPlanId());
                if (purOrgIds != null) {
                    entProtocolItemEntity.setPurOrgIds(new ArrayList<>(purOrgIds));
                }
            }
        }
        // Header fields come from the last row read for each protocol, and items keep entry
        // sequence order.
        return pmmProtocolEntityMap;
    }

    @Override
    public EntProtocolEntity getProtocolByDyn(DynamicObject protocolDyn) {
        //结果
        EntProtocolEntity entProtocolEntity = new EntProtocolEntity();
        // The id is read without a presence check; every other property is copied only if the
        // object carries it, otherwise the entity keeps its default.
        entProtocolEntity.setId(protocolDyn.getLong("id"));
        if (protocolDyn.containsProperty("protocolstatus")) {
            entProtocolEntity.setProtocolStatus(protocolDyn.getString("protocolstatus"));
        }
        if (protocolDyn.containsProperty("isgoodvisible")) {
            entProtocolEntity.setGoodsVisible(protocolDyn.getBoolean("isgoodvisible"));
        }
        if (protocolDyn.containsProperty("effectdate")) {
            entProtocolEntity.setEffectdate(protocolDyn.getDate("effectdate"));
        }
        if (protocolDyn.containsProperty("differentarea")) {
            entProtocolEntity.setDifferentArea(protocolDyn.getBoolean("differentarea"));
        }
        if (protocolDyn.containsProperty("invaliddate")) {
            entProtocolEntity.setInvaliddate(protocolDyn.getDate("invaliddate"));
        }
        if (protocolDyn.containsProperty("purmode")) {
            entProtocolEntity.setPurMode(protocolDyn.getString("purmode"));
        }
        // Reference fields are read through their flat "_id" property names, not dotted query
        // paths.
        if (protocolDyn.containsProperty("org_id")) {
            entProtocolEntity.setOrgId(protocolDyn.getLong("org_id"));
        }
        if (protocolDyn.containsProperty("partya_id")) {
            entProtocolEntity.setPartaId(protocolDyn.getLong("partya_id"));
        }
        if (protocolDyn.containsProperty("remark")) {
            entProtocolEntity.setRemark(protocolDyn.getString("remark"));
        }
        if (protocolDyn.containsProperty("partyb_id")) {
            entProtocolEntity.setPartbId(protocolDyn.getLong("partyb_id"));
        }
        if (protocolDyn.containsProperty("bizpartner_id")) {
            entProtocolEntity.setBizPartnerId(protocolDyn.getLong("bizpartner_id"));
        }
        Map<Long, Set<Long>> purPlanId2PurOrgIdsMap = new HashMap<>(64);
        // Without the item entry collection the protocol has no items and no ladder prices.
        if (protocolDyn.containsProperty("entryentity1")) {
            DynamicObjectCollection entry1Col = protocolDyn.getDynamicObjectCollection("entryentity1");
            for (DynamicObject entry1Dyn : entry1Col) {
                EntProtocolItemEntity entProtocolItemEntity = new EntProtocolItemEntity();
                // Unlike the query path, entries are not merged by id; each entry row becomes its
                // own item.
                entProtocolItemEntity.setProtocolEntryID(entry1Dyn.getLong("id"));
                if (entry1Dyn.containsProperty("material_id")) {
                    entProtocolItemEntity.setMaterialId(entry1Dyn.getLong("material_id"));
                }
                if (entry1Dyn.containsProperty("auxpty_id")) {
                    entProtocolItemEntity.setAuxptyId(entry1Dyn.getLong("auxpty_id"));
                }
                if (entry1Dyn.containsProperty("priceeffectdate")) {
                    entProtocolItemEntity.setPriceEffectDate(entry1Dyn.getDate("priceeffectdate"));
                }
                if (entry1Dyn.containsProperty("priceinvaliddate")) {
                    entProtocolItemEntity.setPriceInvalidDate(entry1Dyn.getDate("priceinvaliddate"));
                }
                if (entry1Dyn.containsProperty("entrypricetype")) {
                    entProtocolItemEntity.setPriceType(entry1Dyn.getString("entrypricetype"));
                }
                if (entry1Dyn.containsProperty("leadtime")) {
                    // Read with getInt, whereas the query path uses getInteger.
                    entProtocolItemEntity.setLeadtime(entry1Dyn.getInt("leadtime"));
                }
                if (entry1Dyn.containsProperty("minorderqty")) {
                    entProtocolItemEntity.setMinOrderQty(entry1Dyn.getBigDecimal("minorderqty"));
                }
                if (entry1Dyn.containsProperty("purplanid_id")) {
                    entProtocolItemEntity.setPurPlanId(entry1Dyn.getLong("purplanid_id"));
                }
                // The org is filed under the plan id set just above, so the plan must be read
                // first. Unlike the query path, org id 0 is also recorded, and items with no
                // purorg property are not registered.
                if (entry1Dyn.containsProperty("purorg_id")) {
                    entProtocolItemEntity.setPurOrgId(entry1Dyn.getLong("purorg_id"));
                    Set<Long> purOrgIds = purPlanId2PurOrgIdsMap.computeIfAbsent(entProtocolItemEntity.getPurPlanId(), purPlanId -> new HashSet<>());
                    purOrgIds.add(entry1Dyn.getLong("purorg_id"));
                }
                //子分录
                if (entry1Dyn.containsProperty("subentryentity")) {
                    DynamicObjectCollection subEntryCol = entry1Dyn.getDynamicObjectCollection("subentryentity");
                    // Ladder rows are copied in collection order without the start-quantity
                    // de-duplication used by the query path.
                    for (DynamicObject subEntryDyn : subEntryCol) {
                        LadderPrice ladderPrice = new LadderPrice();
                        ladderPrice.setQtyfrom(subEntryDyn.getBigDecimal("qtyfrom"));
                        ladderPrice.setQtyto(subEntryDyn.getBigDecimal("qtyto"));
                        ladderPrice.setLadprice(subEntryDyn.getBigDecimal("ladprice"));
                        entProtocolItemEntity.getLadderPriceList().add(ladderPrice);
                    }
                }
                entProtocolEntity.getPmmProtocolItemEntityList().add(entProtocolItemEntity);
            }
        }
        //协议组织
        if (protocolDyn.containsProperty("entryentity")) {
            DynamicObjectCollection orgEntryCol = protocolDyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject orgEntryDyn : orgEntryCol) {
                // Every organization row is added, with no visibility or duplicate filtering as in
                // the query path.
                entProtocolEntity.getOrgIds().add(orgEntryDyn.getLong("orgname_id"));
            }
        }
        //同一采购计划的采购组织合并
        for (EntProtocolItemEntity entProtocolItemEntity : entProtocolEntity.getPmmProtocolItemEntityList()) {
            Set<Long> purOrgIds = purPlanId2PurOrgIdsMap.get(entProtocolItemEntity.getPurPlanId());
            if (purOrgIds != null) {
                entProtocolItemEntity.setPurOrgIds(new ArrayList<>(purOrgIds));
            }
        }
        // Items keep the order of the entry collection.
        return entProtocolEntity;
    }
}
