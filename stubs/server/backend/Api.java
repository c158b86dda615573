package backend;

import backend.BackendStub.Req;
import backend.Store.Emp;
import backend.Store.Mark;
import backend.Store.Session;

import com.galsavik.lbs.mhere.utils.CryptoUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.Store.str;

/** The dispatcher and one small handler per path the app calls. */
class Api {
    interface H { JsonObject on(Req r) throws Exception; }

    final Store st;
    final Map<String, H> open = new HashMap<>(), authed = new HashMap<>();

    Api(Store st) {
        this.st = st;
        open.put("/appLogin.json", this::login);
        open.put("/loginVerifyOTP.json", this::verifyOtp);
        open.put("/loginResendOTP.json", this::resendOtp);
        open.put("/getAccessToken.json", this::refresh);
        open.put("/appLogout.json", this::logout);
        open.put("/referenceimage.json", this::referenceImage);
        authed.put("/getprofile.json", r -> withFlow(ok("Profile fetched", st.profile(r.emp, r.h("access_token"))), r.emp));
        authed.put("/profileservice/getMyProfile", r -> withFlow(ok("Profile fetched", st.profile(r.emp, null)), r.emp));
        authed.put("/markInMarkOut.json", this::mark);
        authed.put("/getMyLog.json", this::myLog);
        authed.put("/getMyData.json", r -> ok("My status", st.empView(r.emp)));
        authed.put("/getTeamView.json", this::teamView);
        authed.put("/getTeamSearch.json", this::teamSearch);
        authed.put("/terminalSearch.json", this::terminalSearch);
        authed.put("/getlastlocation.json", this::lastLocation);
        authed.put("/location/setMyLocation", this::setLocation);
        authed.put("/getUnifiedLocation.json", this::unified);
        authed.put("/rgc.json", this::rgc);
        authed.put("/location/validateRegion", this::region);
        authed.put("/wfh/addEmployeeAddress", this::addHome);
        authed.put("/wfh/getEmployeeAddressDetails", this::getHome);
        authed.put("/getCustomPoi.json", this::customPoi);
        authed.put("/getChildOffices.json", this::childOffices);
        authed.put("/getManagerWorkLocation.json", this::mgrList);
        authed.put("/addWorkLocationDetails.json", r -> mgrSave(r, false));
        authed.put("/editWorkLocationDetails.json", r -> mgrSave(r, true));
        authed.put("/deleteWorkLocationDetails.json", this::mgrDelete);
        authed.put("/assignWorkLocationToMultiEmployee.json", this::assignToMany);
        authed.put("/assignMultiWorkLocationsToEmployee.json", this::assignMany);
        authed.put("/getEmployeeWorkLocationDetails.json", this::assignedList);
        authed.put("/deleteWorkLocationMapping.json", this::unassign);
        authed.put("/uploadreference.json", this::uploadReference);
        authed.put("/verifyfr.json", this::verifyFr);
        authed.put("/feedbackfr.json", this::feedback);
        authed.put("/getskipauth.json", r -> top(ok("Skip auth", (JsonElement) null), "skipAuth", String.valueOf(!bool(st.flag(r.emp, "frenabled")))));
        for (String p : new String[]{"/saveUploadReference.json", "/saveReferenceApiResponse.json", "/saveSingleGestureResponse.json"})
            authed.put(p, this::telemetry);
        authed.put("/announcements/getOfferDetails", r -> ok("Banners", st.banners(r.emp)));
        authed.put("/announcements/saveFCMToken", this::fcm);
        authed.put("/miscellaneous.json", this::misc);
        authed.put("/managerApprovalStatus.json", this::approvalStatus);
        authed.put("/dailyclosureform/getDayClosureFormMetaData", this::formMeta);
        authed.put("/symptomCheckerUrl.json", this::symptom);
        authed.put("/hybrid/api/forms", this::formMeta);
        authed.put("/hybrid/api/submit", this::formSubmit);
        authed.put("/static/api/pending", this::pending);
        authed.put("/static/api/approve", this::approve);
    }

    // ---------------------------------------------------------------- dispatch & envelope

    synchronized JsonObject dispatch(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/hybrid/") && !p.startsWith("/hybrid/api/") || p.equals("/static") || p.equals("/static/")) return page(r);
        if (p.startsWith("/__stub/")) return admin(r);
        JsonObject out;
        H h = open.get(p);
        if (h == null && (h = authed.get(p)) != null) {
            Session s = st.tokens.get(r.h("access_token"));
            if (s == null || s.kind.equals("otp")) h = x -> err("AT0102", "Your session has expired. Please login again.");
            else if (System.currentTimeMillis() > s.expires) h = x -> err("AT0103", "Access token expired");
            else r.emp = st.emps.get(s.empId);
        }
        if (h == null) { r.rawStatus = 404; out = err("NF0404", "No such path: " + r.host + p); r.raw = out.toString().getBytes(StandardCharsets.UTF_8); r.rawType = "application/json"; return out; }
        String ver = r.h("app_version");
        out = !ver.isEmpty() && cmp(ver, str(st.seed, "minAppVersion")) < 0 ? err("AT0104", "This version is no longer supported. Please update the app.") : h.on(r);
        if (out != null && !out.has("appVersion")) {
            JsonObject av = new JsonObject();
            av.addProperty("isCurrentVersion", String.valueOf(ver.isEmpty() || cmp(ver, str(st.seed, "latestAppVersion")) >= 0));
            av.addProperty("isMandatory", "false");
            out.add("appVersion", av);
        }
        return out;
    }

