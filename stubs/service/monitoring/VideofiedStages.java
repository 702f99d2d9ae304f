/*
 * The Videofied panel and the Immix group, devices that can't be had here: a plain stand-in of
 * each under the "videofied" and "immix" keys (connection, armed state, user code, areas, cameras
 * with their image and clip files); MonitoringStages logs the Immix screen's comment events.
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class VideofiedStages {

    public static void register(ServiceStub stub) {
        stub.stage("Videofied_PCMSendPanelConnectRequest", request -> pcmConnect(stub, request));
        stub.stage("Videofied_SMSSendPanelConnectRequest", request -> smsConnect(stub, request));
        stub.stage("Videofied_PanelIsConnectedTask", request -> isConnected(stub, request));
        stub.stage("Videofied_PanelGetArmedStatus", request -> armedStatus(stub, request));
        stub.stage("Videofied_PanelArm", request -> arm(stub, request));
        stub.stage("Videofied_PanelDisarm", request -> disarm(stub, request));
        stub.stage("Videofied_GetLiveImageURL", request -> liveImage(stub, request));
        stub.stage("Videofied_PanelSnapLiveVideo", request -> snapVideo(stub, request));
        stub.stage("Videofied_PanelIsDownloadingVideo", request -> isDownloading(stub, request));
        stub.stage("Videofied_PanelGetVideoClipURL", request -> videoClip(stub, request));
        stub.stage("ImmixGroupGetByXmit", request -> groupGet(stub, request));
        stub.stage("ImmixGroupArmByXmit", request -> groupArm(stub, request, true));
        stub.stage("ImmixGroupDisarmByXmit", request -> groupArm(stub, request, false));
    }

    // ---- Videofied: the calls carry the panel serial number, no session ----

    /** The panel named by PanelSerNum, or null. */
    static JSONObject panel(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject videofied = stub.data().getJSONObject("videofied");
        return videofied.getString("SerialNumber").equals(request.optString("PanelSerNum")) ? videofied : null;
    }

    static JSONObject result(String value) throws JSONException {
        return new JSONObject().put("StringDataResult", value);
    }

    /** "-1" refuses the request; the panel then calls back, here at once. */
    static JSONObject pcmConnect(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        if (panel == null)
            return result("-1");
        panel.put("Connected", true);
        return result("0");
    }

    /** The SMS goes to the panel's SIM number with its SMS user code; "444444" accepts it. */
    static JSONObject smsConnect(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject videofied = stub.data().getJSONObject("videofied");
        if (!videofied.getString("SimNumber").equals(request.optString("PanelPhoneNum"))
                || !videofied.getString("SmsUserCode").equals(request.optString("SMSUserCode")))
            return result("-1");
        videofied.put("Connected", true);
        return result("444444");
    }

    /** "100001" while the panel is connected. */
    static JSONObject isConnected(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        return result(panel != null && panel.getBoolean("Connected") ? "100001" : "0");
    }

    /**
     * The status as the app reads it: JSON text whose items, unquoted and split on commas, are
     * "Key:Value" (areas, the whole panel, then each camera as Device<n>...Field), with the
     * Success and ErrorMessage items last, where they match no key.
     */
    static String armedStatus(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        if (panel == null || !panel.getBoolean("Connected"))
            return ServiceStub.failure("Panel not connected").toString();
        JSONStringer out = new JSONStringer();
        out.object();
        JSONArray areas = panel.getJSONArray("Areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            out.key("Area" + (i + 1) + "Name").value(area.getString("Name"));
            out.key("Area" + (i + 1) + "ArmStatus").value(area.getString("ArmStatus"));
        }
        out.key("StandardArmStatus").value(panel.getString("ArmStatus"));
        JSONArray cameras = panel.getJSONArray("Cameras");
        for (int i = 0; i < cameras.length(); i++) {
            JSONObject camera = cameras.getJSONObject(i);
            String device = "Device" + (i + 1);
            out.key(device + "IndexField").value(Integer.toString(i + 1));
            out.key(device + "NameField").value(camera.getString("Name"));
            out.key(device + "TypeField").value(camera.getString("CamNum"));
            out.key(device + "SerialNumField").value(camera.getString("SerialNum"));
            out.key(device + "AnomalyField").value(camera.getString("Anomaly"));
        }
        out.key("Success").value(true).key("ErrorMessage").value("");
        out.endObject();
        return out.toString();
    }

    /** Replies "<code> - <text>": 2 accepts; 1 not connected, 4 bad mode, 5 wrong code, 8 already armed. */
    static JSONObject arm(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        String mode = request.optString("Mode");
        if (panel == null || !panel.getBoolean("Connected"))
            return result("1 - Not connected");
        if (!panel.getString("UserCode").equals(request.optString("UserCode")))
            return result("5 - Incorrect user code");
        if (!"0".equals(panel.getString("ArmStatus")))
            return result("8 - Panel is already armed");
        if (!"1".equals(mode) && !"2".equals(mode))
            return result("4 - Syntax error");
        setArmStatus(panel, mode);
        return result("2 - Arming");
    }

    static JSONObject disarm(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        if (panel == null || !panel.getBoolean("Connected"))
            return result("1 - Not connected");
        if (!panel.getString("UserCode").equals(request.optString("UserCode")))
            return result("5 - Incorrect user code");
        if ("0".equals(panel.getString("ArmStatus")))
            return result("8 - Panel is already disarmed");
        setArmStatus(panel, "0");
        return result("2 - Disarmed");
    }

    /** The panel and all its areas take the state: 0 disarmed, 1 away, 2 stay. */
    static void setArmStatus(JSONObject panel, String status) throws JSONException {
        panel.put("ArmStatus", status);
        JSONArray areas = panel.getJSONArray("Areas");
        for (int i = 0; i < areas.length(); i++)
            areas.getJSONObject(i).put("ArmStatus", status);
    }

    static JSONObject camera(JSONObject panel, String camNum) throws JSONException {
        JSONArray cameras = panel.getJSONArray("Cameras");
        for (int i = 0; i < cameras.length(); i++) {
            if (cameras.getJSONObject(i).getString("CamNum").equals(camNum))
                return cameras.getJSONObject(i);
        }
        return null;
    }

    static JSONObject fileReply(String file) throws JSONException {
        return new JSONObject().put("Error", false).put("UserErrorMessage", "").put("FileURL", ServiceStub.fileUrl(file));
    }

    static JSONObject fileError(String message) throws JSONException {
        return new JSONObject().put("Error", true).put("UserErrorMessage", message).put("FileURL", JSONObject.NULL);
    }

    static JSONObject liveImage(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        if (panel == null || !panel.getBoolean("Connected"))
            return fileError("Panel not connected");
        JSONObject camera = camera(panel, request.optString("CamNum"));
        if (camera == null)
            return fileError("Camera not found");
        return fileReply(camera.getString("Image"));
    }

    /** Starts a clip download and answers its file id ("-1" when the panel is not connected). */
    static JSONObject snapVideo(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        if (panel == null || !panel.getBoolean("Connected"))
            return result("-1");
        JSONArray videos = panel.getJSONArray("Videos");
        String file = "EV" + (1000 + videos.length());
        // The download is still running at the first poll.
        videos.put(new JSONObject().put("File", file).put("CamNum", request.optString("CamNum")).put("Polls", 1));
        return result(file);
    }

    static JSONObject video(ServiceStub stub, String file) throws JSONException {
        JSONArray videos = stub.data().getJSONObject("videofied").getJSONArray("Videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("File").equals(file))
                return videos.getJSONObject(i);
        }
        return null;
    }

    /** -1 no such download, 3 camera not found, 2 still downloading, 1 the clip is ready. */
    static JSONObject isDownloading(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = panel(stub, request);
        JSONObject video = video(stub, request.optString("EV_File"));
        if (panel == null || video == null)
            return result("-1");
        if (camera(panel, video.getString("CamNum")) == null)
            return result("3");
        if (video.getInt("Polls") > 0) {
            video.put("Polls", video.getInt("Polls") - 1);
            return result("2");
        }
        return result("1");
    }

    static JSONObject videoClip(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject panel = stub.data().getJSONObject("videofied");
        JSONObject video = video(stub, request.optString("EV_File"));
        JSONObject camera = video == null ? null : camera(panel, video.getString("CamNum"));
        if (camera == null || video.getInt("Polls") > 0)
            return fileError("Video clip not found");
        return fileReply(camera.getString("Clip"));
    }

    // ---- Immix: the group is named by its xmit, no session ----

    static JSONObject group(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject immix = stub.data().getJSONObject("immix");
        return immix.getString("Account").equals(request.optString("xmit")) ? immix : null;
    }

    static JSONObject groupGet(ServiceStub stub, JSONObject request) throws JSONException {
        JSONObject group = group(stub, request);
        if (group == null)
            return ServiceStub.failure("Group not found").put("Armed", false);
        return ServiceStub.ok().put("Armed", group.getBoolean("Armed"));
    }

    static JSONObject groupArm(ServiceStub stub, JSONObject request, boolean arm) throws JSONException {
        JSONObject group = group(stub, request);
        String message = group == null ? "Group not found"
                : group.getBoolean("Armed") == arm ? (arm ? "Group is already armed" : "Group is already disarmed")
                : "";
        if (!message.isEmpty())
            return new JSONObject().put("Error", true).put("ErrorMessage", message).put("StringDataResult", message);
        group.put("Armed", arm);
        return new JSONObject().put("Error", false).put("ErrorMessage", "")
                .put("StringDataResult", arm ? "Group armed" : "Group disarmed");
    }
}
