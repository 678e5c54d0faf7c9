/*
 * Builds product pool records from the pmm_prodpool entity into EntProdPool objects, either by
 * querying joined rows and merging them per pool id or by copying fields from already loaded
 * DynamicObjects, and checks a set of pools for conflicting duplicate prices. Two pools conflict
 * only when they share goods, pass the protocol rule, have overlapping validity days, overlapping
 * purchasing organisations and overlapping sales regions, tested in that order. Region overlap
 * compares administrative division long numbers, which addEntPoolRegionInfo fills into each region
 * after loading, so it has to run on the pools before check whenever any pool has region rows. No
 * state is kept between calls; each method works only on its arguments and locals.
 */
package kd.scm.ent.business.prodpool.service.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.ent.business.prodpool.entity.EntGoodsInfo;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolCheckResult;
import kd.scm.ent.business.prodpool.entity.EntProdPoolRegion;
import kd.scm.ent.business.prodpool.entity.EntProdPoolUniqueKey;
import kd.scm.ent.business.prodpool.entity.EntProtocolItemInfo;
import kd.scm.ent.business.prodpool.entity.LadderPrice;
import kd.scm.ent.business.prodpool.service.EntProdPoolService;
import kd.scm.malcore.enums.MalRegionRestriction;

/**
 * Has no fields; every map, set and result object is created inside the call that uses it.
 */
public class EntProdPoolServiceImpl implements EntProdPoolService {

    @Override
    public List<EntProdPool> getProdPools(List<Long> prodPoolIds) {
        // Ids that match no record are simply absent from the result, which follows the order in
        // which the query returns rows.
        QFilter filter = new QFilter("id", "in", prodPoolIds);
        return getProdPoolsByFilters(Collections.singletonList(filter));
    }

