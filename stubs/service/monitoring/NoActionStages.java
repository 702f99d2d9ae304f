/*
 * Account tests (No Action): the device's tests, putting a test on and taking it off, the test
 * categories, the setup screen's flags, and the points that wait for a restore after a test comes
 * off. The zones that an advanced test picks from are ScheduleStages' DeviceConfigList_Stages.
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Locale;

public class NoActionStages {

    public static void register(ServiceStub stub) {
        stub.stage("DeviceTestsList_Stages", request -> testList(stub, request));
        stub.stage("DeviceClearTest_Stages", request -> clearTest(stub, request));
        stub.stage("PendingRestoreList_Stages", request -> pendingRestores(stub, request));
        stub.stage("PointStatusClear_Stages", request -> clearPoint(stub, request));
        stub.stage("TestCategoryListForAppNum", request -> categories(stub, request));
        stub.stage("TestCategoryPickList_Stages", request -> categoryTimes(stub, request));
        stub.stage("DeviceOnTestUISetup", request -> setup(stub, request));
        stub.stage("DeviceOnTest_ADV_Stages", request -> putOnTest(stub, request));
    }

    static JSONObject testList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray tests = stub.data().getJSONArray("deviceTests");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.getJSONObject(i);
            if (test.getInt("SiteNum") == request.optInt("SiteNum") && test.getInt("DevNum") == request.optInt("DevNum"))
                rows.put(withStatus(ServiceStub.row(test), test.getLong("TestEffectiveDate"), test.getLong("TestExpireDate")));
        }
        return ServiceStub.ok().put("ResultSet", rows);
    }

    /** A test's status from the clock: StyleCode F while to come, C while in effect, E once ended. */
    static JSONObject withStatus(JSONObject row, long begin, long end) throws JSONException {
        long now = System.currentTimeMillis();
        return row.put("StartedFlag", begin <= now ? "Y" : "N")
                .put("InEffect", begin <= now && now < end ? "Y" : "N")
                .put("StyleCode", begin > now ? "F" : now < end ? "C" : "E");
    }

    /**
     * The seed's tests are written as of "deviceTestsAsOf"; on loading they are moved to stand
     * as far from now (to the minute) as they stood from it, so that some are in effect, some to
     * come and some ended whenever the stub runs.
     */
    static void anchorTests(JSONObject data) throws JSONException {
        long shift = System.currentTimeMillis() / 60000 * 60000 - data.getLong("deviceTestsAsOf");
        JSONArray tests = data.getJSONArray("deviceTests");
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.getJSONObject(i);
            for (String key : new String[]{"TestEffectiveDate", "TestExpireDate", "ScheduledDate"})
                test.put(key, test.getLong(key) + shift);
        }
    }

    /** Takes the test off; it is kept in "clearedTests" with the comment it was cleared with. */
    static JSONObject clearTest(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray tests = stub.data().getJSONArray("deviceTests");
        for (int i = 0; i < tests.length(); i++) {
            JSONObject test = tests.getJSONObject(i);
            if (test.getInt("TestNum") == request.optInt("TestNum") && test.getInt("SiteNum") == request.optInt("SiteNum")
                    && test.getInt("DevNum") == request.optInt("DevNum")) {
                tests.remove(i);
                stub.data().getJSONArray("clearedTests").put(test.put("ClearComment", request.opt("Comment")));
                return ServiceStub.ok();
            }
        }
        return ServiceStub.failure("Test not found");
    }

    /** The device's points that still wait for a restore: those not set back to "Normal". */
    static JSONObject pendingRestores(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray points = stub.data().getJSONArray("pendingRestores");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            if (point.getInt("DevNum") == request.optInt("DevNum") && !"Normal".equals(point.getString("PointStatus")))
                rows.put(ServiceStub.row(point));
        }
        return ServiceStub.ok().put("ResultSet", rows);
    }

    static JSONObject clearPoint(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray points = stub.data().getJSONArray("pendingRestores");
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            if (point.getInt("DevNum") == request.optInt("DevNum") && point.getString("Point").equals(request.optString("Point"))) {
                point.put("PointStatus", "Normal");
                return ServiceStub.ok();
            }
        }
        return ServiceStub.failure("Point not found");
    }

    /** No session here: the body is {"appNum"} alone, and the reply flags failure with "Error". */
    static JSONObject categories(ServiceStub stub, JSONObject request) throws JSONException {
        if (!"3".equals(request.optString("appNum")))
            return new JSONObject().put("Error", true).put("ErrorMessage", "Invalid AppNum").put("ResultSet", new JSONArray());
        return new JSONObject().put("Error", false).put("ErrorMessage", "")
                .put("ResultSet", new JSONArray(stub.data().getJSONArray("testCategories").toString()));
    }

    /** A test of the category, begun now (to the minute), runs for the category's DefaultMinutes. */
    static JSONObject categoryTimes(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject category = findCategory(stub.data(), request.optString("TestCategory"));
        if (category == null)
            return ServiceStub.failure("Invalid test category").put("ResultSet", new JSONArray());
        long begin = System.currentTimeMillis() / 60000 * 60000;
        long end = begin + category.getLong("DefaultMinutes") * 60000;
        JSONObject row = new JSONObject()
                .put("TestCategoryDescription", category.getString("Description"))
                .put("EffectiveDate", ServiceStub.date(begin))
                .put("EffectiveTime", HistoryStages.format("HH:mm", begin))
                .put("ExpireDate", ServiceStub.date(end))
                .put("ExpireTime", HistoryStages.format("HH:mm", end));
        return ServiceStub.ok().put("ResultSet", new JSONArray().put(row));
    }

    /**
     * A device is secondary when its PrimaryTransmitterCode names another panel. A site test is
     * offered when the site has more than one panel.
     */
    static JSONObject setup(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray devices = stub.data().getJSONArray("devices");
        int primaries = 0;
        int secondaries = 0;
        boolean isSecondary = false;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getInt("SiteNum") != request.optInt("SiteNum"))
                continue;
            boolean secondary = !device.getString("TransmitterCode").equals(device.optString("PrimaryTransmitterCode"));
            if (secondary)
                secondaries++;
            else
                primaries++;
            if (device.getInt("DevNum") == request.optInt("DevNum"))
                isSecondary = secondary;
        }
        return ServiceStub.ok()
                .put("SiteTest", primaries + secondaries > 1)
                .put("HasSecondary", secondaries > 0)
                .put("IsSecondary", isSecondary)
                .put("PrimaryDeviceCount", primaries)
                .put("SecondayDeviceCount", secondaries);
    }

    /**
     * Puts a test on: dates come as HH:mm and a month/day/year date in the service's zone, with a
     * year of four digits (the review screens) or two (the form from history, in the user's pattern).
     */
    static JSONObject putOnTest(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject data = stub.data();
        JSONObject category = findCategory(data, request.optString("Category"));
        if (category == null)
            return ServiceStub.failure("Invalid test category");
        JSONObject device = LoginStages.findDevice(data, request.optInt("SiteNum"), request.optInt("DevNum"));
        if (device == null)
            return ServiceStub.failure("Device not found");
        long begin;
        long end;
        try {
            begin = HistoryStages.parse("MM/dd/yy HH:mm", request.optString("BeginDate") + " " + request.optString("BeginTime"));
            end = HistoryStages.parse("MM/dd/yy HH:mm", request.optString("EndDate") + " " + request.optString("EndTime"));
        } catch (ParseException e) {
            return ServiceStub.failure("Invalid test dates");
        }
        JSONArray tests = data.getJSONArray("deviceTests");
        int testNum = 1;
        for (int i = 0; i < tests.length(); i++)
            testNum = Math.max(testNum, tests.getJSONObject(i).getInt("TestNum") + 1);
        boolean advanced = request.optString("TestType").toUpperCase(Locale.US).contains("ADV");
        String points = request.optString("AdvList1_PointCSV");
        tests.put(new JSONObject()
                .put("TestNum", testNum)
                .put("SiteNum", device.getInt("SiteNum"))
                .put("DevNum", device.getInt("DevNum"))
                .put("XmitCode", device.getString("TransmitterCode"))
                .put("TestCategory", category.getString("TestCategory"))
                .put("TestCategoryDescription", category.getString("Description"))
                .put("TestType", request.optString("TestType"))
                .put("PointsList", advanced && !points.isEmpty() ? points : JSONObject.NULL)
                .put("TestEffectiveDate", begin)
                .put("TestExpireDate", end)
                .put("ScheduledDate", System.currentTimeMillis())
                .put("AdvancedTestFlag", advanced ? "True" : "False")
                .put("ShortName", data.getJSONObject("account").getString("UserName").toUpperCase(Locale.US))
                .put("CommentBig", request.optString("Comment"))
                .put("TestAuthorization", JSONObject.NULL));
        return ServiceStub.ok();
    }

    static JSONObject findCategory(JSONObject data, String code) throws JSONException {
        JSONArray categories = data.getJSONArray("testCategories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("TestCategory").equals(code))
                return categories.getJSONObject(i);
        }
        return null;
    }
}
