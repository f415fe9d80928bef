package com.obrifen.atm.common;

/**
 * This class contains static attributes shared with whole app.
 *
 */
public class CommonStuff {

    public static final String SERVER_PATH = System.getProperty("atm.server", "http://203.0.113.10/beta");

    public static final String SERVER_USER = "app_user";

    public static final String SERVER_PASSWORD = "SERVER_PASSWORD_PLACEHOLDER";

    public static final boolean VISUALIZZA_TRACKER_FERMATE = false;

    /**
     * Units differ between these values: the retry sleep is in seconds, intervals and timeouts are
     * in milliseconds, and waiting time is in minutes.
     */
    public static long RETRY_SLEEP_TIME = 5;    //in seconds
    public static long VEHICLE_POSITION_INTERVAL = 30000;     //in milliseconds, time between two consecutive requests for vehicle positions
    public static int MAX_WAITING_TIME = 25;    //maximum number of minutes shown in each busstop
    public static final long ALARM_INTERVAL = 45000;  //time between consecutive ajax calls in milliseconds
    /**
     * At 500 meters per minute, a stop 1500 meters away is 3 minutes off.
     */
    public static double AVERAGE_SPEED = 500;    //speed of the bus in meters per minute
    public static int SERVER_CONNECT_TIMEOUT = 60000;   //in milliseconds, maximum timeout waiting for an ajax request is accepted by server
    public static int SERVER_READ_TIMEOUT = 60000;       //in milliseconds, maximum timeout waiting for reading ajax response is accepted by server
    public static final int MAX_NO_TIME_COUNT = 3;    //maximum number of timeouts exceeded in a request

    public static final long VEHICLE_BUSSTOP_DELAY_MINUTES = 1;   //time needed to go from one stop to another

    /**
     * Fields without final can be reassigned at runtime by any class, and the new value is then
     * seen app-wide.
     */
    public static long UPDATE_INTERVAL = 10000;  // 10 seconds
    public static long FASTEST_UPDATE_INTERVAL = 800; // 0.8 second

    public static final String CRASH_REPORT_URL = SERVER_PATH + "/acra/errorReport.php";
    public static final String CRASH_REPORT_LOGIN = "";
    public static final String CRASH_REPORT_PASSWORD = "";

    public static int BUSSTOP_RADIUS = 1000; //the distance in meters for compute number of busstops around the user

    public static String FLEET_NAME = "atmtrapani";

    public static String FLEET_ID = "228";

    public static boolean DEBUG_MODE = false;
}
