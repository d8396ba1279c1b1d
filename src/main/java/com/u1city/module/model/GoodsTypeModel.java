/*
 * Read-only goods category with a nested sub-category type, both Serializable so they can be
 * passed between screens.
 */
package com.u1city.module.model;

import java.io.Serializable;
import java.util.List;

/**
 * A goods category (JSON keys id, name, total, subGoodsTypes) with its sub-categories.
 */
public class GoodsTypeModel implements Serializable {

    private String id;
    private String name;
    private int total;
    /**
     * No setters exist; the getter hands out this list itself, so changes made to it show through
     * the model, and it is null unless something filled the field.
     */
    private List<SubGoodsTypeModel> subGoodsTypes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public List<SubGoodsTypeModel> getSubGoodsTypes() {
        return subGoodsTypes;
    }

    /** A sub-category (JSON keys id, name); "全部" stands for the whole parent category. */
    public static class SubGoodsTypeModel implements Serializable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
