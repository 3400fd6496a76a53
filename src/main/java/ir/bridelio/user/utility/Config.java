package ir.bridelio.user.utility;

public class Config {
    // local broadcast that asks the load's screen to reload
    public static final String REFRESH_PAGE = "REFRESH_PAGE";
    // what the customer pays for in PackagesDialog: calling a driver
    public static final String PAY_DIALOG_ACTION_CALL = "call";
}
