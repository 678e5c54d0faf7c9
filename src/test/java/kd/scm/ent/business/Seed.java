/*
 * Test helpers that build entity objects from name/value pairs, save them, and compare computed
 * values. bill and row only set fields; save and saved persist, and saved hands back the id the
 * save assigns.
 */
package kd.scm.ent.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.ent.business.prodpool.entity.LadderPrice;

/**
 * Seeds data in the host stand-in the way a caller does (create, set, save), and compares the
 * decimals the services compute.
 */
public final class Seed {
    private Seed() {
    }

    public static DynamicObject bill(String entity, Object... nameValues) {
        return set(CommonUtil.createDefaultDyn(entity), nameValues);
    }

    public static DynamicObject row(DynamicObject parent, String collection, Object... nameValues) {
        return set(parent.getDynamicObjectCollection(collection).addNew(), nameValues);
    }

    public static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    public static long saved(String entity, Object... nameValues) {
        return save(bill(entity, nameValues)).getLong("id");
    }

    /**
     * Midnight of the day in the JVM's default zone, so dates built here equal each other whatever
     * zone the tests run in.
     */
    public static Date date(String isoDate) {
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * stripTrailingZeros makes "13" equal a computed 13.00, which plain BigDecimal.equals would
     * reject because the scales differ.
     */
    public static void assertDecimal(String expected, BigDecimal actual) {
        assertEquals(new BigDecimal(expected).stripTrailingZeros(), actual.stripTrailingZeros());
    }

    public static List<Integer> qtyFroms(List<LadderPrice> ladderPrices) {
        // intValue drops any fraction, so a tier starting at 10.5 would show as 10.
        return ladderPrices.stream().map(ladderPrice -> ladderPrice.getQtyfrom().intValue()).collect(Collectors.toList());
    }

    /**
     * Reads the arguments as name, value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject set(DynamicObject dyn, Object... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            dyn.set((String) nameValues[i], nameValues[i + 1]);
        }
        return dyn;
    }
}
