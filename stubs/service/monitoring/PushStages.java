/*
 * Push registrations (pushservice.example): a device's token registered for a site with its
 * account and signal classes, their removal, and the site's push activation. These calls carry no
 * session; a registration is keyed by regId, siteNum, appType and appName.
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStages {

    /** The signal classes a registration carries, as the app names them after "signalClass". */
    static final String[] CLASSES = {"B", "CO", "E", "F", "G", "GPS", "H", "Info", "K", "L", "M", "Manual",
            "O", "P", "R", "RUN", "S", "T", "TNR", "U", "W"};

    public static void register(ServiceStub stub) {
        stub.stage("RegisteredDeviceStatus", request -> status(stub, request));
        stub.stage("RegisteredDeviceInsert", request -> insert(stub, request));
        stub.stage("RegisteredDeviceDelete", request -> delete(stub, request));
        stub.stage("RegisteredDevicesBySiteNum", request -> bySite(stub, request));
        stub.stage("PushNotificationsActivateForSite", request -> activate(stub, request, true));
        stub.stage("PushNotificationsDeactivateForSite", request -> activate(stub, request, false));
    }

    /** This device's registrations for the site (none when the app has no token). */
    static JSONObject status(ServiceStub stub, JSONObject request) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray registrations = stub.data().getJSONArray("pushRegistrations");
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject registration = registrations.getJSONObject(i);
            if (matches(registration, request))
                rows.put(ServiceStub.row(registration));
        }
        return result(true, "").put("ResultSet", rows);
    }

    /** Registers the token, or replaces the account and signal classes of its registration. */
    static JSONObject insert(ServiceStub stub, JSONObject request) throws JSONException {
        if (regId(request).isEmpty())
            return result(false, "A registration id is required");
        if (request.optInt("siteNum") != stub.data().getJSONObject("site").getInt("SiteNum"))
            return result(false, "Site not found");
        JSONObject registration = find(stub, request);
        if (registration == null) {
            registration = new JSONObject()
                    .put("RegId", regId(request))
                    .put("SiteNum", request.getInt("siteNum"))
                    .put("AppType", request.optString("appType"))
                    .put("AppName", request.optString("appName"));
            stub.data().getJSONArray("pushRegistrations").put(registration);
        }
        registration.put("Xmit", request.opt("xmit") == null ? JSONObject.NULL : request.get("xmit"));
        for (String signalClass : CLASSES)
            registration.put("SignalClass" + signalClass, request.optBoolean("signalClass" + signalClass));
        return result(true, "");
    }

    /** Removes the token's registration for the site; removing one that is gone already succeeds. */
    static JSONObject delete(ServiceStub stub, JSONObject request) throws JSONException {
        if (regId(request).isEmpty())
            return result(false, "A registration id is required");
        JSONArray registrations = stub.data().getJSONArray("pushRegistrations");
        for (int i = registrations.length() - 1; i >= 0; i--) {
            if (matches(registrations.getJSONObject(i), request))
                registrations.remove(i);
        }
        return result(true, "");
    }

    /** Every registration of the site, whichever device or app it belongs to. */
    static JSONObject bySite(ServiceStub stub, JSONObject request) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray registrations = stub.data().getJSONArray("pushRegistrations");
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject registration = registrations.getJSONObject(i);
            if (registration.getInt("SiteNum") == request.optInt("siteNum"))
                rows.put(ServiceStub.row(registration));
        }
        return result(true, "").put("ResultSet", rows);
    }

    /** Turns push on or off for the site; the login's PushNotificationsActiveForSite reads it. */
    static JSONObject activate(ServiceStub stub, JSONObject request, boolean on) throws JSONException {
        if (request.optInt("siteNum") != stub.data().getJSONObject("site").getInt("SiteNum"))
            return ServiceStub.failure("Site not found");
        if (on && request.optString("udfValue").isEmpty())
            return ServiceStub.failure("A value is required");
        stub.data().getJSONObject("account").put("PushNotificationsActiveForSite", on);
        return ServiceStub.ok();
    }

    static JSONObject find(ServiceStub stub, JSONObject request) throws JSONException {
        JSONArray registrations = stub.data().getJSONArray("pushRegistrations");
        for (int i = 0; i < registrations.length(); i++) {
            if (matches(registrations.getJSONObject(i), request))
                return registrations.getJSONObject(i);
        }
        return null;
    }

    static boolean matches(JSONObject registration, JSONObject request) throws JSONException {
        return !regId(request).isEmpty()
                && registration.getString("RegId").equals(regId(request))
                && registration.getInt("SiteNum") == request.optInt("siteNum")
                && registration.getString("AppType").equals(request.optString("appType"))
                && registration.getString("AppName").equals(request.optString("appName"));
    }

    /** The request's regId; a JSON null (no token stored) counts as none. */
    static String regId(JSONObject request) {
        return request.isNull("regId") ? "" : request.optString("regId");
    }

    /** These stages answer with "Result"; the activation stages with "Success". */
    static JSONObject result(boolean result, String message) throws JSONException {
        return new JSONObject().put("Result", result).put("ErrorMessage", message);
    }
}
