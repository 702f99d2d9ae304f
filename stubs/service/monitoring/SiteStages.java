/*
 * The site's own records: its code words (passcodes), duress codes, address and lock box, and its
 * phones (PhoneList_Stages with KeyType "Site"; a contact's phones are ContactStages').
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteStages {

    public static void register(ServiceStub stub) {
        stub.stage("SiteCodeWordList_Stages", request -> siteRows(stub, request, "codeWords"));
        stub.stage("SiteDuressCodeList_Stages", request -> siteRows(stub, request, "duressCodes"));
        stub.stage("SiteDetail_Stages", request -> siteDetail(stub, request));
        stub.stage("PhoneList_Stages", request -> phoneList(stub, request));
    }

    /** The rows of one of the site's lists, in the stored order. */
    static JSONObject siteRows(ServiceStub stub, JSONObject request, String key) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        return ServiceStub.ok().put("ResultSet", rowsOf(stub.data().getJSONArray(key), request.optInt("SiteNum")));
    }

    /** The site's name (from "site") and its detail: type, lock box and address. */
    static JSONObject siteDetail(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject site = stub.data().getJSONObject("site");
        JSONObject detail = stub.data().getJSONObject("siteDetail");
        int siteNum = request.optInt("SiteNum");
        if (site.getInt("SiteNum") != siteNum || detail.getInt("SiteNum") != siteNum)
            return ServiceStub.failure("Site not found");
        JSONObject reply = ServiceStub.row(detail);
        reply.put("SiteName", site.getString("SiteName")).put("Success", true).put("ErrorMessage", "");
        return reply;
    }

    /** KeyType "Site": KeyNum is the site; its phones. Contact phones are kept with the contacts. */
    static JSONObject phoneList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        if (!"Site".equalsIgnoreCase(request.optString("KeyType")))
            return ContactStages.phoneList(stub, request);
        return ServiceStub.ok().put("ResultSet", rowsOf(stub.data().getJSONArray("sitePhones"), request.optInt("KeyNum")));
    }

    static JSONArray rowsOf(JSONArray stored, int siteNum) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject row = stored.getJSONObject(i);
            if (row.getInt("SiteNum") == siteNum)
                rows.put(ServiceStub.row(row));
        }
        return rows;
    }
}
