/*
 * Tests how the product pool service reads pools and checks them against each other. Pools are
 * either saved through Seed and read back, or built in memory by pool(Consumer), which starts from
 * goods 5 visible to all orgs and sold in all regions and applies one change. The check cases turn
 * on dates, org scope, region restriction and region long numbers. passes puts the checked pool in
 * its own list, which the service must skip.
 */
package kd.scm.ent.business.prodpool;

import static java.util.Arrays.asList;
import static kd.scm.ent.business.Seed.qtyFroms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.Seed;
import kd.scm.ent.business.prodpool.entity.EntGoodsInfo;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolCheckResult;
import kd.scm.ent.business.prodpool.entity.EntProdPoolRegion;
import kd.scm.ent.business.prodpool.entity.EntProdPoolUniqueKey;
import kd.scm.ent.business.prodpool.service.EntProdPoolService;
import kd.scm.malcore.enums.MalRegionRestriction;

class EntProdPoolServiceTest {
    /**
     * The codes A, B and C of MalRegionRestriction, as stored on pools.
     */
    private static final String ALL = MalRegionRestriction.ALL_REGIONS.getVal();
    private static final String ALLOW = MalRegionRestriction.ALLOW_REGIONS.getVal();
    private static final String DISALLOW = MalRegionRestriction.DISALLOW_REGIONS.getVal();

    private final EntProdPoolService service =
            EntBusinessServiceFactory.getServiceThrowable(EntProdPoolService.class, "STANDARD");

    /** A protocol pool with labels 41, 42, tiers from 1, 10 and a bad one from 20 to 15, orgs 51, 52, regions 61, 62. */
    private DynamicObject seedPool(String goodsNumber) {
        long goods = Seed.saved("pmm_prodmanage", "number", goodsNumber);
        DynamicObject protocol = Seed.bill("pmm_protocol", "billno", "P-" + goodsNumber);
        DynamicObject entry = Seed.row(protocol, "entryentity1", "material_id", 31L, "priceeffectdate", Seed.date("2026-03-01"));
        Seed.save(protocol);
        // The pool points at the saved protocol and at the id of its one entry, which carries
        // material 31 and the effect date the read must return.
        DynamicObject pool = Seed.bill("pmm_prodpool", "goods_id", goods, "protocol", protocol,
                "protocolentry_id", entry.getLong("id"), "taxrateid_id", Seed.saved("bd_taxrate", "taxrate", 13));
        Seed.row(pool, "prodlabel", "fbasedataid_id", 41L);
        Seed.row(pool, "prodlabel", "fbasedataid_id", 42L);
        Seed.row(pool, "priceentry", "qtyfrom", 1, "qtyto", 10, "ladprice", 9);
        Seed.row(pool, "priceentry", "qtyfrom", 10, "ladprice", 8);
        // This tier runs from 20 down to 15: getProdPools leaves it out, giving from-quantities 1
        // and 10, while getProdPoolsByDyns keeps it, giving 1, 10 and 20.
        Seed.row(pool, "priceentry", "qtyfrom", 20, "qtyto", 15, "ladprice", 7);
        Seed.row(pool, "entryentity", "orgname_id", 51L);
        Seed.row(pool, "entryentity", "orgname_id", 52L);
        Seed.row(pool, "addressentry", "address_id", 61L);
        Seed.row(pool, "addressentry", "address_id", 62L);
        return Seed.save(pool);
    }

    @Test
    void foldsJoinedRowsIntoOnePoolAndDropsPoolsWithoutGoods() {
        long id = seedPool("G5").getLong("id");
        // The second pool has no goods_id, so only the seeded one comes back.
        List<EntProdPool> pools = service.getProdPools(asList(id, Seed.saved("pmm_prodpool", "name", "no goods")));

        assertEquals(1, pools.size());
        EntProdPool pool = pools.get(0);
        assertEquals("G5", pool.getPmmGoodsInfo().getGoodsNumber());
        // Each child table folds into one list per pool in seeding order, rather than one pool per
        // joined row.
        assertEquals(asList(41L, 42L), pool.getLabelIds());
        assertEquals(asList(1, 10), qtyFroms(pool.getLadderPrices()));
        assertEquals(asList(51L, 52L), pool.getOrgIdList());
        assertEquals(asList(61L, 62L), pool.getRegions().stream().map(EntProdPoolRegion::getId).collect(Collectors.toList()));
        assertEquals("P-G5", pool.getProtocolItemInfo().getProtocolBillNo());
        assertEquals(31L, pool.getProtocolItemInfo().getMaterialId());
        assertEquals(Seed.date("2026-03-01"), pool.getProtocolItemInfo().getEffectDate());

        List<EntProdPool> filtered = service.getProdPoolsByFilters(
                Collections.singletonList(new QFilter("goods.number", "=", "G5")));
        assertEquals(asList(id), filtered.stream().map(EntProdPool::getProdPoolId).collect(Collectors.toList()));
    }

