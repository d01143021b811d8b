/*
 * Stand-in for the practice's web API (the clinic server), which can't be had here: a small working replacement
 * on the JDK's HTTP server, bound to 127.0.0.1. It answers every call of com.brilaza.api.ApiService, form-encoded
 * POSTs under BASE_PATH, with the JSON names that the app's models read, and serves the patients' photos under
 * /photos/. Its data is clinic.json beside it, with the appointments placed relative to the day the server starts;
 * state lives in memory. Run it alone with the command in the README; the tests and the start command start it too.
 */
package com.brilaza.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClinicServer {
    public static final String BASE_PATH = "/mobile/20140624/3_013/";
    private static final DateTimeFormatter SCHEDULED_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HH:mm");
    private static final DateTimeFormatter JSON_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, JsonObject> signups = new HashMap<>();
    private final HttpServer server;
    private int nextBookingId = 9001;

    /** An appointment as the server keeps it. */
    private static class Booking {
        String id, patientId, officeId, duration, reason, notes, status;
        int examRoom;
        LocalDateTime at;
    }

    /** A call the server refuses, with its HTTP status. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts the server on the given port of 127.0.0.1, or on a free one for 0. */
    public static ClinicServer start(int port) throws IOException {
        return new ClinicServer(port);
    }

    private ClinicServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(ClinicServer.class.getResourceAsStream("clinic.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        LocalDate today = LocalDate.now();
        for (JsonElement element : data.getAsJsonArray("appointments")) {
            JsonObject a = element.getAsJsonObject();
            book(text(a, "patient_id"), text(a, "office"), a.get("examroom").getAsInt(),
                    today.plusDays(a.get("day").getAsInt()).atTime(LocalTime.parse(text(a, "time"))),
                    text(a, "duration"), text(a, "reason"), "", text(a, "appointment_status"), true);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ClinicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Clinic server stand-in at " + server.url());
    }

    /** The API's base URL on this server, as ApiClient's setting takes it. */
    public String url() {
        return root() + BASE_PATH.substring(1);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            if (path.startsWith("/photos/")) {
                InputStream photo = ClinicServer.class.getResourceAsStream("photos/" + path.substring(8));
                if (photo == null) throw new Refusal(404, "No such photo");
                body = readAll(photo);
                type = "image/png";
            } else if (path.startsWith(BASE_PATH)) {
                String[] call = path.substring(BASE_PATH.length()).split("/");
                Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                body = gson.toJson(answer(call[0], call.length > 1 ? call[1] : "", form)).getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Refusal(404, "No such call");
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = gson.toJson(failure(refusal.getMessage())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String call, String argument, Map<String, String> form) throws Refusal {
        switch (call) {
            case "signup": return signup(form);
            case "signup_step2": return signupStep2(form);
            case "signup_step3": return signupStep3(form);
            case "password_reset": return passwordReset(form);
            case "login_user": return login(form);
        }
        if (account(form.get("username"), form.get("password")) == null) throw new Refusal(401, "Incorrect username or password");
        switch (call) {
            case "fetch_offices": {
                JsonObject answer = status("ok");
                answer.add("offices", data.get("offices"));
                return answer;
            }
            case "load_dr_daily_schedule": return dailySchedule(argument);
            case "load_appointment_overview": return overview(argument);
            case "patient_search": return patientSearch(form.get("query"));
            case "create_appointment": return createAppointment(form);
        }
        throw new Refusal(404, "No such call: " + call);
    }

    // region Sign-up, login and password reset
    private JsonObject signup(Map<String, String> form) {
        String missing = missing(form, "name", "office_phone", "email");
        if (missing != null) return failure(missing);
        JsonObject pending = new JsonObject();
        pending.addProperty("name", form.get("name"));
        pending.addProperty("email", form.get("email"));
        String session = UUID.randomUUID().toString();
        signups.put(session, pending);

        JsonObject answer = success();
        answer.addProperty("signup_session", session);
        JsonObject choices = data.getAsJsonObject("choices");
        answer.add("state_choices", choices.get("states"));
        answer.add("specialty_choices", choices.get("specialties"));
        answer.add("job_title_choices", choices.get("job_titles"));
        return answer;
    }

    private JsonObject signupStep2(Map<String, String> form) {
        JsonObject pending = signups.get(form.get("signup_session"));
        if (pending == null) return failure("Your sign-up session has expired, please start again");
        String missing = missing(form, "state", "specialty", "job_title");
        if (missing != null) return failure(missing);
        for (String name : new String[]{"state", "specialty", "job_title"}) pending.addProperty(name, form.get(name));
        JsonObject answer = success();
        answer.addProperty("signup_session", form.get("signup_session"));
        return answer;
    }

    private JsonObject signupStep3(Map<String, String> form) {
        JsonObject pending = signups.get(form.get("signup_session"));
        if (pending == null) return failure("Your sign-up session has expired, please start again");
        String missing = missing(form, "username", "password");
        if (missing != null) return failure(missing);
        String username = form.get("username");
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (text(account.getAsJsonObject(), "username").equalsIgnoreCase(username)) return failure("That username is taken");
        }
        if (!form.get("password").equals(form.get("password_confirm"))) return failure("The passwords do not match");
        if (!"true".equals(form.get("terms_of_service_agreement"))) return failure("You must agree to the terms of service");
        pending.addProperty("username", username);
        pending.addProperty("password", form.get("password"));
        data.getAsJsonArray("accounts").add(pending);
        signups.remove(form.get("signup_session"));
        JsonObject answer = success();
        answer.addProperty("registered", true);
        return answer;
    }

    private JsonObject passwordReset(Map<String, String> form) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (text(account.getAsJsonObject(), "email").equalsIgnoreCase(form.getOrDefault("email", ""))) return success();
        }
        return failure("No account uses that email");
    }

    private JsonObject login(Map<String, String> form) {
        JsonObject answer = new JsonObject();
        answer.addProperty("login_errors", account(form.get("username"), form.get("password")) == null ? "Incorrect username or password" : "");
        return answer;
    }

    private JsonObject account(String username, String password) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (text(account, "username").equals(username) && text(account, "password").equals(password)) return account;
        }
        return null;
    }
    // endregion

    // region Appointments and patients
    private JsonArray dailySchedule(String day) throws Refusal {
        LocalDate date;
        try {
            date = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new Refusal(400, "Dates are yyyyMMdd");
        }
        List<Booking> ofDay = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.at.toLocalDate().equals(date)) ofDay.add(booking);
        }
        ofDay.sort(Comparator.comparing(booking -> booking.at));
        JsonArray answer = new JsonArray();
        for (Booking booking : ofDay) answer.add(appointment(booking));
        return answer;
    }

    private JsonObject overview(String id) throws Refusal {
        for (Booking booking : bookings) {
            if (booking.id.equals(id)) {
                JsonObject answer = appointment(booking);
                answer.add("patientInfo", patientInfo(patient(booking.patientId)));
                return answer;
            }
        }
        throw new Refusal(404, "No such appointment");
    }

    private JsonObject patientSearch(String query) {
        String term = query == null ? "" : query.toLowerCase();
        JsonArray patients = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("patients")) {
            JsonObject patient = element.getAsJsonObject();
            if (text(patient, "name").toLowerCase().contains(term) || text(patient, "chart").toLowerCase().contains(term)) {
                patients.add(patientInfo(patient));
            }
        }
        JsonObject answer = status("ok");
        answer.add("patients", patients);
        return answer;
    }

    private JsonObject createAppointment(Map<String, String> form) throws Refusal {
        if (patient(form.get("patient_id")) == null) throw new Refusal(400, "No such patient");
        JsonObject office = office(form.get("office"));
        if (office == null) throw new Refusal(400, "No such office");
        int examRoom;
        LocalDateTime at;
        try {
            examRoom = Integer.parseInt(form.get("examroom"));
            at = LocalDateTime.parse(form.get("scheduled_time"), SCHEDULED_TIME);
        } catch (RuntimeException e) {
            throw new Refusal(400, "The exam room is a number and the time is yyyyMMdd_HH:mm");
        }
        if (examRoom < 1 || examRoom > office.getAsJsonArray("examrooms").size()) throw new Refusal(400, "No such exam room");
        Booking booking = book(form.get("patient_id"), form.get("office"), examRoom, at, form.get("duration"),
                form.get("reason_for_visit"), form.get("notes"), "Scheduled", "true".equals(form.get("commit")));
        return appointment(booking);
    }

    private Booking book(String patientId, String officeId, int examRoom, LocalDateTime at, String duration,
                         String reason, String notes, String status, boolean store) {
        Booking booking = new Booking();
        booking.id = String.valueOf(nextBookingId++);
        booking.patientId = patientId;
        booking.officeId = officeId;
        booking.examRoom = examRoom;
        booking.at = at;
        booking.duration = duration;
        booking.reason = reason;
        booking.notes = notes;
        booking.status = status;
        if (store) bookings.add(booking);
        return booking;
    }

    private JsonObject appointment(Booking booking) {
        JsonObject patient = patient(booking.patientId);
        JsonObject answer = new JsonObject();
        answer.addProperty("appointment_id", booking.id);
        answer.addProperty("patient", text(patient, "name"));
        answer.addProperty("reason", booking.reason);
        answer.add("examroom", office(booking.officeId).getAsJsonArray("examrooms").get(booking.examRoom - 1));
        answer.addProperty("appointment_status", booking.status);
        answer.addProperty("scheduled_datetime", booking.at.format(JSON_TIME));
        answer.addProperty("patient_small_list_photo_url", photoUrl(patient));
        return answer;
    }

    private JsonObject patientInfo(JsonObject patient) {
        JsonObject info = patient.deepCopy();
        info.remove("photo");
        info.addProperty("photo_url", photoUrl(patient));
        return info;
    }

    /** Null for a patient without a photo entry, empty for an empty one, else the photo's URL on this server. */
    private String photoUrl(JsonObject patient) {
        String photo = text(patient, "photo");
        return photo == null || photo.isEmpty() ? photo : root() + "photos/" + photo;
    }

    private JsonObject patient(String id) {
        return find("patients", "patient_id", id);
    }

    private JsonObject office(String id) {
        return find("offices", "office_id", id);
    }

    private JsonObject find(String list, String key, String id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (text(element.getAsJsonObject(), key).equals(id)) return element.getAsJsonObject();
        }
        return null;
    }
    // endregion

    // region Helpers
    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String missing(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.trim().isEmpty()) return "The " + name.replace('_', ' ') + " is required";
        }
        return null;
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject failure(String errors) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errors", errors);
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
    // endregion
}
