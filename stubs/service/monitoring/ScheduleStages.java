/*
 * A device's open/close schedules (each with its times and holidays) and its zones, each zone a
 * signal rule (DeviceConfigList_Stages / DeviceConfigDetail_Stages).
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleStages {

    public static void register(ServiceStub stub) {
        stub.stage("ScheduleList_Stages", request -> scheduleList(stub, request));
        stub.stage("ScheduleDetail_Stages", request -> scheduleDetail(stub, request));
        stub.stage("ScheduleTimes_Stages", request -> scheduleTimes(stub, request));
        stub.stage("ScheduleHolidayList_Stages", request -> holidayList(stub, request));
        stub.stage("DeviceConfigList_Stages", request -> zoneList(stub, request));
        stub.stage("DeviceConfigDetail_Stages", request -> zoneDetail(stub, request));
    }

    /** The schedules of a device of the site. */
    static JSONObject scheduleList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray rows = new JSONArray();
        if (LoginStages.findDevice(stub.data(), request.optInt("SiteNum"), request.optInt("DevNum")) != null) {
            JSONArray schedules = stub.data().getJSONArray("schedules");
            for (int i = 0; i < schedules.length(); i++) {
                JSONObject schedule = schedules.getJSONObject(i);
                if (schedule.getInt("DevNum") == request.optInt("DevNum"))
                    rows.put(scheduleRow(schedule));
            }
        }
        return ServiceStub.ok().put("ResultSet", rows);
    }

    /** One schedule, named by its schedule and template numbers. */
    static JSONObject scheduleDetail(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject schedule = findSchedule(stub.data(), request, true);
        if (schedule == null)
            return ServiceStub.failure("Schedule not found");
        JSONObject reply = scheduleRow(schedule);
        reply.put("Success", true).put("ErrorMessage", "");
        return reply;
    }

    static JSONObject scheduleTimes(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject schedule = findSchedule(stub.data(), request, true);
        if (schedule == null)
            return ServiceStub.failure("Schedule not found");
        return ServiceStub.ok().put("ResultSet", rows(schedule.getJSONArray("Times")));
    }

    /** Holidays are asked for by schedule number alone. */
    static JSONObject holidayList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject schedule = findSchedule(stub.data(), request, false);
        if (schedule == null)
            return ServiceStub.failure("Schedule not found");
        return ServiceStub.ok().put("ResultSet", rows(schedule.getJSONArray("Holidays")));
    }

    /** The device's signal rules, every field of each (rules with a From value are inherited ones). */
    static JSONObject zoneList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray rows = new JSONArray();
        if (LoginStages.findDevice(stub.data(), request.optInt("SiteNum"), request.optInt("DevNum")) != null) {
            JSONArray zones = stub.data().getJSONArray("zones");
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zone = zones.getJSONObject(i);
                if (zone.getInt("DevNum") == request.optInt("DevNum"))
                    rows.put(ServiceStub.row(zone));
            }
        }
        return ServiceStub.ok().put("ResultSet", rows);
    }

    static JSONObject zoneDetail(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray zones = stub.data().getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            if (zone.getInt("DevNum") == request.optInt("DevNum")
                    && zone.getInt("SignalRuleNum") == request.optInt("SignalRuleNum")) {
                JSONObject reply = ServiceStub.row(zone);
                reply.put("Success", true).put("ErrorMessage", "").put("ResultSet", new JSONArray());
                return reply;
            }
        }
        return ServiceStub.failure("Signal rule not found");
    }

    static JSONObject findSchedule(JSONObject data, JSONObject request, boolean byTemplate) throws JSONException {
        JSONArray schedules = data.getJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.getJSONObject(i);
            if (schedule.getInt("DevNum") == request.optInt("DevNum")
                    && schedule.getInt("SchedNum") == request.optInt("SchedNum")
                    && (!byTemplate || schedule.getInt("TempNum") == request.optInt("TempNum")))
                return schedule;
        }
        return null;
    }

    /** A schedule's own fields, without its times and holidays. */
    static JSONObject scheduleRow(JSONObject schedule) throws JSONException {
        JSONObject row = ServiceStub.row(schedule);
        row.remove("Times");
        row.remove("Holidays");
        return row;
    }

    static JSONArray rows(JSONArray stored) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < stored.length(); i++)
            rows.put(ServiceStub.row(stored.getJSONObject(i)));
        return rows;
    }
}