    @Test
    void mapsLoadedPoolObjects() {
        DynamicObject seeded = seedPool("G6");
        // onlyHeadFields false loads the entry collections too, which the labels, tiers and orgs
        // below depend on.
        DynamicObject[] loaded = BusinessDataServiceHelper.load("pmm_prodpool",
                DynamicObjectUtil.getSelectfields("pmm_prodpool", false), new QFilter("id", "=", seeded.getLong("id")).toArray());

        EntProdPool pool = service.getProdPoolsByDyns(loaded).get(0);
        assertEquals(seeded.getLong("goods_id"), pool.getProductId());
        assertEquals("G6", pool.getPmmGoodsInfo().getGoodsNumber());
        assertEquals(asList(41L, 42L), pool.getLabelIds());
        assertEquals(asList(1, 10, 20), qtyFroms(pool.getLadderPrices()));
        // The first tier's rate 13 comes from the pool's tax rate record, as the tier rows set no
        // rate.
        Seed.assertDecimal("13", pool.getLadderPrices().get(0).getTaxRate());
        assertEquals(asList(51L, 52L), pool.getOrgIdList());
        assertEquals(seeded.getLong("protocol_id"), pool.getProtocolId());
        assertEquals(seeded.getLong("protocolentry_id"), pool.getProtocolEntryID());
        assertEquals(31L, pool.getProtocolItemInfo().getMaterialId());
    }

    private static EntProdPool pool(Long goods, Long protocol, long entry, long poolId) {
        EntProdPool pool = new EntProdPool(goods, protocol);
        pool.setProtocolEntryID(entry);
        pool.setProdPoolId(poolId);
        return pool;
    }

    @Test
    void protocolPoolsMatchOnEntryAndOthersOnPoolId() {
        List<EntProdPoolUniqueKey> keys = asList(service.getUniqueKey(pool(5L, 7L, 9L, 100L)),
                service.getUniqueKey(pool(5L, null, 0L, 300L)));

        // Goods 5, protocol 7, entry 9 matches the first key despite pool id 200: a pool with a
        // protocol is keyed by goods, protocol and entry.
        assertTrue(service.matchUniqueKey(service.getUniqueKey(pool(5L, 7L, 9L, 200L)), keys));
        // A different entry (8) or different goods (6) breaks the match.
        assertFalse(service.matchUniqueKey(service.getUniqueKey(pool(5L, 7L, 8L, 100L)), keys));
        assertFalse(service.matchUniqueKey(service.getUniqueKey(pool(6L, 7L, 9L, 100L)), keys));
        // Protocol 0 is treated like no protocol, so this pool is keyed by goods and pool id and
        // meets the second key on 300.
        assertTrue(service.matchUniqueKey(service.getUniqueKey(pool(5L, 0L, 0L, 300L)), keys));
        assertFalse(service.matchUniqueKey(service.getUniqueKey(pool(5L, null, 0L, 301L)), keys));
        // A set lookup agrees with matchUniqueKey: without a protocol the entry id 9 is ignored,
        // so equals and hashCode ignore it too.
        assertTrue(new HashSet<>(keys).contains(service.getUniqueKey(pool(5L, null, 9L, 300L))));
    }

    private long regionPool(long goods, String longNumber) {
        DynamicObject pool = Seed.bill("pmm_prodpool", "goods_id", goods, "isgoodvisible", true, "regionrestriction", ALLOW);
        Seed.row(pool, "addressentry", "address_id", Seed.saved("bd_admindivision", "longnumber", longNumber));
        return Seed.save(pool).getLong("id");
    }

