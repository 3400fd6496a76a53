package ir.bridelio.user.utility;

public class UrlHelper {
    // the app's server; here the backend stand-in (stubs/) on this machine
    public static final String HOST = "http://127.0.0.1:18765/";
    public static final String GET_SECRET_CODE = HOST + "api/v1/customer/requestActivationCode";
    public static final String VERIFY_CODE = HOST + "api/v1/customer/verifyActivationCode";
    public static final String REQUEST_LOAD_DRIVERS_LIST_FOR_FLEET_CONTROL = HOST + "api/v1/customer/requestLoadDriversListForFleetControl/";
}
