/*
 * Turns product-audit bills ("pmm_prodaudit") into in-memory audit entities and back, and uses
 * those entities to keep product pool records in step. Two builders make an audit entity with
 * items, one from existing pool records and one from protocols. createProdAuditDyn and createEntry
 * turn an entity into a new unsaved bill with entries, ladder-price sub-entries, labels and
 * address data. Two readers rebuild entities, one from a flat query whose repeated rows are folded
 * and one from loaded bill objects. The pool methods match audit items to pool records through a
 * key of goods, protocol, protocol entry and pool id, then build, update or re-status those
 * records. quickCreateGoods drafts goods objects for items, taking the goods category from a
 * material-group mapping when no category is given.
 */
package kd.scm.ent.business.prodrequest.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.prodpool.entity.EntGoodsInfo;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolRegion;
import kd.scm.ent.business.prodpool.entity.EntProdPoolUniqueKey;
import kd.scm.ent.business.prodpool.entity.LadderPrice;
import kd.scm.ent.business.prodpool.service.EntProdPoolService;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProdPoolParam;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProtocolParam;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditEntity;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditItemEntity;
import kd.scm.ent.business.prodrequest.entity.EntProtocolEntryInfo;
import kd.scm.ent.business.prodrequest.entity.EntQuickCreateGoodsResult;
import kd.scm.ent.business.prodrequest.enums.EntBizTypeEnum;
import kd.scm.ent.business.prodrequest.enums.EntPriceTypeEnum;
import kd.scm.ent.business.prodrequest.service.EntProdAuditService;
import kd.scm.ent.business.protocol.entity.EntProtocolEntity;
import kd.scm.ent.business.protocol.entity.EntProtocolItemEntity;
import kd.scm.ent.business.protocol.service.EntProtocolService;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * @Description 商品管理审核接口实现
 */
public class EntProdAuditServicImpl implements EntProdAuditService {
    /**
     * Used only to log the input of createProdAuditByProdPool.
     */
    private static final Log log = LogFactory.getLog(EntProdAuditServicImpl.class);
    /**
     * Joins two ids into one string key: plan and material when protocol items are de-duplicated,
     * and goods and protocol entry when query rows are folded into items.
     */
    private static final String SPLIT = "_";

    /**
     * Builds one unsaved audit entity with one item for each pool record returned for the given
     * ids. The header org and supplier are reassigned on every pass, so they end up holding the
     * last record's values. With no pool records they stay unset and the item list is empty. Price
     * type is fixed when the record has no ladder tiers and ladder otherwise. Price dates come
     * from the pool record itself when it has no protocol, and from its protocol item info when it
     * has one.
     */
    @Override
    public EntProdAuditEntity createProdAuditByProdPool(EntCreateProdAuditByProdPoolParam createProdAuditParam) {
        log.info("createProdAuditByProdPool入参：" + createProdAuditParam);

        EntProdAuditEntity entProdAuditEntity = new EntProdAuditEntity();
        entProdAuditEntity.setBizType(createProdAuditParam.getBizType());
        // The bill is attributed to the user of the current request.
        entProdAuditEntity.setPersonId(RequestContext.get().getCurrUserId());

        // The default currency comes back as a string. It is parsed only when non-empty, so an
        // empty setting leaves curr at the entity's default. A non-numeric string makes
        // Long.parseLong throw NumberFormatException.
        String defaultCurrency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isNotEmpty(defaultCurrency)) {
            entProdAuditEntity.setCurr(Long.parseLong(defaultCurrency));
        }

        EntProdPoolService entProdPoolService =
                EntBusinessServiceFactory.getServiceThrowable(EntProdPoolService.class, EntBusinessServiceFactory.KEY_STANDARD);
        List<EntProdPool> entProdPools = entProdPoolService.getProdPools(createProdAuditParam.getProdPoolIds());
        // The capacity follows the requested id count. The list itself grows by one item for each
        // pool record actually returned.
        List<EntProdAuditItemEntity> entProdAuditItemEntities = new ArrayList<>(createProdAuditParam.getProdPoolIds().size());
        for (EntProdPool entProdPool : entProdPools) {
            // Reassigned on every iteration, so the last pool record decides the header's audit
            // org and supplier.
            entProdAuditEntity.setOrgId(entProdPool.getAuditOrgID());
            entProdAuditEntity.setSupplierId(entProdPool.getPmmGoodsInfo().getSupplierId());

            EntProdAuditItemEntity entProdAuditItemEntity = new EntProdAuditItemEntity();
            entProdAuditItemEntity.setSupplierId(entProdPool.getPmmGoodsInfo().getSupplierId());
            if (entProdAuditEntity.getSupplierId() == 0L) {
                entProdAuditEntity.setSupplierId(entProdPool.getPmmGoodsInfo().getSupplierId());
            }
            entProdAuditItemEntity.setPrice(entProdPool.getPrice());

            entProdAuditItemEntity.setBarcode(entProdPool.getPmmGoodsInfo().getBarcode());
            entProdAuditItemEntity.setClassId(entProdPool.getPmmGoodsInfo().getClassId());
            entProdAuditItemEntity.setGoodsId(entProdPool.getProductId());
            entProdAuditItemEntity.setShopPrice(entProdPool.getPmmGoodsInfo().getShopPrice());

            entProdAuditItemEntity.setLadderPriceList(entProdPool.getLadderPrices());
            entProdAuditItemEntity.setLeadtime(entProdPool.getLeadtime());
            entProdAuditItemEntity.setMinOrderQty(entProdPool.getMinOrderQty());
            entProdAuditItemEntity.setMinPackageQty(entProdPool.getMinPackageQty());

            // Both a null and a zero protocol id count as "no protocol". Such records keep their
            // own effect and invalid dates, and all other records take the protocol item's dates.
            if (entProdPool.getProtocolId() == null || entProdPool.getProtocolId() == 0L) {
                entProdAuditItemEntity.setPriceEffectDate(entProdPool.getEffectDate());
                entProdAuditItemEntity.setPriceInvalidDate(entProdPool.getInvalidDate());
            } else {
                entProdAuditItemEntity.setPriceEffectDate(entProdPool.getProtocolItemInfo().getEffectDate());
                entProdAuditItemEntity.setPriceInvalidDate(entProdPool.getProtocolItemInfo().getInvalidDate());
            }

            entProdAuditItemEntity.setProdLabelIds(entProdPool.getLabelIds());

            // The protocol item info is dereferenced here for every record, including those with
            // no protocol. Each pool record must therefore carry non-null protocol item info, or a
            // NullPointerException follows.
            entProdAuditItemEntity.setProtocolId(entProdPool.getProtocolItemInfo().getProtocolId());
            entProdAuditItemEntity.setProtocolEntryId(entProdPool.getProtocolItemInfo().getProtocolEntryID());
            entProdAuditItemEntity.setMaterialId(entProdPool.getProtocolItemInfo().getMaterialId());
            entProdAuditItemEntity.setUnitId(entProdPool.getUnit());
            entProdAuditItemEntity.setTaxPrice(entProdPool.getTaxPrice());
            // For example, a pool record with two ladder tiers gives an item of ladder price type,
            // and one with no tiers gives fixed price type.
            if (entProdPool.getLadderPrices().isEmpty()) {
                entProdAuditItemEntity.setPriceType(EntPriceTypeEnum.FIXED_PRICE.getVal());
            } else {
                entProdAuditItemEntity.setPriceType(EntPriceTypeEnum.LADDER_PRICE.getVal());
            }

            // The region list and restriction are carried over unchanged. createEntry later writes
            // them into entryaddressdata_tag, but only when the restriction is not blank.
            entProdAuditItemEntity.setRegions(entProdPool.getRegions());
            entProdAuditItemEntity.setRegionRestriction(entProdPool.getRegionRestriction());
            entProdAuditItemEntity.setProdPoolId(entProdPool.getProdPoolId());
            entProdAuditItemEntity.setShopPrice(entProdPool.getShopPrice());
            entProdAuditItemEntities.add(entProdAuditItemEntity);
        }

        entProdAuditEntity.setPmmProdAuditItemEntityList(entProdAuditItemEntities);