    @Override
    public List<EntProdPool> getProdPoolsByFilters(List<QFilter> qFilters) {
        // 商品池集合
        Map<Long, EntProdPool> pmmProdPoolMap = new LinkedHashMap<>(64);
        // 查询字段字符串
        String selectFields = getSelectFields();
        // 商品池ID和现存阶梯价格起始量集合的Map
        Map<Long, Set<BigDecimal>> poolId2QtyFromSetMap = new HashMap<>(64);
        // The select field string has to name every column read from the row below; the current
        // request's trace id labels the query.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "pmm_prodpool", selectFields, qFilters.toArray(new QFilter[0]), null)) {
            // One pool can come back as several rows because of its joined entries, so header
            // fields are rewritten on each row while list fields accumulate with duplicate checks.
            for (Row row : dataSet) {
                // Returns the object merged so far for this id, or a fresh one that only enters
                // the map through the put at the end of the loop body.
                EntProdPool entProdPool = pmmProdPoolMap.getOrDefault(row.getLong("id"), new EntProdPool());
                // 设置商品池ID
                entProdPool.setProdPoolId(row.getLong("id"));
                // 设置商品ID
                entProdPool.setProductId(row.getLong("goods.id"));

                // 放入商品信息
                EntGoodsInfo entGoodsInfo = new EntGoodsInfo();
                // Skipping here happens before the put, so a pool whose rows all carry goods id 0
                // never reaches the result, while a pool already in the map keeps what earlier
                // rows gave it.
                if (row.getLong("goods.id") == 0) {
                    // 垃圾数据，直接丢弃
                    continue;
                }
                entGoodsInfo.setGoodsId(row.getLong("goods.id"));
                entGoodsInfo.setGoodsNumber(row.getString("goods.number"));
                entGoodsInfo.setGoodsName(row.getString("goods.name"));
                entGoodsInfo.setBarcode(row.getString("goods.barcode"));
                entGoodsInfo.setClassId(row.getLong("goods.category.id"));
                Long supplierId = row.getLong("goods.supplier.id");
                entGoodsInfo.setSupplierId(supplierId == null ? 0L : supplierId);
                entGoodsInfo.setUnitId(row.getLong("goods.unit.id"));
                entGoodsInfo.setShopPrice(row.getBigDecimal("goods.shopprice"));
                entProdPool.setPmmGoodsInfo(entGoodsInfo);

                // 设置集采组织ID
                entProdPool.setAuditOrgID(row.getLong("auditorg.id"));
                // 设置集采标记
                entProdPool.setCentralPurType(row.getString("centralpurtype"));
                // 设置发布组织ID
                entProdPool.setCreateOrgID(row.getLong("createorg.id"));
                // 设置生效日期
                entProdPool.setEffectDate(row.getDate("priceeffectdate"));
                // 设置失效日期
                entProdPool.setInvalidDate(row.getDate("priceinvaliddate"));
                // 设置生效状态
                entProdPool.setEffectStatus(row.getString("effectstatus"));
                // 设置商品是否可见
                entProdPool.setGoodVisible(row.getBoolean("isgoodvisible"));
                // 设置标签
                Long labelId = row.getLong("prodlabel.fbasedataid.id");
                if (labelId != null && labelId != 0L && !entProdPool.getLabelIds().contains(labelId)) {
                    // The labels list is de-duplicated by hand because the same label comes back
                    // once for every row of the other joined entries. A pool without labels reads no
                    // label id.
                    entProdPool.getLabelIds().add(labelId);
                }
                // 设置采购提前期
                entProdPool.setLeadtime(row.getInteger("leadtime"));
                // 设置最小起订量
                entProdPool.setMinOrderQty(row.getBigDecimal("minorderqty"));
                // 设置最小包装量
                entProdPool.setMinPackageQty(row.getInteger("minpackageqty"));
                // 获取商品池的阶梯信息
                BigDecimal qtyFrom = row.getBigDecimal("priceentry.qtyfrom");
                // The per-pool set of start quantities stops the same tier being added again for
                // each repeated joined row; the first row with a given start quantity decides that
                // tier.
                Set<BigDecimal> qtyFromSet = poolId2QtyFromSetMap.computeIfAbsent(entProdPool.getProdPoolId(), poolId -> new HashSet<>());
                // A null start quantity, as for a pool without price entries, adds no tier.
                if (qtyFrom != null && qtyFromSet.add(qtyFrom)) {
                    LadderPrice ladderPrice = new LadderPrice();
                    // 起始量
                    ladderPrice.setQtyfrom(qtyFrom);
                    // 截止量
                    ladderPrice.setQtyto(row.getBigDecimal("priceentry.qtyto"));
                    // 阶梯价
                    ladderPrice.setLadprice(row.getBigDecimal("priceentry.ladprice"));
                    // 阶梯价税率
                    ladderPrice.setTaxRate(row.getBigDecimal("taxrateid.taxrate"));
                    //截止量为0,或者截至量>起始量
                    if (BigDecimal.ZERO.compareTo(ladderPrice.getQtyto()) == 0 || ladderPrice.getQtyto().compareTo(ladderPrice.getQtyfrom()) > 0) {
                        // From 10 to 0 is kept as open-ended and 10 to 50 is kept, but 10 to 10 or
                        // 10 to 5 is dropped; the start quantity stays in the set either way, so
                        // later rows cannot add that tier again.
                        entProdPool.getLadderPrices().add(ladderPrice);
                    }
                }
                // 商品池数据会有多行
                // 设置采购组织ID
                Long orgId = row.getLong("entryentity.orgname.id");
                // Each organisation repeats once per other joined row, hence the contains check;
                // null and zero mean the row had no organisation entry.
                if (orgId != null && orgId != 0L && !entProdPool.getOrgIdList().contains(orgId)) {
                    entProdPool.getOrgIdList().add(orgId);

                }
                // 商品名称
                entProdPool.setName(row.getString("goods.name"));
                // 商品平台
                entProdPool.setPlatform(row.getString("platform"));
                // 商品价格
                entProdPool.setPrice(row.getBigDecimal("price"));
                // 含税单价
                entProdPool.setTaxPrice(row.getBigDecimal("taxprice"));
                // 采购方案ID
                entProdPool.setPurPlanId(row.getLong("purplan.id"));
                // 税率
                entProdPool.setTaxRate(row.getBigDecimal("taxrateid.taxrate"));
                // 税率ID
                entProdPool.setTaxRateID(row.getLong("taxrateid.id"));
                // 计量单位ID
                entProdPool.setUnit(row.getLong("unit.id"));

                // A new protocol object is built for every row and replaces the previous one
                // below, so the last row's values are kept; all rows of one pool carry the same
                // protocol columns.
                EntProtocolItemInfo protocolItemInfo = new EntProtocolItemInfo();
                // 协议物料清单ID
                entProdPool.setProtocolEntryID(row.getLong("protocolentry.id"));
                // 协议ID
                entProdPool.setProtocolId(row.getLong("protocol.id"));
                // 协议状态
                entProdPool.setProtocolStatus(row.getString("protocol.protocolstatus"));

                // 组装协议的基本信息
                // 协议物料清单
                protocolItemInfo.setProtocolEntryID(row.getLong("protocolentry.id"));
                // 协议ID
                protocolItemInfo.setProtocolId(row.getLong("protocol.id"));
                // 协议单据号
                protocolItemInfo.setProtocolBillNo(row.getString("protocol.billno"));
                // 协议状态
                protocolItemInfo.setProtocolStatus(row.getString("protocol.protocolstatus"));
                // 物料ID
                protocolItemInfo.setMaterialId(row.getLong("protocolentry.material.id"));
                // 辅助属性ID
                protocolItemInfo.setAuxptyId(row.getLong("protocolentry.auxpty.id"));
                // The invalid date comes from the same level as the chosen effective date, even if
                // it is null there; with no effective date at either level both dates stay unset.
                if (row.getDate("protocolentry.priceeffectdate") != null) {
                    // 生效时间--优先取协议明细中填的，否则取单据头的
                    protocolItemInfo.setEffectDate(row.getDate("protocolentry.priceeffectdate"));
                    // 失效时间
                    protocolItemInfo.setInvalidDate(row.getDate("protocolentry.priceinvaliddate"));
                } else if (row.getDate("protocol.effectdate") != null) {
                    // 生效时间--取单据头的
                    protocolItemInfo.setEffectDate(row.getDate("protocol.effectdate"));
                    // 失效时间
                    protocolItemInfo.setInvalidDate(row.getDate("protocol.invaliddate"));
                }
                entProdPool.setProtocolItemInfo(protocolItemInfo);
                // 售卖单价
                entProdPool.setShopPrice(row.getBigDecimal("shopprice"));
                // 设置区域限制
                entProdPool.setRegionRestriction(row.getString("regionrestriction"));
                // 设置单据体中数据
                Long address = row.getLong("addressentry.address");
                // Only the address id is known here; the long number that region checks compare is
                // filled later by addEntPoolRegionInfo.
                EntProdPoolRegion entProdPoolRegion = new EntProdPoolRegion();
                entProdPoolRegion.setId(address);
                // A null or zero address, as for a pool without address rows, adds no region.
                if (address != null && address != 0L && !entProdPool.getRegions().contains(entProdPoolRegion)) {
                    entProdPool.getRegions().add(entProdPoolRegion);
                }
                // Putting on every row stores the same object again under its id, so nothing is
                // overwritten.
                pmmProdPoolMap.put(row.getLong("id"), entProdPool);
            }
        }
        // The linked map keeps the order in which each pool's first row arrived.
        return new ArrayList<>(pmmProdPoolMap.values());
    }
    

    @Override
    public List<EntProdPool> getProdPoolsByDyns(DynamicObject[] prodPoolDyns) {
        // Results are in the same order as the input array, one pool per object.
        List<EntProdPool> entProdPools = new ArrayList<>(prodPoolDyns.length);
        for (DynamicObject prodPoolDyn : prodPoolDyns) {
            EntProdPool entProdPool = getPmmProdPool(prodPoolDyn);
            entProdPools.add(entProdPool);
        }
        return entProdPools;
    }

    @Override
    public EntProdPool getPmmProdPool(DynamicObject prodPoolDyn) {
        // Each field is read only if the object carries that property, so partly loaded objects
        // still map and missing fields keep their EntProdPool defaults; unlike the query path,
        // tiers are not filtered, label ids are not de-duplicated or zero-filtered, and regions,
        // region restriction, shop price and protocol dates are not read.
        EntProdPool entProdPool = new EntProdPool();
        entProdPool.setProdPoolId(prodPoolDyn.getLong("id"));

        if (prodPoolDyn.containsProperty("goods")) {
            // 设置商品
            DynamicObject goodsDyn = prodPoolDyn.getDynamicObject("goods");
            EntGoodsInfo entGoodsInfo = new EntGoodsInfo();
            // A goods property holding null still attaches an empty EntGoodsInfo, leaving product
            // id and name unset.
            if (goodsDyn != null) {
                entProdPool.setProductId(goodsDyn.getLong("id"));
                entGoodsInfo.setGoodsId(goodsDyn.getLong("id"));
                entGoodsInfo.setGoodsName(goodsDyn.getString("name"));
                entGoodsInfo.setGoodsNumber(goodsDyn.getString("number"));
                if (goodsDyn.containsProperty("barcode")) {
                    entGoodsInfo.setBarcode(goodsDyn.getString("barcode"));
                }
                if (goodsDyn.containsProperty("category_id")) {
                    entGoodsInfo.setClassId(goodsDyn.getLong("category_id"));
                }
                if (goodsDyn.containsProperty("supplier_id")) {
                    entGoodsInfo.setSupplierId(goodsDyn.getLong("supplier_id"));
                }
                if (goodsDyn.containsProperty("unit_id")) {
                    entGoodsInfo.setUnitId(goodsDyn.getLong("unit_id"));
                }
                if (goodsDyn.containsProperty("shopprice")) {
                    entGoodsInfo.setShopPrice(goodsDyn.getBigDecimal("shopprice"));
                }
                entProdPool.setName(goodsDyn.getString("name"));
            }
            entProdPool.setPmmGoodsInfo(entGoodsInfo);
        }
        if (prodPoolDyn.containsProperty("auditorg_id")) {
            entProdPool.setAuditOrgID(prodPoolDyn.getLong("auditorg_id"));
        }
        if (prodPoolDyn.containsProperty("centralpurtype")) {
            entProdPool.setCentralPurType(prodPoolDyn.getString("centralpurtype"));
        }
        if (prodPoolDyn.containsProperty("createorg_id")) {
            entProdPool.setCreateOrgID(prodPoolDyn.getLong("createorg_id"));
        }
        if (prodPoolDyn.containsProperty("priceeffectdate")) {
            entProdPool.setEffectDate(prodPoolDyn.getDate("priceeffectdate"));
        }
        if (prodPoolDyn.containsProperty("priceinvaliddate")) {
            entProdPool.setInvalidDate(prodPoolDyn.getDate("priceinvaliddate"));
        }
        // 取所有分录的对应组织作为限制
        if (prodPoolDyn.containsProperty("entryentity")) {
            DynamicObjectCollection orgEntryCol = prodPoolDyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject orgEntryDyn : orgEntryCol) {
                // Zero organisation ids are skipped, but the same id in two entry rows is added
                // twice.
                if (orgEntryDyn.containsProperty("orgname_id") && (orgEntryDyn.getLong("orgname_id") != 0)) {
                    entProdPool.getOrgIdList().add(orgEntryDyn.getLong("orgname_id"));
                }
            }
        }
        if (prodPoolDyn.containsProperty("effectstatus")) {
            entProdPool.setEffectStatus(prodPoolDyn.getString("effectstatus"));
        }
        if (prodPoolDyn.containsProperty("isgoodvisible")) {
            entProdPool.setGoodVisible(prodPoolDyn.getBoolean("isgoodvisible"));
        }
        if (prodPoolDyn.containsProperty("prodlabel")) {
            DynamicObjectCollection prodLabelCol = prodPoolDyn.getDynamicObjectCollection("prodlabel");
            for (DynamicObject proLabelDyn : prodLabelCol) {
                // Every label row is added as read, including a zero id.
                entProdPool.getLabelIds().add(proLabelDyn.getLong("fbasedataid_id"));
            }
        }
        if (prodPoolDyn.containsProperty("leadtime")) {
            entProdPool.setLeadtime(prodPoolDyn.getInt("leadtime"));
        }
        if (prodPoolDyn.containsProperty("minorderqty")) {
            entProdPool.setMinOrderQty(prodPoolDyn.getBigDecimal("minorderqty"));
        }
        if (prodPoolDyn.containsProperty("minpackageqty")) {
            entProdPool.setMinPackageQty(prodPoolDyn.getInt("minpackageqty"));
        }

        // 当前价格的税率
        BigDecimal taxRate = BigDecimal.ZERO;
        // The rate defaults to zero when the tax-rate object or its rate is absent, and this one
        // value is set on the pool and on every tier below.
        if (prodPoolDyn.containsProperty("taxrateid")) {
            DynamicObject taxRateDyn = prodPoolDyn.getDynamicObject("taxrateid");
            if (taxRateDyn != null && taxRateDyn.containsProperty("taxrate")) {
                taxRate = taxRateDyn.getBigDecimal("taxrate");
            }
        }
        entProdPool.setTaxRate(taxRate);

        if (prodPoolDyn.containsProperty("priceentry")) {
            DynamicObjectCollection priceEntryCol = prodPoolDyn.getDynamicObjectCollection("priceentry");
            // Tiers are copied as stored, without the start-quantity de-duplication or the range
            // filter of the query path.
            for (DynamicObject priceEntry : priceEntryCol) {
                LadderPrice ladderPrice = new LadderPrice();
                ladderPrice.setQtyfrom(priceEntry.getBigDecimal("qtyfrom"));
                ladderPrice.setQtyto(priceEntry.getBigDecimal("qtyto"));
                ladderPrice.setLadprice(priceEntry.getBigDecimal("ladprice"));
                ladderPrice.setTaxRate(taxRate);
                entProdPool.getLadderPrices().add(ladderPrice);
            }
        }

        if (prodPoolDyn.containsProperty("platform")) {
            entProdPool.setPlatform(prodPoolDyn.getString("platform"));
        }
        if (prodPoolDyn.containsProperty("price")) {
            entProdPool.setPrice(prodPoolDyn.getBigDecimal("price"));
        }
        if (prodPoolDyn.containsProperty("taxprice")) {
            entProdPool.setTaxPrice(prodPoolDyn.getBigDecimal("taxprice"));
        }
        if (prodPoolDyn.containsProperty("purplan_id")) {
            entProdPool.setPurPlanId(prodPoolDyn.getLong("purplan_id"));
        }
        if (prodPoolDyn.containsProperty("taxrateid_id")) {
            entProdPool.setTaxRateID(prodPoolDyn.getLong("taxrateid_id"));
        }
        if (prodPoolDyn.containsProperty("unit_id")) {
            entProdPool.setUnit(prodPoolDyn.getLong("unit_id"));
        }

        // A protocol object is always attached, empty when the record has no protocol.
        EntProtocolItemInfo protocolItemInfo = new EntProtocolItemInfo();
        if (prodPoolDyn.containsProperty("protocol")) {
            DynamicObject protocolDyn = prodPoolDyn.getDynamicObject("protocol");
            if (protocolDyn != null) {
                entProdPool.setProtocolId(protocolDyn.getLong("id"));
                protocolItemInfo.setProtocolId(protocolDyn.getLong("id"));
                protocolItemInfo.setProtocolBillNo(protocolDyn.getString("billno"));
                if (protocolDyn.containsProperty("protocolstatus")) {
                    entProdPool.setProtocolStatus(protocolDyn.getString("protocolstatus"));
                    protocolItemInfo.setProtocolStatus(protocolDyn.getString("protocolstatus"));
                }
            }
        }
        // Protocol entry dates are not read, so in this path the protocol info has no effective or
        // invalid date.
        if (prodPoolDyn.containsProperty("protocolentry")) {
            DynamicObject protocolEntryDyn = prodPoolDyn.getDynamicObject("protocolentry");
            if (protocolEntryDyn != null) {
                entProdPool.setProtocolEntryID(protocolEntryDyn.getLong("id"));
                protocolItemInfo.setProtocolEntryID(protocolEntryDyn.getLong("id"));
                if (protocolEntryDyn.containsProperty("material_id")) {
                    protocolItemInfo.setMaterialId(protocolEntryDyn.getLong("material_id"));
                }
                if (protocolEntryDyn.containsProperty("auxpty_id")) {
                    protocolItemInfo.setAuxptyId(protocolEntryDyn.getLong("auxpty_id"));
                }
            }
        }
        entProdPool.setProtocolItemInfo(protocolItemInfo);

        return entProdPool;
    }

    @Override
    public EntProdPoolUniqueKey getUniqueKey(EntProdPool entProdPool) {
        EntProdPoolUniqueKey entProdPoolUniqueKey = new EntProdPoolUniqueKey();
        // Null product, protocol and protocol entry ids become 0, so keys of two pools without a
        // protocol match on those parts; the pool id is copied unchanged.
        entProdPoolUniqueKey.setGoodsId(entProdPool.getProductId() == null ? 0 : entProdPool.getProductId());
        entProdPoolUniqueKey.setProtocolId(entProdPool.getProtocolId() == null ? 0 : entProdPool.getProtocolId());
        entProdPoolUniqueKey.setProtocolEntryId(entProdPool.getProtocolEntryID() == null ? 0 : entProdPool.getProtocolEntryID());
        entProdPoolUniqueKey.setProdPoolId(entProdPool.getProdPoolId());
        return entProdPoolUniqueKey;
    }

    @Override
    public boolean matchUniqueKey(EntProdPoolUniqueKey toBeMatchUniqueKey, List<EntProdPoolUniqueKey> uniqueKeys) {
        // Linear scan relying on EntProdPoolUniqueKey.equals; an empty list gives false.
        for (EntProdPoolUniqueKey uniqueKey : uniqueKeys) {
            if (toBeMatchUniqueKey.equals(uniqueKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EntProdPoolCheckResult check(EntProdPool toBeCheckProdPool, List<EntProdPool> prodPools) {
        // Returned untouched when no pool in the list conflicts.
        EntProdPoolCheckResult checkResult = new EntProdPoolCheckResult();
        for (EntProdPool prodPool : prodPools) {
            // Reference identity, not id equality: only the very same object is skipped, and a
            // separate copy with the same pool id is left to the comparison rule, which treats
            // equal nonzero ids as one record when neither pool has a protocol.
            if (toBeCheckProdPool == prodPool) {
                continue;
            }

            // 如果有一个协议为空，为不同的记录
            if (!checkIsTwoProdPoolNeedCompare(toBeCheckProdPool, prodPool)) {
                continue;
            }

            // 判断有效期是否交叉
            // 有效期不交叉的可以同时维护,有交叉,则检查采购组织、采购区域是否交叉,有交叉不允许存在;否则允许存在
            if (isOverlapping(toLocalDate(toBeCheckProdPool.getEffectDate()), toLocalDate(toBeCheckProdPool.getInvalidDate()),
                    toLocalDate(prodPool.getEffectDate()), toLocalDate(prodPool.getInvalidDate()))) {
                // Organisations are checked first; only when they overlap are regions checked, and
                // only when regions overlap too is that failure returned, so overlap of
                // organisations alone is not a conflict and its message is discarded. The first
                // conflicting pool ends the loop.
                EntProdPoolCheckResult innerCheckResult = checkOrgIds(toBeCheckProdPool, prodPool);
                if (!innerCheckResult.isSuccess()) {
                    innerCheckResult = checkRegionConflict(toBeCheckProdPool, prodPool);
                    if (!innerCheckResult.isSuccess()) {
                        return innerCheckResult;
                    }
                }
            }
        }
        return checkResult;
    }

    private boolean checkIsTwoProdPoolNeedCompare(EntProdPool toBeCheckProdPool, EntProdPool prodPool) {
        // Pools need the same non-null product id; any two such pools that both have a nonzero
        // protocol are compared whatever their protocol ids, and a pool with a protocol is never
        // compared with one without.
        if (toBeCheckProdPool.getProductId() != null
                && toBeCheckProdPool.getProductId().equals(prodPool.getProductId())) {
            if (toBeCheckProdPool.getProtocolId() != null && toBeCheckProdPool.getProtocolId() != 0 &&
                    prodPool.getProtocolId() != null && prodPool.getProtocolId() != 0) {
                // 协议不能为空,才能对比
                return true;
            } else if ((toBeCheckProdPool.getProtocolId() == null || toBeCheckProdPool.getProtocolId() == 0)
                    && (prodPool.getProtocolId() == null || prodPool.getProtocolId() == 0)) {
                // Without protocols, pool ids 5 and 7 are compared, 5 and 5 are the same saved
                // record and are not, and 0 and 0 are two unsaved pools and are compared.
                return toBeCheckProdPool.getProdPoolId() != prodPool.getProdPoolId()
                        || (toBeCheckProdPool.getProdPoolId() == 0 && prodPool.getProdPoolId() == 0);
            }
        }
        return false;
    }
    /**
     * A missing start or end is treated as open, so a pool with no dates overlaps every other
     * pool.
     */
    private static  boolean isOverlapping(LocalDate startDate1, LocalDate endDate1, LocalDate startDate2, LocalDate endDate2) {
        if (startDate1 == null) {
            startDate1 = LocalDate.MIN;
        }
        if (endDate1 == null) {
            endDate1 = LocalDate.MAX;
        }
        if (startDate2 == null) {
            startDate2 = LocalDate.MIN;
        }
        if (endDate2 == null) {
            endDate2 = LocalDate.MAX;
        }
        // 检查两个日期范围是否重叠
        return !endDate1.isBefore(startDate2)
                && !startDate1.isAfter(endDate2);
    }

    /**
     * Reduces a Date to its calendar day in the JVM's default time zone, so 00:01 and 23:59 of one
     * day give the same value; SimpleDateFormat is not thread-safe, which is why a new one is made
     * per call.
     */
    private static LocalDate toLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        // Create a SimpleDateFormat instance with the desired output format
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Format the Date to yyyy-MM-dd format
        String formattedDate = formatter.format(date);
        //一个特定目的的格式化器，将日期格式化，默认格式化为 yyyy-MM-dd
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        //解析文本来生成一个日期,默认格式为 yyyy-MM-dd
        return LocalDate.parse(formattedDate,formatter2);
    }

    /**
     * 校验采购组织
     */
    private EntProdPoolCheckResult checkOrgIds(EntProdPool toBeCheckProdPool, EntProdPool prodPool) {
        // 如果两者有一个商品对所有采购组织可见,且另外一个商品同样对一个或多个采购组织可见,则不能重复维护
        EntProdPoolCheckResult checkResult = new EntProdPoolCheckResult();
        boolean checkSuccess;
        // A good-visible flag marks a pool as open to every purchasing organisation; it conflicts
        // with the other pool unless that one has no organisations and is not visible. Example: A
        // visible with no orgs against B not visible with no orgs passes this test and falls
        // through to an empty intersection, so no conflict.
        if (!(toBeCheckProdPool.getOrgIdList().isEmpty() && !toBeCheckProdPool.getGoodVisible()) && prodPool.getGoodVisible()
                || !(prodPool.getOrgIdList().isEmpty() && !prodPool.getGoodVisible()) && toBeCheckProdPool.getGoodVisible()) {
            checkSuccess = false;
        } else {
            // 如果两者的采购组织ID有交集,则无法重复维护
            HashSet<Long> tempToBeCheckOrgIdSet = new HashSet<>(toBeCheckProdPool.getOrgIdList());
            // The intersection runs on a copy, so neither pool's organisation list is changed.
            // Example: orgs {1, 2} against {2, 3} leave {2}, a conflict.
            tempToBeCheckOrgIdSet.retainAll(new HashSet<>(prodPool.getOrgIdList()));
            checkSuccess = tempToBeCheckOrgIdSet.isEmpty();
        }
        if (!checkSuccess) {
            // 商品编码：{0}，同一个采买组织范围中存在多条价格有效期交叉的数据。
            checkResult.setSuccess(false);
            // The message names the goods number of the pool being compared against.
            checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，同一个采买组织范围中存在多条价格有效期交叉的数据。", "EntProdPoolServiceImpl_0", "scm-ent-business",
                    prodPool.getPmmGoodsInfo().getGoodsNumber()));
        }
        return checkResult;
    }

    /**
     *  校验采购区域
     */
    private EntProdPoolCheckResult checkRegionConflict(EntProdPool toBeCheckProdPool, EntProdPool prodPool) {
        // Region long numbers have to be filled in first, since the pairwise comparison below
        // calls equals on them.
        List<EntProdPoolRegion> regions1 = toBeCheckProdPool.getRegions();
        List<EntProdPoolRegion> regions2 = prodPool.getRegions();
        EntProdPoolCheckResult checkResult = new EntProdPoolCheckResult();
        // 检查是否有一个单据的区域限制是不可售区域
        if (MalRegionRestriction.DISALLOW_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) ||
                MalRegionRestriction.DISALLOW_REGIONS.getVal().equals(prodPool.getRegionRestriction())) {
            // 错误信息：
            // 商品编码：[x]，生效日期和采购组织交叉时，不可同时设可售与不可售区域行。
            checkResult.setSuccess(false);
            // Any overlap involving a not-for-sale restriction is rejected before regions are
            // looked at, whatever the region rows contain.
            checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，生效日期和采购组织交叉时，不可同时设可售与不可售区域行。", "EntProdPoolServiceImpl_2", "scm-ent-business",
                    prodPool.getPmmGoodsInfo().getGoodsNumber()));
            return checkResult;
        } else {
            // 检查区域限制是否冲突
            if (checkRegionIsConflictWithRestriction(toBeCheckProdPool, prodPool)) {
                // One pool open to all regions against another that is also open to all, or that
                // allows specific regions, is a conflict without comparing rows.
                checkResult.setSuccess(false);
                //商品编码：[x]，当前价格的生效期间、采买组织、采买区域存在交叉，无法重复维护。
                checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，当前价格的生效期间、采买组织、采买区域存在交叉，无法重复维护。", "EntProdPoolServiceImpl_1", "scm-ent-business",
                        prodPool.getPmmGoodsInfo().getGoodsNumber()));
                return checkResult;
            }
            // Every pair of region rows is compared and the loop does not stop at a match; any
            // match sets the same failure message. Example: rows with long numbers 1.2 and 1.2.3
            // conflict.
            for (EntProdPoolRegion r1 : regions1) {
                for (EntProdPoolRegion r2 : regions2) {
                    if (isRegionConflict(r1.getLongNumber(), r2.getLongNumber())) {
                        checkResult.setSuccess(false);
                        //商品编码：[x]，当前价格的生效期间、采买组织、采买区域存在交叉，无法重复维护。
                        checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，当前价格的生效期间、采买组织、采买区域存在交叉，无法重复维护。", "EntProdPoolServiceImpl_1", "scm-ent-business",
                                prodPool.getPmmGoodsInfo().getGoodsNumber()));
                    }
                }
            }
            // With no failure set above, the fresh result is returned, which includes the case
            // where both region lists are empty.
            return checkResult;
        }
    }

    /**
     *  有效期、采购组织交叉时，A/B明细是否区域区域交叉
     */
    private boolean checkRegionIsConflictWithRestriction(EntProdPool toBeCheckProdPool, EntProdPool prodPool) {
        // 检查 regionRestriction 和 regions 是否存在冲突
        if (MalRegionRestriction.ALL_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) &&
                MalRegionRestriction.ALL_REGIONS.getVal().equals(prodPool.getRegionRestriction())) {
            return true; // 同时为 all 时，返回 true,表示交叉
        } else if (MalRegionRestriction.ALL_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) &&
                MalRegionRestriction.ALLOW_REGIONS.getVal().equals(prodPool.getRegionRestriction())
                && !prodPool.getRegions().isEmpty()) {
            // toBeCheckProdPool 为 all 时，不能有 prodPool 的 ALLOW_REGIONS 交集
            return true;
        } else if (MalRegionRestriction.ALL_REGIONS.getVal().equals(prodPool.getRegionRestriction()) &&
                MalRegionRestriction.ALLOW_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction())
                && !toBeCheckProdPool.getRegions().isEmpty()) {
            // prodPool 为 all 时，不能有 toBeCheckProdPool 的 ALLOW_REGIONS 交集
            return true;
        }
        // Reached when neither pool is open to all regions, or one is and the other allows regions
        // but lists none; the caller then compares region rows pairwise.
        return false;
    }

    /**
     * 检查两个 longNumner 是否存在冲突
     */
    private boolean isRegionConflict(String longNumber1, String longNumber2) {
        if (longNumber1.equals(longNumber2)) {
            // 如果两个都一样，则返回 true
            return true;
        }
        // Appending the dot keeps siblings apart: 1.2.3 starts with 1.2 plus a dot and conflicts,
        // while 1.23 does not and is a different region.
        if (longNumber1.startsWith(longNumber2 + ".")) {
            // 则 当前限制区域是原限制区域的子区域,视为同时维护了原限制区域
            return true;
        }
        if (longNumber2.startsWith(longNumber1 + ".")) {
            // 则 原限制区域是 当前限制区域 的子区域,视为同时维护了当前限制区域
            return true;
        }
        return false;
    }

    /**
     * 通过分录中的地址ID查询地址的longnumber信息
     */
    @Override
    public void addEntPoolRegionInfo(List<EntProdPool> prodPools) {
        // Region objects are grouped by address id because the same address can appear in several
        // pools, and each object needs its long number set.
        Set<Long> addressIds = new HashSet<>();
        Map<Long, List<EntProdPoolRegion>> addressIdAndRegionListMap = new HashMap<>();

        for (EntProdPool prodPool : prodPools) {
            for (EntProdPoolRegion region : prodPool.getRegions()) {
                addressIds.add(region.getId());
                List<EntProdPoolRegion> entProdPoolRegions = addressIdAndRegionListMap.computeIfAbsent(region.getId(), k -> new ArrayList<>());
                entProdPoolRegions.add(region);
            }
        }
        // One query covers all pools; an address with no division row leaves its regions without a
        // long number.
        try (DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_admindivision",
                "id,longnumber",
                new QFilter[]{new QFilter("id", "in", addressIds)},
                null)) {
            for (Row row : rows) {
                // The lookup always finds a list, since every queried id was put into the map as a
                // key.
                List<EntProdPoolRegion> entProdPoolRegions = addressIdAndRegionListMap.get(row.getLong("id"));
                for (EntProdPoolRegion entProdPoolRegion : entProdPoolRegions) {
                    entProdPoolRegion.setLongNumber(row.getString("longnumber"));
                }
            }
        }
    }

    /**
     *  校验商品池数据
     */
    @Override
    public EntProdPoolCheckResult check(List<EntProdPool> prodPools) {
        // A list with fewer than two pools skips the loop and returns this fresh result.
        EntProdPoolCheckResult entProdPoolCheckResult = new EntProdPoolCheckResult();
        for (int i = 1; i < prodPools.size(); i++) {
            // Each pool is checked only against the pools after it, so every pair is tested once:
            // for three pools, pool 0 against 1 and 2, then pool 1 against 2. The sublist is a
            // view of the input, which check only reads.
            List<EntProdPool> subProdPools = prodPools.subList(i, prodPools.size());
            entProdPoolCheckResult = check(prodPools.get(i - 1), subProdPools);
            // The first failing pair ends the loop and its result is returned.
            if (!entProdPoolCheckResult.isSuccess()) {
                break;
            }
        }
        return entProdPoolCheckResult;
    }
}
