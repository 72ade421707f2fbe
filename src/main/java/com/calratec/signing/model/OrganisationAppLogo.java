/*
 * Holds one menuIcon string for an organisation; it is set through the constructor or the setter
 * and may stay null.
 */
package com.calratec.signing.model;

public class OrganisationAppLogo {
	private String menuIcon;
    
    public OrganisationAppLogo(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public OrganisationAppLogo() {
	}

	public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

}
