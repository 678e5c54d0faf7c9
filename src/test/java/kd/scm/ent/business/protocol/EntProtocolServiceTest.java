/*
 * Checks how the STANDARD EntProtocolService maps pmm_protocol bills into EntProtocolEntity
 * objects, whether looked up by ids, by filter or from a loaded bill. It also checks how the
 * service picks upload goods for each protocol material. seedProtocol builds the shared fixture,
 * and each test instance seeds its own orgs and supplier, so ids never collide between tests. The
 * two mapping routes differ on org rows: getProtocols drops the duplicate org1 row, while
 * getProtocolByDyn keeps all three.
 */
package kd.scm.ent.business.protocol;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.scm.ent.business.Seed.qtyFroms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.Seed;
import kd.scm.ent.business.prodpool.entity.EntGoodsInfo;
import kd.scm.ent.business.protocol.entity.EntProtocolEntity;
import kd.scm.ent.business.protocol.entity.EntProtocolItemEntity;
import kd.scm.ent.business.protocol.service.EntProtocolService;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.malcore.enums.MallStatusEnum;

class EntProtocolServiceTest {
    private final EntProtocolService service =
            EntBusinessServiceFactory.getServiceThrowable(EntProtocolService.class, "STANDARD");
    /**
     * JUnit creates a new instance for each test, so these records are seeded afresh every time.
     */
    private final long org1 = Seed.saved("bos_org");
    private final long org2 = Seed.saved("bos_org");
    private final long supplier = Seed.saved("bd_supplier");

    /** An invisible protocol: two items of one plan (ladder tiers on the first) and org rows org1, org1, org2. */
    private DynamicObject seedProtocol() {
        long plan = Seed.saved("pmm_purplan");
        // The plan id in billno makes each seeded bill number unique, so the billno filter matches
        // one protocol.
        DynamicObject protocol = Seed.bill("pmm_protocol", "billno", "P-" + plan, "partyb_id", supplier,
                "effectdate", Seed.date("2026-01-01"));
        DynamicObject first = Seed.row(protocol, "entryentity1", "material_id", 11L, "purplanid_id", plan, "purorg_id", org1);
        Seed.row(first, "subentryentity", "qtyfrom", 1, "qtyto", 100, "ladprice", 10);
        Seed.row(first, "subentryentity", "qtyfrom", 100, "ladprice", 8);
        Seed.row(protocol, "entryentity1", "material_id", 12L, "purplanid_id", plan, "purorg_id", org2);
        for (long org : new long[]{org1, org1, org2}) {
            Seed.row(protocol, "entryentity", "orgname_id", org);
        }
        return Seed.save(protocol);
    }

    private static List<Long> materials(EntProtocolEntity protocol) {
        return protocol.getPmmProtocolItemEntityList().stream().map(EntProtocolItemEntity::getMaterialId).collect(Collectors.toList());
    }

    /**
     * Item 12's own purorg is org2 alone, yet its purOrgIds hold org1 and org2, the purorgs of
     * both entries of the shared plan. The visible protocol gets no orgIds even though it has an
     * org row.
     */
    @Test
    void loadsProtocolsWithItemsTiersPlanOrgsAndOrgRowsOfInvisibleGoods() {
        DynamicObject seeded = seedProtocol();
        DynamicObject visible = Seed.bill("pmm_protocol", "isgoodvisible", true);
        Seed.row(visible, "entryentity", "orgname_id", org1);
        long visibleId = Seed.save(visible).getLong("id");

        Map<Long, EntProtocolEntity> protocols = service.getProtocols(asList(seeded.getLong("id"), visibleId));
        EntProtocolEntity protocol = protocols.get(seeded.getLong("id"));
        assertEquals(supplier, protocol.getPartbId());
        assertEquals(Seed.date("2026-01-01"), protocol.getEffectdate());
        assertEquals(asList(11L, 12L), materials(protocol));
        List<EntProtocolItemEntity> items = protocol.getPmmProtocolItemEntityList();
        assertEquals(asList(1, 100), qtyFroms(items.get(0).getLadderPriceList()));
        assertTrue(items.get(1).getLadderPriceList().isEmpty());
        assertEquals(new HashSet<>(asList(org1, org2)), new HashSet<>(items.get(1).getPurOrgIds()));
        // org1 appears only once here, although two org rows name it.
        assertEquals(asList(org1, org2), protocol.getOrgIds());
        assertTrue(protocols.get(visibleId).getOrgIds().isEmpty());

        QFilter byBillNo = new QFilter("billno", "=", seeded.getString("billno"));
        assertEquals(Collections.singleton(seeded.getLong("id")), service.getProtocolsByFilter(singletonList(byBillNo)).keySet());
    }