    static JsonObject env(String status, String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status); o.addProperty("code", code); o.addProperty("message", msg);
        return o;
    }
    static JsonObject ok(String msg, JsonElement resp) { JsonObject o = env("success", "200", msg); if (resp != null) o.add("response", resp); return o; }
    static JsonObject ok(String msg, String resp) { return ok(msg, new JsonPrimitive(resp)); }
    static JsonObject err(String code, String msg) { return env("error", code, msg); }
    static JsonObject top(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, String.valueOf(v));
        return o;
    }
    JsonObject withFlow(JsonObject o, Emp e) { o.add("loginFlow", st.loginFlow(e)); o.addProperty("buId", e.buId); o.addProperty("emp_id", e.empId); return o; }

    static int cmp(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? (int) Store.num(x[i].replaceAll("\\D", ""), 0) : 0, q = i < y.length ? (int) Store.num(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** Fields the app encrypts are decrypted through the app's own cipher; plain values pass through. */
    static String dec(String v) {
        if (v == null) return "";
        if (v.length() < 24 || v.length() % 4 != 0 || !v.matches("[A-Za-z0-9+/=]+")) return v;
        try { String s = CryptoUtils.crossPlatformDecrypt(v); return s == null ? v : s; } catch (Throwable t) { return v; }
    }
    static String dec(JsonObject o, String k) { return dec(str(o, k)); }
    static boolean bool(JsonElement e) { return e != null && !e.isJsonNull() && "true".equalsIgnoreCase(e.getAsString()); }
    static JsonObject obj(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject(); }
    static JsonArray arr(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }
    static Double coord(String s) { try { double d = Double.parseDouble(s.trim()); return Double.isNaN(d) || d == 0 ? null : d; } catch (Exception e) { return null; } }

    /** The employee a manager / terminal user acts for: himself, a team member, or (terminal flag) anyone of his business unit. */
    Emp target(Emp me, String empId) {
        if (empId == null || empId.isEmpty() || empId.equalsIgnoreCase(me.empId)) return me;
        Emp t = st.emps.get(empId.trim().toUpperCase());
        if (t == null) return null;
        boolean ok = t.manager.equals(me.empId) || bool(st.flag(me, "terminalAttendanceFlag")) && t.buId.equals(me.buId);
        return ok ? t : null;
    }

    // ---------------------------------------------------------------- session

    JsonObject login(Req r) {
        String user = dec(r.h("username")).trim().toLowerCase(), pass = dec(r.h("password"));
        if (user.isEmpty() || pass.isEmpty()) return err("AT0101", "Please enter username and password");
        Emp e = st.byLogin(user.contains("@") && st.byLogin(user) == null ? user.substring(0, user.indexOf('@')) : user);
        if (e == null || !e.password.equals(pass)) return err("AT0101", "Invalid username or password");
        JsonObject resp;
        String msg;
        if (bool(st.flag(e, "otpenabled"))) {
            Session s = st.issue(e.empId, "otp");
            newOtp(s, e);
            resp = new JsonObject(); resp.addProperty("accessToken", s.token);
            msg = "OTP sent to your registered mobile number ******" + e.mobile.substring(Math.max(0, e.mobile.length() - 4));
        } else if (bool(st.flag(e, "frenabled"))) {
            resp = new JsonObject(); resp.addProperty("accessToken", st.issue(e.empId, "fr").token);
            msg = e.refImage == null ? "Please register your face" : "Please verify your face";
        } else {
            resp = st.profile(e, st.issue(e.empId, "full").token);
            msg = "Welcome " + e.name;
        }
        return withFlow(ok(msg, resp), e);
    }

    void newOtp(Session s, Emp e) {
        s.otp = String.format("%06d", Store.RND.nextInt(1_000_000));
        s.otpExpires = System.currentTimeMillis() + st.cfg("otpTtlSeconds", 300) * 1000L;
        s.otpTries = 0;
        System.out.println("[backend] OTP for " + e.empId + " (" + e.username + ", mobile " + e.mobile + "): " + s.otp);
    }

    JsonObject verifyOtp(Req r) {
        Session s = st.tokens.get(r.h("access_token"));
        if (s == null || !s.kind.equals("otp")) return err("AT0102", "Your session has expired. Please login again.");
        Emp e = st.emps.get(s.empId);
        if (System.currentTimeMillis() > s.otpExpires) return err("SO0104", "OTP has expired. Please tap resend.");
        if (s.otpTries >= 3) return err("SO0106", "Too many wrong attempts. Please tap resend.");
        if (!s.otp.equals(r.h("OTP"))) { s.otpTries++; return err("SO0103", "Invalid OTP. " + (3 - s.otpTries) + " attempt(s) left."); }
        st.tokens.remove(s.token);
        Session n = st.issue(e.empId, bool(st.flag(e, "frenabled")) ? "fr" : "full");
        return withFlow(ok("OTP verified", st.profile(e, n.token)), e);
    }

    JsonObject resendOtp(Req r) {
        Session s = st.tokens.get(r.h("access_token"));
        if (s == null || !s.kind.equals("otp")) return err("AT0102", "Your session has expired. Please login again.");
        if (++s.resends > 3) return err("SO0105", "OTP resend limit reached. Please login again.");
        Emp e = st.emps.get(s.empId);
        newOtp(s, e);
        return ok("OTP resent to ******" + e.mobile.substring(Math.max(0, e.mobile.length() - 4)) + " (" + (3 - s.resends) + " resend(s) left)", (JsonElement) null);
    }

    JsonObject refresh(Req r) {
        Session s = st.tokens.get(r.h("access_token"));
        if (s == null || s.kind.equals("otp")) return err("AT0102", "Your session has expired. Please login again.");
        st.tokens.remove(s.token);
        JsonObject resp = new JsonObject();
        resp.addProperty("accessToken", st.issue(s.empId, s.kind).token);
        return ok("Token refreshed", resp);
    }

    JsonObject logout(Req r) {
        Session s = st.tokens.remove(r.h("access_token"));
        return s == null ? err("AT0102", "Session already ended") : ok("Logged out " + st.emps.get(s.empId).name, (JsonElement) null);
    }

    // ---------------------------------------------------------------- attendance

    JsonObject mark(Req r) {
        JsonObject a = obj(r.json(), "AttendanceRequest");
        String action = str(a, "action");
        if (!action.equals("1") && !action.equals("2")) return err("AT0201", "Invalid attendance action");
        Double lat = coord(dec(a, "lat")), lon = coord(dec(a, "lon"));
        if (lat == null || lon == null) return err("LO0002", "Location not available. Please try again.");
        if (!st.inRegion(lat, lon)) return err("DT0001", "You are not authorized to mark attendance outside " + str(st.seed.getAsJsonObject("region"), "name"));
        Emp t = target(r.emp, dec(a, "empId"));
        if (t == null) return err("AT0120", "You are not authorized to mark attendance for this employee");
        Mark last = null;
        String today = Store.day(System.currentTimeMillis());
        for (Mark m : st.marks) if (m.empId.equals(t.empId) && Store.day(m.time).equals(today)) last = m;
        if (action.equals("1") && last != null && last.action.equals("1"))
            return err("AT0202", t.name + " is already marked in since " + Store.fmt("hh:mm aa", last.time));
        if (action.equals("2") && (last == null || last.action.equals("2")))
            return err("AT0203", t.name + " has not marked in yet today");
        Mark m = new Mark();
        m.id = st.seq++; m.empId = t.empId; m.action = action; m.lat = lat; m.lon = lon; m.time = System.currentTimeMillis();
        m.workLocationId = str(a, "workLocationId"); m.city = str(a, "city"); m.state = str(a, "state"); m.country = str(a, "country");
        m.address = dec(a, "locationAddress"); m.xcallid = str(a, "xcallid"); m.markedBy = r.emp.empId;
        if (m.address.isEmpty()) m.address = str(st.address(lat, lon), "fullAddress");
        m.pending = st.outsideZones(t, lat, lon);
        st.marks.add(m);
        String what = action.equals("1") ? "Marked in" : "Marked out";
        JsonObject o = ok(what + " " + t.name + " at " + Store.fmt("hh:mm aa", m.time) + (m.pending ? " (outside your work locations, sent for approval)" : ""), logRow(m));
        return top(o, "timestamp", m.time);
    }

    JsonObject logRow(Mark m) {
        JsonObject o = new JsonObject();
        o.addProperty("action", m.action); o.addProperty("lat", String.valueOf(m.lat)); o.addProperty("lon", String.valueOf(m.lon));
        o.addProperty("officeAddress", m.address); o.addProperty("markInOutTime", Store.fmt("d MMM yyyy hh:mm:ss aa", m.time));
        o.addProperty("workLocationID", m.workLocationId); o.addProperty("ispendingForApproval", m.pending);
        return o;
    }

    JsonObject myLog(Req r) throws Exception {
        JsonObject q = obj(r.json(), "MyLogRequest");
        Emp t = target(r.emp, dec(q, "empId"));
        if (t == null) return err("AT0120", "You are not authorized to view this employee's log");
        String date = str(q, "date");
        try { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd"); f.setLenient(false); f.parse(date); }
        catch (Exception e) { return err("AT0201", "Validation error: date must be yyyy-MM-dd"); }
        JsonArray rows = new JsonArray();
        for (Mark m : st.marks) if (m.empId.equals(t.empId) && Store.day(m.time).equals(date)) rows.add(logRow(m));
        return ok(rows.size() + " record(s)", rows);
    }

    JsonObject teamView(Req r) {
        JsonArray a = new JsonArray();
        for (Emp e : st.team(r.emp)) a.add(st.empView(e));
        return a.size() == 0 ? err("TM0001", "No team members found for " + r.emp.name) : ok(a.size() + " team member(s)", a);
    }

    JsonObject teamSearch(Req r) {
        String s = r.q("searchText").trim().toLowerCase();
        if (s.length() < 3) return err("TM0003", "Enter at least 3 characters to search");
        JsonArray a = new JsonArray();
        for (Emp e : st.team(r.emp))
            if (e.name.toLowerCase().contains(s) || e.empId.toLowerCase().contains(s) || e.mobile.contains(s)) a.add(st.empView(e));
        return a.size() == 0 ? err("TM0002", "No team member matches '" + s + "'") : ok(a.size() + " match(es)", a);
    }

    JsonObject terminalSearch(Req r) {
        JsonObject q = obj(r.json(), "TerminalSearchRequest");
        String id = dec(q, "empId").trim(), mobile = dec(q, "mobileNo").trim();
        Emp found = null;
        for (Emp e : st.emps.values()) if (!id.isEmpty() ? e.empId.equalsIgnoreCase(id) : !mobile.isEmpty() && e.mobile.equals(mobile)) found = e;
        if (found == null) return err("TS0001", "No employee found for " + (id.isEmpty() ? "mobile " + mobile : id));
        if (target(r.emp, found.empId) == null) return err("AT0120", "You are not authorized to mark attendance for " + found.empId);
        JsonObject resp = new JsonObject(), vo = st.empView(found);
        JsonArray a = new JsonArray(); a.add(vo);
        resp.add("teamViewResponseVO", a);
        resp.addProperty("referenceUploaded", found.refImage != null);
        resp.addProperty("xcallid", "XC-" + found.empId + "-" + Long.toString(System.nanoTime(), 36));
        return ok("Employee found", resp);
    }

    // ---------------------------------------------------------------- location

    JsonObject lastLocation(Req r) {
        Emp t = target(r.emp, r.q("employeeId"));
        if (t == null) return err("AT0120", "You are not authorized to locate this employee");
        JsonObject l = t.lastLoc;
        for (Mark m : st.marks)
            if (m.empId.equals(t.empId) && (l == null || m.time > l.get("time").getAsLong())) {
                l = new JsonObject(); l.addProperty("lat", m.lat); l.addProperty("lon", m.lon); l.addProperty("accuracy", 20); l.addProperty("time", m.time);
            }
        if (l == null) return err("LO0001", "No location available for " + t.name);
        double lat = l.get("lat").getAsDouble(), lon = l.get("lon").getAsDouble();
        JsonObject h = new JsonObject();
        h.addProperty("address", str(st.address(lat, lon), "fullAddress")); h.addProperty("latitude", String.valueOf(lat));
        h.addProperty("longitude", String.valueOf(lon)); h.addProperty("errorMargin", l.get("accuracy").getAsString());
        h.addProperty("timestamp", Store.fmt("yyyy-MM-dd'T'HH:mm:ss.SSSZ", l.get("time").getAsLong()));
        return top(ok("Last location of " + t.name, (JsonElement) null), "locationHistoryResponse", h);
    }

    JsonObject setLocation(Req r) {
        JsonObject b = r.json();
        Double lat = coord(dec(b, "lat")), lon = coord(dec(b, "lon"));
        if (lat == null || lon == null) return err("LO0002", "Validation error: invalid location");
        JsonObject l = new JsonObject();
        l.addProperty("lat", lat); l.addProperty("lon", lon); l.addProperty("accuracy", Store.num(str(b, "accuracy"), 50));
        l.addProperty("time", System.currentTimeMillis());
        r.emp.lastLoc = l;
        return ok("Location saved", st.address(lat, lon));
    }

    JsonObject unified(Req r) {
        JsonObject q = obj(r.json(), "UnifiedLocationRequest");
        JsonArray wifi = arr(q, "wifiAccessPoints"), cells = arr(q, "cellTowers");
        if (wifi.size() == 0 && cells.size() == 0) return err("UL0001", "No cell tower or Wi-Fi data to locate you");
        JsonObject base = st.poi(r.emp.workLocationId);
        if (base == null) base = st.offices.values().iterator().next();
        double dLat = 0, dLon = 0; int n = 0;
        for (JsonElement e : wifi) { int h = str(e.getAsJsonObject(), "macAddress").toLowerCase().hashCode(); dLat += (h % 1000) / 2e5; dLon += ((h / 1000) % 1000) / 2e5; n++; }
        for (JsonElement e : cells) { int h = e.getAsJsonObject().toString().hashCode(); dLat += (h % 1000) / 1e5; dLon += ((h / 1000) % 1000) / 1e5; n++; }
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", String.valueOf(base.get("lat").getAsDouble() + dLat / n));
        loc.addProperty("lng", String.valueOf(base.get("lon").getAsDouble() + dLon / n));
        loc.addProperty("errorMargin", String.valueOf(wifi.size() > 0 ? 40 : 800));
        loc.addProperty("timestamp", Store.fmt("yyyy-MM-dd'T'HH:mm:ss.SSSZ", System.currentTimeMillis()));
        return top(ok("Located from " + wifi.size() + " Wi-Fi and " + cells.size() + " cell source(s)", (JsonElement) null), "location", loc);
    }

    JsonObject rgc(Req r) {
        Double lat = coord(r.q("lat")), lon = coord(r.q("lon"));
        if (lat == null || lon == null) return err("RG0001", "Validation error: lat and lon are required");
        JsonObject resp = new JsonObject(); resp.add("address", st.address(lat, lon));
        return ok("Address found", resp);
    }

    JsonObject region(Req r) {
        Double lat = coord(dec(r.json(), "latitude")), lon = coord(dec(r.json(), "longitude"));
        if (lat == null || lon == null) return err("RG0001", "Validation error: latitude and longitude are required");
        if (!st.inRegion(lat, lon)) return err("DT0001", "You are not authorized to mark attendance outside " + str(st.seed.getAsJsonObject("region"), "name"));
        JsonObject resp = new JsonObject(); resp.add("address", st.address(lat, lon));
        return ok("Region allowed", resp);
    }

    JsonObject addHome(Req r) {
        JsonObject b = r.json();
        Double lat = coord(dec(b, "latitude")), lon = coord(dec(b, "longitude"));
        if (lat == null || lon == null || str(b, "address").trim().isEmpty()) return err("AT0136", "Please provide your complete home address and location");
        if (!st.inRegion(lat, lon)) return err("DT0001", "Home address must be inside " + str(st.seed.getAsJsonObject("region"), "name"));
        JsonObject h = new JsonObject();
        for (String k : new String[]{"address", "city", "state", "country", "pincode"}) h.addProperty(k, str(b, k));
        h.addProperty("lat", lat); h.addProperty("lon", lon);
        r.emp.home = h;
        return ok("Home address saved", "Home address of " + r.emp.name + " updated");
    }

    JsonObject getHome(Req r) {
        JsonObject h = r.emp.home;
        if (h == null) return err("AT0136", "Home address not updated. Please add your home address.");
        JsonObject o = h.deepCopy();
        o.addProperty("latitude", h.get("lat").getAsString()); o.addProperty("longitude", h.get("lon").getAsString());
        return ok("Home address", o);
    }

    // ---------------------------------------------------------------- work locations

    JsonObject customPoi(Req r) {
        List<JsonObject> list = new ArrayList<>();
        String where;
        if (r.q("field").equals("1")) {
            JsonObject p = st.poi(r.q("value"));
            if (p != null) list.add(p);
            where = "with id " + r.q("value");
        } else {
            String[] ll = r.q("location").split(",");
            Double lat = ll.length == 2 ? coord(ll[0]) : null, lon = ll.length == 2 ? coord(ll[1]) : null;
            if (lat == null || lon == null) return err("PO0201", "Validation error: location=lat,lon is required");
            double rad = Store.num(r.q("radius"), 5000);
            List<String> ids = new ArrayList<>(st.offices.keySet());
            for (String id : r.emp.assigned.keySet()) if (st.mgrLocs.containsKey(id) && st.valid(st.mgrLocs.get(id))) ids.add(id);
            for (String id : ids) {
                JsonObject p = st.poi(id);
                if (Store.dist(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()) <= rad) list.add(p);
            }
            list.sort((a, b) -> Double.compare(Store.dist(lat, lon, a.get("lat").getAsDouble(), a.get("lon").getAsDouble()),
                    Store.dist(lat, lon, b.get("lat").getAsDouble(), b.get("lon").getAsDouble())));
            where = "within " + (int) rad + " m";
        }
        if (list.isEmpty()) return env("failure", "PO0203", "No work location found " + where);
        JsonObject pl = new JsonObject(); JsonArray a = new JsonArray();
        list.forEach(a::add);
        pl.add("poi", a);
        return top(ok(list.size() + " work location(s) " + where, (JsonElement) null), "poiList", pl);
    }

    JsonObject childOffices(Req r) {
        JsonArray a = new JsonArray();
        String parent = r.q("poiId");
        for (JsonObject o : st.offices.values())
            if (str(o, "parent").equals(parent)) {
                JsonObject c = st.poi(str(o, "poiId"));
                c.addProperty("position", false); c.addProperty("parentPoiID", parent); a.add(c);
            }
        JsonObject d = new JsonObject(); d.add("poi", a);
        JsonObject o = a.size() == 0 ? env("failure", "PO0203", "No child offices under " + parent) : ok(a.size() + " child office(s)", (JsonElement) null);
        return top(o, "poiDetails", d);
    }

    boolean isMgr(Emp e) { return st.isManager(e) || bool(st.flag(e, "managerWorkLocationFlag")); }

    JsonObject mgrList(Req r) {
        if (!isMgr(r.emp)) return err("WL0001", "Work locations are available to managers only");
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> x : st.mgrLocs.entrySet()) {
            if (!str(x.getValue(), "managerEmpId").equals(r.emp.empId)) continue;
            JsonObject o = x.getValue().deepCopy();
            List<String> ids = new ArrayList<>();
            for (Emp e : st.emps.values()) if (e.assigned.containsKey(x.getKey())) ids.add(e.empId);
            o.addProperty("workLocationAssignedCount", ids.size()); o.addProperty("empidList", String.join("-", ids));
            for (String k : new String[]{"validFrom", "validTill"}) if (!str(o, k).isEmpty()) o.addProperty(k, str(o, k) + " 00:00:00");
            a.add(o);
        }
        return ok(a.size() + " work location(s)", a);
    }

    JsonObject mgrSave(Req r, boolean edit) throws Exception {
        if (!isMgr(r.emp)) return err("WL0001", "Work locations are available to managers only");
        JsonObject d = obj(r.json(), "WorkLocationDetails");
        String id = str(d, "workLocationId");
        JsonObject old = st.mgrLocs.get(id);
        if (edit && (old == null || !str(old, "managerEmpId").equals(r.emp.empId))) return err("WL0003", "Work location " + id + " not found");
        Double lat = coord(str(d, "latitude")), lon = coord(str(d, "longitude"));
        String name = str(d, "locationName").trim();
        if (name.isEmpty() || lat == null || lon == null) return err("WL0002", "Location name and position are required");
        double rad = Store.num(str(d, "radius"), -1), min = Store.num(st.flag(r.emp, "worklocationMinRadius").getAsString(), 0),
                max = Store.num(st.flag(r.emp, "worklocationMaxRadius").getAsString(), 1e9);
        if (rad < min || rad > max) return err("WL0002", "Radius must be between " + (int) min + " and " + (int) max + " m");
        String from = str(d, "validFromDate"), to = str(d, "validToDate");
        if (!from.isEmpty() && !to.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            long days;
            try { days = (f.parse(to).getTime() - f.parse(from).getTime()) / 86_400_000L; } catch (Exception e) { return err("WL0002", "Dates must be yyyy-MM-dd"); }
            int v = (int) Store.num(st.flag(r.emp, "worklocationValidity").getAsString(), 90);
            if (days < 0 || days > v) return err("WL0002", "Validity must be between 0 and " + v + " days");
        }
        for (Map.Entry<String, JsonObject> x : st.mgrLocs.entrySet())
            if (!x.getKey().equals(id) && str(x.getValue(), "managerEmpId").equals(r.emp.empId) && str(x.getValue(), "locationName").equalsIgnoreCase(name))
                return err("WL0002", "You already have a work location named " + name);
        if (!edit) id = "MWL" + (1000 + st.seq++);
        JsonObject o = new JsonObject();
        o.addProperty("workLocationId", id); o.addProperty("managerEmpId", r.emp.empId); o.addProperty("locationName", name);
        o.addProperty("address", str(d, "address")); o.addProperty("pinCode", str(d, "pinCode")); o.addProperty("country", str(d, "country"));
        o.addProperty("cityName", str(d, "cityName")); o.addProperty("stateName", str(d, "stateName"));
        o.addProperty("latitude", String.valueOf(lat)); o.addProperty("longitude", String.valueOf(lon));
        o.addProperty("locationType", str(d, "locationType").isEmpty() ? "VALID OFFICE" : str(d, "locationType"));
        o.addProperty("radius", String.valueOf((int) rad)); o.addProperty("validFrom", from); o.addProperty("validTill", to);
        st.mgrLocs.put(id, o);
        JsonObject resp = new JsonObject(); resp.addProperty("workLocationId", id);
        return ok((edit ? "Updated " : "Created ") + name, resp);
    }

    JsonObject mgrDelete(Req r) {
        String id = str(obj(r.json(), "DeleteWorkLocationRequest"), "workLocationId");
        JsonObject old = st.mgrLocs.get(id);
        if (old == null || !str(old, "managerEmpId").equals(r.emp.empId)) return err("WL0003", "Work location " + id + " not found");
        st.mgrLocs.remove(id);
        int n = 0;
        for (Emp e : st.emps.values()) if (e.assigned.remove(id) != null) n++;
        return ok("Deleted " + str(old, "locationName") + " and " + n + " assignment(s)", (JsonElement) null);
    }

    JsonObject assignToMany(Req r) {
        JsonObject b = r.json();
        String loc = str(b, "workLocationId");
        if (st.poi(loc) == null) return err("WL0003", "Work location " + loc + " not found");
        List<Emp> list = new ArrayList<>();
        for (JsonElement x : arr(b, "WorkLocationMapping")) {
            Emp t = target(r.emp, dec(x.getAsJsonObject(), "empId"));
            if (t == null || t == r.emp && !st.team(r.emp).contains(t)) return err("WL0004", dec(x.getAsJsonObject(), "empId") + " is not in your team");
            list.add(t);
        }
        if (list.isEmpty()) return err("WL0004", "Select at least one employee");
        for (int i = 0; i < list.size(); i++) list.get(i).assigned.put(loc, str(arr(b, "WorkLocationMapping").get(i).getAsJsonObject(), "source_system"));
        return ok("Assigned " + loc + " to " + list.size() + " employee(s)", (JsonElement) null);
    }

    JsonObject assignMany(Req r) {
        JsonObject b = r.json();
        Emp t = target(r.emp, dec(b, "empId"));
        if (t == null) return err("WL0004", dec(b, "empId") + " is not in your team");
        JsonArray m = arr(b, "WorkLocationMapping");
        for (JsonElement x : m) if (st.poi(str(x.getAsJsonObject(), "workLocationId")) == null)
            return err("WL0003", "Work location " + str(x.getAsJsonObject(), "workLocationId") + " not found");
        if (m.size() == 0) return err("WL0003", "Select at least one work location");
        for (JsonElement x : m) t.assigned.put(str(x.getAsJsonObject(), "workLocationId"), str(x.getAsJsonObject(), "source_system"));
        return ok("Assigned " + m.size() + " work location(s) to " + t.name, (JsonElement) null);
    }

    JsonObject assignedList(Req r) {
        Emp t = target(r.emp, dec(obj(r.json(), "ShowEmployeeWorkLocationRequest"), "empId"));
        if (t == null) return err("AT0120", "You are not authorized to view this employee");
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String> x : t.assigned.entrySet()) {
            JsonObject p = st.poi(x.getKey());
            if (p == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("address", str(p, "fullAddress")); o.addProperty("lat", p.get("lat").getAsString()); o.addProperty("lon", p.get("lon").getAsString());
            o.addProperty("workLocationId", x.getKey()); o.addProperty("WorkLocationName", str(p, "name")); o.addProperty("sourceSystem", x.getValue());
            a.add(o);
        }
        return ok(a.size() + " work location(s) assigned to " + t.name, a);
    }

    JsonObject unassign(Req r) {
        JsonObject q = obj(r.json(), "DeleteWorkLocationMappingRequest");
        Emp t = target(r.emp, dec(q, "empId"));
        if (t == null) return err("AT0120", "You are not authorized for this employee");
        String loc = str(q, "workLocationId");
        if (t.assigned.remove(loc) == null) return err("WL0005", loc + " is not assigned to " + t.name);
        return ok("Removed " + loc + " from " + t.name, (JsonElement) null);
    }

    // ---------------------------------------------------------------- face recognition

    static String imageType(byte[] b) {
        try { return b != null && b.length > 0 && ImageIO.read(new ByteArrayInputStream(b)) != null ? (b[0] == (byte) 0x89 ? "image/png" : "image/jpeg") : null; }
        catch (Exception e) { return null; }
    }

    JsonObject uploadReference(Req r) {
        Emp t = target(r.emp, dec(r.parts.get("empId")));
        if (t == null) return err("AT0120", "You are not authorized to register this employee");
        byte[] img = r.files.get("image");
        String type = imageType(img);
        if (type == null) return err("FR400", "The captured image could not be read. Please try again.");
        t.refImage = img; t.refType = type;
        return ok("Face registered for " + t.name, (JsonElement) null);
    }

    JsonObject verifyFr(Req r) {
        String empId = dec(r.parts.get("empId"));
        Emp t = target(r.emp, empId);
        if (t == null) return err("AT0120", "You are not authorized to verify this employee");
        JsonObject vo = new JsonObject();
        vo.addProperty("xcallid", "XC-" + t.empId + "-" + Long.toString(System.nanoTime(), 36));
        JsonObject o;
        if (t.refImage == null) { vo.addProperty("fr_status", "0"); o = err("AT0205", "No face registered for " + t.name + ". Please register first."); }
        else if (imageType(r.files.get("image")) == null) { vo.addProperty("fr_status", "0"); o = err("FR400", "No face found in the captured image. Please try again."); }
        else {
            vo.addProperty("fr_status", "1");
            JsonObject resp;
            if (empId.isEmpty() || t == r.emp) {
                st.tokens.remove(r.h("access_token"));
                resp = st.profile(t, st.issue(t.empId, "full").token);
            } else { resp = new JsonObject(); resp.addProperty("empId", t.empId); resp.addProperty("name", t.name); }
            o = ok("Face verified for " + t.name, resp);
            o.addProperty("buId", t.buId);
        }
        o.add("frLoginResponseVO", vo);
        return o;
    }

    JsonObject feedback(Req r) {
        String decision = r.parts.getOrDefault("decision", ""), comment = r.parts.getOrDefault("comment", "");
        if (!decision.equals("yes") && !decision.equals("no")) return err("FR400", "Decision must be yes or no");
        int max = st.flag(r.emp, "commentSize").getAsInt();
        if (comment.length() > max) return err("FR400", "Comment is longer than " + max + " characters");
        JsonObject f = new JsonObject();
        f.addProperty("xcallid", r.parts.getOrDefault("xcallid", "")); f.addProperty("decision", decision); f.addProperty("comment", comment);
        r.emp.feedback.add(f);
        return ok("Thank you for your feedback (" + r.emp.feedback.size() + " so far)", (JsonElement) null);
    }

    JsonObject telemetry(Req r) {
        JsonObject t = r.json().deepCopy();
        t.addProperty("path", r.path); t.addProperty("xcallid", r.h("xcallid"));
        r.emp.telemetry.add(t);
        JsonObject resp = new JsonObject(); resp.addProperty("count", r.emp.telemetry.size());
        return ok("Saved", resp);
    }

    JsonObject referenceImage(Req r) {
        Emp t = st.emps.get(r.q("empId").trim().toUpperCase());
        if (t == null || t.refImage == null) {
            JsonObject o = err("FR404", "No reference image for " + r.q("empId"));
            r.raw = o.toString().getBytes(StandardCharsets.UTF_8); r.rawType = "application/json"; r.rawStatus = 404;
            return o;
        }
        r.raw = t.refImage; r.rawType = t.refType;
        return ok("image", (JsonElement) null);
    }

    // ---------------------------------------------------------------- misc

    JsonObject fcm(Req r) {
        String tok = r.h("FcmToken");
        if (tok.isEmpty()) return err("AT0140", "FCM token missing");
        boolean changed = !tok.equals(r.emp.fcmToken);
        r.emp.fcmToken = tok;
        return ok(changed ? "FCM token saved" : "FCM token unchanged", (JsonElement) null);
    }

    JsonObject misc(Req r) {
        List<String> modes = List.of(r.q("action").toUpperCase().split(","));
        JsonObject o = ok("OK", (JsonElement) null);
        Emp e = r.emp;
        if (modes.contains("AUTH")) { withFlow(o, e); o.add("myData", st.empView(e)); o.add("advertisement", st.advert(e)); }
        if (modes.contains("TEAM")) { JsonArray a = new JsonArray(); for (Emp t : st.team(e)) a.add(st.empView(t)); o.add("teamView", a); }
        if (modes.contains("OFFICES")) {
            JsonObject p = r.q("lat").isEmpty() ? null : customPoiNear(r);
            JsonArray a = new JsonArray();
            if (p != null) a = p.getAsJsonObject("poiList").getAsJsonArray("poi");
            else for (String id : e.assigned.keySet()) { JsonObject x = st.poi(id); if (x != null) a.add(x); }
            o.add("poi", a);
        }
        return o;
    }

    JsonObject customPoiNear(Req r) {
        Req q = new Req();
        q.query.put("location", r.q("lat") + "," + r.q("lon")); q.query.put("radius", r.q("radius")); q.emp = r.emp;
        JsonObject p = customPoi(q);
        return p.has("poiList") ? p : null;
    }

    JsonObject approvalStatus(Req r) {
        boolean mgr = st.isManager(r.emp);
        JsonArray pending = pendingOf(r.emp);
        JsonObject resp = new JsonObject();
        resp.addProperty("managerApprovalStatus", mgr); resp.addProperty("managerApprovalCount", pending.size());
        JsonObject o = ok(pending.size() + " approval(s) pending", resp);
        o.addProperty("managerApprovalStatus", mgr); o.addProperty("managerApprovalCount", pending.size());
        return o;
    }

    JsonArray pendingOf(Emp mgr) {
        JsonArray a = new JsonArray();
        for (Mark m : st.marks) {
            Emp e = st.emps.get(m.empId);
            if (m.pending && e.manager.equals(mgr.empId)) {
                JsonObject o = logRow(m); o.addProperty("id", m.id); o.addProperty("empId", e.empId); o.addProperty("name", e.name); a.add(o);
            }
        }
        return a;
    }

    JsonObject formMeta(Req r) {
        if (!bool(st.flag(r.emp, "dayClosureFormFlag"))) return err("AT0128", "Forms are not enabled for " + r.emp.name);
        JsonArray a = new JsonArray();
        for (JsonElement x : st.seed.getAsJsonArray("forms")) {
            JsonObject f = x.getAsJsonObject();
            if (str(f, "buId").isEmpty() || str(f, "buId").equals(r.emp.buId)) {
                JsonObject c = f.deepCopy(); c.remove("buId");
                int done = 0;
                for (JsonObject s : r.emp.forms) if (str(s, "formId").equals(str(f, "formId")) && str(s, "day").equals(Store.day(System.currentTimeMillis()))) done++;
                c.addProperty("submittedToday", done);
                a.add(c);
            }
        }
        return ok(a.size() + " form(s)", a);
    }

    JsonObject formSubmit(Req r) {
        JsonObject b = r.json();
        String id = str(b, "formId");
        boolean known = false;
        for (JsonElement x : st.seed.getAsJsonArray("forms")) known |= str(x.getAsJsonObject(), "formId").equals(id);
        if (!known) return err("FM0001", "Unknown form " + id);
        JsonObject s = b.deepCopy(); s.addProperty("day", Store.day(System.currentTimeMillis()));
        r.emp.forms.add(s);
        return ok("Form " + id + " submitted by " + r.emp.name, (JsonElement) null);
    }

    JsonObject symptom(Req r) {
        if (!bool(st.flag(r.emp, "symptomCheckerFlag"))) return err("AT0128", "Symptom checker is not enabled for " + r.emp.name);
        String bu = str(obj(r.json(), "SymptomCheckerRequest"), "buId");
        if (bu.isEmpty()) bu = r.emp.buId;
        String url = "https://portal.example/static/?page=symptoms&bu=" + bu + "&emp=" + r.emp.empId;
        JsonObject resp = new JsonObject(); resp.addProperty("symptomCheckerUrl", url);
        return top(ok("Symptom checker", resp), "symptomCheckerUrl", url);
    }

    JsonObject pending(Req r) {
        if (!st.isManager(r.emp)) return err("AT0115", "Only managers can approve attendance");
        return ok("Pending approvals", pendingOf(r.emp));
    }

    JsonObject approve(Req r) {
        int id = (int) Store.num(str(r.json(), "id"), -1);
        for (Mark m : st.marks)
            if (m.id == id && m.pending && st.emps.get(m.empId).manager.equals(r.emp.empId)) {
                m.pending = false;
                return ok((bool(r.json().get("approve")) ? "Approved" : "Rejected") + " " + (m.action.equals("1") ? "mark-in" : "mark-out") + " of " + st.emps.get(m.empId).name, (JsonElement) null);
            }
        return err("AP0001", "No pending record " + id);
    }

    /** Test helpers: the OTP last sent to an employee (any employee without empId), the FR feedback an employee gave, and forced token expiry (for AT0103 / refresh runs). */
    JsonObject admin(Req r) {
        String emp = r.q("empId").toUpperCase();
        if (r.path.equals("/__stub/otp")) {
            Session last = null; // the latest OTP sent, when one employee has several logins pending
            for (Session s : st.tokens.values()) if (s.kind.equals("otp") && (emp.isEmpty() || s.empId.equals(emp)) && (last == null || s.otpExpires > last.otpExpires)) last = s;
            if (last != null) return ok("OTP", last.otp);
            return err("SO0103", "No OTP pending for " + emp);
        }
        if (r.path.equals("/__stub/feedback") && st.emps.containsKey(emp)) return ok("Feedback", new com.google.gson.Gson().toJsonTree(st.emps.get(emp).feedback));
        if (r.path.equals("/__stub/expire")) {
            int n = 0;
            for (Session s : st.tokens.values()) if (emp.isEmpty() || s.empId.equals(emp)) { s.expires = 0; n++; }
            return ok("Expired " + n + " token(s)", (JsonElement) null);
        }
        return err("NF0404", "Unknown helper " + r.path);
    }

    // ---------------------------------------------------------------- web pages (JS bridge "Android")

    JsonObject page(Req r) {
        boolean portal = r.path.startsWith("/static");
        String title = portal ? "Manager approvals" : r.path.contains("mark-in-out-form") ? "Mark-in/out form" : "Forms";
        String api = portal ? "/static/api/pending" : "/hybrid/api/forms";
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3><div id='who'></div><ul id='list'></ul>"
                + "<button onclick='Android.refreshTokenForWeb()'>Refresh session</button> <button onclick='Android.logoutFromApp()'>Logout</button>"
                + "<script>var P={};"
                + "function call(m,u,b,cb){var x=new XMLHttpRequest();x.open(m,u);x.setRequestHeader('access_token',P.access_token);"
                + "x.setRequestHeader('Content-type','application/json');x.onload=function(){cb(JSON.parse(x.responseText));};x.send(b?JSON.stringify(b):null);}"
                + "function properties(s){P=JSON.parse(s);var d=P.data||{};document.getElementById('who').textContent=(d.address||'')+' '+(d.action?'action '+d.action:'');"
                + "call('GET','" + api + "',null,function(j){var l=document.getElementById('list');l.innerHTML='';"
                + "if(j.status!='success'){l.textContent=j.message;return;}(j.response||[]).forEach(function(f){var li=document.createElement('li');"
                + (portal
                ? "li.textContent=f.name+' '+f.markInOutTime+' '+f.officeAddress+' ';var b=document.createElement('button');b.textContent='Approve';"
                  + "b.onclick=function(){call('POST','/static/api/approve',{id:f.id,approve:true},function(){properties(JSON.stringify(P));});};li.appendChild(b);"
                : "li.textContent=f.formName+' ';var b=document.createElement('button');b.textContent='Submit';"
                  + "b.onclick=function(){call('POST','/hybrid/api/submit',{formId:f.formId,action:d.action||'',data:d},function(k){Android.submitCompleted(k.status=='success');});};li.appendChild(b);")
                + "l.appendChild(li);});});}"
                + "window.onload=function(){if(window.Android)Android.initializeDataForManager();};</script></body></html>";
        r.raw = html.getBytes(StandardCharsets.UTF_8); r.rawType = "text/html; charset=utf-8";
        return ok(title, (JsonElement) null);
    }
}
