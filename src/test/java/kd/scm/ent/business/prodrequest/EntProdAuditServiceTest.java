/*
 * Exercises the STANDARD EntProdAuditService against seeded bills. It covers building audit
 * entities from product pools and from protocols, turning audit entities into pmm_prodaudit bills,
 * and reading those bills back three ways. It also covers deriving candidate pool upserts,
 * quick-creating goods from protocol entries, and moving a pool's mallstatus as upload audits are
 * saved and deleted. Each test seeds its own records through Seed, so tests share only the service
 * and the tier, item and audit builders. The currency test sets a system property for one call and
 * clears it in finally, so no other test sees it.
 */
package kd.scm.ent.business.prodrequest;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.scm.ent.business.Seed.assertDecimal;
import static kd.scm.ent.business.Seed.qtyFroms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.Seed;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolRegion;
import kd.scm.ent.business.prodpool.entity.EntProdPoolUniqueKey;
import kd.scm.ent.business.prodpool.entity.LadderPrice;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProdPoolParam;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProtocolParam;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditEntity;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditItemEntity;
import kd.scm.ent.business.prodrequest.entity.EntQuickCreateGoodsResult;
import kd.scm.ent.business.prodrequest.enums.EntBizTypeEnum;
import kd.scm.ent.business.prodrequest.service.EntProdAuditService;

class EntProdAuditServiceTest {
    /**
     * Biz type that every builder and most tests use; the last test contrasts it with DOWNLOAD,
     * whose save must leave the pool status alone.
     */
    private static final String UPLOAD = EntBizTypeEnum.UPLOAD.getVal();

    /**
     * Looked up by interface and the STANDARD key; every test drives this one implementation.
     */
    private final EntProdAuditService audits =
            EntBusinessServiceFactory.getServiceThrowable(EntProdAuditService.class, "STANDARD");

    /**
     * Two pools go into one call: one has a ladder tier and no protocol, the other is tied to a
     * protocol entry. Items come back in the order of the pool ids, so index 0 is the ladder pool
     * and index 1 the protocol pool.
     */
    @Test
    void auditFromPoolsHasOneItemPerPoolWithPriceTypeAndDates() {
        DynamicObject ladderPool = Seed.bill("pmm_prodpool", "goods_id", Seed.saved("pmm_prodmanage"),
                "priceeffectdate", Seed.date("2026-01-01"), "priceinvaliddate", Seed.date("2026-06-30"));
        // This tier is what sets the ladder pool apart: its item comes out with price type B,
        // while the tierless protocol pool comes out with A.
        Seed.row(ladderPool, "priceentry", "qtyfrom", 1, "ladprice", 10);
        Seed.save(ladderPool);
        DynamicObject protocol = Seed.bill("pmm_protocol", "effectdate", Seed.date("2026-02-01"));
        DynamicObject entry = Seed.row(protocol, "entryentity1", "material_id", 91L);
        Seed.save(protocol);
        // The pool's own priceeffectdate is 2026-01-01, yet its item must carry 2026-02-01, so the
        // effect date comes from the protocol header and material 91 from the linked protocol
        // entry.
        long fixedPool = Seed.saved("pmm_prodpool", "goods_id", Seed.saved("pmm_prodmanage"), "protocol", protocol,
                "protocolentry_id", entry.getLong("id"), "priceeffectdate", Seed.date("2026-01-01"));
        EntCreateProdAuditByProdPoolParam param = new EntCreateProdAuditByProdPoolParam();
        param.setProdPoolIds(asList(ladderPool.getLong("id"), fixedPool));
        param.setBizType(UPLOAD);

        List<EntProdAuditItemEntity> items = audits.createProdAuditByProdPool(param).getPmmProdAuditItemEntityList();
        assertEquals(2, items.size());
        assertEquals("B", items.get(0).getPriceType());
        assertEquals(Seed.date("2026-06-30"), items.get(0).getPriceInvalidDate());
        assertEquals("A", items.get(1).getPriceType());
        assertEquals(Seed.date("2026-02-01"), items.get(1).getPriceEffectDate());
        assertEquals(91L, items.get(1).getMaterialId());
    }

