/*
 * The Monitoring Center screen: the site group's call-back and service phone numbers (looked up by
 * transmitter code, with no session) and manual events (dispatch and cancel requests), which are
 * added to the site's history under "events".
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringStages {

    public static void register(ServiceStub stub) {
        stub.stage("SiteGroupCallBackNumbersForXmit", request -> numbers(stub, request, "CallBackNumbers"));
        stub.stage("ServicePhoneNumbersForXmit", request -> numbers(stub, request, "ServicePhoneNumbers"));
        stub.stage("ManualEventEntry_Stages", request -> manualEvent(stub, request));
    }

    /** One {"UDFValue"} row per number of the site group of the xmit's site; none for an unknown xmit. */
    static JSONObject numbers(ServiceStub stub, JSONObject request, String key) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject group = siteGroup(stub.data(), request.optString("xmit"));
        JSONArray numbers = group == null ? new JSONArray() : group.getJSONArray(key);
        for (int i = 0; i < numbers.length(); i++)
            rows.put(new JSONObject().put("UDFValue", numbers.getString(i)));
        return ServiceStub.ok().put("ResultSet", rows);
    }

    /**
     * Adds the event, dated now, to the history of the device's site (the request names no site),
     * with the fields of a History_Stages row and the next sequence number.
     */
    static JSONObject manualEvent(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject data = stub.data();
        JSONObject device = findDevice(data, request.optInt("DevNum"));
        if (device == null)
            return ServiceStub.failure("Device not found");
        String eventCode = request.optString("EventCode");
        JSONArray events = data.optJSONArray("events");
        if (events == null) {
            events = new JSONArray();
            data.put("events", events);
        }
        int seq = 0;
        for (int i = 0; i < events.length(); i++)
            seq = Math.max(seq, events.getJSONObject(i).optInt("HistorySeqNum"));
        events.put(new JSONObject()
                .put("HistorySeqNum", Integer.toString(seq + 1))
                .put("SiteNum", device.getInt("SiteNum"))
                .put("DevNum", device.getInt("DevNum"))
                .put("TransmitterCode", device.getString("TransmitterCode"))
                .put("HistoryDate", System.currentTimeMillis())
                .put("AlarmNumOrTest", JSONObject.NULL)
                .put("SignalCode", eventCode)
                .put("SignalCodeDescription", eventCode.equals("XCRD") ? "Customer Dispatch Request"
                        : eventCode.equals("XCRC") ? "Customer Cancel Request" : eventCode)
                .put("EventOpAct", "Entered by customer app")
                .put("HistoryCommentBig", request.optString("Comment"))
                .put("UserName", data.getJSONObject("account").getString("UserLoginName"))
                .put("NoActionButtonDisplayFlag", false));
        return ServiceStub.ok();
    }

    static JSONObject findDevice(JSONObject data, int devNum) throws JSONException {
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getInt("DevNum") == devNum)
                return device;
        }
        return null;
    }

    static JSONObject siteGroup(JSONObject data, String xmit) throws JSONException {
        JSONArray devices = data.getJSONArray("devices");
        JSONObject site = data.getJSONObject("site");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getString("TransmitterCode").equals(xmit)
                    && device.getInt("SiteNum") == site.getInt("SiteNum")) {
                JSONArray groups = data.getJSONArray("siteGroups");
                for (int g = 0; g < groups.length(); g++)
                    if (groups.getJSONObject(g).getInt("SiteGroupNum") == site.getInt("SiteGroupNum"))
                        return groups.getJSONObject(g);
            }
        }
        return null;
    }
}
