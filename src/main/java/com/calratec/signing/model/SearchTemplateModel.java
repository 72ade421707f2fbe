/*
 * Holds query, order column, order type and two int list bounds, shaped like the document search
 * models. The only constructor requires all five values; nothing checks that minListItem is not
 * above maxListItem, and the package-private fields are reachable from the same package.
 */
package com.calratec.signing.model;

public class SearchTemplateModel {

    String query;
    String orderByColumn;
    String orderByType;
    int minListItem;
    int maxListItem;

    public SearchTemplateModel(String query, String orderByColumn, String orderByType, int minListItem, int maxListItem){
        this.query = query;
        this.orderByColumn = orderByColumn;
        this.orderByType = orderByType;
        this.minListItem = minListItem;
        this.maxListItem = maxListItem;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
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
