/*
 * Employees, sessions, offices, manager locations and marks live in maps and lists that load()
 * fills from the seed JSON, and the methods here build the JSON objects the handlers return. A
 * flag is read from the employee's own flags and falls back to loginFlowDefaults. Zone checks and
 * reverse geocoding use the haversine distance in metres with an earth radius of 6371000. Days are
 * yyyy-MM-dd strings in the JVM's default time zone, so validity ranges compare lexically and
 * "today's" marks roll over at local midnight.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** In-memory state of the stand-in, seeded from seed.json. All access goes through Api under one lock. */
class Store {
    static final SecureRandom RND = new SecureRandom();
    JsonObject seed;
    File dir;                                                          // seed.json's folder (banner images)
    final Map<String, Emp> emps = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, JsonObject> offices = new LinkedHashMap<>();     // system POIs (seed)
    final Map<String, JsonObject> mgrLocs = new LinkedHashMap<>();     // manager-created work locations
    final List<Mark> marks = new ArrayList<>();
    int seq = 1;

    static class Emp {
        String empId, username, password, name, mobile, email, manager, empType, buId, workLocationId, shiftStart, shiftEnd;
        boolean onLeave;
        JsonObject flags = new JsonObject(), home, lastLoc;
        Map<String, String> assigned = new LinkedHashMap<>();           // workLocationId -> source_system
        byte[] refImage; String refType, fcmToken;
        List<JsonObject> feedback = new ArrayList<>(), telemetry = new ArrayList<>(), forms = new ArrayList<>();
    }

    static class Session {
        String token, empId, kind;       // kind: otp | fr | full
        long expires;
        String otp; long otpExpires; int otpTries, resends;
    }

    static class Mark {
        int id; String empId, action, workLocationId, address, city, state, country, markedBy, xcallid;
        double lat, lon; long time; boolean pending;
    }

