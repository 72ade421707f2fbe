/*
 * Holds ordering and range settings for listing templates: a column name, an order type string and
 * minimum and maximum item values.
 */
package com.calratec.signing.model;

public class ListTemplateWithPagingModel {
    /**
     * Fields have package access and are not validated, so nothing ensures minListItem is at most
     * maxListItem or that either is non-negative.
     */
    String orderByColumn;
    String orderByType;
    int minListItem;
    int maxListItem;

    /**
     * Arguments are positional; the two Strings and the two ints can each be swapped without a
     * compile error.
     */
    public ListTemplateWithPagingModel(String orderByColumn, String orderByType, int minListItem, int maxListItem) {
        this.orderByColumn = orderByColumn;
        this.orderByType = orderByType;
        this.minListItem = minListItem;
        this.maxListItem = maxListItem;
    }

    public String getOrderByColumn() {
        return orderByColumn;
    }

    public void setOrderByColumn(String orderByColumn) {
        this.orderByColumn = orderByColumn;
    }

    public String getOrderByType() {
        return orderByType;
    }

    public void setOrderByType(String orderByType) {
        this.orderByType = orderByType;
    }

    public int getMinListItem() {
        return minListItem;
    }

    public void setMinListItem(int minListItem) {
        this.minListItem = minListItem;
    }

    public int getMaxListItem() {
        return maxListItem;
    }

    public void setMaxListItem(int maxListItem) {
        this.maxListItem = maxListItem;
    }
}
