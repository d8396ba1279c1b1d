/*
 * Read-only property holding an array of Value entries. getValues returns the stored array, so
 * changing a value's storeCount through it alters this property for every holder.
 */
package com.android.laidianyi.model;

/**
 * A SKU property with its values (ProDetailModel.skuProps).
 */
public class ProSkuPropsModel {
    private String propName;
    private Value[] values;

    public String getPropName() {
        return propName;
    }

    public Value[] getValues() {
        return values;
    }

    /** A value of the property; storeCount 0 marks it not selectable. */
    public static class Value {
        private String valueId;
        private String valueName;
        private int storeCount;

        public String getValueId() {
            return valueId;
        }

        public String getValueName() {
            return valueName;
        }

        public int getStoreCount() {
            return storeCount;
        }

        /**
         * This is the only setter in the pair, and it lets storeCount be changed in place after
         * loading.
         */
        public void setStoreCount(int storeCount) {
            this.storeCount = storeCount;
        }
    }
}
