/*
 * Checks RequestFragment.unquoteEmbeddedJson. It takes a serialized request and turns string
 * values that hold a JSON array or object into real JSON, while other bracketed or braced strings
 * stay strings.
 */
package app.noaction;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The body of an AdvancedDetailsList request, as RequestFragment's posts send it. */
@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {

    @Test
    public void onlyEmbeddedJsonIsUnquotedAndBracketedTextStaysText() throws Exception {
        // Only the first two values are valid JSON; the others start with a bracket or brace, or
        // contain quotes and braces, without being JSON.
        JSONObject request = new JSONObject()
                .put("AdvancedDetailsList", "[{\"Name\":\"Door [front]\",\"Zone\":1}]")
                .put("Filter", "{\"Id\":2}")
                .put("Note", "[urgent]")
                .put("Memo", "[1] and [2]")
                .put("Key", "{Id:2}")
                .put("Quote", "say \"hi\" {later}");
        // The input is the output of JSONObject.toString, so embedded quotes arrive escaped; the
        // result must still parse as a single JSON object.
        JSONObject body = new JSONObject(RequestFragment.unquoteEmbeddedJson(request.toString()));

        assertEquals("Door [front]", body.getJSONArray("AdvancedDetailsList").getJSONObject(0).getString("Name"));
        assertEquals(2, body.getJSONObject("Filter").getInt("Id"));
        // Each non-JSON value has to come back equal to the original string.
        for (String key : new String[]{"Note", "Memo", "Key", "Quote"}) {
            assertEquals(key, request.get(key), body.get(key));
        }
    }
}
