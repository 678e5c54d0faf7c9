/*
 * Checks that checkGoodsProtocol reports each price request with an entry whose goods have no
 * prodpool, naming the bill number and goods number. Such a bill is sent back by saving cfmstatus
 * D with a non-empty suggestion. A bill whose goods all have a pool stays at B and is not
 * mentioned.
 */
package kd.scm.ent.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.Seed;

class EntPriceRequestValidatorServiceTest {
    private final EntPriceRequestValidatorService validator =
            EntBusinessServiceFactory.getServiceThrowable(EntPriceRequestValidatorService.class, "STANDARD");

    @Test
    void billsWithGoodsLackingAPoolAreSentBackAndSaved() {
        long pool = Seed.saved("pmm_prodpool");
        long pooled = Seed.saved("pmm_prodmanage", "number", "G-POOLED");
        long loose = Seed.saved("pmm_prodmanage", "number", "G-LOOSE");
        DynamicObject sentBack = Seed.bill("pmm_pricerequest", "billno", "PR-1", "cfmstatus", "B");
        Seed.row(sentBack, "entryentity", "goods_id", pooled, "prodpool_id", pool);
        Seed.row(sentBack, "entryentity", "goods_id", loose);
        // This entry has no goods, and nothing about it is asserted; the bill is flagged because
        // of G-LOOSE.
        Seed.row(sentBack, "entryentity");
        DynamicObject kept = Seed.bill("pmm_pricerequest", "billno", "PR-2", "cfmstatus", "B");
        Seed.row(kept, "entryentity", "goods_id", pooled, "prodpool_id", pool);

        String text = validator.checkGoodsProtocol(new DynamicObject[]{Seed.save(sentBack), Seed.save(kept)}).toString();
        // The message must hold G-LOOSE followed by a comma.
        assertTrue(text.contains("PR-1") && text.contains("G-LOOSE,"), text);
        assertFalse(text.contains("PR-2") || text.contains("G-POOLED"), text);
        DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(sentBack.getLong("id"), "pmm_pricerequest");
        assertEquals("D", stored.getString("cfmstatus"));
        assertFalse(stored.getString("suggestion").isEmpty());
        assertEquals("B", BusinessDataServiceHelper.loadSingleFromCache(kept.getLong("id"), "pmm_pricerequest").getString("cfmstatus"));
    }
}