    /**
     * One supplier owns a self-operated goods with tax price 113, mapped to material 101, and the
     * protocol names that supplier as party B. Material 101's row has no price of its own, so its
     * item takes the goods' 113. Material 102 has no mapped goods, so it takes the protocol row
     * price.
     */
    @Test
    void auditFromProtocolTakesPricesFromGoodsOrProtocolAndTheMallCurrency() {
        long supplier = Seed.saved("bd_supplier");
        long goods = Seed.saved("pmm_prodmanage", "supplier_id", supplier, "source", EcPlatformEnum.ECPLATFORM_SELF.getVal(),
                "taxprice", 113, "price", 100, "taxrateid_id", Seed.saved("bd_taxrate", "taxrate", 13));
        Seed.saved("pmm_prodmatmapping", "goods_id", goods, "material_id", 101L);
        DynamicObject protocol = Seed.bill("pmm_protocol", "partyb_id", supplier, "isgoodvisible", true);
        Seed.row(protocol, "entryentity1", "material_id", 101L, "purplanid_id", 7001L);
        // Two rows for material 102 in one plan yield a single item, and that item keeps the first
        // row's 56.5 rather than the later 99.
        Seed.row(protocol, "entryentity1", "material_id", 102L, "purplanid_id", 7001L, "taxprice", new BigDecimal("56.5"));
        Seed.row(protocol, "entryentity1", "material_id", 102L, "purplanid_id", 7001L, "taxprice", 99);
        EntCreateProdAuditByProtocolParam param = new EntCreateProdAuditByProtocolParam();
        param.setProtocolIds(singletonList(Seed.save(protocol).getLong("id")));
        param.setBizType(UPLOAD);

        // The mall currency is read from this system property during the call. Clearing it in
        // finally keeps the override out of other tests even when the call throws.
        System.setProperty(MalOrderUtil.DEFAULT_CURRENCY_SETTING, "777");
        EntProdAuditEntity audit;
        try {
            audit = audits.createProdAuditByProtocol(param);
        } finally {
            System.clearProperty(MalOrderUtil.DEFAULT_CURRENCY_SETTING);
        }
        assertEquals(777L, audit.getCurr());
        assertEquals(supplier, audit.getSupplierId());
        List<EntProdAuditItemEntity> items = audit.getPmmProdAuditItemEntityList();
        // Items follow protocol row order, with the duplicate 102 row dropped.
        assertEquals(asList(101L, 102L), items.stream().map(EntProdAuditItemEntity::getMaterialId).collect(Collectors.toList()));
        assertEquals(goods, items.get(0).getGoodsId());
        assertDecimal("113", items.get(0).getTaxPrice());
        assertDecimal("56.5", items.get(1).getTaxPrice());
    }

    /**
     * Every tier gets qtyto zero and a tax rate of 13; only the start quantity and the price vary
     * per call.
     */
    private static LadderPrice tier(int qtyFrom, int ladPrice) {
        LadderPrice ladderPrice = new LadderPrice();
        ladderPrice.setQtyfrom(new BigDecimal(qtyFrom));
        ladderPrice.setQtyto(BigDecimal.ZERO);
        ladderPrice.setLadprice(new BigDecimal(ladPrice));
        ladderPrice.setTaxRate(new BigDecimal(13));
        return ladderPrice;
    }

    /**
     * Tiers are appended in argument order, so callers can pass them unsorted to check the
     * ordering the service applies.
     */
    private static EntProdAuditItemEntity item(long goods, LadderPrice... tiers) {
        EntProdAuditItemEntity item = new EntProdAuditItemEntity();
        item.setGoodsId(goods);
        item.getLadderPriceList().addAll(asList(tiers));
        return item;
    }

    /**
     * Builds a bare UPLOAD audit for the given supplier; items are added in argument order and
     * become bill entries in that order.
     */
    private static EntProdAuditEntity audit(long supplier, EntProdAuditItemEntity... items) {
        EntProdAuditEntity audit = new EntProdAuditEntity();
        audit.setBizType(UPLOAD);
        audit.setSupplierId(supplier);
        audit.getPmmProdAuditItemEntityList().addAll(asList(items));
        return audit;
    }

