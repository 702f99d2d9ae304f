/*
 * Contacts: the site's contact list (with phones), a contact's detail, phones and e-mails, the
 * site's authority levels, and contact and phone inserts, updates and deletes ("contacts" and
 * "authorities" of the data). A deleted contact is expired (ExpireDate set), so a list without
 * expired contacts no longer shows it.
 */
package monitoring;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ContactStages {

    /** Phone type codes (the app's spinner maps onto these) and their descriptions. */
    static final Map<String, String> PHONE_TYPES = Map.of(
            "CELL", "Cell", "HOME", "Home", "INFO", "Reference", "O", "Other", "UNK", "Unknown", "WORK", "Work");

    public static void register(ServiceStub stub) {
        stub.stage("ContactData_StagesCombo", request -> contactData(stub, request));
        stub.stage("ContactInsert_Stages", request -> contactInsert(stub, request));
        stub.stage("ContactDetail_Stages", request -> contactDetail(stub, request));
        stub.stage("ContactUpdate_Stages", request -> contactUpdate(stub, request));
        stub.stage("ContactImmediateExpire_Stages", request -> contactExpire(stub, request));
        stub.stage("PhoneList_Stages", request -> phoneList(stub, request));
        stub.stage("EmailList_Stages", request -> emailList(stub, request));
        stub.stage("PhoneInsert_Stages", request -> phoneInsert(stub, request));
        stub.stage("PhoneUpdate_Stages", request -> phoneUpdate(stub, request));
        stub.stage("PhoneDelete_Stages", request -> phoneDelete(stub, request));
        stub.stage("AuthorityListForSite_StagesCustomerApp3", request -> authorityList(stub, request));
    }

    /** KeyNum is the site; the rows are its contacts by order number, each with its phones. */
    static JSONObject contactData(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        boolean includeExpired = flag(text(request, "IncludeExpiredYN"));
        List<JSONObject> contacts = siteContacts(stub.data(), request.optInt("KeyNum"), includeExpired);
        JSONArray rows = new JSONArray();
        for (JSONObject contact : contacts) {
            JSONArray phones = new JSONArray();
            for (JSONObject phone : sorted(contact.getJSONArray("Phones")))
                phones.put(phoneRow(contact, phone));
            rows.put(new JSONObject().put("Contact", contactRow(stub.data(), contact)).put("Phones", phones));
        }
        return ServiceStub.ok().put("SeqNumNext", nextOrder(contacts)).put("ResultSet", rows);
    }

    /** SeqNum empty takes the next order number; the flags come as "true"/"false" (or Y/N). */
    static JSONObject contactInsert(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject data = stub.data();
        int siteNum = request.optInt("KeyNum");
        String first = text(request, "FirstName");
        String last = text(request, "LastName");
        String authority = text(request, "Authority");
        if (first == null || last == null)
            return ServiceStub.failure("First and last name are required");
        if (authority != null && authorityDescription(data, authority) == null)
            return ServiceStub.failure("Invalid authority " + authority);
        Integer seqNum = order(text(request, "SeqNum"), siteContacts(data, siteNum, false));
        if (seqNum == null)
            return ServiceStub.failure("Invalid order number");
        JSONArray contacts = data.getJSONArray("contacts");
        int contactNum = 0;
        for (int i = 0; i < contacts.length(); i++)
            contactNum = Math.max(contactNum, contacts.getJSONObject(i).getInt("ContactNum"));
        contactNum++;
        contacts.put(new JSONObject()
                .put("ContactNum", contactNum).put("SiteNum", siteNum).put("SeqNum", seqNum)
                .put("FirstName", first).put("MiddleName", JSONObject.NULL).put("LastName", last)
                .put("Suffix", JSONObject.NULL).put("Title", JSONObject.NULL)
                .put("Relation", JSONObject.NULL).put("RelationDescription", JSONObject.NULL)
                .put("Authority", nullable(authority)).put("PIN", nullable(text(request, "Passcode")))
                .put("ECVFlag", flag(text(request, "EcvFlagYN"))).put("KeysFlag", flag(text(request, "KeysFlagYN")))
                .put("InactiveFlag", false).put("PatientFlag", false)
                .put("KeyID", JSONObject.NULL).put("UserID", JSONObject.NULL).put("ExpireDate", JSONObject.NULL)
                .put("Phones", new JSONArray()).put("Emails", new JSONArray()));
        return ServiceStub.ok().put("ContactNum", contactNum);
    }

    static JSONObject contactDetail(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject data = stub.data();
        JSONObject contact = findContact(data, request.optInt("KeyNum"), request.optInt("ContactNum"));
        if (contact == null)
            return ServiceStub.failure("Contact not found");
        JSONObject reply = ServiceStub.ok();
        for (String key : new String[]{"ContactNum", "SeqNum", "FirstName", "MiddleName", "LastName", "Suffix",
                "Title", "Relation", "RelationDescription", "Authority", "PIN", "ECVFlag", "KeysFlag",
                "InactiveFlag", "PatientFlag", "KeyID", "UserID"})
            reply.put(key, contact.get(key));
        return reply.put("Name", name(contact))
                .put("AuthorityDescription", nullable(authorityDescription(data, contact.optString("Authority"))))
                .put("KeyNum", contact.getInt("SiteNum"))
                .put("ExpiredFlag", expired(contact) ? "Y" : "N");
    }

    /** Takes the New values; an empty SeqNumNew keeps the order number. */
    static JSONObject contactUpdate(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject data = stub.data();
        int siteNum = request.optInt("KeyNum");
        JSONObject contact = findContact(data, siteNum, request.optInt("ContactNum"));
        if (contact == null || expired(contact))
            return ServiceStub.failure("Contact not found");
        String first = text(request, "FirstNameNew");
        String last = text(request, "LastNameNew");
        String authority = text(request, "AuthorityNew");
        if (first == null || last == null)
            return ServiceStub.failure("First and last name are required");
        if (authority != null && authorityDescription(data, authority) == null)
            return ServiceStub.failure("Invalid authority " + authority);
        String seqText = text(request, "SeqNumNew");
        Integer seqNum = seqText == null ? (Integer) contact.getInt("SeqNum") : order(seqText, null);
        if (seqNum == null)
            return ServiceStub.failure("Invalid order number");
        contact.put("SeqNum", seqNum).put("FirstName", first).put("LastName", last)
                .put("PIN", nullable(text(request, "PasscodeNew"))).put("Authority", nullable(authority))
                .put("ECVFlag", flag(text(request, "EcvFlagYNNew"))).put("KeysFlag", flag(text(request, "KeysFlagYNNew")));
        return ServiceStub.ok();
    }

    static JSONObject contactExpire(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject contact = findContact(stub.data(), request.optInt("KeyNum"), request.optInt("ContactNum"));
        if (contact == null || expired(contact))
            return ServiceStub.failure("Contact not found");
        contact.put("ExpireDate", System.currentTimeMillis());
        return ServiceStub.ok();
    }

    /** KeyType "Contact": KeyNum is the contact; its phones by sequence number. */
    static JSONObject phoneList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject contact = keyContact(stub.data(), request);
        if (contact == null)
            return ServiceStub.failure("Contact not found");
        JSONArray rows = new JSONArray();
        for (JSONObject phone : sorted(contact.getJSONArray("Phones")))
            rows.put(phoneRow(contact, phone));
        return ServiceStub.ok().put("ResultSet", rows);
    }

    static JSONObject emailList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject contact = keyContact(stub.data(), request);
        if (contact == null)
            return ServiceStub.failure("Contact not found");
        JSONArray emails = contact.getJSONArray("Emails");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < emails.length(); i++)
            rows.put(ServiceStub.row(emails.getJSONObject(i)));
        return ServiceStub.ok().put("ResultSet", rows);
    }

    /** SeqNum null takes the next sequence number of the contact's phones. */
    static JSONObject phoneInsert(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject contact = keyContact(stub.data(), request);
        if (contact == null)
            return ServiceStub.failure("Contact not found");
        JSONObject phone = new JSONObject().put("BadNumberFlag", false).put("AdditionalDataFlag", false);
        String error = setPhone(phone, text(request, "Phone"), text(request, "Extension"),
                text(request, "PhoneType"), text(request, "Comment"));
        if (error != null)
            return ServiceStub.failure(error);
        JSONArray phones = contact.getJSONArray("Phones");
        int seqNum = 0;
        for (int i = 0; i < phones.length(); i++)
            seqNum = Math.max(seqNum, phones.getJSONObject(i).getInt("SeqNum"));
        phones.put(phone.put("SeqNum", seqNum + 1));
        return ServiceStub.ok();
    }

    /** The Old values come as markers ("--PhoneOld--"), so only the New ones are read. */
    static JSONObject phoneUpdate(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject contact = keyContact(stub.data(), request);
        int index = contact == null ? -1 : phoneIndex(contact, request.optInt("SeqNum"));
        if (index < 0)
            return ServiceStub.failure("Phone not found");
        JSONObject phone = contact.getJSONArray("Phones").getJSONObject(index);
        String error = setPhone(phone, text(request, "PhoneNew"), text(request, "ExtensionNew"),
                text(request, "PhoneTypeNew"), text(request, "CommentNew"));
        if (error != null)
            return ServiceStub.failure(error);
        if (flag(text(request, "ClearBadPhoneFlagYN")))
            phone.put("BadNumberFlag", false);
        return ServiceStub.ok();
    }

    static JSONObject phoneDelete(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONObject contact = keyContact(stub.data(), request);
        int index = contact == null ? -1 : phoneIndex(contact, request.optInt("SeqNum"));
        if (index < 0)
            return ServiceStub.failure("Phone not found");
        contact.getJSONArray("Phones").remove(index);
        return ServiceStub.ok();
    }

    /** The levels of the session's site; the request carries no more than the session. */
    static JSONObject authorityList(ServiceStub stub, JSONObject request) throws JSONException {
        if (!stub.checkSession(request))
            return ServiceStub.invalidSession();
        JSONArray authorities = stub.data().getJSONArray("authorities");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < authorities.length(); i++)
            rows.put(ServiceStub.row(authorities.getJSONObject(i)));
        return ServiceStub.ok().put("ResultSet", rows);
    }

    // ---- rows ----

    static JSONObject contactRow(JSONObject data, JSONObject contact) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"ContactNum", "SeqNum", "FirstName", "LastName", "Relation",
                "RelationDescription", "Authority", "PIN"})
            row.put(key, contact.get(key));
        return row.put("Name", name(contact))
                .put("AuthorityDescription", nullable(authorityDescription(data, contact.optString("Authority"))));
    }

    static JSONObject phoneRow(JSONObject contact, JSONObject phone) throws JSONException {
        return ServiceStub.row(phone)
                .put("PhoneTypeDescription", nullable(PHONE_TYPES.get(phone.optString("PhoneType"))))
                .put("KeyType", "Contact")
                .put("KeyNum", contact.getInt("ContactNum"));
    }

    static String name(JSONObject contact) throws JSONException {
        return contact.getString("LastName") + ", " + contact.getString("FirstName");
    }

    // ---- data ----

    /** The site's contacts (without expired ones unless asked) by order number. */
    static List<JSONObject> siteContacts(JSONObject data, int siteNum, boolean includeExpired) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.getInt("SiteNum") == siteNum && (includeExpired || !expired(contact)))
                found.add(contact);
        }
        found.sort(Comparator.comparingInt(contact -> contact.optInt("SeqNum")));
        return found;
    }

    static JSONObject findContact(JSONObject data, int siteNum, int contactNum) throws JSONException {
        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.getInt("SiteNum") == siteNum && contact.getInt("ContactNum") == contactNum)
                return contact;
        }
        return null;
    }

    /** The active contact that KeyNum names, when KeyType is "Contact". */
    static JSONObject keyContact(JSONObject data, JSONObject request) throws JSONException {
        if (!"Contact".equalsIgnoreCase(request.optString("KeyType")))
            return null;
        JSONArray contacts = data.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            if (contact.getInt("ContactNum") == request.optInt("KeyNum"))
                return expired(contact) ? null : contact;
        }
        return null;
    }

    static boolean expired(JSONObject contact) {
        return !contact.isNull("ExpireDate") && contact.optLong("ExpireDate") <= System.currentTimeMillis();
    }

    static int phoneIndex(JSONObject contact, int seqNum) throws JSONException {
        JSONArray phones = contact.getJSONArray("Phones");
        for (int i = 0; i < phones.length(); i++)
            if (phones.getJSONObject(i).getInt("SeqNum") == seqNum)
                return i;
        return -1;
    }

    /** The number must have 10 digits and the type be a known code; returns the refusal or null. */
    static String setPhone(JSONObject phone, String number, String extension, String type, String comment)
            throws JSONException {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (digits.length() != 10)
            return "Phone number must be 10 digits";
        if (type == null || !PHONE_TYPES.containsKey(type))
            return "Phone type required";
        phone.put("Phone", digits).put("Extension", nullable(extension)).put("PhoneType", type)
                .put("Comment", nullable(comment));
        return null;
    }

    static List<JSONObject> sorted(JSONArray rows) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++)
            list.add(rows.getJSONObject(i));
        list.sort(Comparator.comparingInt(row -> row.optInt("SeqNum")));
        return list;
    }

    static String authorityDescription(JSONObject data, String code) throws JSONException {
        JSONArray authorities = data.getJSONArray("authorities");
        for (int i = 0; i < authorities.length(); i++) {
            JSONObject authority = authorities.getJSONObject(i);
            if (authority.getString("Authority").equals(code))
                return authority.getString("AuthorityDescription");
        }
        return null;
    }

    /** Ten past the highest order number of the site's contacts (10 for none). */
    static int nextOrder(List<JSONObject> contacts) {
        int max = 0;
        for (JSONObject contact : contacts)
            max = Math.max(max, contact.optInt("SeqNum"));
        return max + 10;
    }

    /** An order number from text: empty takes the next one (when contacts are given), else a number. */
    static Integer order(String text, List<JSONObject> contacts) {
        if (text == null)
            return contacts == null ? null : nextOrder(contacts);
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "Y" or "true" (any case). */
    static boolean flag(String value) {
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    /** A request value trimmed, or null for JSON null, a missing key or blank text. */
    static String text(JSONObject request, String key) {
        if (request.isNull(key))
            return null;
        String value = request.optString(key).trim();
        return value.isEmpty() ? null : value;
    }

    static Object nullable(String value) {
        return value == null ? JSONObject.NULL : value;
    }
}