    static Store load(File f) throws Exception {
        Store s = new Store();
        s.dir = f.getAbsoluteFile().getParentFile();
        s.seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : s.seed.getAsJsonArray("employees")) {
            JsonObject o = e.getAsJsonObject();
            Emp m = new Emp();
            m.empId = str(o, "empId").toUpperCase(); m.username = str(o, "username"); m.password = str(o, "password");
            m.name = str(o, "name"); m.mobile = str(o, "mobile"); m.email = str(o, "email"); m.manager = str(o, "manager").toUpperCase();
            m.empType = str(o, "empType"); m.buId = str(o, "buId"); m.workLocationId = str(o, "workLocationId");
            m.shiftStart = str(o, "shiftStart"); m.shiftEnd = str(o, "shiftEnd");
            m.onLeave = o.has("onLeave") && o.get("onLeave").getAsBoolean();
            if (o.has("flags")) m.flags = o.getAsJsonObject("flags");
            if (o.has("home")) m.home = o.getAsJsonObject("home");
            if (!m.workLocationId.isEmpty()) m.assigned.put(m.workLocationId, "system_defined");
            s.emps.put(m.empId, m);
        }
        for (JsonElement e : s.seed.getAsJsonArray("offices")) s.offices.put(str(e.getAsJsonObject(), "poiId"), e.getAsJsonObject());
        return s;
    }

    static String str(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    int cfg(String k, int d) { return seed.has(k) ? seed.get(k).getAsInt() : d; }

    Emp byLogin(String user) {
        for (Emp e : emps.values())
            if (e.username.equalsIgnoreCase(user) || e.empId.equalsIgnoreCase(user) || e.email.equalsIgnoreCase(user)) return e;
        return null;
    }

    Session issue(String empId, String kind) {
        Session s = new Session();
        byte[] b = new byte[18]; RND.nextBytes(b);
        s.token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        s.empId = empId; s.kind = kind;
        s.expires = System.currentTimeMillis() + cfg("tokenTtlSeconds", 3600) * 1000L;
        tokens.put(s.token, s);
        return s;
    }

    List<Emp> team(Emp mgr) {
        List<Emp> l = new ArrayList<>();
        for (Emp e : emps.values()) if (e.manager.equals(mgr.empId)) l.add(e);
        return l;
    }

    boolean isManager(Emp e) { return "true".equalsIgnoreCase(flag(e, "managerFlag").getAsString()) || !team(e).isEmpty(); }

    JsonElement flag(Emp e, String k) {
        return e.flags.has(k) ? e.flags.get(k) : seed.getAsJsonObject("loginFlowDefaults").get(k);
    }

    JsonObject loginFlow(Emp e) {
        JsonObject f = seed.getAsJsonObject("loginFlowDefaults").deepCopy();
        for (Map.Entry<String, JsonElement> x : e.flags.entrySet()) f.add(x.getKey(), x.getValue());
        f.addProperty("referenceUploaded", String.valueOf(e.refImage != null));
        if (isManager(e)) f.addProperty("managerFlag", "true");
        return f;
    }

    /** Profile object read by ResponseParser.parseVerifyOTPResponse. */
    JsonObject profile(Emp e, String token) {
        JsonObject p = new JsonObject();
        p.addProperty("empId", e.empId); p.addProperty("name", e.name); p.addProperty("emailId", e.email);
        p.addProperty("mobileNumber", e.mobile); p.addProperty("agentCode", e.empId); p.addProperty("empType", e.empType);
        p.addProperty("workLocationId", e.workLocationId); p.addProperty("scope", isManager(e) ? "manager" : "employee");
        if (token != null) p.addProperty("accessToken", token);
        JsonArray poi = new JsonArray();
        JsonObject base = poi(e.workLocationId);
        if (base != null) poi.add(base);
        p.add("poi", poi);
        p.add("advertisement", advert(e));
        return p;
    }

    JsonObject advert(Emp e) {
        JsonObject a = new JsonObject();
        JsonArray b = banners(e);
        a.addProperty("showBanner", String.valueOf(b.size() > 0));
        a.addProperty("imageUrl", "");
        a.addProperty("msg", b.size() > 0 ? str(b.get(0).getAsJsonObject(), "bannerTitle") : "");
        a.addProperty("url", b.size() > 0 ? str(b.get(0).getAsJsonObject(), "redirectionUrl") : "");
        return a;
    }

    JsonArray banners(Emp e) {
        JsonArray out = new JsonArray();
        String today = day(System.currentTimeMillis());
        for (JsonElement x : seed.getAsJsonArray("banners")) {
            JsonObject b = x.getAsJsonObject();
            String bu = str(b, "buId");
            if ((bu.isEmpty() || bu.equals(e.buId)) && str(b, "validityFrom").compareTo(today) <= 0 && str(b, "validityTo").compareTo(today) >= 0) {
                JsonObject c = b.deepCopy(); c.remove("buId");
                if (!str(b, "offerImage").isEmpty()) c.addProperty("offerImage", image(str(b, "offerImage")));
                out.add(c);
            }
        }
        return out;
    }

    /** A seeded image file (relative to seed.json) as the Base64 text the app decodes. */
    String image(String file) {
        try { return java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(new File(dir, file).toPath())); }
        catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    /** A system POI or manager-created location as the app's POI JSON (poiId, lat, lon, radius ...). */
    JsonObject poi(String id) {
        JsonObject o = offices.get(id);
        if (o != null) { JsonObject c = o.deepCopy(); c.remove("parent"); return c; }
        JsonObject m = mgrLocs.get(id);
        if (m == null) return null;
        JsonObject c = new JsonObject();
        c.addProperty("poiId", id); c.addProperty("name", str(m, "locationName"));
        c.addProperty("lat", Double.parseDouble(str(m, "latitude"))); c.addProperty("lon", Double.parseDouble(str(m, "longitude")));
        c.addProperty("radius", str(m, "radius")); c.addProperty("fullAddress", str(m, "address"));
        c.addProperty("city", str(m, "cityName")); c.addProperty("state", str(m, "stateName")); c.addProperty("country", str(m, "country"));
        c.addProperty("pincode", str(m, "pinCode")); c.addProperty("category", "OFFICE"); c.addProperty("subCategory", "MANAGER");
        return c;
    }

    boolean valid(JsonObject mgrLoc) {
        String today = day(System.currentTimeMillis());
        String from = str(mgrLoc, "validFrom"), to = str(mgrLoc, "validTill");
        return (from.isEmpty() || from.compareTo(today) <= 0) && (to.isEmpty() || to.compareTo(today) >= 0);
    }

    /** Nearest seeded office to a point, for reverse geocoding. */
    JsonObject nearest(double lat, double lon) {
        JsonObject best = null; double bd = Double.MAX_VALUE;
        for (JsonObject o : offices.values()) {
            double d = dist(lat, lon, o.get("lat").getAsDouble(), o.get("lon").getAsDouble());
            if (d < bd) { bd = d; best = o; }
        }
        return best;
    }

    JsonObject address(double lat, double lon) {
        JsonObject o = nearest(lat, lon);
        double d = dist(lat, lon, o.get("lat").getAsDouble(), o.get("lon").getAsDouble());
        JsonObject a = new JsonObject();
        String place = d < 1000 ? "Near " + str(o, "name") : String.format(Locale.US, "%.1f km from %s", d / 1000, str(o, "name"));
        a.addProperty("fullAddress", place + ", " + str(o, "city") + ", " + str(o, "state") + " " + str(o, "pincode") + ", " + str(o, "country"));
        a.addProperty("city", str(o, "city")); a.addProperty("state", str(o, "state")); a.addProperty("country", str(o, "country"));
        a.addProperty("lat", String.valueOf(lat)); a.addProperty("lon", String.valueOf(lon));
        a.addProperty("postalCode", d < 20000 ? str(o, "pincode") : "");
        return a;
    }

    boolean inRegion(double lat, double lon) {
        JsonObject r = seed.getAsJsonObject("region");
        return lat >= r.get("minLat").getAsDouble() && lat <= r.get("maxLat").getAsDouble()
                && lon >= r.get("minLon").getAsDouble() && lon <= r.get("maxLon").getAsDouble();
    }

    /** True when the point is inside none of the zones the employee may mark from (offices, assigned locations, home). */
    boolean outsideZones(Emp e, double lat, double lon) {
        List<JsonObject> zones = new ArrayList<>();
        for (String id : e.assigned.keySet()) { JsonObject p = poi(id); if (p != null) zones.add(p); }
        for (JsonObject o : offices.values()) if (str(o, "parent").equals(e.workLocationId)) zones.add(o);
        for (JsonObject z : zones)
            if (dist(lat, lon, z.get("lat").getAsDouble(), z.get("lon").getAsDouble()) <= num(str(z, "radius"), 100)) return false;
        if (e.home != null && dist(lat, lon, e.home.get("lat").getAsDouble(), e.home.get("lon").getAsDouble())
                <= num(flag(e, "wfhRadius").getAsString(), 100)) return false;
        return true;
    }

    /** Employee object (team view, terminal search, my data) computed from today's marks. */
    JsonObject empView(Emp e) {
        Mark in = null, out = null;
        String today = day(System.currentTimeMillis());
        for (Mark m : marks) {
            if (!m.empId.equals(e.empId) || !day(m.time).equals(today)) continue;
            if (m.action.equals("1") && in == null) in = m;
            if (m.action.equals("2")) out = m;
        }
        JsonObject o = new JsonObject();
        o.addProperty("empId", e.empId); o.addProperty("name", e.name); o.addProperty("mobileNumber", e.mobile);
        o.addProperty("shiftStartTime", e.shiftStart); o.addProperty("shiftEndTime", e.shiftEnd);
        o.addProperty("punchInTime", in == null ? "000000" : fmt("HHmmss", in.time));
        o.addProperty("punchInLat", in == null ? "0.0" : String.valueOf(in.lat)); o.addProperty("punchInLon", in == null ? "0.0" : String.valueOf(in.lon));
        o.addProperty("punchInAddress", in == null ? "" : in.address);
        o.addProperty("punchOutTime", out == null ? "000000" : fmt("HHmmss", out.time));
        o.addProperty("punchOutLat", out == null ? "0.0" : String.valueOf(out.lat)); o.addProperty("punchOutLon", out == null ? "0.0" : String.valueOf(out.lon));
        o.addProperty("punchOutAddress", out == null ? "" : out.address);
        o.addProperty("dayType", e.onLeave ? "L" : (in != null ? "P" : "WD"));
        o.addProperty("domainId", e.username); o.addProperty("emailId", e.email);
        o.addProperty("workLocationId", e.workLocationId); o.addProperty("empType", e.empType);
        o.addProperty("employeeImageUrl", e.refImage == null ? "" : "https://images.example/referenceimage.json?empId=" + e.empId);
        o.addProperty("lastStatus", in != null && out != null ? "IO" : out != null ? "O" : in != null ? "I" : e.onLeave ? "L" : "P");
        return o;
    }

    static double num(String s, double d) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return d; } }
    static String day(long t) { return fmt("yyyy-MM-dd", t); }
    static String fmt(String p, long t) { return new SimpleDateFormat(p, Locale.ENGLISH).format(new Date(t)); }

    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
