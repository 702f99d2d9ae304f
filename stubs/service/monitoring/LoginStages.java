/*
 * Sign-in and the Home screen: login, logout, the site's devices and the Videofied hangup.
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginStages {

    public static void register(ServiceStub stub) {
        stub.stage("Login_Stages_App3", request -> login(stub, request));
        stub.stage("Logout_Stages", request -> logout(stub, request));
        stub.stage("DeviceList_Stages", request -> deviceList(stub, request));
        stub.stage("DeviceDetail_Stages", request -> deviceDetail(stub, request));
        stub.stage("Videofied_PanelHangup", request -> panelHangup(stub, request));
    }

    /** The app sends the user name upper-cased, so it is matched ignoring case; the password exactly. */
    static JSONObject login(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject data = stub.data();
        JSONObject account = data.getJSONObject("account");
        String logo = ServiceStub.fileUrl(account.getString("DealerBrandingImage"));
        if (!account.getString("UserName").equalsIgnoreCase(request.optString("User"))
                || !account.getString("Password").equals(request.optString("Password"))
                || !"3".equals(request.optString("AppNum"))) {
            return ServiceStub.failure("Invalid user name or password")
                    .put("SessionNumber", "").put("SessionPassword", "").put("DealerBrandingImageURL", logo);
        }
        String[] session = stub.openSession();
        JSONObject site = data.getJSONObject("site");
        JSONObject videofied = data.getJSONObject("videofied");
        JSONObject immix = data.getJSONObject("immix");
        JSONObject device = findDevice(data, site.getInt("SiteNum"), account.getInt("DevNum"));
        return ServiceStub.ok()
                .put("SessionNumber", session[0])
                .put("SessionPassword", session[1])
                .put("DealerBrandingImageURL", logo)
                .put("SiteNum", site.getInt("SiteNum"))
                .put("SiteGroupNum", site.getInt("SiteGroupNum"))
                .put("DevNum", account.getInt("DevNum"))
                .put("Xmit", device == null ? JSONObject.NULL : device.get("TransmitterCode"))
                .put("UserLoginName", account.getString("UserLoginName"))
                .put("MaxHoursLogin", account.getInt("MaxHoursLogin"))
                .put("CustAppAccessBlocked", account.getBoolean("CustAppAccessBlocked"))
                .put("MSAAccessBlocked", account.getBoolean("MSAAccessBlocked"))
                .put("ViewPasscodes", account.getBoolean("ViewPasscodes"))
                .put("PushNotificationsAllowed", account.getBoolean("PushNotificationsAllowed"))
                .put("PushNotificationsActiveForSite", account.getBoolean("PushNotificationsActiveForSite"))
                .put("LinkContactEditAllowed", account.getBoolean("LinkContactEditAllowed"))
                .put("ContactEditBlocked", account.getBoolean("ContactEditBlocked"))
                .put("ContactPhoneEditBlocked", account.getBoolean("ContactPhoneEditBlocked"))
                .put("PendingRestoralIgnoreButton", account.getBoolean("PendingRestoralIgnoreButton"))
                .put("VideofiedAccount", account.getBoolean("VideofiedAccount"))
                .put("VideofiedSerialNumber", videofied.getString("SerialNumber"))
                .put("VideofiedSimNumber", videofied.getString("SimNumber"))
                .put("VideofiedSmsUserCode", videofied.getString("SmsUserCode"))
                .put("ImmixAccountFlag", account.getBoolean("ImmixAccountFlag"))
                .put("ImmixAccount", immix.getString("Account"))
                .put("ImmixSiteNumStr", immix.getString("SiteNumStr"))
                .put("ImmixDevNumStr", immix.getString("DevNumStr"));
    }

    /** Logout is the one call whose session keys start in lower case. */
    static JSONObject logout(ServiceStub stub, JSONObject request) throws JSONException {
        String number = request.optString("sessionNumber");
        if (!stub.isOpen(number, request.optString("sessionPassword")) || !"3".equals(request.optString("appNum")))
            return ServiceStub.invalidSession();
        stub.endSession(number);
        return ServiceStub.ok();
    }

    static JSONObject deviceList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        int siteNum = request.optInt("SiteNum");
        JSONArray devices = stub.data().getJSONArray("devices");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getInt("SiteNum") == siteNum)
                rows.put(ServiceStub.row(device));
        }
        return ServiceStub.ok().put("ResultSet", rows);
    }

    static JSONObject deviceDetail(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject device = findDevice(stub.data(), request.optInt("SiteNum"), request.optInt("DevNum"));
        if (device == null)
            return ServiceStub.failure("Device not found");
        JSONObject reply = ServiceStub.row(device);
        reply.put("Success", true).put("ErrorMessage", "");
        return reply;
    }

    /** Sent with the panel serial number only (no session); its reply is not read by the app. */
    static JSONObject panelHangup(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject videofied = stub.data().getJSONObject("videofied");
        if (!videofied.getString("SerialNumber").equals(request.optString("PanelSerNum")))
            return new JSONObject().put("StringDataResult", "-1");
        videofied.put("Connected", false);
        return new JSONObject().put("StringDataResult", "0");
    }

    static JSONObject findDevice(JSONObject data, int siteNum, int devNum) throws JSONException {
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getInt("SiteNum") == siteNum && device.getInt("DevNum") == devNum)
                return device;
        }
        return null;
    }
}