    /**
     * The ladder item's tiers are passed as 100 then 1, and the item carries a label and one
     * region; the fixed item has only a tax price. The saved bill must take its partner from the
     * supplier's bizpartner.
     */
    @Test
    void auditBillCarriesEntriesTiersLabelsRegionsSupplierAndPartner() {
        long partner = Seed.saved("bd_bizpartner");
        long supplier = Seed.saved("bd_supplier", "bizpartner_id", partner);
        EntProdAuditItemEntity ladder = item(Seed.saved("pmm_prodmanage"), tier(100, 90), tier(1, 113));
        ladder.getProdLabelIds().add(41L);
        ladder.setRegionRestriction("B");
        EntProdPoolRegion region = new EntProdPoolRegion();
        region.setId(61L);
        ladder.getRegions().add(region);
        EntProdAuditItemEntity fixed = item(Seed.saved("pmm_prodmanage"));
        fixed.setTaxPrice(new BigDecimal(50));

        // The built bill is stored through Seed.save and reloaded by id, so the asserts check what
        // was actually stored.
        long id = Seed.save(audits.createProdAuditDyn(audit(supplier, ladder, fixed))).getLong("id");
        DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(id, "pmm_prodaudit");
        assertEquals(supplier, bill.getLong("supplier_id"));
        assertEquals(partner, bill.getLong("bizpartner_id"));
        List<DynamicObject> entries = bill.getDynamicObjectCollection("entryentity");
        assertEquals(2, entries.size());
        DynamicObject first = entries.get(0);
        // Stored tiers run ascending by qtyfrom, 1 then 100, even though they were given the other
        // way round.
        assertEquals(asList(1, 100), first.getDynamicObjectCollection("subentryentity").stream()
                .map(tier -> tier.getInt("qtyfrom")).collect(Collectors.toList()));
        // Entry prices come from the qtyfrom 1 tier. The tax price is 113, and with that tier's
        // rate of 13 the untaxed price is 113 / 1.13 = 100.
        assertDecimal("113", first.getBigDecimal("taxprice"));
        assertDecimal("100", first.getBigDecimal("price"));
        assertEquals(41L, first.getDynamicObjectCollection("prodlabel").get(0).getLong("fbasedataid_id"));
        // Region data is kept as a JSON string. addressIds parse back as Integer, so the expected
        // list holds 61, not 61L.
        Map<?, ?> addressData = SerializationUtils.fromJsonString(first.getString("entryaddressdata_tag"), Map.class);
        assertEquals("B", addressData.get("regionrestriction"));
        assertEquals(singletonList(61), addressData.get("addressIds"));
        assertDecimal("50", entries.get(1).getBigDecimal("taxprice"));
    }

    /**
     * One bill has two entries whose tiers share start quantities but differ in price. Each
     * read-back route must keep the tiers under their own entry instead of merging them.
     */
    @Test
    void auditsReadBackWithEachEntryKeepingItsOwnTiers() {
        long supplier = Seed.saved("bd_supplier");
        long goods1 = Seed.saved("pmm_prodmanage");
        long goods2 = Seed.saved("pmm_prodmanage");
        long id = Seed.save(audits.createProdAuditDyn(audit(supplier,
                item(goods1, tier(1, 10), tier(100, 8)), item(goods2, tier(1, 20), tier(100, 18))))).getLong("id");
        // Loaded with the full select-field list of pmm_prodaudit to feed the Dyns route.
        DynamicObject[] loaded = BusinessDataServiceHelper.load("pmm_prodaudit",
                DynamicObjectUtil.getSelectfields("pmm_prodaudit", false), new QFilter("id", "=", id).toArray());

        // Lookup by ids, by a supplier filter and from preloaded bills must all yield the same
        // single audit; the supplier is seeded just for this test, so the filter matches only this
        // bill.
        List<List<EntProdAuditEntity>> readBacks = asList(audits.getPmmProdAuditEntityListByIds(singletonList(id)),
                audits.getPmmProdAuditEntityListByFilters(singletonList(new QFilter("supplier", "=", supplier))),
                audits.getPmmProdAuditEntityListByDyns(asList(loaded)));
        for (List<EntProdAuditEntity> readBack : readBacks) {
            assertEquals(1, readBack.size());
            assertEquals(supplier, readBack.get(0).getSupplierId());
            List<EntProdAuditItemEntity> items = readBack.get(0).getPmmProdAuditItemEntityList();
            assertEquals(asList(goods1, goods2), items.stream().map(EntProdAuditItemEntity::getGoodsId).collect(Collectors.toList()));
            for (EntProdAuditItemEntity item : items) {
                assertEquals(asList(1, 100), qtyFroms(item.getLadderPriceList()));
            }
        }
        // An empty bill list gives an empty result, not an error.
        assertTrue(audits.getPmmProdAuditEntityListByDyns(Collections.emptyList()).isEmpty());
    }

