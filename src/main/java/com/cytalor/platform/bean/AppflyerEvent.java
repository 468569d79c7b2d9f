/*
 * Defines a fixed set of analytics events, each pairing a numeric code from 1001 to 1007 with the
 * event name string reported for it. The constructor is public, so callers can also build code and
 * name pairs outside this set.
 */
package com.cytalor.platform.bean;

public class AppflyerEvent {

    //事件Code

    public static final int INT_VALID_USER    = 1001;
    public static final int INT_SENIOR_USER   = 1002;
    public static final int INT_PURCHASE_EVENT= 1003;
    public static final int INT_GAME_REGISTER = 1004;
    public static final int INT_CREATE_ROLE   = 1005;
    public static final int INT_DAILY_ACTIVE  = 1006;
    public static final int INT_CONSUME_EVENT = 1007;



    //事件
    public static final AppflyerEvent VALIDE_USER   = new AppflyerEvent(INT_VALID_USER,"ValidUser");
    public static final AppflyerEvent SENIOR_USER   = new AppflyerEvent(INT_SENIOR_USER,"SeniorUser");
    public static final AppflyerEvent PURCHASE_EVENT= new AppflyerEvent(INT_PURCHASE_EVENT,"af_purchase");
    public static final AppflyerEvent GAME_REGISTER = new AppflyerEvent(INT_GAME_REGISTER,"Register");
    public static final AppflyerEvent CREATE_ROLE   = new AppflyerEvent(INT_CREATE_ROLE,"Role");
    public static final AppflyerEvent DAILY_ACTIVE  = new AppflyerEvent(INT_DAILY_ACTIVE,"Active");
    public static final AppflyerEvent CONSUME_EVENT = new AppflyerEvent(INT_CONSUME_EVENT,"Consume");


    /**
     * Both fields are final, so an instance never changes once built. equals is not overridden, so
     * two instances made from the same code and name are still different objects.
     */
    private final int eventCode;
    private final String eventString;
    public int getEventCode() {
        return eventCode;
    }

    public String getEventString() {
        return eventString;
    }



    public AppflyerEvent(int code,String eventString){
        this.eventCode = code;
        this.eventString =eventString;
    }

}