        return entProdAuditEntity;
    }

    /**
     * Builds one unsaved audit entity from every protocol found for the given ids, with one item
     * for each protocol item except repeated plan-and-material pairs. Org, business partner and
     * supplier on the header are reassigned for each protocol, so the last protocol processed
     * wins. The header protocol id is set only from a protocol that has no items. Goods data
     * uploaded for a material fills prices first. A protocol item with a positive tax price then
     * overrides those prices.
     */
    @Override
    public EntProdAuditEntity createProdAuditByProtocol(EntCreateProdAuditByProtocolParam createProdAuditByProtocolParam) {
        EntProdAuditEntity entProdAuditEntity = new EntProdAuditEntity();
        entProdAuditEntity.setBizType(createProdAuditByProtocolParam.getBizType());
        entProdAuditEntity.setPersonId(RequestContext.get().getCurrUserId());

        String defaultCurrency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isNotEmpty(defaultCurrency)) {
            entProdAuditEntity.setCurr(Long.parseLong(defaultCurrency));
        }

        EntProtocolService entProtocolService = EntBusinessServiceFactory.serviceOf(EntProtocolService.class);
        // getProtocols returns a map keyed by protocol id. Its values are copied into a list, so
        // iteration follows the map's order.
        List<EntProtocolEntity> entProtocolEntityList = new ArrayList<>(
                entProtocolService.getProtocols(createProdAuditByProtocolParam.getProtocolIds()).values());

        List<EntProdAuditItemEntity> entProdAuditItemEntities = new ArrayList<>(64);

        // One set is shared by all protocols, so a plan-and-material pair already seen in one
        // protocol is also skipped in the next.
        Set<String> purPlanCandidateKey = new HashSet<>(64);
        for (EntProtocolEntity entProtocolEntity : entProtocolEntityList) {
            // Goods uploaded under this protocol, keyed by material id. An item whose material has
            // no entry here gets no goods fields.
            Map<Long, EntGoodsInfo> uploadGoodsInfoByProtocolMap = entProtocolService.getUploadGoodsInfoByProtocol(entProtocolEntity);

            entProdAuditEntity.setOrgId(entProtocolEntity.getOrgId());
            entProdAuditEntity.setBizPartnerId(entProtocolEntity.getBizPartnerId());
            // Only a protocol without items stamps its id on the header. Items carry their
            // protocol id individually further down.
            if (entProtocolEntity.getPmmProtocolItemEntityList().isEmpty()) {
                entProdAuditEntity.setProtocolId(entProtocolEntity.getId());
            }
            entProdAuditEntity.setSupplierId(entProtocolEntity.getPartbId());

            for (EntProtocolItemEntity entProtocolItemEntity : entProtocolEntity.getPmmProtocolItemEntityList()) {
                // Items with plan id 0 are never de-duplicated. For the others, only the first
                // occurrence of each "plan_material" key is kept. For example, two items with plan
                // 7 and material 100 both build "7_100". The second add returns false and that
                // item is skipped.
                if (entProtocolItemEntity.getPurPlanId() != 0L
                        && !purPlanCandidateKey.add(entProtocolItemEntity.getPurPlanId() + SPLIT + entProtocolItemEntity.getMaterialId())) {
                    continue;
                }
                EntGoodsInfo entGoodsInfo = uploadGoodsInfoByProtocolMap.get(entProtocolItemEntity.getMaterialId());

                EntProdAuditItemEntity entProdAuditItemEntity = new EntProdAuditItemEntity();
                List<LadderPrice> ladderPriceList =
                        entProtocolItemEntity.getLadderPriceList();
                entProdAuditItemEntity.setLadderPriceList(ladderPriceList);
                // When uploaded goods exist for the material, they supply price, barcode, class,
                // goods id, unit, shop price, tax price and tax rate id. The goods tax rate is
                // also pushed onto every ladder tier.
                if (entGoodsInfo != null) {
                    entProdAuditItemEntity.setPrice(entGoodsInfo.getPrice());
                    entProdAuditItemEntity.setBarcode(entGoodsInfo.getBarcode());
                    entProdAuditItemEntity.setClassId(entGoodsInfo.getClassId());
                    entProdAuditItemEntity.setGoodsId(entGoodsInfo.getGoodsId());
                    entProdAuditItemEntity.setUnitId(entGoodsInfo.getUnitId());
                    entProdAuditItemEntity.setShopPrice(entGoodsInfo.getShopPrice());
                    entProdAuditItemEntity.setTaxPrice(entGoodsInfo.getTaxPrice());
                    entProdAuditItemEntity.setTaxRateId(entGoodsInfo.getTaxRateId());
                    for (LadderPrice ladderPrice : ladderPriceList) {
                        ladderPrice.setTaxRate(entGoodsInfo.getTaxRate());
                    }
                }
                // A positive protocol tax price takes precedence over the goods values set above.
                // For example, goods tax price 11.30 and protocol tax price 10.00 give 10.00,
                // while a protocol tax price of 0 keeps 11.30. The protocol item's tax price must
                // be non-null, because compareTo is called on it.
                if (entProtocolItemEntity.getTaxPrice().compareTo(BigDecimal.ZERO) > 0) {
                    entProdAuditItemEntity.setTaxPrice(entProtocolItemEntity.getTaxPrice());
                    entProdAuditItemEntity.setPrice(entProtocolItemEntity.getPrice());
                    entProdAuditItemEntity.setTaxRateId(entProtocolItemEntity.getTaxRateId());
                    for (LadderPrice ladderPrice : ladderPriceList) {
                        ladderPrice.setTaxRate(entProtocolItemEntity.getTaxRate());
                    }
                }

                entProdAuditItemEntity.setMaterialId(entProtocolItemEntity.getMaterialId());
                entProdAuditItemEntity.setLeadtime(entProtocolItemEntity.getLeadtime());
                entProdAuditItemEntity.setMinOrderQty(entProtocolItemEntity.getMinOrderQty());
                entProdAuditItemEntity.setMinPackageQty(entProtocolItemEntity.getMinPackageQty());

                // The item's own effect date decides the branch. When it is present, the item's
                // invalid date goes with it even if that date is null. Otherwise both dates come
                // from the protocol header.
                if (entProtocolItemEntity.getPriceEffectDate() != null) {
                    entProdAuditItemEntity.setPriceEffectDate(entProtocolItemEntity.getPriceEffectDate());
                    entProdAuditItemEntity.setPriceInvalidDate(entProtocolItemEntity.getPriceInvalidDate());
                } else {
                    entProdAuditItemEntity.setPriceEffectDate(entProtocolEntity.getEffectdate());
                    entProdAuditItemEntity.setPriceInvalidDate(entProtocolEntity.getInvaliddate());
                }

                entProdAuditItemEntity.setProtocolEntryId(entProtocolItemEntity.getProtocolEntryID());
                // Every item's supplier is the protocol's party B, the same value placed on the
                // header.
                entProdAuditItemEntity.setSupplierId(entProtocolEntity.getPartbId());
                entProdAuditItemEntity.setProtocolId(entProtocolEntity.getId());
                entProdAuditItemEntity.setPriceType(entProtocolItemEntity.getPriceType());
                entProdAuditItemEntity.setAuxptyId(entProtocolItemEntity.getAuxptyId());
                entProdAuditItemEntities.add(entProdAuditItemEntity);
            }
        }

        entProdAuditEntity.setPmmProdAuditItemEntityList(entProdAuditItemEntities);
        return entProdAuditEntity;
    }

    /**
     * Creates a new default "pmm_prodaudit" object, fills header fields from the entity and
     * appends one entry per item through createEntry. Origin is always "1". Nothing is saved in
     * this method.
     */
    @Override
    public DynamicObject createProdAuditDyn(EntProdAuditEntity entProdAuditEntity) {
        DynamicObject prodAuditDyn = CommonUtil.createDefaultDyn("pmm_prodaudit");
        prodAuditDyn.set("biztype", entProdAuditEntity.getBizType());
        prodAuditDyn.set("person_id", entProdAuditEntity.getPersonId());
        prodAuditDyn.set("curr_id", entProdAuditEntity.getCurr());
        prodAuditDyn.set("protocolid_id", entProdAuditEntity.getProtocolId());
        prodAuditDyn.set("origin", "1");
        // The supplier is read from cache by id. It is null when no supplier is found, which then
        // routes the business partner to the else branch.
        DynamicObject supplierDyn = BusinessDataServiceHelper.loadSingleFromCache(entProdAuditEntity.getSupplierId(), "bd_supplier");
        prodAuditDyn.set("supplier", supplierDyn);
        prodAuditDyn.set("billdate", TimeServiceHelper.now());
        // With no business partner on the entity and a supplier found, the supplier's own business
        // partner object is used. In every other case the entity's business partner id is written
        // directly, even when it is 0.
        if (entProdAuditEntity.getBizPartnerId() == 0L && supplierDyn != null) {
            prodAuditDyn.set("bizpartner", supplierDyn.getDynamicObject("bizpartner"));
        } else {
            prodAuditDyn.set("bizpartner_id", entProdAuditEntity.getBizPartnerId());
        }
        prodAuditDyn.set("remark", entProdAuditEntity.getRemark());

        DynamicObjectCollection entryCol = prodAuditDyn.getDynamicObjectCollection("entryentity");
        for (EntProdAuditItemEntity entProdAuditItemEntity : entProdAuditEntity.getPmmProdAuditItemEntityList()) {

            // createEntry only builds the row from the collection's type. The add on the next line
            // is what attaches it to the bill.
            DynamicObject entry = createEntry(entryCol, entProdAuditItemEntity);
            entryCol.add(entry);
        }
        return prodAuditDyn;
    }

    /**
     * Maps one audit item onto a new entry row of the bill's entry type. Ladder tiers become
     * sub-entries, and the entry prices are then taken from the lowest tier. Label ids become
     * multi-select rows. Region data is stored as a JSON tag when a restriction is set. The
     * returned row is not yet attached to the collection.
     */
    private DynamicObject createEntry(DynamicObjectCollection entryCol, EntProdAuditItemEntity entProdAuditItemEntity) {
        DynamicObject entry = new DynamicObject(entryCol.getDynamicObjectType());
        entry.set("protocol_id", entProdAuditItemEntity.getProtocolId());
        entry.set("entrysupplier_id", entProdAuditItemEntity.getSupplierId());
        entry.set("protocolentry_id", entProdAuditItemEntity.getProtocolEntryId());
        entry.set("material_id", entProdAuditItemEntity.getMaterialId());
        entry.set("auxpty_id", entProdAuditItemEntity.getAuxptyId());
        entry.set("priceeffectdate", entProdAuditItemEntity.getPriceEffectDate());
        entry.set("priceinvaliddate", entProdAuditItemEntity.getPriceInvalidDate());
        entry.set("goods_id", entProdAuditItemEntity.getGoodsId());
        entry.set("class_id", entProdAuditItemEntity.getClassId());
        entry.set("unit_id", entProdAuditItemEntity.getUnitId());
        entry.set("barcode", entProdAuditItemEntity.getBarcode());
        entry.set("taxprice", entProdAuditItemEntity.getTaxPrice());
        entry.set("price", entProdAuditItemEntity.getPrice());
        entry.set("shopprice", entProdAuditItemEntity.getShopPrice());
        entry.set("leadtime", entProdAuditItemEntity.getLeadtime());
        entry.set("minorderqty", entProdAuditItemEntity.getMinOrderQty());
        entry.set("minpackageqty", entProdAuditItemEntity.getMinPackageQty());
        // An empty entry result defaults to "1". updateProdPoolByDeleteProdAudit looks for other
        // audits by this same entry-result value.
        if (StringUtils.isNotEmpty(entProdAuditItemEntity.getEntryResult())) {
            entry.set("entryresult", entProdAuditItemEntity.getEntryResult());
        } else {
            entry.set("entryresult", "1");
        }
        entry.set("pricetype", entProdAuditItemEntity.getPriceType());

        if (!entProdAuditItemEntity.getLadderPriceList().isEmpty()) {
            // Sorting changes the item's own ladder list in place, ascending by starting quantity.
            // It has to run before the loop and before get(0), so that sub-entries are written in
            // order and the first tier is the lowest. Every tier needs a non-null qtyfrom, or the
            // comparator throws NullPointerException.
            entProdAuditItemEntity.getLadderPriceList().sort(Comparator.comparing(LadderPrice::getQtyfrom));
            DynamicObjectCollection ladderPriceCol = entry.getDynamicObjectCollection("subentryentity");
            for (LadderPrice ladderPrice : entProdAuditItemEntity.getLadderPriceList()) {
                DynamicObject ladderPriceEntry = ladderPriceCol.addNew();
                ladderPriceEntry.set("qtyfrom", ladderPrice.getQtyfrom());
                ladderPriceEntry.set("qtyto", ladderPrice.getQtyto());
                ladderPriceEntry.set("ladprice", ladderPrice.getLadprice());
                // The sub-entry key is the tier's starting quantity, so two tiers with the same
                // starting quantity get the same key.
                ladderPriceEntry.set("subkey", ladderPrice.getQtyfrom());
            }
            // The entry tax price set earlier is replaced by the lowest tier's price. The entry
            // price is then computed by CalculateUtils.calPrice from that price and the tier's tax
            // rate, with 2 passed as its last argument. For example, tiers starting at 1 and 100
            // with prices 11.30 and 10.00 give an entry tax price of 11.30.
            LadderPrice firstLadderPrice = entProdAuditItemEntity.getLadderPriceList().get(0);
            BigDecimal taxPrice = firstLadderPrice.getLadprice();
            entry.set("taxprice", taxPrice);
            BigDecimal taxRate = firstLadderPrice.getTaxRate();
            BigDecimal price = CalculateUtils.calPrice(taxPrice, taxRate, 2);
            entry.set("price", price);
        }

        // Each label id becomes one multi-select base-data row, with the id written to
        // fbasedataid_id.
        DynamicObjectCollection prodLabelCol = entry.getDynamicObjectCollection("prodlabel");
        for (Long labelId : entProdAuditItemEntity.getProdLabelIds()) {
            DynamicObject mulLabelDyn = prodLabelCol.addNew();
            mulLabelDyn.set("fbasedataid_id", labelId);
        }

        // The tag is a JSON object with the two keys that
        // prodAuditEntityAddRegionFromDynAddressDataProperty reads back. For example, restriction
        // r with regions 5 and 6 is stored as regionrestriction r and addressIds [5,6]. With a
        // blank restriction no tag is written and the regions are dropped.
        if (StringUtils.isNotBlank(entProdAuditItemEntity.getRegionRestriction())) {
            Map<String, Object> entryAddressData = new HashMap<>();
            entryAddressData.put("regionrestriction", entProdAuditItemEntity.getRegionRestriction());
            List<Long> addressIds = entProdAuditItemEntity.getRegions()
                    .stream()
                    .map(EntProdPoolRegion::getId)
                    .collect(Collectors.toList());
            entryAddressData.put("addressIds", addressIds);
            entry.set("entryaddressdata_tag", SerializationUtils.toJsonString(entryAddressData));
        }
        entry.set("prodpool_id", entProdAuditItemEntity.getProdPoolId());
        return entry;
    }

    /**
     * Works out which pool records the given audit bills should create or update. Goods and
     * protocol ids are collected from every item. Existing pool records for those goods are loaded
     * and indexed by unique key. Each item with a goods id then reuses its matching record, or
     * gets a new one, and the item's values are copied onto it. Items with goods id 0 are left
     * out. When two items share a key, the map keeps one entry for that key, and the later item's
     * values are the ones that remain.
     */
    @Override
    public Map<EntProdPoolUniqueKey, EntProdPool> getCandidateUpsertProdPools(List<EntProdAuditEntity> uploadProdAuditEntityList) {
        Set<Long> protocolIdSet = new HashSet<>(64);
        Set<Long> goodsIdSet = new HashSet<>(64);
        for (EntProdAuditEntity entProdAuditEntity : uploadProdAuditEntityList) {
            for (EntProdAuditItemEntity entProdAuditItemEntity : entProdAuditEntity.getPmmProdAuditItemEntityList()) {
                if (entProdAuditItemEntity.getProtocolId() != 0L) {
                    protocolIdSet.add(entProdAuditItemEntity.getProtocolId());
                }
                if (entProdAuditItemEntity.getGoodsId() != 0L) {
                    goodsIdSet.add(entProdAuditItemEntity.getGoodsId());
                }
            }
        }

        // Sized at four times the goods count, for example 10 goods give an initial capacity of
        // 40.
        Map<EntProdPoolUniqueKey, EntProdPool> upsertPmmProdPools = new HashMap<>(goodsIdSet.size() << 2);

        // Resulting filter: goods in the set AND (protocol = 0 OR (protocol != 0 AND mall status
        // is neither SOLD nor UNSOLD)). The protocol branch must get its status condition before
        // it is or-ed in, so the status check applies only to records that have a protocol.
        QFilter prodPoolFilter = new QFilter("goods.id", "in", goodsIdSet);
        QFilter noProtocolQFilter = new QFilter("protocol", "=", 0L);
        QFilter protocolQFilter = new QFilter("protocol", "!=", 0L);
        protocolQFilter.and("mallstatus", "not in", Arrays.asList(MallStatusEnum.SOLD.getVal(), MallStatusEnum.UNSOLD.getVal()));
        noProtocolQFilter.or(protocolQFilter);
        prodPoolFilter.and(noProtocolQFilter);

        EntProdPoolService entProdPoolService =
                EntBusinessServiceFactory.getServiceThrowable(EntProdPoolService.class, EntBusinessServiceFactory.KEY_STANDARD);
        List<EntProdPool> prodPools = entProdPoolService.getProdPoolsByFilters(Collections.singletonList(prodPoolFilter));
        Map<EntProdPoolUniqueKey, EntProdPool> unique2ProdPoolMap = new HashMap<>(prodPools.size());
        for (EntProdPool entProdPool : prodPools) {
            // Existing records are keyed by the pool service's key builder, while items are keyed
            // by this class's getUniqueKey. Matching relies on the two producing equal keys for
            // the same goods, protocol, protocol entry and pool id.
            EntProdPoolUniqueKey uniqueKey = entProdPoolService.getUniqueKey(entProdPool);
            // If two loaded records share a key, the one later in query order stays in the map.
            unique2ProdPoolMap.put(uniqueKey, entProdPool);
        }

        // Protocols are loaded only for the ids seen on items. createNewProdPool reads them for
        // org and visibility data.
        Map<Long, EntProtocolEntity> protocolMap = EntBusinessServiceFactory.serviceOf(EntProtocolService.class)
                .getProtocols(new ArrayList<>(protocolIdSet));
        for (EntProdAuditEntity entProdAuditEntity : uploadProdAuditEntityList) {
            for (EntProdAuditItemEntity entProdAuditItemEntity : entProdAuditEntity.getPmmProdAuditItemEntityList()) {
                if (entProdAuditItemEntity.getGoodsId() != 0L) {
                    EntProdPoolUniqueKey uniqueKey = getUniqueKey(entProdAuditItemEntity);

                    EntProdPool entProdPool = unique2ProdPoolMap.get(uniqueKey);
                    // A new record is created only when no loaded record has the item's key.
                    if (entProdPool == null) {
                        entProdPool = createNewProdPool(protocolMap, entProdAuditItemEntity);
                    }
                    // Item values are applied in the same way to reused and newly created records.
                    updateProdPoolByProdAuditItem(entProdAuditItemEntity, entProdPool);

                    upsertPmmProdPools.put(uniqueKey, entProdPool);
                }
            }
        }
        return upsertPmmProdPools;
    }

    /**
     * Creates an unsaved pool record on the self-operated platform, visible by default, with goods
     * info copied from the item. When the item's protocol was loaded, its org, purchase mode,
     * visibility and status are applied, and the org list is filled. That list comes from the
     * matching protocol item's purchase orgs for differing-area protocols, or from the protocol's
     * orgs otherwise. When the protocol is not in the map, for example protocol id 0, these fields
     * keep their defaults.
     */
    private EntProdPool createNewProdPool(Map<Long, EntProtocolEntity> protocolMap, EntProdAuditItemEntity entProdAuditItemEntity) {
        EntProdPool entProdPool = new EntProdPool();
        entProdPool.setPlatform(EcPlatformEnum.ECPLATFORM_SELF.getVal());
        entProdPool.setProtocolEntryID(entProdAuditItemEntity.getProtocolEntryId());
        entProdPool.setName(entProdAuditItemEntity.getGoodsName());
        entProdPool.setProductId(entProdAuditItemEntity.getGoodsId());
        entProdPool.setProtocolId(entProdAuditItemEntity.getProtocolId());
        entProdPool.setGoodVisible(true);

        EntGoodsInfo entGoodsInfo = new EntGoodsInfo();
        entGoodsInfo.setSupplierId(entProdAuditItemEntity.getSupplierId());
        entGoodsInfo.setGoodsNumber(entProdAuditItemEntity.getGoodsNumber());
        entGoodsInfo.setGoodsName(entProdAuditItemEntity.getGoodsName());
        entGoodsInfo.setClassId(entProdAuditItemEntity.getClassId());
        entGoodsInfo.setGoodsId(entProdAuditItemEntity.getGoodsId());
        entGoodsInfo.setBarcode(entProdAuditItemEntity.getBarcode());
        entGoodsInfo.setTaxRate(entProdAuditItemEntity.getTaxRate());
        entGoodsInfo.setTaxRateId(entProdAuditItemEntity.getTaxRateId());
        entGoodsInfo.setTaxPrice(entProdAuditItemEntity.getTaxPrice());
        entGoodsInfo.setPrice(entProdAuditItemEntity.getPrice());
        entGoodsInfo.setShopPrice(entProdAuditItemEntity.getShopPrice());
        entGoodsInfo.setUnitId(entProdAuditItemEntity.getUnitId());
        entProdPool.setPmmGoodsInfo(entGoodsInfo);

        EntProtocolEntity entProtocolEntity = protocolMap.get(entProdAuditItemEntity.getProtocolId());
        if (entProtocolEntity != null) {
            entProdPool.setCreateOrgID(entProtocolEntity.getOrgId());
            entProdPool.setCentralPurType(entProtocolEntity.getPurMode());
            entProdPool.setGoodVisible(entProtocolEntity.isGoodsVisible());
            entProdPool.setProtocolStatus(entProtocolEntity.getProtocolStatus());

            // For differing-area protocols, the first protocol item with the same entry id and a
            // non-empty purchase-org list supplies both the org list and the plan id, and the
            // search stops there. A matching item with an empty org list is passed over. The
            // protocol item's entry id is unboxed by longValue, so it must be non-null.
            if (entProtocolEntity.isDifferentArea()) {
                for (EntProtocolItemEntity entProtocolItemEntity : entProtocolEntity.getPmmProtocolItemEntityList()) {
                    if (entProtocolItemEntity.getProtocolEntryID().longValue() == entProdAuditItemEntity.getProtocolEntryId()) {
                        if (!entProtocolItemEntity.getPurOrgIds().isEmpty()) {
                            entProdPool.setOrgIdList(entProtocolItemEntity.getPurOrgIds());
                            entProdPool.setPurPlanId(entProtocolItemEntity.getPurPlanId());
                            break;
                        }
                    }
                }
            } else {
                entProdPool.setOrgIdList(entProtocolEntity.getOrgIds());
            }
        }
        return entProdPool;
    }

    /**
     * Settles visibility first, then copies the item's values over the pool record. While the
     * record is visible, null and 0 org ids are removed from its org list in place. If any orgs
     * remain, the record becomes not visible. For example, [0, 12] shrinks to [12] and the record
     * is hidden, while [0] shrinks to [] and the record stays visible. The org list must be
     * non-null and modifiable for removeIf.
     */
    private void updateProdPoolByProdAuditItem(EntProdAuditItemEntity entProdAuditItemEntity, EntProdPool entProdPool) {
        if (entProdPool.getGoodVisible()) {
            entProdPool.getOrgIdList().removeIf(item -> item == null || item.longValue() == 0L);
            if (!entProdPool.getOrgIdList().isEmpty()) {
                entProdPool.setGoodVisible(Boolean.FALSE);
            }
        }
        // Every field below overwrites whatever the pool record held, including on records loaded
        // from the database.
        entProdPool.setProdPoolId(entProdAuditItemEntity.getProdPoolId());
        entProdPool.setLadderPrices(entProdAuditItemEntity.getLadderPriceList());
        entProdPool.setMinOrderQty(entProdAuditItemEntity.getMinOrderQty());
        entProdPool.setMinPackageQty(entProdAuditItemEntity.getMinPackageQty());
        entProdPool.setLeadtime(entProdAuditItemEntity.getLeadtime());
        entProdPool.setAuditOrgID(entProdAuditItemEntity.getAuditOrgId());
        entProdPool.setPriceType(entProdAuditItemEntity.getPriceType());
        entProdPool.setTaxPrice(entProdAuditItemEntity.getTaxPrice());
        entProdPool.setTaxRateID(entProdAuditItemEntity.getTaxRateId());
        entProdPool.setTaxRate(entProdAuditItemEntity.getTaxRate());
        entProdPool.setPrice(entProdAuditItemEntity.getPrice());
        entProdPool.setUnit(entProdAuditItemEntity.getUnitId());
        entProdPool.setEffectDate(entProdAuditItemEntity.getPriceEffectDate());
        entProdPool.setInvalidDate(entProdAuditItemEntity.getPriceInvalidDate());
        entProdPool.setLabelIds(entProdAuditItemEntity.getProdLabelIds());

        // A non-blank restriction copies both the restriction and the regions. A blank one sets
        // ALL_REGIONS and leaves the record's existing regions as they are.
        String regionRestriction = entProdAuditItemEntity.getRegionRestriction();
        if (StringUtils.isNotBlank(regionRestriction)) {
            entProdPool.setRegionRestriction(regionRestriction);
            entProdPool.setRegions(entProdAuditItemEntity.getRegions());
        } else {
            entProdPool.setRegionRestriction(MalRegionRestriction.ALL_REGIONS.getVal());
        }
    }


    /**
     * Reads the bills with the given ids through the flat-query reader below.
     */
    @Override
    public List<EntProdAuditEntity> getPmmProdAuditEntityListByIds(List<Long> prodAuditIds) {
        QFilter qFilter = new QFilter("id", "in", prodAuditIds);
        return getPmmProdAuditEntityListByFilters(Collections.singletonList(qFilter));
    }

    /**
     * Reads bills with one flat query and rebuilds entities from it. Because entries, ladder
     * sub-entries and labels are joined, a bill comes back as many rows. Rows are grouped into one
     * entity per bill id. Within a bill, rows with the same goods and protocol-entry ids fold into
     * one item. Ladder tiers are de-duplicated per item by starting quantity, and labels by id.
     * The result order follows a HashMap, not the query.
     */
    @Override
    public List<EntProdAuditEntity> getPmmProdAuditEntityListByFilters(List<QFilter> qFilters) {
        Map<Long, EntProdAuditEntity> pmmProdAuditEntityMap = new HashMap<>(64);

        // The loop below reads columns only by these names. Reading another field means adding it
        // to this list as well.
        String selectFields = "id,billno,origin,biztype,entryentity.entrysupplier.id,entryentity.goods.id," +
                "entryentity.goods.taxrateid,entryentity.srcbilltype,entryentity.goods.taxprice," +
                "entryentity.goods.taxrateid.taxrate,entryentity.goods.taxrateid.id,entryentity.goods.name," +
                "entryentity.goods.number,entryentity.note,entryentity.entryresult,entryentity.taxprice,entryentity.price," +
                "org.id,entryentity.srcbillid,entryentity.unit.id,protocolid.id,entryentity.protocolentry.billid," +
                "entryentity.protocolentry.purplanid,entryentity.protocolentry.id,entryentity.prodlabel.fbasedataid.id," +
                "entryentity.priceeffectdate,entryentity.priceinvaliddate,entryentity.subentryentity.qtyfrom," +
                "entryentity.subentryentity.qtyto,entryentity.subentryentity.ladprice,entryentity" +
                ".minorderqty,entryentity.minpackageqty,entryentity.leadtime,creator,createtime,cfmdate," +
                "cfm,supplier.id,supplier.bizpartner.id,entryentity.barcode,entryentity.class.id,entryentity.shopprice," +
                "entryentity.pricetype,entryentity.auxpty.id,entryentity.protocolentry.materialname," +
                "entryentity.material.group.id,curr.id,entryentity.protocolentry.unit.id," +
                "entryentity.entrysupplier.bizpartner.id,entryentity.entrysupplier.createorg.id," +
                "entryentity.protocolentry.material.number,entryentity.prodpool,entryentity.entryaddressdata_tag,entryentity.protocol.id";

        // Shared across all rows: for each folded item, the set of ladder starting quantities
        // already added.
        Map<EntProdAuditItemEntity, Set<BigDecimal>> qtyFromSetMap = new HashMap<>(64);

        // The trace id of the current request names the query. Try-with-resources closes the
        // DataSet even when a row fails.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "pmm_prodaudit", selectFields, qFilters.toArray(new QFilter[0]), null)) {

            for (Row row : dataSet) {
                // The first row of a bill creates its entity, and later rows of the same bill
                // reuse it. Header fields are simply rewritten on each row.
                EntProdAuditEntity entProdAuditEntity =
                        pmmProdAuditEntityMap.computeIfAbsent(row.getLong("id"), id -> new EntProdAuditEntity());
                entProdAuditEntity.setId(row.getLong("id"));
                entProdAuditEntity.setBillNo(row.getString("billno"));
                entProdAuditEntity.setBizType(row.getString("biztype"));
                entProdAuditEntity.setOrgId(row.getLong("org.id"));
                // Null supplier and business partner columns leave the entity's existing values in
                // place.
                if (row.getLong("supplier.id") != null) {
                    entProdAuditEntity.setSupplierId(row.getLong("supplier.id"));
                }
                if (row.getLong("supplier.bizpartner.id") != null) {
                    entProdAuditEntity.setBizPartnerId(row.getLong("supplier.bizpartner.id"));
                }

                // Each row starts with a fresh item. The item is replaced by an existing one when
                // the fold key matches, so only genuinely new keys produce new items.
                EntProdAuditItemEntity entProdAuditItemEntity = new EntProdAuditItemEntity();
                boolean itemInitialized = false;
                for (EntProdAuditItemEntity initializedProdAuditItemEntity : entProdAuditEntity.getPmmProdAuditItemEntityList()) {
                    // The fold key joins goods id and protocol-entry id with "_". For example,
                    // goods 5 and entry 9 give "5_9", and a later row with the same pair updates
                    // that item instead of adding one.
                    if (StringUtils.equals(
                            initializedProdAuditItemEntity.getGoodsId() + SPLIT + initializedProdAuditItemEntity.getProtocolEntryId(),
                            row.getString("entryentity.goods.id") + SPLIT + row.getLong("entryentity.protocolentry.id"))) {

                        entProdAuditItemEntity = initializedProdAuditItemEntity;
                        itemInitialized = true;
                    }
                }

                // Scalar fields are written on every row, so folded rows overwrite the item with
                // the same entry values each time.
                entProdAuditItemEntity.setAuditOrgId(row.getLong("org.id"));
                Long supplierId = row.getLong("entryentity.entrysupplier.id");
                // Missing supplier, business partner, create org and tax rate ids are stored as 0
                // rather than null.
                entProdAuditItemEntity.setSupplierId(supplierId == null ? 0L : supplierId);
                Long bizPartnerId = row.getLong("entryentity.entrysupplier.bizpartner.id");
                entProdAuditItemEntity.getPmmSupplierInfo().setBizPartnerId(bizPartnerId == null ? 0L : bizPartnerId);
                Long createOrgId = row.getLong("entryentity.entrysupplier.createorg.id");
                entProdAuditItemEntity.getPmmSupplierInfo().setCreateOrgId(createOrgId == null ? 0L : createOrgId);

                entProdAuditItemEntity.setEntryResult(row.getString("entryentity.entryresult"));
                entProdAuditItemEntity.setPrice(row.getBigDecimal("entryentity.price"));
                entProdAuditItemEntity.setBarcode(row.getString("entryentity.barcode"));
                entProdAuditItemEntity.setClassId(row.getLong("entryentity.class.id"));
                entProdAuditItemEntity.setGoodsId(row.getLong("entryentity.goods.id"));
                entProdAuditItemEntity.setGoodsName(row.getString("entryentity.goods.name"));
                entProdAuditItemEntity.setGoodsNumber(row.getString("entryentity.goods.number"));
                entProdAuditItemEntity.setUnitId(row.getLong("entryentity.unit.id"));
                Long taxRateId = row.getLong("entryentity.goods.taxrateid.id");
                entProdAuditItemEntity.setTaxRateId(taxRateId == null ? 0L : taxRateId);
                entProdAuditItemEntity.setTaxRate(row.getBigDecimal("entryentity.goods.taxrateid.taxrate"));
                entProdAuditItemEntity.setTaxPrice(row.getBigDecimal("entryentity.taxprice"));
                entProdAuditItemEntity.setShopPrice(row.getBigDecimal("entryentity.shopprice"));
                entProdAuditItemEntity.setSrcBillType(row.getString("entryentity.srcbilltype"));
                entProdAuditItemEntity.setSrcBillId(row.getString("entryentity.srcbillid"));

                // The seen set is kept per item, the entry this row folds into. A starting quantity
                // is added once for each entry. stripTrailingZeros makes 10 and 10.00 count as one
                // value.
                Set<BigDecimal> qtyFromSet = qtyFromSetMap.computeIfAbsent(entProdAuditItemEntity, item -> new HashSet<>());
                BigDecimal qtyFrom = row.getBigDecimal("entryentity.subentryentity.qtyfrom");
                if (qtyFrom != null && qtyFromSet.add(qtyFrom.stripTrailingZeros())) {
                    LadderPrice ladderPrice = new LadderPrice();
                    ladderPrice.setQtyfrom(qtyFrom);
                    ladderPrice.setQtyto(row.getBigDecimal("entryentity.subentryentity.qtyto"));
                    ladderPrice.setLadprice(row.getBigDecimal("entryentity.subentryentity.ladprice"));
                    ladderPrice.setTaxRate(row.getBigDecimal("entryentity.goods.taxrateid.taxrate"));
                    entProdAuditItemEntity.getLadderPriceList().add(ladderPrice);
                }

                // The label is added only if not already present, because the row fan-out repeats
                // the same label once per ladder row. An entry without labels reads no label id.
                Long labelId = row.getLong("entryentity.prodlabel.fbasedataid.id");
                if (labelId != null && labelId != 0L && !entProdAuditItemEntity.getProdLabelIds().contains(labelId)) {
                    entProdAuditItemEntity.getProdLabelIds().add(labelId);
                }

                entProdAuditItemEntity.setLeadtime(row.getInteger("entryentity.leadtime"));
                entProdAuditItemEntity.setMinOrderQty(row.getBigDecimal("entryentity.minorderqty"));
                entProdAuditItemEntity.setMinPackageQty(row.getInteger("entryentity.minpackageqty"));
                entProdAuditItemEntity.setPriceEffectDate(row.getDate("entryentity.priceeffectdate"));
                entProdAuditItemEntity.setProtocolEntryId(row.getLong("entryentity.protocolentry.id"));
                // 单据头协议为默认值，分录协议、协议分录所属协议有值时依次覆盖
                Long protocolId = row.getLong("protocolid.id");
                if (protocolId != null) {
                    entProdAuditEntity.setProtocolId(protocolId);
                    entProdAuditItemEntity.setProtocolId(protocolId);
                }
                // For example, header protocol 3, entry protocol 4 and protocol-entry bill 5 give
                // the item 5, while the header keeps 3. With only the header set, the item gets 3.
                protocolId = row.getLong("entryentity.protocol.id");
                if (protocolId != null && protocolId != 0L) {
                    entProdAuditItemEntity.setProtocolId(protocolId);
                }
                protocolId = row.getLong("entryentity.protocolentry.billid");
                if (protocolId != null && protocolId != 0L) {
                    entProdAuditItemEntity.setProtocolId(protocolId);
                }

                entProdAuditItemEntity.setPriceInvalidDate(row.getDate("entryentity.priceinvaliddate"));
                entProdAuditItemEntity.setPriceType(row.getString("entryentity.pricetype"));
                entProdAuditItemEntity.setAuxptyId(row.getLong("entryentity.auxpty.id"));
                entProdAuditItemEntity.setCurrId(row.getLong("curr.id"));

                // A new protocol-entry info object is built on every row from the same entry
                // columns, replacing the one from the previous row.
                EntProtocolEntryInfo entProtocolEntryInfo = new EntProtocolEntryInfo();
                entProtocolEntryInfo.setId(entProdAuditItemEntity.getProtocolEntryId());
                entProtocolEntryInfo.setMaterialName(row.getString("entryentity.protocolentry.materialname"));
                entProtocolEntryInfo.setMaterialNumber(row.getString("entryentity.protocolentry.material.number"));
                Long materialGroupId = row.getLong("entryentity.material.group.id");
                entProtocolEntryInfo.setUnitId(row.getLong("entryentity.protocolentry.unit.id"));
                entProdAuditItemEntity.setPmmProtocolEntryInfo(entProtocolEntryInfo);
                entProdAuditItemEntity.setMaterialGroupId(materialGroupId == null ? 0L : materialGroupId);
                entProdAuditItemEntity.setProdPoolId(row.getLong("entryentity.prodpool"));
                // Regions are parsed again on each row and replace the item's previous region
                // list.
                prodAuditEntityAddRegionFromDynAddressDataProperty(entProdAuditItemEntity,
                        row.getString("entryentity.entryaddressdata_tag"));

                // Only an item created on this row is appended. Folded rows have already updated
                // an item that is in the list.
                if (!itemInitialized) {
                    entProdAuditEntity.getPmmProdAuditItemEntityList().add(entProdAuditItemEntity);
                }
            }
        }

        // One entity per distinct bill id found. Filters that match no rows give an empty list.
        return new ArrayList<>(pmmProdAuditEntityMap.values());
    }

    /**
     * Rebuilds entities from loaded bill objects, one per object, with one item per entry and no
     * folding. Every field is read only when its property exists, so objects loaded with a partial
     * field list still convert. Objects flagged as query objects are skipped. An empty input
     * returns an empty list at once.
     */
    @Override
    public List<EntProdAuditEntity> getPmmProdAuditEntityListByDyns(List<DynamicObject> pmmProdAuditDyns) {
        List<EntProdAuditEntity> res = new ArrayList<>(pmmProdAuditDyns.size());
        if (pmmProdAuditDyns.isEmpty()) {
            return res;
        }
        // Header properties are taken from the first object's type and then used for every object,
        // so all objects are expected to share one type.
        DataEntityPropertyCollection properties = pmmProdAuditDyns.get(0).getDynamicObjectType()
                .getProperties();
        for (DynamicObject pmmProdAuditDyn : pmmProdAuditDyns) {
            if (pmmProdAuditDyn.isQueryObj()) {
                continue;
            }

            EntProdAuditEntity entProdAuditEntity = new EntProdAuditEntity();
            entProdAuditEntity.setId(pmmProdAuditDyn.getLong("id"));
            entProdAuditEntity.setBillNo(pmmProdAuditDyn.getString("billno"));
            if (properties.containsKey("biztype")) {
                entProdAuditEntity.setBizType(pmmProdAuditDyn.getString("biztype"));
            }
            if (properties.containsKey("org_id")) {
                entProdAuditEntity.setOrgId(pmmProdAuditDyn.getLong("org_id"));
            }
            if (properties.containsKey("supplier_id")) {
                entProdAuditEntity.setSupplierId(pmmProdAuditDyn.getLong("supplier_id"));
            }
            if (properties.containsKey("protocolid_id")) {
                entProdAuditEntity.setProtocolId(pmmProdAuditDyn.getLong("protocolid_id"));
            }
            if (properties.containsKey("entryentity")) {
                DynamicObjectCollection entryCol = pmmProdAuditDyn.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryDyn : entryCol) {
                    EntProdAuditItemEntity entProdAuditItemEntity = new EntProdAuditItemEntity();
                    // The item's audit org copies the header org, which has to be set above before
                    // entries are read.
                    entProdAuditItemEntity.setAuditOrgId(entProdAuditEntity.getOrgId());
                    if (properties.containsKey("curr_id")) {
                        entProdAuditItemEntity.setCurrId(pmmProdAuditDyn.getLong("curr_id"));
                    }

                    // <editor-fold desc="供应商">
                    if (entryDyn.containsProperty("entrysupplier_id")) {
                        entProdAuditItemEntity.setSupplierId(entryDyn.getLong("entrysupplier_id"));

                        // The supplier object may be null even when its id property exists. In
                        // that case only the supplier id is set on the item.
                        DynamicObject entrySupplierDyn = entryDyn.getDynamicObject("entrysupplier");
                        if (entrySupplierDyn != null) {
                            if (entrySupplierDyn.containsProperty("bizpartner_id")) {
                                entProdAuditItemEntity.getPmmSupplierInfo().setBizPartnerId(
                                        entrySupplierDyn.getLong("bizpartner_id"));
                            }
                            if (entrySupplierDyn.containsProperty("createorg_id")) {
                                entProdAuditItemEntity.getPmmSupplierInfo().setCreateOrgId(
                                        entrySupplierDyn.getLong("createorg_id"));
                            }
                        }
                    }
                    // </editor-fold>

                    if (entryDyn.containsProperty("entryresult")) {
                        entProdAuditItemEntity.setEntryResult(entryDyn.getString("entryresult"));
                    }
                    if (entryDyn.containsProperty("price")) {
                        entProdAuditItemEntity.setPrice(entryDyn.getBigDecimal("price"));
                    }
                    if (entryDyn.containsProperty("barcode")) {
                        entProdAuditItemEntity.setBarcode(entryDyn.getString("barcode"));
                    }
                    if (entryDyn.containsProperty("class_id")) {
                        entProdAuditItemEntity.setClassId(entryDyn.getLong("class_id"));
                    }
                    if (entryDyn.containsProperty("goods_id")) {
                        entProdAuditItemEntity.setGoodsId(entryDyn.getLong("goods_id"));
                    }
                    if (entryDyn.containsProperty("unit_id")) {
                        entProdAuditItemEntity.setUnitId(entryDyn.getLong("unit_id"));
                    }

                    // <editor-fold desc="协议物料信息">
                    if (entryDyn.containsProperty("material_id")) {
                        entProdAuditItemEntity.setMaterialId(entryDyn.getLong("material_id"));

                        DynamicObject materialDyn = entryDyn.getDynamicObject("material");
                        if (materialDyn != null) {
                            // The material block and the protocol-entry block below both fill the
                            // same entry-info object, creating it only if the item has none yet.
                            EntProtocolEntryInfo entProtocolEntryInfo = entProdAuditItemEntity.getPmmProtocolEntryInfo();
                            if(entProtocolEntryInfo==null){
                                entProtocolEntryInfo = new EntProtocolEntryInfo();
                            }

                            entProtocolEntryInfo.setMaterialNumber(materialDyn.getString("number"));
                            if(materialDyn.containsProperty("group_id")){
                                entProdAuditItemEntity.setMaterialGroupId(materialDyn.getLong("group_id"));
                            }
                            entProdAuditItemEntity.setPmmProtocolEntryInfo(entProtocolEntryInfo);
                        }
                    }
                    // </editor-fold>

                    // <editor-fold desc="商品信息">
                    if (entryDyn.containsProperty("goods")) {
                        DynamicObject goodsDyn = entryDyn.getDynamicObject("goods");
                        if (goodsDyn != null) {
                            if (goodsDyn.containsProperty("taxrateid_id")) {
                                entProdAuditItemEntity.setTaxRateId(goodsDyn.getLong("taxrateid_id"));
                            }
                            if (goodsDyn.containsProperty("number")) {
                                entProdAuditItemEntity.setGoodsNumber(goodsDyn.getString("number"));
                            }
                            if (goodsDyn.containsProperty("name")) {
                                entProdAuditItemEntity.setGoodsName(goodsDyn.getString("name"));
                            }
                        }
                    }
                    // </editor-fold>

                    if (entryDyn.containsProperty("taxprice")) {
                        entProdAuditItemEntity.setTaxPrice(entryDyn.getBigDecimal("taxprice"));
                    }
                    if (entryDyn.containsProperty("shopprice")) {
                        entProdAuditItemEntity.setShopPrice(entryDyn.getBigDecimal("shopprice"));
                    }
                    if (entryDyn.containsProperty("srcbilltype")) {
                        entProdAuditItemEntity.setSrcBillType(entryDyn.getString("srcbilltype"));
                    }
                    if (entryDyn.containsProperty("srcbillid")) {
                        entProdAuditItemEntity.setSrcBillId(entryDyn.getString("srcbillid"));
                    }

                    // <editor-fold desc="阶梯价格">
                    if (entryDyn.containsProperty("subentryentity")) {
                        DynamicObjectCollection subEntryCol = entryDyn.getDynamicObjectCollection("subentryentity");
                        // Tiers are appended in collection order. Unlike the query reader, no tax
                        // rate is set on them and no de-duplication is done.
                        for (DynamicObject subEntryDyn : subEntryCol) {
                            LadderPrice ladderPrice = new LadderPrice();
                            ladderPrice.setQtyfrom(subEntryDyn.getBigDecimal("qtyfrom"));
                            ladderPrice.setQtyto(subEntryDyn.getBigDecimal("qtyto"));
                            ladderPrice.setLadprice(subEntryDyn.getBigDecimal("ladprice"));
                            entProdAuditItemEntity.getLadderPriceList().add(ladderPrice);
                        }
                    }
                    // </editor-fold>

                    // <editor-fold desc="商品标签">
                    if (entryDyn.containsProperty("prodlabel")) {
                        DynamicObjectCollection prodLabelCol = entryDyn.getDynamicObjectCollection("prodlabel");
                        for (DynamicObject prodLabelDyn : prodLabelCol) {
                            // Label ids are appended as stored, one per multi-select row.
                            entProdAuditItemEntity.getProdLabelIds().add(prodLabelDyn.getLong("fbasedataid_id"));
                        }
                    }
                    // </editor-fold>

                    if (entryDyn.containsProperty("leadtime")) {
                        entProdAuditItemEntity.setLeadtime(entryDyn.getInt("leadtime"));
                    }
                    if (entryDyn.containsProperty("minorderqty")) {
                        entProdAuditItemEntity.setMinOrderQty(entryDyn.getBigDecimal("minorderqty"));
                    }
                    if (entryDyn.containsProperty("minpackageqty")) {
                        entProdAuditItemEntity.setMinPackageQty(entryDyn.getInt("minpackageqty"));
                    }
                    if (entryDyn.containsProperty("priceeffectdate")) {
                        entProdAuditItemEntity.setPriceEffectDate(entryDyn.getDate("priceeffectdate"));
                    }
                    if (entryDyn.containsProperty("priceinvaliddate")) {
                        entProdAuditItemEntity.setPriceInvalidDate(entryDyn.getDate("priceinvaliddate"));
                    }

                    if (entryDyn.containsProperty("protocolentry_id")) {
                        entProdAuditItemEntity.setProtocolEntryId(entryDyn.getLong("protocolentry_id"));
                    }

                    // 协议：先取分录协议，再取协议分录所属协议，均无值时取单据头协议
                    if (entryDyn.containsProperty("protocol_id")) {
                        entProdAuditItemEntity.setProtocolId(entryDyn.getLong("protocol_id"));
                    }
                    if (entryDyn.containsProperty("protocolentry")) {
                        DynamicObject protocolEntryDyn = entryDyn.getDynamicObject("protocolentry");
                        if (protocolEntryDyn != null) {
                            if (protocolEntryDyn.containsProperty("billid")) {
                                entProdAuditItemEntity.setProtocolId(protocolEntryDyn.getLong("billid"));
                            }

                            EntProtocolEntryInfo entProtocolEntryInfo = entProdAuditItemEntity.getPmmProtocolEntryInfo();
                            if(entProtocolEntryInfo==null){
                                entProtocolEntryInfo = new EntProtocolEntryInfo();
                            }

                            if (protocolEntryDyn.containsProperty("materialname")) {
                                entProtocolEntryInfo.setMaterialName(protocolEntryDyn.getString("materialname"));
                            }
                            if (protocolEntryDyn.containsProperty("unit_id")) {
                                entProtocolEntryInfo.setUnitId(protocolEntryDyn.getLong("unit_id"));
                            }
                            if (protocolEntryDyn.containsProperty("taxprice")) {
                                entProtocolEntryInfo.setTaxPrice(protocolEntryDyn.getBigDecimal("taxprice"));
                            }
                            if (protocolEntryDyn.containsProperty("price")) {
                                entProtocolEntryInfo.setPrice(protocolEntryDyn.getBigDecimal("price"));
                            }
                            if (protocolEntryDyn.containsProperty("taxrate")) {
                                entProtocolEntryInfo.setTaxRate(protocolEntryDyn.getBigDecimal("taxrate"));
                            }
                            if (protocolEntryDyn.containsProperty("taxrateid_id")) {
                                entProtocolEntryInfo.setTaxRateId(protocolEntryDyn.getLong("taxrateid_id"));
                            }
                            entProdAuditItemEntity.setPmmProtocolEntryInfo(entProtocolEntryInfo);
                        }
                    }
                    // Zero means no entry-level source supplied a protocol, so the header protocol
                    // is used. For example, entry protocol 0, no protocol entry and header
                    // protocol 8 give the item 8.
                    if (entProdAuditItemEntity.getProtocolId() == 0) {
                        entProdAuditItemEntity.setProtocolId(entProdAuditEntity.getProtocolId());
                    }

                    if (entryDyn.containsProperty("pricetype")) {
                        entProdAuditItemEntity.setPriceType(entryDyn.getString("pricetype"));
                    }
                    if (entryDyn.containsProperty("auxpty_id")) {
                        entProdAuditItemEntity.setAuxptyId(entryDyn.getLong("auxpty_id"));
                    }
                    if (entryDyn.containsProperty("prodpool_id")) {
                        entProdAuditItemEntity.setProdPoolId(entryDyn.getLong("prodpool_id"));
                    }
                    // Region data is parsed with the same helper as the query reader, so both
                    // readers fill regions in the same way.
                    if (entryDyn.containsProperty("entryaddressdata_tag")) {
                        prodAuditEntityAddRegionFromDynAddressDataProperty(
                                entProdAuditItemEntity, entryDyn.getString("entryaddressdata_tag"));
                    }

                    // Every entry becomes its own item, in collection order.
                    entProdAuditEntity.getPmmProdAuditItemEntityList().add(entProdAuditItemEntity);
                }
            }

            res.add(entProdAuditEntity);
        }

        return res;
    }

    /**
     * Parses the JSON address tag written by createEntry back into the item's regions and
     * restriction. A blank tag returns at once and leaves the item untouched. A missing addressIds
     * key gives an empty region list, and a missing regionrestriction gives a null restriction.
     */
    private void prodAuditEntityAddRegionFromDynAddressDataProperty(
            EntProdAuditItemEntity entProdAuditItemEntity, String entryaddressdata) {
        if (StringUtils.isBlank(entryaddressdata)) {
            return;
        }
        Map<String, Object> addressData = SerializationUtils.fromJsonString(entryaddressdata, Map.class);
        // The JSON map is untyped, so the id list is cast without a check.
        List<Object> addressIds = (List<Object>) addressData.getOrDefault("addressIds", new ArrayList<>());
        List<EntProdPoolRegion> entProdPoolRegions = new ArrayList<>(addressIds.size());
        for (Object addressId : addressIds) {
            EntProdPoolRegion entProdPoolRegion = new EntProdPoolRegion();
            // Each id is converted through its string form, so the element's text must be a plain
            // integer for Long.parseLong to accept it.
            entProdPoolRegion.setId(Long.parseLong(String.valueOf(addressId)));
            entProdPoolRegions.add(entProdPoolRegion);
        }
        entProdAuditItemEntity.setRegions(entProdPoolRegions);
        entProdAuditItemEntity.setRegionRestriction((String) addressData.get("regionrestriction"));
    }

    /**
     * Builds the pool-matching key from goods, protocol, protocol entry and pool id, with a null
     * pool id stored as 0. For example, goods 5, protocol 3, entry 9 and no pool give the key (5,
     * 3, 9, 0).
     */
    @Override
    public EntProdPoolUniqueKey getUniqueKey(EntProdAuditItemEntity entProdAuditItemEntity) {
        EntProdPoolUniqueKey entProdPoolUniqueKey = new EntProdPoolUniqueKey();
        entProdPoolUniqueKey.setGoodsId(entProdAuditItemEntity.getGoodsId());
        entProdPoolUniqueKey.setProtocolId(entProdAuditItemEntity.getProtocolId());
        entProdPoolUniqueKey.setProtocolEntryId(entProdAuditItemEntity.getProtocolEntryId());
        entProdPoolUniqueKey.setProdPoolId(entProdAuditItemEntity.getProdPoolId() == null ? 0L : entProdAuditItemEntity.getProdPoolId());
        return entProdPoolUniqueKey;
    }

    /**
     * Drafts an unsaved "pmm_prodmanage" goods object for each item that has protocol-entry info,
     * keyed by protocol entry id. The category is the given categoryId, or, when that is 0, the
     * category mapped from the item's material group. Items left without a category produce no
     * goods. Their material numbers are collected into one localized message. Items with no
     * protocol-entry info are skipped without a message. The result carries the goods map and,
     * when there were failures, the message.
     */
    @Override
    public EntQuickCreateGoodsResult quickCreateGoods(List<EntProdAuditItemEntity> entProdAuditItemEntityList, Long categoryId) {
        EntQuickCreateGoodsResult entQuickCreateGoodsResult = new EntQuickCreateGoodsResult();
        // Sized at four times the item count.
        Map<Long, DynamicObject> protocolEntryId2GoodsDynMap = new HashMap<>(entProdAuditItemEntityList.size() << 2);

        Set<Long> materialGroupIdSet = new HashSet<>(entProdAuditItemEntityList.size());
        for (EntProdAuditItemEntity entProdAuditItemEntity : entProdAuditItemEntityList) {
            materialGroupIdSet.add(entProdAuditItemEntity.getMaterialGroupId());
        }
        // 未指定商品分类时，按物料分类与商品分类的映射关系取商品分类
        Map<Long, Long> materialGroupId2GoodsCategoryIdMap = null;
        if (categoryId == 0L) {
            materialGroupId2GoodsCategoryIdMap = getMaterialGroupId2GoodsCategoryIdMap(materialGroupIdSet);
        }

        List<String> failMaterialNumberList = new ArrayList<>(entProdAuditItemEntityList.size());

        for (EntProdAuditItemEntity entProdAuditItemEntity : entProdAuditItemEntityList) {
            // The object is created before any checks, so it is dropped for items that are
            // skipped.
            DynamicObject goodsDyn = CommonUtil.createDefaultDyn("pmm_prodmanage");
            if (entProdAuditItemEntity.getPmmProtocolEntryInfo() != null) {
                Long goodsCategoryId = categoryId;
                // The mapping is consulted only when the caller passed 0. For example, material
                // group 21 mapped to category 30 gives 30. An unmapped group 22 gives null, and
                // that item's material number goes to the failure list.
                if (materialGroupId2GoodsCategoryIdMap != null && (goodsCategoryId == null || goodsCategoryId == 0L)) {
                    goodsCategoryId = materialGroupId2GoodsCategoryIdMap.get(entProdAuditItemEntity.getMaterialGroupId());
                }
                if (goodsCategoryId == null || goodsCategoryId == 0L) {
                    failMaterialNumberList.add(entProdAuditItemEntity.getPmmProtocolEntryInfo().getMaterialNumber());
                    continue;
                }
                // Each draft gets a newly generated global id and origin "1", the same origin that
                // createProdAuditDyn writes.
                goodsDyn.set("id", DBServiceHelper.genGlobalLongId());
                goodsDyn.set("origin", "1");
                goodsDyn.set("category_id", goodsCategoryId);
                goodsDyn.set("name", entProdAuditItemEntity.getPmmProtocolEntryInfo().getMaterialName());
                goodsDyn.set("price", entProdAuditItemEntity.getPmmProtocolEntryInfo().getPrice());
                goodsDyn.set("taxrateid", entProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxRateId());
                goodsDyn.set("taxrate", entProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxRate());
                goodsDyn.set("taxprice", entProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxPrice());
                // The shop price is filled from the protocol entry's tax price, the same value
                // used for taxprice.
                goodsDyn.set("shopprice", entProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxPrice());
                goodsDyn.set("unit", entProdAuditItemEntity.getPmmProtocolEntryInfo().getUnitId());
                // The same fixed standard id that getMaterialGroupId2GoodsCategoryIdMap filters
                // on.
                goodsDyn.set("standard", Long.parseLong("944841720602823680"));
                goodsDyn.set("bizpartner_id", entProdAuditItemEntity.getPmmSupplierInfo().getBizPartnerId());
                goodsDyn.set("supplier_id", entProdAuditItemEntity.getSupplierId());
                goodsDyn.set("createorg_id", entProdAuditItemEntity.getPmmSupplierInfo().getCreateOrgId());
                goodsDyn.set("curr_id", entProdAuditItemEntity.getCurrId());

                materialGroupIdSet.add(entProdAuditItemEntity.getMaterialGroupId());

                // Keyed by protocol entry id. A later item with the same entry id replaces the
                // earlier draft.
                protocolEntryId2GoodsDynMap.put(entProdAuditItemEntity.getProtocolEntryId(), goodsDyn);
            }
        }

        // Failed material numbers are joined with commas into the {0} placeholder, for example two
        // failures give "M1,M2". With no failures the message is left unset.
        if (!failMaterialNumberList.isEmpty()) {
            String msg =
                    ResManager.loadKDString("物料{0}对应的物料分类没有关联商品分类，无法自动创建商品，请先到【物料分类映射】维护对应关系。",
                            "EntProdAuditServicImpl_0", "scm-ent-business",
                            StringUtils.join(failMaterialNumberList.toArray(), ","));
            entQuickCreateGoodsResult.setMsg(msg);
        }

        entQuickCreateGoodsResult.setProtocolEntryId2GoodsDynMap(protocolEntryId2GoodsDynMap);
        return entQuickCreateGoodsResult;

    }

    /**
     * Maps material group ids to goods category ids. Only mappings whose category belongs to the
     * fixed standard and is enabled are read. Rows are ordered by modify time, and later rows
     * overwrite earlier ones for the same group. Groups with no such mapping are absent, so a
     * lookup returns null.
     */
    private Map<Long, Long> getMaterialGroupId2GoodsCategoryIdMap(Set<Long> materialGroupIdSet) {
        Map<Long, Long> res = new HashMap<>(materialGroupIdSet.size());

        QFilter mappingQFilter = new QFilter("materialgroup.id", "in", materialGroupIdSet);
        mappingQFilter.and("goodscategory.standard.id", "=", Long.parseLong("944841720602823680")); // 商品分类
        mappingQFilter.and("goodscategory.enable", "=", "1");
        // The class name names the query, and the DataSet is closed by try-with-resources.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "pmm_categorymatmapping", "materialgroup,goodscategory", mappingQFilter.toArray(), "modifytime")) {

            dataSet.forEach(row -> res.put(row.getLong("materialgroup"), row.getLong("goodscategory")));
        }
        return res;
    }

    /**
     * After upload audits are saved, the pool records of their goods are updated. Audits of other
     * business types are ignored. Pool records for the items' goods are loaded, and each one
     * matched by an item's key gets mall status "E". The whole loaded array is then saved.
     */
    @Override
    public void updateProdPoolBySaveProdAudit(List<EntProdAuditEntity> entProdAuditEntityList) {
        List<EntProdAuditItemEntity> uploadProdAuditItemEntityList = new ArrayList<>(entProdAuditEntityList.size());
        for (EntProdAuditEntity entProdAuditEntity : entProdAuditEntityList) {
            if (EntBizTypeEnum.UPLOAD.getVal().equals(entProdAuditEntity.getBizType())) {
                uploadProdAuditItemEntityList.addAll(entProdAuditEntity.getPmmProdAuditItemEntityList());
            }
        }
        // Without upload items, nothing is loaded or saved.
        if (!uploadProdAuditItemEntityList.isEmpty()) {
            // Goods id 0 is left out and duplicates are removed before the in-filter is built.
            QFilter prodPoolFilter = new QFilter("goods.id", "in", uploadProdAuditItemEntityList
                    .stream()
                    .filter(k -> k.getGoodsId() != 0L)
                    .map(EntProdAuditItemEntity::getGoodsId)
                    .distinct().toArray());
            DynamicObject[] prodPoolDyns = BusinessDataServiceHelper.load("pmm_prodpool",
                    DynamicObjectUtil.getSelectfields("pmm_prodpool", false),
                    prodPoolFilter.toArray());

            EntProdPoolService entProdPoolService =
                    EntBusinessServiceFactory.getServiceThrowable(EntProdPoolService.class, EntBusinessServiceFactory.KEY_STANDARD);
            // Entities are built from the same loaded objects, so their pool ids index id2DynMap
            // below.
            List<EntProdPool> prodPools = entProdPoolService.getProdPoolsByDyns(prodPoolDyns);
            Map<EntProdPoolUniqueKey, EntProdPool> unique2ProdPoolMap =
                    prodPools.stream().collect(Collectors.toMap(entProdPoolService::getUniqueKey, pmmProdPool -> pmmProdPool));

            List<EntProdPool> upsertEntProdPools = uploadProdAuditItemEntityList.stream()
                    .map(entProdAuditItemEntity -> unique2ProdPoolMap.get(getUniqueKey(entProdAuditItemEntity)))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Status is written onto the loaded objects, because those are what get saved.
            Map<Long, DynamicObject> id2DynMap = Arrays.stream(prodPoolDyns)
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject));
            for (EntProdPool entProdPool : upsertEntProdPools) {
                DynamicObject prodPoolDyn = id2DynMap.get(entProdPool.getProdPoolId());
                prodPoolDyn.set("mallstatus", "E");
            }

            // Saves every loaded record, including those whose status was not changed.
            SaveServiceHelper.save(prodPoolDyns);
        }
    }

    /**
     * After upload audits are deleted, their pool records are re-statused. Records matched by the
     * deleted items are set to mall status "F". Other audits are then searched: those not in the
     * deleted set, still holding the same goods, with an entry result of "1". Any of their items
     * that match one of those records set it back to "C". Because "C" is written after "F", a
     * record still covered by another audit ends as "C". For example, if audits A and B both list
     * pool P and A is deleted, P ends as "C". If only A lists P, it ends as "F". All loaded
     * records are then saved.
     */
    @Override
    public void updateProdPoolByDeleteProdAudit(List<EntProdAuditEntity> entProdAuditEntityList) {
        List<EntProdAuditItemEntity> uploadProdAuditItemEntityList = new ArrayList<>(entProdAuditEntityList.size());
        // Ids of the deleted upload audits only, used to exclude them from the search for other
        // audits.
        List<Long> uploadProdAuditIdList = new ArrayList<>(entProdAuditEntityList.size());
        for (EntProdAuditEntity entProdAuditEntity : entProdAuditEntityList) {
            if (EntBizTypeEnum.UPLOAD.getVal().equals(entProdAuditEntity.getBizType())) {
                uploadProdAuditItemEntityList.addAll(entProdAuditEntity.getPmmProdAuditItemEntityList());
                uploadProdAuditIdList.add(entProdAuditEntity.getId());
            }
        }
        if (!uploadProdAuditItemEntityList.isEmpty()) {
            // The same goods id array serves both the pool load and the search for other audits.
            Object[] goodsIds = uploadProdAuditItemEntityList
                    .stream()
                    .filter(k -> k.getGoodsId() != 0L)
                    .map(EntProdAuditItemEntity::getGoodsId)
                    .distinct().toArray();
            QFilter prodPoolFilter = new QFilter("goods.id", "in", goodsIds);
            DynamicObject[] prodPoolDyns = BusinessDataServiceHelper.load("pmm_prodpool",
                    DynamicObjectUtil.getSelectfields("pmm_prodpool", false),
                    prodPoolFilter.toArray());

            EntProdPoolService entProdPoolService =
                    EntBusinessServiceFactory.getServiceThrowable(EntProdPoolService.class, EntBusinessServiceFactory.KEY_STANDARD);
            List<EntProdPool> prodPools = entProdPoolService.getProdPoolsByDyns(prodPoolDyns);
            Map<EntProdPoolUniqueKey, EntProdPool> unique2ProdPoolMap =
                    prodPools.stream().collect(Collectors.toMap(entProdPoolService::getUniqueKey, entProdPool -> entProdPool));

            List<EntProdPool> upsertEntProdPools = uploadProdAuditItemEntityList.stream()
                    .map(entProdAuditItemEntity -> unique2ProdPoolMap.get(getUniqueKey(entProdAuditItemEntity)))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Two deleted items may resolve to the same pool; that key then keeps the one pool.
            Map<EntProdPoolUniqueKey, EntProdPool> upsertUnique2ProdPoolMap = upsertEntProdPools.stream()
                    .collect(Collectors.toMap(entProdPoolService::getUniqueKey, entProdPool -> entProdPool, (a, b) -> a));

            Map<Long, DynamicObject> id2DynMap = Arrays.stream(prodPoolDyns)
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"),
                            dynamicObject -> dynamicObject));
            for (EntProdPool entProdPool : upsertEntProdPools) {
                DynamicObject prodPoolDyn = id2DynMap.get(entProdPool.getProdPoolId());
                prodPoolDyn.set("mallstatus", "F");
            }

            // 其他已通过的上架审核仍包含的商品恢复为C
            QFilter historyProdAuditQFilter = new QFilter("id", "not in", uploadProdAuditIdList);
            historyProdAuditQFilter.and("entryentity.goods", "in", goodsIds);
            historyProdAuditQFilter.and("entryentity.entryresult", "=", "1");
            // The other audits are read through the flat-query reader, so their items are folded
            // and keyed just like the deleted ones.
            List<EntProdAuditEntity> historyEntProdAuditEntityList =
                    getPmmProdAuditEntityListByFilters(Collections.singletonList(historyProdAuditQFilter));
            for (EntProdAuditEntity entProdAuditEntity : historyEntProdAuditEntityList) {
                List<EntProdAuditItemEntity> entProdAuditItemEntityList = entProdAuditEntity.getPmmProdAuditItemEntityList();
                for (EntProdAuditItemEntity entProdAuditItemEntity : entProdAuditItemEntityList) {
                    // Only records matched by a deleted item can be restored. Pool records of
                    // other goods are not touched.
                    EntProdPool entProdPool = upsertUnique2ProdPoolMap.get(getUniqueKey(entProdAuditItemEntity));
                    if (entProdPool != null) {
                        DynamicObject prodPoolDyn = id2DynMap.get(entProdPool.getProdPoolId());
                        prodPoolDyn.set("mallstatus", "C");
                    }
                }
            }

            // Saves every loaded record, whether or not its status changed.
            SaveServiceHelper.save(prodPoolDyns);
        }
    }

}
