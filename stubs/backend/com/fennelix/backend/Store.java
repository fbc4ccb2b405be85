// A stand-in for the app's REST backend, which can't be had here: the data it keeps in memory,
// seeded from stubs/backend-data.json, and the rules that work on it (accounts, tokens, OTPs,
// subscription, slots, invoice totals, stock). Api.java answers the app's calls from it.
package com.fennelix.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class Store {
    private static final Logger LOG = Logger.getLogger("backend");
    static final DateTimeFormatter ISO_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    // ---- what it keeps ----
    public static class Account {
        public long id, doctorId;
        public String username, email, mobile, password, group = "doctor", firstName, lastName;
        public int fteStep = 4;
        public String moduleName = "", extraSettings = "{}";
        public boolean subscribed, verified = true;
        public List<String> permissions = new ArrayList<>();
        public String dateJoined, lastLogin, pushToken;
        Integer joinedDayOffset;
        boolean isStaff() { return "staff".equals(group); }
    }
    public static class Doctor {
        public long id;
        public Long userId;
        public String firstName, lastName, email, mobileNumber, gender, dateOfBirth, profilePic = "",
                registrationNo, qualification, expYear, specialization, createdDate;
        public boolean verified;
    }
    public static class Image { public String name, path, type; }
    public static class Clinic {
        public long id, ownerUserId;
        public String name, mobileNumber, addressLine1, addressLine2, city, state, country, zipCode,
                latitude, longitude, speciality = "", type = "", logo = "", appointmentColor = "#4CAF50";
        public List<Image> images = new ArrayList<>();
    }
    public static class DoctorClinic {
        public long id, doctorId, clinicId;
        public String fees = "0", freeVisitDays = "0";
        public int patientSlotTime = 15;
        public boolean isActive = true, isHomeVisit;
    }
    public static class Schedule {
        public long id, docHcId;
        public String fromTime, toTime, weekDay, sittingName = "S1", comment = "", monthIncluded = "";
    }
    public static class Patient {
        public long id;
        public String firstName, lastName, email = "", mobile = "", city = "", addressLine1 = "", gender, dob,
                profilePic = "", referBy, createdDate;
        public List<Long> doctorIds = new ArrayList<>();
        public String fullName() { return (s(firstName) + " " + s(lastName)).trim(); }
    }
    public static class Appointment {
        public long id, docHcId, doctorId, patientId;
        public String date, time, status = "confirm", reason = "", fee = "", type = "", createdDate;
        Integer dayOffset;
    }
    public static class Document { public long id, patientId, doctorId; public String name, path, type, createdDate; }
    public static class Prescription {
        public long id, patientId, docHcId, doctorId;
        public List<Image> documents = new ArrayList<>();
        public boolean onlyAttachment, shareWithPatient;
        public String createdDate;
    }
    public static class Upload { public String path, name, type, uploadFor; public byte[] bytes; public long accountId; }
    public static class Product {
        public long id, docId, docHcId;
        public String name, type = "", description = "", createdDate, updatedDate;
        public double cost, discount, tax;
        public int criticalQty;
        public boolean isActive = true;
    }
    public static class Batch {
        public long id, productId, docHcId;
        public String batchNumber, company = "", type = "", packaging = "", unit = "", expiryDate;
        public int quantity, criticalQty;
        public double mrp, rate, discount, tax;
        Integer expiryDayOffset;
    }
    /** One sold line; discount and tax are percentages, as the app's invoice detail reads them. */
    public static class InvoiceItem {
        public long productId;
        public String name, description = "", batchNumber = "";
        public double cost, quantity, discount, tax;
        public double subTotal() { return cost * quantity; }
        public double discountAmount() { return subTotal() * discount / 100; }
        public double taxAmount() { return (subTotal() - discountAmount()) * tax / 100; }
        public double total() { return subTotal() - discountAmount() + taxAmount(); }
    }
    public static class Payment {
        public long id, receivedBy;
        public double amount;
        public String mode = "Cash", comment = "", cardName = "", cardNumber = "", createdDate;
        Integer dayOffset;
    }
    public static class Invoice {
        public long id, docId, docHcId, patientId, associateDocId;
        public String slug, name, patientName, date, paymentMode = "", remarks = "", extraDiscount = "0", createdDate;
        public double extraDiscountAmount;
        public List<InvoiceItem> products = new ArrayList<>();
        public List<Payment> payments = new ArrayList<>();
        Integer dayOffset;
        public double subTotal() { return products.stream().mapToDouble(InvoiceItem::subTotal).sum(); }
        public double discountAmount() { return products.stream().mapToDouble(InvoiceItem::discountAmount).sum(); }
        public double taxAmount() { return products.stream().mapToDouble(InvoiceItem::taxAmount).sum(); }
        public double total() { return round(products.stream().mapToDouble(InvoiceItem::total).sum() - extraDiscountAmount); }
        public double paid() { return round(payments.stream().mapToDouble(p -> p.amount).sum()); }
        public double due() { return round(total() - paid()); }
    }
    public static class Lab {
        public long id;
        public String name, mobileNumber, alternatePhoneNumber = "", email, addressLine, area, city, state, zipCode;
    }
    public static class DentalOrder {
        public long id, docHcId, patientId, labId;
        public String workType, material = "", alloyType = "", shade = "", teethNumber = "", hash = "", images = "",
                deliveryDate, comments = "", status = "pending", createdDate, updatedDate;
        public boolean impressionTrayGiven;
        Integer deliveryDayOffset;
    }
    public static class Message { public long id, patientId, doctorId, sentBy; public String text, createdDate; }
    public static class Reminder { public long invoiceId, sentBy; public String createdDate; }
    public static class Specialization { public String label, services, icon = ""; }
    public static class AppVersion { public int versionCode; public String versionNumber; public boolean forceUpdate; }
    /** A login: token is the one the app sends as "Token ..."; a staff login also has staffToken. */
    public static class Session { public String token, staffToken; public long accountId; }
    static class Otp { String code, purpose; boolean used; }

    public String apiKey;
    public AppVersion appVersion = new AppVersion();
    public List<Specialization> specializations = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Doctor> doctors = new ArrayList<>();
    public List<Clinic> clinics = new ArrayList<>();
    public List<DoctorClinic> doctorClinics = new ArrayList<>();
    public List<Schedule> schedules = new ArrayList<>();
    public List<Patient> patients = new ArrayList<>();
    public List<Appointment> appointments = new ArrayList<>();
    public List<Document> documents = new ArrayList<>();
    public List<Prescription> prescriptions = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Batch> stock = new ArrayList<>();
    public List<Invoice> invoices = new ArrayList<>();
    public List<Lab> labs = new ArrayList<>();
    public List<DentalOrder> dentalOrders = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Reminder> reminders = new ArrayList<>();
    // Not in the data file (transient: Gson leaves them out).
    final transient Map<String, Upload> files = new LinkedHashMap<>();
    final transient Map<String, Session> sessions = new HashMap<>();
    final transient Map<Long, Otp> otps = new HashMap<>();
    private transient long nextId = 10000;
    private final transient SecureRandom random = new SecureRandom();

    // ---- seeding ----
    static Store load(Path dataFile) throws IOException {
        Store st = new Gson().fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), Store.class);
        st.seeded();
        return st;
    }

    private void seeded() {
        String now = now();
        for (Account a : accounts) {
            a.dateJoined = a.joinedDayOffset == null ? now : ISO_Z.format(LocalDate.now().plusDays(a.joinedDayOffset).atTime(9, 0));
            if (a.permissions == null) a.permissions = new ArrayList<>();
        }
        for (Doctor d : doctors) if (d.createdDate == null) d.createdDate = now;
        for (Schedule s : schedules) if (s.id == 0) s.id = newId();
        for (Patient p : patients) if (p.createdDate == null) p.createdDate = now;
        for (Appointment a : appointments) {
            if (a.dayOffset != null) a.date = day(a.dayOffset);
            a.time = hhmm(a.time);
            a.doctorId = docClinic(a.docHcId).doctorId;
            a.createdDate = now;
        }
        for (Product p : products) { p.createdDate = now; p.updatedDate = now; }
        for (Batch b : stock) if (b.expiryDayOffset != null) b.expiryDate = day(b.expiryDayOffset);
        for (Invoice inv : invoices) {
            if (inv.dayOffset != null) inv.date = day(inv.dayOffset);
            Patient p = patient(inv.patientId);
            inv.patientName = p.fullName();
            inv.name = invoiceName(p, inv.date);
            inv.createdDate = inv.date + "T10:00:00Z";
            for (InvoiceItem it : inv.products) {
                Product pr = product(it.productId);
                if (it.name == null) it.name = pr.name;
                if (it.cost == 0) it.cost = pr.cost;
            }
            for (Payment pay : inv.payments) {
                pay.id = newId();
                Account owner = ownerAccount(inv.docId);
                pay.receivedBy = owner == null ? 0 : owner.id;
                pay.createdDate = (pay.dayOffset == null ? LocalDate.now() : LocalDate.now().plusDays(pay.dayOffset)) + "T11:00:00Z";
            }
        }
        for (DentalOrder o : dentalOrders) {
            if (o.deliveryDayOffset != null) o.deliveryDate = day(o.deliveryDayOffset);
            o.createdDate = now;
            o.updatedDate = now;
        }
        // The seeded pictures (profile pictures, logos, clinic photos) are served as small images at their stored paths.
        for (Doctor d : doctors) seedImage(d.profilePic);
        for (Patient p : patients) seedImage(p.profilePic);
        for (Clinic c : clinics) { seedImage(c.logo); for (Image i : c.images) seedImage(i.path); }
    }

    private static final String SEED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4EWCDFTEMLQkAWbdVAWo82ZEAAAAASUVORK5CYII=";
    private void seedImage(String path) {
        if (path == null || path.isEmpty() || files.containsKey(path)) return;
        Upload u = new Upload();
        u.path = path;
        u.name = path.substring(path.lastIndexOf('/') + 1);
        u.type = "image/png";
        u.bytes = java.util.Base64.getDecoder().decode(SEED_PNG);
        files.put(path, u);
    }

    // ---- the API that tests use ----
    /** Marks an account as subscribed (the backend's own flag; only test code sets it). */
    public synchronized void setSubscribed(String login, boolean subscribed) {
        Account a = account(login);
        if (a == null) throw new IllegalArgumentException("No account " + login);
        a.subscribed = subscribed;
    }
    /** The last OTP made for the account (sign-up or password reset), as the SMS would carry it. */
    public synchronized String lastOtp(String login) {
        Account a = account(login);
        Otp o = a == null ? null : otps.get(a.id);
        return o == null ? null : o.code;
    }
    /** The text of the SMS that the backend would send with that OTP (what OTPVerificationSMSReceiver reads). */
    public synchronized String lastOtpSms(String login) {
        String code = lastOtp(login);
        return code == null ? null : "SignUp code is-" + code;
    }
    /** Ends every login of the account, as when the backend revokes its tokens. */
    public synchronized void revokeTokens(String login) {
        Account a = account(login);
        sessions.values().removeIf(s -> a != null && s.accountId == a.id);
    }
    /** A file the stand-in holds at that path (an upload or a seeded picture), null when none. */
    public synchronized byte[] file(String path) {
        Upload u = files.get(path);
        return u == null ? null : u.bytes;
    }
    public synchronized void setAppVersion(int versionCode, String versionNumber, boolean forceUpdate) {
        appVersion.versionCode = versionCode;
        appVersion.versionNumber = versionNumber;
        appVersion.forceUpdate = forceUpdate;
    }
    /** The account by username, email or mobile number (null when unknown). */
    public synchronized Account account(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (Account a : accounts)
            if (l.equalsIgnoreCase(a.username) || l.equalsIgnoreCase(a.email) || digits(l).equals(digits(a.mobile)) && !digits(l).isEmpty())
                return a;
        return null;
    }
    /** Whether an account counts as subscribed: its own flag, or for staff also their doctor's. */
    public synchronized boolean isSubscribed(Account a) {
        if (a.subscribed) return true;
        if (a.isStaff()) for (Account d : accounts) if (!d.isStaff() && d.doctorId == a.doctorId && d.subscribed) return true;
        return false;
    }

    // ---- accounts, tokens, OTPs ----
    Session login(Account a) {
        Session s = new Session();
        s.accountId = a.id;
        s.token = newToken();
        sessions.put(s.token, s);
        if (a.isStaff()) {
            s.staffToken = newToken();
            sessions.put(s.staffToken, s);
        }
        a.lastLogin = now();
        return s;
    }
    Session session(String token) { return token == null ? null : sessions.get(token); }
    void logout(Session s) { sessions.remove(s.token); if (s.staffToken != null) sessions.remove(s.staffToken); }
    String makeOtp(Account a, String purpose) {
        Otp o = new Otp();
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.purpose = purpose;
        otps.put(a.id, o);
        // The code goes only to this log, along with the text an SMS would carry, and nothing is
        // sent to the phone. This differs from the backend, which delivers the code by SMS, so
        // tests read it back through lastOtp or lastOtpSms.
        LOG.info("OTP for " + a.username + " (" + purpose + "): " + o.code + "  [SMS: SignUp code is-" + o.code + "]");
        return o.code;
    }
    /** Checks and uses up the account's OTP for that purpose (it stays readable through lastOtp). */
    boolean useOtp(Account a, String purpose, String code) {
        Otp o = otps.get(a.id);
        if (o == null || o.used || !o.purpose.equals(purpose) || code == null || !o.code.equals(code.trim())) return false;
        o.used = true;
        return true;
    }
    private String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- lookups ----
    long newId() { return ++nextId; }
    Account accountById(long id) { return accounts.stream().filter(a -> a.id == id).findFirst().orElse(null); }
    Account ownerAccount(long doctorId) { return accounts.stream().filter(a -> !a.isStaff() && a.doctorId == doctorId).findFirst().orElse(null); }
    Doctor doctor(long id) { return doctors.stream().filter(d -> d.id == id).findFirst().orElse(null); }
    Clinic clinic(long id) { return clinics.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    DoctorClinic docClinic(long id) { return doctorClinics.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    List<DoctorClinic> docClinicsOf(long doctorId) { return doctorClinics.stream().filter(c -> c.doctorId == doctorId).collect(Collectors.toList()); }
    Patient patient(long id) { return patients.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    Product product(long id) { return products.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    Invoice invoice(long id) { return invoices.stream().filter(i -> i.id == id).findFirst().orElse(null); }
    Lab lab(long id) { return labs.stream().filter(l -> l.id == id).findFirst().orElse(null); }
    Appointment appointment(long id) { return appointments.stream().filter(a -> a.id == id).findFirst().orElse(null); }
    List<Patient> patientsOf(long doctorId) { return patients.stream().filter(p -> p.doctorIds.contains(doctorId)).collect(Collectors.toList()); }
    /** The doctors whose clinics are shared with this doctor (the clinic's doctor list). */
    List<DoctorClinic> colleagueLinks(long doctorId) {
        List<Long> clinicIds = docClinicsOf(doctorId).stream().map(c -> c.clinicId).collect(Collectors.toList());
        return doctorClinics.stream().filter(c -> clinicIds.contains(c.clinicId)).collect(Collectors.toList());
    }
    /** Ids of the doctors this doctor may act for (self and colleagues at the same clinics). */
    List<Long> doctorIdsSeenBy(long doctorId) {
        return colleagueLinks(doctorId).stream().map(c -> c.doctorId).distinct().collect(Collectors.toList());
    }
    boolean canSeeDocClinic(long doctorId, long docHcId) { return colleagueLinks(doctorId).stream().anyMatch(c -> c.id == docHcId); }
    Patient patientByMobile(long doctorId, String mobile) {
        String d = last10(mobile);
        if (d.isEmpty()) return null;
        return patientsOf(doctorId).stream().filter(p -> last10(p.mobile).equals(d)).findFirst().orElse(null);
    }

    // ---- slots ----
    /** Slots of one day for a doctor-clinic link: from its schedules, each patientSlotTime long, minus bookings. */
    List<Map<String, Object>> slots(long docHcId, LocalDate date) {
        DoctorClinic dc = docClinic(docHcId);
        if (dc == null) return new ArrayList<>();
        int step = dc.patientSlotTime > 0 ? dc.patientSlotTime : 15;
        String weekDay = String.valueOf(date.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()); // Monday = 0 ... Sunday = 6
        TreeMap<LocalTime, Integer> times = new TreeMap<>();
        for (Schedule s : schedules) {
            if (s.docHcId != docHcId || s.weekDay == null) continue;
            List<String> days = new ArrayList<>();
            for (String d : s.weekDay.split(",")) days.add(d.trim());
            if (!days.contains(weekDay)) continue;
            LocalTime t = LocalTime.parse(hhmm(s.fromTime)), end = LocalTime.parse(hhmm(s.toTime));
            while (!t.plusMinutes(step).isAfter(end) && t.isBefore(end)) {
                times.put(t, 0);
                LocalTime next = t.plusMinutes(step);
                if (next.isBefore(t)) break; // wrapped past midnight
                t = next;
            }
        }
        for (Appointment a : appointments)
            if (a.docHcId == docHcId && date.toString().equals(a.date) && !"cancel".equals(a.status))
                times.computeIfPresent(LocalTime.parse(hhmm(a.time)), (k, v) -> v + 1);
        List<Map<String, Object>> out = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        times.forEach((t, count) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("startTime", t.toString());
            m.put("count", count);
            m.put("isAvailable", count == 0 && date.atTime(t).isAfter(now));
            out.add(m);
        });
        return out;
    }
    boolean isBooked(long docHcId, String date, String time, long exceptId) {
        return appointments.stream().anyMatch(a -> a.id != exceptId && a.docHcId == docHcId && date.equals(a.date)
                && hhmm(time).equals(hhmm(a.time)) && !"cancel".equals(a.status));
    }

    // ---- billing ----
    static String invoiceName(Patient p, String date) {
        return p.fullName() + "-" + LocalDate.parse(date).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.ENGLISH));
    }
    Batch batch(long productId, long docHcId, String batchNumber) {
        return stock.stream().filter(b -> b.productId == productId && b.docHcId == docHcId && Objects.equals(b.batchNumber, batchNumber))
                .findFirst().orElse(null);
    }
    double dueOfPatient(long patientId) {
        return round(invoices.stream().filter(i -> i.patientId == patientId).mapToDouble(Invoice::due).filter(d -> d > 0).sum());
    }

    // ---- small helpers ----
    static String now() { return ISO_Z.format(LocalDateTime.now(ZoneOffset.UTC)); }
    static String day(int offset) { return LocalDate.now().plusDays(offset).toString(); }
    static String s(String v) { return v == null ? "" : v; }
    static String digits(String v) { return v == null ? "" : v.replaceAll("[^0-9]", ""); }
    static String last10(String v) { String d = digits(v); return d.length() > 10 ? d.substring(d.length() - 10) : d; }
    static double round(double v) { return Math.round(v * 100) / 100.0; }
    /** "9:5", "09:05" or "09:05:00" to "09:05". */
    static String hhmm(String t) {
        if (t == null) return null;
        String[] p = t.trim().split(":");
        return String.format("%02d:%02d", Integer.parseInt(p[0].trim()), p.length > 1 ? Integer.parseInt(p[1].trim()) : 0);
    }
}