    /**
     * One item points at an existing visible pool, the other at a protocol entry with no pool.
     * getCandidateUpsertProdPools keys each candidate by getUniqueKey of the saved item, which
     * gives two candidates.
     */
    @Test
    void candidatePoolsAreFoundByUniqueKeyOrBuiltFromTheProtocol() {
        long org = Seed.saved("bos_org");
        long existingGoods = Seed.saved("pmm_prodmanage");
        long pool = Seed.saved("pmm_prodpool", "goods_id", existingGoods, "isgoodvisible", true, "centralpurtype", "X");
        DynamicObject protocol = Seed.bill("pmm_protocol", "org_id", org, "purmode", "M");
        DynamicObject entry = Seed.row(protocol, "entryentity1", "material_id", 131L);
        Seed.row(protocol, "entryentity", "orgname_id", org);
        Seed.save(protocol);
        EntProdAuditItemEntity fromPool = item(existingGoods);
        fromPool.setProdPoolId(pool);
        fromPool.setTaxPrice(new BigDecimal(9));
        EntProdAuditItemEntity fromProtocol = item(Seed.saved("pmm_prodmanage"));
        fromProtocol.setProtocolId(protocol.getLong("id"));
        fromProtocol.setProtocolEntryId(entry.getLong("id"));
        // Supplier 0 is enough here, because the candidates come from the items' pool and protocol
        // links.
        long id = Seed.save(audits.createProdAuditDyn(audit(0L, fromPool, fromProtocol))).getLong("id");
        List<EntProdAuditEntity> saved = audits.getPmmProdAuditEntityListByIds(singletonList(id));

        Map<EntProdPoolUniqueKey, EntProdPool> candidates = audits.getCandidateUpsertProdPools(saved);
        assertEquals(2, candidates.size());
        List<EntProdAuditItemEntity> items = saved.get(0).getPmmProdAuditItemEntityList();
        // The existing pool is reused: it keeps its id and centralpurtype X but takes the audit's
        // tax price of 9.
        EntProdPool updated = candidates.get(audits.getUniqueKey(items.get(0)));
        assertEquals(pool, updated.getProdPoolId());
        assertEquals("X", updated.getCentralPurType());
        assertDecimal("9", updated.getTaxPrice());
        // The new pool takes its header from the protocol: the org becomes the create org, purmode
        // M becomes centralpurtype, and the entryentity org rows become the org list. It is not
        // visible, because the protocol never sets isgoodvisible.
        EntProdPool created = candidates.get(audits.getUniqueKey(items.get(1)));
        assertEquals(protocol.getLong("id"), created.getProtocolId());
        assertEquals(org, created.getCreateOrgID());
        assertEquals("M", created.getCentralPurType());
        assertEquals(singletonList(org), created.getOrgIdList());
        assertFalse(created.getGoodVisible());
    }

