/*
 * Event history and what its detail screen opens: the history pages, Videofied recordings and
 * their clips, System V images and clips, SureView event records and their clips. No Action from
 * history puts a device on test through NoActionStages.
 *
 * Times are stored as epoch ms and written as the service's wall time, which is UTC-5 (its dates
 * carry "-0500"). Files are named by the last part of their path (UNC or not), matched ignoring
 * case, and answered with their URL under /files/.
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HistoryStages {

    static final TimeZone SERVICE_ZONE = TimeZone.getTimeZone("GMT-05:00");

    /** The fields of a history row that the app reads besides the dates. */
    static final String[] EVENT_FIELDS = {
            "AlarmNumOrTest", "AreaNum", "AreaDescription", "BreakStyle", "DevNum", "DisplayDelay",
            "EventOpAct", "FullClearFlag", "HistoryActPlan", "HistoryCommentBig", "HistorySeqNum", "Line",
            "NewEvent", "Phone", "Point", "PointDescription", "PointFlyout", "RawMessage", "SelectXmit",
            "ServerNum", "SigForm", "SignalCode", "SignalCodeDescription", "SignalStatus", "SiteNum",
            "TestAuthorization", "TestDetails", "TransmitterCode", "UserName", "XtNum", "TaskInfo", "TaskNum",
            "SignalInfo", "ShortName", "VideoReference"};

    public static void register(ServiceStub stub) {
        stub.stage("History_Stages", request -> history(stub, request));
        stub.stage("VideofiedRecordingList", request -> videofiedRecordings(stub, request));
        stub.stage("VideofiedFileDownload", request -> videofiedDownload(stub, request));
        stub.stage("SystemVVideoRequest", request -> systemVVideo(request));
        stub.stage("ImmixEventsRecordListForEventId", request -> sureViewRecords(stub, request));
        stub.stage("ImmixVideoFromUNC", request -> sureViewVideo(request));
    }

    /**
     * Function "History": the newest rows at or before InputDate (the end of the picked day,
     * "M/d/yyyy  HH:mm:ss"), or the newest of all without one; "PageUp": the rows just newer than
     * InputDate; "PageDown": the rows just older. Paging dates are the last reply's bounds, in
     * DateFormatString. Of the site's rows (of SelectedXmit's system when given), MaxLinesHistory at
     * most, newest first.
     */
    static JSONObject history(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        String function = request.optString("Function");
        String pattern = request.optString("DateFormatString", "MM/dd/yy HH:mm:ss");
        String inputDate = request.isNull("InputDate") ? "" : request.getString("InputDate").trim();
        String xmit = request.isNull("SelectedXmit") ? null : request.getString("SelectedXmit");
        int siteNum = request.optInt("SiteNum");
        int max = request.optInt("MaxLinesHistory", 25);

        Long bound = null;
        if (!inputDate.isEmpty()) {
            try {
                bound = "History".equals(function)
                        ? parse("M/d/yyyy HH:mm:ss", inputDate.replaceAll("\\s+", " "))
                        : parse(pattern, inputDate);
            } catch (ParseException e) {
                return ServiceStub.failure("Invalid InputDate " + inputDate);
            }
        }
        if (!"PageUp".equals(function) && !"PageDown".equals(function) && !"History".equals(function))
            return ServiceStub.failure("Unknown Function " + function);
        boolean newer = "PageUp".equals(function) && bound != null;

        // The site's rows on the requested side of the bound, oldest first.
        List<JSONObject> rows = new ArrayList<>();
        JSONArray events = stub.data().getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            long when = event.getLong("HistoryDate");
            if (event.getInt("SiteNum") != siteNum || (xmit != null && !xmit.equals(event.optString("TransmitterCode"))))
                continue;
            if (bound != null && (newer ? when <= bound : "PageDown".equals(function) ? when >= bound : when > bound))
                continue;
            rows.add(event);
        }
        rows.sort((a, b) -> Long.compare(a.optLong("HistoryDate"), b.optLong("HistoryDate")));
        // PageUp takes the rows next above the bound; the others take the newest.
        List<JSONObject> page = newer ? rows.subList(0, Math.min(max, rows.size()))
                : rows.subList(Math.max(0, rows.size() - max), rows.size());

        JSONArray result = new JSONArray();
        for (int i = page.size() - 1; i >= 0; i--)
            result.put(historyRow(page.get(i), pattern));
        String maxDate = page.isEmpty() ? inputDate : format(pattern, page.get(page.size() - 1).getLong("HistoryDate"));
        String minDate = page.isEmpty() ? inputDate : format(pattern, page.get(0).getLong("HistoryDate"));
        return ServiceStub.ok()
                .put("HistoryMaxDateStringFormatted", maxDate)
                .put("HistoryMinDateStringFormatted", minDate)
                .put("ResultSet", result);
    }

    static JSONObject historyRow(JSONObject event, String pattern) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : EVENT_FIELDS)
            row.put(field, event.has(field) ? event.get(field) : JSONObject.NULL);
        String when = format(pattern, event.getLong("HistoryDate"));
        row.put("HistoryDateStringFormatted", when);
        row.put("InputDateTimeStringFormatted", when);
        for (String date : new String[]{"ScheduledDate", "TestEffectiveDate", "TestExpireDate"})
            row.put(date + "StringFormatted", event.isNull(date) ? JSONObject.NULL : format(pattern, event.getLong(date)));
        row.put("NoActionButtonDisplayFlag", event.optBoolean("NoActionButtonDisplayFlag"));
        return row;
    }

    /** Sent to the answering service with the Videofied connection id and task only (no session). */
    static JSONObject videofiedRecordings(ServiceStub stub, JSONObject request) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject recording : recordings(stub, request.optString("CnxID"), request.optString("TaskNum")))
            rows.put(recording);
        return ServiceStub.ok().put("ResultSet", rows);
    }

    static JSONObject videofiedDownload(ServiceStub stub, JSONObject request) throws JSONException {
        for (JSONObject recording : recordings(stub, request.optString("CnxId"), request.optString("taskNum"))) {
            if (recording.getString("EV_File").equals(request.optString("EvFile"))) {
                String file = findFile(recording.getString("EV_File"));
                if (file == null)
                    break;
                return new JSONObject().put("Error", false).put("UserErrorMessage", "").put("FileURL", ServiceStub.fileUrl(file));
            }
        }
        return new JSONObject().put("Error", true).put("UserErrorMessage", "Recording not found").put("FileURL", JSONObject.NULL);
    }

    static List<JSONObject> recordings(ServiceStub stub, String cnxId, String taskNum) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray recordings = stub.data().getJSONArray("videofiedRecordings");
        for (int i = 0; i < recordings.length(); i++) {
            JSONObject recording = recordings.getJSONObject(i);
            if (recording.getString("Cnx_ID").equals(cnxId) && recording.getString("TaskNum").equals(taskNum))
                found.add(recording);
        }
        return found;
    }

    /** The System V image or clip named by the UNC path of an event's raw message. */
    static JSONObject systemVVideo(JSONObject request) throws JSONException {
        String file = findFile(request.optString("uncFilePath"));
        if (file == null)
            return ServiceStub.failure("File not found");
        return ServiceStub.ok().put("FileURL", ServiceStub.fileUrl(file));
    }

    /** The SureView records of an event: AccountNumber is the system (Xmit), EventId the event. */
    static JSONObject sureViewRecords(ServiceStub stub, JSONObject request) throws JSONException {
        String pattern = request.optString("DateTimeFormatString", "MM/dd/yy HH:mm:ss");
        JSONArray rows = new JSONArray();
        JSONArray records = stub.data().getJSONArray("sureViewRecords");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (!record.getString("AccountNumber").equals(request.optString("AccountNumber"))
                    || !record.getString("EventId").equals(request.optString("EventId")))
                continue;
            JSONObject row = new JSONObject();
            row.put("EventRecordIdStr", record.get("EventRecordIdStr"));
            row.put("EventDateFormatted", format(pattern, record.getLong("EventDate")));
            row.put("EventTypeStr", record.get("EventTypeStr"));
            row.put("EventDetails", record.get("EventDetails"));
            row.put("VideoFilePath", record.get("VideoFilePath"));
            row.put("VideoFileName", record.get("VideoFileName"));
            row.put("HasVideo", !record.isNull("VideoFilePath"));
            rows.put(row);
        }
        return ServiceStub.ok().put("ResultSet", rows);
    }

    /** A SureView clip by its UNC path; the app asks for the server URL only. */
    static JSONObject sureViewVideo(JSONObject request) throws JSONException {
        String file = findFile(request.optString("FileUNC"));
        if (file == null)
            return new JSONObject().put("Error", true).put("ErrorMessage", "File not found").put("FileURL", JSONObject.NULL);
        return new JSONObject().put("Error", false).put("ErrorMessage", "").put("FileURL", ServiceStub.fileUrl(file));
    }

    /** The file of stubs/files named by the last part of a path, ignoring case; null if none. */
    static String findFile(String path) {
        String name = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1).trim();
        File[] files = new File(System.getProperty("stub.files", "stubs/files")).listFiles();
        if (files != null && !name.isEmpty()) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(name))
                    return file.getName();
            }
        }
        return null;
    }

    static long parse(String pattern, String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(SERVICE_ZONE);
        format.setLenient(false);
        return format.parse(text).getTime();
    }

    static String format(String pattern, long ms) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(SERVICE_ZONE);
        return format.format(new Date(ms));
    }
}