    /**
     * Uses the same fixture through getProtocolByDyn; unlike getProtocols, this route keeps the
     * duplicate org1 row.
     */
    @Test
    void mapsALoadedProtocolBill() {
        long id = seedProtocol().getLong("id");
        DynamicObject loaded = BusinessDataServiceHelper.load("pmm_protocol",
                DynamicObjectUtil.getSelectfields("pmm_protocol", false), new QFilter("id", "=", id).toArray())[0];

        EntProtocolEntity protocol = service.getProtocolByDyn(loaded);
        assertEquals(id, protocol.getId());
        assertEquals(supplier, protocol.getPartbId());
        assertEquals(asList(11L, 12L), materials(protocol));
        assertEquals(asList(1, 100), qtyFroms(protocol.getPmmProtocolItemEntityList().get(0).getLadderPriceList()));
        assertEquals(new HashSet<>(asList(org1, org2)),
                new HashSet<>(protocol.getPmmProtocolItemEntityList().get(0).getPurOrgIds()));
        assertEquals(asList(org1, org1, org2), protocol.getOrgIds());
    }

    /**
     * Seeds goods for a supplier and source, mapped to a material with the given modify time.
     */
    private long mappedGoods(long goodsSupplier, String source, long material, String modified) {
        long goods = Seed.saved("pmm_prodmanage", "supplier_id", goodsSupplier, "source", source);
        Seed.saved("pmm_prodmatmapping", "goods_id", goods, "material_id", material, "modifytime", Seed.date(modified));
        return goods;
    }

    /**
     * Material 21 has two matching goods, and the one with the later modifytime wins. Material
     * 22's goods belong to another supplier or have source 2 rather than self-operated. Material
     * 23's goods sit in a sold, visible, region-disallowed pool and are dropped. Only 21 is left,
     * keyed by material.
     */
    @Test
    void uploadGoodsAreTheSuppliersNewestSelfOperatedGoodsThatPassThePoolCheck() {
        String self = EcPlatformEnum.ECPLATFORM_SELF.getVal();
        mappedGoods(supplier, self, 21L, "2026-01-01");
        long newest = mappedGoods(supplier, self, 21L, "2026-02-01");
        mappedGoods(Seed.saved("bd_supplier"), self, 22L, "2026-01-01");
        mappedGoods(supplier, "2", 22L, "2026-01-01");
        long blocked = mappedGoods(supplier, self, 23L, "2026-01-01");
        Seed.saved("pmm_prodpool", "goods_id", blocked, "mallstatus", MallStatusEnum.SOLD.getVal(), "isgoodvisible", true,
                "regionrestriction", MalRegionRestriction.DISALLOW_REGIONS.getVal());
        DynamicObject seeded = Seed.bill("pmm_protocol", "partyb_id", supplier, "isgoodvisible", true);
        for (long material : new long[]{21L, 22L, 23L}) {
            Seed.row(seeded, "entryentity1", "material_id", material);
        }
        long id = Seed.save(seeded).getLong("id");

        Map<Long, EntGoodsInfo> goods = service.getUploadGoodsInfoByProtocol(service.getProtocols(singletonList(id)).get(id));
        assertEquals(Collections.singleton(21L), goods.keySet());
        assertEquals(newest, goods.get(21L).getGoodsId());
    }
}
