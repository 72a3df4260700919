/*
 * Mutable holder for one fence record. Each getter/setter pair reads or overwrites a single field
 * with no checks, so values pass through exactly as the caller gives them. Every field starts at a
 * non-null default, so a getter returns null only after its setter was handed null.
 */
package gps.toanthangtracking.Entity;

public class Fence_Entity {

    private int FenceID         = 0;
    private int UserID          = 0;
    private String Name         = "";
    private int Type            = 0;
    /**
     * Lat and Lng are doubles while the other numeric fields in this class are ints, so
     * whole-number fields need any fractional source value cast or rounded before their setter
     * accepts it.
     */
    private double Lat          = 0;
    private double Lng          = 0;
    private int R               = 0;
    /**
     * The point list is a single String. Nothing in this class splits or parses it, so its format
     * is set entirely by whoever calls setList_LatLng.
     */
    private String List_LatLng  = "";
    private int Alert_In        = 0;
    private int Alert_Out       = 0;
    /**
     * Kept as text rather than a date type, so setCreateDate does no parsing or format check.
     */
    private String CreateDate   = "";
    /**
     * Every other int field here starts at 0, but this one starts at 1, so an instance whose
     * setActive is never called reports getActive() == 1.
     */
    private int Active          = 1;


    public int getFenceID() {
        return FenceID;
    }

    public void setFenceID(int fenceID) {
        FenceID = fenceID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public int getR() {
        return R;
    }

    public void setR(int r) {
        R = r;
    }

    public String getList_LatLng() {
        return List_LatLng;
    }

    public void setList_LatLng(String list_LatLng) {
        List_LatLng = list_LatLng;
    }

    public int getAlert_In() {
        return Alert_In;
    }

    public void setAlert_In(int alert_In) {
        Alert_In = alert_In;
    }

    public int getAlert_Out() {
        return Alert_Out;
    }

    public void setAlert_Out(int alert_Out) {
        Alert_Out = alert_Out;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getActive() {
        return Active;
    }

    public void setActive(int active) {
        Active = active;
    }
}
