/*
 * Checks EntProdPoolCommandService. Products with no protocolentry rows get a new pool in status
 * C, while a product already linked to a pool pushes its tax price and create org into that pool.
 * Auditing a pool already in status C fails with a KDBizException naming the pool, and unlinking
 * goods clears goods_id on their pools. Pools are read back from the store after each call.
 */
package kd.scm.ent.business.service;

import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.Seed;

class EntProdPoolCommandServiceTest {
    private final EntProdPoolCommandService commands =
            EntBusinessServiceFactory.getServiceThrowable(EntProdPoolCommandService.class, "STANDARD");

    private static DynamicObject pool(Object id) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, "pmm_prodpool");
    }

    @Test
    void productsWithoutProtocolGetAuditedPoolsAndOthersUpdateTheirPool() {
        long org = Seed.saved("bos_org");
        DynamicObject newProduct = Seed.save(Seed.bill("pmm_prodmanage", "name", "Stapler", "taxprice", 10, "createorg_id", org));
        long existingPool = Seed.saved("pmm_prodpool", "taxprice", 1);
        DynamicObject linkedProduct = Seed.bill("pmm_prodmanage", "taxprice", 20, "createorg_id", org);
        Seed.row(linkedProduct, "protocolentry", "prodpool_id", existingPool);

        // Only the product without a protocol entry yields a new pool id; the linked product's
        // pool is updated in place, with taxprice 1 becoming 20.
        List<Object> ids = commands.addNoProtocolProdPool(new DynamicObject[]{newProduct, Seed.save(linkedProduct)});
        assertEquals(1, ids.size());
        DynamicObject created = pool(ids.get(0));
        assertEquals("C", created.getString("billstatus"));
        assertEquals(newProduct.getLong("id"), created.getLong("goods_id"));
        assertEquals("Stapler", created.getString("name"));
        // The created pool's auditorg is the product's createorg.
        assertEquals(org, created.getLong("auditorg_id"));
        DynamicObject updated = pool(existingPool);
        Seed.assertDecimal("20", updated.getBigDecimal("taxprice"));
        assertEquals(org, updated.getLong("auditorg_id"));
    }

    @Test
    void aRefusedOperationEndsInKDBizException() {
        DynamicObject audited = pool(Seed.saved("pmm_prodpool", "billstatus", "C"));
        // The pool is already in status C, so the audit is refused; the message starts with a
        // fixed prefix and includes the pool id.
        KDBizException refused = assertThrows(KDBizException.class, () -> commands.auditProdPool(singletonList(audited)));
        assertTrue(refused.getMessage().startsWith("商品池保存失败"));
        assertTrue(refused.getMessage().contains(String.valueOf(audited.getLong("id"))));
        // An empty list returns an empty result without error.
        assertTrue(commands.auditProdPool(Collections.emptyList()).isEmpty());
    }

    @Test
    void unlinkingProductsClearsTheGoodsOfTheirPools() {
        long goods = Seed.saved("pmm_prodmanage");
        long linked = Seed.saved("pmm_prodpool", "goods_id", goods, "name", "kept");
        // An empty goods set leaves the link untouched.
        commands.deleteProdPoolRelate(Collections.emptySet());
        assertEquals(goods, pool(linked).getLong("goods_id"));

        commands.deleteProdPoolRelate(Collections.singleton(goods));
        // The link is cleared to 0, while other pool fields such as name stay as they were.
        assertEquals(0L, pool(linked).getLong("goods_id"));
        assertEquals("kept", pool(linked).getString("name"));
    }
}
