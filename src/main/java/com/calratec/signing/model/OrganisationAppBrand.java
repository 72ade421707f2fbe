/*
 * Stores an organisation's menu header text, keyed by orgId, with the time it was last updated. It
 * is built either whole through the three-argument constructor or empty and then filled through
 * setters.
 */
package com.calratec.signing.model;

import java.util.Date;

public class OrganisationAppBrand {
	private String orgId;
    private String menuHeader;
    /**
     * A mutable java.util.Date stored and returned as given, so outside changes to that object
     * show here.
     */
    private Date updatedAt;
    
    
    public OrganisationAppBrand(String orgId, String menuHeader, Date updatedAt) {
		this.orgId = orgId;
		this.menuHeader = menuHeader;
		this.updatedAt = updatedAt;
	}

	/**
	 * Leaves orgId, menuHeader and updatedAt null; callers must set them before use.
	 */
	public OrganisationAppBrand() {
	}

	public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMenuHeader() {
        return menuHeader;
    }

    public void setMenuHeader(String menuHeader) {
        this.menuHeader = menuHeader;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    

}
