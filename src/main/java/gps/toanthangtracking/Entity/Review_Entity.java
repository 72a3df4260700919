/*
 * Holds one position record plus a few result fields, with getter/setter pairs that copy values
 * without conversion or checks. Unlike RealTime, velocity here is an int, while runmile, status,
 * Engine and Air stay Strings.
 */
package gps.toanthangtracking.Entity;

public class Review_Entity {

    private int VehID		= 0;
    private String datetime = "";
    private double latitude	= 0;
    private double longitude= 0;
    /**
     * Whole numbers only, so a speed held as text, as in RealTime, must be parsed before
     * setVelocity accepts it.
     */
    private int velocity 	= 0;
    private int angle		= 0;
    /**
     * Stored as text even though the fields around it are numeric, so any distance arithmetic
     * needs parsing by the caller.
     */
    private String runmile	= "";
    /**
     * Any integer is accepted, and no set of allowed values is enforced in this class.
     */
    private int type		= 0;
    private String status 	= "";
    private String Engine   = "";
    private String Air      = "";
    /**
     * ResultAccess and NoData both default to 0 and accept any integer. Nothing ties them to the
     * position fields, so one record can carry a NoData value and coordinates at once.
     */
    private int ResultAccess= 0;
    private int NoData      = 0;
    /**
     * Stored and returned exactly as given, with no transformation in this class.
     */
    private String Auth     = "";

    public int getVehID() {
        return VehID;
    }

    public void setVehID(int _VehID) {
        this.VehID = _VehID;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String _datetime) {
        this.datetime = _datetime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double _latitude) {
        this.latitude = _latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double _longitude) {
        this.longitude = _longitude;
    }

    public int getVelocity() {
        return velocity;
    }

    public void setVelocity(int _velocity) {
        this.velocity = _velocity;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int _angle) {
        this.angle = _angle;
    }

    public String getRunmile() {
        return runmile;
    }

    public void setRunmile(String _runmile) {
        this.runmile = _runmile;
    }

    public int getType() {
        return type;
    }

    public void setType(int _type) {
        this.type = _type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String _status) {
        this.status = _status;
    }

    public String getEngine() {
        return Engine;
    }

    public void setEngine(String _Engine) {
        this.Engine = _Engine;
    }

    public String getAir() {
        return Air;
    }

    public void setAir(String _Air) {
        this.Air = _Air;
    }

    public int getResultAccess() {
        return ResultAccess;
    }

    public void setResultAccess(int _ResultAccess) {
        this.ResultAccess = _ResultAccess;
    }

    public int getNoData() {
        return NoData;
    }

    public void setNoData(int _NoData) {
        this.NoData = _NoData;
    }

    public String getAuth() {
        return Auth;
    }

    public void setAuth(String _Auth) {
        this.Auth = _Auth;
    }
}
