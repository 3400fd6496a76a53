/*
 * Serves the app's HTTP requests from a mutable copy of stubs/data.json held in data. handle
 * parses the request body as JSON, and route matches the path by exact text or regex to one
 * handler. The reply is that handler's JSON, raw bytes for the terms page and pictures, 404 where
 * route gives null, and 400 when parsing or a handler throws JSONException. handle and the public
 * methods that change state share the instance lock.
 */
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
        if (path.equals("api/v1/customer/saveMyFireBaseToken"))
            return saveToken(in);
        if (path.equals("api/v1/customer/citiesList"))
            return result(1).put("cities", data.getJSONArray("cities"));
        if (path.equals("api/v1/customer/fleetsList"))
            return result(1).put("fleets", data.getJSONArray("fleets"));
        if (path.equals("api/v1/customer/packingTypesList"))
            return result(1).put("packingTypes", data.getJSONArray("packingTypes"));
        if ((m = match(path, "api/v1/customer/searchPlace/(.+)")) != null)
            return searchPlace(m.group(1));
        if (path.equals("api/v1/customer/storeNewLoad"))
            return storeLoad(in);
        if ((m = match(path, "api/v1/customer/requestCustomerLoadsList/(\\d*)")) != null)
            return customerLoads(m.group(1));
        if ((m = match(path, "api/v1/customer/requestLoadInfo/(\\d+)")) != null)
            return loadInfo(Integer.parseInt(m.group(1)));
        if ((m = match(path, "api/v1/customer/editLoadInfo/(\\d+)")) != null)
            return editLoad(Integer.parseInt(m.group(1)), in);
        if (path.equals("api/v1/customer/sendScoreAndCommentToLoadFromCustomer"))
            return scoreLoad(in);
        if ((m = match(path, "api/v1/customer/requestSuggestionsOfATender/(\\d+)")) != null)
            return tenderSuggestions(Integer.parseInt(m.group(1)));
        if ((m = match(path, "api/v1/customer/requestTopBearingListInTender/(\\d+)")) != null)
            return topBearings(Integer.parseInt(m.group(1)));
        if (path.equals("api/v1/customer/selectBearingForLoad"))
            return selectBearing(in);
        if ((m = match(UrlHelper.HOST + path, Pattern.quote(UrlHelper.REQUEST_LOAD_DRIVERS_LIST_FOR_FLEET_CONTROL) + "(\\d+)/customer/(\\d*)")) != null)
            return fleetControlDrivers(Integer.parseInt(m.group(1)), m.group(2));
        if (path.equals("api/customer/selectDriverForLoadByCustomer"))
            return selectDriver(in);
        if ((m = match(path, "api/customer/checkCustomerAccountChargeStatus/(\\d*)/call")) != null)
            return accountChargeStatus(m.group(1));
        if (path.equals("api/customer/addFleetToLoadByCustomer"))
            return addFleet(in.getInt("load_id"), in.getInt("fleet_id"), in.getInt("numOfFleets"));
        if ((m = match(path, "api/customer/removeFleetOfLoadByCustomer/(\\d+)")) != null && method.equals("DELETE"))
            return removeFleet(Integer.parseInt(m.group(1)));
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
        JSONObject customer = new JSONObject(in.toString()).put("id", nextId("customers"))
                .put("charged", false).put("fleetControlPaid", false).put("FCM_token", "");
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

    private JSONObject saveToken(JSONObject in) throws JSONException {
        JSONObject customer = find("customers", "id", in.optString("customer_id"));
        if (customer == null)
            return result(0).put("message", "مشتری پیدا نشد");
        customer.put("FCM_token", in.getString("token"));
        return result(1);
    }

    // ---- lists and the map's place search (the geocoder is not rebuilt: places are the cities)

    private JSONArray searchPlace(String query) throws JSONException {
        JSONArray places = new JSONArray();
        JSONArray cities = data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            String name = city.getString("name") + ", " + city.getString("state");
            if (name.contains(query))
                places.put(new JSONObject().put("display_name", name).put("lat", city.getString("latitude"))
                        .put("lon", city.getString("longitude")).put("boundingbox", city.getJSONArray("boundingbox")));
        }
        return places;
    }

    // ---- loads

    private int lastDriverFleetId = 0;

    /** Stores a customer's new load: what the store-load endpoint does. */
    public synchronized JSONObject storeLoad(JSONObject in) throws JSONException {
        resolveCities(in);
        JSONArray fleets = in.optJSONArray("fleets");
        if (find("customers", "id", in.optString("customer_id")) == null || find("cities", "id", in.optInt("origin_city_id")) == null
                || find("cities", "id", in.optInt("destination_city_id")) == null || in.optString("title").isEmpty()
                || fleets == null || fleets.length() == 0)
            return result(0).put("message", "اطلاعات بار کامل نیست");
        JSONObject load = new JSONObject(in.toString()).put("id", nextId("loads")).put("customer_id", in.getInt("customer_id"))
                .put("fleets", new JSONArray()).put("status", 0).put("score", 0).put("comment", "").put("urgent", 0)
                .put("driverVisitCount", 0).put("time", now()).put("bearing_id", 0)
                .put("loadingDate", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()))
                .put("driverSuggestions", new JSONArray()).put("bearingSuggestions", new JSONArray());
        data.getJSONArray("loads").put(load);
        for (int i = 0; i < fleets.length(); i++)
            addFleet(load.getInt("id"), fleets.getJSONObject(i).getInt("fleet_id"), fleets.getJSONObject(i).getInt("numOfFleets"));
        return result(1).put("load_id", load.getInt("id"));
    }

    /** A point taken on the map (city id 0) belongs to the nearest city. */
    private void resolveCities(JSONObject in) throws JSONException {
        for (String end : new String[]{"origin", "destination"}) {
            if (in.optInt(end + "_city_id") != 0 || !in.has(end + "Latitude"))
                continue;
            JSONArray cities = data.getJSONArray("cities");
            double best = Double.MAX_VALUE;
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                double distance = Math.hypot(city.getDouble("latitude") - in.getDouble(end + "Latitude"),
                        city.getDouble("longitude") - in.getDouble(end + "Longitude"));
                if (distance < best) {
                    best = distance;
                    in.put(end + "_city_id", city.getInt("id"));
                }
            }
        }
    }

    private JSONObject customerLoads(String customerId) throws JSONException {
        JSONArray loads = new JSONArray();
        JSONArray stored = data.getJSONArray("loads");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject load = stored.getJSONObject(i);
            if (!String.valueOf(load.getInt("customer_id")).equals(customerId))
                continue;
            JSONObject origin = find("cities", "id", load.getInt("origin_city_id"));
            JSONObject destination = find("cities", "id", load.getInt("destination_city_id"));
            loads.put(new JSONObject().put("id", load.getInt("id")).put("title", load.getString("title"))
                    .put("suggestedPrice", load.optInt("suggestedPrice")).put("priceBased", load.optString("priceBased"))
                    .put("urgent", load.getInt("urgent")).put("status", load.getInt("status")).put("score", load.getInt("score"))
                    .put("originCity", new JSONObject().put("provinceFrom", origin.getString("state")).put("from", origin.getString("name")))
                    .put("destinationCity", new JSONObject().put("provinceTo", destination.getString("state")).put("to", destination.getString("name")))
                    .put("time", load.getLong("time")).put("driverVisitCount", load.getInt("driverVisitCount"))
                    .put("loadingDate", load.getString("loadingDate")).put("fleets", fleetsOf(load).toString()));
        }
        return loads.length() == 0 ? result(0) : result(1).put("loads", loads).put("currentTime", now());
    }

    /** The load's fleets with their titles and pictures. */
    private JSONArray fleetsOf(JSONObject load) throws JSONException {
        JSONArray fleets = new JSONArray();
        JSONArray stored = load.getJSONArray("fleets");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject fleet = find("fleets", "id", stored.getJSONObject(i).getInt("fleet_id"));
            fleets.put(new JSONObject(stored.getJSONObject(i).toString()).put("title", fleet.getString("title")).put("pic", fleet.getString("pic")));
        }
        return fleets;
    }

    private JSONObject loadInfo(int loadId) throws JSONException {
        JSONObject load = find("loads", "id", loadId);
        if (load == null)
            return result(0).put("message", "بار پیدا نشد");
        JSONObject info = new JSONObject(load.toString());
        info.remove("driverSuggestions");
        info.remove("bearingSuggestions");
        for (String end : new String[]{"origin", "destination"}) {
            JSONObject city = find("cities", "id", load.getInt(end + "_city_id"));
            info.put(end + "CityName", city.getString("state") + " - " + city.getString("name"));
        }
        JSONObject packingType = find("packingTypes", "id", load.optInt("packing_type_id"));
        if (packingType != null)
            info.put("packingTypeTitle", packingType.getString("title"));
        JSONArray offers = new JSONArray();
        JSONArray stored = load.getJSONArray("driverSuggestions");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject driver = find("drivers", "id", stored.getJSONObject(i).getInt("driver_id"));
            offers.put(new JSONObject(stored.getJSONObject(i).toString()).put("name", driver.getString("name"))
                    .put("lastName", driver.getString("lastName")).put("score", driver.getInt("score"))
                    .put("mobileNumber", driver.getString("mobileNumber"))
                    .put("fleetTitle", find("fleets", "id", driver.getInt("fleet_id")).getString("title")));
        }
        return result(1).put("loadInfo", info.put("fleets", fleetsOf(load))).put("driverSuggestions", offers);
    }

    private JSONObject editLoad(int loadId, JSONObject in) throws JSONException {
        resolveCities(in);
        JSONObject load = find("loads", "id", loadId);
        if (load == null || in.optString("title").isEmpty())
            return result(0).put("message", "اطلاعات بار کامل نیست");
        for (String field : new String[]{"title", "origin_city_id", "destination_city_id", "originLatitude", "originLongitude",
                "destinationLatitude", "destinationLongitude", "weight", "suggestedPrice", "packing_type_id", "priceBased"})
            if (in.has(field))
                load.put(field, in.get(field));
        if (in.optInt("fleet_id") > 0 && in.getInt("fleet_id") != load.getJSONArray("fleets").getJSONObject(0).getInt("fleet_id"))
            load.put("fleets", new JSONArray().put(new JSONObject().put("driverFleetId", ++lastDriverFleetId)
                    .put("fleet_id", in.getInt("fleet_id")).put("numOfFleets", 1)));
        return result(1);
    }

    /** Adds the count to the load's entry of that fleet type, or a new entry where it has none. */
    private JSONObject addFleet(int loadId, int fleetId, int numOfFleets) throws JSONException {
        JSONObject load = find("loads", "id", loadId);
        if (load == null || find("fleets", "id", fleetId) == null || numOfFleets < 1)
            return result(0).put("message", "ناوگان اضافه نشد");
        JSONArray fleets = load.getJSONArray("fleets");
        for (int i = 0; i < fleets.length(); i++)
            if (fleets.getJSONObject(i).getInt("fleet_id") == fleetId) {
                fleets.getJSONObject(i).put("numOfFleets", fleets.getJSONObject(i).getInt("numOfFleets") + numOfFleets);
                return result(1);
            }
        fleets.put(new JSONObject().put("driverFleetId", ++lastDriverFleetId).put("fleet_id", fleetId).put("numOfFleets", numOfFleets));
        return result(1);
    }

    private JSONObject removeFleet(int driverFleetId) throws JSONException {
        JSONArray loads = data.getJSONArray("loads");
        for (int i = 0; i < loads.length(); i++) {
            JSONArray fleets = loads.getJSONObject(i).getJSONArray("fleets");
            for (int j = 0; j < fleets.length(); j++)
                if (fleets.getJSONObject(j).getInt("driverFleetId") == driverFleetId) {
                    fleets.remove(j);
                    return result(1);
                }
        }
        return result(0).put("message", "ناوگان پیدا نشد");
    }

    /** A load's status as the drivers' side moves it on (above 2: carried, open to a score). */
    public synchronized void setLoadStatus(int loadId, int status) throws JSONException {
        find("loads", "id", loadId).put("status", status);
    }

    private JSONObject scoreLoad(JSONObject in) throws JSONException {
        JSONObject load = find("loads", "id", in.optInt("load_id"));
        int score = in.optInt("score");
        if (load == null || load.getInt("status") <= 2 || score < 1 || score > 5)
            return result(0).put("message", "امتیاز ثبت نشد");
        load.put("score", score).put("comment", in.optString("comment"));
        return result(1);
    }

    // ---- drivers' offers and the customer's account

    /** A driver's offer for a load, as the drivers' app sends it. */
    public synchronized void offerByDriver(int loadId, int driverId, int price) throws JSONException {
        find("loads", "id", loadId).getJSONArray("driverSuggestions")
                .put(new JSONObject().put("driver_id", driverId).put("price", price).put("selected", false));
    }

    private JSONObject selectDriver(JSONObject in) throws JSONException {
        JSONObject load = find("loads", "id", in.optInt("load_id"));
        JSONObject offer = null;
        JSONArray offers = load == null ? new JSONArray() : load.getJSONArray("driverSuggestions");
        for (int i = 0; i < offers.length(); i++)
            if (offers.getJSONObject(i).getInt("driver_id") == in.optInt("driver_id"))
                offer = offers.getJSONObject(i);
        if (offer == null || load.getInt("customer_id") != in.optInt("customer_id"))
            return result(0).put("message", "پیشنهادی از این راننده پیدا نشد");
        if (offer.getBoolean("selected"))
            return result(0).put("message", "این راننده قبلا انتخاب شده است");
        offer.put("selected", true);
        return result(1);
    }

    /** What paying for an account package does (the payment pages are not rebuilt). */
    public synchronized void chargeAccount(int customerId) throws JSONException {
        find("customers", "id", customerId).put("charged", true);
    }

    private JSONObject accountChargeStatus(String customerId) throws JSONException {
        JSONObject customer = find("customers", "id", customerId);
        if (customer != null && customer.getBoolean("charged"))
            return result(true);
        JSONObject packages = new JSONObject(data.getJSONObject("accountPackages").toString());
        for (String name : new String[]{"monthly", "trimester", "sixMonths"})
            packages.getJSONObject(name).put("payLink", UrlHelper.HOST + "pay/account/" + customerId + "/" + name);
        return result(false).put("data", new JSONObject().put("customerPackagesInfo", packages));
    }

    /** What paying for fleet control does (the payment pages are not rebuilt). */
    public synchronized void payFleetControl(int customerId) throws JSONException {
        find("customers", "id", customerId).put("fleetControlPaid", true);
    }

    private JSONObject fleetControlDrivers(int loadId, String mobileNumber) throws JSONException {
        JSONObject customer = find("customers", "mobileNumber", mobileNumber);
        JSONObject load = find("loads", "id", loadId);
        if (customer == null || load == null || load.getInt("customer_id") != customer.getInt("id"))
            return result(false).put("message", "بار پیدا نشد");
        JSONObject control = data.getJSONObject("fleetControl");
        if (!customer.getBoolean("fleetControlPaid"))
            return result(true).put("data", new JSONObject().put("paid", false).put("fleetControlPackagesInfo", new JSONObject()
                    .put("title", control.getString("title")).put("price", control.getInt("price"))
                    .put("discount", control.getInt("discount")).put("payLink", UrlHelper.HOST + "pay/fleetControl")));
        JSONArray drivers = new JSONArray();
        JSONArray offers = load.getJSONArray("driverSuggestions");
        for (int i = 0; i < offers.length(); i++)
            if (offers.getJSONObject(i).getBoolean("selected")) {
                JSONObject driver = new JSONObject(find("drivers", "id", offers.getJSONObject(i).getInt("driver_id")).toString());
                drivers.put(driver.put("fleetTitle", find("fleets", "id", driver.getInt("fleet_id")).getString("title")));
            }
        return result(true).put("data", new JSONObject().put("paid", true).put("drivers", drivers)
                .put("serverKeyDriver", control.getString("serverKeyDriver")).put("serverKeyCustomer", control.getString("serverKeyCustomer"))
                .put("versionWithFleetControl", control.getInt("versionWithFleetControl")));
    }

    // ---- tenders: transport companies (bearings) offer prices until the tender's clock runs out

    /** Opens a load's tender startsIn seconds from now, for lasts seconds. */
    public synchronized void setTender(int loadId, long startsIn, long lasts) throws JSONException {
        long start = now() + startsIn;
        find("loads", "id", loadId).put("tender", new JSONObject().put("start", start).put("end", start + lasts));
    }

    /** A bearing's offer in a load's tender, as the bearings' app sends it. */
    public synchronized void offerByBearing(int loadId, int bearingId, int price) throws JSONException {
        find("loads", "id", loadId).getJSONArray("bearingSuggestions")
                .put(new JSONObject().put("bearing_id", bearingId).put("suggestedPrice", price));
    }

    /** The load's bearings' offers, cheapest first, each with the bearing's title, score and grade. */
    private List<JSONObject> bearingOffers(JSONObject load) throws JSONException {
        List<JSONObject> offers = new ArrayList<>();
        JSONArray stored = load.getJSONArray("bearingSuggestions");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject bearing = find("bearings", "id", stored.getJSONObject(i).getInt("bearing_id"));
            offers.add(new JSONObject(stored.getJSONObject(i).toString()).put("bearingTitle", bearing.getString("title"))
                    .put("title", bearing.getString("title")).put("score", bearing.getInt("score")).put("grade", bearing.getInt("grade")));
        }
        offers.sort(Comparator.comparingInt(offer -> offer.optInt("suggestedPrice")));
        return offers;
    }

    private JSONObject tenderSuggestions(int loadId) throws JSONException {
        JSONObject load = find("loads", "id", loadId);
        List<JSONObject> offers = load == null ? new ArrayList<>() : bearingOffers(load);
        if (offers.isEmpty())
            return result(0);
        JSONObject tender = load.optJSONObject("tender");
        long now = now();
        if (tender != null && now >= tender.getLong("end") && load.getInt("bearing_id") == 0)
            return result(2);
        String status = tender == null || now < tender.getLong("start") ? "noStart" : now < tender.getLong("end") ? "start" : "finish";
        JSONObject answer = result(1).put("suggestions", new JSONArray(offers)).put("remainingTimeStatus", status);
        return status.equals("start") ? answer.put("remainingTime", tender.getLong("end") - now) : answer;
    }

    private JSONObject topBearings(int loadId) throws JSONException {
        JSONObject load = find("loads", "id", loadId);
        List<JSONObject> offers = load == null ? new ArrayList<>() : bearingOffers(load);
        return new JSONObject().put("topBearingList", new JSONArray(offers.subList(0, Math.min(3, offers.size()))));
    }

    private JSONObject selectBearing(JSONObject in) throws JSONException {
        JSONObject load = find("loads", "id", in.optInt("load_id"));
        if (load == null || !String.valueOf(load.getInt("customer_id")).equals(in.optString("customer_id")))
            return result(0).put("message", "بار پیدا نشد");
        for (JSONObject offer : bearingOffers(load))
            if (offer.getInt("bearing_id") == in.optInt("bearing_id")) {
                load.put("bearing_id", offer.getInt("bearing_id"));
                return result(1);
            }
        return result(0).put("message", "این باربری پیشنهادی نداده است");
    }

    // ---- state helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private int nextId(String list) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        int max = 0;
        for (int i = 0; i < items.length(); i++)
            max = Math.max(max, items.getJSONObject(i).getInt("id"));
        return max + 1;
    }

    /** The first object of the named list whose field has this value (compared as text). */
    public synchronized JSONObject find(String list, String field, Object value) {
        JSONArray items = data.optJSONArray(list);
        for (int i = 0; i < items.length(); i++)
            if (String.valueOf(value).equals(items.optJSONObject(i).optString(field)))
                return items.optJSONObject(i);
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
