package com.calratec.server.services.tasks;

import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.CalratecRequester;
import com.calratec.signing.model.OrganisationAppBrand;

/**
 * Task to get organisation brand
 */
public class GetOrganisationAppBrandTask extends CalratecRequester<OrganisationAppBrand> {

  /**
   * Get Organisation Brand Task.
   *
   * @param listener   listener to perform actions after execution
   */
  public GetOrganisationAppBrandTask(CalratecServiceListener<OrganisationAppBrand> listener) {
    super(EndpointManager.getOrganisationBrandUrl(), listener);
  }

  /**
   * The URL takes no id, so only the access token identifies the request; the reply is an
   * OrganisationAppBrand.
   */
  public void run(String accessToken) {
    get(accessToken, OrganisationAppBrand.class);
  }
}
