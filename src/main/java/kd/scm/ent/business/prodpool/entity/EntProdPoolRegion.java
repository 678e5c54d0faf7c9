/*
 * Holds an address id and its long number for one of a pool's region rows.
 */
package kd.scm.ent.business.prodpool.entity;

import java.util.Objects;

/**
 * 商品池区域限制，按地址id判断相等
 */
public class EntProdPoolRegion {

    /**
     * 地址id
     */
    private Long id;

    /**
     * 地址长编码
     */
    private String longNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    /**
     * Only id counts and the exact class is required; two regions built without an id, as the
     * test's regions helper builds them, are equal and share a hash, so a set keeps one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(id, ((EntProdPoolRegion) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