    @Test
    void overlappingPoolsFailNamingTheGoodsAndDisjointOnesPass() {
        long goods = Seed.saved("pmm_prodmanage", "number", "G8");
        List<EntProdPool> pools = service.getProdPools(
                asList(regionPool(goods, "1.2"), regionPool(goods, "1.2.3"), regionPool(goods, "1.23")));
        // This call fills each region's long number from its division record, which the overlap
        // check needs.
        service.addEntPoolRegionInfo(pools);
        assertEquals("1.2.3", pools.get(1).getRegions().get(0).getLongNumber());

        // Checking the first pool against all three fails on the second, the message names goods
        // G8, and the whole-list check fails too.
        EntProdPoolCheckResult conflict = service.check(pools.get(0), pools);
        assertFalse(conflict.isSuccess());
        assertTrue(conflict.getErrorMsg().contains("G8"));
        assertFalse(service.check(pools).isSuccess());
        // The list holds the checked pool itself and it still passes, so a pool is not compared
        // with itself.
        assertTrue(service.check(pools.get(2), asList(pools.get(0), pools.get(2))).isSuccess());
    }

    /** A pool of goods 5 without protocol, visible to all orgs and sold in all regions, then changed. */
    private static EntProdPool pool(Consumer<EntProdPool> change) {
        EntProdPool pool = new EntProdPool(5L, null);
        pool.setPmmGoodsInfo(new EntGoodsInfo());
        pool.getPmmGoodsInfo().setGoodsNumber("G9");
        pool.setGoodVisible(true);
        pool.setRegionRestriction(ALL);
        change.accept(pool);
        return pool;
    }

    private boolean passes(EntProdPool toCheck, EntProdPool other) {
        return service.check(toCheck, asList(toCheck, other)).isSuccess();
    }

    private static Consumer<EntProdPool> dates(String from, String to) {
        return pool -> {
            pool.setEffectDate(Seed.date(from));
            pool.setInvalidDate(Seed.date(to));
        };
    }

    private static Consumer<EntProdPool> orgs(Long... orgIds) {
        return pool -> {
            pool.setGoodVisible(false);
            pool.getOrgIdList().addAll(asList(orgIds));
        };
    }

    private static Consumer<EntProdPool> regions(String restriction, String... longNumbers) {
        return pool -> {
            pool.setRegionRestriction(restriction);
            for (String longNumber : longNumbers) {
                EntProdPoolRegion region = new EntProdPoolRegion();
                region.setLongNumber(longNumber);
                pool.getRegions().add(region);
            }
        };
    }

    @Test
    void datesAndOrgScopesDecideWhetherPoolsAreCompared() {
        // Ranges ending 01-10 and starting 01-11 are disjoint and pass; sharing 01-10 conflicts,
        // so both ends count as inside.
        assertTrue(passes(pool(dates("2026-01-01", "2026-01-10")), pool(dates("2026-01-11", "2026-01-20"))));
        assertFalse(passes(pool(dates("2026-01-01", "2026-01-10")), pool(dates("2026-01-10", "2026-01-20"))));
        // Orgs {1} and {3} pass, {1, 2} and {2, 3} share 2 and fail, and a pool visible to all
        // orgs overlaps any org list.
        assertTrue(passes(pool(orgs(1L)), pool(orgs(3L))));
        assertFalse(passes(pool(orgs(1L, 2L)), pool(orgs(2L, 3L))));
        assertFalse(passes(pool(p -> { }), pool(orgs(5L))));
        // A pool with protocol 7 passes beside the same goods without a protocol, even with equal
        // scope.
        assertTrue(passes(pool(p -> p.setProtocolId(7L)), pool(p -> { })));
    }

    @Test
    void regionRestrictionsDecideAConflictOfOverlappingPools() {
        // An allow-list pool with no regions sells nowhere, so it misses a pool sold everywhere;
        // adding region 1 makes them overlap.
        assertTrue(passes(pool(p -> { }), pool(regions(ALLOW))));
        assertFalse(passes(pool(p -> { }), pool(regions(ALLOW, "1"))));
        // Here the checked pool is not in the list; a disallow pool against an allow pool fails
        // with the message about mixing sellable and unsellable region rows.
        EntProdPoolCheckResult disallowed = service.check(pool(regions(DISALLOW)), asList(pool(regions(ALLOW, "9"))));
        assertFalse(disallowed.isSuccess());
        assertTrue(disallowed.getErrorMsg().contains("不可同时设可售与不可售区域行"));
    }
}
