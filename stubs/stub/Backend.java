package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ir.bridelio.user.utility.UrlHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's server (UrlHelper.HOST), which we do not have: a small HTTP server on
 * this machine whose in-memory state is seeded from stubs/data.json. Every endpoint computes its
 * answer from that state. What the other apps (drivers, bearings, the admin) would add to the
 * server, a test adds through this class's own methods.
 */
public class Backend implements HttpHandler {

    public final JSONObject data;
    private HttpServer server;

    private Backend() throws IOException, JSONException {
        data = new JSONObject(Files.readString(Path.of("stubs", "data.json")));
    }

    /** Starts a fresh server, with the seeded state, at the address UrlHelper.HOST names. */
    public static Backend start() throws IOException, JSONException {
        Backend backend = new Backend();
        URI host = URI.create(UrlHelper.HOST);
        backend.server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Object out = route(exchange.getRequestMethod(), path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            if (out instanceof byte[]) {
                answer = (byte[]) out;
                type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
            } else if (out == null) {
                status = 404;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = out.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject().toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object route(String method, String path, JSONObject in) throws JSONException, IOException {
        Matcher m;
        if (path.equals("doc/terms.html"))
            return data.getString("terms").getBytes(StandardCharsets.UTF_8);
        if (path.endsWith(".png"))
            return data.toString().contains("\"" + path + "\"") ? Files.readAllBytes(Path.of("stubs", "pic.png")) : null;
        if (UrlHelper.HOST.concat(path).equals(UrlHelper.GET_SECRET_CODE))
            return requestActivationCode(in.optString("mobileNumber"));
        if (UrlHelper.HOST.concat(path).equals(UrlHelper.VERIFY_CODE))
            return verifyActivationCode(in.optString("mobileNumber"), in.optString("code"));
        if (path.equals("api/v1/customer/registerCustomer"))
            return registerCustomer(in);
        if ((m = match(path, "api/customer/storeComplaintCustomer/(\\d+)")) != null)
            return storeComplaint(Integer.parseInt(m.group(1)), in);
        if ((m = match(path, "api/customer/getComplaintCustomerResult/(\\d*)")) != null)
            return complaintResult(m.group(1), in.optString("trackingCode"));
        if (path.equals("api/v1/bearing/sendMessage"))
            return sendMessage(in);
        return null;
    }

    // ---- sign-in: the SMS gateway is not rebuilt, so codes wait in the outbox

    private final Map<String, String> outbox = new HashMap<>();
    private final Random random = new Random();

    /** The activation code last sent to this number, as the customer would read it by SMS. */
    public synchronized String outbox(String mobileNumber) {
        return outbox.get(mobileNumber);
    }

    private JSONObject requestActivationCode(String mobileNumber) throws JSONException {
        if (!mobileNumber.matches("09\\d{9}"))
            return result(0).put("message", "شماره موبایل معتبر نیست");
        outbox.put(mobileNumber, String.valueOf(10000 + random.nextInt(90000)));
        return result(1);
    }

    private JSONObject verifyActivationCode(String mobileNumber, String code) throws JSONException {
        if (!code.equals(outbox.get(mobileNumber)))
            return result(0).put("message", "کد وارد شده اشتباه است");
        outbox.remove(mobileNumber);
        JSONObject customer = find("customers", "mobileNumber", mobileNumber);
        return customer == null ? result(2) : result(1).put("id", String.valueOf(customer.getInt("id")));
    }

    private JSONObject registerCustomer(JSONObject in) throws JSONException {
        for (String field : new String[]{"mobileNumber", "name", "lastName", "nationalCode"})
            if (in.optString(field).isEmpty())
                return result(0).put("message", "اطلاعات ثبت نام کامل نیست");
        if (find("customers", "mobileNumber", in.getString("mobileNumber")) != null)
            return result(0).put("message", "این شماره قبلا ثبت نام شده است");
        JSONObject customer = new JSONObject(in.toString()).put("id", nextId("customers"));
        data.getJSONArray("customers").put(customer);
        return result(1).put("id", String.valueOf(customer.getInt("id")));
    }

    // ---- complaints and messages to support

    private JSONObject storeComplaint(int customerId, JSONObject in) throws JSONException {
        for (String field : new String[]{"title", "phoneNumber", "message", "complaint"})
            if (in.optString(field).isEmpty())
                return result(false).put("message", "اطلاعات شکایت کامل نیست");
        JSONObject complaint = new JSONObject(in.toString()).put("customer_id", customerId)
                .put("trackingCode", String.valueOf(100000 + random.nextInt(900000))).put("adminMessage", "");
        data.getJSONArray("complaints").put(complaint);
        return result(true).put("data", new JSONObject().put("trackingCode", complaint.getString("trackingCode")));
    }

    /** What the admin answers to a complaint. */
    public synchronized void answerComplaint(String trackingCode, String adminMessage) throws JSONException {
        find("complaints", "trackingCode", trackingCode).put("adminMessage", adminMessage);
    }

    private JSONObject complaintResult(String customerId, String trackingCode) throws JSONException {
        JSONObject complaint = find("complaints", "trackingCode", trackingCode);
        if (complaint == null || !String.valueOf(complaint.getInt("customer_id")).equals(customerId))
            return result(false).put("message", "شکایتی با این کد پیگیری پیدا نشد");
        return result(true).put("data", new JSONObject().put("complaintCustomer", complaint));
    }

    private JSONObject sendMessage(JSONObject in) throws JSONException {
        if (in.optString("message").isEmpty())
            return result(0).put("message", "متن پیام خالی است");
        data.getJSONArray("messages").put(in);
        return result(1);
    }

    // ---- state helpers

    private int nextId(String list) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        int max = 0;
        for (int i = 0; i < items.length(); i++)
            max = Math.max(max, items.getJSONObject(i).getInt("id"));
        return max + 1;
    }

    /** The first object of the named list whose field has this value (compared as text). */
    public synchronized JSONObject find(String list, String field, Object value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++)
            if (String.valueOf(value).equals(items.getJSONObject(i).optString(field)))
                return items.getJSONObject(i);
        return null;
    }

    private static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static JSONObject result(Object result) throws JSONException {
        return new JSONObject().put("result", result);
    }
}
