/*
 * Checks that Gson, with GsonUTCDateAdapter registered for Date, writes a document's dates as UTC
 * strings that keep milliseconds and reads them back as equal values.
 */
package com.calratec.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calratec.server.services.util.GsonUTCDateAdapter;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.sql.Timestamp;
import java.util.Date;

public class GsonUTCDateAdapterTest {

    @Test
    public void documentDatesRoundTripAsUtcStrings() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
        Timestamp created = new Timestamp(1714642200123L);
        Timestamp expires = new Timestamp(1717320600000L);
        DocumentShowPdfModel doc = new DocumentShowPdfModel("d1", "Implant plan", created, "bob", null, null, null, 1,
                null, null, null, "READY", expires, null, null, null, null, "org-1", "alice");

        String json = gson.toJson(doc);
        // The 123 milliseconds of the creation time appear as ".123" just before the "Z" UTC
        // marker. The JSON is the assert message, so a mismatch prints it.
        assertTrue(json, json.contains("\"createdAt\":\"2024-05-02T09:30:00.123Z\""));
        DocumentShowPdfModel back = gson.fromJson(json, DocumentShowPdfModel.class);
        // Equality here needs the full millisecond value to survive the round trip, for both the
        // creation and the expiry date.
        assertEquals(created, back.getCreatedAt());
        assertEquals(expires, back.getExpireDate());
    }
}
