// A stand-in for the app's REST backend, which can't be had here: one method per call of the app,
// each reading what the app sent, applying the Store's rules and answering in the JSON shape that
// the app's response classes read.
package com.fennelix.backend;

import com.fennelix.backend.BackendServer.Part;
import com.fennelix.backend.BackendServer.Req;
import com.fennelix.backend.BackendServer.Res;
import com.fennelix.backend.Store.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Api {
    /** The backend's one host name (Constants.HOST_NAME); absolute URLs are this plus a stored path. */
    static final String HOST = "https://api.clinicdesk.example:";
    static final int APPOINTMENTS_PER_PAGE = 50;
    static final List<String> APPOINTMENT_STATUSES = Arrays.asList("pending", "confirm", "arrived", "checked_in", "engage", "complete", "cancel", "noshow");
    static final List<String> LAB_ORDER_STATUSES = Arrays.asList("pending", "sent", "accept", "reject", "cancel");

    /** An answer other than 200: the message goes as plain text, which the app shows. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Store st;
    private final String apiKey;

    Api(Store store, String apiKey) { this.st = store; this.apiKey = apiKey; }

    // ================= session =================
    /** POST login/ */
    Object login(Req r) {
        JsonObject b = r.json();
        Account a = st.account(str(b, "userName", "username", "user_name", "email"));
        if (a == null || !Objects.equals(a.password, str(b, "password"))) return fail("Invalid username or password");
        if (!a.verified) return fail("This account is not verified yet: enter the OTP sent at sign-up");
        return ok("Login successful", "data", loginData(a, st.login(a)));
    }

    /** GET token_validate[?staffToken=] */
    Object tokenValidate(Req r) {
        String staffToken = r.q("staffToken");
        if (staffToken != null && !staffToken.equals(r.session.staffToken)) throw new Fail(401, "Invalid or expired staff token, please log in again.");
        if (!st.isSubscribed(r.account)) return fail("This account has no active subscription");
        return ok("Token is valid", "data", loginData(r.account, r.session));
    }

    /** data{...} of login, token_validate and verify; a staff login carries the doctor's data and its own staff{...}. */
    private Map<String, Object> loginData(Account a, Session s) {
        Account owner = a.isStaff() && st.ownerAccount(a.doctorId) != null ? st.ownerAccount(a.doctorId) : a;
        Doctor d = st.doctor(a.doctorId);
        Map<String, Object> data = map("id", owner.id, "username", owner.username, "email", owner.email,
                "first_name", d.firstName, "last_name", d.lastName, "group", owner.group,
                "date_joined", owner.dateJoined, "last_login", a.lastLogin, "token", s.token,
                "profile", map("id", d.id, "firstName", d.firstName, "lastName", d.lastName, "mobileNumber", d.mobileNumber,
                        "registrationNo", d.registrationNo, "profilePic", d.profilePic, "user", owner.id,
                        "specialization", d.specialization, "moduleName", owner.moduleName, "isSubscribed", st.isSubscribed(a),
                        "templateName", "", "fteStep", owner.fteStep, "extraSettings", owner.extraSettings));
        if (a.isStaff())
            data.put("staff", map("token", s.staffToken, "firstName", a.firstName, "lastName", a.lastName, "mobileNumber", a.mobile,
                    "permissions", String.join(",", a.permissions), "isActive", true,
                    "user", map("id", a.id, "username", a.username, "email", a.email, "group", "staff",
                            "last_login", a.lastLogin, "date_joined", a.dateJoined)));
        return data;
    }

    /** POST signup: a new doctor account, unverified and unsubscribed, and an OTP sent by SMS. */
    Object signup(Req r) {
        JsonObject b = r.json();
        String email = str(b, "email"), mobile = str(b, "mobileNumber"), password = str(b, "password"), first = str(b, "firstName");
        if (blank(first) || blank(email) || blank(mobile) || blank(password)) return fail("First name, email, mobile number and password are required");
        if (password.length() < 6) return fail("The password must have at least 6 characters");
        Account byEmail = st.account(email), byMobile = st.account(mobile), a = byEmail != null ? byEmail : byMobile;
        if (a != null && (a.verified || byEmail != byMobile && byEmail != null && byMobile != null))
            return fail("An account with this email or mobile number already exists");
        Doctor d = a == null ? new Doctor() : st.doctor(a.doctorId);
        if (a == null) {
            a = new Account();
            a.id = st.newId();
            d.id = st.newId();
            d.userId = a.id;
            d.createdDate = Store.now();
            a.doctorId = d.id;
            a.dateJoined = Store.now();
            a.moduleName = "billing";
            a.extraSettings = "{\"isNegativeInventoryAllowed\":false}";
            st.accounts.add(a);
            st.doctors.add(d);
        }
        a.username = email.trim();
        a.email = email.trim();
        a.mobile = mobile.trim();
        a.password = password;
        a.verified = false;
        String spec = Store.s(str(b, "specialization"));
        a.fteStep = spec.isEmpty() ? 1 : 2;
        d.firstName = first;
        d.lastName = str(b, "lastName");
        d.email = a.email;
        d.mobileNumber = a.mobile;
        d.gender = str(b, "gender");
        d.registrationNo = str(b, "registration_number");
        d.specialization = spec;
        st.makeOtp(a, "signup");
        return ok("An OTP has been sent to " + a.mobile);
    }

    /** POST verify {username, password, token (the OTP), from_app} */
    Object verify(Req r) {
        JsonObject b = r.json();
        Account a = st.account(str(b, "username"));
        if (a == null || !Objects.equals(a.password, str(b, "password"))) return fail("Invalid username or password");
        if (!st.useOtp(a, "signup", str(b, "token", "otp"))) return fail("The OTP is not valid");
        a.verified = true;
        return ok("Your account is verified", "data", loginData(a, st.login(a)));
    }

    /** POST forgetPassword {email}: a reset code sent by SMS. */
    Object forgetPassword(Req r) {
        String login = str(r.json(), "email", "userName", "username");
        Account a = st.account(login);
        if (a == null) return fail("No account found for " + Store.s(login));
        st.makeOtp(a, "reset");
        return ok("A reset code has been sent to your registered mobile number");
    }

    /** POST resetPassword {email, resetCode, password} */
    Object resetPassword(Req r) {
        JsonObject b = r.json();
        Account a = st.account(str(b, "email", "userName", "username"));
        String password = str(b, "password", "newPassword");
        if (a == null) return fail("No account found");
        if (blank(password) || password.length() < 6) return fail("The password must have at least 6 characters");
        if (!st.useOtp(a, "reset", str(b, "resetCode", "reset_code", "otp", "token"))) return fail("The reset code is not valid");
        a.password = password;
        endSessions(a);
        return ok("Your password has been reset, please log in");
    }

    /** PUT password {old, new}: ends the account's logins, as the app logs out after it. */
    Object changePassword(Req r) {
        JsonObject b = r.json();
        String old = str(b, "oldPassword", "old_password", "old"), neu = str(b, "newPassword", "new_password", "new");
        if (!Objects.equals(r.account.password, old)) return fail("The old password is not correct");
        if (blank(neu) || neu.length() < 6) return fail("The new password must have at least 6 characters");
        r.account.password = neu;
        endSessions(r.account);
        return ok("Your password has been changed, please log in again");
    }

    private void endSessions(Account a) { st.sessions.values().removeIf(s -> s.accountId == a.id); }

    /** POST logout: raw text. */
    Object logout(Req r) {
        st.logout(r.session);
        return "You have been logged out";
    }

    /** GET lk/settings?API_KEY= */
    Object settings(Req r) {
        if (!Objects.equals(apiKey, r.q("API_KEY"))) throw new Fail(403, "Invalid API key");
        return ok("", "specializations", st.specializations.stream()
                .map(s -> map("label", s.label, "services", s.services, "icon", s.icon)).collect(Collectors.toList()));
    }

    /** GET lk/app/current-version/ */
    Object currentVersion(Req r) {
        return map("versionCode", st.appVersion.versionCode, "forceUpdate", st.appVersion.forceUpdate, "versionNumber", st.appVersion.versionNumber);
    }

    // ================= set-up and profile =================
    /** POST doc/api/Doctor/specialization {specializations:[{name,services}]} */
    Object saveSpecializations(Req r) {
        List<String> specs = new ArrayList<>();
        for (JsonElement e : arr(r.json(), "specializations")) {
            String name = str(e.getAsJsonObject(), "name");
            if (!blank(name)) specs.add(name + "$$" + Store.s(str(e.getAsJsonObject(), "services")));
        }
        if (specs.isEmpty()) throw new Fail(400, "Choose at least one specialization");
        doctor(r).specialization = String.join("####", specs);
        Account owner = owner(r);
        owner.fteStep = Math.max(owner.fteStep, 2);
        return ok("Specializations saved");
    }

    /** POST doc/api/Doctor/healthCenter: a clinic owned by this doctor, linked to them. */
    Object createHealthCenter(Req r) {
        JsonObject b = r.json();
        if (blank(str(b, "name"))) return fail("The health centre needs a name");
        Clinic c = new Clinic();
        c.id = st.newId();
        c.ownerUserId = owner(r).id;
        fillClinic(c, b);
        st.clinics.add(c);
        DoctorClinic dc = new DoctorClinic();
        dc.id = st.newId();
        dc.doctorId = r.account.doctorId;
        dc.clinicId = c.id;
        fillDocClinic(dc, b);
        st.doctorClinics.add(dc);
        Account owner = owner(r);
        owner.fteStep = Math.max(owner.fteStep, 3);
        return ok("Health centre added", "data", map("id", dc.id));
    }

    private void fillClinic(Clinic c, JsonObject b) {
        String v;
        if ((v = str(b, "name", "healthCenterName")) != null && !v.isEmpty()) c.name = v;
        if ((v = str(b, "addressLine1")) != null) c.addressLine1 = v;
        if ((v = str(b, "addressLine2")) != null) c.addressLine2 = v;
        if ((v = str(b, "city")) != null) c.city = v;
        if ((v = str(b, "state")) != null) c.state = v;
        if ((v = str(b, "country")) != null) c.country = v;
        if ((v = str(b, "zipCode")) != null) c.zipCode = v;
        if ((v = str(b, "latitude")) != null) c.latitude = v;
        if ((v = str(b, "longitude")) != null) c.longitude = v;
        if ((v = str(b, "speciality")) != null) c.speciality = v;
        if ((v = str(b, "type")) != null) c.type = v;
        if ((v = str(b, "mobileNumber")) != null) c.mobileNumber = v;
    }

    private void fillDocClinic(DoctorClinic dc, JsonObject b) {
        String v;
        if ((v = str(b, "fees")) != null) dc.fees = v;
        if ((v = str(b, "freeVisitDays")) != null) dc.freeVisitDays = v;
        if ((v = str(b, "patientSlotTime")) != null && v.matches("\\d+") && Integer.parseInt(v) > 0) dc.patientSlotTime = Integer.parseInt(v);
    }

    /** POST doc/api/Appointment/schedules {doctorHealthCentreId, schedules:[{fromTime,toTime,weekDay,...}]} */
    Object createSchedules(Req r) {
        JsonObject b = r.json();
        DoctorClinic dc = ownDocClinic(r, str(b, "doctorHealthCentreId"));
        List<Schedule> added = new ArrayList<>();
        for (JsonElement e : arr(b, "schedules")) {
            JsonObject o = e.getAsJsonObject();
            Schedule s = new Schedule();
            s.id = st.newId();
            s.docHcId = dc.id;
            try {
                s.fromTime = Store.hhmm(str(o, "fromTime"));
                s.toTime = Store.hhmm(str(o, "toTime"));
                LocalTime.parse(s.fromTime);
                LocalTime.parse(s.toTime);
            } catch (RuntimeException ex) {
                return fail("Times must be given as HH:mm");
            }
            s.weekDay = Store.s(str(o, "weekDay")).replace(" ", "");
            if (!s.weekDay.matches("[0-6](,[0-6])*")) return fail("Choose the days of the week");
            if (!LocalTime.parse(s.fromTime).isBefore(LocalTime.parse(s.toTime))) return fail("The end time must be after the start time");
            s.sittingName = Store.s(str(o, "sittingName"));
            s.comment = Store.s(str(o, "comment"));
            s.monthIncluded = Store.s(str(o, "monthIncluded"));
            added.add(s);
        }
        if (added.isEmpty()) return fail("Add at least one time schedule");
        st.schedules.addAll(added);
        owner(r).fteStep = 4;
        return ok("Time schedule saved");
    }

    /** GET doc/api/Doctor/healthCenters */
    Object healthCenters(Req r) {
        return ok("", "data", map("docHealthCenters", st.docClinicsOf(r.account.doctorId).stream().map(this::docClinicView).collect(Collectors.toList())));
    }

    /** PUT doc/api/Doctor/healthCenter/ (HealthCenterInfoUpdateRequest); only the owner may change the images. */
    Object updateHealthCenter(Req r) {
        JsonObject b = r.json();
        DoctorClinic dc = ownDocClinic(r, str(b, "id", "doctorHealthCenterId", "docHcId"));
        Clinic c = st.clinic(dc.clinicId);
        JsonArray images = b.has("images") ? arr(b, "images") : b.has("imagesList") ? arr(b, "imagesList") : null;
        if (images != null && c.ownerUserId != owner(r).id) return fail("Only the owner of the health centre can change its photos");
        fillClinic(c, b);
        fillDocClinic(dc, b);
        if (images != null) {
            List<Image> list = new ArrayList<>();
            for (JsonElement e : images) {
                Image img = new Image();
                img.path = str(e.getAsJsonObject(), "path");
                img.type = str(e.getAsJsonObject(), "type");
                img.name = str(e.getAsJsonObject(), "name");
                if (blank(img.path) || !st.files.containsKey(img.path) && c.images.stream().noneMatch(i -> img.path.equals(i.path)))
                    return fail("Unknown image: " + Store.s(img.path));
                list.add(img);
            }
            c.images = list;
        }
        return ok("Health centre updated", "data", docClinicView(dc));
    }

    /** GET lk/healthcenters/doctors: every doctor of this doctor's clinics, one row per doctor and clinic. */
    Object doctors(Req r) {
        List<Object> out = new ArrayList<>();
        for (DoctorClinic dc : st.colleagueLinks(r.account.doctorId)) {
            Doctor d = st.doctor(dc.doctorId);
            Clinic c = st.clinic(dc.clinicId);
            Account acc = st.ownerAccount(d.id);
            out.add(map("id", d.id, "doctor_id", d.id, "docHcId", dc.id, "healthcenter_id", c.id, "healthCentreName", c.name,
                    "owner_id", c.ownerUserId, "user_id", d.userId, "homeVisits_id", null, "moduleName", acc == null ? "" : acc.moduleName,
                    "profilePic", d.profilePic, "firstName", d.firstName, "lastName", d.lastName, "email", d.email,
                    "mobileNumber", d.mobileNumber, "alternatePhoneNumber", "", "gender", d.gender, "dateOfBirth", isoDate(d.dateOfBirth),
                    "createdDate", d.createdDate, "qualification", d.qualification, "achievement", "", "expYear", d.expYear,
                    "isFenneLixVerified", String.valueOf(d.verified), "isSubscribed", String.valueOf(acc != null && st.isSubscribed(acc))));
        }
        return out;
    }

    /** GET doc/api/Doctor/profile */
    Object profile(Req r) { return ok("", "data", profileView(doctor(r))); }

    /** PUT doc/api/Doctor/profile {id, email, mobileNumber, firstName, lastName, gender, dateOfBirth} */
    Object updateProfile(Req r) {
        JsonObject b = r.json();
        Doctor d = doctor(r);
        String id = str(b, "id");
        if (id != null && !id.equals(String.valueOf(d.id))) throw new Fail(403, "This profile belongs to another doctor");
        Account owner = owner(r);
        String email = str(b, "email"), mobile = str(b, "mobileNumber"), v;
        if (!blank(email) && st.account(email) != null && st.account(email) != owner) return fail("This email is used by another account");
        if (!blank(mobile) && st.account(mobile) != null && st.account(mobile) != owner) return fail("This mobile number is used by another account");
        if (!blank(email)) { d.email = email; owner.email = email; }
        if (!blank(mobile)) { d.mobileNumber = mobile; owner.mobile = mobile; }
        if (!blank(v = str(b, "firstName"))) d.firstName = v;
        if (!blank(v = str(b, "lastName"))) d.lastName = v;
        if (!blank(v = str(b, "gender"))) d.gender = v;
        if (!blank(v = str(b, "profilePic"))) d.profilePic = v;
        if (!blank(v = str(b, "dateOfBirth"))) d.dateOfBirth = parseDate(v);
        return ok("Profile updated", "data", profileView(d));
    }

    /** PUT doc/api/Doctor/profilePicture {profilePic}: a path that was uploaded. */
    Object updateProfilePicture(Req r) {
        String path = str(r.json(), "profilePic");
        if (blank(path) || !st.files.containsKey(path)) return fail("Upload the picture first");
        doctor(r).profilePic = path;
        return ok("Profile picture updated", "data", map("profilePic", path));
    }

    private Map<String, Object> profileView(Doctor d) {
        return map("id", d.id, "firstName", d.firstName, "lastName", d.lastName, "mobileNumber", d.mobileNumber, "email", d.email,
                "dateOfBirth", isoDate(d.dateOfBirth), "gender", d.gender, "profilePic", d.profilePic, "registrationNo", d.registrationNo,
                "qualification", d.qualification, "specialization", d.specialization, "isVerifiedByFenneLixAdmin", d.verified);
    }

    // ================= patients =================
    /** GET doc/api/Doctor/patients?page=&limit= and ?key= */
    Object patients(Req r) {
        List<Patient> list = st.patientsOf(r.account.doctorId);
        list.sort(Comparator.comparing((Patient p) -> p.fullName().toLowerCase()).thenComparing(p -> p.id));
        String key = r.q("key");
        if (key != null) {
            String k = key.trim().toLowerCase();
            List<Object> found = list.stream().filter(p -> p.fullName().toLowerCase().contains(k) || Store.digits(p.mobile).contains(k)
                    || Store.s(p.email).toLowerCase().contains(k)).map(p -> map("patient", patientView(p))).collect(Collectors.toList());
            return ok("", "data", found);
        }
        int limit = intQ(r, "limit", 50), page = intQ(r, "page", 1);
        return ok("", "data", map("patients", page(list, page, limit).stream().map(p -> map("patient", patientView(p))).collect(Collectors.toList())),
                "numOfPages", pages(list.size(), limit), "total", list.size());
    }

    /** POST doc/api/Doctor/patient (CreateNewPatientRequestBody; dob dd-MM-yyyy) */
    Object createPatient(Req r) {
        JsonObject b = r.json();
        String first = str(b, "firstName"), mobile = str(b, "mobile", "mobileNumber", "number", "contact");
        if (blank(first) || blank(mobile)) return fail("First name and mobile number are required");
        long me = r.account.doctorId;
        if (st.patientByMobile(me, mobile) != null) return fail("A patient with this mobile number already exists");
        Patient known = st.patients.stream().filter(p -> Store.last10(p.mobile).equals(Store.last10(mobile))).findFirst().orElse(null);
        Patient p = known != null ? known : new Patient();
        if (known == null) {
            p.id = st.newId();
            p.createdDate = Store.now();
            p.firstName = first;
            p.lastName = Store.s(str(b, "lastName"));
            p.mobile = mobile.trim();
            p.email = Store.s(str(b, "email"));
            p.city = Store.s(str(b, "city"));
            p.gender = str(b, "gender");
            String dob = str(b, "dob", "dateOfBirth");
            p.dob = blank(dob) ? null : parseDate(dob);
            st.patients.add(p);
        }
        p.doctorIds.add(me);
        return ok("Patient created", "data", map("patient", patientView(p), "doctor", map("id", me)));
    }

    /** PUT doc/api/Doctor/patient (UpdatePatientDetailRequestBody): raw JSON */
    Object updatePatient(Req r) {
        JsonObject b = r.json();
        Patient p = patient(r, str(b, "patId", "patientId", "patient_id", "pid"));
        String v, email = str(b, "email"), mobile = str(b, "mobileNumber", "mobile", "number");
        if (!blank(mobile) && st.patientByMobile(r.account.doctorId, mobile) != null && st.patientByMobile(r.account.doctorId, mobile) != p)
            return fail("Another patient has this mobile number");
        if (!blank(mobile)) p.mobile = mobile;
        if (email != null) p.email = email;
        if (!blank(v = str(b, "firstName"))) p.firstName = v;
        if (!blank(v = str(b, "lastName"))) p.lastName = v;
        if (!blank(v = str(b, "gender"))) p.gender = v;
        if (!blank(v = str(b, "city"))) p.city = v;
        if (!blank(v = str(b, "dateOfBirth", "dob"))) p.dob = parseDate(v);
        return ok("Patient updated", "data", map("patient", patientView(p)));
    }

    /** GET doc/api/Doctor/patientHistory?patId= : last visit and what the patient owes. */
    Object patientHistory(Req r) {
        Patient p = patient(r, r.q("patId"));
        Appointment last = lastAppointment(r, p, VISITED);
        return ok("", "data", map("lastVisit", last == null ? "" : last.date + "T" + Store.hhmm(last.time) + ":00Z",
                "dueAmount", money(st.dueOfPatient(p.id))));
    }

    static final List<String> VISITED = Arrays.asList("arrived", "checked_in", "engage", "complete");

    /** The patient's latest appointment that is past and has one of these statuses (null: any but cancelled). */
    private Appointment lastAppointment(Req r, Patient p, List<String> statuses) {
        LocalDateTime now = LocalDateTime.now();
        return visibleAppointments(r).stream().filter(a -> a.patientId == p.id && !at(a).isAfter(now)
                && (statuses == null ? !"cancel".equals(a.status) : statuses.contains(a.status))).max(Comparator.comparing(this::at)).orElse(null);
    }

    /** GET api/patient/mobile/{number}: the caller pop-up; {} for a number that is no patient's. */
    Object patientByMobile(Req r) {
        Patient p = st.patientByMobile(r.account.doctorId, r.group(0));
        if (p == null) return new LinkedHashMap<>();
        Map<String, Object> m = map("id", p.id, "first_name", p.firstName, "last_name", p.lastName, "city", p.city,
                "address_line1", p.addressLine1, "due_amount", money(st.dueOfPatient(p.id)), "profile", p.profilePic);
        LocalDateTime now = LocalDateTime.now();
        Appointment last = lastAppointment(r, p, null);
        Appointment next = visibleAppointments(r).stream().filter(a -> a.patientId == p.id && !"cancel".equals(a.status) && at(a).isAfter(now))
                .min(Comparator.comparing(this::at)).orElse(null);
        if (last != null) { m.put("last_appointment", last.date); m.put("last_appointment_time", Store.hhmm(last.time) + ":00"); }
        if (next != null) { m.put("next_appointment", next.date); m.put("next_appointment_time", Store.hhmm(next.time) + ":00"); }
        return m;
    }

    /** POST doc/api/Doctor/message (SendMessageToPatientRequest): raw JSON */
    Object sendMessage(Req r) {
        JsonObject b = r.json();
        Patient p = patient(r, str(b, "patientId", "patId", "patient_id", "id"));
        String text = str(b, "message", "text", "msg");
        if (blank(text)) return fail("Write a message first");
        Message m = new Message();
        m.id = st.newId();
        m.patientId = p.id;
        m.doctorId = r.account.doctorId;
        m.sentBy = r.account.id;
        m.text = text;
        m.createdDate = Store.now();
        st.messages.add(m);
        return ok("Message sent to " + p.fullName(), "data", map("id", m.id, "createdDate", m.createdDate));
    }

    // ================= files, documents, prescriptions =================
    /** POST doc/upload (multipart: file parts and uploadFor): stores the bytes under a path of its own. */
    Object upload(Req r) {
        List<Part> parts = r.parts();
        String uploadFor = parts.stream().filter(p -> "uploadFor".equals(p.name) && p.filename == null).map(Part::text).findFirst().orElse("files");
        uploadFor = uploadFor.replaceAll("[^A-Za-z0-9_-]", "");
        List<Object> data = new ArrayList<>();
        for (Part p : parts) {
            if (p.filename == null) continue;
            Upload u = new Upload();
            String base = p.filename.substring(p.filename.replace('\\', '/').lastIndexOf('/') + 1);
            u.name = base.isEmpty() ? "file" : base;
            u.path = "/uploads/" + (uploadFor.isEmpty() ? "files" : uploadFor) + "/" + st.newId() + "_" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
            u.type = p.contentType == null || p.contentType.equals("*/*") ? mimeOf(u.name) : p.contentType;
            u.uploadFor = uploadFor;
            u.bytes = p.data;
            u.accountId = r.account.id;
            st.files.put(u.path, u);
            data.add(map("path", u.path, "type", u.type, "name", u.name));
        }
        if (data.isEmpty()) return fail("No file was sent");
        return ok("Uploaded", "data", data);
    }

    /** POST doc/api/Doctor/sharedResource {name, patId, path, type}: raw JSON */
    Object shareDocument(Req r) {
        JsonObject b = r.json();
        Patient p = patient(r, str(b, "patId"));
        String path = str(b, "path");
        if (blank(path) || !st.files.containsKey(path)) return fail("Upload the document first");
        Document d = new Document();
        d.id = st.newId();
        d.patientId = p.id;
        d.doctorId = r.account.doctorId;
        d.path = path;
        d.name = blank(str(b, "name")) ? st.files.get(path).name : str(b, "name");
        d.type = blank(str(b, "type")) ? st.files.get(path).type : str(b, "type");
        d.createdDate = Store.now();
        st.documents.add(d);
        return ok("Document saved", "data", documentView(d));
    }

    /** GET doc/api/Doctor/sharedResources?sharedFor=patId */
    Object documents(Req r) {
        Patient p = patient(r, r.q("sharedFor"));
        List<Long> seen = st.doctorIdsSeenBy(r.account.doctorId);
        return ok("", "data", st.documents.stream().filter(d -> d.patientId == p.id && seen.contains(d.doctorId))
                .sorted(Comparator.comparing((Document d) -> d.createdDate).thenComparing(d -> d.id).reversed())
                .map(this::documentView).collect(Collectors.toList()));
    }

    private Map<String, Object> documentView(Document d) {
        return map("id", d.id, "name", d.name, "type", d.type, "path", d.path, "createdDate", d.createdDate);
    }

    /** POST doc/api/Doctor/prescription {doctorHealthCentreId, patId, documents:[{path,type,name}], ...}: raw JSON */
    Object createPrescription(Req r) {
        needPermission(r, "prescription");
        JsonObject b = r.json();
        DoctorClinic dc = seenDocClinic(r, str(b, "doctorHealthCentreId"));
        Patient p = patient(r, str(b, "patId"));
        Prescription rx = new Prescription();
        for (JsonElement e : arr(b, "documents")) {
            Image img = new Image();
            img.path = str(e.getAsJsonObject(), "path");
            img.type = str(e.getAsJsonObject(), "type");
            img.name = str(e.getAsJsonObject(), "name");
            if (blank(img.path) || !st.files.containsKey(img.path)) return fail("Upload the prescription images first");
            rx.documents.add(img);
        }
        if (rx.documents.isEmpty()) return fail("Add at least one prescription image");
        rx.id = st.newId();
        rx.patientId = p.id;
        rx.docHcId = dc.id;
        rx.doctorId = r.account.doctorId;
        rx.onlyAttachment = bool(b, "onlyAttachment");
        rx.shareWithPatient = bool(b, "shareWithPatient");
        rx.createdDate = Store.now();
        st.prescriptions.add(rx);
        return ok("Prescription saved", "data", map("id", rx.id, "createdDate", rx.createdDate));
    }

    /** GET doc/api/Doctor/prescriptions?patId=&doctorHealthCentreIds=21,22 */
    Object prescriptions(Req r) {
        needPermission(r, "prescription");
        Patient p = patient(r, r.q("patId"));
        List<String> ids = idList(r.q("doctorHealthCentreIds"));
        return ok("", "data", map("visits", st.prescriptions.stream()
                .filter(x -> x.patientId == p.id && st.canSeeDocClinic(r.account.doctorId, x.docHcId) && (ids.isEmpty() || ids.contains(String.valueOf(x.docHcId))))
                .sorted(Comparator.comparing((Prescription x) -> x.createdDate).thenComparing(x -> x.id).reversed())
                .map(x -> map("id", x.id, "createdDate", x.createdDate, "doctorHealthCentreId", x.docHcId,
                        "documents", x.documents.stream().map(i -> map("path", i.path, "type", i.type, "name", i.name)).collect(Collectors.toList())))
                .collect(Collectors.toList())));
    }

    /** GET prescription?id=&onlyUrl=true: the address of the prescription's file (its first image). */
    Object prescriptionUrl(Req r) {
        needPermission(r, "prescription");
        Prescription rx = st.prescriptions.stream().filter(x -> String.valueOf(x.id).equals(r.q("id"))).findFirst().orElse(null);
        if (rx == null || !st.canSeeDocClinic(r.account.doctorId, rx.docHcId)) throw new Fail(404, "No such prescription");
        Upload u = st.files.get(rx.documents.get(0).path);
        if ("false".equalsIgnoreCase(r.q("onlyUrl"))) return new Res(200, u.type, u.bytes);
        return HOST + u.path;
    }

    // ================= appointments =================
    /** GET doc/api/Appointment/doctorAppointments?doctorId=&fromDate=&toDate=&page=&hcId=[&status=] */
    Object doctorAppointments(Req r) {
        long doctorId = longOf(r.q("doctorId"), "doctorId");
        if (!st.doctorIdsSeenBy(r.account.doctorId).contains(doctorId)) throw new Fail(403, "Not one of your clinics' doctors");
        LocalDate from = parseDay(r.q("fromDate")), to = blank(r.q("toDate")) ? from : parseDay(r.q("toDate"));
        String hcId = r.q("hcId"), status = r.q("status");
        List<Appointment> list = st.appointments.stream().filter(a -> a.doctorId == doctorId
                && !LocalDate.parse(a.date).isBefore(from) && !LocalDate.parse(a.date).isAfter(to)
                && (blank(hcId) || String.valueOf(st.docClinic(a.docHcId).clinicId).equals(hcId.trim()))
                && (blank(status) || status.equalsIgnoreCase("all") || normStatus(status).equals(a.status)))
                .sorted(Comparator.comparing(this::at)).collect(Collectors.toList());
        int page = intQ(r, "page", 1);
        return ok("", "data", map("appointments", page(list, page, APPOINTMENTS_PER_PAGE).stream().map(this::appointmentView).collect(Collectors.toList())),
                "numOfPages", pages(list.size(), APPOINTMENTS_PER_PAGE), "total", list.size());
    }

    /** GET doc/api/Appointment/patientAppointments?patId=&hcIds=11, 12 */
    Object patientAppointments(Req r) {
        Patient p = patient(r, r.q("patId"));
        List<String> hcIds = idList(r.q("hcIds"));
        return ok("", "data", map("appointments", visibleAppointments(r).stream()
                .filter(a -> a.patientId == p.id && (hcIds.isEmpty() || hcIds.contains(String.valueOf(st.docClinic(a.docHcId).clinicId))))
                .sorted(Comparator.comparing(this::at).reversed()).map(this::appointmentView).collect(Collectors.toList())));
    }

    /** PUT doc/api/Appointment/status {status, aptId} */
    Object updateAppointmentStatus(Req r) {
        JsonObject b = r.json();
        Appointment a = appointment(r, str(b, "aptId", "id"));
        String status = normStatus(str(b, "status"));
        if (!APPOINTMENT_STATUSES.contains(status)) return fail("Unknown status: " + Store.s(str(b, "status")));
        a.status = status;
        return ok("Appointment status updated", "data", map("appointment", appointmentView(a)));
    }

    /** GET lk/api/Appt/slots?fromDate=&toDate=&doctorHealthCentreIds=..&tzoffset= : data["M-d-yyyy"].slots[] */
    Object slots(Req r) {
        LocalDate from = parseDay(r.q("fromDate")), to = blank(r.q("toDate")) ? from : parseDay(r.q("toDate"));
        if (to.isBefore(from) || to.isAfter(from.plusDays(62))) return fail("Choose a range of up to two months");
        List<Long> ids = new ArrayList<>();
        for (String v : r.qAll("doctorHealthCentreIds")) for (String id : idList(v)) ids.add(seenDocClinic(r, id).id);
        if (ids.isEmpty()) return fail("doctorHealthCentreIds is required");
        Map<String, Object> data = new LinkedHashMap<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            Map<String, Map<String, Object>> merged = new java.util.TreeMap<>();
            for (long id : ids)
                for (Map<String, Object> s : st.slots(id, d))
                    merged.merge((String) s.get("startTime"), s, (x, y) -> map("startTime", x.get("startTime"),
                            "count", (int) x.get("count") + (int) y.get("count"), "isAvailable", (boolean) x.get("isAvailable") || (boolean) y.get("isAvailable")));
            data.put(d.getMonthValue() + "-" + d.getDayOfMonth() + "-" + d.getYear(), map("slots", new ArrayList<>(merged.values())));
        }
        return ok("", "data", data);
    }

    /** POST doc/api/Appointment/appointment {appts:[{date MM-dd-yyyy, time HH:mm, status}], doctorHealthCentreId, doctorId, patId, patient, reason, fee} */
    Object createAppointments(Req r) {
        JsonObject b = r.json();
        DoctorClinic dc = seenDocClinic(r, str(b, "doctorHealthCentreId"));
        String doctorId = str(b, "doctorId");
        if (!blank(doctorId) && !"0".equals(doctorId) && !doctorId.equals(String.valueOf(dc.doctorId)))
            return fail("The doctor does not sit at that health centre");
        Patient p = patient(r, str(b, "patId"));
        List<Appointment> made = new ArrayList<>();
        for (JsonElement e : arr(b, "appts")) {
            JsonObject o = e.getAsJsonObject();
            Appointment a = new Appointment();
            a.id = st.newId();
            a.docHcId = dc.id;
            a.doctorId = dc.doctorId;
            a.patientId = p.id;
            a.date = parseDay(str(o, "date")).toString();
            a.time = time(str(o, "time"));
            a.status = blank(str(o, "status")) ? "confirm" : normStatus(str(o, "status"));
            if (!APPOINTMENT_STATUSES.contains(a.status)) return fail("Unknown status: " + a.status);
            if (st.isBooked(dc.id, a.date, a.time, 0) || made.stream().anyMatch(m -> m.date.equals(a.date) && m.time.equals(a.time)))
                return fail("The slot of " + a.date + " " + a.time + " is already booked");
            a.reason = Store.s(str(b, "reason"));
            a.fee = blank(str(b, "fee")) ? dc.fees : str(b, "fee");
            a.createdDate = Store.now();
            made.add(a);
        }
        if (made.isEmpty()) return fail("Choose a date and time");
        st.appointments.addAll(made);
        if (!p.doctorIds.contains(dc.doctorId)) p.doctorIds.add(dc.doctorId);
        JsonObject pj = b.has("patient") && b.get("patient").isJsonObject() ? b.getAsJsonObject("patient") : null;
        if (pj != null && !blank(str(pj, P_REFER_BY))) p.referBy = str(pj, P_REFER_BY);
        return ok(made.size() == 1 ? "Appointment booked" : made.size() + " appointments booked", "data", map("appointment", appointmentView(made.get(0))));
    }

    /** PUT doc/api/Appointment/appointment (the whole Appointment, date MM-dd-yyyy, time HH:mm:ss): raw JSON */
    Object rescheduleAppointment(Req r) {
        JsonObject b = r.json();
        Appointment a = appointment(r, str(b, A_APPOINTMENT_ID, "appointmentId", "id"));
        String date = blank(str(b, "date")) ? a.date : parseDay(str(b, "date")).toString();
        String time = blank(str(b, "time")) ? a.time : time(str(b, "time"));
        String status = blank(str(b, "status")) ? a.status : normStatus(str(b, "status"));
        if (!APPOINTMENT_STATUSES.contains(status)) throw new Fail(400, "Unknown status: " + status);
        if ((!date.equals(a.date) || !time.equals(a.time)) && st.isBooked(a.docHcId, date, time, a.id))
            throw new Fail(400, "The slot of " + date + " " + time + " is already booked");
        a.date = date;
        a.time = time;
        a.status = status;
        String v;
        if ((v = str(b, "reason")) != null) a.reason = v;
        if (!blank(v = str(b, "charges", "fee"))) a.fee = v;
        JsonObject pj = b.has("patient") && b.get("patient").isJsonObject() ? b.getAsJsonObject("patient") : null;
        if (pj != null && !blank(str(pj, P_REFER_BY))) st.patient(a.patientId).referBy = str(pj, P_REFER_BY);
        return ok("Appointment updated", "data", map("appointment", appointmentView(a)));
    }

    private List<Appointment> visibleAppointments(Req r) {
        List<Long> seen = st.doctorIdsSeenBy(r.account.doctorId);
        return st.appointments.stream().filter(a -> seen.contains(a.doctorId)).collect(Collectors.toList());
    }

    private LocalDateTime at(Appointment a) { return LocalDate.parse(a.date).atTime(LocalTime.parse(Store.hhmm(a.time))); }

    // ================= billing =================
    /** GET api/bl/invoices/[due/]?page=&limit=&associateDocId=&patId=&date__gte=&date__lte= */
    Object invoices(Req r, boolean dueOnly) {
        String assoc = r.q("associateDocId"), patId = r.q("patId"), gte = r.q("date__gte"), lte = r.q("date__lte"), date = r.q("date");
        List<Invoice> list = st.invoices.stream().filter(i -> i.docId == r.account.doctorId
                && (blank(assoc) || String.valueOf(i.associateDocId).equals(assoc.trim()))
                && (blank(patId) || String.valueOf(i.patientId).equals(patId.trim()))
                && (blank(gte) || i.date.compareTo(isoDay(gte)) >= 0) && (blank(lte) || i.date.compareTo(isoDay(lte)) <= 0)
                && (blank(date) || i.date.equals(isoDay(date))) && (!dueOnly || i.due() > 0))
                .sorted(Comparator.comparing((Invoice i) -> i.date).thenComparing(i -> i.id).reversed()).collect(Collectors.toList());
        int limit = intQ(r, "limit", 10), page = intQ(r, "page", 1);
        return ok("", "invoices", page(list, page, limit).stream().map(this::invoiceRow).collect(Collectors.toList()),
                "numOfPages", pages(list.size(), limit), "total", list.size());
    }

    /** GET api/bl/invoices/{id} */
    Object invoiceDetail(Req r) {
        Invoice i = invoice(r, r.group(0));
        Patient p = st.patient(i.patientId);
        Map<String, Object> m = ok("");
        m.putAll(invoiceRow(i));
        m.put("tax", money(i.taxAmount()));
        m.put("discountAmount", money(i.discountAmount()));
        m.put("subTotal", money(i.subTotal()));
        m.put("extraDiscount", i.extraDiscount);
        m.put("extraDiscountAmount", money(i.extraDiscountAmount));
        m.put("remarks", i.remarks);
        m.put("dueAmount", money(i.due()));
        m.put("patient", map("id", p.id, "firstName", p.firstName, "lastName", p.lastName, "dateOfBirth", isoDate(p.dob),
                "gender", p.gender, "email", p.email, "mobileNumber", p.mobile, "relation", "", "doctors", join(p.doctorIds)));
        m.put("products", i.products.stream().map(it -> map("productId", it.productId, "name", it.name, "docHcId", i.docHcId,
                "description", it.description, "cost", money(it.cost), "quantity", money(it.quantity), "discount", money(it.discount),
                "discountAmount", money(it.discountAmount()), "tax", money(it.tax), "taxAmount", money(it.taxAmount()),
                "batchNumber", it.batchNumber)).collect(Collectors.toList()));
        return m;
    }

    /** GET api/bl/invoices/count/ : plain number, the last invoice number used (the app adds one). */
    Object invoiceCount(Req r) {
        return String.valueOf(st.invoices.stream().filter(i -> i.docId == r.account.doctorId).count());
    }

    /** POST api/bl/invoices/ (CreateInvoiceRequest): totals computed here from the products; stock taken out of the batches sold. */
    Object createInvoice(Req r) {
        JsonObject b = r.json();
        Patient p = patient(r, str(b, "patId"));
        DoctorClinic dc = seenDocClinic(r, str(b, "docHcId"));
        Account owner = owner(r);
        boolean inventory = Store.s(owner.moduleName).contains("inventory");
        boolean negativeAllowed = Store.s(owner.extraSettings).replace(" ", "").contains("\"isNegativeInventoryAllowed\":true");
        Invoice inv = new Invoice();
        Map<Batch, Double> taken = new LinkedHashMap<>();
        for (JsonElement e : arr(b, "products")) {
            JsonObject o = e.getAsJsonObject();
            InvoiceItem it = new InvoiceItem();
            Product pr = st.product(longOf(str(o, SP_ID, "id"), "product id"));
            if (pr == null || pr.docId != r.account.doctorId && !st.doctorIdsSeenBy(r.account.doctorId).contains(pr.docId))
                throw new Fail(400, "Unknown product");
            it.productId = pr.id;
            it.name = blank(str(o, SP_NAME, "name")) ? pr.name : str(o, SP_NAME, "name");
            it.description = pr.description;
            it.cost = dbl(o, pr.cost, SP_MRP, "mrp");
            it.quantity = dbl(o, 0, SP_QUANTITY, "quantity", "qty");
            if (it.quantity <= 0) throw new Fail(400, "The quantity of " + it.name + " must be more than 0");
            double discount = dbl(o, 0, SP_DISCOUNT, "discount");
            boolean inPercent = !o.has(SP_DISCOUNT_IN_PERCENT) || bool(o, SP_DISCOUNT_IN_PERCENT);
            // A flat discount (an amount for the whole line) is kept as the percentage it comes to, as the invoice detail reads it.
            it.discount = inPercent || it.subTotal() == 0 ? discount : discount / it.subTotal() * 100;
            it.tax = dbl(o, 0, SP_TAX, "tax");
            it.batchNumber = Store.s(str(o, SP_BATCH_NUMBER, "batchNumber"));
            if (inventory && !it.batchNumber.isEmpty()) {
                Batch bt = st.batch(pr.id, dc.id, it.batchNumber);
                if (bt == null) throw new Fail(400, "No batch " + it.batchNumber + " of " + pr.name + " in stock");
                double already = taken.getOrDefault(bt, 0d);
                if (!negativeAllowed && bt.quantity - already < it.quantity)
                    throw new Fail(400, "Only " + (int) (bt.quantity - already) + " of " + pr.name + " (batch " + bt.batchNumber + ") left in stock");
                taken.put(bt, already + it.quantity);
            }
            inv.products.add(it);
        }
        if (inv.products.isEmpty()) throw new Fail(400, "Add at least one item");
        taken.forEach((bt, q) -> bt.quantity -= (int) Math.round(q));
        inv.id = st.newId();
        inv.docId = r.account.doctorId;
        inv.docHcId = dc.id;
        inv.patientId = p.id;
        String assoc = str(b, "associateDocId");
        inv.associateDocId = blank(assoc) ? dc.doctorId : longOf(assoc, "associateDocId");
        inv.date = blank(str(b, "invoiceDate")) ? LocalDate.now().toString() : isoDay(str(b, "invoiceDate"));
        inv.slug = blank(str(b, "slug")) ? "INV-" + inv.id : str(b, "slug");
        inv.patientName = p.fullName();
        inv.name = Store.invoiceName(p, inv.date);
        inv.paymentMode = Store.s(str(b, "paymentMode", "payType"));
        inv.remarks = Store.s(str(b, "remarks"));
        inv.extraDiscount = Store.s(str(b, "extraDiscount"));
        inv.extraDiscountAmount = dbl(b, 0, "extraDiscountAmount");
        inv.createdDate = Store.now();
        double paid = dbl(b, 0, "amountPaid");
        if (paid > 0) inv.payments.add(payment(r, paid, inv.paymentMode, "", str(b, "cardName"), str(b, "cardNumber")));
        st.invoices.add(inv);
        if (!p.doctorIds.contains(inv.associateDocId)) p.doctorIds.add(inv.associateDocId);
        return ok("Invoice " + inv.slug + " created", "data", invoiceRow(inv));
    }

    private Payment payment(Req r, double amount, String mode, String comment, String cardName, String cardNumber) {
        Payment pay = new Payment();
        pay.id = st.newId();
        pay.amount = Store.round(amount);
        pay.mode = Store.s(mode);
        pay.comment = Store.s(comment);
        pay.cardName = Store.s(cardName);
        pay.cardNumber = Store.s(cardNumber);
        pay.receivedBy = r.account.id;
        pay.createdDate = Store.now();
        return pay;
    }

    /** GET api/bl/invoices/{id}/payments/ : a bare array */
    Object payments(Req r) {
        Invoice i = invoice(r, r.group(0));
        return i.payments.stream().sorted(Comparator.comparing((Payment p) -> p.createdDate).thenComparing(p -> p.id)).map(p -> paymentView(i, p))
                .collect(Collectors.toList());
    }

    /** POST api/bl/invoices/{id}/payments/ (AcceptPaymentRequest: totalPaid is the amount received now) */
    Object acceptPayment(Req r) {
        JsonObject b = r.json();
        Invoice i = invoice(r, r.group(0));
        double amount = dbl(b, 0, "totalPaid");
        if (amount <= 0) throw new Fail(400, "Enter the amount received");
        String mode = Store.s(str(b, "paymentMode", "payType"));
        if (mode.equalsIgnoreCase("card") && (blank(str(b, "cardName")) || blank(str(b, "cardNumber")))) throw new Fail(400, "Card details are required");
        Payment pay = payment(r, amount, mode, str(b, "comment"), str(b, "cardName"), str(b, "cardNumber"));
        i.payments.add(pay);
        if (!mode.isEmpty()) i.paymentMode = mode;
        Map<String, Object> m = ok("Payment accepted");
        m.putAll(paymentView(i, pay));
        m.put("type", "payment");
        m.put("isActive", true);
        m.put("cardName", pay.cardName);
        m.put("cardNumber", pay.cardNumber);
        m.put("amountPaid", money(i.paid()));
        m.put("dueAmount", money(i.due()));
        return m;
    }

    private Map<String, Object> paymentView(Invoice i, Payment p) {
        return map("id", p.id, "invoiceId", i.id, "amountReceiveBy", p.receivedBy, "paymentMode", p.mode, "totalPaid", money(p.amount),
                "comment", p.comment, "createdDate", p.createdDate, "updatedDate", p.createdDate);
    }

    /** POST api/bl/invoices/reminder/ {ids: "901" or "901,902"}: raw JSON */
    Object paymentReminder(Req r) {
        List<String> ids = idList(str(r.json(), "ids"));
        if (ids.isEmpty()) throw new Fail(400, "ids is required");
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            Invoice i = invoice(r, id);
            if (i.due() <= 0) throw new Fail(400, "Invoice " + i.slug + " has nothing due");
            Reminder rm = new Reminder();
            rm.invoiceId = i.id;
            rm.sentBy = r.account.id;
            rm.createdDate = Store.now();
            st.reminders.add(rm);
            names.add(i.patientName);
        }
        return ok("Payment reminder sent to " + String.join(", ", names));
    }

    private Map<String, Object> invoiceRow(Invoice i) {
        return map("id", i.id, "docId", i.docId, "docHcId", i.docHcId, "patId", i.patientId, "associateDocId", i.associateDocId,
                "name", i.name, "patientName", i.patientName, "invoiceDate", i.date, "totalAmount", money(i.total()),
                "amountPaid", money(i.paid()), "paymentMode", i.paymentMode, "slug", i.slug);
    }

    /** Product search of AddItemsBillingActivity (ProductListAdapter): GET api/bl/products/?key= */
    Object searchProducts(Req r) {
        String k = Store.s(r.q("key")).trim().toLowerCase();
        return ok("", "products", st.products.stream().filter(p -> p.docId == r.account.doctorId && p.isActive && p.name.toLowerCase().contains(k))
                .sorted(Comparator.comparing((Product p) -> p.name)).map(this::productView).collect(Collectors.toList()));
    }

    /** The same search with the inventory module: GET api/inv/stock/{docHcId}/?key= , the products stocked there. */
    Object searchStock(Req r) {
        DoctorClinic dc = seenDocClinic(r, r.group(0));
        String k = Store.s(r.q("key")).trim().toLowerCase();
        List<Long> stocked = st.stock.stream().filter(b -> b.docHcId == dc.id).map(b -> b.productId).distinct().collect(Collectors.toList());
        return ok("", "data", st.products.stream().filter(p -> stocked.contains(p.id) && p.isActive && p.name.toLowerCase().contains(k))
                .sorted(Comparator.comparing((Product p) -> p.name)).map(this::productView).collect(Collectors.toList()));
    }

    private Map<String, Object> productView(Product p) {
        return map("id", p.id, "name", p.name, "docHcId", p.docHcId, "docId", p.docId, "criticalQty", p.criticalQty, "type", p.type,
                "cost", money(p.cost), "discount", money(p.discount), "tax", money(p.tax), "description", p.description,
                "isActive", p.isActive, "updatedDate", p.updatedDate, "createdDate", p.createdDate);
    }

    /** GET api/inv/stock/{docHcId}/available/?product_id= : a bare array of the product's unexpired batches there. */
    Object availableStock(Req r) {
        DoctorClinic dc = seenDocClinic(r, r.group(0));
        long productId = longOf(r.q("product_id"), "product_id");
        String today = LocalDate.now().toString();
        Product pr = st.product(productId);
        return st.stock.stream().filter(b -> b.docHcId == dc.id && b.productId == productId && (b.expiryDate == null || b.expiryDate.compareTo(today) >= 0))
                .sorted(Comparator.comparing((Batch b) -> Store.s(b.expiryDate)))
                .map(b -> map("id", b.id, "name", pr == null ? "" : pr.name, "batchNumber", b.batchNumber, "quantity", b.quantity,
                        "mrp", b.mrp, "discount", b.discount, "tax", b.tax, "expiryDate", b.expiryDate, "rate", money(b.rate),
                        "company", b.company, "type", b.type, "packaging", b.packaging, "unit", b.unit, "criticalQty", b.criticalQty))
                .collect(Collectors.toList());
    }

    // ================= dental lab =================
    /** GET dentist/lab_order/list?pageNo=&limit=&doctorHealthCenter_id=&patient__label__icontains=&workType__icontains=
     *  &lab__name__icontains=&deliveryDate__lte=&deliveryDate=&status__icontains= */
    Object dentalOrders(Req r) {
        String dcId = r.q("doctorHealthCenter_id"), lte = r.q("deliveryDate__lte"), on = r.q("deliveryDate");
        List<Predicate<DentalOrder>> f = new ArrayList<>();
        f.add(o -> st.canSeeDocClinic(r.account.doctorId, o.docHcId));
        if (!blank(dcId)) f.add(o -> String.valueOf(o.docHcId).equals(dcId.trim()));
        contains(f, r.q("patient__label__icontains"), o -> st.patient(o.patientId).fullName());
        contains(f, r.q("workType__icontains"), o -> o.workType);
        contains(f, r.q("lab__name__icontains"), o -> st.lab(o.labId).name);
        contains(f, r.q("status__icontains"), o -> o.status);
        if (!blank(lte)) f.add(o -> o.deliveryDate != null && o.deliveryDate.compareTo(isoDay(lte)) <= 0);
        if (!blank(on)) f.add(o -> isoDay(on).equals(o.deliveryDate));
        List<DentalOrder> list = st.dentalOrders.stream().filter(o -> f.stream().allMatch(p -> p.test(o)))
                .sorted(Comparator.comparing((DentalOrder o) -> Store.s(o.deliveryDate)).thenComparing(o -> o.id)).collect(Collectors.toList());
        int limit = intQ(r, "limit", 10), page = intQ(r, "pageNo", intQ(r, "page", 1));
        return ok("", "data", page(list, page, limit).stream().map(this::dentalView).collect(Collectors.toList()),
                "page", map("page", page, "numOfPages", pages(list.size(), limit), "total", list.size()));
    }

    private static void contains(List<Predicate<DentalOrder>> f, String q, java.util.function.Function<DentalOrder, String> field) {
        if (!blank(q)) f.add(o -> Store.s(field.apply(o)).toLowerCase().contains(q.trim().toLowerCase()));
    }

    /** PUT dentist/lab_order/{id}/status {status, doctorHealthCenter_id}: only pending and sent orders can change; the order's own status changes nothing. */
    Object updateDentalOrder(Req r) {
        String id = r.group(0);
        DentalOrder o = st.dentalOrders.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
        if (o == null || !st.canSeeDocClinic(r.account.doctorId, o.docHcId)) throw new Fail(404, "No such lab order");
        JsonObject b = r.json();
        String status = Store.s(str(b, "status")).trim().toLowerCase(), dcId = str(b, "doctorHealthCenter_id");
        if (!blank(dcId) && !dcId.equals(String.valueOf(o.docHcId))) throw new Fail(400, "The order belongs to another health centre");
        if (!LAB_ORDER_STATUSES.contains(status)) throw new Fail(400, "Unknown status: " + status);
        if (o.status.equals(status)) return map("status", "success", "message", "Order status unchanged", "data", dentalView(o));
        if (!o.status.equals("pending") && !o.status.equals("sent")) throw new Fail(400, "An order that is " + o.status + " can no longer change");
        o.status = status;
        o.updatedDate = Store.now();
        return map("status", "success", "message", "Order status updated", "data", dentalView(o));
    }

    private Map<String, Object> dentalView(DentalOrder o) {
        Lab l = st.lab(o.labId);
        return map("id", o.id, "createdDate", o.createdDate, "updatedDate", o.updatedDate, "doctorHealthCenter", String.valueOf(o.docHcId),
                "images", o.images, "patient", patientView(st.patient(o.patientId)), "workType", o.workType, "material", o.material,
                "alloyType", o.alloyType, "shade", o.shade, "hash", o.hash, "teethNumber", o.teethNumber, "deliveryDate", o.deliveryDate,
                "comments", o.comments, "status", o.status, "impressionTrayGiven", o.impressionTrayGiven,
                "lab", map("id", l.id, "name", l.name, "mobileNumber", l.mobileNumber, "alternatePhoneNumber", l.alternatePhoneNumber,
                        "email", l.email, "addressLine", l.addressLine, "area", l.area, "city", l.city, "state", l.state,
                        "zipCode", l.zipCode, "doctorHealthCenter", String.valueOf(o.docHcId), "isActive", true));
    }

    /** POST api/push/ {token}: raw JSON */
    Object registerPushToken(Req r) {
        String token = str(r.json(), "token");
        if (blank(token)) throw new Fail(400, "token is required");
        r.account.pushToken = token;
        return ok("Push token registered");
    }

    // ================= JSON shapes shared by several calls =================
    // Keys of the app's rest/models/responses/Patient and Appointment, and of models/SelectedProductModel (invoice lines).
    static final String P_ID = "id", P_FIRST = "firstName", P_LAST = "lastName", P_FULL = "fullName", P_EMAIL = "email",
            P_NUMBER = "number", P_CITY = "city", P_DOB = "dob", P_GENDER = "gender", P_PIC = "profilePic", P_REFER_BY = "referBy";
    static final String A_ID = "id", A_APPOINTMENT_ID = "appointmentId", A_DATE = "date", A_TIME = "time", A_STATUS = "status",
            A_REASON = "reason", A_CHARGES = "charges", A_FEE = "fee", A_TYPE = "type", A_PATIENT = "patient", A_DOC_HC = "doctorHealthCenter";
    static final String SP_ID = "productId", SP_NAME = "name", SP_MRP = "cost", SP_QUANTITY = "quantity", SP_DISCOUNT = "discount",
            SP_DISCOUNT_IN_PERCENT = "isDiscountInPercent", SP_TAX = "tax", SP_BATCH_NUMBER = "batchNumber";

    private Map<String, Object> patientView(Patient p) {
        return map(P_ID, String.valueOf(p.id), P_FIRST, p.firstName, P_LAST, p.lastName, P_FULL, p.fullName(), P_EMAIL, p.email,
                P_NUMBER, p.mobile, P_CITY, p.city, P_DOB, isoDate(p.dob), P_GENDER, p.gender, P_PIC, p.profilePic, P_REFER_BY, p.referBy);
    }

    private Map<String, Object> appointmentView(Appointment a) {
        return map(A_ID, String.valueOf(a.id), A_DATE, a.date, A_TIME, Store.hhmm(a.time) + ":00", A_STATUS, a.status, A_REASON, a.reason,
                A_CHARGES, a.fee, A_FEE, a.fee, A_TYPE, a.type, A_PATIENT, patientView(st.patient(a.patientId)),
                A_DOC_HC, docClinicView(st.docClinic(a.docHcId)));
    }

    /** A doctor-clinic link (DoctorHealthCentersResponseView and HealthCenterAttachedToDoctorResponseView at once). */
    private Map<String, Object> docClinicView(DoctorClinic dc) {
        Clinic c = st.clinic(dc.clinicId);
        Account owner = st.accountById(c.ownerUserId);
        return map("id", String.valueOf(dc.id), "isActive", dc.isActive, "isHomeVisit", dc.isHomeVisit, "fees", dc.fees,
                "freeVisitDays", dc.freeVisitDays, "patientSlotTime", String.valueOf(dc.patientSlotTime), "doctor", map("id", String.valueOf(dc.doctorId)),
                "healthCenter", map("id", String.valueOf(c.id), "name", c.name, "mobileNumber", c.mobileNumber, "addressLine1", c.addressLine1,
                        "addressLine2", c.addressLine2, "city", c.city, "state", c.state, "country", c.country, "zipCode", c.zipCode,
                        "latitude", c.latitude, "longitude", c.longitude, "speciality", c.speciality, "type", c.type, "logo", c.logo,
                        "appointmentColor", c.appointmentColor, "isSubscribed", owner != null && st.isSubscribed(owner),
                        "images", c.images.stream().map(i -> i.name + "$$" + i.path).collect(Collectors.joining("####")),
                        "owner", owner == null ? map("id", String.valueOf(c.ownerUserId)) : map("id", String.valueOf(owner.id),
                                "email", owner.email, "group", owner.group, "username", owner.username)));
    }

    // ================= scope and permission checks =================
    private Doctor doctor(Req r) { return st.doctor(r.account.doctorId); }
    private Account owner(Req r) { Account o = st.ownerAccount(r.account.doctorId); return o != null ? o : r.account; }

    private void needPermission(Req r, String permission) {
        if (r.account.isStaff() && !r.account.permissions.contains(permission))
            throw new Fail(403, "Your staff account has no " + permission + " permission");
    }

    /** A patient of this doctor or of a doctor at their clinics. */
    private Patient patient(Req r, String id) {
        Patient p = st.patient(longOf(id, "patient id"));
        List<Long> seen = st.doctorIdsSeenBy(r.account.doctorId);
        if (p == null || p.doctorIds.stream().noneMatch(seen::contains)) throw new Fail(404, "No such patient");
        return p;
    }

    private Appointment appointment(Req r, String id) {
        Appointment a = st.appointment(longOf(id, "appointment id"));
        if (a == null || !st.doctorIdsSeenBy(r.account.doctorId).contains(a.doctorId)) throw new Fail(404, "No such appointment");
        return a;
    }

    private Invoice invoice(Req r, String id) {
        Invoice i = st.invoice(longOf(id, "invoice id"));
        if (i == null || i.docId != r.account.doctorId) throw new Fail(404, "No such invoice");
        return i;
    }

    /** A doctor-clinic link of this doctor. */
    private DoctorClinic ownDocClinic(Req r, String id) {
        DoctorClinic dc = st.docClinic(longOf(id, "doctor health centre id"));
        if (dc == null || dc.doctorId != r.account.doctorId) throw new Fail(404, "No such health centre of yours");
        return dc;
    }

    /** A doctor-clinic link at one of this doctor's clinics (theirs or a colleague's). */
    private DoctorClinic seenDocClinic(Req r, String id) {
        DoctorClinic dc = st.docClinic(longOf(id, "doctor health centre id"));
        if (dc == null || !st.canSeeDocClinic(r.account.doctorId, dc.id)) throw new Fail(404, "No such health centre");
        return dc;
    }

    // ================= small helpers =================
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = map("status", "success", "message", message);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String message) { return map("status", "fail", "message", message); }

    /** The first of these keys that is present, as text ("21", "true", "a"); null when none is. */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static boolean bool(JsonObject o, String key) { return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key)); }

    static double dbl(JsonObject o, double dflt, String... keys) {
        String v = str(o, keys);
        try { return blank(v) ? dflt : Double.parseDouble(v.trim()); } catch (NumberFormatException e) { throw new Fail(400, "Not a number: " + v); }
    }

    static long longOf(String v, String what) {
        try { return Long.parseLong(Store.s(v).trim()); } catch (NumberFormatException e) { throw new Fail(400, "A numeric " + what + " is required"); }
    }

    static int intQ(Req r, String k, int dflt) {
        try { return blank(r.q(k)) ? dflt : Math.max(1, Integer.parseInt(r.q(k).trim())); } catch (NumberFormatException e) { return dflt; }
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static <T> List<T> page(List<T> list, int page, int limit) {
        int from = Math.min(list.size(), (page - 1) * limit);
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    static int pages(int n, int limit) { return Math.max(1, (n + limit - 1) / limit); }

    static List<String> idList(String v) {
        return blank(v) ? new ArrayList<>() : Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    static String join(List<Long> ids) { return ids.stream().map(String::valueOf).collect(Collectors.joining(",")); }

    /** "no-show", "NoShow" -> "noshow"; "Confirm" -> "confirm". */
    static String normStatus(String s) { return Store.s(s).trim().toLowerCase().replace("-", "").replace(" ", ""); }

    /** An amount as the app reads it: "3000", "888.15". */
    static String money(double v) {
        double r = Store.round(v);
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    /** yyyy-MM-dd to "yyyy-MM-ddT00:00:00Z" (the app's ISO-Z dates); null stays null. */
    static String isoDate(String day) { return day == null ? null : day + "T00:00:00Z"; }

    /** A day from MM-dd-yyyy, M-d-yyyy or yyyy-MM-dd. */
    static LocalDate parseDay(String v) {
        if (blank(v)) throw new Fail(400, "A date is required");
        String s = v.trim();
        try {
            if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}(T.*)?")) return LocalDate.parse(s.split("T")[0], DateTimeFormatter.ofPattern("yyyy-M-d"));
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("M-d-yyyy"));
        } catch (RuntimeException e) {
            throw new Fail(400, "Not a date: " + v);
        }
    }

    static String isoDay(String v) { return parseDay(v).toString(); }

    /** A birth date as the app sends it (dd-MM-yyyy, or ISO-Z "yyyy-MM-ddTHH:mm:ssZ") to yyyy-MM-dd. */
    static String parseDate(String v) {
        String s = v.trim();
        try {
            if (s.matches("\\d{4}-\\d{2}-\\d{2}.*")) return LocalDate.parse(s.substring(0, 10)).toString();
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("d-M-yyyy")).toString();
        } catch (RuntimeException e) {
            try { return LocalDate.parse(s, DateTimeFormatter.ofPattern("d-MMMM-yyyy", Locale.ENGLISH)).toString(); }
            catch (RuntimeException e2) { throw new Fail(400, "Not a date: " + v); }
        }
    }

    /** HH:mm or HH:mm:ss to HH:mm. */
    static String time(String v) {
        try { return LocalTime.parse(Store.hhmm(v)).toString(); } catch (RuntimeException e) { throw new Fail(400, "Not a time: " + v); }
    }

    static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
