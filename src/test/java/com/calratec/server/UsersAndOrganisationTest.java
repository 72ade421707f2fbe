/*
 * Logs in as alice, then reads and updates her own profile and password and reads another user,
 * the TEMPLATE role grants, and the organisation brand and logo. Some results are checked through
 * the test server's store rather than through another call. The session is then cleared, and
 * registration and password reset are called without one.
 */
package com.calratec.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.OrganisationAppBrand;
import com.calratec.signing.model.RegistrationModel;
import com.calratec.signing.model.ResetPasswordInitRequestModel;
import com.calratec.signing.model.RoleGrantModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.UpdatePasswordModel;
import com.calratec.signing.model.UpdateUserModel;
import com.calratec.signing.model.UserModel;

import org.junit.Test;

import java.util.Arrays;

public class UsersAndOrganisationTest extends ServerTestBase {

    @Test
    public void usersAndOrganisation() {
        loginAlice();
        assertEquals("alice@riverside.example", ok(ServerCall::getSelf).getEmail());
        UserModel bob = ok(l -> ServerCall.getUser("bob", l));
        assertEquals("Okafor", bob.getLastName());
        // Only the last name is given, the other two fields are null. The change is then confirmed
        // by reading the profile again.
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.updateSelf(new UpdateUserModel(null, "Moreau-Lang", null), l)));
        assertEquals("Moreau-Lang", ok(ServerCall::getSelf).getLastName());
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.updatePassword(new UpdatePasswordModel("alice-pw", "alice-pw2"), l)));
        // The new password is read straight from the server's user store under the key alice, not
        // through a server call.
        assertEquals("alice-pw2", server.store().users.get("alice").password);
        RoleGrantModel[] grants = ok(l -> ServerCall.getRoleGrantList(l, "TEMPLATE"));
        assertEquals(1, grants.length);
        assertEquals("USE", grants[0].getName());

        OrganisationAppBrand brand = ok(ServerCall::getOrganisationAppBrand);
        assertEquals("Riverside Dental", brand.getMenuHeader());
        assertNotNull(brand.getUpdatedAt());
        byte[] logo = ok(ServerCall::getOrganisationAppLogo);
        // The first four bytes must be the PNG signature: 0x89 followed by "PNG".
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(logo, 4));

        // open calls, without a session
        Authentication.cleanSession();
        SimpleMessageModel registered = ok(l -> ServerCall.register(new RegistrationModel("Lakeside Dental", "https://lakeside.example",
                "Lena", "Main Street 1", "Lakeside", "NL", "lena@lakeside.example", "Lakeside", "Berg", "captcha", "en"), l));
        assertNotNull(registered);
        // The registration must leave exactly one entry in the server's registration store.
        assertEquals(1, server.store().registrations.size());
        assertNotNull(ok(SimpleMessageModel.class, l -> ServerCall.resetPassword(new ResetPasswordInitRequestModel("bob", "captcha"), l)));
    }
}