    /**
     * Pen's material group is mapped to a category and its protocol row has a name; ink's group
     * has no mapping. Called with 0, the category comes from the mapping, so only pen gets goods
     * and M-INK is named in the message. Called with 55, that category is used for both materials
     * and no message is returned.
     */
    @Test
    void quickGoodsTakeTheGivenOrMappedCategoryAndNameUnmappedMaterials() {
        long mappedGroup = Seed.saved("bd_materialgroup");
        long category = Seed.saved("pmm_goodscategory", "standard_id", 944841720602823680L, "enable", "1");
        Seed.saved("pmm_categorymatmapping", "materialgroup_id", mappedGroup, "goodscategory_id", category);
        long pen = Seed.saved("bd_material", "number", "M-PEN", "group_id", mappedGroup);
        long ink = Seed.saved("bd_material", "number", "M-INK", "group_id", Seed.saved("bd_materialgroup"));
        DynamicObject protocol = Seed.bill("pmm_protocol");
        DynamicObject penRow = Seed.row(protocol, "entryentity1", "material_id", pen, "materialname", "Pen");
        DynamicObject inkRow = Seed.row(protocol, "entryentity1", "material_id", ink);
        Seed.save(protocol);
        long penEntry = penRow.getLong("id");
        long inkEntry = inkRow.getLong("id");
        // The audit entries link to the protocol rows, and the quick-created goods are expected
        // keyed by those protocol entry ids.
        DynamicObject bill = Seed.bill("pmm_prodaudit");
        Seed.row(bill, "entryentity", "protocolentry_id", penEntry, "material_id", pen);
        Seed.row(bill, "entryentity", "protocolentry_id", inkEntry, "material_id", ink);
        List<EntProdAuditItemEntity> items = audits.getPmmProdAuditEntityListByIds(
                singletonList(Seed.save(bill).getLong("id"))).get(0).getPmmProdAuditItemEntityList();

        EntQuickCreateGoodsResult mapped = audits.quickCreateGoods(items, 0L);
        assertEquals(Collections.singleton(penEntry), mapped.getProtocolEntryId2GoodsDynMap().keySet());
        DynamicObject penGoods = mapped.getProtocolEntryId2GoodsDynMap().get(penEntry);
        assertEquals(category, penGoods.getLong("category_id"));
        // The goods name comes from the protocol row's materialname.
        assertEquals("Pen", penGoods.getString("name"));
        assertTrue(mapped.getMsg().contains("M-INK"));

        EntQuickCreateGoodsResult given = audits.quickCreateGoods(items, 55L);
        assertEquals(55L, given.getProtocolEntryId2GoodsDynMap().get(inkEntry).getLong("category_id"));
        assertEquals(2, given.getProtocolEntryId2GoodsDynMap().size());
        assertNull(given.getMsg());
    }

    /**
     * Saves a one-entry audit of the given biz type on the goods and pool, with entryresult 1, and
     * returns it read back by id.
     */
    private List<EntProdAuditEntity> savedAudit(String bizType, long goods, long pool) {
        DynamicObject bill = Seed.bill("pmm_prodaudit", "biztype", bizType);
        Seed.row(bill, "entryentity", "goods_id", goods, "prodpool_id", pool, "entryresult", "1");
        return audits.getPmmProdAuditEntityListByIds(singletonList(Seed.save(bill).getLong("id")));
    }

    /**
     * Reads the pool status back from the store after each service call.
     */
    private static String mallStatus(long pool) {
        return BusinessDataServiceHelper.loadSingleFromCache(pool, "pmm_prodpool").getString("mallstatus");
    }

    /**
     * Saving an upload audit sets the pool to E, and deleting it sets F. While a second upload
     * audit for the pool is stored, deleting only the first gives C; deleting both together gives
     * F again. Saving a DOWNLOAD audit leaves F unchanged.
     */
    @Test
    void savingAnUploadAuditMarksItsPoolsAndDeletingItReleasesThem() {
        long goods = Seed.saved("pmm_prodmanage");
        long pool = Seed.saved("pmm_prodpool", "goods_id", goods);
        List<EntProdAuditEntity> upload = savedAudit(UPLOAD, goods, pool);
        audits.updateProdPoolBySaveProdAudit(upload);
        assertEquals("E", mallStatus(pool));
        audits.updateProdPoolByDeleteProdAudit(upload);
        assertEquals("F", mallStatus(pool));
        // The second audit is stored but never passed to updateProdPoolBySaveProdAudit.
        List<EntProdAuditEntity> both = new ArrayList<>(savedAudit(UPLOAD, goods, pool));
        audits.updateProdPoolByDeleteProdAudit(upload);
        assertEquals("C", mallStatus(pool));
        both.addAll(upload);
        audits.updateProdPoolByDeleteProdAudit(both);
        assertEquals("F", mallStatus(pool));
        audits.updateProdPoolBySaveProdAudit(savedAudit(EntBizTypeEnum.DOWNLOAD.getVal(), goods, pool));
        assertEquals("F", mallStatus(pool));
    }
}
